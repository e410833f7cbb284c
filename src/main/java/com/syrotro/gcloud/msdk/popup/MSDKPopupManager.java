/*
 * Shows a list of popup dialogs one at a time and passes the user's answer to a callback. Each
 * dialog is a policy dialog, a rich-text dialog, a local HTML page or a remote URL page. show()
 * first posts a UI-thread task that builds at most one layout per kind, then walks the configs on
 * the calling thread. Each config is filtered by shouldPopup and, for CONDITION frequency, by a
 * server query. Its content is read, decrypted and MD5-checked, and the dialog is posted to the UI
 * thread while the calling thread blocks on a latch until the user answers. A cancel sets the
 * shared preventShowDialogs flag, which stops the remaining configs, and ONCE popups are recorded
 * by sig through MSDKPopupSpUtils so later calls skip them.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.policy.MSDKPolicyLayout;
import com.syrotro.gcloud.msdk.popup.policy.OnPolicyCallback;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKRichTextLayout;
import com.syrotro.gcloud.msdk.popup.richtext.OnRichTextCallback;
import com.syrotro.gcloud.msdk.popup.utils.CommonUtils;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;
import com.syrotro.gcloud.msdk.popup.utils.UriUtils;
import com.syrotro.gcloud.msdk.popup.webview.IMSDKJSCall;
import com.syrotro.gcloud.msdk.popup.webview.MSDKWebLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * PopupMSDK 的协议弹窗管理，提供协议、富文本、网页三种弹窗类型，以及多个协议弹窗依次弹出
 */
public class MSDKPopupManager {

    /**
     * Tag under which the shared dialog fragment is added to the Activity's FragmentManager.
     */
    private final static String DIALOG_FRAGMENT_TAG = "msdk_dialog_fragment";
    /**
     * ARGB background for non-policy dialogs: white with alpha 0xCC, about 80% opaque.
     */
    private final static String MSDK_POP_DEFAULT_COLOR = "#CCFFFFFF";
    /**
     * Drawable name looked up at runtime through ResUtils for the policy dialog's image
     * background.
     */
    private final static String MSDK_POLICY_DIALOG_BG = "msdk_policy_dialog_bg";

    /**
     * The application context is kept rather than the passed one, so the manager holds no
     * Activity; it is used for the frequency records.
     */
    private final Context applicationContext;

    /**
     * Written by UI-thread callbacks and read by the show loop on the calling thread, hence
     * volatile. It is reset at the start of each list show().
     */
    private volatile boolean preventShowDialogs = false;

    /**
     * One layout per kind, rebuilt on the UI thread at the start of every list show() and reused
     * by all configs of that kind in that call; it stays null when no valid config needs it.
     */
    private MSDKPolicyLayout policyLayout;
    private MSDKRichTextLayout richTextLayout;
    private MSDKWebLayout webLayout;

