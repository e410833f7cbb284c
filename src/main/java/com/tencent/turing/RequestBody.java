package com.tencent.turing;

import java.util.ArrayList;

/**
 * The body of an HTTP request to the risk server.
 */
public final class RequestBody extends ProtoMessage {
    public ArrayList<Packet> packets;

    public int sequence = 0;

    public DataItem header;

    @Override
    public void readFrom(ProtoInputStream in) {
        packets = in.readList(new Packet(), 0, true);
        sequence = in.read(sequence, 1, false);
        header = in.read(new DataItem(), 2, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(packets, 0);
        out.write(sequence, 1);
        out.write(header, 2);
    }

    @Override
    public ProtoMessage newInstance() {
        return new RequestBody();
    }
}
