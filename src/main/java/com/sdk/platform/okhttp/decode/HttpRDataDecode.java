/*
 * Decodes a JSON envelope with code, msg and data fields, handing only the data text to subclasses
 * through onParserData. onSuccess is final, so every subclass shares the same envelope handling.
 */
package com.sdk.platform.okhttp.decode;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import com.sdk.platform.okhttp.OkHttpRsp;

import org.json.JSONObject;

public abstract class HttpRDataDecode<T> implements HttpDecode<T> {

    @Override
    public final OkHttpRsp<T> onSuccess(Call call, Headers headers, ResponseBody body) throws Exception {
        JSONObject json = new JSONObject(body.string());
        // A missing code, msg or data key throws JSONException from these getters rather than
        // yielding a default.
        int code = json.getInt("code");
        String msg = json.getString("msg");
        String strData = json.getString("data");
        // An empty or JSON null data value gives a response with null data, and onParserData is skipped.
        if (TextUtils.isEmpty(strData) || json.isNull("data")) {
            return new OkHttpRsp<>(code, msg, null);
        }
        T data = onParserData(strData);
        return new OkHttpRsp<>(code, msg, data);
    }

    protected abstract T onParserData(String data) throws Exception;
}
