package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.callback.BgDownloadCallback;

/**
 * The hotfix downloader's name for BgDownloadCallback.
 */
public class BgDownloadNotifier {
    public static class Holder {
        public static BgDownloadCallback getInstance() {
            return BgDownloadCallback.getInstance();
        }
    }
}
