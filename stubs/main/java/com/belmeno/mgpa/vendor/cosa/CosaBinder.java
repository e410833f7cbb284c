// Stand-in for the binder of a phone maker's Cosa game service: what the service answers.
package com.belmeno.mgpa.vendor.cosa;

public interface CosaBinder {
    String getStrategySupport();

    String getSystemData(String request);

    void updateGameInfo(String json);

    void registerCallback(CosaDataCallback callback);
}
