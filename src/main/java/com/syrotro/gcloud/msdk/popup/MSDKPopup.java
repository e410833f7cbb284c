/*
 * Static entry point for a popup subsystem. init builds the popup and config managers and loads
 * the local config. requestRemoteConfig starts one remote refresh, and setLoginState fills the
 * shared MSDKPopupLoginState. The query and show methods read the config set held by the config
 * manager. Two volatile flags, each with its own lock, make init and the remote request run their
 * bodies at most once even under concurrent calls. Each of the other methods checks isInited first
 * and returns false, returns quietly or reports ERROR when init has not run. The show methods
 * validate input on the caller's thread, then call popupManager.show on a new thread.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigManager;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigSet;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;

/**
 * MSDK Popup SDK 对外暴露的接口类
 */

public class MSDKPopup {
    /**
     * Written last inside init, after both managers are assigned. Because it is volatile, a thread
     * that reads true also sees those assignments.
     */
    private static volatile boolean isInited = false; //初始化是否已经执行
    /**
     * Set only after startUpdateConfigSet returns, so a call that throws leaves it false and a
     * later call can try again.
     */
    private static volatile boolean isRequestedRemoteConfig = false; //拉取远端popup信息 是否已经执行

    /**
     * Both managers are assigned once by init and read without locking afterwards.
     */
    private static MSDKPopupConfigManager configManager;
    private static MSDKPopupManager popupManager;

    private static Object initLock = new Object();
    private static Object requestLock = new Object();

    /**
     * 判断是否已经存在需要展示的popup
     *
     * @param sceneType 场景类型
     * @return true：存在 false：不存在
     */
    public static boolean havePopupWindow(Context context, int sceneType) {
        // Returns true as soon as one config for the scene type passes popupManager.shouldPopup
        // with false as its second argument, checked in list order. An empty list or an invalid
        // type gives false.
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return false;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            return false;
        }

        // An int that SceneType.valueOf maps to ERROR is rejected as invalid.
        MSDKPopupConfig.SceneType sceneTypeEnum = MSDKPopupConfig.SceneType.valueOf(sceneType);
        if (sceneTypeEnum == MSDKPopupConfig.SceneType.ERROR) {
            MSDKPopupLog.e("sceneType is invalid");
            return false;
        }

        ArrayList<MSDKPopupConfig> sceneConfigs = configSet.getPopupsBySceneType(sceneTypeEnum);
        if (sceneConfigs == null || sceneConfigs.size() <= 0) {
            MSDKPopupLog.d("sceneConfigs size is 0");
            return false;
        }

