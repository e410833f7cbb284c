package com.sdk.platform.core.plugin;

/**
 * Ad contract: availability is checked on its own, and playback picks an ad queue by name.
 */
public interface AdMoney {


    /**
     *  判断广告是否可用
     * @return  true 存在可用广告
     */
    boolean available();

    /**
     * 播放广告
     * @param queueName 广告队列名称
     */
    void showAd(String queueName);
}
