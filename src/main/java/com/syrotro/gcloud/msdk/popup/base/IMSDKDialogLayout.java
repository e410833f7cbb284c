package com.syrotro.gcloud.msdk.popup.base;

import android.view.View;

/**
 * The content of one kind of popup, shown in MSDKDialogFragment.
 */
public interface IMSDKDialogLayout {
    View getLayout();

    void onDestroy();

    void onPause();

    void onResume();

    void removeFromParent();
}
