/*
 * Probes up to six host/port pairs set in the strategy template and reports every result in one
 * "gsdk_report_con" event. Each probe resolves the host, times that lookup, tries a TCP connect
 * with a 3-second timeout, and joins the results into one underscore-separated string. All the
 * work runs on the caller's thread, so one call can block through several lookups and connects.
 * Nothing runs unless the template's "domain" flag is true.
 */
package com.tencent.gcloud.gpm.gem.core.connect;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

public final class ConnectivityTester {
    private final GemReportHelper mGemReportHelper;
    private final CCStrategyTemplate mCCStrategyTemplate;

    public ConnectivityTester(final CCStrategyTemplate cCStrategyTemplate, final GemReportHelper gemReportHelper) {
        mCCStrategyTemplate = cCStrategyTemplate;
        mGemReportHelper = gemReportHelper;
    }

    /**
     * Returns the constant "-1", which fills the fourth field of every result string.
     */
    private static String getHttpDns(final String domain) {
        return "-1";
    }

    /**
     * The result format is domain_lookupMs_ip_httpDns_port_connected. A null or empty domain
     * returns "-1_-1_-1_-1_" plus the port, or -1 when the port is 0. So port 0 gives
     * "-1_-1_-1_-1_-1_-1" and port 443 gives "-1_-1_-1_-1_443_-1".
     */
    private static String getSocketConnectivity(final String domain, final int port) {
        long timecost = -1;
        String ip = "-1";
        boolean isConnect = false;
        if (null == domain || (null != domain && domain.length() == 0)) {
            return "-1_-1_-1_-1_" + (port == 0 ? -1 : port) + "_-1";
        }
        Socket socket = new Socket();
        String httpDns = getHttpDns(domain);
        InetAddress inetAddress;
        try {
            long start_time = System.currentTimeMillis();
            inetAddress = InetAddress.getByName(domain);
            ip = inetAddress.getHostAddress();
            // timecost covers only the DNS lookup, not the connect.
            timecost = System.currentTimeMillis() - start_time;
            socket.connect((new InetSocketAddress(domain, port)), 3000);
            isConnect = !socket.isClosed() && socket.isConnected();
        } catch (final Exception ex) {
            GPMLogger.w("getSocketConnectivity error:" + ex.getMessage());
        } finally {
            // The socket is closed on every path, since it exists only for this probe.
            try {
                socket.close();
            } catch (final IOException ex) {
                GPMLogger.w("getSocketConnectivity close socket error:" + ex.getMessage());
            }
        }
        return domain + "_" + timecost + "_" + ip + "_" + httpDns + "_" + port + "_" + isConnect;
    }

    private String getSocketConnectivity(final String domainKey, final String portKey) {
        final String domain = mCCStrategyTemplate.getString(domainKey, "0.0.0.0", "0.0.0.0");
        final int port = mCCStrategyTemplate.getInt(portKey, 0);
        return getSocketConnectivity(domain, port);
    }

    public void testConnectivity() {
        if (null == mCCStrategyTemplate || null == mGemReportHelper) {
            GPMLogger.w("[ConnectivityTester] testConnectivity: null == mCCStrategyTemplate || null == mGemReportHelper");
            return;
        }
        if (!mCCStrategyTemplate.getBool("domain", false)) {
            return;
        }
        // Keys d1 to d6 hold the probes for template keys domain1/port1 through domain6/port6.
        final Map<String, String> kv = CollectionCompat.createMap(6);
        kv.put("d1", getSocketConnectivity("domain1", "port1"));
        kv.put("d2", getSocketConnectivity("domain2", "port2"));
        kv.put("d3", getSocketConnectivity("domain3", "port3"));
        kv.put("d4", getSocketConnectivity("domain4", "port4"));
        kv.put("d5", getSocketConnectivity("domain5", "port5"));
        kv.put("d6", getSocketConnectivity("domain6", "port6"));
        mGemReportHelper.reportEvent("gsdk_report_con", kv);
    }

}
