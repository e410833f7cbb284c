package com.tencent.gcloud.httpdns;

import java.util.regex.Pattern;

final class IpLiteralChecker {
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F.]*:[0-9a-fA-F:.]*(%\\w+)?");

    static boolean isIpLiteral(String host) {
        return null != host && (IPV4.matcher(host).matches() || IPV6.matcher(host).matches());
    }
}
