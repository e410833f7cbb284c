/*
 * Shows download progress for an update: the total size, the speed, a progress bar and a percent
 * label. The owner calls update with byte counts as the download goes on, and until then the size
 * and speed labels read 0MB. Back is ignored, so the user cannot close the dialog.
 */
package com.sdk.platform.model.ui;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdk.platform.R;
import com.sdk.platform.common.FileKit;

public class UpdatingDialog extends BaseDialog {
    private final TextView sizeView;
    private final TextView speedView;
    private final TextView progressView;
    private final ProgressBar progressBar;

    public UpdatingDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.platform_dialog_updating);
        sizeView = findViewById(R.id.text_size);
        speedView = findViewById(R.id.text_speed);
        progressView = findViewById(R.id.text_progress);
        progressBar = findViewById(R.id.progress_bar);

        // Both strings are format patterns with one placeholder for a size text.
        String currentSizeText = getActivity().getString(R.string.platform_update_current_size);
        String currentSpeedText = getActivity().getString(R.string.platform_update_current_speed);

        String currentSize = String.format(currentSizeText, "0MB");
        String currentSpeed = String.format(currentSpeedText, "0MB");
        sizeView.setText(currentSize);
        speedView.setText(currentSpeed);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The size label shows totalBytes, not the bytes done so far.
     */
    public void update(long totalBytes, long currentBytes, long speedBytes) {
        String currentSizeText = getActivity().getString(R.string.platform_update_current_size);
        String currentSpeedText = getActivity().getString(R.string.platform_update_current_speed);

        String currentSize = String.format(currentSizeText, FileKit.byteCountToDisplaySize(totalBytes));
        String currentSpeed = String.format(currentSpeedText, FileKit.byteCountToDisplaySize(speedBytes));
        sizeView.setText(currentSize);
        speedView.setText(currentSpeed);

        int progress = 0;
        // The division is skipped when either count is 0, which also avoids dividing by zero.
        if (currentBytes != 0 && totalBytes != 0) {
            // Multiplying in long before dividing keeps the precision: 5,000,000 of 20,000,000
            // bytes gives 500,000,000 / 20,000,000 = 25.
            progress = (int) (currentBytes * 100 / totalBytes);
        }
        progressBar.setProgress(progress);

        String progressText = progress + "%";
        progressView.setText(progressText);
    }
}
