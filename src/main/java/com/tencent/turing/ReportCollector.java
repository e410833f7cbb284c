package com.tencent.turing;

import android.content.Context;

import java.util.ArrayList;

/**
 * Builds crash records and packs them for upload.
 */
public class ReportCollector {

    /**
     * The exception's own line and those stack frames whose class starts with pkgFilter.
     */
    public String getStackTrace(Throwable cause, String pkgFilter) {
        StringBuilder sb = new StringBuilder(String.valueOf(cause));
        for (StackTraceElement element : cause.getStackTrace()) {
            if (element.getClassName().startsWith(pkgFilter)) {
                sb.append("\n\tat ").append(element);
            }
        }
        return sb.toString();
    }

    /**
     * One crash keeps one record: the signature is the stack trace's hash, -1 for none.
     */
    public int getSignature(String stackTrace) {
        if (stackTrace == null || stackTrace.isEmpty()) {
            return -1;
        }
        return stackTrace.hashCode() & 0x7fffffff;
    }

    public ReportPacket buildCrashPacket(Context context, Throwable cause, CrashInfo info) {
        ReportPacket packet = new ReportPacket();
        packet.packageName = context.getPackageName();
        packet.exception = cause.getClass().getName();
        packet.stackTrace = info.stackTrace;
        packet.threadName = info.threadName;
        packet.runtimeName = info.runtimeName;
        packet.token = info.token;
        packet.time = System.currentTimeMillis();
        return packet;
    }

    public byte[] serialize(ArrayList<ReportPacket> packets) {
        ProtoOutputStream out = new ProtoOutputStream();
        out.write(packets, 0);
        return out.toByteArray();
    }

    /**
     * The header's four strings under tags 0 to 3, then the data under tag 4.
     */
    public byte[] pack(Header header, byte[] data) {
        ProtoOutputStream out = new ProtoOutputStream();
        out.write(header.packageName, 0);
        out.write(header.buildTag, 1);
        out.write(header.sdkVersion, 2);
        out.write(header.protocolVersion, 3);
        out.write(data, 4);
        return out.toByteArray();
    }

    public static class Header {
        private String packageName;
        private String buildTag;
        private String sdkVersion;
        private String protocolVersion;

        public static Header build() {
            return new Header();
        }

        public Header setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Header setBuildTag(String buildTag) {
            this.buildTag = buildTag;
            return this;
        }

        public Header setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Header setProtocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }
    }

    /**
     * What a crash record tells besides the exception.
     */
    public static class CrashInfo {
        private String stackTrace;
        private String threadName;
        private String runtimeName;
        private String token;

        public static CrashInfo build() {
            return new CrashInfo();
        }

        public CrashInfo setStackTrace(String stackTrace) {
            this.stackTrace = stackTrace;
            return this;
        }

        public CrashInfo setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public CrashInfo setRuntimeName(String runtimeName) {
            this.runtimeName = runtimeName;
            return this;
        }

        public CrashInfo setToken(String token) {
            this.token = token;
            return this;
        }
    }
}
