/*
 * Fans every lifecycle and SDK-event callback out to an ordered list of Base members, which a
 * subclass fills in initializeBases. The list is built once, in the constructor, and each callback
 * walks it in insertion order. Only initSDK catches member exceptions; in every other callback a
 * throw stops the loop, and members later in the list miss that call. Subclasses find a member by
 * type with getBaseClass, and can load an optional member by class name with createBaseClass.
 */
package com.sdk.platform.core.manager.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.sdk.platform.base.Base;
import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.manager.BaseManager;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.bean.launch.PlatformProduct;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseManagerImpl implements BaseManager {

    /**
     * Owned by this class and filled only through initializeBases. Its order sets both the
     * dispatch order and which member getBaseClass returns first.
     */
    private final List<Base> bases = new ArrayList<>();

    protected final Application application;
    protected final PlatformInfo platformInfo;
    protected final GameInfo gameInfo;
    protected final SdkCallback callback;

    public BaseManagerImpl(Application application, PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        this.application = application;
        this.platformInfo = platformInfo;
        this.gameInfo = gameInfo;
        this.callback = callback;
        // This runs during the superclass constructor, before the subclass's own constructor body.
        // A subclass field set here is kept only if it has no initializer of its own, because an
        // initializer would overwrite it afterwards.
        initializeBases(bases);
    }

    /**
     * Reads the holder's activity at each call, so the result depends on which activity is current
     * then.
     */
    protected Activity getActivity() {
        return PlatformHolder.getActivity();
    }

    @SuppressWarnings("unused")
    protected Application getApplication() {
        return PlatformHolder.getApplication();
    }

    protected abstract void initializeBases(List<Base> bases);

    @Override
    public void attachAppBaseContext(Context base, Application application) {
        for (Base member : bases) {
            member.attachAppBaseContext(base, application);
        }
    }

    @Override
    public void onAppCreate() {
        for (Base member : bases) {
            member.onAppCreate();
        }
    }

    @Override
    public void attachBaseContext(Context base, Activity activity) {
        for (Base member : bases) {
            member.attachBaseContext(base, activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (Base member : bases) {
            member.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (Base member : bases) {
            member.onStart();
        }
    }

    @Override
    public void onRestart() {
        for (Base member : bases) {
            member.onRestart();
        }
    }

    @Override
    public void onResume() {
        for (Base member : bases) {
            member.onResume();
        }
    }

    @Override
    public void onPause() {
        for (Base member : bases) {
            member.onPause();
        }
    }

    @Override
    public void onStop() {
        for (Base member : bases) {
            member.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Base member : bases) {
            member.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Base member : bases) {
            member.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (Base member : bases) {
            member.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (Base member : bases) {
            member.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (Base member : bases) {
            member.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (Base member : bases) {
            member.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Base member : bases) {
            member.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void initSDK(Launch launch) {
        for (Base member : bases) {
            // Each member's initSDK is guarded on its own, so one failing member is logged and the
            // rest still initialize.
            try {
                member.initSDK(launch);
            } catch (Exception exception) {
                PlatformLog.e(exception);
            }
        }
    }

    @Override
    public void loginSuccess(boolean isCache) {
        for (Base member : bases) {
            member.loginSuccess(isCache);
        }
    }

    @Override
    public void paySuccess(String orderId, PlatformProduct product) {
        for (Base member : bases) {
            member.paySuccess(orderId, product);
        }
    }

    @Override
    public void tripartiteEvent(String event, String params) {
        for (Base member : bases) {
            // The manager-level tripartiteEvent is passed to each member's eventTripartite.
            member.eventTripartite(event, params);
        }
    }

    @Override
    public void roleCreate() {
        for (Base member : bases) {
            member.roleCreate();
        }
    }

    @Override
    public void roleUpgrade() {
        for (Base member : bases) {
            member.roleUpgrade();
        }
    }

    @Override
    public void gameStarted() {
        for (Base member : bases) {
            member.gameStarted();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getBaseClass(Class<T> clazz) {
        for (Base member : bases) {
            if (clazz.isAssignableFrom(member.getClass())) {
                return (T) member;
            }
        }
        return null;
    }

    protected Base createBaseClass(String classPath, PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        try {
            //创建功能类实例
            Class<BaseFunc> parentName = BaseFunc.class;
            // A missing class throws ClassNotFoundException, which is caught below, and the method
            // then returns null.
            Class<?> subclass = Class.forName(classPath);
            // The class must be a BaseFunc and must have a public (PlatformInfo, GameInfo,
            // SdkCallback) constructor; a class that is not a BaseFunc returns null without a log
            // entry.
            if (parentName.isAssignableFrom(subclass)) {
                Base base = (Base) subclass.getConstructor(PlatformInfo.class, GameInfo.class,
                        SdkCallback.class).newInstance(platformInfo, gameInfo, callback);
                Log.d("SDKPlatform", "Create base:" + classPath);
                return base;
            }
        } catch (Throwable e) {
            // The cause is unwrapped because failures inside the constructor come wrapped by
            // reflection.
            PlatformLog.e((e.getCause() != null ? e.getCause() : e).getMessage());
        }
        return null;
    }
}
