package com.tencent.gcloud.gpm.messageobserver;

import com.tencent.gcloud.gpm.utils.Platform;

/**
 * Sends each message to the engine's callback methodName through the engine adapter.
 */
public class GeneralObserver implements IMessageObserver {
    private final String mMethodName;
    private final boolean mRunOnUiThread;

    public GeneralObserver(String methodName, boolean runOnUiThread) {
        mMethodName = methodName;
        mRunOnUiThread = runOnUiThread;
    }

    @Override
    public void onMessage(String message) {
        Platform.get().sendMessage(new ObserverMessage(mMethodName, message, mRunOnUiThread));
    }
}
