/*
 * Reports whether lock() is called again within 2000 ms of the previous call, or of construction.
 * Every call restarts that window under the instance's monitor.
 */
package com.sdk.platform.model.other;

public class SyncLock {

    private static final long TIME = 2000;
    private long timeMillis = System.currentTimeMillis();

    public boolean lock() {
        synchronized (this) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: calls at 0 ms and then 1500 ms return true. A further call at 4000 ms
            // returns false.
            if (currentTimeMillis - timeMillis <= TIME) {
                timeMillis = currentTimeMillis;
                return true;
            } else {
                timeMillis = currentTimeMillis;
                return false;
            }
        }
    }
}
