package com.pelronix.embedded;

import android.app.Activity;

import com.pelronix.embedded.Native.PxEmbedNative;

import com.pelronix.standin.ShadowPxEmbedNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PxVmTest {
    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
    }

    @After
    public void tearDown() {
        PxEmbedMgr.ShutDown();
    }

    @Test
    public void vmRunsAScriptAndReportsToItsListenerUntilDestroyed() throws Exception {
        PxEmbedMgr.StartUp(Robolectric.buildActivity(Activity.class).setup().get(), 20);
        List<String> events = new ArrayList<>();
        PxVm vm = new PxVm();
        vm.SetPxVmListener((IPxVmListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPxVmListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + " " + args[0]);
                    return null;
                }));
        vm.Init(false, 0);
        int id = vm.VmId();
        assertTrue(id > 0);
        assertEquals(0, vm.DoFile("asset://metaJs/applet_loader_entrance", 0));
        assertEquals("ok", vm.SendMessage("ready", id, 0));
        PxEmbedNative.CallJavaVmOnMessage(id, "from script");

        assertEquals(0, vm.Destroy(0));
        PxEmbedNative.CallJavaVmOnMessage(id, "after destroy");
        assertEquals(0, vm.VmId());
        assertEquals("", vm.SendMessage("ready", id, 0));
        assertEquals(List.of("OnMessage from script"), events);
    }
}
