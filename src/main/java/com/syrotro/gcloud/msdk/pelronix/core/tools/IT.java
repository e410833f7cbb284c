/*
 * Static helpers for the core layer and its plugins, covering typed config and JSON lookups with
 * fallback values, channel and tracker values read from the installed APK, package and device
 * queries, image loading, scaling and saving, and report forwarding. Most helpers are independent,
 * but several chain together: queryBitmap hands URL paths to httpGet and collects the results
 * through its callbacks, and httpGet takes its timeout from getConfig. checkPermission relies on
 * getTargetApi, and saveBitmapToLocal picks its folder through getStoragePath. The only mutable
 * shared state is the counter behind createSequenceId. The APK readers, getRetMsg and showEnvAlert
 * need MSDKPlatform to already hold an activity.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.report.MSDKReport;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1.ApkExternalInfoTool;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2.ApkChannelTool;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;
import com.syrotro.gcloud.msdk.tools.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为公共核心层服务和插件提供实用方法
 */
public class IT {
    /**
     * Config key that httpGet reads as a string and parses as an integer timeout in milliseconds.
     */
    protected static final String LABEL_HTTP_TIMEOUT = "MSDK_HTTP_TIMEOUT";
    /**
     * Fallback timeout of 15000 ms (15 s), used for both connecting and reading when the config
     * key is unset.
     */
    protected static final int DEFAULT_TIME_OUT = 15000;

    /**
     * Empty subclass that exposes MetaDataUtils under the name IT.Meta.
     */
    public static class Meta extends MetaDataUtils {
    }

