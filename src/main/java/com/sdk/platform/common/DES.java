package com.sdk.platform.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The symmetric scheme the SDK shares with the platform server (request payloads, pay data,
 * websocket frames): DES/ECB/PKCS5Padding keyed by the first 8 UTF-8 bytes of the app key, the
 * cipher text in Base64 without line breaks.
 */
public class DES {
    private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

    private final String key;

    public DES(String key) {
        this.key = key;
    }

    private Cipher cipher(int mode) throws Exception {
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }

    /**
     * Returns "" when the text can't be encrypted (no key, or a key shorter than 8 bytes).
     */
    public String encrypt(String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return "";
    }

    public String decrypt(String text) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(data, StandardCharsets.UTF_8);
    }
}
