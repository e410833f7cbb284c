package com.belmeno.mgpa.bgdownload.callback;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * The pre-download's progress for the game side. The game's channel is not part of this bundle, so the
 * progress and the job info go to the log.
 */
public class BgDownloadCallback {
    private static final String TAG = "MGPA-BgDownloadCallback";
    private static final BgDownloadCallback INSTANCE = new BgDownloadCallback();

    public static BgDownloadCallback getInstance() {
        return INSTANCE;
    }

    /**
     * @param progress 0-100, or -1 when there is no job
     */
    public void onTotalProgressChange(int progress) {
        LogUtil.i(TAG, "total progress " + progress);
    }

    public void notifyCurrentBgDownloadInfo(String info) {
        LogUtil.i(TAG, "info " + info);
    }
}
