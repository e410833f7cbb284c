/*
 * A protobuf-style message with ten fields under tags 0 to 9 that round-trips through
 * ProtoInputStream and ProtoOutputStream. readFrom passes true as the last argument for tags 0 and
 * 1 and false for the rest. writeTo always emits those first two tags and skips the other fields
 * when they hold null or zero. newInstance supplies a blank object with the declared defaults.
 */
package com.tencent.turing;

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
    public void readFrom(ProtoInputStream in) {
        // Each numeric read passes the field's current value along with its tag, and the returned
        // value replaces the field; string reads take no such default.
        version = in.read(version, 0, true);
        type = in.read(type, 1, true);
        key = in.readString(2, false);
        value = in.readString(3, false);
        extra = in.readString(4, false);
        count = in.read(count, 5, false);
        index = in.read(index, 6, false);
        timestamp = in.read(timestamp, 7, false);
        level = in.read(level, 8, false);
        label = in.readString(9, false);
    }

    @Override
    public void writeTo(ProtoOutputStream out) {
        out.write(version, 0);
        out.write(type, 1);
        // Strings are skipped only when null, so the default empty string is still written under
        // its tag.
        if (key != null) {
            out.write(key, 2);
        }
        if (value != null) {
            out.write(value, 3);
        }
        if (extra != null) {
            out.write(extra, 4);
        }
        // Numbers are skipped when zero, so a zero field is absent from the output and reads back
        // as 0 only because that is the default a fresh DataItem passes to read.
        if (count != 0) {
            out.write(count, 5);
        }
        if (index != 0) {
            out.write(index, 6);
        }
        if (timestamp != 0) {
            out.write(timestamp, 7);
        }
        if (level != 0) {
            out.write(level, 8);
        }
        if (label != null) {
            out.write(label, 9);
        }
    }

    @Override
    public ProtoMessage newInstance() {
        return new DataItem();
    }
}
