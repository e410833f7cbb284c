package com.tencent.turing;

/**
 * A session: its encryption key and id. The client sends the one it has and the server answers
 * with the one to use.
 */
public final class ConfigMessage extends ProtoMessage {
    public String key = "";

    public String sessionId = "";

    @Override
    public void readFrom(ProtoInputStream in) {
        key = in.readString(0, false);
        sessionId = in.readString(1, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(key, 0);
        out.write(sessionId, 1);
    }

    @Override
    public ProtoMessage newInstance() {
        return new ConfigMessage();
    }
}
