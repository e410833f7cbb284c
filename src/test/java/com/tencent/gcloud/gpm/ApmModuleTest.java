package com.tencent.gcloud.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.qcc.QccAgent;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApmModuleTest {
    private Application app;
    private SessionState session;
    private ApmModule apm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        GPMNativeHelper.cloudControl.clear();
        GPMNativeHelper.calls.clear();
        UnityPlayer.messages.clear();
        QccAgent.checks.clear();
        RequestImp.appId = null;
        switchOn(APMCCStrategy.MODULE_ENABLE, "INIT");
        session = new SessionState();
        apm = new ApmModule("APM", "test-app-id", new APMCCStrategy(), new TDMReportExecStatusHelper(), session, new DeviceInfoHelper(app));
        apm.setContext(app);
    }

    private static void switchOn(String... keys) {
        for (String key : keys) {
            GPMNativeHelper.cloudControl.put(key, true);
        }
    }

    private static List<String> calls(String name) {
        return GPMNativeHelper.calls.stream().filter(c -> c.startsWith(name + "(")).collect(Collectors.toList());
    }

    private static List<String> waitForCalls(String name, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (calls(name).size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return calls(name);
    }

    @Test
    public void initRunsOnceAndStartsTheNativeMonitor() {
        assertEquals(0, apm.initContext("test-app-key", "", false));
        assertEquals(-1, apm.initContext("test-app-key", "", false));

        assertEquals(1, calls("startNativeMonitoring").size());
        assertEquals("test-app-id", RequestImp.appId);
        assertTrue(app.getFileStreamPath("tri_init").exists());
    }

    @Test
    public void initIsRefusedWhenTheCloudControlTurnsApmOff() {
        GPMNativeHelper.cloudControl.put("INIT", false);
        assertEquals(10003, apm.initContext("test-app-key", "", false));
        // the refused call still counts as the one init
        switchOn("INIT");
        assertEquals(-1, apm.initContext("test-app-key", "", false));

        GPMNativeHelper.cloudControl.remove(APMCCStrategy.MODULE_ENABLE);
        ApmModule another = new ApmModule("APM", "test-app-id", new APMCCStrategy(), new TDMReportExecStatusHelper(), session, new DeviceInfoHelper(app));
        another.setContext(app);
        assertEquals(10003, another.initContext("test-app-key", "", false));
        assertTrue(calls("startNativeMonitoring").isEmpty());
    }

    @Test
    public void initWithoutAContextReportsIt() {
        ApmModule noContext = new ApmModule("APM", "test-app-id", new APMCCStrategy(), new TDMReportExecStatusHelper(), session, new DeviceInfoHelper(app));
        assertEquals(131, noContext.initContext("test-app-key", "", false));
        assertEquals("InitContext, context is null", noContext.getErrorMsg(131));
    }

    @Test
    public void sceneMarksGoToTheNativeCoreWithTheSceneIndex() {
        switchOn("MARK_LEVEL_LOAD", "MARK_LEVEL_LOAD_COMPLETED", "MARK_LEVEL_FIN");
        apm.markLevelLoad("before-init");
        assertTrue(calls("levelControl").isEmpty());
        apm.initContext("test-app-key", "", true);

        apm.markLevelLoad("level-1");
        apm.markLevelLoadCompleted();
        // a scene with no name is refused and the open one stays
        apm.markLevelLoad(null);
        apm.markLevelLoad("level-2");
        apm.markLevelFin();

        List<String> marks = calls("levelControl");
        assertEquals(5, marks.size());
        assertTrue(marks.get(0).startsWith("levelControl(30000, 1, 0, level-1, "));
        assertEquals("levelControl(30000, 2, 0, level-1, )", marks.get(1));
        // a new level closes the open one
        assertEquals("levelControl(30000, 3, 0, level-1, )", marks.get(2));
        assertTrue(marks.get(3).startsWith("levelControl(30001, 1, 0, level-2, "));
        assertEquals("levelControl(30001, 3, 0, level-2, )", marks.get(4));
        assertTrue(UnityPlayer.messages.contains("UnityGPMCallBackGameObejct.GPMOnLog([GPM]0__markLevelFin, sceneName: level-2)"));
    }

    @Test
    public void tagsNestInTheOpenSceneUpToEight() {
        switchOn("MARK_LEVEL_LOAD", "TAG_FUNC", "EXT_TAG_FUNC");
        apm.initContext("test-app-key", "", false);
        apm.beginTag("no-scene");
        apm.markLevelLoad("level-1");
        for (int i = 0; i < 9; i++) {
            apm.beginTag("tag-" + i);
        }
        apm.endTag();
        apm.beginExtTag("ext");
        apm.endExtTag("ext");

        List<String> tags = calls("levelControl").subList(1, calls("levelControl").size());
        assertEquals(11, tags.size());
        assertEquals("levelControl(30000, 11, 0, tag-7, )", tags.get(7));
        assertEquals("levelControl(30000, 13, 0, tag-7, )", tags.get(8));
        assertEquals("levelControl(30000, 15, 0, ext, )", tags.get(9));
        assertEquals("levelControl(30000, 16, 0, ext, )", tags.get(10));
    }

    @Test
    public void stepEventsAreSentInOrderWithTheLinkedSession() throws Exception {
        apm.initContext("test-app-key", "", false);
        apm.postStepEvent("login", 1, 0, 0, "off", "NA", false, false);
        assertTrue(calls("packetAndSendByTDM").isEmpty());

        apm.enablePostEventFunc();
        apm.linkStepEventSession("login");
        apm.postStepEvent("login", 1, 0, 0, "connect", "NA", false, false);
        apm.postStepEvent("login", 2, 1, 7, "auth", "key", false, false);
        apm.postStepEvent("shop", 1, 0, 0, "open", "NA", false, false);

        List<String> sent = waitForCalls("packetAndSendByTDM", 3);
        assertEquals(3, sent.size());
        String linked = session.getSessionId() + ", " + session.getUniversalSessionId() + ", " + session.getUniversalSessionId();
        assertTrue(sent.get(0), sent.get(0).startsWith("packetAndSendByTDM(login, 1, 0, 0, connect, "));
        assertTrue(sent.get(0), sent.get(0).endsWith(linked + ", NA)"));
        assertTrue(sent.get(1), sent.get(1).startsWith("packetAndSendByTDM(login, 2, 1, 7, auth, "));
        assertTrue(sent.get(1), sent.get(1).endsWith(linked + ", key)"));
        assertTrue(sent.get(2), sent.get(2).endsWith(session.getUniversalSessionId() + ", null, NA)"));
    }

    @Test
    public void settersAndPostsReachTheNativeCore() {
        apm.initContext("test-app-key", "", false);
        GPMNativeHelper.calls.clear();
        apm.setOpenId("player-1");
        apm.setQulaity(3, 2);
        apm.setTargetFramerate(60);
        apm.setDefinedDeviceClass(2);
        apm.setVersionIden("1.2.3");
        apm.postCoordinates(1, 2, 3, 4, 5, 6);
        apm.postDyeingEvent(5, "NA");
        switchOn("POST_TRACK_STATE", "POST_EVENT");
        apm.postCoordinates(1, 2, 3, 4, 5, 6);
        apm.postDyeingEvent(5, "NA");
        apm.postDyeingEvent(6, "tag");
        apm.syncServerTime(1700000000L);

        assertEquals("player-1", app.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE).getString("apm_user_name", null));
        List<String> sent = GPMNativeHelper.calls;
        assertEquals(Arrays.asList("setOpenId(player-1)", "setQuality(3, 2)", "setTargetFramerate(60)",
                "setDeviceClass(2)", "setRevisedVersion(1.2.3)", "postCoordinates(1.0, 2.0, 3.0, 4.0, 5.0, 6.0)",
                "postEvent(5, null)", "postEvent(6, tag)"), sent.subList(0, sent.size() - 1));
        assertTrue(sent.get(sent.size() - 1).startsWith("syncServerTime(1700000000, "));
    }

    @Test
    public void dynamicClassChecksAskTheDetectorOnlyWhenTurnedOn() {
        apm.initContext("test-app-key", "", false);
        assertEquals(-1, apm.checkDCLSByQccSync("config", "info", "key"));
        switchOn("DEF_DCLS");
        assertEquals(0, apm.checkDCLSByQccSync("config", "info", "key"));
        assertEquals(0, apm.checkDCLSByQcc("config", "info", "key"));
        assertEquals(0, apm.checkDCLSByString("info", "key", "md5", "value"));
        assertEquals(Arrays.asList("checkDCLSByQccSync(config, info, key)", "checkDCLSByQcc(config, info, key)",
                "checkDCLSByString(info, key, md5, value)"), QccAgent.checks);
    }

    @Test
    public void wifiScanPostsTheLinkAndItsInterference() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID("aa:aa:aa:aa:aa:01");
        shadowOf(wifiInfo).setLinkSpeed(300);
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.netmask = 0xfcffffff; // 255.255.255.252, first octet in the lowest byte
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("aa:aa:aa:aa:aa:01", 5180, ScanResult.CHANNEL_WIDTH_40MHZ, 5190, -50),
                scanResult("bb:bb:bb:bb:bb:02", 5200, ScanResult.CHANNEL_WIDTH_20MHZ, 0, -70),
                scanResult("cc:cc:cc:cc:cc:03", 2412, ScanResult.CHANNEL_WIDTH_20MHZ, 0, -60)));
        GPMNativeHelper.cloudControl.put(APMCCStrategy.WIFI_SCAN_INTERVAL, 60);
        apm.initContext("test-app-key", "", false);

        apm.ScanWifiInfo();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        shadowOf(Looper.getMainLooper()).idle();
        // a second request within the interval is not made
        apm.ScanWifiInfo();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        shadowOf(Looper.getMainLooper()).idle();

        // 5 GHz (band 2), 40 MHz wide over 5170-5210: the 20 MHz network at 5200 overlaps it
        assertEquals(Arrays.asList("postWifiInfo(127.0.0.1, 2, 300, -50, 40, 1)"), calls("postWifiInfo"));
        // the neighbours of the host's table, counted after the subnet is probed
        assertEquals(1, waitForCalls("postWifiHosts", 1).size());
    }

    private static ScanResult scanResult(String bssid, int frequency, int width, int centerFreq0, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.frequency = frequency;
        result.channelWidth = width;
        result.centerFreq0 = centerFreq0;
        result.level = level;
        return result;
    }

    @Test
    public void startUpTimeIsPostedOnceInitSucceeded() throws Exception {
        // the start-up time is the process's: no module of this process has been set up yet
        ReflectionHelpers.setStaticField(ApmModule.class, "mInitSem", new Semaphore(0));
        ReflectionHelpers.setStaticField(ApmModule.class, "mStartUpTIme", 0L);
        ApmModule.startUpFinish();
        Thread.sleep(100);
        assertTrue(calls("postStartUpTime").isEmpty());

        apm.initContext("test-app-key", "", false);

        List<String> posted = waitForCalls("postStartUpTime", 1);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0), posted.get(0).endsWith(", true)"));
        assertFalse(posted.get(0).startsWith("postStartUpTime(0, "));
    }
}
