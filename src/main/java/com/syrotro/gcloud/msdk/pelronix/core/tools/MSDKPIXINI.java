/*
 * Reads settings from MSDKConfig.ini in the app's assets, opening and scanning the file again on
 * every lookup. getValue returns the value from the first line whose key matches. It returns the
 * given default instead when the current activity is null, the key is absent, its value is empty,
 * or reading fails. The typed getters wrap getValue: flags count as on only for the value 1, the
 * game ID is parsed as an int, and the FaaS host is returned as text.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * INI文件配置类
 */

public class MSDKPIXINI {

    private static final String INI_FILE = "MSDKConfig.ini";

    private static final String INI_KEY_MSDK_DEBUG = "MSDK_DEBUG";
    private static final String INI_KEY_MSDK_DISABLE_LOG = "MSDK_DISABLE_LOG";
    private static final String INI_KEY_MSDK_GAME_ID = "MSDK_GAME_ID";
    private static final String INI_KEY_MSDK_GCLOUD_LOG_ENABLE = "MSDK_GCLOUD_LOG_ENABLE";
    private static final String INI_KEY_MSDK_DEBUG_CHANNEL = "MSDK_DEBUG_CHANNEL";

    private static final String INI_KEY_MSDK_PIX_FAAS_HOST = "MSDK_PIX_FAAS_HOST";
    private static final String INI_KEY_MSDK_PIX_FAAS_UPDATE = "MSDK_PIX_FAAS_UPDATE";
    private static final String INI_VAL_MSDK_GAME_ID_DEFAULT = "12";
    private static final String INI_VAL_ENABLE = "1";
    private static final String INI_VAL_DISABLE= "0";

    /**
     * Text after '#' is dropped and the line is trimmed. The key is the text before the first '=',
     * and the value is everything after it, so the value may itself contain '='. Example:
     * "MSDK_DEBUG = 1 # on" gives "1". Lines without '=' are skipped, and reaching the end returns
     * an empty string.
     */
    private static String parseLine(BufferedReader br,
                                    String key) throws IOException {
        String text;
        while ((text = br.readLine()) != null) {

            // 去除注释部分
            int posMark = text.indexOf('#');
            if (posMark >= 0) {
                text = text.substring(0, posMark);
            }

            text = text.trim();
            if (text.matches(".*=.*")) {
                int posM = text.indexOf('=');
                String keyCur = text.substring(0, posM).trim();
                if (Objects.equals(key, keyCur)) {
                    String valueField = text.substring(posM + 1).trim();
                    return valueField;
                }
            }
        }
        return "";
    }

    public static String getValue(String key, String default_val) {
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            // Without a current activity there is no AssetManager to read from, so the default is
            // returned without opening the file or logging.
            return default_val;
        }
        String valueRet = "";
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = activity.getAssets().open(INI_FILE);
            br = new BufferedReader(new InputStreamReader(is));
            valueRet = parseLine(br, key);
        } catch (Exception e) {
            MSDKLog.e("", "read INI file error : " + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
        }
        if (valueRet.length() == 0) {
            valueRet = default_val;
        }
        return valueRet;
    }

    /**
     * 日志输出是否关闭
     * @return true - 关闭日志输出
     */
    public static boolean isClose() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DISABLE_LOG, INI_VAL_DISABLE));
    }

    /**
     * 调试输出是否激活
     * @return
     */
    public static boolean isDebug() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DEBUG, INI_VAL_DISABLE));
    }

    /**
     * 调试渠道配置是否激活
     * @return
     */
    public static boolean getDebugConfig(String channel, boolean bOEM){
        String channel_debug = getValue(INI_KEY_MSDK_DEBUG_CHANNEL, "");
        if (TextUtils.isEmpty(channel_debug)) {
            return false;
        }
        // Needs both MSDK_DEBUG on and a plain substring match of channel within
        // MSDK_DEBUG_CHANNEL; with "A,BC" the channel "B" also matches, and an empty channel
        // always matches.
        return isDebug() && channel_debug.contains(channel);
    }

    /**
     * 是否使用XLog输出日志。
     * @return
     */
    public static boolean isUseXLog() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_GCLOUD_LOG_ENABLE, INI_VAL_DISABLE));
    }

    /**
     * 获取游戏ID
     * @return gameId
     */
    public static int getGameID(){
        // A value that is not an integer makes parseInt throw NumberFormatException to the caller;
        // without the key, the default "12" is parsed.
        return Integer.parseInt(getValue(INI_KEY_MSDK_GAME_ID, INI_VAL_MSDK_GAME_ID_DEFAULT));
    }

    /**
     * 获取Faas服务地址
     * @return
     */
    public static String getFaasHost(){
        return getValue(INI_KEY_MSDK_PIX_FAAS_HOST,"");
    }

    /**
     * 是否使用Faas更新
     * @return
     */
    public static boolean isPixFaasUpdate(){
        // This flag defaults to on, so it is off only when the key holds a non-empty value other
        // than "1".
        return INI_VAL_ENABLE.equals(getValue(INI_KEY_MSDK_PIX_FAAS_UPDATE, INI_VAL_ENABLE));
    }
}
