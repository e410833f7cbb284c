package com.tencent.turingsmi.sdk;

import android.view.MotionEvent;

/**
 * Handed to a touch wrapper; the wrapper reports each of its touch events here, with itself as the source.
 */
public interface ITuringTouchListener {
    void onTouch(ITuringTouchWrapper source, MotionEvent event);
}
