/*
 * Sends one event directly to the configured host at task/report_data. On each attempt a random
 * 32-character key is RSA-encrypted with an embedded public key, and that key AES-encrypts the
 * event JSON. Both go into a JSON envelope with the event name, time and SDK version fields.
 * reportDataRealTime repeats this in a blocking loop until the server answers code 0 or the
 * attempts run out. All members are static and share no state.
 */
package com.belmeno.tgpatask.transceivertool.report;

import android.os.SystemClock;
import android.util.Log;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Title: SimpleReport
 * @Description: 简易直接向服务器上报工具，提高队列上报灵活性
 */
public class SimpleReport {

    // 内建公钥信息
    private static String getPubKey(){
        // Embedded public key string, passed to RSAUtil.encrypt to wrap each attempt's symmetric
        // key.
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
    }

    // 生成32位随机字母数字字符
    private static String prepareReportKey() {
        // Each of the 32 characters is drawn uniformly from the 36 in str by SecureRandom index.
        SecureRandom ran      = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        final String str      = "0123456789abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 32; i++) {
            builder.append(str.charAt(ran.nextInt(36)));
        }
        return builder.toString();
    }

    // 直接实时上报数据
    public static void reportDataRealTime(String eventName, Map<String, String> eventData) {
        // times is incremented before each attempt, and the loop stops on success or once times
        // exceeds 10. That allows at most 11 attempts with a 5 s pause between them, about 50 s of
        // sleep in the worst case.
        int times = 0;
        while (true) {
            Log.w("TGPATask", "simple report try times: " + ++times);
            boolean result = tryReportEncryptDataRealTime(eventName, eventData);
            if (result || times > 10) {
                Log.i("TGPATask", "simple report over. try total times: " + times + " , result: " + result);
                break;
            }
            // SystemClock.sleep ignores interrupts, so the calling thread cannot be woken early.
            SystemClock.sleep(5 * 1000);
        }
    }

    // 实时上报数据
    private static boolean tryReportDataRealTime(String eventName, Map<String, String> eventData) {
        // Same envelope as the encrypted variant, but event_data is a nested plain JSON object and
        // there is no encrypted_key.
        boolean result = false;
        try {
            LogUtil.d("TGPATask", "event_name: " + eventName + " , event_data: " + eventData);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

            JSONObject requestDataJson = new JSONObject(eventData);
            JSONObject inputJson       = new JSONObject();
            inputJson.put("event_name", eventName);
            inputJson.put("event_data", requestDataJson);
            inputJson.put("event_time", df.format(new Date()));
            inputJson.put("sdk_type", "task");
            inputJson.put("sdk_tag", "Android");
            inputJson.put("version_name", "1.3.5.3");
            inputJson.put("version_code", String.valueOf(135));

            String inputData   = inputJson.toString();
            String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/report_data");
            LogUtil.d("TGPATask", "simple report url: " + url + " , event json data: " + inputData);

            HttpUtil httpUtil = new HttpUtil();
            String result_string = httpUtil.post(url, inputData);
            LogUtil.i("TGPATask", "simple report over. response data: " + result_string);

            JSONObject resp = new JSONObject(result_string);
            if (resp.has("code") && resp.getInt("code") == 0){
                Log.i("TGPATask","simple report success.");
                result = true;
            } else {
                Log.w("TGPATask","simple report failed.");
            }

        } catch (Exception e){
            e.printStackTrace();
            Log.e("TGPATask","simple report report data exception, ple check!");
        }
        return result;
    }

    // 加密实时上报数据
    private static boolean tryReportEncryptDataRealTime(String eventName, Map<String, String> eventData) {
        boolean result = false;
        try {
            LogUtil.d("TGPATask", "event_name: " + eventName + " , event_data: " + eventData);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

            // The map's entries become string fields of the JSON object that is then encrypted.
            JSONObject requestDataJson = new JSONObject(eventData);
            // A new key for every attempt, so retries never reuse one; the server receives it only
            // in RSA-encrypted form.
            String key = prepareReportKey();
            String pubkey = getPubKey();
            String encrypted_key = RSAUtil.encrypt(key, pubkey);

            JSONObject inputJson       = new JSONObject();
            inputJson.put("event_name", eventName);
            inputJson.put("encrypted_key", encrypted_key);
            inputJson.put("event_data", AESUtil.encryptToBase64(requestDataJson.toString(), key));
            inputJson.put("event_time", df.format(new Date()));
            inputJson.put("sdk_type", "task");
            inputJson.put("sdk_tag", "Android");
            inputJson.put("version_name", "1.3.5.3");
            inputJson.put("version_code", String.valueOf(135));

            String inputData   = inputJson.toString();
            String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/report_data");
            LogUtil.d("TGPATask", "simple report url: " + url + " , event json data: " + inputData);

            HttpUtil httpUtil = new HttpUtil();
            String result_string = httpUtil.post(url, inputData);
            LogUtil.i("TGPATask", "simple report over. response data: " + result_string);

            JSONObject resp = new JSONObject(result_string);
            // Success needs a JSON reply with code 0. A missing code or any other value gives
            // false, and so does a body that is not JSON, which throws and is caught below. A
            // false result makes the caller retry.
            if (resp.has("code") && resp.getInt("code") == 0){
                Log.i("TGPATask","simple report success.");
                result = true;
            } else {
                Log.w("TGPATask","simple report failed.");
            }

        } catch (Exception e){
            // Failures in encryption, the POST or parsing are swallowed here, so the retry loop
            // keeps going.
            e.printStackTrace();
            Log.e("TGPATask","simple report report data exception, ple check!");
        }
        return result;
    }
}