    public MSDKPopupManager(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Returns the decrypted content only when the file exists, is non-empty, decrypts to non-empty
     * text and that text's MD5 equals config.sig. Every other case returns "", which callers treat
     * as invalid content. Policy, rich-text and local HTML dialogs all use it.
     */
    private String getValidDecryptedHtmlContent(Context context, MSDKPopupConfig config) {
        File file = new File(config.getPopupFilePath(context));
        if (file.exists()) {
            byte[] encryptedContent = FileUtils.read(file);
            if (encryptedContent != null && encryptedContent.length > 0) {
                String decryptedContent = MSDKCryptUtils.decrypt(context, encryptedContent);
                // Lower-casing both sides makes the hex comparison case-insensitive, so a sig
                // written "AB12…" matches a digest "ab12…".
                if (!TextUtils.isEmpty(decryptedContent) && TextUtils.equals(config.sig.toLowerCase(), Md5.md5(decryptedContent).toLowerCase())) {
                    return decryptedContent;
                }
            }
        }
        return "";
    }

    /**
     * CANCEL sets preventShowDialogs, so the remaining configs in the current show() call are
     * skipped. COMMIT is reported only when reportUrl is set. A ONCE popup is recorded as shown.
     */
    private void handleAction(final MSDKPopupConfig config, IMSDKPopupWindowCallback.Action action, final String data) {
        // A popup of frequency ONCE has now been shown, whatever the answer.
        if (config.frequency == MSDKPopupConfig.Frequency.ONCE) {
            // Only the presence of the sig under this key matters to shouldPopup; the stored value
            // is empty.
            MSDKPopupSpUtils.putString(applicationContext, MSDKPopupSpUtils.POPUP_FREQUENCY_ONCE, config.sig, "");
        }
        if (action == IMSDKPopupWindowCallback.Action.CANCEL) {
            // This is set before the caller's onComplete runs, so show()'s aggregating callback
            // already sees the flag when it decides whether to forward the answer.
            preventShowDialogs = true;
        } else if (action == IMSDKPopupWindowCallback.Action.COMMIT && !TextUtils.isEmpty(config.reportUrl)) {
            // The report runs on its own thread so the UI-thread callback does not wait on the
            // network. Its result is only logged and changes neither the dialog flow nor the
            // callback.
            Thread reportThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ReportDataRet reportDataRet = MSDKPopupHttpUtils.reportData(config, data);
                    if (reportDataRet != null) {
                        MSDKPopupLog.d(String.format("handleWebViewMessage, reportDataRet = %s", reportDataRet.stringify()));
                    }
                }
            });
            reportThread.setPriority(Thread.MAX_PRIORITY);
            reportThread.start();
        }
    }

    /**
     * Despite its name, this runs on the thread that called show(), not the UI thread. The
     * condition query and file reads happen here, and the show methods block this thread until the
     * user answers.
     */
    private void showDialogAtMainThread(final Activity activity, final MSDKPopupConfig config, boolean ignoreFrequency, final IMSDKPopupWindowCallback callback) {
        if (shouldPopup(config, ignoreFrequency)) {
            QueryConditionRet queryConditionRet = null;
            if (config.frequency == MSDKPopupConfig.Frequency.CONDITION) {
                // check can show or not by condition
                MSDKPopupLog.d("checkCanShow, scene = " + config.sceneType.name());
                // This is a synchronous network call. The popup goes on only if a reply exists
                // with code 0 and needPopup 1; for example, code 0 with needPopup 0 ends with
                // ERROR.
                queryConditionRet = MSDKPopupHttpUtils.queryCondition(config);
                if (queryConditionRet == null || queryConditionRet.code != 0 || queryConditionRet.needPopup != 1) {
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, String.format("should not show this conditional dialog, queryConditionRet = %s", queryConditionRet == null ? "null" : queryConditionRet.toString()));
                    return;
                }
            }
            // The policy scene takes precedence over contentType: a DEFAULT-scene config is shown
            // as a policy dialog whatever its content type.
            if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) { // is policy scene
                showPolicyDialog(activity, config, callback);
                return;
            }
            switch (config.contentType) {
                case RICH_TEXT:
                    showRichTextDialog(activity, config, callback);
                    break;
                case HTML:
                    showLocalHtmlDialog(activity, config, callback);
                    break;
                case URL:
                    // extra is passed on only for CONDITION configs; otherwise queryConditionRet
                    // stays null and no params are appended.
                    showRemoteHtmlDialog(activity, config, queryConditionRet == null ? "" : queryConditionRet.extra, callback);
                    break;
                default:
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, String.format("should not show this dialog, contentType is error: %d", config.contentType.id));
                    break;
            }
            return;
        }
        // Reached when shouldPopup rejects the config; the specific reason appears only in the
        // log.
        callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "should not show this dialog");
    }

    /**
     * Shows the shared fragment first, then loads the layout and background into it. It does
     * nothing if getInstance returns null or no layout was built for this kind.
     */
    private void showDialogFragment(Activity activity, IMSDKDialogLayout dialogLayout, MSDKPopupConfig config) {
        MSDKDialogFragment dialogFragment = MSDKDialogFragment.getInstance();
        if (dialogFragment == null || dialogLayout == null) {
            return;
        }

        dialogFragment.show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
        dialogFragment.loadLayout(dialogLayout);
        if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
            // Policy dialogs use an image background found by name; every other scene uses the
            // translucent default color.
            dialogFragment.setBackgroundRes(MSDKDialogFragment.BG_IMAGE_RES, ResUtils.getDrawableId(activity, MSDK_POLICY_DIALOG_BG));
        } else {
            dialogFragment.setBackgroundRes(MSDKDialogFragment.BG_COLOR, Color.parseColor(MSDK_POP_DEFAULT_COLOR));
        }
    }

    private void showLocalHtmlDialog(final Activity activity, final MSDKPopupConfig config, final IMSDKPopupWindowCallback callback) {
        // If the content is empty or fails the signature check, nothing is shown and the callback
        // gets ERROR for this config.
        final String localHtmlContent = getValidDecryptedHtmlContent(activity, config);
        if (!TextUtils.isEmpty(localHtmlContent)) {
            // The page's JS callback counts this latch down on the UI thread. Awaiting it below
            // keeps the show loop from moving on until the user answers.
            final CountDownLatch countDownLatch1 = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webLayout.setWindowType(config.windowType);
                    webLayout.loadHtml(localHtmlContent, new IMSDKJSCall() {
                        @Override
                        public void onJSCall(IMSDKPopupWindowCallback.Action action, String message) {
                            // handleAction runs before the callback, so a CANCEL has already set
                            // preventShowDialogs when show()'s callback checks it.
                            handleAction(config, action, message);
                            if (callback != null) {
                                callback.onComplete(action, message);
                            }
                            countDownLatch1.countDown();
                        }
                    });
                    showDialogFragment(activity, webLayout, config);
                }
            });
            try {
                countDownLatch1.await();
            } catch (InterruptedException e) {
                MSDKPopupLog.e("MSDKPopupManager.showLocalHtmlDialog (countDownLatch.wait) error: " + e.toString());
            }
        } else {
            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "content invalid");
        }
    }

    /**
     * Policy content goes through the same decrypt-and-verify path as HTML. Answers are mapped
     * here rather than in handleAction: cancel gives CANCEL, confirm gives SKIP, and neither is
     * reported to reportUrl.
     */
    private void showPolicyDialog(final Activity activity, final MSDKPopupConfig config, final IMSDKPopupWindowCallback callback) {
        final String richTextContent = getValidDecryptedHtmlContent(activity, config);
        if (!TextUtils.isEmpty(richTextContent)) {
            final CountDownLatch countDownLatch1 = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (policyLayout != null) {
                        policyLayout.setPolicyCallback(new OnPolicyCallback() {
                            @Override
                            public void onCancel() {
                                // The flag is set before the callback, so show() forwards this
                                // CANCEL at once and skips the remaining configs. Unlike
                                // handleAction, no ONCE record is written on cancel.
                                preventShowDialogs = true;
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.CANCEL, "");
                                }
                                countDownLatch1.countDown();
                            }

                            @Override
                            public void onConfirm() {
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.SKIP, "");
                                }
                                countDownLatch1.countDown();
                                // A policy records its sig under "MSDKPopupFrequencyOnce", the
                                // key shouldPopup checks for ONCE, only when confirmed (the other
                                // kinds do in handleAction). The write happens after the latch is
                                // released.
                                MSDKPopupSpUtils.putString(activity, "MSDKPopupFrequencyOnce", config.sig, "");
                            }
                        });
                        policyLayout.setHTML(richTextContent);
                        policyLayout.setButtonStyle(config.nativeStyle);
                        showDialogFragment(activity, policyLayout, config);
                    }
                }
            });
            try {
                // Blocks the calling thread until one of the two policy buttons counts the latch
                // down.
                countDownLatch1.await();
            } catch (InterruptedException e) {
                MSDKPopupLog.e("MSDKPopupManager.showPolicyDialog (countDownLatch.wait) error: " + e.toString());
            }
        } else {
            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "content invalid");
        }
    }

    /**
     * Loads config.uri, with data appended as query parameters when non-empty; data is the extra
     * from a CONDITION reply. With an empty uri nothing is shown and the method returns at once.
     */
    private void showRemoteHtmlDialog(final Activity activity, final MSDKPopupConfig config, final String data, final IMSDKPopupWindowCallback callback) {
        if (!TextUtils.isEmpty(config.uri)) {
            String uri = config.uri;
            if (!TextUtils.isEmpty(data)) {
                uri = UriUtils.appendParamsByJson(uri, data);
            }

            // Copied into a final local so the anonymous Runnable can capture it.
            final String finalUri = uri;

            final CountDownLatch countDownLatch1 = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webLayout.setWindowType(config.windowType);
                    // Same answer path as the local HTML page: handleAction first, then the
                    // callback, then the latch.
                    webLayout.loadUrl(finalUri, new IMSDKJSCall() {
                        @Override
                        public void onJSCall(IMSDKPopupWindowCallback.Action action, String message) {
                            handleAction(config, action, message);
                            if (callback != null) {
                                callback.onComplete(action, message);
                            }
                            countDownLatch1.countDown();
                        }
                    });
                    showDialogFragment(activity, webLayout, config);
                }
            });

            try {
                countDownLatch1.await();
            } catch (InterruptedException e) {
                MSDKPopupLog.e("MSDKPopupManager.showRemoteHtmlDialog (countDownLatch.wait) error: " + e.toString());
            }
        }
    }

    /**
     * Maps the three controls to answers: close gives SKIP, the negative button gives COMMIT
     * "cancel", and the positive button gives COMMIT "confirm". COMMIT answers are reported when
     * reportUrl is set. None of these answers stops the later configs.
     */
    private void showRichTextDialog(final Activity activity, final MSDKPopupConfig config, final IMSDKPopupWindowCallback callback) {
        final String richTextContent = getValidDecryptedHtmlContent(activity, config);
        if (!TextUtils.isEmpty(richTextContent)) {
            final CountDownLatch countDownLatch1 = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (richTextLayout != null) {
                        richTextLayout.setRichTextCallback(new OnRichTextCallback() {
                            @Override
                            public void onClose() {
                                handleAction(config, IMSDKPopupWindowCallback.Action.SKIP, "");
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.SKIP, "");
                                }
                                countDownLatch1.countDown();
                            }

                            @Override
                            public void onNegative() {
                                handleAction(config, IMSDKPopupWindowCallback.Action.COMMIT, "cancel");
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "cancel");
                                }
                                countDownLatch1.countDown();
                            }

                            @Override
                            public void onPositive() {
                                handleAction(config, IMSDKPopupWindowCallback.Action.COMMIT, "confirm");
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "confirm");
                                }
                                countDownLatch1.countDown();
                            }
                        });
                        richTextLayout.setHTML(richTextContent);
                        // Unlike the policy layout, the rich-text layout also takes the window
                        // type along with the native style.
                        richTextLayout.setStyle(config.windowType, config.nativeStyle);
                        showDialogFragment(activity, richTextLayout, config);
                    }
                }
            });
            try {
                countDownLatch1.await();
            } catch (InterruptedException e) {
                MSDKPopupLog.e("MSDKPopupManager.showRichTextDialog (countDownLatch.wait) error: " + e.toString());
            }
        } else {
            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "content invalid");
        }
    }

    /**
     * 判断 config 在当前是否可以弹出，这里判断了 config 对应的内容是否合法，是否需要根据频率属性判断（如，频率为只弹一次，此时缓存有该 dialog，则不需要弹出）
     * @param config 要弹出的对象
     * @param ignoreFrequency 是否无视频率属性判断
     * @return 是否需要弹出
     */
    public boolean shouldPopup(MSDKPopupConfig config, boolean ignoreFrequency) {
        // Set only on the failing branches, so each rejection is logged with its reason.
        String errMsg = "";
        boolean shouldShow;
        if (config == null || !config.isValid()) {
            errMsg = "config is invalid";
            shouldShow = false;
        } else {
            MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
            if (!CommonUtils.checkValidPlatform(config.validPlatform, loginState.channelID)) {
                errMsg = "channelID is invalid";
                shouldShow = false;
            } else {
                // validTime and expireTime are compared in seconds, and a value of 0 or less
                // disables that bound. For example, validTime 1000, expireTime 0 and now 900 gives
                // "time is incorrect", while now 1200 passes.
                long currentTimeSec = TimeUtils.currentTime() / 1000L;
                if ((config.validTime > 0 && currentTimeSec < config.validTime) || (config.expireTime > 0 && currentTimeSec > config.expireTime)) {
                    errMsg = "time is incorrect";
                    shouldShow = false;
                } else if (ignoreFrequency || config.frequency != MSDKPopupConfig.Frequency.ONCE || !MSDKPopupSpUtils.contains(applicationContext, "MSDKPopupFrequencyOnce", config.sig)) {
                    shouldShow = true;
                } else {
                    errMsg = "dialog can not show again";
                    shouldShow = false;
                }
            }
        }
        if (!shouldShow && !TextUtils.isEmpty(errMsg)) {
            MSDKPopupLog.d(errMsg);
        }
        return shouldShow;
    }

    /**
     * 弹出协议弹窗
     * @param activity 当前 Activity
     * @param popupConfig 要弹出的协议弹窗
     * @param callback 弹窗事件回调
     * @param ignoreFrequency 是否无视弹窗频率进行弹窗
     */
    public void show(Activity activity, MSDKPopupConfig popupConfig, final IMSDKPopupWindowCallback callback, boolean ignoreFrequency) {
        // Wraps the single config in a one-element list so it takes the same sequential path.
        ArrayList<MSDKPopupConfig> popupConfigs = new ArrayList<>();
        popupConfigs.add(popupConfig);
        show(activity, popupConfigs, callback, ignoreFrequency);
    }

    /**
     * 弹出协议弹窗，上一个弹窗结束后才进行下一个（FIFO 顺序）
     * @param activity 当前 Activity
     * @param popupConfigs 要弹出的所有协议弹窗
     * @param callback 弹窗事件回调
     * @param ignoreFrequency 是否无视弹窗频率进行弹窗
     */
    public void show(final Activity activity, final ArrayList<MSDKPopupConfig> popupConfigs, final IMSDKPopupWindowCallback callback, boolean ignoreFrequency) {
        // Cleared per call so a cancel from an earlier call does not block this one.
        preventShowDialogs = false;

        // Posted before any dialog task, so the layouts exist by the time the show methods' UI
        // tasks run. UI tasks posted from one thread run in order. Only configs that pass isValid
        // and the platform check get a layout.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                richTextLayout = null;
                webLayout = null;
                policyLayout = null;
                int configLen = popupConfigs.size();
                for (int i = 0; i < configLen; i++) {
                    MSDKPopupConfig config = popupConfigs.get(i);
                    MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
                    if (config.isValid() && CommonUtils.checkValidPlatform(config.validPlatform, loginState.channelID)) {
                        if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
                            if (policyLayout == null) {
                                policyLayout = new MSDKPolicyLayout(activity);
                            }
                            // continue skips the contentType switch, matching
                            // showDialogAtMainThread where the policy scene takes precedence.
                            continue;
                        }
                        switch (config.contentType) {
                            case RICH_TEXT:
                                if (richTextLayout == null) {
                                    richTextLayout = new MSDKRichTextLayout(activity);
                                }
                                break;
                            case HTML:
                            case URL:
                                if (webLayout == null) {
                                    webLayout = new MSDKWebLayout(activity);
                                }
                                break;
                        }
                    }
                }
            }
        });

        final int configLen = popupConfigs.size();
        for (int i = 0; i < configLen; i++) {
            // Checked before each config, so once a cancel sets the flag the remaining configs are
            // skipped without any callback.
            if (!preventShowDialogs) {
                final int index = i;
                showDialogAtMainThread(activity, popupConfigs.get(i), ignoreFrequency, new IMSDKPopupWindowCallback() {
                    @Override
                    public void onComplete(Action action, String message) {
                        MSDKPopupLog.e(String.format("action = %s, message = %s", action.toString(), message));
                        // Only the last config's answer, or the one that set preventShowDialogs,
                        // reaches the caller. For example, with 3 configs the answers for indexes
                        // 0 and 1 are only logged, while a CANCEL at index 0 is forwarded and ends
                        // the loop.
                        if ((index < configLen - 1) && !preventShowDialogs) {
                            return;
                        }
                        if (callback != null) {
                            callback.onComplete(action, message);
                        }
                    }
                });
            }
        }

        // Runs after every config has been answered or skipped, so the shared fragment closes once
        // when the whole list is done rather than between dialogs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKDialogFragment dialogFragment = MSDKDialogFragment.getInstance();
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }
        });
    }

}
