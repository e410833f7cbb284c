package com.belmeno.mgpa.bgdownload.strategy;

import com.belmeno.mgpa.bgdownload.core.PreDownloadCore;
import com.belmeno.mgpa.bgdownload.strategy.peace.PeaceDownloadStrategy;

import java.util.List;

/**
 * Picks the first downloader of the cloud config's list that this device supports; OWN when none is.
 */
public class DownloaderFactory {
    public static AbsDownloadCore create(List<DownloaderLibType> libTypes) {
        for (DownloaderLibType type : libTypes) {
            if (type == DownloaderLibType.OWN) {
                return PreDownloadCore.getInstance();
            }
            if (type == DownloaderLibType.PEACE) {
                PeaceDownloadStrategy peace = new PeaceDownloadStrategy();
                if (peace.isSupported()) {
                    return peace;
                }
            }
        }
        return PreDownloadCore.getInstance();
    }
}
