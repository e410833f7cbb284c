package com.belmeno.mgpa.common.constant;

/**
 * Where an event for the game comes from.
 */
public enum EventSource {
    VENDOR,
    PRE_DOWNLOAD_SERVICE
}
