package com.tencent.turing;

/**
 * A tagged-binary message: each field is written under a numeric tag, in ascending tag order.
 */
public abstract class ProtoMessage {

    public abstract void readFrom(ProtoInputStream in);

    public abstract void writeTo(ProtoOutputStream out);

    public abstract ProtoMessage newInstance();
}
