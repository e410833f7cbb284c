package com.tencent.turing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

/**
 * Message (de)serialisation, zlib inflate and the XXTEA helpers of the client's packets.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static byte[] serialize(ProtoMessage message) {
        ProtoOutputStream out = new ProtoOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Reads data into a new instance of the prototype.
     *
     * @param compressed whether data is zlib-deflated first
     * @return the message, or null when data is empty or not a message of that type
     */
    public static ProtoMessage parse(byte[] data, ProtoMessage prototype, boolean compressed) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            ProtoMessage message = prototype.newInstance();
            message.readFrom(new ProtoInputStream(compressed ? inflate(data) : data));
            return message;
        } catch (Throwable t) {
            return null;
        }
    }

    public static byte[] inflate(byte[] data) throws IOException {
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The 128-bit XXTEA key: the key's bytes cut or zero-padded to 16.
     */
    public static byte[] toKeyBytes(byte[] key) {
        return Arrays.copyOf(key, 16);
    }

    /**
     * Packs bytes into little-endian words; dst must start zeroed.
     */
    public static void toIntArray(byte[] src, int[] dst) {
        for (int i = 0; i < src.length; i++) {
            dst[i >>> 2] |= (src[i] & 0xFF) << ((i & 3) << 3);
        }
    }

    /**
     * Unpacks the first n words into out, little-endian.
     */
    public static void toByteArray(int[] v, int n, byte[] out) {
        for (int i = 0; i < n << 2; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
    }

    /**
     * The inverse of the XXTEA encryption in TuringClient.buildPacket, whose last word holds the
     * plain length. As there, only the key's first 16 bytes count, zero-padded.
     *
     * @return the plain bytes, or null when data is no such cipher text
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || data.length < 8 || data.length % 4 != 0) {
            return null;
        }
        int n = data.length >>> 2;
        int[] v = new int[n];
        toIntArray(data, v);
        int m = key.length % 4 == 0 ? key.length >>> 2 : (key.length >>> 2) + 1;
        int[] w = new int[m >= 4 ? m : 4];
        toIntArray(key, w);
        int delta = 1640531527;
        int rounds = 6 + 52 / n;
        int sum = -rounds * delta;
        int y = v[0];
        for (; rounds > 0; rounds--, sum += delta) {
            int e = sum >>> 2 & 3;
            int p;
            int z;
            for (p = n - 1; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (w[p & 3 ^ e] ^ z);
            }
            z = v[n - 1];
            y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (w[p & 3 ^ e] ^ z);
        }
        int length = v[n - 1];
        if (length < 0 || length > (n - 1) << 2) {
            return null;
        }
        byte[] out = new byte[n << 2];
        toByteArray(v, n, out);
        return Arrays.copyOf(out, length);
    }
}
