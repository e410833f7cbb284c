/*
 * Callback for when the user postpones an update from ApkUpdater's prompt.
 */
package com.sdk.platform.model.update;

public interface UpdateListener {

    void onNextTimes();

}
