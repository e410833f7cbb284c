package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class MSDKCryptUtils {

    /**
     * Name of the SharedPreferences file and the entry that stores the RSA-encrypted,
     * Base64-encoded AES key used by getKeyByRSA.
     */
    private interface SP {
        String POPUP_SP = "POPUP_SP";
        String AES_UUID = "AES_UUID";
    }

    // Key操作相关变量
    private static final String AES_MODE = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/"
            + KeyProperties.ENCRYPTION_PADDING_PKCS7;
    private static final String AES_BLOCK_MODES = KeyProperties.BLOCK_MODE_CBC;
    private static final String AES_ENCRYPTION_PADDINGS = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    // Key相关变量
    private static final String KEY_ALIAS_AES = "MSDKPopupAESKey";
    private static final String KEY_ALIAS_RSA = "MSDKPopupRSAKey";
    private static final String ALGORITHM_AES = "AES";
    private static final String ALGORITHM_RSA = "RSA";
    private static final String AndroidKeyStore = "AndroidKeyStore";
    // Iv向量所占据的byte位数
    private static final int ivLen = 16;

    /**
     * RSA with PKCS#1 v1.5 padding, used only to wrap and unwrap the short AES key string.
     */
    private static final String RSA_MODE = KeyProperties.KEY_ALGORITHM_RSA + "/"
            + KeyProperties.BLOCK_MODE_ECB + "/"
            + KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1;
    private static final String RSA_BLOCK_MODES = KeyProperties.BLOCK_MODE_ECB;
    private static final String RSA_ENCRYPTION_PADDINGS = KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1;

    /**
     * 获取密钥，KeyStore不可用时使用本地简单密钥
     */
    private static KeyEntry getKey(Context context) {
        // The type is set to KEYSTORE_AES up front and switched to SIMPLE only when the Keystore
        // yields no key; encrypt writes this type's id as the ciphertext prefix.
        KeyEntry keyEntry = new KeyEntry();
        Key key = getKeyFromKeyStore();
        keyEntry.type = KeyEntry.Type.KEYSTORE_AES;
        if (null == key) {
            key = getSimpleKey(context);
            keyEntry.type = KeyEntry.Type.SIMPLE;
        }
        keyEntry.key = key;
        return keyEntry;
    }

    /**
     * Returns the Keystore AES key under KEY_ALIAS_AES, creating it on first use. Any exception is
     * logged and gives null, which makes getKey fall back to the simple key.
     */
    private static Key getKeyFromKeyStore() {
        Key key = null;
        try {
            // 密钥容器
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            if (keyStore != null) {
                // The AndroidKeyStore must be loaded with a null parameter before any alias
                // lookup.
                keyStore.load(null);
                // 检查该别名所对应的key是否存在于keyStore中
                if (keyStore.containsAlias(KEY_ALIAS_AES)) {
                    key = keyStore.getKey(KEY_ALIAS_AES, null);
                } else {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM_AES, AndroidKeyStore);
                    // Randomized encryption is switched off because encrypt supplies its own IV;
                    // with it on, the Keystore rejects a caller-provided IV in encrypt mode.
                    keyGenerator.init(
                            new KeyGenParameterSpec.Builder(KEY_ALIAS_AES,
                                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes(AES_BLOCK_MODES)
                                    .setEncryptionPaddings(AES_ENCRYPTION_PADDINGS)
                                    .setUserAuthenticationRequired(false)
                                    .setRandomizedEncryptionRequired(false)
                                    .build());
                    key = keyGenerator.generateKey();
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return key;
    }

    /**
     * 从keystore中获取keyPair，若无则进行生成
     */
    private static KeyPair getKeyPairFromKeyStore(Context context) {
        // Returns null if generation fails or if the stored entry is not a private key.
        KeyPair keyPair = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS_RSA)) {
                // Create new key if needed
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The generated self-signed certificate is valid from now until ten years from
                // now.
                end.add(Calendar.YEAR, 10);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS_RSA)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS_RSA))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM_RSA, AndroidKeyStore);
                generator.initialize(spec);
                keyPair = generator.generateKeyPair();
            } else {
                // Retrieve the keys
                Key key = keyStore.getKey(KEY_ALIAS_RSA, null);
                if (key instanceof PrivateKey) {
                    // Get certificate of public key
                    java.security.cert.Certificate cert = keyStore.getCertificate(KEY_ALIAS_RSA);

                    // Get public key
                    PublicKey publicKey = cert.getPublicKey();
                    keyPair = new KeyPair(publicKey, (PrivateKey) key);
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return keyPair;
    }

    /**
     * On first use it creates a 16-character AES key, encrypts it with the RSA public key and
     * stores it. Later calls decrypt the stored value with the private key. Returns null if no key
     * pair is available or wrapping or unwrapping fails.
     */
    private static Key getKeyByRSA(Context context) {
        KeyPair keyPair = getKeyPairFromKeyStore(context);
        if (null != keyPair) {
            SharedPreferences sp = context.getSharedPreferences(SP.POPUP_SP, Context.MODE_PRIVATE);
            String encryAesKey = null;
            if (sp.contains(SP.AES_UUID)) {
                encryAesKey = sp.getString(SP.AES_UUID, "");
            }
            String key = null;
            if (TextUtils.isEmpty(encryAesKey)) {
                // A UUID without dashes is 32 hex characters; the first 16 become 16 ASCII bytes,
                // which is an AES-128 key.
                key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                try {
                    encryAesKey = encryptByRSA(key, keyPair);
                    // commit writes synchronously, so the wrapped key is on disk before the
                    // derived key is used.
                    sp.edit().putString(SP.AES_UUID, encryAesKey).commit();
                } catch (Exception ex) {
                    MSDKPopupLog.e(ex.toString());
                    return null;
                }
            } else {
                try {
                    key = decryptByRSA(encryAesKey, keyPair);
                } catch (Exception e) {
                    MSDKPopupLog.e(e.toString());
                    return null;
                }
            }
            if (!TextUtils.isEmpty(key)) {
                // Uses the key string's default-charset bytes; for hex characters that gives one
                // byte each, so 16 bytes.
                return new SecretKeySpec(key.getBytes(), ALGORITHM_AES);
            }
        }
        return null;
    }

    /**
     * Encrypts the string's bytes with the public key and returns them as Base64, which includes
     * the line breaks Base64.DEFAULT adds.
     */
    private static String encryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || (null == keyPair)) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        byte[] encryptResult = cipher.doFinal(content.getBytes());
        return Base64.encodeToString(encryptResult, Base64.DEFAULT);
    }

    /**
     * Reverses encryptByRSA: Base64-decodes, then decrypts with the private key. Both methods
     * throw on empty content or a null pair, which getKeyByRSA turns into a null key.
     */
    private static String decryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || (null == keyPair)) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] bytes = cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
        return new String(bytes);
    }


    /**
     * 加密String
     *
     * @param context
     * @param content 待加密的文本
     * @return 加密后的文本
     */
    public static String encrypt(Context context, String content) {
        // Empty or null text maps to "" without touching any key.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return encrypt(context, content.getBytes());
    }

    /**
     * 加密bytes
     *
     * @param context
     * @param bytes   待加密的字节数组
     * @return 加密后的文本
     */
    public static String encrypt(Context context, byte[] bytes) {
        // Returns "" for missing input or when no key can be obtained, and null when the cipher
        // step throws, so callers can see both values.
        if ((null == context) || (null == bytes) || (bytes.length <= 0)) {
            return "";
        }
        try {
            // 加密/解密类
            Cipher mCipher = Cipher.getInstance(AES_MODE);
            // 密钥
            KeyEntry keyEntry = getKey(context);
            // getKey never sets UNKNOWN, so in practice only a null key ends the call here.
            if (keyEntry.key == null || keyEntry.type == KeyEntry.Type.UNKNOWN) {
                return "";
            }
            // 获取Iv向量
            byte[] encryptIv = getRandomIVData();
            // 转成 Base64 编码
            String ivBase = Base64.encodeToString(encryptIv, Base64.DEFAULT);
            // 初始化向量
            IvParameterSpec encryptIvParameterSpec = new IvParameterSpec(encryptIv);
            // 加密模式 , 密钥 , 向量
            mCipher.init(Cipher.ENCRYPT_MODE, keyEntry.key, encryptIvParameterSpec);
            // 加密后的数据
            byte[] mContentBytes = mCipher.doFinal(bytes);

            // For a Keystore key the result starts with "1", then the IV as 24 Base64 characters
            // plus a newline (25 in total), then the Base64 ciphertext; decrypt depends on exactly
            // this layout.
            return keyEntry.type.id + ivBase +
                    Base64.encodeToString(mContentBytes, Base64.DEFAULT);
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }

        // Reached only after an exception, unlike the "" returned for bad input.
        return null;
    }


    /**
     * 解密String
     *
     * @param context
     * @param content 待解密的文本
     * @return 解密后的文本
     */
    public static String decrypt(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // The String is turned into bytes with the default charset; the envelope is all ASCII, so
        // the offsets decrypt computes still match.
        return decrypt(context, content.getBytes(), null);
    }

    public static String decrypt(Context context, String content, MSDKCryptUtils.OnUpdateEncryptionListener listener) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return decrypt(context, content.getBytes(), listener);
    }

    /**
     * 解密bytes
     *
     * @param context
     * @param bytes   待解密的字节数组
     * @return 解密后的文本
     */
    public static String decrypt(Context context, byte[] bytes) {
        return decrypt(context, bytes, null);
    }

    public static String decrypt(Context context, byte[] bytes, MSDKCryptUtils.OnUpdateEncryptionListener listener) {
        // Offset 1 skips the single key-type digit, so input must be longer than one byte to
        // contain anything after it.
        int index1 = 1;
        if ((null == context) || (null == bytes) || (bytes.length <= index1)) {
            return "";
        }
        int type;
        try {
            // The first character must parse as an integer; a non-digit prefix makes the input
            // unreadable and gives "".
            String t = new String(bytes, 0, 1);
            type = Integer.valueOf(t);
        } catch (Exception ex) {
            return "";
        }

        try {
            Key key;
            // Ids not present in KeyEntry.Type map to UNKNOWN, and like a null key they end in "".
            switch (KeyEntry.Type.valueOf(type)) {
                case KEYSTORE_AES:
                    key = getKeyFromKeyStore();
                    break;
                case KEYSTORE_RSA:
                    key = getKeyByRSA(context);
                    break;
                case SIMPLE:
                    key = getSimpleKey(context);
                    break;
                case UNKNOWN:
                default:
                    return "";
            }

            if (null == key) {
                return "";
            }
            // 解密类
            Cipher mCipher = Cipher.getInstance(AES_MODE);
            // 解密时需要源文件中Iv向量，这里可以使用截取加密后的字节数组
            int ivB64Len = getIvDataBase64Len();
            // 假设Iv向量的byte长度为16
            byte[] decryptIv = Base64.decode(bytes, index1, ivB64Len, Base64.DEFAULT);

            // 初始化
            IvParameterSpec decryptIvParameterSpec = new IvParameterSpec(decryptIv);
            // The IV is decoded from the 25 characters after the prefix (16 bytes), and the
            // remaining bytes are decoded as the ciphertext.
            mCipher.init(Cipher.DECRYPT_MODE, key, decryptIvParameterSpec);
            // 解密
            byte[] bytes1 = mCipher.doFinal(Base64.decode(bytes, index1 + ivB64Len, bytes.length - index1 - ivB64Len, Base64.DEFAULT));
            // The two comparisons together hold for any id above KEYSTORE_AES's 1, so records
            // tagged 2 (RSA) or 3 (SIMPLE) hand their plaintext bytes to the listener, while 1
            // does not.
            if (null != listener) {
                if (type > KeyEntry.Type.KEYSTORE_AES.id
                        || type > KeyEntry.Type.KEYSTORE_RSA.id) {
                    listener.onUpdate(bytes1);
                }
            }
            return new String(bytes1);
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }

        return "";
    }


    /**
     * Base64.DEFAULT 编码时每76个字符换行，结尾另有一个换行符
     *
     * @return Iv向量经Base64编码后的字符串长度
     */
    private static int getIvDataBase64Len() {
        // For 16 IV bytes: ceil(16/3) = 6 groups, times 4 is 24 characters, and 24/76 = 0 full
        // lines plus 1 gives 1 newline, so 25.
        int len = (int) Math.ceil(ivLen / 3d) * 4;//base64长度
        int unitCount = 76;//每行大小
        return len + ((len / unitCount) + 1);//每行的换行符占一个字符位，行数量=字符数/unitCount+1
    }

    /**
     * Creates a fresh 16-byte IV from SecureRandom on every encrypt call, so equal plaintexts give
     * different ciphertexts.
     */
    private static byte[] getRandomIVData() {
        byte[] IVByte = new byte[ivLen];
        SecureRandom random = new SecureRandom();
        random.nextBytes(IVByte);
        return IVByte;
    }

    /**
     * Pairs a key with the type whose numeric id becomes the one-character ciphertext prefix, so
     * ids written by encrypt must stay a single digit.
     */
    private static class KeyEntry {
        public enum Type {
            UNKNOWN(-1),
            KEYSTORE_AES(1),
            KEYSTORE_RSA(2),
            SIMPLE(3);

            public int id;

            Type(int id) {
                this.id = id;
            }

            /**
             * An int overload next to the enum's built-in valueOf(String); it does a linear search
             * over ids and returns UNKNOWN instead of throwing.
             */
            public static Type valueOf(int id) {
                for (Type type : Type.values()) {
                    if (id == type.id) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }

        public Type type;
        public Key key;
    }

    /**
     * The key lives in a hidden file under the app's files directory. On first call it is created
     * with a 16-character random key in simpleEncrypt form. Later calls read it back and reverse
     * the encoding. Any failure, including an exception, gives null.
     */
    private static Key getSimpleKey(Context context) {
        Key key = null;
        try {
            File keyFile = new File(context.getFilesDir(), ".MSDKPopupConfig/.MSDKPopupConfig");
            if (!keyFile.exists()) {
                File configDir = keyFile.getParentFile();
                if (!configDir.exists() && !configDir.mkdirs()) {
                    return null;
                }
                boolean res = keyFile.createNewFile();
                if (!res) {
                    return null;
                }

                // Same 16-hex-character scheme as getKeyByRSA, giving a 16-byte AES key.
                String keyStr = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                if (!FileUtils.write(keyFile.getAbsolutePath(), simpleEncrypt(keyStr).getBytes())) {
                    return null;
                }
                // Clears write permission for every user so later calls only ever read this file.
                keyFile.setWritable(false, false);
            }

            byte[] buffer = FileUtils.read(keyFile);
            String s = new String(buffer);
            // The stored text is decoded back to the original 16 characters before their bytes
            // become the AES key.
            key = new SecretKeySpec(simpleDecrypt(s).getBytes(), ALGORITHM_AES);
        } catch (Exception ignore) {
        }
        return key;
    }

    /**
     * XOR with 0xFFFFFFFF inverts every bit of each byte (0x41 becomes 0xBE), and the result is
     * Base64-encoded; applying it twice restores the input.
     */
    private static String simpleEncrypt(String key) {
        byte[] bytes = key.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 0xFFFFFFFF;
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Inverse of simpleEncrypt: Base64-decodes, then inverts each byte again.
     */
    private static String simpleDecrypt(String key) {
        byte[] encrypt = Base64.decode(key, Base64.DEFAULT);
        for (int i = 0; i < encrypt.length; i++) {
            encrypt[i] ^= 0xFFFFFFFF;
        }
        return new String(encrypt);
    }

    /**
     * Callback that receives decrypted bytes from decrypt for ciphertexts whose type id is above
     * KEYSTORE_AES.
     */
    public interface OnUpdateEncryptionListener {
        void onUpdate(byte[] bytes);
    }

}
