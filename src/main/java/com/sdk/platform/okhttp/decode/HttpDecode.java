package com.sdk.platform.okhttp.decode;

import com.sdk.library.okhttp3.Call;
import com.sdk.library.okhttp3.Headers;
import com.sdk.library.okhttp3.ResponseBody;
import com.sdk.platform.okhttp.OkHttpRsp;

public interface HttpDecode<T> {

    /**
     * Turns a received body into an OkHttpRsp; any exception thrown here propagates to the caller.
     */
    OkHttpRsp<T> onSuccess(Call call, Headers headers, ResponseBody body) throws Exception;
}
