package com.tencent.turing;

import android.view.MotionEvent;

import com.tencent.turingsmi.sdk.ITuringTouchListener;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

/**
 * Posts a touch wrapper's events to the dispatcher under the wrapper's key.
 */
public class DispatcherTouchListener implements ITuringTouchListener {
    private final TouchDispatcher dispatcher;

    public DispatcherTouchListener(TouchDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTouch(ITuringTouchWrapper source, MotionEvent event) {
        dispatcher.postEvent(dispatcher.keyOf(source), event);
    }
}
