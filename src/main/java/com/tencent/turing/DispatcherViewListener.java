package com.tencent.turing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Posts a View's touch events to the dispatcher under the View's key.
 */
public class DispatcherViewListener implements ViewTouchListener {
    private final TouchDispatcher dispatcher;

    public DispatcherViewListener(TouchDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        dispatcher.postEvent(dispatcher.keyOf(view), event);
    }
}
