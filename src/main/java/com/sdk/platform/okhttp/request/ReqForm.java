/*
 * Sends the parameter map as a URL-encoded form in a POST body. Null values are dropped and each
 * other value is sent through toString. Headers and URL come from the shared builder, and execute
 * handles the response.
 */
package com.sdk.platform.okhttp.request;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.listener.OnHttpListener;

import java.util.Map;

/**
 * 请求体参数
 * K/V 只支持String类型
 * V 类型 Object.toString()
 * 不支持上传文件
 */
public class ReqForm<T> extends Req<T> {

    public ReqForm(final String url, final Map<String, Object> header, final Map<String, Object> param) {
        super(url, header, param);
    }

    @Override
    protected void request(final OkHttpClient client, final Request.Builder builder, final HttpDecode<T> decode, final OnHttpListener<T> listener) {
        //配置请求模式以及结果解析
        FormBody.Builder formbody = new FormBody.Builder();
        // A null map still sends a POST with an empty form body.
        final Map<String, Object> param = getParam();
        if (param != null) {
            for (String key : param.keySet()) {
                Object value = param.get(key);
                if (value == null)
                    continue;
                formbody.add(key, value.toString());
            }
        }
        //配置请求数据和请求方式
        final Request request = builder.post(formbody.build()).build();
        //执行请求
        execute(client.newCall(request), decode, listener);
    }
}