    /**
     * 在指定的url追加参数
     *
     * @param url
     * @param key   参数名称
     * @param value 参数值
     * @return
     */
    public static String addQueryParameter(String url, String key, String value) {
        // The input URL is the result whenever the key is empty or parsing fails, so callers
        // always get a usable string back.
        String ret = url;
        if (isEmpty(key))
            return ret;

        try {
            Uri uri = Uri.parse(url);
            ret = uri.buildUpon().appendQueryParameter(key, value).build().toString();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
        return ret;
    }

    /**
     * Bundle类型转String,Json
     */
    public static String bundleToJson(Bundle bundle) {
        // A null bundle yields "{}". A key whose value JSONObject rejects is logged and skipped
        // while the other keys are still written.
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                try {
                    jsonObject.put(key, bundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * 权限检查
     *
     * @param context  上下文
     * @param strPerms 权限
     */
    public static boolean checkPermission(Context context, String strPerms) {
        // The gate is the app's targetSdkVersion, not the device's OS version. A null context
        // gives a target of 0, so this method returns true before the null check below is reached.
        if (getTargetApi(context) >= 23) {
            MSDKLog.d("", "Android version is up 6, check permission");
            boolean permission = true;
            if (context == null) {
                MSDKLog.e("", "context is null, return false");
                return false;
            }
            // The result is compared only against PERMISSION_GRANTED, so any other result,
            // including denied, counts as missing.
            int ret = context.checkSelfPermission(strPerms);
            MSDKLog.d("", "Permission " + strPerms + " check result:" + ret);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                permission = false;
            }
            return permission;
        } else {
            MSDKLog.d("", "Android version is below 6， returns true");
            return true;
        }
    }

    /**
     * Counter shared by every call to createSequenceId. It is reset once it reaches 420000000 and
     * is only ever raised by pre-increment.
     */
    private static int seqIdPrimaryIndex;

    /**
     * 生成序列号
     *
     * @return String
     */
    public static String createSequenceId() {
        final String gameId = MSDKPIXINI.getValue("MSDK_GAME_ID", "");
        String uuid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // Once the counter reaches the cap it goes back to 0, and the pre-increment below makes
        // the next index 1. The index therefore runs from 1 to 420000000.
        if (seqIdPrimaryIndex >= 420000000) {
            seqIdPrimaryIndex = 0;
        }
        int seqIdIndex = ++seqIdPrimaryIndex;
        // Produces "<gameId>-<uuid>-<millis>-<index>". For example, the game id "G", a random
        // UUID, time 1700 and index 5 give "G-<uuid>-1700-5". An unset game id leaves the result
        // starting with "-".
        return String.format("%s-%s-%d-%d", gameId, uuid, now, seqIdIndex);
    }

    /**
     * 从包体的 Comment 部分读取 Adjust tracker token，读取不到时返回空字符串
     */
    public static String getAdjustTrackerToken() {
        // Requires MSDKPlatform to already hold an activity, because its code path is what locates
        // the installed APK file.
        Activity activity = MSDKPlatform.getActivity();
        final String apkPath = activity.getPackageCodePath();

        // 读取apk包体文件 Comment部分
        String trackerToken;
        try {
            // With the default of true, the v2 block reader is used. Setting the key to false
            // switches to the v1 external-info reader on the same file.
            boolean isV2SigningEnabled = getConfig("MSDK_V2_SIGN_ENABLE", true);
            if (isV2SigningEnabled) {
                MSDKLog.d("", "V2SigningEnabled: true");
                trackerToken = ApkChannelTool.readAdjustTrackerToken(apkPath);
            } else {
                MSDKLog.d("", "V2SigningEnabled: false");
                trackerToken = ApkExternalInfoTool.readAdjustTrackerToken(new File(apkPath));
            }
            MSDKLog.d("", "Comment: " + trackerToken);
        } catch (IOException e) {
            e.printStackTrace();
            MSDKLog.d("", "Read apk file for adjust tracker token error");
            // An I/O failure is treated the same as an empty token, so callers receive "" instead
            // of an exception.
            trackerToken = null;
        }

        // apk文件中读取到的token为空
        if (isNonEmpty(trackerToken)) {
            return trackerToken;
        } else {
            MSDKLog.d("", "nothing read from apk, so return empty");
        }
        return "";
    }

    /**
     * 获得设备的AndroidId.
     *
     * @return 设备的AndroidId
     * @hide
     */
    public static String getAndroidId(Context ctx) {
        return MSDKDeviceInfo.getAndroidId(ctx);
    }

    /**
     * 获得应用包名
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        // Despite the method name, the value returned is the package name from PackageInfo. The
        // result is "" when the context is null or the lookup throws.
        String appName = "";
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                appName = packInfo.packageName;
            }
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
        return appName;
    }

    /**
     * @param key
     * @param defaultVal
     * @return
     * @hide
     */
    public static int getConfig(String key, int defaultVal) {
        // All four getConfig overloads only delegate to MSDKTools.getConfig, choosing the overload
        // by the type of the default value.
        return MSDKTools.getConfig(key, defaultVal);
    }

    /**
     * @param key
     * @param defaultVal
     * @return
     * @hide
     */
    public static long getConfig(String key, long defaultVal) {
        return MSDKTools.getConfig(key, defaultVal);
    }

    /**
     * @param key
     * @param defaultVal
     * @return
     * @hide
     */
    public static String getConfig(String key, String defaultVal) {
        return MSDKTools.getConfig(key, defaultVal);
    }

    /**
     * @param key
     * @param defaultVal
     * @return
     * @hide
     */
    public static boolean getConfig(String key, boolean defaultVal) {
        return MSDKTools.getConfig(key, defaultVal);
    }

    /**
     * 读取渠道实现
     *
     * @param logTag
     * @param v3Enabled
     * @param v2Enabled
     * @return
     */
    public static String getConfigChannelID(final String logTag, boolean v3Enabled, boolean v2Enabled) {
        // Requires MSDKPlatform to hold an activity, because the APK path comes from its
        // getPackageCodePath.
        Activity activity = MSDKPlatform.getActivity();
        String channelId;

        // 读取apk包体文件 Comment部分
        String endCommentData = null;
        final String apkPath = activity.getPackageCodePath();
        try {
            // The v3 and v2 flags lead to the same ApkChannelTool.readChannel call. Only when both
            // are false does the v1 ApkExternalInfoTool reader run.
            if (v3Enabled) {
                MSDKLog.d(logTag, "V3 Signing Enabled : true");
                endCommentData = ApkChannelTool.readChannel(apkPath);
            } else if (v2Enabled) {
                MSDKLog.d(logTag, "V2 Signing Enabled : true");
                endCommentData = ApkChannelTool.readChannel(apkPath);
            } else {
                MSDKLog.d(logTag, "V3 and V2 Signing Enabled : false");
                endCommentData = ApkExternalInfoTool.readChannelId(new File(apkPath));
            }

            MSDKLog.d(logTag, "APK comment : " + endCommentData);
        } catch (IOException ioException) {
            // The exception is only logged, so endCommentData stays null and the fallback below
            // applies.
            MSDKLog.e(logTag, "getConfigChannelID with error : " + ioException.getMessage());
            MSDKLog.d(logTag, "Read apk file for channelId Error");
        }

        channelId = endCommentData;

        // apk文件中读取到的channelID为空
        if (!TextUtils.isEmpty(channelId))
            return channelId;
        else {
            MSDKLog.d(logTag, "nothing read from apk, so return 00000000");
        }
        // Both an empty read and a failed read return the fixed default "00000000" rather than
        // null.
        return "00000000";
    }

    /**
     * @param key
     * @param defaultVal
     * @return
     */
    public static boolean getDebugConfig(String key, boolean defaultVal) {
        // Debug settings come from MSDKPIXINI, not from the MSDKTools config used by getConfig.
        return MSDKPIXINI.getDebugConfig(key, defaultVal);
    }

    /**
     * 获取IMEI
     *
     * @param ctx
     * @return
     */
    public static String getIMEI(Context ctx) {
        String imei = MSDKDeviceInfo.getDeviceId(ctx);
        // A null device id and two fixed 15-digit values are all normalised to "". Callers can
        // therefore rely on a non-null string and treat "" as "no IMEI".
        if (imei == null || imei.equals("000000000000000") || imei.equals("012345678912345")) {
            imei = "";
        }
        return imei;
    }

    /**
     * 根据 Json 属性名，读取对应的json值
     *
     * @param json
     * @param key
     * @return
     */
    public static boolean getJsonBoolean(String json, String key) {
        // The result is false when the input is empty or malformed, when the key is missing, or
        // when the value cannot be read as a boolean. Errors are logged at error level.
        boolean bool = false;
        if (isEmpty(json))
            return bool;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key))
                bool = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            MSDKLog.e("", e.getMessage());
        }
        return bool;
    }

