package com.tencent.turing;

import android.util.Log;

/**
 * The module's exception handler: logs the exception and keeps it as a crash record.
 */
public class Reporter {
    private final TuringEnvironment env;

    public Reporter(TuringEnvironment env) {
        this.env = env;
    }

    public void handleCatchException(Throwable t, String token) {
        Log.w("TuringSMI", token, t);
        ReportManager.getInstance().reportCrash(env, t, token);
    }
}
