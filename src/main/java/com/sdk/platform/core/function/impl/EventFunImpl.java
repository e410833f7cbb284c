/*
 * Forwards event reporting to a single WsEvent built from the platform info, the game info and the
 * shared HTTP header. initSDK creates it, gameStarted marks it online, and offline, event and
 * onDestroy pass straight through to it. Until initSDK has run, each of these calls does nothing
 * beyond its super call, so events sent earlier are dropped rather than queued.
 */
package com.sdk.platform.core.function.impl;

import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.EventFun;
import com.sdk.platform.core.function.impl.other.WsEvent;
import com.sdk.platform.network.PlatformHttp;
import com.sdk.platform.network.SdkHeader;

public class EventFunImpl extends BaseFunc implements EventFun {

    private WsEvent wsEvent;

    public EventFunImpl(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }

    @Override
    public void initSDK() throws Exception {
        // The guard keeps a repeated initSDK call from replacing an existing WsEvent.
        if (this.wsEvent == null) {
            SdkHeader header = PlatformHttp.me().getSdkHeader();
            this.wsEvent = new WsEvent(this.platformInfo, header, this.gameInfo);
        }
    }

    @Override
    public void gameStarted() {
        super.gameStarted();
        if (this.wsEvent != null) {
            this.wsEvent.online();
        }
    }

    @Override
    public void offline() {
        if (this.wsEvent != null) {
            this.wsEvent.offline();
        }
    }

    @Override
    public void event(String event, String data) {
        if (this.wsEvent != null) {
            this.wsEvent.event(event, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.wsEvent != null) {
            this.wsEvent.destroy();
        }
    }
}
