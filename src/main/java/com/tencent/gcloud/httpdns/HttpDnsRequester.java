package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the HTTP DNS server of init for the A (or AAAA) addresses of a name:
 * GET &lt;server&gt;?dn=&lt;encrypted name&gt;&amp;id=&lt;app key&gt;&amp;openid=&lt;open id&gt;&amp;type=A|AAAA.
 * The answer is decrypted and read by DnsResultParser. A failed request is tried again, up to
 * retryCount requests in all. For a transport type the request goes over the network bound for
 * it, while there is one.
 */
public final class HttpDnsRequester implements DnsResolver<HttpDnsResult> {
    private final Context context;
    private final int netTypeNum;
    private final int retryCount;
    private final boolean isInet6;
    private volatile int retried = 0;

    public HttpDnsRequester(Context context, int netTypeNum, int retryCount) {
        this(context, netTypeNum, retryCount, false);
    }

    public HttpDnsRequester(Context context, int netTypeNum, int retryCount, boolean isInet6) {
        this.context = context;
        this.netTypeNum = netTypeNum;
        this.retryCount = retryCount;
        this.isInet6 = isInet6;
    }

    /**
     * The retries that the last resolve made.
     */
    @Override
    public int getPriority() {
        return retried;
    }

    @Override
    public HttpDnsResult resolve(String host) {
        String server = ConfigHolder.getServerAddress();
        if (TextUtils.isEmpty(server)) {
            DnsLog.w("HttpDns has no server address");
            return HttpDnsResult.empty();
        }
        String url = server + (server.contains("?") ? "&" : "?") + "dn=" + param(HttpDnsConfig.encrypt(host))
                + "&id=" + param(HttpDnsConfig.getAppKey()) + "&openid=" + param(HttpDnsConfig.getOpenId())
                + "&type=" + (isInet6 ? "AAAA" : "A");
        for (int i = 0; i < retryCount; i++) {
            retried = i;
            try {
                return DnsResultParser.parse(HttpDnsConfig.decrypt(request(url)), isInet6);
            } catch (IOException e) {
                DnsLog.w(e, "HttpDns(domain:%s) request failed", host);
            }
        }
        return HttpDnsResult.empty();
    }

    private String request(String url) throws IOException {
        Network network = netTypeNum < 0 ? null : NetworkTypeMapper.boundNetwork(context, netTypeNum);
        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) (null != network ? network.openConnection(requestUrl) : requestUrl.openConnection());
        try {
            connection.setConnectTimeout(HttpDnsConfig.getTimeout());
            connection.setReadTimeout(HttpDnsConfig.getTimeout());
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                return reader.readLine();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String param(String value) {
        return null == value ? "" : Uri.encode(value);
    }
}
