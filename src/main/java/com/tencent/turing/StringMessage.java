package com.tencent.turing;

/**
 * A single string: the device description sent for an identity, and the identity given back.
 */
public final class StringMessage extends ProtoMessage {
    public String value = "";

    @Override
    public void readFrom(ProtoInputStream in) {
        value = in.readString(0, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(value, 0);
    }

    @Override
    public ProtoMessage newInstance() {
        return new StringMessage();
    }
}
