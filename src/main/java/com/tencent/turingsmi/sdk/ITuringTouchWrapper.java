package com.tencent.turingsmi.sdk;

/**
 * Implemented by the game for a surface whose touches reach neither an Activity nor a View.
 */
public interface ITuringTouchWrapper {
    /**
     * @return whether the wrapper took the listener
     */
    boolean onTuringTouchListener(ITuringTouchListener listener);
}
