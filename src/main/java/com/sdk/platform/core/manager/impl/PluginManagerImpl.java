/*
 * A manager for plugins that registers no members, so every inherited lifecycle and event callback
 * walks an empty list and has no effect.
 */
package com.sdk.platform.core.manager.impl;

import android.app.Application;

import com.sdk.platform.base.Base;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.manager.PluginManager;

import java.util.List;

public class PluginManagerImpl extends BaseManagerImpl implements PluginManager {

    public PluginManagerImpl(Application application, PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(application, platformInfo, gameInfo, callback);
    }

    @Override
    protected void initializeBases(List<Base> bases) {
    }

    @Override
    public void eventTripartite(String event, String params) {
    }
}
