package com.tencent.turing;

/**
 * The result of one request. Codes: 0 ok, -1 session sync failed, -2 no device identity, -3 no
 * valid reply, -4 no reply item for the request, -5 empty reply data, -6 timeout, -7 exception.
 */
public class TuringResult {
    private final byte[] data;
    private final int code;
    private final ResponseItem item;
    private ProtoMessage parsed;
    private Throwable exception;

    public TuringResult(byte[] data, int code, ProtoMessage parsed, ResponseItem item) {
        this.data = data;
        this.code = code;
        this.parsed = parsed;
        this.item = item;
    }

    public static TuringResult error(int code) {
        return new TuringResult(new byte[0], code, null, null);
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }

    public ProtoMessage getParsed() {
        return parsed;
    }

    public void setParsed(ProtoMessage parsed) {
        this.parsed = parsed;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
