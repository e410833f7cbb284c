package com.tencent.turing;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes tagged fields. Each field starts with a head byte: the tag in the high four bits (15 means
 * the tag follows in the next byte) and the field type in the low four. Numbers are big-endian;
 * strings and byte arrays carry a four-byte length; a struct ends with an END head; a list carries a
 * four-byte count and then its structs under tag 0. A null value writes nothing.
 */
public class ProtoOutputStream {
    static final int INT = 0;
    static final int LONG = 1;
    static final int STRING = 2;
    static final int BYTES = 3;
    static final int STRUCT = 4;
    static final int END = 5;
    static final int LIST = 6;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void head(int type, int tag) {
        if (tag < 15) {
            out.write(tag << 4 | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void int32(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(value >>> shift);
        }
    }

    private void sized(byte[] value) {
        int32(value.length);
        out.write(value, 0, value.length);
    }

    public void write(int value, int tag) {
        head(INT, tag);
        int32(value);
    }

    public void write(long value, int tag) {
        head(LONG, tag);
        int32((int) (value >>> 32));
        int32((int) value);
    }

    public void write(String value, int tag) {
        if (value != null) {
            head(STRING, tag);
            sized(value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void write(byte[] value, int tag) {
        if (value != null) {
            head(BYTES, tag);
            sized(value);
        }
    }

    public void write(ProtoMessage value, int tag) {
        if (value != null) {
            head(STRUCT, tag);
            value.writeTo(this);
            head(END, 0);
        }
    }

    public void write(List<? extends ProtoMessage> value, int tag) {
        if (value != null) {
            head(LIST, tag);
            int32(value.size());
            for (ProtoMessage item : value) {
                write(item, 0);
            }
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
