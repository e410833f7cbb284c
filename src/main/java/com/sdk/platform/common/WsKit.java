/*
 * Builds signed messages and connection headers. ws joins a token, an encrypted payload and a
 * signature with '#', and headers packs the ids plus a signature of the text CONNECT. Both
 * signatures come from sign, which hashes the ticket, the ids, the text and a UUID made once when
 * the class loads. The uuid header sends that same UUID.
 */
package com.sdk.platform.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WsKit {
    private final static char[] DIGITS_LOWER = new char[]{
            '0', '1', '2',
            '3', '4', '5',
            '6', '7', '8',
            '9', 'a', 'b',
            'c', 'd', 'e',
            'f'};

    private static final String uuid = UUID.randomUUID().toString();

    public static String ws(String ticket, int gameId, int channelId, String mediaId, String guestId,
                            String token, String sendText) {
        try {
            // Any exception, in encryption or elsewhere, ends in the catch, and the method returns
            // an empty string.
            return token + "#"
                    + new DES(ticket).encrypt(sendText) + "#"
                    + sign(ticket, gameId, channelId, mediaId, guestId,
                    sendText.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Map<String, String> headers(String ticket, int gameId, int channelId, String mediaId, String guestId) {
        Map<String, String> header = new HashMap<>();
        header.put("gameId", String.valueOf(gameId));
        header.put("channelId", String.valueOf(channelId));
        header.put("mediaId", mediaId);
        header.put("deviceId", guestId);
        header.put("uuid", uuid);
        String signStr = "CONNECT";
        header.put("sign", sign(ticket, gameId, channelId, mediaId, guestId, signStr.getBytes(StandardCharsets.UTF_8)));

        return header;
    }

    // MD5 十六进制摘要的前 10 位
    private static String sign(String ticket, int gameId, int channelId, String mediaId, String guestId,
                               byte[] signText) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Fields are joined as text with no separator, so ticket t, game 1 and channel 2 give
            // t12 before the media and guest ids.
            baos.write((ticket + gameId + channelId + mediaId + guestId).getBytes());
            baos.write(signText);
            baos.write(uuid.getBytes(StandardCharsets.UTF_8));

            byte[] mdByte = MessageDigest.getInstance("MD5").digest(baos.toByteArray());
            int len = mdByte.length;
            char[] out = new char[len << 1];

            for (int i = 0, j = 0; i < len; ++i) {
                // The int mask keeps the high nibble despite byte sign extension, so byte 0xA5
                // gives 'a' and then '5'.
                out[j++] = DIGITS_LOWER[(240 & mdByte[i]) >>> 4];
                out[j++] = DIGITS_LOWER[15 & mdByte[i]];
            }

            // MD5 gives 16 bytes, or 32 hex characters, and only the first 10 are kept.
            return new String(out).substring(0, 10);
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
