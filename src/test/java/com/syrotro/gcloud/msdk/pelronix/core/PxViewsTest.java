package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.JSMSDKPxView;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.JSMSDKPxViewCallback;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewCallback;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PxViewsTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = MsdkHost.start();
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        MsdkHost.stop();
    }

    /**
     * A callback that notes each call as "method viewId code".
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            events.add(method.getName() + " " + args[1] + " " + args[2]);
            return null;
        }));
    }

    private View lastChild() {
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void managerCreatesPlacesSizesShowsAndRemovesAView() {
        MSDKPxViewManager manager = MSDKPxViewManager.getInstance();
        manager.setListener(recorder(MSDKPxViewCallback.class));
        int id = manager.createView("seq-1");
        manager.addView("seq-1", id);
        manager.loadUrl("seq-1", id, "asset://pages/hello.pxml");
        manager.setPosition("seq-1", id, 10, 20);
        manager.setSize("seq-1", id, 120, 60);
        manager.setVisibility("seq-1", id, false);
        shadowOf(getMainLooper()).idle();
        View view = lastChild();
        assertEquals(20f, view.getY(), 0);
        assertEquals(120, view.getLayoutParams().width);
        assertFalse(manager.isVisible("seq-1", id));

        int children = content.getChildCount();
        manager.remove("seq-1", id);
        manager.setSize("seq-1", id, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(children - 1, content.getChildCount());
        assertEquals(List.of("onViewAdded " + id + " 0", "onLoadUrl " + id + " 0", "onSetPosition " + id + " 0", "onSetSize " + id + " 0",
                "onSetVisibility " + id + " 0", "onSetSize " + id + " 11", "onViewRemoved " + id + " 0"), events);
    }

    @Test
    public void jsViewReportsEachStepAndStaysQuietOnceRemoved() {
        JSMSDKPxView view = new JSMSDKPxView("seq-2", 7, recorder(JSMSDKPxViewCallback.class));
        view.addView();
        view.setSize(100, 40);
        view.remove();
        view.setSize(1, 1);
        view.loadUrl("asset://pages/hello.pxml");
        new JSMSDKPxView("seq-3", 8, null).setVisibility(true);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onViewCreated 7 0", "onViewAdded 7 0", "onSetSize 7 0", "onViewRemoved 7 0"), events);
    }
}
