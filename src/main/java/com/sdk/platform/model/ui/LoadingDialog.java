/*
 * Indeterminate progress dialog that back and outside touches do not close. It keeps the
 * navigation hidden and draws on a transparent background. An optional Listener is told through
 * onCancel whenever the dialog is dismissed or cancelled.
 */
package com.sdk.platform.model.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.sdk.platform.common.DisplayKit;

public class LoadingDialog extends ProgressDialog {

    public interface Listener {
        void onCancel();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Material_Dialog_NoActionBar);
        setIndeterminate(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Every dismissal reports onCancel, including a plain dismiss(). The listener field is
        // read at that moment, so it may be set after construction or left null.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DisplayKit.hideNavigation(getWindow());
        }
    }

    @Override
    public void show() {
        super.show();

        DisplayKit.hideNavigation(getWindow());

        Window window = getWindow();
        // The background is replaced after show, once the window is set up.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Left empty so the back key never closes the spinner.
     */
    @Override
    public void onBackPressed() {
    }
}
