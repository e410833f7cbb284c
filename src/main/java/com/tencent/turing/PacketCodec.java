package com.tencent.turing;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Frames a packet's compressed body with its command (four bytes, big-endian) before encryption.
 */
public final class PacketCodec {
    private PacketCodec() {
    }

    public static byte[] encode(int cmd, byte[] data) {
        return ByteBuffer.allocate(4 + data.length).putInt(cmd).put(data).array();
    }

    public static byte[] decode(byte[] data) {
        return Arrays.copyOfRange(data, 4, data.length);
    }
}
