package com.tencent.turing;

/**
 * The server's answer to an upload.
 */
public final class ResultMessage extends ProtoMessage {
    public int retCode = 0;

    /** The number of touch points the server took from the upload. */
    public int status = 0;

    @Override
    public void readFrom(ProtoInputStream in) {
        retCode = in.read(retCode, 0, true);
        status = in.read(status, 1, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(retCode, 0);
        out.write(status, 1);
    }

    @Override
    public ProtoMessage newInstance() {
        return new ResultMessage();
    }
}
