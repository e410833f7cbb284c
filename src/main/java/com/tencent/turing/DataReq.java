package com.tencent.turing;

/**
 * A sample: the touch points of one gesture ("action,x,y,ms;" each, ms from the gesture's start)
 * with its unique id, scenes, usage and gesture type, and the statistics and crash records that
 * travel with it.
 */
public final class DataReq extends ProtoMessage {
    public String uniqueId;

    public int scenes = 0;

    public String usage;

    public String gesture;

    public String touches;

    public String statistics;

    public byte[] crash;

    @Override
    public void readFrom(ProtoInputStream in) {
        uniqueId = in.readString(0, false);
        scenes = in.read(scenes, 1, false);
        usage = in.readString(2, false);
        gesture = in.readString(3, false);
        touches = in.readString(4, false);
        statistics = in.readString(5, false);
        crash = in.read(crash, 6, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(uniqueId, 0);
        out.write(scenes, 1);
        out.write(usage, 2);
        out.write(gesture, 3);
        out.write(touches, 4);
        out.write(statistics, 5);
        out.write(crash, 6);
    }

    @Override
    public ProtoMessage newInstance() {
        return new DataReq();
    }
}
