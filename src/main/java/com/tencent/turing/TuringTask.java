package com.tencent.turing;

/**
 * A job for the module's executor; what doRun throws goes to handleCatchException.
 */
public abstract class TuringTask implements Runnable {

    public abstract void doRun();

    public void handleCatchException(Throwable t) {
    }

    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable t) {
            handleCatchException(t);
        }
    }
}
