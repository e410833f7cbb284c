package com.tencent.turing;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Sees each touch event an Activity's window dispatches.
 */
public interface ActivityTouchObserver {
    void onTouch(Activity activity, MotionEvent event);
}
