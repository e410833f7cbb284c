/*
 * Turns resolver output into result objects. Local lookups arrive as InetAddress arrays and become
 * DnsResult string arrays. HTTP DNS responses are text, matched against one of two patterns chosen
 * by address family. Any null input, pattern mismatch or bad TTL number yields the matching empty
 * result instead of an exception.
 */
package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析器，提供各种类型结果解析的解析工具
 *
 */
public final class DnsResultParser {

    /**
     * Format A is ips|clientIp,ttl: "a;b|c,600" gives ips [a, b], client c and ttl 600. The groups
     * are greedy, so the first group runs to the last '|' that still has a comma after it.
     */
    private static final Pattern formatAPattern = Pattern.compile("(.*)\\|(.*),(.*)");
    /**
     * Format B, used for IPv6, is ips,ttl|clientIp: "a;b,600|c" gives ips [a, b], ttl 600 and
     * client c.
     */
    private static final Pattern formatBPattern = Pattern.compile("(.*),(.*)\\|(.*)");

    public static DnsResult fromAddresses(InetAddress[] addresses) {
        if (null == addresses) {
            return DnsResult.empty();
        }

        String[] results = new String[addresses.length];

        for (int i = 0; i < addresses.length; i++) {
            InetAddress inetAddress = addresses[i];
            if (inetAddress != null) {
                results[i] = inetAddress.getHostAddress();
            } else {
                // A null address becomes an empty string, so result positions still line up with
                // the input array.
                results[i] = "";
            }
        }

        DnsLog.d("LocalDns resolve result: %s", Arrays.toString(results));
        return new DnsResult(results);
    }


    private static HttpDnsResult parseFormatB(String result) {
        if (null == result) {
            return HttpDnsResult.empty();
        }

        Matcher matcher = formatBPattern.matcher(result);
        if (matcher.matches() && matcher.groupCount() == 3) {
            try {
                String[] results = matcher.group(1).split(";");
                // A non-numeric TTL throws NumberFormatException, which is caught below and turned
                // into an empty result.
                long ttl = Long.parseLong(matcher.group(2));
                String ip = matcher.group(3);
                DnsLog.d("HttpDns resolve result: %s", Arrays.toString(results));
                return new HttpDnsResult(results, ttl, ip);
            } catch (Exception ex) {
                return HttpDnsResult.empty();
            }
        } else {
            return HttpDnsResult.empty();
        }


    }

    public static HttpDnsResult parse(String resolverResponse, boolean isInet6) {
        // IPv6 responses use format B and all others use format A; the two differ in where the TTL
        // sits.
        return isInet6 ? parseFormatB(resolverResponse) : parseFormatA(resolverResponse);
    }

    private static HttpDnsResult parseFormatA(String result) {
        if (null == result) {
            return HttpDnsResult.empty();
        }

        Matcher matcher = formatAPattern.matcher(result);
        if (matcher.matches() && 3 == matcher.groupCount()) {
            try {
                String[] results = matcher.group(1).split(";");
                long ttl = Long.parseLong(matcher.group(3));
                String ip = matcher.group(2);
                DnsLog.d("HttpDns resolve result: %s", Arrays.toString(results));
                return new HttpDnsResult(results, ttl, ip);
            } catch (Exception ignored) {
                return HttpDnsResult.empty();
            }
        } else {
            return HttpDnsResult.empty();
        }
    }


}
