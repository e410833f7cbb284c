package com.tencent.turing;

/**
 * The reply to one packet, under the packet's cmd as itemId. Its data is built like a packet's
 * payload; flags bit 1 means not deflated, bit 2 not encrypted.
 */
public final class ResponseItem extends ProtoMessage {
    public int itemId = 0;

    public int flags = 0;

    public byte[] data;

    @Override
    public void readFrom(ProtoInputStream in) {
        itemId = in.read(itemId, 0, true);
        flags = in.read(flags, 1, false);
        data = in.read(data, 2, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(itemId, 0);
        out.write(flags, 1);
        out.write(data, 2);
    }

    @Override
    public ProtoMessage newInstance() {
        return new ResponseItem();
    }
}
