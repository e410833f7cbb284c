/*
 * Callback that receives one network result wrapped in OKR, typed by result and error.
 */
package com.sdk.platform.network.okhttp.listener;

import com.sdk.platform.network.okhttp.OKR;

/**
 * 功能：网络结果回调
 **/
public interface OkResultListener<R, E> {
    void onResult(OKR<R, E> okr);
}
