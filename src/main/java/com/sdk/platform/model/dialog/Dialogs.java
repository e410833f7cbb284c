/*
 * Keeps one reusable message dialog per Activity and shows it in three forms: initialization
 * retry, plain message and exit confirmation. Each of initialize, msg and exit re-posts itself to
 * the main looper when called from another thread, then reconfigures the shared dialog and shows
 * it. Their buttons dismiss the dialog and then call the caller's listener or end the game through
 * SdkPlatform.api(). Five taps on the dialog title followed by a long press open a separate system
 * dialog that shows the device id and can copy it to the clipboard.
 */
package com.sdk.platform.model.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.model.ui.MsgDialog;

@SuppressWarnings("WeakerAccess")
public class Dialogs {
    /**
     * Eagerly created single instance returned by me(), so the dialog field and tap counter below
     * are shared by every caller.
     */
    private static final Dialogs me = new Dialogs();

    public static Dialogs me(){
        return me;
    }

    /**
     * Bound to the main looper so that off-thread calls to initialize, msg and exit can re-post
     * themselves and do all view work on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created once per activity and reused by initialize, msg and exit, so whatever one call leaves on it
     * (title, hidden cancel button) is still there for the next.
     */
    private MsgDialog msgDialog;

    // Taps on the dialog title; after enough taps a long press shows the device id.
    private int timesDevice = 0;

    /**
     * Builds the dialog on first use and again whenever a different Activity is passed.
     */
    private MsgDialog createMsgDialog(final Activity activity){
        // This compares references, so a new Activity instance, even of the same class, gets a
        // fresh dialog with fresh listeners, and the dialog built for the old Activity is dropped.
        if (msgDialog == null || msgDialog.getActivity() != activity){
            msgDialog = new MsgDialog(activity);
            // With cancel disabled the back key cannot close the dialog, so the user has to press
            // one of its buttons.
            msgDialog.setCancelable(false);
            TextView textView = msgDialog.getTitleLayout().getTextView();

            textView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The counter is never reset by tapping, only by a long press that reaches the
                    // threshold, so taps add up across dialogs and calls.
                    timesDevice++;
                }
            });

            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Example: five taps bring timesDevice to 5, and the next long press resets it
                    // to 0 and shows the id. With four taps the long press does nothing.
                    if (timesDevice >= 5){
                        timesDevice = 0;

                        // The id is read at the moment of the press and not when the dialog is
                        // built.
                        final String deviceId = SdkPlatform.param().deviceId();
                        Dialogs.device(view.getContext(), deviceId);
                    }
                    return false;
                }
            });
        }
        return msgDialog;
    }

    public void initialize(final Activity activity, final String msg, final OnOkListener onOkListener){
        // When called off the main thread, the call returns at once and the dialog appears later,
        // once the posted runnable runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Dialogs.this.initialize(activity, msg, onOkListener);
                }
            });
            return;
        }

        final MsgDialog initDialog = createMsgDialog(activity);
        initDialog.setMsg(msg);
        initDialog.setOk(ResKit.getRString("platform_retry"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before ok() runs, so the listener can call initialize
                // again and reuse the same dialog instance.
                initDialog.dismiss();
                onOkListener.ok();
            }
        }).setCancel(ResKit.getRString("platform_exit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog.dismiss();
                SdkPlatform.api().killGame();
            }
        });
        initDialog.show();
    }

    public void msg(final Activity activity, final String title, final String msg){
        if (Looper.myLooper() != Looper.getMainLooper()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Dialogs.this.msg(activity, title, msg);
                }
            });
            return;
        }

        final MsgDialog initDialog = createMsgDialog(activity);
        // This dialog has one button: Ok only dismisses it, and no caller listener is invoked.
        initDialog.hideCancel();
        initDialog.setTitle(title);
        initDialog.setMsg(msg);
        initDialog.setOk(ResKit.getRString("platform_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog.dismiss();
            }
        });
        initDialog.show();
    }

    public void exit(final Activity activity){
        if (Looper.myLooper() != Looper.getMainLooper()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Dialogs.this.exit(activity);
                }
            });
            return;
        }

        final MsgDialog exitDialog = createMsgDialog(activity);
        exitDialog.setTitle(ResKit.getRString("platform_exit"));
        exitDialog.setMsg(ResKit.getRString("platform_exit_game"));
        // Here Ok means keep playing and only closes the dialog. The cancel button labelled exit
        // ends the game.
        exitDialog.setOk(ResKit.getRString("platform_continue"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        }).setCancel(ResKit.getRString("platform_exit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                SdkPlatform.api().killGame();
            }
        });
        exitDialog.show();
    }

    /**
     * Static and independent of the shared MsgDialog. It builds a new AlertDialog from the given
     * context on every call.
     */
    public static void device(final Context context, final String deviceId){
        final AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(deviceId)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any exception from the clipboard service is caught, and its localized
                        // message is shown as a toast in place of the confirmation.
                        try {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Label", deviceId);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, android.R.string.ok, Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e){
                            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

        // Back and outside taps are both disabled, so only Copy or Cancel can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayKit.hideNavigation(dialog.getWindow());
    }

    /**
     * Implemented by callers of initialize and called after the retry button has dismissed the
     * dialog.
     */
    public interface OnOkListener {
        void ok();
    }

    public interface OnCancelListener {
        void cancel();
    }

}
