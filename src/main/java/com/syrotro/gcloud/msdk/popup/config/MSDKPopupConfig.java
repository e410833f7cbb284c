/*
 * Holds one popup entry read from a JSON object and decides whether it can be shown. parse builds
 * an instance through initWithJson and rejects entries whose scene, window, content or frequency
 * id is missing or unknown. toJSONObject writes the same keys back, so a saved set can be parsed
 * again. checkLegality sets the shared isValid flag by comparing sig, lowercased, with the MD5 of
 * either the decrypted content file at getPopupFilePath or the uri itself. compareTo orders
 * entries by priority, then publish time, then scene name, and clone and copy duplicate every
 * field, including isValid.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from parse or clone, because every constructor is private.
 */
public class MSDKPopupConfig implements Comparable, MSDKCloneable<MSDKPopupConfig> {

    // 弹窗场景类型
    public enum SceneType {
        ERROR(-1),
        DEFAULT(0),
        LAUNCH(1),
        BEFORE_PLATFORM_LOGIN(2),
        AFTER_PLATFROM_LOGIN(3),
        BEFORE_LOGIN_CALLBACK(4),
        BEFORE_AUTO_LOGIN_CALLBACK(5),
        ;

        public int id;

        SceneType(int id) {
            this.id = id;
        }

        /**
         * Looks up a constant by numeric id, an overload beside the enum's built-in
         * valueOf(String). It scans all constants, and an unmatched id is logged and mapped to
         * ERROR, never null, so callers test for ERROR. An id of -1 returns ERROR without logging,
         * because ERROR carries that id.
         */
        public static SceneType valueOf(int id) throws IllegalArgumentException {
            for (SceneType sceneType: SceneType.values()) {
                if (sceneType.id == id) {
                    return sceneType;
                }
            }

            MSDKPopupLog.e(String.format("SceneType.valueOf err: %d cannot match SceneType", id));
            return ERROR;
        }
    }

    // 2种弹窗样式
    public enum WindowType {
        ERROR(-1),
        CAN_SKIP(1),
        NO_SKIP(2),
        ;

        public int id;

        WindowType(int id) {
            this.id = id;
        }

        /**
         * Same lookup as SceneType.valueOf: a linear scan, with a log line and ERROR for an
         * unmatched id.
         */
        public static WindowType valueOf(int id) throws IllegalArgumentException {
            for (WindowType windowType: WindowType.values()) {
                if (windowType.id == id) {
                    return windowType;
                }
            }

            MSDKPopupLog.e(String.format("WindowType.valueOf err: %d cannot match WindowType", id));
            return ERROR;
        }
    }

    // 4种内容类型
    public enum ContentType {
        ERROR(-1),
        RICH_TEXT(1),
        HTML(2),
        URL(3),
        PLUGIN(4),
        ;

        public int id;

        ContentType(int id) {
            this.id = id;
        }

        /**
         * Same lookup as SceneType.valueOf: a linear scan, with a log line and ERROR for an
         * unmatched id.
         */
        public static ContentType valueOf(int id) throws IllegalArgumentException {
            for (ContentType socialPopupConfig: ContentType.values()) {
                if (socialPopupConfig.id == id) {
                    return socialPopupConfig;
                }
            }

            MSDKPopupLog.e(String.format("ContentType.valueOf err: %d cannot match ContentType", id));
            return ERROR;
        }
    }

    public enum Frequency {
        ERROR(-1),
        ONCE(1),
        ALWAYS(2),
        CONDITION(3),
        ;

        public int id;

        Frequency(int id) {
            this.id = id;
        }

        /**
         * Same lookup as SceneType.valueOf: a linear scan, with a log line and ERROR for an
         * unmatched id.
         */
        public static Frequency valueOf(int id) throws IllegalArgumentException {
            for (Frequency frequency: Frequency.values()) {
                if (frequency.id == id) {
                    return frequency;
                }
            }

            MSDKPopupLog.e(String.format("Frequency.valueOf err: %d cannot match Frequency", id));
            return ERROR;
        }
    }

    /**
     * Empty instance used by clone, which then fills every field through copy.
     */
    private MSDKPopupConfig() {
    }

    private MSDKPopupConfig(JSONObject jsonObject) {
        initWithJson(jsonObject);
    }

