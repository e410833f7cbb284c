/*
 * Callback pair fired before and after a network operation.
 */
package com.sdk.platform.network.okhttp.listener;

/**
 * 功能：网络状态回调
 **/
public interface OkStatusListener {
    void onBefore();

    void onAfter();
}
