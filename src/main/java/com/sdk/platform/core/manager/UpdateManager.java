package com.sdk.platform.core.manager;

import com.sdk.platform.model.bean.launch.Update;
import com.sdk.platform.model.update.UpdateListener;

/**
 * Runs the app update flow and reports back through the listener.
 */
public interface UpdateManager {

    /**
     * 执行更新
     *
     * @param updateInfo     更新信息
     * @param updateListener 更新监听
     */
    void update(Update updateInfo, UpdateListener updateListener);
}
