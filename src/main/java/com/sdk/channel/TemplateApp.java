/*
 * Application class that lets the parent application attach first, then gives the base context and
 * itself to SdkPlatform's lifecycle, and forwards app creation to that lifecycle.
 */
package com.sdk.channel;

import android.content.Context;

import com.ace.gshell.AceApplication;
import com.sdk.platform.SdkPlatform;

public class TemplateApp extends AceApplication {
    public TemplateApp() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SdkPlatform.initLifecycle(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkPlatform.lifecycle().onAppCreate();
    }

    public TemplateApp(int i) {
        super(0);
    }
}
