package com.belmeno.tgpatask.transceivertool.local;

import java.util.ArrayList;

/**
 * Implemented by the game: receives the results of the delay, loss and bandwidth detections.
 */
public interface NetworkInfoCallback {
    void notifyDelayInfo(ArrayList<NetworkInfo> infos);

    /**
     * {"result":bool,"message":"..","data":{"bandwidth":kbit/s}}
     */
    void notifyBandwidth(String result);
}
