package com.tencent.turing;

/**
 * A request frame: the payload is deflated, framed by PacketCodec and, unless flags has bit 2,
 * XXTEA-encrypted.
 */
public final class Packet extends ProtoMessage {
    public int type = 0;

    public int cmd = 0;

    public int flags = 0;

    public byte[] payload;

    @Override
    public void readFrom(ProtoInputStream in) {
        type = in.read(type, 0, true);
        cmd = in.read(cmd, 1, true);
        flags = in.read(flags, 2, false);
        payload = in.read(payload, 3, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(type, 0);
        out.write(cmd, 1);
        out.write(flags, 2);
        out.write(payload, 3);
    }

    @Override
    public ProtoMessage newInstance() {
        return new Packet();
    }
}
