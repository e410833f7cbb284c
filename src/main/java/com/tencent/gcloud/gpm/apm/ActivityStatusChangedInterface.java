package com.tencent.gcloud.gpm.apm;

/**
 * Told when the app goes to the background, comes back, and when its last activity is gone.
 */
public interface ActivityStatusChangedInterface {
    void backgroud();

    void foreground();

    void onDestroy();
}
