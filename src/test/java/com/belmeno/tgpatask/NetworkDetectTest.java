package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.Diagnosis.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.host.ProbeServer;
import com.belmeno.tgpatask.host.ShadowWaitingSystemClock;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delay, loss and bandwidth against the probe stand-in on 127.0.0.1 (UDP 40000, HTTP 42000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSystemClock.class)
public class NetworkDetectTest {
    private Diagnosis game;
    private ProbeServer probe;
    private final List<ArrayList<NetworkInfo>> delays = new CopyOnWriteArrayList<>();
    private final List<String> bandwidths = new CopyOnWriteArrayList<>();
    private final NetworkInfoCallback callback = new NetworkInfoCallback() {
        @Override
        public void notifyDelayInfo(ArrayList<NetworkInfo> infos) {
            delays.add(infos);
        }

        @Override
        public void notifyBandwidth(String result) {
            bandwidths.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        game = new Diagnosis();
        probe = new ProbeServer(40000, 0, 42000);
        game.init(game.allOn());
    }

    @After
    public void tearDown() throws Exception {
        game.close();
        probe.close();
    }

    private static NetworkInfoParam.Builder param(String... ips) {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, ips);
        return new NetworkInfoParam.Builder().count(5).size(64).sotimeout(500).waittime(5000).duration(300).localSessionId("session-1").ips(list);
    }

    @Test
    public void delayByUdpAndLossByIcmp() throws Exception {
        probe.latencyMs = 5;
        assertEquals(0, game.manager.detectNetDelayInfo(param("127.0.0.1").build(), callback));
        await("the delay info", () -> delays.size() == 1);
        assertEquals(0, game.manager.detectDelayAndPkgLossInfo(param("127.0.0.1").build(), callback));
        await("the delay and loss info", () -> delays.size() == 2);

        NetworkInfo udp = delays.get(0).get(0);
        assertTrue(udp.generateResult(), udp.getAvgDelay() >= 5);
        // five samples each, in ms (ICMP on loopback takes under 1 ms)
        assertTrue(udp.generateDetail(), udp.generateDetail().matches("127\\.0\\.0\\.1 127\\.0\\.0\\.1  \\[\\d+(, \\d+){4}];"));
        NetworkInfo icmp = delays.get(1).get(0);
        assertTrue(icmp.generateDetail(), icmp.generateDetail().matches(".*\\[\\d+(, \\d+){4}];"));
        assertEquals(0.0f, icmp.getAvgLoss(), 0.0f);
        await("the reports", () -> Diagnosis.reports("detect").size() == 2);
    }

    @Test
    public void bandwidthByHttpDownload() throws Exception {
        assertEquals(0, game.manager.detectBandwidthInfo(param("127.0.0.1").build(), callback));

        await("the bandwidth", () -> bandwidths.size() == 1);
        JSONObject result = new JSONObject(bandwidths.get(0));
        assertTrue(result.getBoolean("result"));
        assertTrue(result.toString(), result.getJSONObject("data").getDouble("bandwidth") > 0);
    }

    @Test
    public void parametersOutOfRangeAreRefused() throws Exception {
        int invalid = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        assertEquals(invalid, game.manager.detectNetDelayInfo(param("127.0.0.1").size(31).build(), callback));
        assertEquals(invalid, game.manager.detectNetDelayInfo(param("127.0.0.1").waittime(1999).build(), callback));
        assertEquals(invalid, game.manager.detectDelayAndPkgLossInfo(param("127.0.0.1").sotimeout(1501).build(), callback));
        assertEquals(invalid, game.manager.detectDelayAndPkgLossInfo(param().build(), callback));
        assertEquals(invalid, game.manager.detectBandwidthInfo(param("127.0.0.1", "127.0.0.2").build(), callback));
        assertEquals(invalid, game.manager.detectBandwidthInfo(param("127.0.0.1").duration(30001).build(), callback));
    }
}
