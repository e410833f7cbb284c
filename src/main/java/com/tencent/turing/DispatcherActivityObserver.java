package com.tencent.turing;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Posts an Activity's touch events to the dispatcher under the Activity's class name.
 */
public class DispatcherActivityObserver implements ActivityTouchObserver {
    private final TouchDispatcher dispatcher;

    public DispatcherActivityObserver(TouchDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTouch(Activity activity, MotionEvent event) {
        dispatcher.postEvent(activity.getClass().getName(), event);
    }
}
