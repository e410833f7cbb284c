package com.belmeno.mgpa.bgdownload;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.strategy.AbsDownloadCore;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

/**
 * The front of the pre-download: it holds the config and the downloader that the cloud config chose, and
 * hands each request to that downloader. Until one is chosen, init fails.
 */
public class BgPreDownloadManager {
    public static PreDownloadConfig mConfig = new PreDownloadConfig(false, "", 0, "", CtrlRole.NONE, false);

    private static final BgPreDownloadManager INSTANCE = new BgPreDownloadManager();

    private volatile AbsDownloadCore downloadCore;

    public static BgPreDownloadManager getInstance() {
        return INSTANCE;
    }

    public boolean init(PreDownloadConfig config) {
        mConfig = config;
        return downloadCore != null;
    }

    public void setDownloadCore(AbsDownloadCore core) {
        downloadCore = core;
    }

    public DownloaderLibType getChooseDownloader() {
        return downloadCore == null ? null : downloadCore.getDownloaderLibType();
    }

    public void onCreate(Service service) {
        downloadCore.onCreate(service);
    }

    public void onDestroy(Service service) {
        if (downloadCore != null) {
            downloadCore.onDestroy(service);
        }
    }

    /**
     * Fetches the job when none is pending, then downloads it.
     */
    public void startFollow() {
        downloadCore.resumeDownload();
    }

    public void stop() {
        if (downloadCore != null) {
            downloadCore.stop();
        }
    }

    public void updateTask() {
        if (downloadCore != null) {
            downloadCore.fetchInfo();
        }
    }

    public void cleanPreDownloadFile(String[] fileNames) {
        if (downloadCore != null) {
            downloadCore.deletePreDownloadFiles(fileNames);
        }
    }

    public PreDownloadJobInfo getTasks() {
        return new PreDownloadJobInfo(downloadCore.job, downloadCore.queryTask(true));
    }

    public long getDownloadedSize() {
        return downloadCore == null ? 0 : downloadCore.getDownloadedSize();
    }

    public void registerDownloadStatusListener(IPreDownloadJobListener listener) {
        downloadCore.listeners.add(listener);
    }

    public void unregisterDownloadStatusListener(IPreDownloadJobListener listener) {
        if (downloadCore != null) {
            downloadCore.listeners.remove(listener);
        }
    }
}
