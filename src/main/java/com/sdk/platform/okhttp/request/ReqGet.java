/*
 * Sends a GET whose parameters are URL-encoded into the query string. Null values are dropped and
 * each key and value is encoded as UTF-8. Without parameters, the URL from the constructor is used
 * unchanged.
 */
package com.sdk.platform.okhttp.request;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.listener.OnHttpListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求体
 */
public class ReqGet<T> extends Req<T> {

    public ReqGet(final String url, final Map<String, Object> header) {
        super(url, header);
    }

    public ReqGet(final String url, final Map<String, Object> header, final Map<String, Object> param) {
        super(url, header, param);
    }

    @Override
    protected void request(final OkHttpClient client, final Request.Builder builder, final HttpDecode<T> decode, final OnHttpListener<T> listener) {
        //配置请求模式以及结果解析
        final Map<String, Object> param = getParam();
        // The URL is rebuilt here and replaces the one createbuilder set, so the parameters always
        // land in the request.
        final StringBuilder sb = new StringBuilder(getUrl());
        if (param != null && !param.isEmpty()) {
            // A "?" is added when the URL has no query yet; an "&" when it already has one that does not end with a separator.
            sb.append(getUrl().endsWith("?") || getUrl().endsWith("&") ? "" : (getUrl().contains("?") ? "&" : "?"));
            for (String key : param.keySet()) {
                final Object obj = param.get(key);
                if (obj == null)
                    continue;
                final String value = obj.toString();
                try {
                    // Example: key "a b" with value "x&y" becomes "a+b=x%26y&"; URLEncoder turns
                    // spaces into "+".
                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by the JDK, so in practice every pair with a
                    // non-null value is appended.
                    e.printStackTrace();
                }
            }
            // Removes the last appended character, which after at least one pair is the trailing
            // "&".
            sb.deleteCharAt(sb.length() - 1);
        }
        //配置请求数据和请求方式
        final Request request = builder.url(sb.toString()).get().build();
        //执行请求
        execute(client.newCall(request), decode, listener);
    }
}
