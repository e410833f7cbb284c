/*
 * Asks the user whether to install an update, shows its message, and passes both choices to an
 * OnUpdateDialogListener without dismissing itself. When the update is forced, the cancel button
 * reads as exit and Back does nothing; otherwise Back counts as cancel.
 */
package com.sdk.platform.model.ui;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.platform.R;
import com.sdk.platform.model.bean.launch.Update;

public class UpdateDialog extends BaseDialog implements View.OnClickListener{
    private final Update update;
    /**
     * Called without a null check, so it must not be null.
     */
    private final OnUpdateDialogListener listener;
    private final Button confirmButton;
    private final Button cancelButton;

    public UpdateDialog(Activity activity, Update update, OnUpdateDialogListener listener) {
        super(activity);
        this.update = update;
        this.listener = listener;
        setContentView(R.layout.platform_dialog_update);

        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        TextView msgTextView = findViewById(R.id.text_msg);
        msgTextView.setText(update.getUpdateMsg());

        // A forced update relabels cancel as exiting instead of putting the update off.
        final int cancelText = update.isForceUpdate() ? R.string.platform_update_exit : R.string.platform_update_next_time;
        cancelButton.setText(cancelText);
    }

    @Override
    public void onBackPressed() {
        // A forced update ignores Back, so the dialog can only be left through its buttons.
        if (!update.isForceUpdate()) {
            listener.onUpdateDialogCancel(this);
        }
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            // Keeps the screen awake while the dialog is showing.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            listener.onUpdateDialogConfirm(this);
        } else if (v == cancelButton) {
            listener.onUpdateDialogCancel(this);
        }
    }

    public interface OnUpdateDialogListener {
        void onUpdateDialogConfirm(UpdateDialog updateDialog);

        void onUpdateDialogCancel(UpdateDialog updateDialog);
    }
}
