package com.tencent.turing;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands a result to a waiting sendAndWait. It wakes the caller through the lock alone, never the
 * client, which sendAndWait holds while it waits.
 */
public class SyncCallbackAdapter implements Request.ResultCallback {
    private final AtomicBoolean timedOut;
    private final AtomicReference<TuringResult> out;
    private final Object lock;

    public SyncCallbackAdapter(TuringClient client, AtomicBoolean timedOut, AtomicReference<TuringResult> out, Object lock) {
        this.timedOut = timedOut;
        this.out = out;
        this.lock = lock;
    }

    @Override
    public void onResult(TuringResult result) {
        synchronized (lock) {
            if (!timedOut.get()) {
                out.set(result);
            }
            lock.notifyAll();
        }
    }
}
