package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads ID-value pairs that packaging adds to the APK Signing Block, the block before the ZIP
 * central directory that v2 and v3 signatures leave out of what they sign. Each value is a UTF-8
 * string. The block is: its size (uint64, not counting this field), the pairs (uint64 length,
 * uint32 id, value), the size again, and the magic "APK Sig Block 42".
 */
public class ApkChannelTool {
    private static final int CHANNEL_ID = 0x4d534443;
    private static final int ADJUST_TRACKER_TOKEN_ID = 0x4d534454;
    private static final String MAGIC = "APK Sig Block 42";
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    public static String readChannel(String apkPath) throws IOException {
        return readValue(apkPath, CHANNEL_ID);
    }

    public static String readAdjustTrackerToken(String apkPath) throws IOException {
        return readValue(apkPath, ADJUST_TRACKER_TOKEN_ID);
    }

    /**
     * The value of the pair, or null when the APK has no signing block or no such pair.
     */
    private static String readValue(String apkPath, int id) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long centralDirectory = centralDirectoryOffset(apk);
            if (centralDirectory < 32) {
                return null;
            }
            ByteBuffer footer = read(apk, centralDirectory - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII)) || blockSize < 24 || blockSize > centralDirectory - 8) {
                return null;
            }
            ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) blockSize - 24);
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                if (length < 4 || length > pairs.remaining()) {
                    return null;
                }
                int pairId = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                if (pairId == id) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /**
     * From the end-of-central-directory record, found from the end past a comment of any length;
     * -1 when the file is no ZIP.
     */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
        int tailSize = (int) Math.min(apk.length(), EOCD_SIZE + 0xFFFF);
        ByteBuffer tail = read(apk, apk.length() - tailSize, tailSize);
        for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_SIZE - i) {
                return tail.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
