package com.sdk.platform.provider;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.sdk.platform.SdkPlatform;

/**
 * File provider of the SDK (authority "<package>.provider.PlatformProvider", paths in
 * xml/platform_provider_paths). It also builds the SDK when the app's Application is not
 * TemplateApp.
 */
public class PlatformProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        SdkPlatform.initLifecycle(getContext(), (Application) getContext().getApplicationContext());
        return super.onCreate();
    }
}
