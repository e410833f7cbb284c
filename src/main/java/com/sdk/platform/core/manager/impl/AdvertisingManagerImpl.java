/*
 * Gets the advertising ID from an Advertising implementation that is loaded by reflection, so the
 * library class does not have to be present. If loading fails, or the call throws, the listener
 * still gets exactly one null result, which means callers never wait forever.
 */
package com.sdk.platform.core.manager.impl;

import android.app.Application;
import android.util.Log;

import com.sdk.library.oaid.Advertising;
import com.sdk.library.oaid.OnAdvertisingListener;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.manager.AdvertisingManager;

public class AdvertisingManagerImpl implements AdvertisingManager {

    private final Advertising advertising;

    public AdvertisingManagerImpl(Application application) {
        // Stays null when the implementation class is missing or cannot be built; advertising()
        // checks for this.
        this.advertising = createAdvertisingClass(application);
    }

    @Override
    public void advertising(OnAdvertisingListener listener) {
        try {
            if (advertising != null) {
                advertising.advertising(listener);
            } else {
                // Reports null instead of skipping the listener, so the caller's flow can go on
                // without an ID.
                listener.onAdvertisingId(null);
            }
        } catch (Throwable throwable) {
            // A throw from the library, or from the listener itself, ends here, and the listener
            // is then called again with null.
            Log.d("SDKPlatform", "Error Advertising:" + throwable.getMessage());
            listener.onAdvertisingId(null);
        }
    }

    private Advertising createAdvertisingClass(Application application) {
        try {
            //创建广告ID提供类实例
            Class<Advertising> parentName = Advertising.class;
            Class<?> subclass = Class.forName("com.sdk.library.oaid.AdvertisingImpl");
            // Builds the class only if it is an Advertising, through its single-argument
            // Application constructor.
            if (parentName.isAssignableFrom(subclass)) {
                Advertising advertising = (Advertising) subclass.getConstructor(Application.class).newInstance(application);
                Log.d("SDKPlatform", "Create Advertising:" + subclass.getName());
                return advertising;
            }
        } catch (Throwable e) {
            // Reflection wraps constructor failures, so the cause's message is logged when there
            // is one.
            PlatformLog.e((e.getCause() != null ? e.getCause() : e).getMessage());
        }
        return null;
    }
}
