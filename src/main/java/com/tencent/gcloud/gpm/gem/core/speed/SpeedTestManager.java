package com.tencent.gcloud.gpm.gem.core.speed;

import android.content.Context;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Measures the delay to the speed-test servers the cc platform names, each as "host:port":
 * the time to open a TCP connection, or a UDP ping. Three tries a test, reported as
 * "gsdk_report_tcp" or "gsdk_report_udp".
 */
public final class SpeedTestManager {
    private static final int TRIES = 3;
    private static final int TCP_TIMEOUT_MILLS = 3000;

    private static Context sContext = null;
    private static GemReportHelper sGemReportHelper = null;
    private static String sTcpDomain = "";
    private static String sUdpDomain = "";

    public static void init(Context context, GemReportHelper gemReportHelper, String tcpDomain, String udpDomain) {
        sContext = context;
        sGemReportHelper = gemReportHelper;
        sTcpDomain = tcpDomain;
        sUdpDomain = udpDomain;
    }

    /**
     * The test to run at start: "tcp", "udp", or none ("down").
     */
    public static void startTest(String protocol) {
        if ("tcp".equals(protocol)) {
            testTcpSpeed();
        } else if ("udp".equals(protocol)) {
            InetSocketAddress server = parse(sUdpDomain);
            if (server == null) {
                return;
            }
            SpeedTestStatTask task = getUdpSpeedTestStatTask(server.getHostString(), server.getPort());
            for (int i = 0; i < TRIES; i++) {
                task.run();
            }
            task.release();
            List<Short> results = task.getSpeedTestResultList();
            report("gsdk_report_udp", sUdpDomain, results, task.getCurAvgDelay(), results.size() - task.getDelayList().size());
        }
    }

    public static void testTcpSpeed() {
        InetSocketAddress server = parse(sTcpDomain);
        if (server == null) {
            return;
        }
        List<Short> delays = new ArrayList<>();
        int sum = 0;
        int lost = 0;
        for (int i = 0; i < TRIES; i++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(server, TCP_TIMEOUT_MILLS);
                short delay = (short) Math.min((System.nanoTime() - start) / 1000000, Short.MAX_VALUE);
                delays.add(delay);
                sum += delay;
            } catch (Exception e) {
                delays.add((short) -1);
                lost++;
            }
        }
        report("gsdk_report_tcp", sTcpDomain, delays, lost < TRIES ? sum / (TRIES - lost) : -1, lost);
    }

    public static SpeedTestStatTask getUdpSpeedTestStatTask(String ip, int port) {
        return new SpeedTestStatTask(ip, port);
    }

    private static InetSocketAddress parse(String domain) {
        int colon = domain == null ? -1 : domain.lastIndexOf(':');
        try {
            return new InetSocketAddress(domain.substring(0, colon), Integer.parseInt(domain.substring(colon + 1)));
        } catch (Exception e) {
            GPMLogger.w("[SpeedTestManager] no speed-test server in \"" + domain + "\"");
            return null;
        }
    }

    private static void report(String eventName, String domain, List<Short> delays, int avg, int lost) {
        if (sGemReportHelper == null) {
            return;
        }
        StringBuilder list = new StringBuilder();
        for (short delay : delays) {
            list.append(list.length() > 0 ? "," : "").append(delay);
        }
        Map<String, String> params = CollectionCompat.createMap(5);
        params.put("domain", domain);
        params.put("delays", list.toString());
        params.put("avg", String.valueOf(avg));
        params.put("lost", String.valueOf(lost));
        params.put("xg", DevicesInfo.getNetworkName(sContext));
        sGemReportHelper.reportEvent(eventName, params);
    }
}
