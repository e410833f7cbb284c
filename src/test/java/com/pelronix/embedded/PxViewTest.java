package com.pelronix.embedded;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.PxSubViewHD;
import com.pelronix.standin.ShadowPxEmbedNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PxViewTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (PxEmbedMgr.IsStartUp()) {
            PxEmbedMgr.ShutDown();
        } else {
            PxInputSystem.UnInit(activity);
        }
    }

    /** Records each listener call as "Name args"; OnEventConfirm answers null as every listener here does. */
    private IPxViewListener Recorder() {
        return (IPxViewListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPxViewListener.class}, (proxy, method, args) -> {
            StringBuilder sb = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                sb.append(' ').append(arg);
            }
            events.add(sb.toString());
            return method.getReturnType() == String.class ? "" : null;
        });
    }

    private PxView AddView() {
        PxView view = new PxView(activity);
        view.InitPxView(true, false);
        view.SetPxViewListener(Recorder());
        assertEquals(1, view.LoadUrl("asset://pages/main.pxml"));
        activity.addContentView(view, new FrameLayout.LayoutParams(200, 100));
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private void Touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 12.7f, 30f, 0));
    }

    @Test
    public void viewLoadsItsPageTakesInputAndCloses() throws Exception {
        PxEmbedMgr.StartUp(activity, 20);
        PxView view = AddView();
        int id = view.GetPxViewId();
        assertTrue(id > 0);
        assertEquals(List.of("OnLoadComplete asset://pages/main.pxml 0", "OnViewLoaded 0 success"), events);
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeViewUpdateSize " + id + " 200 100"));

        assertEquals(0, view.SendMessage("hello", 3));
        View canvas = view.getChildAt(0);
        Touch(canvas, MotionEvent.ACTION_DOWN);
        view.SetTouchType(true);
        Touch(canvas, MotionEvent.ACTION_POINTER_UP);
        Touch(canvas, MotionEvent.ACTION_UP);
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeViewPostMessage " + id + " hello 3"));
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeViewMouseEvent " + id + " 12 30 0 0 1 true"));
        assertEquals(2, Collections.frequency(ShadowPxEmbedNative.calls, "nativeViewTouchEvent " + id + " 12 30 0 3"));

        PxEmbedNative.CallJavaViewOnMessage(id, "from core");
        assertFalse(PxEmbedNative.CallJavaViewOnConfirm(id, "sure?"));
        assertEquals(0, view.Close());
        ((ViewGroup) view.getParent()).removeView(view);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeViewDestroy " + id));
        assertEquals(List.of("OnMessage from core", "OnEventConfirm sure?", "OnViewDestroy"), events.subList(2, events.size()));
    }

    @Test
    public void viewIsFreedWhenItsActivityGoesAfterSavingState() {
        PxEmbedMgr.StartUp(activity, 20);
        int id = AddView().GetPxViewId();
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeViewDestroy " + id));
    }

    @Test
    public void hdViewShowsItsTextureAgainAfterTheSurfaceCameBack() {
        PxEmbedMgr.StartUp(activity, 20);
        PxSubViewHD view = new PxSubViewHD(activity);
        SurfaceTexture first = new SurfaceTexture(0);
        view.onSurfaceTextureAvailable(first, 200, 100);
        view.onSurfaceTextureDestroyed(first);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 100);
        assertSame(first, view.getSurfaceTexture());
    }

    @Test
    public void viewTellsItsListenerWhenTheCoreMadeNoView() {
        AddView();
        assertEquals(List.of("OnLoadComplete asset://pages/main.pxml -2", "OnViewLoaded -1 ViewCreate failed"), events);
    }

    @Test
    public void typedTextAndKeysGoToTheActiveView() {
        PxEmbedMgr.StartUp(activity, 20);
        int id = AddView().GetPxViewId();
        assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(id, 0, "", ""));
        ViewGroup content = activity.findViewById(android.R.id.content);
        PxInputEditText edit = (PxInputEditText) content.getChildAt(content.getChildCount() - 2);
        edit.setText("ab\n");
        edit.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", edit.getText().toString());
        assertTrue(PxEmbedNative.CallJavaViewOnDeactivateInput(id));
        edit.setText("lost");
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeViewKeyBoardInput " + id + " ab"));
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeViewKeyEvent " + id + " 8"));
        assertFalse(ShadowPxEmbedNative.calls.contains("nativeViewKeyBoardInput " + id + " lost"));
    }
}
