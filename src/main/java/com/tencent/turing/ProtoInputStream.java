package com.tencent.turing;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the fields that ProtoOutputStream writes. Fields a reader does not ask for are skipped; an
 * absent optional field gives the default (null for strings, byte arrays and structs), an absent
 * required one throws.
 */
public class ProtoInputStream {
    private final ByteBuffer in;

    public ProtoInputStream(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    /**
     * Moves past the head of the field with this tag and returns its type, or -1 when the current
     * struct has no such field.
     */
    private int seek(int tag, boolean required) {
        while (in.hasRemaining()) {
            int start = in.position();
            int head = in.get() & 0xFF;
            int type = head & 0x0F;
            int fieldTag = head >>> 4 == 15 ? in.get() & 0xFF : head >>> 4;
            if (type == ProtoOutputStream.END || fieldTag > tag) {
                in.position(start);
                break;
            }
            if (fieldTag == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("required field " + tag + " is missing");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
            case ProtoOutputStream.INT:
                in.position(in.position() + 4);
                break;
            case ProtoOutputStream.LONG:
                in.position(in.position() + 8);
                break;
            case ProtoOutputStream.STRING:
            case ProtoOutputStream.BYTES:
                in.position(in.position() + in.getInt());
                break;
            case ProtoOutputStream.STRUCT:
                skipToEnd();
                break;
            case ProtoOutputStream.LIST:
                for (int i = in.getInt(); i > 0; i--) {
                    seek(0, true);
                    skipToEnd();
                }
                break;
            default:
                throw new IllegalStateException("unknown field type " + type);
        }
    }

    /**
     * Skips the rest of the current struct and its END head.
     */
    private void skipToEnd() {
        while (true) {
            int head = in.get() & 0xFF;
            if (head >>> 4 == 15) {
                in.get();
            }
            if ((head & 0x0F) == ProtoOutputStream.END) {
                return;
            }
            skip(head & 0x0F);
        }
    }

    private byte[] sized() {
        byte[] value = new byte[in.getInt()];
        in.get(value);
        return value;
    }

    public int read(int value, int tag, boolean required) {
        return seek(tag, required) < 0 ? value : in.getInt();
    }

    public long read(long value, int tag, boolean required) {
        return seek(tag, required) < 0 ? value : in.getLong();
    }

    public String readString(int tag, boolean required) {
        return seek(tag, required) < 0 ? null : new String(sized(), StandardCharsets.UTF_8);
    }

    public byte[] read(byte[] value, int tag, boolean required) {
        return seek(tag, required) < 0 ? value : sized();
    }

    /**
     * Reads a struct into a new instance of the prototype.
     */
    @SuppressWarnings("unchecked")
    public <T extends ProtoMessage> T read(T prototype, int tag, boolean required) {
        if (seek(tag, required) < 0) {
            return null;
        }
        T value = (T) prototype.newInstance();
        value.readFrom(this);
        skipToEnd();
        return value;
    }

    public <T extends ProtoMessage> ArrayList<T> readList(T prototype, int tag, boolean required) {
        if (seek(tag, required) < 0) {
            return null;
        }
        int count = in.getInt();
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(read(prototype, 0, true));
        }
        return list;
    }
}
