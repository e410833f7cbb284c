/*
 * Decodes the code, msg, data JSON envelope without a subclass hook, returning data as the parser
 * left it.
 */
package com.sdk.platform.okhttp.decode;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import com.sdk.platform.okhttp.OkHttpRsp;

import org.json.JSONObject;

public class HttpRObjectDecode implements HttpDecode<Object> {

    @Override
    public OkHttpRsp<Object> onSuccess(Call call, Headers headers, ResponseBody body) throws Exception {
        String rspText = body.string();
        JSONObject json = new JSONObject(rspText);
        int code = json.getInt("code");
        String msg = json.getString("msg");
        // Data may come back as a JSONObject, JSONArray, String, number or JSONObject.NULL; a
        // missing key throws.
        Object data = json.get("data");
        return new OkHttpRsp<>(code, msg, data);
    }
}
