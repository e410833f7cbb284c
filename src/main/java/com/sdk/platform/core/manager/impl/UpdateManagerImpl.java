/*
 * Shows an update dialog for the given update info and routes the user's choice. On confirm, the
 * template may take over the update; otherwise the download URL is opened in a browser for store
 * updates, or downloaded by ApkUpdater. On cancel, a forced update kills the game, and an optional
 * one lets play continue through the listener's onNextTimes.
 */
package com.sdk.platform.core.manager.impl;

import android.app.Activity;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.InstallKit;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.manager.UpdateManager;
import com.sdk.platform.model.bean.launch.Update;
import com.sdk.platform.model.ui.UpdateDialog;
import com.sdk.platform.model.update.ApkUpdater;
import com.sdk.platform.model.update.UpdateListener;

public class UpdateManagerImpl implements UpdateManager {

    private final Activity activity;
    private final PlatformInfo platformInfo;
    private final BaseTemplate baseTemplate;

    public UpdateManagerImpl(Activity activity, PlatformInfo platformInfo, BaseTemplate baseTemplate) {
        this.activity = activity;
        this.platformInfo = platformInfo;
        this.baseTemplate = baseTemplate;
    }

    @Override
    public void update(Update updateInfo, UpdateListener updateListener) {
        // Null info means there is no update, so the listener is told at once to go on.
        if (updateInfo == null) {
            updateListener.onNextTimes();
        } else {
            // These values are captured before the dialog is shown, so confirm uses them as they
            // were at this point.
            boolean storeUpdate = updateInfo.isStoreUpdate();
            boolean forceUpdate = updateInfo.isForceUpdate();
            String downloadUrl = updateInfo.getDownloadUrl();
            UpdateDialog updateDialog = new UpdateDialog(activity, updateInfo, new UpdateDialog.OnUpdateDialogListener() {
                @Override
                public void onUpdateDialogConfirm(UpdateDialog dialog) {
                    // 是否分包自己处理
                    boolean subpackage = baseTemplate.pullingUpdate(activity, platformInfo, updateInfo);
                    // A true return means the template handled the update itself, and the built-in
                    // download path is skipped.
                    if (!subpackage) {
                        if (storeUpdate) {
                            InstallKit.installBrowser(activity, downloadUrl);
                        } else {
                            // The force flag is passed on to the updater; this path does not
                            // dismiss the dialog.
                            new ApkUpdater(activity, downloadUrl, updateListener).start(forceUpdate);
                        }
                    }
                }

                @Override
                public void onUpdateDialogCancel(UpdateDialog dialog) {
                    dialog.dismiss();
                    // The flag is read again from updateInfo here, rather than from the value
                    // captured earlier.
                    if (updateInfo.isForceUpdate()) {
                        SdkPlatform.api().killGame();
                    } else {
                        //继续进行游戏
                        updateListener.onNextTimes();
                    }
                }
            });
            updateDialog.show();
        }
    }
}
