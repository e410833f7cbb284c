/*
 * Base dialog that picks its theme from a DialogType and keeps the system navigation hidden when
 * shown or refocused. Normal dialogs get their width from DisplayKit once attached. Outside
 * touches never close it. Back dismisses it only while setCancelable has not turned cancellation
 * off.
 */
package com.sdk.platform.model.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.common.ResKit;

public class BaseDialog extends Dialog {

    private final Activity activity;

    private final DialogType dialogType;

    private boolean cancelable = true;

    public BaseDialog(Activity activity, DialogType dialogType) {
        // translucent_full_screen and full_screen map to platform full-screen themes. Normal uses
        // the SDK style that ResKit looks up by name.
        super(activity, DialogType.translucent_full_screen == dialogType ?
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
                DialogType.full_screen == dialogType ?
                        android.R.style.Theme_Material_Light_NoActionBar_Fullscreen :
                        ResKit.getStyle("platform.dialog"));
        this.activity = activity;
        this.dialogType = dialogType;
        setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Activity activity) {
        this(activity, DialogType.normal);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show, so the window flags apply to the dialog now on screen.
        DisplayKit.hideNavigation(getWindow());
        DisplayKit.fullscreen(getWindow());
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only normal dialogs get the DisplayKit width; the full-screen types keep their theme's
        // size.
        if (DialogType.normal == dialogType) {
            DisplayKit.dialogWidth(getWindow());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus coming back can bring the navigation back, so it is hidden again.
            DisplayKit.hideNavigation(getWindow());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (!cancelable) {
            return;
        }
        // Calls dismiss directly rather than cancel, so no cancel listener fires on back.
        dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Kept locally because onBackPressed above reads this flag.
        this.cancelable = flag;
    }

    public View rootView() {
        return findViewById(android.R.id.content);
    }

    public enum DialogType {
        normal, full_screen, translucent_full_screen
    }
}
