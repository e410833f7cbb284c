package com.syrotro.gcloud.msdk.api;

import android.app.Activity;

import com.syrotro.gcloud.msdk.StandinLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.lifecycle.MSDKPIXPluginLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFanOutTest {

    @Test
    public void theGameActivitysLifecycleReachesTheConfiguredChannelsObserver() {
        StandinLifeCycleObserver.events.clear();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        MSDKPlatform.initialize(game.get());
        game.start().resume();

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(other, MSDKPlatform.getActivityCur());
        assertSame(game.get(), MSDKPlatform.getActivity());

        HashMap<String, Object> params = new HashMap<>();
        params.put("requestCode", 5);
        params.put("permissions", new ArrayList<>(List.of("android.permission.CAMERA")));
        params.put("grantResults", new ArrayList<>(List.of(0)));
        MSDKPIXPluginLifeCycleManager.executeLifecycle(LifeCycleMethod.onRequestPermissionsResult, params);
        game.pause().stop().destroy();

        assertEquals(List.of("onCreate", "onStart", "onResume", "onRequestPermissionsResult 5", "onPause", "onStop", "onDestroy"),
                StandinLifeCycleObserver.events);
    }
}
