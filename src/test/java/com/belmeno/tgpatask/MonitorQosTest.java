package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.Diagnosis.await;
import static com.belmeno.tgpatask.Diagnosis.field;
import static com.belmeno.tgpatask.Diagnosis.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.host.ProbeServer;
import com.belmeno.tgpatask.host.ShadowWaitingSystemClock;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The ping monitors (local and of the local task API) and the QoS boost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSystemClock.class)
public class MonitorQosTest {
    private Diagnosis game;

    @Before
    public void setUp() throws Exception {
        game = new Diagnosis();
        game.init(game.allOn());
        game.manager.registerCallback(game.callback);
    }

    @After
    public void tearDown() throws Exception {
        game.close();
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = game.app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void qos(String action) throws Exception {
        game.manager.localTaskApi(new JSONObject().put("type", "localTask").put("cmd", "qos").put("action", action)
                .put("param", new JSONObject().put("ip", "127.0.0.1").put("duration", "60")).toString());
    }

    @Test
    public void localPingMonitorReportsEachRound() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);

        assertEquals(0, game.manager.startLocalMonitor("127.0.0.1", "room-7", game.callback));

        await("three rounds", () -> reports("pingMonitor").size() >= 3);
        assertEquals(0, game.manager.stopLocalMonitor());
        assertTrue(game.messages.get(0).matches("\\d+\\.\\d{3};"));
        assertEquals("room-7", field(reports("pingMonitor").get(0), "extendData"));
    }

    @Test
    public void localTaskApiMonitorsRestartAndReport() throws Exception {
        try (ProbeServer probe = new ProbeServer(0, 0, 0)) {
            String ipList = "127.0.0.1;127.0.0.1:" + probe.getUdpPort();
            JSONObject ping = new JSONObject().put("type", "localMonitor").put("cmd", "ping")
                    .put("param", new JSONObject().put("freq", "100").put("size", "32").put("ipList", ipList));
            // each start probes the targets it names, however often the monitor was restarted
            for (int i = 0; i < 3; i++) {
                game.messages.clear();
                game.manager.localTaskApi(ping.put("action", "start").toString());
                await("rtts", () -> !game.messages.isEmpty());
                game.manager.localTaskApi(ping.put("action", "stop").toString());
                Thread.sleep(600);
            }
            assertTrue(game.messages.get(0), game.messages.get(0).matches("\\[-?\\d+, -?\\d+]"));
            // started again at once, while the stopped monitor still sleeps
            game.manager.localTaskApi(ping.put("action", "start").toString());
            game.manager.localTaskApi(ping.put("action", "stop").toString());
            game.manager.localTaskApi(ping.put("action", "start").toString());
            Thread.sleep(300);
            game.messages.clear();
            await("rtts after a quick restart", () -> !game.messages.isEmpty());
            game.manager.localTaskApi(ping.put("action", "stop").toString());

            game.messages.clear();
            JSONObject udp = new JSONObject().put("type", "localMonitor").put("cmd", "udp").put("action", "start")
                    .put("param", new JSONObject().put("host", "127.0.0.1").put("port", probe.getUdpPort()).put("count", "2").put("freq", "100").put("content", "hi"));
            game.manager.localTaskApi(udp.toString());
            JSONObject round = game.localTaskResult("udp").getJSONObject("data");
            game.manager.localTaskApi(udp.put("action", "stop").toString());
            assertEquals("2", round.getString("rece_pkg"));
            assertEquals("127.0.0.1", round.getString("local_ip"));
            await("the monitor's report", () -> !reports("localTaskApi").isEmpty() && reports("localTaskApi").toString().contains("type=localMonitor"));
        }
    }

    @Test
    public void qosOn4gIsGrantedRecordedAndStopped() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        game.manager.startQos("127.0.0.1");
        await("the grant", () -> game.messages.toString().contains("\"qosState\":true"));
        assertEquals(1, game.server.requests("/qos/token").size());
        String record = FileUtil.getStringFromFile(FileUtil.getExFileDir(game.app) + "/" + ConfigConsts.QOSLOCALFILE);
        assertTrue(record, record.contains("\"ip\":\"127.0.0.1\""));

        game.manager.stopQos("");
        await("the cancel", () -> game.server.qosGrants.isEmpty());

        qos("start");
        assertEquals(0, game.localTaskResult("qos").getInt("code"));
        assertEquals(1, game.server.qosGrants.size());
        game.messages.clear();
        qos("stop");
        assertFalse(game.localTaskResult("qos").getJSONObject("data").getBoolean("qosState"));
        assertTrue(game.server.qosGrants.isEmpty());
    }

    @Test
    public void qosOnlyOn4gOr5g() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);

        game.manager.startQos("127.0.0.1");
        qos("start");

        assertEquals(ErrorCode.ERROR_NETENV_UNSUPPORT.getKey(), game.localTaskResult("qos").getInt("code"));
        assertTrue(game.server.requests("/enq/startQos").isEmpty());
    }
}
