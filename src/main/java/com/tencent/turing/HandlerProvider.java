package com.tencent.turing;

import android.os.Handler;

/**
 * Gives the handler of the thread that runs the touch callbacks.
 */
public interface HandlerProvider {
    Handler getHandler();
}
