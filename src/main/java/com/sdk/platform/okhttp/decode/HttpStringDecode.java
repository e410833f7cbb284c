/*
 * Passes the whole response body through as text with code 0 and msg ok, doing no envelope
 * parsing.
 */
package com.sdk.platform.okhttp.decode;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import com.sdk.platform.okhttp.OkHttpRsp;

public class HttpStringDecode implements HttpDecode<String> {

    @Override
    public OkHttpRsp<String> onSuccess(Call call, Headers headers, ResponseBody body) throws Exception {
        return new OkHttpRsp<>(0, "ok", body.string());
    }
}
