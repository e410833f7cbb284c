package com.tencent.gcloud.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tdatamaster.tdm.TDataMaster;
import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.apm.Routine;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.gpm.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class GemModuleTest {
    private Application app;
    private GemModule gem;
    private SpeedTestServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        GPMNativeHelper.cloudControl.clear();
        UnityPlayer.messages.clear();
        TDataMaster.getInstance().events.clear();
        Routine.getFpsList().clear();
        gem = newGem();
        gem.setContext(app);
        server = new SpeedTestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private GemModule newGem() {
        return new GemModule("GEM", "1.0", new APMCCStrategy(), new TDMReportExecStatusHelper(), new SessionState(), new DeviceInfoHelper(app));
    }

    /**
     * Waits for the work thread to run all that was posted to it so far.
     */
    private void flushWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        gem.postSafeInWorkHandler(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * The fields of the first event reported under this name, waiting for it.
     */
    private static Map<String, String> event(String name) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (String event : TDataMaster.getInstance().events) {
                if (event.startsWith(name + " {")) {
                    Map<String, String> fields = new HashMap<>();
                    for (String field : event.substring(name.length() + 2, event.length() - 1).split(", (?=[a-z_0-9A-Z]+=)")) {
                        fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                    }
                    return fields;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static boolean reported(String name) {
        return TDataMaster.getInstance().events.stream().anyMatch(e -> e.startsWith(name + " {"));
    }

    @Test
    public void initReturnsItsCodes() throws Exception {
        assertEquals(10002, newGem().initContext("app-id", "app-key", false));
        assertEquals(0, gem.initContext("app-id", "app-key", false));
        assertEquals(10001, gem.initContext("app-id", "app-key", false));
        assertNotNull(event("gsdk_report_init"));

        GemModule noStorage = newGem();
        noStorage.setContext(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                throw new IllegalStateException("no storage");
            }
        });
        assertEquals(10004, noStorage.initContext("app-id", "app-key", false));
    }

    @Test
    public void initProbesTheConfiguredServers() throws Exception {
        GPMNativeHelper.cloudControl.put("domain", true);
        for (int i = 1; i <= 6; i++) {
            GPMNativeHelper.cloudControl.put("domain" + i, "127.0.0.1");
        }
        GPMNativeHelper.cloudControl.put("port1", server.tcpPort());
        gem.initContext("app-id", "app-key", false);

        Map<String, String> probes = event("gsdk_report_con");
        assertTrue(probes.get("d1"), probes.get("d1").matches("127\\.0\\.0\\.1_\\d+_127\\.0\\.0\\.1_-1_" + server.tcpPort() + "_true"));
        // a probe with no port connects nowhere
        assertTrue(probes.get("d2"), probes.get("d2").matches("127\\.0\\.0\\.1_\\d+_127\\.0\\.0\\.1_-1_0_false"));
    }

    @Test
    public void aLevelIsSampledAndSummedUp() throws Exception {
        GPMNativeHelper.cloudControl.putAll(Map.of("errno", 0, "ping", 1, "sip", "127.0.0.1", "sport", server.udpPort(),
                "frequency", 1000, APMCCStrategy.MODULE_ENABLE, true, "INIT", true, "MARK_LEVEL_LOAD", true, "MARK_LEVEL_FIN", true));
        ApmModule apm = new ApmModule("APM", "app-id", new APMCCStrategy(), new TDMReportExecStatusHelper(), new SessionState(), new DeviceInfoHelper(app));
        apm.setContext(app);
        apm.initContext("app-key", "", false);
        gem.initContext("app-id", "app-key", false);
        gem.setServerInfo("zone-1", "127.0.0.1");

        apm.markLevelLoad("level-1");
        gem.markLevelLoad("level-1");
        flushWork();
        assertTrue(UnityPlayer.messages.contains("UnityGPMCallBackGameObejct.GPMOnFpsNotify(0|useDefaultValue|20|5|8|15|5000)"));
        // three seconds of frames, one every 15 ms
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (server.pings() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        apm.markLevelFin();
        gem.markLevelFin();

        Map<String, String> summary = event("gsdk_report_1");
        assertEquals("level-1", summary.get("tag"));
        assertEquals("zone-1", summary.get("zoneid"));
        assertEquals("127.0.0.1", summary.get("roomip"));
        assertEquals("127.0.0.1", summary.get("speedip"));
        assertEquals("2", summary.get("ftotal"));
        assertEquals("66", summary.get("fmax"));
        assertEquals("0", summary.get("plost"));
        assertTrue(summary.get("ptotal"), Integer.parseInt(summary.get("ptotal")) >= 1);
    }

    @Test
    public void theEnginesFpsAndGpuGoIntoTheSummary() throws Exception {
        gem.initContext("app-id", "app-key", false);
        gem.markLevelLoad("level-1");
        flushWork();
        gem.saveFps(50.5f, 60, 30, 10, 1, 2, 3, 0, 1, 2, "60,30,");
        gem.saveGpuInfo("Adreno 650");
        gem.markLevelFin();

        Map<String, String> summary = event("gsdk_report_1");
        assertEquals("50.5", summary.get("favg"));
        assertEquals("60", summary.get("fmax"));
        assertEquals("30", summary.get("fmin"));
        assertEquals("2", summary.get("lfps3"));
        assertEquals("Adreno 650", summary.get("gpu_model"));
    }

    @Test
    public void customEventsAndParamsAreReported() throws Exception {
        gem.initContext("app-id", "app-key", false);
        gem.setOpenId("player-1");
        gem.postEvent("battle_end", "{\"kills\":3}");
        gem.markLevelLoad("level-1");
        flushWork();
        gem.addCustomParamsInGame("{\"map\":\"desert\"}");
        gem.markLevelFin();

        Map<String, String> custom = event("battle_end");
        assertEquals("3", custom.get("kills"));
        assertEquals("player-1", custom.get("openid"));
        assertTrue(custom.containsKey("xg") && custom.containsKey("ldns"));
        assertEquals("desert", event("gsdk_report_1").get("map"));
    }

    @Test
    public void aLoginFunnelIsReportedWhenAStepFailsOrItIsFlushed() throws Exception {
        gem.initContext("app-id", "app-key", false);
        gem.addCustomParamsInStepEvent("login", "{\"channel\":\"qq\"}");
        gem.postStepEvent("login", 1, 0, 0, "", "", true, false);
        gem.postStepEvent("login", 2, 5, 101, "timeout", "uin", false, false);
        gem.postStepEvent("pay", 1, 0, 0, "", "", true, true);

        Map<String, String> login = event("gsdk_report_login");
        assertTrue(login.get("steps"), login.get("steps").matches("1_0_\\d+,2_1_\\d+"));
        assertEquals(Arrays.asList("1", "timeout", "qq", "8.0.26.2.2.18"),
                Arrays.asList(login.get("result"), login.get("msg"), login.get("channel"), login.get("version")));
        assertEquals("0", event("gsdk_report_pay").get("result"));

        GPMNativeHelper.cloudControl.put("login", false);
        GemModule loginOff = newGem();
        loginOff.setContext(app);
        loginOff.initContext("app-id", "app-key", false);
        loginOff.postStepEvent("register", 1, 1, 0, "", "", true, true);
        flushWork();
        Thread.sleep(100);
        assertFalse(reported("gsdk_report_register"));
    }

    @Test
    public void aTimeoutIsCheckedWithATcpSpeedTest() throws Exception {
        GPMNativeHelper.cloudControl.putAll(Map.of("tcp", "127.0.0.1:" + server.tcpPort(),
                "udp", "127.0.0.1:" + server.udpPort(), "up_protocol", "udp"));
        gem.initContext("app-id", "app-key", false);
        gem.detectInTimeout();

        Map<String, String> tcp = event("gsdk_report_tcp");
        assertEquals("0", tcp.get("lost"));
        assertTrue(tcp.get("delays"), tcp.get("delays").matches("\\d+,\\d+,\\d+"));
        assertEquals(3, server.connections());
        // the test at start, as the cloud control chose
        assertEquals("0", event("gsdk_report_udp").get("lost"));
    }
}