    /**
     * 根据 Json 属性名，读取对应的json值，读取不到时返回默认值
     *
     * @param json
     * @return
     */
    public static boolean getJsonBoolean(String json, String key, boolean defaultVal) {
        // Same as the two-argument version, but every failure path returns defaultVal instead of
        // false and logs at debug level.
        boolean bool = defaultVal;
        if (isEmpty(json))
            return bool;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key))
                bool = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }
        return bool;
    }

    /**
     * 根据Json属性名称，读取对应的json值
     *
     * @param json
     * @param key
     * @return
     */
    public static int getJsonInt(String json, String key) {
        // A missing key, empty input or parse error all yield -1, which callers cannot tell apart
        // from a stored -1.
        return getJsonInt(json, key, -1);
    }

    /**
     * 根据Json属性名称，读取对应的json值
     *
     * @param json
     * @param key
     * @param defaultVal
     * @return
     */
    public static int getJsonInt(String json, String key, int defaultVal) {
        int val = defaultVal;
        if (isEmpty(json))
            return val;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The key is checked with has() first, so a missing key falls through to the default.
            // A present but non-numeric value throws JSONException and also leaves the default.
            if (jsonObject.has(key))
                val = jsonObject.getInt(key);
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }
        return val;
    }

    /**
     * 根据属性key名称，获取json对应的long型的值
     *
     * @param json
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getJsonLong(String json, String key, long defaultValue) {
        long val = defaultValue;
        if (isEmpty(json))
            return val;

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only a present key can overwrite defaultValue. Malformed JSON or a non-numeric value
            // is caught and the default is kept.
            if (jsonObject.has(key))
                val = jsonObject.getLong(key);
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }
        return val;
    }

    /**
     * 根据Json属性名称，读取对应的json值
     *
     * @param json
     * @param key
     * @return
     */
    public static String getJsonString(String json, String key) {
        // The default here is "", so callers cannot tell a missing key from a stored empty string.
        String value = "";
        if (isEmpty(json))
            return value;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key))
                value = jsonObject.getString(key);
        } catch (JSONException e) {
            MSDKLog.e("", e.getMessage());
        }
        return value;
    }


    public static String getJsonString(String json, String key, String defaultVal) {
        // Works like the two-argument getJsonString but returns the caller's default. That default
        // may be null, in which case null comes back for empty or malformed input.
        String value = defaultVal;
        if (isEmpty(json))
            return value;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key))
                value = jsonObject.getString(key);
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }
        return value;
    }

    /***
     * 从MSDKRetMsg读取错误码和提示信息对应信息。
     * @param retcode 错误码
     * @return String 错误码详细描述
     */
    public static String getRetMsg(int retcode) {
        // Uses the current activity to read assets through MSDKFile.readAsset.
        Activity activity = MSDKPlatform.getActivityCur();
        // The file name uses the first system locale's language code, e.g. "MSDKRetMsg_en.json"
        // for English. If that asset is missing or empty, the generic "MSDKRetMsg.json" is tried
        // next.
        final String MSDKRetMsgLangPath = String.format("MSDKRetMsg_%s.json", LocaleList.getDefault().get(0).getLanguage());
        String content = MSDKFile.readAsset(activity, MSDKRetMsgLangPath);
        if (TextUtils.isEmpty(content)) {
            content = MSDKFile.readAsset(activity, "MSDKRetMsg.json");
        }

        try {
            // The asset is expected to be a flat object keyed by the decimal code, e.g. retcode
            // 1001 is looked up as "1001". A missing key throws JSONException, and the method then
            // returns "".
            JSONObject contentJson = new JSONObject(content);
            // 取retcode对应的值
            return contentJson.getString(String.valueOf(retcode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取保存文件的目录
     *
     * @param context
     * @param dirName
     * @return
     */
    public static File getStoragePath(Context context, String dirName) {
        File file;
        // App-specific external storage is used when external storage is mounted or is not
        // removable. Otherwise a sub-folder of the internal files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            file = context.getExternalFilesDir(dirName);
        } else {
            // mkdir creates only one level, so a dirName containing nested missing folders fails
            // here. The failure is only logged and the File is still returned.
            file = new File(context.getFilesDir(), dirName);
            if (!file.exists()) {
                if (!file.mkdir()) {
                    MSDKLog.d("", "make dir " + dirName + " failed.");
                }
            }
        }
        return file;
    }

    /**
     * @param context
     * @return
     * @hide
     */
    public static int getTargetApi(Context context) {
        // Returns 0 when the context is null or the package lookup fails, which makes
        // checkPermission take its below-23 branch.
        int targetApi = 0;
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                targetApi = packInfo.applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.e("", e.getMessage());
        }
        return targetApi;
    }


    /**
     * 异步Http Get 请求获取二进制数据
     *
     * @param url
     * @param callback 二进制数据结果回调，MSDKInnerCallback<byte[]>
     */
    public static void httpGet(final String url, final MSDKInnerCallback<byte[]> callback) {
        // The request runs on its own new thread, so every callback below fires on that background
        // thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    MSDKLog.d("", "MSDK httpGet url: " + url);
                    URL downloadUrl = new URL(url);
                    conn = (HttpURLConnection) downloadUrl.openConnection();
                    conn.setRequestMethod("GET");

                    // The timeout config is stored as a string and parsed here. The same value
                    // bounds both the connection phase and each read.
                    int timeOut = Integer.parseInt(getConfig(LABEL_HTTP_TIMEOUT, Integer.toString(DEFAULT_TIME_OUT)));
                    conn.setConnectTimeout(timeOut);
                    // read timeout
                    conn.setReadTimeout(timeOut);
                    conn.connect();

                    int statusCode = conn.getResponseCode();
                    // Only 200 counts as success. Any other status reports null through onNotify,
                    // while network errors report through onResult, so callers must handle both
                    // paths.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        MSDKLog.d("", "MSDK HTTP responseCode: " + statusCode + ", url: " + downloadUrl);
                        InputStream inputStream = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                        // The whole body is buffered in memory in 1 KB chunks before one byte
                        // array is handed to onNotify.
                        while ((len = inputStream.read(buffer)) != -1) {
                            byteOutputStream.write(buffer, 0, len);
                        }
                        inputStream.close();
                        byteOutputStream.close();
                        callback.onNotify(byteOutputStream.toByteArray());
                    } else {
                        MSDKLog.d("", "MSDK HTTP return host error responseCode: " + statusCode + ", url: " + downloadUrl);
                        callback.onNotify(null);
                    }
                } catch (SocketTimeoutException e) {
                    MSDKLog.d("", "MSDK HTTP request failed, timeout");
                    // A timeout and other I/O errors both send an empty MSDKRet to onResult. A
                    // SocketTimeoutException is an IOException, so it must be caught first to get
                    // its own log line.
                    callback.onResult(new MSDKRet());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onResult(new MSDKRet());
                } finally {
                    if (conn != null) {
                        // Disconnecting in finally releases the connection on success, on non-200
                        // and on failure alike.
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Bitmap压缩，并根据允许最大像素数，生成压缩后的Bitmap对象
     *
     * @param bitmap        原始的Bitmap
     * @param maxPixelCount 允许最大的像素数
     * @return Bitmap 压缩后的新对象
     */
    public static Bitmap imageCompress(Bitmap bitmap, int maxPixelCount) {
        // maxPixels is the side of a square holding maxPixelCount pixels. The scale factor is the
        // smaller of the two per-side factors. Example: a limit of 1,000,000 gives 1000; a
        // 2000x1500 bitmap gives factors 0.5 and 0.667, so the result is 1000x750.
        double maxPixels = Math.sqrt(maxPixelCount);
        // Bitmaps that already fit inside the square limit are returned as the same object, not a
        // copy.
        if (bitmap.getWidth() > maxPixels || bitmap.getHeight() > maxPixels) {
            Matrix operatorMatrix = new Matrix();
            float ratio = (float) Math.min(maxPixels / bitmap.getWidth(), maxPixels / bitmap.getHeight());
            operatorMatrix.postScale(ratio, ratio);
            // The filter flag smooths the downscale. The source bitmap is left to the caller and
            // is not recycled.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), operatorMatrix, true);
        }
        return bitmap;
    }

    public static boolean isDebug() {
        // Forwards to MSDKPIXINI's debug switch.
        return MSDKPIXINI.isDebug();
    }

    /**
     * @param str
     * @return
     * @hide
     */
    public static boolean isEmpty(String str) {
        // Both null and the zero-length string count as empty, while whitespace-only strings do
        // not.
        if (str == null || str.length() == 0)
            return true;
        return false;
    }

    /**
     * @param list
     * @return
     * @hide
     */
    public static boolean isEmpty(List list) {
        // The List and Map overloads likewise treat null the same as a collection with no entries.
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * @param map
     * @return
     * @hide
     */
    public static boolean isEmpty(Map map) {
        if (map == null || map.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 检查配置项的逗号分隔列表中是否包含指定值（忽略大小写）
     *
     */
    public static boolean isInConfigList(String value, String key) {
        // An unset key yields "", which splits to a single empty entry, so an empty value matches
        // an unset key. Entries are trimmed, so "a, B ,c" matches "b". A null value never matches.
        String[] strArray = getConfig(key, "").split(",");
        for (String str : strArray) {
            if (str.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param str
     * @return
     * @hide
     */
    public static boolean isNonEmpty(String str) {
        // Exact negation of isEmpty(String): true only for a non-null string of length 1 or more.
        if (str != null && str.length() > 0)
            return true;
        return false;
    }

    /**
     * 根据 R 中字段名获取 ID
     *
     * @param res     资源对象
     * @param name    字段名
     * @param type    字段类型
     * @param pkgName 包名
     * @return 字段ID
     */
    public static int loadIdByResource(Resources res, String name, String type, String pkgName) {
        // getIdentifier returns 0 when nothing matches. That 0 is returned to the caller after a
        // stack trace is printed, so callers must check for it instead of catching an exception.
        int id = res.getIdentifier(name, type, pkgName);
        if (id == 0) {
            new Exception(String.format("Resources %s [type = %s, pkg = %s] is not found", name, type, pkgName)).printStackTrace();
        }
        return id;
    }

    /**
     * 插件类转发接口
     *
     * @param observerID
     * @param msdkRet
     * @param pluginName
     */
    public static void onPluginRetCallback(int observerID, MSDKRet msdkRet, String pluginName) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The observer id travels as a string alongside the serialised MSDKRet. If serialisation
        // fails, nothing is sent and only an error is logged.
        hashMap.put("observerID", String.valueOf(observerID));
        try {
            hashMap.put("ret", msdkRet.toJSONString());
            // Delivers the pair to the named plugin's JS side under the event name
            // "plugin-operate-callback".
            MSDKPIXMessageUtils.sendMsgToJs(pluginName, "plugin-operate-callback", hashMap);
        } catch (JSONException e) {
            MSDKLog.e(pluginName, "can not convert MSDKRet to Json String");
        }
    }

    /**
     * 异步获取文件路径的图片 API
     * 1. Path : /resources/image/xx.jpeg
     * 2. Url : http://xxx/xx.jpeg
     * 3. Uri : content://media/external/images/media/618
     *
     * @param callback
     * @param paths    全路径
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, String... paths) {
        // getInvokeSeqId tags each log line with the request being served, so the paths from
        // overlapping calls can be told apart.
        MSDKLog.d("", "[ " + callback.getInvokeSeqId() + " ] path : " + Arrays.deepToString(paths));
        try {
            final int length = paths.length;
            // One flag per path marks that path as settled. The extra slot at index length stays
            // false until the loop reaches the last path, so an early network reply cannot report
            // while later paths are still being queued.
            final boolean[] isCanCallbackNow = new boolean[length + 1];
            for (int i = 0; i < length; i++) {
                isCanCallbackNow[i] = true;
            }

            // With zero paths the loop below never runs, and the final check reports an empty map
            // at once.
            isCanCallbackNow[length] = false;
            final HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();

            for (int j = 0; j < length; j++) {
                final String path = paths[j];
                if (j == length - 1) // 最后一个
                {
                    isCanCallbackNow[length] = true;
                }

                if (isNonEmpty(path)) {
                    // 本地图片路径
                    if ((new File(path)).isFile()) {
                        // 对本地图片进行处理
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode reads only the image dimensions, without allocating
                        // pixels, so large files are rejected before any memory is spent on them.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        // Images larger than 2560 px on either side are stored as null. Callers
                        // then see the key with a null value rather than a missing key.
                        if (options.outWidth <= 2560 && options.outHeight <= 2560) {
                            bitmapHashMap.put(path, BitmapFactory.decodeFile(path));
                        } else {
                            MSDKLog.e("", "[ " + callback.getInvokeSeqId() + " ] current image size is " +
                                    options.outWidth + " * " +
                                    options.outHeight + " bigger than 2560 * 2560");
                            bitmapHashMap.put(path, null);
                        }
                        continue;
                    }

                    // 网络图片路径
                    if (Patterns.WEB_URL.matcher(path).matches()) {
                        // This path is marked pending until httpGet answers. Its index is copied
                        // to a final local so that the anonymous callback can clear the right
                        // flag.
                        isCanCallbackNow[j] = false;
                        final int curIndex = j;
                        httpGet(path, new MSDKInnerCallback<byte[]>() {
                            @Override
                            public void onNotify(byte[] data) {
                                // An empty body or a non-200 reply stores null for the path. An
                                // undecodable body also gives null, because decodeByteArray
                                // returns null.
                                if (data != null && data.length > 0) {
                                    bitmapHashMap.put(path, BitmapFactory.decodeByteArray(data, 0, data.length));
                                } else {
                                    MSDKLog.d("", "[ " + callback.getInvokeSeqId() + " ] image from url is empty");
                                    bitmapHashMap.put(path, null);
                                }

                                isCanCallbackNow[curIndex] = true;
                                boolean isCanCallback = true;
                                // Every network reply rescans all flags. Only the reply that finds
                                // nothing pending, with the loop already finished, sends the map.
                                for (int k = 0; k < length; k++) {
                                    if (!isCanCallbackNow[k]) {
                                        isCanCallback = false;
                                    }
                                }

                                if (isCanCallback && isCanCallbackNow[length]) {
                                    callback.onNotify(bitmapHashMap);
                                }
                            }

                            @Override
                            public void onResult(MSDKRet msdkRet) {
                                // Network errors store nothing for the path, so its key is simply
                                // absent from the map, but the path still counts as settled so the
                                // others can be reported.
                                isCanCallbackNow[curIndex] = true;
                                boolean isCanCallback = true;
                                for (int k = 0; k < length; k++) {
                                    if (!isCanCallbackNow[k]) {
                                        isCanCallback = false;
                                    }
                                }
                                if (isCanCallback && isCanCallbackNow[length]) {
                                    callback.onNotify(bitmapHashMap);
                                }
                            }
                        });
                        continue;
                    }

                    // Uri 图片路径
                    try {
                        // Any other non-empty string is tried as a content Uri through the
                        // activity's content resolver. If that fails, it is logged and no key is
                        // stored for the path.
                        Uri mImageUri = Uri.parse(path);
                        bitmapHashMap.put(path, MediaStore.Images.Media.getBitmap(MSDKPlatform.getActivity().getContentResolver(), mImageUri));
                    } catch (Exception e) {
                        MSDKLog.e("", "[ " + callback.getInvokeSeqId() + " ] " + e.getMessage());
                    }
                }
            }

            // 没有等待中的网络图片时直接回调
            boolean isCanCallback = true;
            // When some path is still waiting on the network, this final check does nothing, and
            // the last network callback reports instead. Paths that are local files or Uris are
            // reported here at once.
            for (int k = 0; k < length; k++) {
                if (!isCanCallbackNow[k]) {
                    isCanCallback = false;
                }
            }
            if (isCanCallback) {
                callback.onNotify(bitmapHashMap);
            }
        } catch (OutOfMemoryError o) {
            // Running out of memory while decoding skips onNotify entirely and reports code 11, -1
            // through onResult instead.
            MSDKRet msdkRet = new MSDKRet(11, -1, "out of memory" + o.getMessage());
            callback.onResult(msdkRet);
        }
    }

    /**
     * 提供从Native代码日志收集能力
     */
    public static void reportLog(final String from, String extra1, String extra2) {
        // Trace supplies the class, method and line used for the report, while the caller's from
        // string is passed as the gameID argument.
        final Trace trace = new Trace();
        reportNative(from, null, null, null, trace.clazzName, trace.methodName, trace.lineNum, extra1, extra2);
    }

    /**
     * @param gameID
     * @param clientID
     * @param openID
     * @param channelID
     * @param className
     * @param method
     * @param lineNumber
     * @param extra1
     * @param extra2
     * @hide
     */
    public static void reportNative(String gameID, String clientID, String openID, String channelID, String className, String method, int lineNumber, String extra1, String extra2) {
        // Pure delegation to MSDKReport.reportNative, keeping the parameter order unchanged.
        MSDKReport.reportNative(gameID, clientID, openID, channelID, className, method, lineNumber, extra1, extra2);
    }

    /**
     * MSDK 插件层上报请使用 API
     *
     * @param pluginName
     * @param gameID
     * @param channelID
     * @param extra1
     * @param extra2
     */
    public static void reportPlugin(String pluginName, String gameID, String channelID, String extra1, String extra2) {
        Trace trace = new Trace();
        // The values from Trace and the caller's arguments are passed in the order written here,
        // which differs from the names of reportNative's parameters.
        reportNative(trace.clazzName, pluginName, gameID, channelID, trace.clazzName, trace.methodName, trace.lineNum, extra1, extra2);
    }

    /**
     * 保存图片
     *
     * @param context
     * @param bitmap
     * @param dirName
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dirName, String filePre, int quality) {
        // The file name is the prefix plus the current epoch millis plus ".jpeg", e.g.
        // "shot_1700000000000.jpeg". Two saves in the same millisecond with the same prefix would
        // write to the same name.
        File saveFile = new File(getStoragePath(context, dirName), filePre + System.currentTimeMillis() + ".jpeg");
        try {
            FileOutputStream out = new FileOutputStream(saveFile);
            int maxQuality = 100;
            // Quality is clamped to the JPEG range 1..100, so 0 becomes 1 and 150 becomes 100.
            if (quality < 1) {
                quality = 1;
            }
            if (quality > maxQuality) {
                quality = maxQuality;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The caller's bitmap is recycled after encoding and must not be drawn or reused
            // afterwards.
            bitmap.recycle();
            out.close();
        } catch (FileNotFoundException e) {
            MSDKLog.e("", "saveBitmapTo " + dirName + " : " + e.getMessage());
        } catch (IOException e) {
            MSDKLog.e("", "saveBitmapTo " + dirName + " : " + e.getMessage());
        }
        // The File is returned even when opening or writing failed, so callers should check that
        // it exists before using it.
        return saveFile;
    }

    /**
     * 显示配置信息，用于显示当前使用的产品配置，
     *
     * @param tempString 文本内容
     */
    public static void showEnvAlert(final String tempString) {
        Activity activity = MSDKPlatform.getActivity();
        // These checks run on the calling thread, so a missing activity or context returns early
        // without posting anything.
        if (activity == null) {
            MSDKLog.e("", "MSDKPlatform.getActivity() is null");
            return;
        }
        final Context applicationContext = activity.getApplicationContext();
        if (applicationContext == null) {
            MSDKLog.e("", "applicationContext is null");
            return;
        }

        // The toast is posted to the main looper with a 3000 ms delay, so this method may be
        // called from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toastTemp = Toast.makeText(applicationContext, tempString, Toast.LENGTH_LONG);
                // The activity is fetched again when the runnable runs, and the toast is skipped
                // if that activity is finishing by then.
                if (!MSDKPlatform.getActivity().isFinishing()) {
                    toastTemp.show();
                }
            }
        }, 3000);
    }
}
