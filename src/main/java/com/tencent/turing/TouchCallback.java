package com.tencent.turing;

import android.view.MotionEvent;

/**
 * Receives the touch events of one registered source on the dispatch thread.
 */
public interface TouchCallback {
    void onTouch(MotionEvent event, HandlerProvider provider);
}
