package com.tencent.turing;

/**
 * Tagged message in which tags 0 and 1 are required on read and tags 2 to 9 are optional. Tags
 * must match between readFrom and writeTo.
 */
public final class DataItem extends ProtoMessage {

    public int version = 0x00000002;

    public int type = 0x00000000;

    public String key = "";

    public String value = "";

    public String extra = "";

    public int count = 0x00000000;

    public int index = 0x00000000;

    public long timestamp = 0x00000000;

    public int level = 0x00000000;

    public String label = "";

    public DataItem() {
    }

    @Override
    public void readFrom(ProtoInputStream localjceinputstream) {
        version = localjceinputstream.read(version, 0, true);
        type = localjceinputstream.read(type, 1, true);
        // Unlike the numeric reads, the string reads pass no current value as a default.
        key = localjceinputstream.readString(2, false);
        value = localjceinputstream.readString(3, false);
        extra = localjceinputstream.readString(4, false);
        count = localjceinputstream.read(count, 5, false);
        index = localjceinputstream.read(index, 6, false);
        timestamp = localjceinputstream.read(timestamp, 7, false);
        level = localjceinputstream.read(level, 8, false);
        label = localjceinputstream.readString(9, false);
    }

    @Override
    public void writeTo(ProtoOutputStream localjceoutputstream) {
        localjceoutputstream.write(version, 0);
        localjceoutputstream.write(type, 1);
        // Strings are written whenever they are non-null, even when empty. The optional numeric
        // fields are skipped when zero, so a reader keeps its own default for them.
        if (key != null) {
            localjceoutputstream.write(key, 2);
        }
        if (value != null) {
            localjceoutputstream.write(value, 3);
        }
        if (extra != null) {
            localjceoutputstream.write(extra, 4);
        }
        if (count != 0) {
            localjceoutputstream.write(count, 5);
        }
        if (index != 0) {
            localjceoutputstream.write(index, 6);
        }
        if (timestamp != 0) {
            localjceoutputstream.write(timestamp, 7);
        }
        if (level != 0) {
            localjceoutputstream.write(level, 8);
        }
        if (label != null) {
            localjceoutputstream.write(label, 9);
        }
    }

    @Override
    public ProtoMessage newInstance() {
        return new DataItem();
    }
}
