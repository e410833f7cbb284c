/*
 * Keeps the current popup config set, built from a bundled asset file, an encrypted local copy and
 * a remote list, and publishes it through popupConfigSetHolder. loadPopupConfig runs
 * synchronously: it reads the asset set, merges the local file with it and removes unused HTML
 * files. startUpdateConfigSet then works on a new thread. It first downloads HTML content for
 * entries not yet valid, then fetches the remote list, merges it with the asset set, saves it
 * encrypted and swaps it in. Both paths share the assetsPopupConfigSet field, and calling
 * loadPopupConfig first gives the update thread an existing set to refresh.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfigManager {
    private static final String POPUP_CONFIG_DIR = "popup";
    private static final String POPUP_CONFIG_FILENAME = "MSDKPopup.config";
    private static final String LOCAL_POPUP_CONFIG = "popup/MSDKPopupLocal.config";

    /**
     * Handles the list that MSDKPopupConfigSet.checkLegality passes to onFail. For each file-based
     * entry it fetches the content, stores it encrypted at the entry's path and checks the entry
     * again.
     */
    private static class CheckPopupConfigCallback implements ICheckPopupConfigCallback {

        /**
         * Chooses the content source: with type 2 the uri names an asset path, with type 3 an HTTP
         * address.
         */
        public static final int LOAD_ASSETS_POPUP_CONFIG = 2;
        public static final int LOAD_REMOTE_POPUP_CONFIG = 3;

        private Context context;
        private int type;

        public CheckPopupConfigCallback(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void onFail(ArrayList<MSDKPopupConfig> configs) {
            for (MSDKPopupConfig popupConfig: configs) {
                // URL entries need no content file, so they are skipped.
                if (popupConfig.contentType == MSDKPopupConfig.ContentType.RICH_TEXT ||
                        popupConfig.contentType == MSDKPopupConfig.ContentType.HTML ||
                        popupConfig.contentType == MSDKPopupConfig.ContentType.PLUGIN) {
                    switch (type) {
                        case LOAD_ASSETS_POPUP_CONFIG: {
                            // Asset bytes are read plain and stored encrypted at getPopupFilePath,
                            // where checkLegality later decrypts them.
                            byte[] byteArray = FileUtils.readAssets(context, popupConfig.uri);
                            if (byteArray != null && byteArray.length > 0) {
                                String str = MSDKCryptUtils.encrypt(context, byteArray);
                                if (!TextUtils.isEmpty(str)) {
                                    FileUtils.write(popupConfig.getPopupFilePath(context), str.getBytes());
                                }
                            }
                            break;
                        }
                        case LOAD_REMOTE_POPUP_CONFIG: {
                            HttpUtils.Response response = MSDKPopupHttpUtils.doGet(Uri.parse(popupConfig.uri));
                            // Only a 200 reply with non-empty content is stored. Otherwise the
                            // file is left as it was, and the check below fails again.
                            if (response != null && response.status == 200 && !TextUtils.isEmpty(response.content)) {
                                String str = MSDKCryptUtils.encrypt(context, response.content);
                                FileUtils.write(popupConfig.getPopupFilePath(context), str.getBytes());
                            }
                            break;
                        }
                        default:
                            // An unknown type also skips the check below.
                            continue;
                    }

                    // Sets the entry's isValid from the newly written file.
                    popupConfig.checkLegality(context);
                }
            }
        }

        @Override
        public void onSucc() {

        }
    }

    private Context context;

    // 来自Assets目录下弹窗配置
    private MSDKPopupConfigSet assetsPopupConfigSet;

    // 当前的弹窗配置
    private MSDKModelHolder<MSDKPopupConfigSet> popupConfigSetHolder;

    /**
     * Does no I/O; configs are loaded later by loadPopupConfig and startUpdateConfigSet.
     */
    public MSDKPopupConfigManager(Context context) {
        this.context = context;
        this.popupConfigSetHolder = new MSDKModelHolder<>();
    }

    /**
     * Returns null on any failure: a request error, a non-zero code, an empty list, bad JSON or a
     * set that did not initialise. The caller then keeps its current set.
     */
    private MSDKPopupConfigSet checkAndUpdateConfigSet() {
        // 1. 请求远程的弹窗数据
        PopupsInfoRet popupsInfoRet = MSDKPopupHttpUtils.getInfo();
        if (popupsInfoRet == null ||
                popupsInfoRet.code != 0 ||
                TextUtils.isEmpty(popupsInfoRet.popupsStr)) {
            return null;
        }

        // 2. 判断弹窗数据是否合法
        try {
            JSONArray jsonArray = new JSONArray(popupsInfoRet.popupsStr);
            MSDKPopupConfigSet remoteConfigSet = new MSDKPopupConfigSet(jsonArray);
            if (!remoteConfigSet.isInited()) {
                return null;
            }

            // Loads the asset set here if loadPopupConfig has not run yet.
            if (assetsPopupConfigSet == null) {
                assetsPopupConfigSet = loadAssetsConfigSet();
            }

            // 3. 与内置配置合并，并清理多余的一次性弹窗记录
            remoteConfigSet = checkEffectivenessAndMerge(remoteConfigSet, assetsPopupConfigSet);
            if (assetsPopupConfigSet != null) {
                // Prunes one-time display records only when an asset set exists, because sigs from
                // both sets decide which records stay.
                deleteRedundancyOneTimeRecords(remoteConfigSet, assetsPopupConfigSet);
            }

            // 4. 写入到本地
            String str = remoteConfigSet.toJsonString();
            if (!TextUtils.isEmpty(str)) {
                str = MSDKCryptUtils.encrypt(context, str);
                if (!TextUtils.isEmpty(str)) {
                    FileUtils.write(getMSDKPopupConfigFile().getAbsolutePath(), str.getBytes());
                }
                else {
                    MSDKPopupLog.e("encryptContent of remote popupConfigs is empty");
                }
            }
            else {
                MSDKPopupLog.e("content of remote popupConfigs is empty");
            }

            // The callback downloads content for entries handed to onFail, so this call can block
            // on network requests before the set is returned.
            remoteConfigSet.checkLegality(context, new CheckPopupConfigCallback(context, CheckPopupConfigCallback.LOAD_REMOTE_POPUP_CONFIG));
            // 5. 返回配置
            return remoteConfigSet;
        }
        catch (JSONException err) {
            MSDKPopupLog.e(err.toString());
            return null;
        }
    }

    /**
     * Merges by scene into remoteConfigSet and returns that same object. An asset entry whose
     * scene the remote set lacks is cloned into all three of the set's collections. An entry with
     * the same scene replaces the remote fields only when its publishTime is newer: remote 100 and
     * asset 200 gives the asset values, while equal times keep the remote entry. If either set is
     * null or not initialised, the first argument comes back unchanged.
     */
    private MSDKPopupConfigSet checkEffectivenessAndMerge(MSDKPopupConfigSet remoteConfigSet, MSDKPopupConfigSet assetsPopupConfigSet) {
        // 这里要按scene维度进行merge
        if (remoteConfigSet == null || assetsPopupConfigSet == null ||
                !remoteConfigSet.isInited() || !assetsPopupConfigSet.isInited()) {
            return remoteConfigSet;
        }

        for (MSDKPopupConfig assetsPopupConfig: assetsPopupConfigSet.popupConfigs) {

            MSDKPopupConfig remotePopupConfig = remoteConfigSet.sceneConfigMap.get(assetsPopupConfig.scene);
            if (remotePopupConfig == null) {
                // A clone keeps later changes, such as to isValid, from reaching the asset set.
                MSDKPopupConfig addConfig = assetsPopupConfig.clone();
                remoteConfigSet.popupConfigs.add(addConfig);
                remoteConfigSet.sceneConfigMap.put(assetsPopupConfig.scene, addConfig);

                ArrayList<MSDKPopupConfig> popupConfigList = remoteConfigSet.sceneTypeConfigMap.get(assetsPopupConfig.sceneType.id);
                if (popupConfigList == null) {
                    popupConfigList = new ArrayList<>();
                    remoteConfigSet.sceneTypeConfigMap.put(assetsPopupConfig.sceneType.id, popupConfigList);
                }
                popupConfigList.add(addConfig);
            }
            else {
                if (remotePopupConfig.publishTime < assetsPopupConfig.publishTime) {
                    remotePopupConfig.copy(assetsPopupConfig);
                }
            }
        }

        return remoteConfigSet;
    }

    /**
     * Deletes every file in the HTML directory whose absolute path is not the content path of one
     * of the given configs. The plugin directory is not touched. A null or empty list returns
     * early, so nothing is deleted.
     */
    private void deleteNoUseConfigFile(ArrayList<MSDKPopupConfig> popupConfigs) {
        if (popupConfigs == null || popupConfigs.size() <= 0) {
            return;
        }

        File htmlDir = MSDKPopupConfig.getHtmlFileDir(context);
        if (!htmlDir.exists() || !htmlDir.isDirectory()) {
            return;
        }

        HashSet<String> set = new HashSet<>(popupConfigs.size());
        for (MSDKPopupConfig popupConfig: popupConfigs) {
            set.add(popupConfig.getPopupFilePath(context));
        }

        File[] fileList = htmlDir.listFiles();
        if (fileList == null) {
            return;
        }

        for (File file: fileList) {
            if (!set.contains(file.getAbsolutePath())) {
                file.delete();
            }
        }
    }

    /**
     * Gathers the sigs of ONCE entries from both sets and passes them to deleteAllItemsWithout as
     * the items to keep in the MSDKPopupFrequencyOnce store.
     */
    private void deleteRedundancyOneTimeRecords(MSDKPopupConfigSet remoteConfigSet, MSDKPopupConfigSet assetsPopupConfigSet) {
        MSDKPopupLog.d("deleteRedundancyOneTimeRecords");

        HashSet<String> set = new HashSet<>();
        for (MSDKPopupConfig popupConfig: remoteConfigSet.popupConfigs) {
            if (popupConfig.frequency == MSDKPopupConfig.Frequency.ONCE &&
                    !set.contains(popupConfig.sig)) {
                set.add(popupConfig.sig);
            }
        }

        for (MSDKPopupConfig popupConfig: assetsPopupConfigSet.popupConfigs) {
            if (popupConfig.frequency == MSDKPopupConfig.Frequency.ONCE &&
                    !set.contains(popupConfig.sig)) {
                set.add(popupConfig.sig);
            }
        }

        MSDKPopupSpUtils.deleteAllItemsWithout(context, "MSDKPopupFrequencyOnce", set);
    }

    /**
     * Resolves to <files>/popup/MSDKPopup.config, next to the html and plugin content directories.
     */
    private File getMSDKPopupConfigFile() {
        return new File(context.getFilesDir(),
                String.format("%s%s%s", POPUP_CONFIG_DIR, File.separator, POPUP_CONFIG_FILENAME));
    }

    /**
     * Parses the asset file as plain JSON, without decryption. A set that initialises is checked
     * with the asset callback, which copies the content named by each uri from assets into
     * encrypted files. Null means there is no usable asset config.
     */
    private MSDKPopupConfigSet loadAssetsConfigSet() {
        byte[] byteArray = FileUtils.readAssets(context, LOCAL_POPUP_CONFIG);
        if (byteArray != null && byteArray.length > 0) {
            try {
                JSONObject jsonObject = new JSONObject(new String(byteArray));
                MSDKPopupConfigSet localConfigSet = new MSDKPopupConfigSet(jsonObject);
                if (localConfigSet.isInited()) {
                    localConfigSet.checkLegality(context, new CheckPopupConfigCallback(context, CheckPopupConfigCallback.LOAD_ASSETS_POPUP_CONFIG));
                    return localConfigSet;
                }
            }
            catch (JSONException err) {
                MSDKPopupLog.e(err.toString());
            }
        }
        return null;
    }

    private MSDKPopupConfigSet loadConfigSetFromFile(final File file) {
        // 1. 读取配置
        if (!file.exists()) {
            return null;
        }

        byte[] byteArray = FileUtils.read(file);
        if (byteArray == null || byteArray.length <= 0) {
            return null;
        }

        // When MSDKCryptUtils calls the listener during decryption, it rewrites the file with
        // freshly encrypted content.
        String str = MSDKCryptUtils.decrypt(context, byteArray, new MSDKCryptUtils.OnUpdateEncryptionListener() {
            @Override
            public void onUpdate(byte[] content) {
                String updateContent = MSDKCryptUtils.encrypt(context, content);
                FileUtils.write(file.getAbsolutePath(), updateContent.getBytes());
            }
        });

        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            // Returned whether or not it initialised; the caller checks isInited.
            return new MSDKPopupConfigSet(jsonObject);
        }
        catch (JSONException err) {
            MSDKPopupLog.e(err.toString());
        }

        return null;
    }

    /**
     * Always reads the asset set again into the shared field. A usable local file is merged with
     * it, pruned and checked with no callback, so nothing is fetched here. Otherwise the asset set
     * is returned, which may be null.
     */
    private MSDKPopupConfigSet loadLocalConfigSet() {
        // 1. 读取工程内置的弹窗配置
        assetsPopupConfigSet = loadAssetsConfigSet();

        // 2. 读取本地的弹窗配置
        File file = getMSDKPopupConfigFile();
        if (file.exists()) {

            // 3. 判断本地弹窗配置是否合法
            MSDKPopupConfigSet localConfigSet = loadConfigSetFromFile(file);
            if (localConfigSet != null && localConfigSet.isInited()) {

                // 4. 进行合并升级
                if (assetsPopupConfigSet != null) {
                    localConfigSet = checkEffectivenessAndMerge(localConfigSet, assetsPopupConfigSet);
                    deleteRedundancyOneTimeRecords(localConfigSet, assetsPopupConfigSet);
                }

                // 5. 清除没有使用的本地配置文件(html)
                deleteNoUseConfigFile(localConfigSet.popupConfigs);

                // 6. 校验本地弹窗数据是否合法
                localConfigSet.checkLegality(context, null);
                return localConfigSet;
            }
        }

        return assetsPopupConfigSet;
    }

    public MSDKPopupConfigSet getPopupConfigSet() {
        // 1. 直接返回
        return popupConfigSetHolder.get();
    }

    /**
     * Runs on the caller's thread and does file I/O. A null result leaves the holder as it was.
     */
    public void loadPopupConfig() {
        // 1. 读取本地配置
        MSDKPopupConfigSet popupConfigSet = loadLocalConfigSet();
        if (popupConfigSet != null) {
            this.popupConfigSetHolder.set(popupConfigSet);
        }
    }

    /**
     * Each call starts a new thread at maximum priority.
     */
    public void startUpdateConfigSet() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 1. 下载配置
                MSDKPopupConfigSet popupConfigSet = popupConfigSetHolder.get();
                if (popupConfigSet != null) {
                    // 1.1 下载更新html
                    for (MSDKPopupConfig popupConfig: popupConfigSet.popupConfigs) {
                        // Only HTML entries are downloaded here; RICH_TEXT and PLUGIN content
                        // comes from the callbacks. Entries are changed in place, so readers of
                        // the holder see their isValid change.
                        if (!popupConfig.isValid() && popupConfig.contentType == MSDKPopupConfig.ContentType.HTML) {
                            HttpUtils.Response response = MSDKPopupHttpUtils.doGet(Uri.parse(popupConfig.uri));

                            if (response != null && response.status == 200 && !TextUtils.isEmpty(response.content)) {

                                // 加密并写入文件
                                String str = MSDKCryptUtils.encrypt(context, response.content);
                                FileUtils.write(popupConfig.getPopupFilePath(context), str.getBytes());
                            }

                            // 1.2 校验以便弹出
                            popupConfig.checkLegality(context);
                        }
                    }
                    // Sets the same set again after its entries were checked.
                    popupConfigSetHolder.set(popupConfigSet);
                }

                // Runs even when no set was loaded; a null result keeps the previous set.
                MSDKPopupConfigSet newPopupConfigSet = checkAndUpdateConfigSet();
                if (newPopupConfigSet != null) {
                    popupConfigSetHolder.set(newPopupConfigSet);
                }
            }
        });

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
}
