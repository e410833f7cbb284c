/*
 * Converts a completed call's headers and body into an OkHttpRsp; implementations may throw while
 * reading or parsing.
 */
package com.sdk.platform.okhttp.decode;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import com.sdk.platform.okhttp.OkHttpRsp;

public interface HttpDecode<T> {

    OkHttpRsp<T> onSuccess(Call call, Headers headers, ResponseBody body) throws Exception;
}
