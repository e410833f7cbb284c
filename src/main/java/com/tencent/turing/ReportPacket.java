package com.tencent.turing;

/**
 * A stored crash record.
 */
public final class ReportPacket extends ProtoMessage {
    public String packageName;

    public String exception;

    public String stackTrace;

    public String threadName;

    public String runtimeName;

    public String token;

    public long time = 0;

    @Override
    public void readFrom(ProtoInputStream in) {
        packageName = in.readString(0, false);
        exception = in.readString(1, false);
        stackTrace = in.readString(2, false);
        threadName = in.readString(3, false);
        runtimeName = in.readString(4, false);
        token = in.readString(5, false);
        time = in.read(time, 6, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(packageName, 0);
        out.write(exception, 1);
        out.write(stackTrace, 2);
        out.write(threadName, 3);
        out.write(runtimeName, 4);
        out.write(token, 5);
        out.write(time, 6);
    }

    @Override
    public ProtoMessage newInstance() {
        return new ReportPacket();
    }
}
