/*
 * Drives the update flow around one ApkDownloader, acting as its listener and turning each
 * download event into dialogs. start checks for Wi-Fi and, when not on Wi-Fi, first asks the user
 * to confirm; startDownload then offers to reuse or replace an existing file. A progress dialog is
 * shown during the download, completion launches installation, and failure offers to resume or
 * restart. A single MsgDialog is reused for every prompt, with its message and both buttons
 * reassigned each time it is shown.
 */
package com.sdk.platform.model.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.sdk.platform.R;
import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.InstallKit;
import com.sdk.platform.common.NetworkKit;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.model.ui.MsgDialog;
import com.sdk.platform.model.ui.UpdatingDialog;

import java.net.ProtocolException;

public class ApkUpdater implements DownloaderListener {

    private final UpdatingDialog updatingDialog;
    private final MsgDialog msgDialog;
    private final Activity activity;
    private final ApkDownloader apkDownloader;
    private final UpdateListener listener;

    public ApkUpdater(Activity activity,String url,UpdateListener listener) {
        this.activity=activity;
        this.listener=listener;
        updatingDialog = new UpdatingDialog(activity);
        msgDialog = new MsgDialog(activity);
        // The message dialog cannot be cancelled, so the user must answer through its buttons.
        msgDialog.setCancelable(false);
        // These defaults (retry message, OK dismisses, exit ends the game) hold until one of the
        // flows below replaces them.
        msgDialog.setMsg(ResKit.getRString("platform_first_dialog_retry"));
        msgDialog.setOk(ResKit.getRString("platform_ok"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        msgDialog.dismiss();
                    }
                })
                .setCancel(ResKit.getRString("platform_exit"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SdkPlatform.api().killGame();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
        // This object is the downloader's listener, so every download event comes back to the
        // methods below.
        apkDownloader = new ApkDownloader(activity, url, this);
        SdkPlatform.api().eventClient(true,"sdk_update_show","");
    }

    /**
     * forceExit picks the second button of the mobile-data prompt: either an exit that kills the
     * game, or a postpone that calls onNextTimes.
     */
    public void start(final boolean forceExit) {
        // Off Wi-Fi, the download waits for the user's consent; on Wi-Fi, it starts at once.
        if(!NetworkKit.isWifiConnected(activity)){
            String update_traffic_tips = activity.getString(R.string.platform_update_traffic_tips);
            String update_wifi_tips = activity.getString(R.string.platform_update_wifi_tips);
            String update_start = activity.getString(R.string.platform_update_start);
            msgDialog.setTitle(update_traffic_tips);
            msgDialog.setMsg(update_wifi_tips);
            msgDialog.setOk(update_start, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgDialog.dismiss();
                    startDownload();
                }
            });
            if(forceExit){
                String update_exit = activity.getString(R.string.platform_update_exit);
                msgDialog.setCancel(update_exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        msgDialog.dismiss();
                        SdkPlatform.api().killGame();
                    }
                });
            }else{
                String update_next_time = activity.getString(R.string.platform_update_next_time);
                msgDialog.setCancel(update_next_time, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onNextTimes();
                        msgDialog.dismiss();
                    }
                });

            }
            msgDialog.show();
        }else{
            startDownload();
        }
    }

    private void startDownload(){
        // An existing file may be complete or partial. OK calls startDownload, which reports
        // completion at once if the size matches the stored length and otherwise resumes. The
        // second button deletes the file and downloads from zero.
        if(apkDownloader.alreadyDownload()){
            String update_already_downloaded = activity.getString(R.string.platform_update_already_downloaded);
            String ok = activity.getString(R.string.platform_ok);
            String update_restart_download = activity.getString(R.string.platform_update_restart_download);
            msgDialog.setMsg(update_already_downloaded);
            msgDialog.setOk(ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgDialog.dismiss();
                    apkDownloader.startDownload();
                }
            });
            msgDialog.setCancel(update_restart_download, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgDialog.dismiss();
                    apkDownloader.reset();
                    apkDownloader.startDownload();
                }
            });
            msgDialog.show();
        }else{
            apkDownloader.startDownload();
        }
    }

    @Override
    public void onDownloaderStart() {
        // Also called when the file is found complete, just before onDownloaderComplete dismisses
        // this dialog.
        updatingDialog.show();
    }

    @Override
    public void onDownloaderComplete(final String path) {
        updatingDialog.dismiss();
        // Installation is launched right away; the dialog then lets the user launch it again or
        // discard the file and download it afresh.
        InstallKit.installAPK(activity,path);
        String update_click_continue = activity.getString(R.string.platform_update_click_continue);
        String update_restart_download = activity.getString(R.string.platform_update_restart_download);
        String update_download_complete = activity.getString(R.string.platform_update_download_complete);
        msgDialog.setMsg(update_download_complete);
        msgDialog.setOk(update_click_continue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here, so it stays on screen for another attempt.
                InstallKit.installAPK(activity,path);
            }
        });
        msgDialog.setCancel(update_restart_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgDialog.dismiss();
                apkDownloader.reset();
                apkDownloader.startDownload();
            }
        });
        msgDialog.show();
    }

    @Override
    public void onDownloaderLoading(long totalLength, long currentLength,long speed) {
        // Progress arrives every 500 ms on the UI thread from the downloader's timer.
        updatingDialog.update(totalLength,currentLength,speed);
    }

    @Override
    public void onDownloaderFail(Exception e) {
        updatingDialog.dismiss();
        String update_click_continue = activity.getString(R.string.platform_update_click_continue);
        String update_restart_download = activity.getString(R.string.platform_update_restart_download);
        String message;
        // Protocol errors get a fixed message. Other errors show their own localized message, such
        // as the HTTP reason phrase for a non-2xx status.
        if(e instanceof ProtocolException){
            message = activity.getString(R.string.platform_update_download_error);
        } else {
            message = e.getLocalizedMessage();
        }
        msgDialog.setMsg(message);
        // Continue resumes from the partial file; restart deletes it first.
        msgDialog.setOk(update_click_continue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgDialog.dismiss();
                apkDownloader.startDownload();
            }
        });
        msgDialog.setCancel(update_restart_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgDialog.dismiss();
                apkDownloader.reset();
                apkDownloader.startDownload();
            }
        });
        msgDialog.show();
    }

}
