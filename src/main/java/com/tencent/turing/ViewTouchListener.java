package com.tencent.turing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sees each touch event a hooked View receives.
 */
public interface ViewTouchListener {
    void onTouch(View view, MotionEvent event);
}
