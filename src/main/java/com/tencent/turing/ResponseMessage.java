package com.tencent.turing;

import java.util.ArrayList;

/**
 * The body of the risk server's reply: one item for each packet it answers.
 */
public final class ResponseMessage extends ProtoMessage {
    public ArrayList<ResponseItem> items;

    @Override
    public void readFrom(ProtoInputStream in) {
        items = in.readList(new ResponseItem(), 0, true);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(items, 0);
    }

    @Override
    public ProtoMessage newInstance() {
        return new ResponseMessage();
    }
}
