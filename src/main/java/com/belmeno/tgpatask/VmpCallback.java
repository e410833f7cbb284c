package com.belmeno.tgpatask;

/**
 * Implemented by the game: receives the JSON or text results of local tasks, monitors and QoS.
 */
public interface VmpCallback {
    int notifySystemInfo(String info);
}
