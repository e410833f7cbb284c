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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PxEmbedMgrTest {
    private Activity activity;

    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (PxEmbedMgr.IsStartUp()) {
            PxEmbedMgr.ShutDown();
        }
    }

    private static int OnOtherThread(java.util.function.IntSupplier call) throws InterruptedException {
        AtomicInteger result = new AtomicInteger();
        Thread thread = new Thread(() -> result.set(call.getAsInt()));
        thread.start();
        thread.join();
        return result.get();
    }

    @Test
    public void startUpRunsTheFrameTickUntilShutDown() {
        assertEquals(0, PxEmbedMgr.StartUp(activity, 20));
        assertTrue(PxEmbedMgr.IsStartUp());
        assertEquals("stand-in", PxEmbedMgr.Version());
        List<String> ran = new ArrayList<>();
        PxEmbedMgr.runOnUiThread(() -> {
            ran.add("ui");
            PxEmbedMgr.runOnUiThread(() -> ran.add("posted by ui"));
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("ui", "posted by ui"), ran);
        int ticks = ShadowPxEmbedNative.frameTicks;
        assertTrue(ticks >= 5);

        assertEquals(0, PxEmbedMgr.ShutDown());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ticks, ShadowPxEmbedNative.frameTicks);
        assertEquals(-3, PxEmbedMgr.ShutDown());
    }

    @Test
    public void onlyTheStartUpThreadMayShutDownOrSetFonts() throws Exception {
        PxEmbedMgr.StartUp(activity, 20);
        assertEquals(-2, OnOtherThread(PxEmbedMgr::ShutDown));
        assertEquals(-2, OnOtherThread(() -> PxEmbedMgr.SetDefaultFontSize(20)));
        assertTrue(PxEmbedMgr.IsStartUp());
        assertEquals(0, PxEmbedMgr.SetDefaultFontSize(20));
        assertEquals(20, PxEmbedMgr.GetDefaultFontSize());
    }

    @Test
    public void mainThreadStartUpInitsTheThreadAfterStarting() {
        PxEmbedMgr.MainThreadStartUp(activity, 20);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeThreadInit"));
        PxEmbedMgr.MainThreadShutDown();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeThreadUnInit"));
        assertFalse(PxEmbedMgr.IsStartUp());
    }

    @Test
    public void hotUpdateGoesToTheMetaVmAgainAfterARestart() {
        assertNull(PxEmbedMgr.HotUpdate("closure", 100));
        PxEmbedMgr.StartUp(activity, 20);
        assertEquals("", PxEmbedMgr.HotUpdate("closure", 100));
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeFileLoaded 1 metaJs/applet_loader_entrance 0 111"));
        PxEmbedMgr.ShutDown();
        PxEmbedMgr.StartUp(activity, 20);
        ShadowPxEmbedNative.calls.clear();
        assertEquals("", PxEmbedMgr.HotUpdate("closure", 100));
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeVMSendMessage 2 closure"));
    }

    @Test
    public void assetLoadingRefusesHttpAndLongNames() throws Exception {
        PxEmbedMgr.StartUp(activity, 20);
        assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(7, "asset://openplatform/config.json", 0));
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeFileLoaded 7 openplatform/config.json 0 3"));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(8, "http://127.0.0.1/openplatform/config.json", 0));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(9, "asset://" + "a".repeat(2048), 0));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(10, "asset://missing.json", 0));
        assertFalse(PxEmbedNative.CallJavaMgrStopLoadFile(7, "asset://openplatform/config.json", 0));
    }

    @Test
    public void logsPassTheGroupAndLevelSwitches() throws Exception {
        PxEmbedMgr.StartUp(activity, 20);
        List<String> lines = new ArrayList<>();
        IPxLogListener listener = PxLog.AddLogListener((group, level, message) -> lines.add(group + " " + level + " " + message));
        try {
            PxEmbedNative.CallJavaMgrLog(1, 2, "script error");
            PxLog.SwitchJniLogGroup(EPxLogGroupType.EPxLogGroupScript, false);
            PxEmbedNative.CallJavaMgrLog(1, 2, "dropped");
            PxLog.SwitchJniLogType(EPxLogLevelType.EPxLogLevelWarn, false);
            PxLog.Warn("dropped too");
            PxLog.Error("java error");
        } finally {
            PxLog.RemoveLogListener(listener);
            PxLog.SwitchJniLogGroup(EPxLogGroupType.EPxLogGroupScript, true);
            PxLog.SwitchJniLogType(EPxLogLevelType.EPxLogLevelWarn, true);
        }
        assertEquals(List.of("EPxLogGroupScript EPxLogLevelError script error", "EPxLogGroupJava EPxLogLevelError java error"), lines);
    }

    @Test
    public void clipboardIsReadAndWrittenOnTheMainThreadOnly() throws Exception {
        PxEmbedMgr.StartUp(activity, 20);
        PxEmbedNative.CallJavaViewSetClipboardText(1, "copied");
        assertEquals("copied", PxEmbedNative.CallJavaViewGetClipboardText(1));
        String[] offMain = new String[1];
        Thread thread = new Thread(() -> offMain[0] = PxEmbedNative.CallJavaViewGetClipboardText(1));
        thread.start();
        thread.join();
        assertEquals("", offMain[0]);
    }
}
