package com.syrotro.gcloud.msdk.api;

import com.pelronix.entrylite.IPxEntryLiteListener;
import com.pelronix.entrylite.PxEntryLite;
import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVM;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVMRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.msdk.ShadowMSDKPxVM;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PxVmPageTest {
    private final List<MSDKPxVMRet> observed = new ArrayList<>();

    /**
     * PxEntryLite keeps one listener for the process: MSDKPxVM sets its own as it loads, and the
     * pelronix tests set theirs, so this puts MSDKPxVM's back.
     */
    @Before
    public void setUp() throws Exception {
        MsdkHost.start();
        MSDKPxVM.setPxViewObserver(observed::add);
        Constructor<?> listener = Class.forName(MSDKPxVM.class.getName() + "$MSDKPxEntryLiteListener").getDeclaredConstructor();
        listener.setAccessible(true);
        PxEntryLite.SetEventListener((IPxEntryLiteListener) Proxy.newProxyInstance(MSDKPxVM.class.getClassLoader(),
                new Class[]{IPxEntryLiteListener.class}, (InvocationHandler) listener.newInstance()));
        ShadowMSDKPxVM.results.clear();
    }

    @After
    public void tearDown() throws Exception {
        Method shutdownSdkVM = Class.forName("com.pelronix.entrylite.OpenPlatformMgr").getDeclaredMethod("ShutdownSdkVM");
        shutdownSdkVM.setAccessible(true);
        shutdownSdkVM.invoke(null);
        MsdkHost.stop();
    }

    @Test
    public void openUrlAnswersTheObserverAndTheNativeCoreWithTheSdksResult() {
        MSDKPxVM.openUrl("asset://games/demo.pxml");
        shadowOf(getMainLooper()).idle();

        assertEquals(1, observed.size());
        MSDKPxVMRet ret = observed.get(0);
        assertEquals(1511, ret.methodNameID);
        assertEquals(0, ret.retCode);
        assertTrue(ret.requestId >= 1);
        assertTrue(ret.message.contains("\"viewId\""));
        assertSame(ret, ShadowMSDKPxVM.results.get(0));
    }
}
