// Stand-in for the thread-backtrace library behind libApmBacktrace (reached only once that library loads): it traces nothing.
package com.tencent.gcloud.gpm.matrix.backtrace;

import android.content.Context;

public class Backtrace {
    private static final Backtrace sInstance = new Backtrace();

    public static Backtrace instance() {
        return sInstance;
    }

    public Backtrace configure(Context context) {
        return this;
    }

    public void commit() {
    }
}
