/*
 * Declares the contract for getting an advertising ID, which is delivered to a listener.
 */
package com.sdk.platform.core.manager;

import com.sdk.library.oaid.OnAdvertisingListener;

public interface AdvertisingManager {

    /**
     * 获取广告ID
     *
     * @param listener 广告ID监听
     */
    void advertising(OnAdvertisingListener listener);
}
