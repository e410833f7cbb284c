/*
 * Shows the mainland privacy dialog on first launch and reports agreement to the caller. A boolean
 * in the "launch" preferences records whether the prompt is still needed. Agreeing clears that
 * flag and calls the listener. Disagreeing opens a retry prompt whose OK brings the privacy dialog
 * back and whose exit button kills the game, so the listener runs only after agreement. The link
 * callbacks on the dialog open terms pages through the platform API, using a string key for each
 * page. mainPanel reopens the same dialog on demand.
 */
package com.sdk.platform.core.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.common.Sp;
import com.sdk.platform.model.privacy.OnMainlandPrivacyListener;
import com.sdk.platform.model.privacy.OnPrivacyAgreeListener;
import com.sdk.platform.model.privacy.PrivacyMainlandDialog;
import com.sdk.platform.model.ui.MsgDialog;

/**
 * 隐私协议相关
 */
public class DevicePrivacy {
    private static final String KEY_PRIVACY_POLICY = "PRIVACY_POLICY_SHOW";
    private static boolean oversea;

    public static void initialize(Activity activity, boolean oversea, OnFirstLaunchListener listener) {
        DevicePrivacy.oversea = oversea;

        Sp sp = new Sp(activity, "launch", 0);
        // The default is true, so a fresh install with no stored value always shows the dialog.
        boolean needAgreePrivacy = sp.getBoolean(KEY_PRIVACY_POLICY, true);

        //   需要弹框就弹
        if (!needAgreePrivacy) {
            // Agreement was already saved on an earlier launch, so the caller continues at once
            // and no dialog is built.
            listener.onAgreed();
            return;
        }

        // Each of the four link callbacks opens the terms page that matches its key; the dialog
        // argument is not used.
        PrivacyMainlandDialog privacyDialog = new PrivacyMainlandDialog(activity, new OnMainlandPrivacyListener() {
            @Override
            public void onTermsOfUse(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("TERMS_OF_USE");
            }

            @Override
            public void onPrivacyPolicy(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("PRIVACY_POLICY");
            }

            @Override
            public void onPrivacyChildren(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("PRIVACY_CHILDREN");
            }

            @Override
            public void onSharedList(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("SHARED_LIST");
            }
        });

        // The retry prompt is built up front but is shown only from onDisagree.
        MsgDialog msgDialog = new MsgDialog(activity);
        msgDialog.setMsg(ResKit.getRString("platform_first_dialog_retry"));
        // OK shows the privacy dialog and then dismisses this prompt, which fires the dismiss
        // listener below and asks to show the privacy dialog again.
        msgDialog.setOk(ResKit.getRString("platform_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.show();
                msgDialog.dismiss();
            }
        }).setCancel(ResKit.getRString("platform_exit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPlatform.api().killGame();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                privacyDialog.show();
            }
        });

        privacyDialog.setPrivacyAgreeListener(new OnPrivacyAgreeListener() {
            @Override
            public void onAgree() {
                // The flag is committed as false before the listener runs, so the dialog is
                // skipped on the next launch even if the caller fails.
                sp.commitBoolean(KEY_PRIVACY_POLICY, false);
                listener.onAgreed();
            }

            @Override
            public void onDisagree() {
                msgDialog.show();
            }
        });
        privacyDialog.show();
    }

    public interface OnFirstLaunchListener {
        void onAgreed();
    }

    /**
     * 显示隐私
     */
    public static void mainPanel(Activity activity) {
        // Uses the same link handlers as the first-launch dialog but sets no agree listener here,
        // so the stored flag is untouched.
        new PrivacyMainlandDialog(activity, new OnMainlandPrivacyListener() {
            @Override
            public void onTermsOfUse(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("TERMS_OF_USE");
            }

            @Override
            public void onPrivacyPolicy(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("PRIVACY_POLICY");
            }

            @Override
            public void onPrivacyChildren(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("PRIVACY_CHILDREN");
            }

            @Override
            public void onSharedList(PrivacyMainlandDialog dialog) {
                SdkPlatform.api().showTerms("SHARED_LIST");
            }
        }).show();
    }
}
