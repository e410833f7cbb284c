package com.belmeno.mgpa.bgdownload.strategy;

/**
 * The downloaders the cloud config may name: OWN is PreDownloadCore, PEACE the game's own downloader; KOG has
 * no strategy in this bundle.
 */
public enum DownloaderLibType {
    OWN, PEACE, KOG
}
