/*
 * Static helpers that each build and show a new AlertDialog in the Material light alert theme for
 * retry, confirmation, message, maintenance, activation and exit prompts. Every helper except
 * restrict checks the thread first and, when off the main looper, posts the same call to a new
 * main-looper Handler and returns. Button presses are passed to small listener interfaces or end
 * the game through SdkPlatform.api(). Every dialog turns off outside-touch cancelling and hides
 * navigation on its window after show(). restrict sends the typed key to NetPlatform and keeps its
 * dialog open until the server accepts the key.
 */
package com.sdk.platform.model.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.model.bean.ClientVerifyResult;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

@SuppressWarnings("WeakerAccess, unused")
public class PlatformDialog {

    /**
     * The theme used by every dialog in this class.
     */
    public static final int THEME_DIALOG = android.R.style.Theme_Material_Light_Dialog_Alert;

    /**
     * Same as the four-argument form with exit set to true, so the negative button ends the game.
     */
    public static void retry(Context context, String msg, OnRetryListener listener){
        PlatformDialog.retry(context, msg, true, listener);
    }

    public static void retry(final Context context, final String msg, final boolean exit, final OnRetryListener listener){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Each off-thread call creates its own Handler. The dialog is shown asynchronously,
            // and the caller is not told when it appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    retry(context, msg, exit, listener);
                }
            });
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, THEME_DIALOG).setTitle(ResKit.getRString("platform_information"))
                .setMessage(msg).setPositiveButton(ResKit.getRString("platform_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // AlertDialog closes itself after a button listener returns, so retry()
                        // runs with the dialog already on its way out. If the retry fails again,
                        // the listener has to show a new dialog.
                        listener.retry();
                    }
                });

        // The exit flag picks both the label and the action. When true, the button is labelled
        // exit and ends the game. When false, it is labelled from "cancel" and only closes the
        // dialog.
        builder.setNegativeButton(ResKit.getRString(exit ? "platform_exit" : "cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (exit) {
                    SdkPlatform.api().killGame();
                }
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so back cannot skip the choice between retrying and exiting.
        dialog.setCancelable(false);
        dialog.show();
        DisplayKit.hideNavigation(dialog.getWindow());
    }

    public static void confirm(final Context context, final String msg, final OnOkListener listener){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    confirm(context, msg, listener);
                }
            });
            return;
        }

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(context, THEME_DIALOG)
                        .setMessage(msg)
                        .setPositiveButton(ResKit.getRString("@android:string/ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                listener.ok();
                            }
                        });

        builder.setNegativeButton(ResKit.getRString("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // cancel() is called only for the negative button.
                listener.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        // This is the only dialog here that back can cancel. That path calls neither ok() nor
        // cancel(), because no cancel listener is set on the dialog.
        dialog.setCancelable(true);
        dialog.show();
        DisplayKit.hideNavigation(dialog.getWindow());
    }


    public static void msg(final Context context, final String msg, final OnListener onListener){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    msg(context, msg, onListener);
                }
            });
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(context, THEME_DIALOG)
                .setTitle(ResKit.getRString("platform_information")).setMessage(msg)
                .setPositiveButton(ResKit.getRString("platform_continue"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // on() runs only from the single continue button, since back and outside
                        // taps are disabled.
                        onListener.on();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        DisplayKit.hideNavigation(dialog.getWindow());
    }


    /**
     * Maintenance prompt with the same buttons as retry with exit set to true, but with the
     * maintenance title.
     */
    public static void gateway(final Context context, final String msg, final OnRetryListener listener){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    gateway(context, msg, listener);
                }
            });
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, THEME_DIALOG)
                .setTitle(ResKit.getRString("platform_game_maintenance")).setMessage(msg)
                .setPositiveButton(ResKit.getRString("platform_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.retry();
                    }
                });

        builder.setNegativeButton(ResKit.getRString("platform_exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SdkPlatform.api().killGame();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        DisplayKit.hideNavigation(dialog.getWindow());
    }


    /**
     * Unlike the other helpers, this method does not re-post itself and builds views directly, so
     * it must be called on the main thread. The token is forwarded unchanged to clientRestrict
     * along with the typed key.
     */
    public static void restrict(final Context context, final String token, final OnActivateListener activateListener){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, THEME_DIALOG)
                .setTitle(ResKit.getRString("platform_activate_enter"));

        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Applies 20 dp of padding, converted to pixels, on all four sides around the input field.
        final int padding = DisplayKit.dip2px(20.0F);
        layout.setPadding(padding, padding, padding, padding);

        // Built from the builder's themed context so that the field matches the dialog theme.
        final EditText editText = new EditText(builder.getContext());
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The capital-letters flag only sets the keyboard mode. The text is sent exactly as typed,
        // so a key entered in lowercase is sent in lowercase.
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        layout.addView(editText);

        // The positive button is given a null listener here and is rewired after show(). The
        // negative button calls onCancel(), and AlertDialog then closes the dialog.
        builder.setView(layout).setPositiveButton(ResKit.getRString("platform_ok"), null).setNegativeButton(ResKit.getRString("@android:string/cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activateListener.onCancel();
            }
        });

        final AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        DisplayKit.hideNavigation(alertDialog.getWindow());

        // Set after show() so an invalid key does not close the dialog.
        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // This replaces the button's default handling, so pressing it never closes the dialog by
        // itself. Only a successful server result dismisses it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = editText.getText().toString();
                // A key must be at least 6 characters long. For example, "AB12C" (5) shows the
                // format-error toast and no request is sent, while "AB12CD" is sent to the server.
                if (!TextUtils.isEmpty(key) && key.length() >= 6) {
                    NetPlatform.me().clientRestrict(token, key, new OkResultListener<ClientVerifyResult, Object>() {
                        @Override
                        public void onResult(OKR<ClientVerifyResult, Object> okr) {
                            if (okr.ok()) {
                                ClientVerifyResult data = okr.getData();
                                // On success the dialog is dismissed first, then the success toast
                                // is shown, then onSuccess receives the result data.
                                alertDialog.dismiss();
                                Toast.makeText(context, ResKit.getRString("platform_activate_success"), Toast.LENGTH_SHORT).show();
                                activateListener.onSuccess(data);
                            } else {
                                // On failure the dialog stays open and the server's message is
                                // shown, so the user can edit the key and press the button again.
                                Toast.makeText(context, okr.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                else {
                    Toast.makeText(context, ResKit.getRString("platform_activate_format_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Same prompt as Dialogs.exit, but it builds a new AlertDialog each time instead of reusing a
     * shared one.
     */
    public static void exit(final Context context){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    exit(context);
                }
            });
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, THEME_DIALOG)
                .setTitle(ResKit.getRString("platform_exit")).setMessage(ResKit.getRString("platform_exit_game"))
                .setPositiveButton(ResKit.getRString("platform_continue"), new DialogInterface.OnClickListener() {
                    // The empty listener still lets the continue button close the dialog, because
                    // AlertDialog dismisses itself after any button listener.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        builder.setNegativeButton(ResKit.getRString("platform_exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SdkPlatform.api().killGame();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        DisplayKit.hideNavigation(dialog.getWindow());
    }


    /**
     * Used by restrict. onSuccess follows a successful server check and comes after the dialog is
     * dismissed, while onCancel follows the negative button.
     */
    public interface OnActivateListener{
        void onSuccess(final ClientVerifyResult result);

        void onCancel();
    }

    public interface OnRetryListener{
        void retry();
    }

    /**
     * Used by confirm. Back-key cancellation reaches neither method.
     */
    public interface OnOkListener {
        void ok();

        void cancel();
    }

    /**
     * Used by msg and called when its single continue button is pressed.
     */
    public interface OnListener {
        void on();
    }
}
