package com.sdk.platform.common;

import android.app.Application;

public class AllKit {

    //初始化各工具类的上下文
    public static void initAll(Application application) {
        ResKit.initialize(application);
        FileKit.initialize(application);
        DisplayKit.initialize(application);
    }
}
