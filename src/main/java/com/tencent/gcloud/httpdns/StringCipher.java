package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import org.apache.commons.codec.binary.Hex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES, keyed by the MD5 of the secret, over hex text. With encryption off the text is passed
 * through; a failure gives "".
 */
public final class StringCipher {

    public static String encrypt(boolean enabled, String plainText, String key) {
        if (!enabled) {
            return plainText;
        }
        try {
            return Hex.encodeHexString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DnsLog.w(e, "Encrypt failed");
            return "";
        }
    }

    public static String decrypt(boolean enabled, String cipherText, String key) {
        if (!enabled) {
            return cipherText;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Hex.decodeHex(cipherText.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DnsLog.w(e, "Decrypt failed");
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