        for (MSDKPopupConfig config : sceneConfigs) {
            if (popupManager.shouldPopup(config, false)) {
                return true;
            }
        }
        MSDKPopupLog.d("there are no valid dialogs");
        return false;
    }

    /**
     * 判断存在需要展示场景名为 scene 的popup
     * @param scene 场景
     * @return true：存在 false：不存在
     */
    public static boolean havePopupWindow(Context context, String scene) {
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return false;
        }

        if (TextUtils.isEmpty(scene)) {
            MSDKPopupLog.e("MSDKPopup.havePopupWindow failed: scene is empty");
            return false;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            return false;
        }

        MSDKPopupConfig config = configSet.getPopupByScene(scene);
        // The result of shouldPopup is returned directly, including for a scene name that has no
        // config.
        return popupManager.shouldPopup(config, false);
    }

    /**
     * 用于初始化MSDK Popup SDK
     *
     * @param context gameActivity
     */
    public static void init(Context context) {
        // 防止并发
        if (!isInited) {
            // This is double-checked locking. The outer test skips the lock once initialised, and
            // the inner test stops a thread that waited on the lock from building the managers a
            // second time.
            synchronized (initLock) {
                if (!isInited) {
                    popupManager = new MSDKPopupManager(context);
                    configManager = new MSDKPopupConfigManager(context);
                    // 加载本地配置文件
                    configManager.loadPopupConfig();

                    // Login state is initialised after the local config load. isInited is set only
                    // once all three steps are done.
                    MSDKPopupLoginState.getInstance().init(context);

                    isInited = true;
                }
            }
        }
    }

    /**
     * 用于从远程拉取 config
     */
    public static void requestRemoteConfig(String hostUrl, String msdkGameID, String msdkKey) {
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return;
        }

        if (null == configManager) {
            MSDKPopupLog.e("configManager is null!");
            return;
        }

        if (isRequestedRemoteConfig) {
            MSDKPopupLog.d("requestRemoteConfig has been executed!");
            return;
        }

        // 避免并发
        synchronized (requestLock) {
            // Rechecked under requestLock, so two concurrent first calls start only one update.
            if (!isRequestedRemoteConfig) {
                // An empty hostUrl keeps whatever MSDKPopupUriConstants.HOST already holds. A
                // non-empty one replaces that shared static value.
                if (!TextUtils.isEmpty(hostUrl)) {
                    //从网络请求最新的Popup配置信息 设置请求域名
                    MSDKPopupUriConstants.HOST = hostUrl;
                }

                // The game ID and key are stored on the shared login state before the update is
                // started.
                MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
                loginState.gameID = msdkGameID;
                loginState.sdkKey = msdkKey;

                // 请求最新的Popup配置 开始更新远端config
                configManager.startUpdateConfigSet();

                isRequestedRemoteConfig = true;
            }
        }
    }

    /**
     * 用于设置用户的登录态
     *
     * @param channelId 登录渠道
     * @param gOpenID   gOpenID
     * @param token     token
     */
    public static void setLoginState(int channelId, String gOpenID, String token, String jwtToken) {
        // Calls made before init are ignored without a log line, so those login values are lost
        // and must be set again.
        if (!isInited) {
            return;
        }

        if (null == popupManager) {
            return;
        }

        // These values replace any earlier login on the shared singleton. Null arguments are
        // stored as given.
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        loginState.channelID = channelId;
        loginState.gOpenID = gOpenID;
        loginState.token = token;
        loginState.jwtToken = jwtToken;
    }

    /**
     * 用于直接显示单个场景所拥有的 popup
     * 若 MSKDPopupLoginState loginState 中没有登录态，需要调用 setLoginState()
     * 传入合法的 gOpenID，token 否则会导致显示错误（Popup SDK无法获取到判断弹窗是否展现的必要信息）
     *
     * @param scene    场景
     * @param activity activity
     */
    public static void showDialog(Activity activity, final String scene, final IMSDKPopupWindowCallback callback) {
        // Each rejected call reports Action.ERROR with a message through callback when one is
        // given. With a null callback, the log is the only trace.
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.init has not been executed!");
            }
            return;
        }

        if (activity == null) {
            MSDKPopupLog.e("MSDKPopup.show failed: activity is null");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: activity is null");
            }
            return;
        }

        if (TextUtils.isEmpty(scene)) {
            MSDKPopupLog.e("MSDKPopup.show failed: scene is empty");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: scene is empty");
            }
            return;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no valid popups to show!");
            }
            return;
        }

        // A scene with no config is reported here as an error. By contrast,
        // havePopupWindow(String) passes the lookup result straight to shouldPopup.
        final MSDKPopupConfig config = configSet.getPopupByScene(scene);
        if (null == config) {
            MSDKPopupLog.e("config is null");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no popups to show!");
            }
            return;
        }
        final Activity mainActivity = activity;

        // popupManager.show runs on a new thread and this method returns without waiting for it.
        // The single-scene path passes true as the last argument, while showDialogs passes false.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                popupManager.show(mainActivity, config, callback, true);
            }
        });
        thread.start();
    }

    /**
     * 用于显示拥有同一个场景类型的 popup，一般用于显示游戏全局的 popup，
     * 若 MSKDPopupLoginState loginState 中没有登录态，需要调用 setLoginState()
     * 传入合法的 gOpenID，token 否则会导致显示错误。
     *
     * @param scene    场景
     * @param activity activity
     */
    public static void showDialogs(Activity activity, int scene, final IMSDKPopupWindowCallback callback) {
        // Unlike the other rejections, this early return writes no log line.
        if (!isInited) {
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.init has not been executed!");
            }
            return;
        }

        if (activity == null) {
            MSDKPopupLog.e("MSDKPopup.show failed: activity is null");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: activity is null");
            }
            return;
        }

        MSDKPopupConfig.SceneType sceneTypeEnum = MSDKPopupConfig.SceneType.valueOf(scene);
        if (sceneTypeEnum == MSDKPopupConfig.SceneType.ERROR) {
            MSDKPopupLog.e("MSDKPopup.show failed: sceneType is invalid");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: sceneType is invalid");
            }
            return;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no valid popups to show!");
            }
            return;
        }

        // The whole list for the scene type goes to popupManager.show in one call.
        // havePopupWindow(Context, int), by contrast, checks the entries one by one.
        ArrayList<MSDKPopupConfig> configs = configSet.getPopupsBySceneType(sceneTypeEnum);
        if (configs == null || configs.size() <= 0) {
            MSDKPopupLog.d("there are no valid dialogs");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no popups to show!");
            }
            return;
        }

        // Final copies let the anonymous Runnable capture the list and the activity.
        final ArrayList<MSDKPopupConfig> sceneConfigs = configs;
        final Activity mainActivity = activity;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                popupManager.show(mainActivity, sceneConfigs, callback, false);
            }
        });

        thread.start();
    }
}
