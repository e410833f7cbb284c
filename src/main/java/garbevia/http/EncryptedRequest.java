/*
 * Builds the parameters of an encrypted request: the order text is encrypted with AES-256-CBC
 * under a fresh random key, that key is encrypted with RSA-OAEP (SHA-1) under the public key from
 * DataInterface, and both results go into config.params as Base64, beside the serial number, a
 * random string and a nonce. Every crypto error is logged and leaves its field empty instead of
 * throwing. The public failed flag is therefore how callers such as ProvideClient learn not to
 * send the request.
 */
package garbevia.http;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.garbevia.paycentersdk.inner.DataInterface;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedRequest extends HttpRequest {
    public boolean failed;
    public EncryptedRequest(String orderInfo) {
        config.url= DataInterface.instance.getProvideUrl();
        failed=false;
        // Clearing first drops any parameters left in config, so only the fields set below remain.
        config.params.clear();
        config.params.put("platform_serialNo", DataInterface.instance.getPlatformSerialNo());
        String addianalCom = SdkUtils.randomString(32);// 随机字符串
        config.params.put("additional_data", addianalCom);
        String nonceStr = SdkUtils.randomString(12);// 加密随机字符串
        config.params.put("nonce", nonceStr);
        config.params.put("encrypt_type", "RSA_OAEP_with_AES_256_CBC");
        // 32 hex characters give 32 key bytes, which selects AES-256; the same string is
        // RSA-encrypted below, so both steps must use this one value.
        String aes_key = SdkUtils.randomString(32);
        String innerCola = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(aes_key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // CBC mode needs a 16-byte IV, and the constant string supplies exactly 16 ASCII
            // bytes.
            cipher.init(Cipher.ENCRYPT_MODE,keySpec,new IvParameterSpec("1234567890123456".getBytes()));
            byte[] s =cipher.doFinal(orderInfo.getBytes("UTF-8"));
            // Base64.DEFAULT wraps lines and ends with a newline, so the parameter value contains
            // line breaks.
            innerCola = Base64.encodeToString(s, Base64.DEFAULT);
        }catch (Exception e){
            Log.e("CryptoUtil", StringBuilderHelper.newBuilder("加密失败").append(e.getMessage()).toString());
        }
        config.params.put("ciphertext", innerCola);

        String entryString = "";

        try {
            String publicKeyStr =DataInterface.instance.getPublicKeyStr();
            SdkUtils.log("CryptoUtil",StringBuilderHelper.newBuilder("Base64:").append(publicKeyStr).toString());
            byte[] publicKeyByte = Base64.decode(publicKeyStr, Base64.DEFAULT);
            X509EncodedKeySpec x509keySpec = new X509EncodedKeySpec(publicKeyByte);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509keySpec);
            // Hex characters encode the same in UTF-8 and in the default charset, so these bytes
            // match the AES key bytes used above.
            byte[] aeskeyData = aes_key.getBytes("UTF-8");
            Cipher rsa_oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa_oaep.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            byte[] tem = rsa_oaep.doFinal(aeskeyData);
            entryString = Base64.encodeToString(tem, Base64.DEFAULT);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e("CryptoUtil", StringBuilderHelper.newBuilder("当前Java环境不支持RSA v1.5/OAEP").append(e.getMessage()).toString());
        }
        catch (InvalidKeyException e) {
            Log.e("CryptoUtil", StringBuilderHelper.newBuilder("无效的证书").append(e.getMessage()).toString());
        }
        catch (IllegalBlockSizeException | BadPaddingException e) {
            Log.e("CryptoUtil",StringBuilderHelper.newBuilder( "加密原串的长度不能超过214字节").append(e.getMessage()).toString());
        }
        catch (Exception e) {
            Log.e("CryptoUtil", StringBuilderHelper.newBuilder("加密原串的长度不能超过214字节").append(e.getMessage()).toString());
        }

        config.params.put("encrypt_key", entryString);
        // A field stays empty only when its try block threw. For example, a null orderInfo throws
        // in getBytes and sets failed, while an empty one still yields one padded 16-byte block.
        if(TextUtils.isEmpty(innerCola)||TextUtils.isEmpty(entryString)){
            failed=true;
        }
    }
}