    /**
     * Malformed JSON is logged and rethrown so that parse can turn it into a null result.
     */
    private MSDKPopupConfig(String content) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(content);
            initWithJson(jsonObject);
        }
        catch (JSONException err) {
            MSDKPopupLog.e("MSDKPopupConfig.Constructor err: " + err.toString());
            throw err;
        }
    }

    /**
     * Directory for the encrypted RICH_TEXT and HTML content files. getPopupFilePath places files
     * here, and the manager scans it to delete unused ones, which is why it is package-visible.
     */
    static File getHtmlFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/html");
    }

    /**
     * Directory for PLUGIN content, stored as .apk files by getPopupFilePath.
     */
    static File getPluginFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/plugin");
    }

    /**
     * Keys shared by initWithJson and toJSONObject, which keeps reading and writing in step.
     * Renaming a key would stop previously saved config files from being read back.
     */
    private interface PopupJsonKey {
        String POP_ID = "pop_id";                       // 弹窗ID
        String SCENE_TYPE = "scene_type";               // 场景类型（见SceneType）
        String SCENE = "scene";                         // 自定义场景
        String VALID_PLATFORM = "valid_platform";       // 限定的平台
        String WINDOW_TYPE = "pop_type";                // 弹窗样式（1：带跳过按钮；2：不带跳过按钮）
        String CONTENT_TYPE = "content_type";           // 弹窗内容类型（1：富文本；2：html；3：url；4：插件）
        String URI = "uri";                             // URI，例如：图片、网页地址或者APK地址等
        String SIG = "sig";                             // 签名，内容的md5
        String FREQUENCY = "pop_freq";                  // 弹窗频率（1：一次性；2：无限制； 3：条件触发）
        String PRIORITY = "priority";                   // 优先级（值越大，优先级越高）
        String PUBLISH_TIME = "publish_time";           // 发布时间
        String CHECK_URL = "check_url";                 // 业务自定义检测的url
        String REPORT_URL = "report_url";               // 业务自定义上报的URL
        String NATIVE_STYLE = "native_style";           // 原生弹窗样式
        String VALID_TIME = "valid_time";               // 有效期开始时间
        String EXPIRE_TIME = "expire_time";             // 有效期结束时间
    }

    public int popID;
    public SceneType sceneType;
    public String scene;
    public String validPlatform;
    public WindowType windowType;
    public ContentType contentType;
    public String uri = "";
    public String sig = "";
    /**
     * Result of the last checkLegality. It is volatile because the manager runs checks on a
     * background thread while other threads read it. toJSONObject does not write it, so a reloaded
     * entry starts false until it is checked again.
     */
    private volatile boolean isValid = false;
    public Frequency frequency;
    public int priority = 0;
    public long publishTime = 0;
    public String checkUrl = "";
    public String reportUrl = "";
    public String nativeStyle = "";
    public long validTime = 0;
    public long expireTime = 0;

    /**
     * A missing key falls back to a default: 0 or an empty string for plain fields, and the ERROR
     * id for the four enum fields, which parse then rejects.
     */
    private void initWithJson(JSONObject jsonObject) {
        popID = JsonUtils.getInt(jsonObject, PopupJsonKey.POP_ID, 0);
        sceneType = SceneType.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.SCENE_TYPE, SceneType.ERROR.id));
        scene = JsonUtils.getString(jsonObject, PopupJsonKey.SCENE, "");
        validPlatform = JsonUtils.getString(jsonObject, PopupJsonKey.VALID_PLATFORM, "");
        windowType = WindowType.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.WINDOW_TYPE, WindowType.ERROR.id));
        contentType = ContentType.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.CONTENT_TYPE, ContentType.ERROR.id));
        uri = JsonUtils.getString(jsonObject, PopupJsonKey.URI, "");
        sig = JsonUtils.getString(jsonObject, PopupJsonKey.SIG, "");
        frequency = Frequency.valueOf(JsonUtils.getInt(jsonObject, PopupJsonKey.FREQUENCY, Frequency.ERROR.id));
        priority = JsonUtils.getInt(jsonObject, PopupJsonKey.PRIORITY, 0);
        publishTime = JsonUtils.getLong(jsonObject, PopupJsonKey.PUBLISH_TIME, 0);
        checkUrl = JsonUtils.getString(jsonObject, PopupJsonKey.CHECK_URL, "");
        reportUrl = JsonUtils.getString(jsonObject, PopupJsonKey.REPORT_URL, "");
        nativeStyle = JsonUtils.getString(jsonObject, PopupJsonKey.NATIVE_STYLE, "");
        validTime = JsonUtils.getLong(jsonObject, PopupJsonKey.VALID_TIME, 0);
        expireTime = JsonUtils.getLong(jsonObject, PopupJsonKey.EXPIRE_TIME, 0);

    }

    /**
     * Returns null both for malformed JSON and for any enum field that resolved to ERROR. A
     * non-null result therefore always has four usable enum values.
     */
    public static MSDKPopupConfig parse(String content) {
        MSDKPopupConfig socialPopupConfig;
        try {
            socialPopupConfig = new MSDKPopupConfig(content);
        }
        catch (JSONException err) {
            MSDKPopupLog.e("MSDKPopupConfig.parse err: " + err);
            return null;
        }

        if (socialPopupConfig.sceneType == SceneType.ERROR ||
                socialPopupConfig.windowType == WindowType.ERROR ||
                socialPopupConfig.contentType == ContentType.ERROR ||
                socialPopupConfig.frequency == Frequency.ERROR) {
            return null;
        }
        return socialPopupConfig;
    }

    /**
     * Same validation as the string overload. No parsing step can fail here, so null only means an
     * enum field is ERROR.
     */
    public static MSDKPopupConfig parse(JSONObject jsonObject) {
        MSDKPopupConfig socialPopupConfig = new MSDKPopupConfig(jsonObject);
        if (socialPopupConfig.sceneType == SceneType.ERROR ||
                socialPopupConfig.windowType == WindowType.ERROR ||
                socialPopupConfig.contentType == ContentType.ERROR ||
                socialPopupConfig.frequency == Frequency.ERROR) {
            return null;
        }
        return socialPopupConfig;
    }

    /**
     * Resets isValid first, so a failed or unsupported check never leaves an earlier true behind.
     * PLUGIN entries, and any other content type, stay false.
     */
    public boolean checkLegality(final Context context) {
        isValid = false;

        if (contentType == ContentType.RICH_TEXT || contentType == ContentType.HTML) {
            // The file holds encrypted content. When MSDKCryptUtils calls the listener during
            // decryption, it rewrites the same file with a freshly encrypted copy of the content.
            final File file = new File(getPopupFilePath(context));
            if (file.exists()) {
                byte[] byteArray = FileUtils.read(file);
                if (byteArray != null && byteArray.length > 0) {
                    String str = MSDKCryptUtils.decrypt(context, byteArray, new MSDKCryptUtils.OnUpdateEncryptionListener() {
                        @Override
                        public void onUpdate(byte[] content) {
                            String encrypt = MSDKCryptUtils.encrypt(context, content);
                            FileUtils.write(file.getAbsolutePath(), encrypt.getBytes());
                        }
                    });
                    if (!TextUtils.isEmpty(str)) {
                        // The signature must equal the MD5 of the decrypted text. Both sides are
                        // lowercased first, so the hex case used in sig does not matter.
                        isValid = TextUtils.equals(sig.toLowerCase(), Md5.md5(str).toLowerCase());
                    }
                }
            }
        }
        else if (contentType == ContentType.URL) {
            // URL content has no file, so the signature covers the uri string itself.
            isValid = TextUtils.equals(sig.toLowerCase(), Md5.md5(uri).toLowerCase());
        }
        return isValid;
    }

    @Override
    public MSDKPopupConfig clone() {
        MSDKPopupConfig tmp = new MSDKPopupConfig();
        tmp.copy(this);
        return tmp;
    }

    @Override
    public int compareTo(Object o) {
        MSDKPopupConfig rhs = (MSDKPopupConfig) o;
        int priority = rhs.priority - this.priority;
        if (priority != 0) {
            return priority;
        }
        long publishTime = rhs.publishTime - this.publishTime;
        if (publishTime != 0) {
            return publishTime > 0 ? 1 : -1;
        }
        if (TextUtils.isEmpty(rhs.scene) || TextUtils.isEmpty(scene)) {
            return 0;
        }
        return rhs.scene.compareTo(scene);
    }

    /**
     * Copies every field, including isValid, onto this instance. The manager uses it to overwrite
     * a remote entry in place with a newer asset entry. Enum fields are looked up again by id,
     * which yields the same constants. The argument's enum fields must be non-null, which parse
     * ensures.
     */
    public void copy(MSDKPopupConfig config) {
        popID = config.popID;
        sceneType = SceneType.valueOf(config.sceneType.id);
        scene = config.scene;
        validPlatform = config.validPlatform;
        windowType = WindowType.valueOf(config.windowType.id);
        contentType = ContentType.valueOf(config.contentType.id);
        uri = config.uri;
        sig = config.sig;
        frequency = Frequency.valueOf(config.frequency.id);
        priority = config.priority;
        publishTime = config.publishTime;
        validTime = config.validTime;
        checkUrl = config.checkUrl;
        reportUrl = config.reportUrl;
        nativeStyle = config.nativeStyle;
        expireTime = config.expireTime;
        isValid = config.isValid;
    }

    /**
     * Builds the file name from the scene, window and content ids plus sig. For example, LAUNCH,
     * CAN_SKIP, HTML and sig abc give <files>/popup/html/MSDKPopup_1_1_2_abc.html. URL and any
     * other type get an empty path.
     */
    public String getPopupFilePath(Context context) {
        String path = "";
        File dir = null;
        if (contentType == ContentType.RICH_TEXT || contentType == ContentType.HTML) {
            dir = getHtmlFileDir(context);
            path = String.format("%s%sMSDKPopup_%d_%d_%d_%s.html", dir.getAbsolutePath(),
                    File.separator, sceneType.id, windowType.id, contentType.id, sig);
        }
        else if (contentType == ContentType.PLUGIN) {
            dir = getPluginFileDir(context);
            path = String.format("%s%sMSDKPopup_%d_%d_%d_%s.apk", dir.getAbsolutePath(),
                    File.separator, sceneType.id, windowType.id, contentType.id, sig);
        }

        // sig comes from config data, so a value containing separators or .. could resolve outside
        // the directory. Such a path is logged and replaced by an empty string.
        if (dir != null && !isInsideDir(dir, path)) {
            MSDKPopupLog.e("MSDKPopupConfig.getPopupFilePath err: invalid sig " + sig);
            return "";
        }

        return path;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Appending
     * the separator stops a sibling such as popup/html2 from matching popup/html. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch (IOException err) {
            return false;
        }
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Writes the same keys that initWithJson reads, leaving out isValid. Any exception while
     * putting values makes the whole result null rather than a partial object.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(PopupJsonKey.POP_ID, popID);
            jsonObject.put(PopupJsonKey.SCENE_TYPE, sceneType.id);
            jsonObject.put(PopupJsonKey.SCENE, scene);
            jsonObject.put(PopupJsonKey.VALID_PLATFORM, validPlatform);
            jsonObject.put(PopupJsonKey.WINDOW_TYPE, windowType.id);
            jsonObject.put(PopupJsonKey.CONTENT_TYPE, contentType.id);
            jsonObject.put(PopupJsonKey.URI, uri);
            jsonObject.put(PopupJsonKey.SIG, sig);
            jsonObject.put(PopupJsonKey.FREQUENCY, frequency.id);
            jsonObject.put(PopupJsonKey.PRIORITY, priority);
            jsonObject.put(PopupJsonKey.PUBLISH_TIME, publishTime);
            jsonObject.put(PopupJsonKey.CHECK_URL, checkUrl);
            jsonObject.put(PopupJsonKey.REPORT_URL, reportUrl);
            jsonObject.put(PopupJsonKey.NATIVE_STYLE, nativeStyle);
            jsonObject.put(PopupJsonKey.VALID_TIME, validTime);
            jsonObject.put(PopupJsonKey.EXPIRE_TIME, expireTime);
        }
        catch (Exception err) {
            MSDKPopupLog.e("MSDKPopupConfig.toJsonString err: " + err.toString());
            return null;
        }

        return jsonObject;
    }
}
