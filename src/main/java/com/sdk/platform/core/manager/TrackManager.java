package com.sdk.platform.core.manager;

import com.sdk.platform.core.entity.TrackType;

/**
 * Provides the channel ID and channel type for this install.
 */
public interface TrackManager {

    /**
     * 获取渠道标识
     *
     * @return 渠道标识
     */
    String trackId();

    /**
     * 获取渠道类型
     *
     * @return 渠道类型
     */
    TrackType trackType();
}
