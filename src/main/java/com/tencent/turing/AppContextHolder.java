package com.tencent.turing;

import android.content.Context;

/**
 * The application context the client works in.
 */
public final class AppContextHolder {
    private static volatile Context sContext;

    private AppContextHolder() {
    }

    public static Context get() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
