package com.belmeno.mgpa.bgdownload;

/**
 * Who drives the pre-download. NONE keeps the downloader closed; ROM is another app bound to the service.
 */
public enum CtrlRole {
    NONE, ROM
}
