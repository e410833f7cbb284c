/*
 * Base for the request types: it holds the URL, header map and optional parameter map, and runs
 * one asynchronous call whose outcome reaches the listener. The public request method first builds
 * a Request.Builder carrying the headers and URL. It then hands that builder to the subclass's
 * abstract request, which adds the method and body and must end by calling execute. Execute
 * enqueues the call and, when it completes, feeds the response through the decoder. Each outcome
 * becomes exactly one onResponse or onFailure call on a wrapper built around the listener.
 */
package com.sdk.platform.okhttp.request;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.sdk.platform.okhttp.OkHttpRsp;
import com.sdk.platform.okhttp.core.MainLopperWrapper;
import com.sdk.platform.okhttp.core.OkHttpStatus;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.listener.OnHttpListener;
import com.sdk.platform.okhttp.other.OkHttpFailure;

import java.io.IOException;
import java.util.Map;

/**
 * 请求体基类
 */
public abstract class Req<T> {

    /**
     * 请求URL
     */
    private final String url;
    /**
     * 请求Header
     */
    private final Map<String, Object> header;
    /**
     * 请求参数
     */
    private final Map<String, Object> param;


    /**
     * Used by requests without parameters; param stays null, and subclasses read it through
     * getParam and must handle null.
     */
    public Req(final String url, final Map<String, Object> header) {
        this.url = url;
        this.header = header;
        this.param = null;
    }

    public Req(final String url, final Map<String, Object> header, final Map<String, Object> param) {
        this.url = url;
        this.header = header;
        this.param = param;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getHeader() {
        return header;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    /**
     * Implemented per request type: add the method and body to the already prepared builder, then
     * pass the resulting call to execute.
     */
    protected abstract void request(final OkHttpClient client, final Request.Builder builder, final HttpDecode<T> decode, final OnHttpListener<T> listener);

    protected void execute(final Call call, final HttpDecode<T> decode, final OnHttpListener<T> listener) {
        // Every result below, including exceptions raised while decoding, goes to this wrapper
        // rather than straight to the listener.
        MainLopperWrapper<T> wrapper = new MainLopperWrapper<>(listener);
        //异步执行
        call.enqueue(new Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Transport failures (no connection, timeout, cancel) are turned into a code and
                // message by OkHttpFailure; the first flag is false, as it is for every failure
                // except one the decoder reports.
                OkHttpRsp<T> failure = OkHttpFailure.onFailure(e);
                wrapper.onFailure(false, failure.getCode(), failure.getMsg());
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // try-with-resources closes the body on every path, including when the decoder
                // returns early or throws.
                try (ResponseBody body = response.body()) {
                    final Headers headers = response.headers();
                    if (response.isSuccessful()) {
                        if (body == null)
                            /*body错误*/
                            wrapper.onFailure(false, -1, "ResponseBody is Null");
                        else {
                            // A 2xx response with no decoder cannot produce typed data, so it is
                            // reported as a failure with code -1.
                            if (decode == null)
                                wrapper.onFailure(false, -1, "HttpDecode is Null");
                            else {
                                //解码回调
                                OkHttpRsp<T> rsp = decode.onSuccess(call, headers, body);
                                // When the decoder reports the result as not valid, its own code
                                // and message are passed on, and the first flag is set to true
                                // only on this path.
                                if (rsp.yes()) {
                                    //数据结果有效
                                    T data = rsp.getData();
                                    //隐式数据逻辑校验错误
                                    if (data == null || "NULL".equalsIgnoreCase(data.toString()))
                                        /*数据错误*/
                                        wrapper.onFailure(false, -1, "ResponseBody data is null");
                                    else
                                        wrapper.onResponse(rsp.getData());
                                } else
                                    /*显示失败*/
                                    wrapper.onFailure(true, rsp.getCode(), rsp.getMsg());
                            }
                        }
                    } else {
                        //获得对应的状态码以及描述
                        int code = response.code();
                        // The status line text wins; when it is empty the standard reason phrase
                        // for the code is used, e.g. 404 with an empty message falls back to
                        // OkHttpStatus's phrase for 404.
                        String msg = !TextUtils.isEmpty(response.message()) ? response.message() : OkHttpStatus.valueOf(code).getReasonPhrase();
                        //没有解码器的情况下,根据实际的返回结果来重置msg
                        if (decode == null)
                            wrapper.onFailure(false, code, (body == null ? 0L : body.contentLength()) > 1 && (body == null ? 0L : body.contentLength()) < 100 ? body.string() : msg);
                        else
                            /*显示失败*/
                            wrapper.onFailure(false, code, msg);
                    }
                } catch (IOException e) {
                    // Reading or decoding errors end as code -1; a NullPointerException is
                    // reported as the fixed text "NullPointer" because its message is often null.
                    wrapper.onFailure(false, -1, e.getLocalizedMessage());
                } catch (Exception e) {
                    wrapper.onFailure(false, -1, e instanceof NullPointerException ? "NullPointer" : e.getMessage());
                }
            }
        });
    }


    /**
     * Headers whose value is null are skipped, and others are sent as value.toString(). addHeader
     * appends rather than replaces, so headers a subclass adds later sit beside these.
     */
    protected Request.Builder createbuilder() {
        Request.Builder builder = new Request.Builder();
        //配置Header
        if (header != null) {
            for (String key : header.keySet()) {
                Object value = header.get(key);
                if (value == null)
                    continue;
                builder.addHeader(key, value.toString());
            }
        }
        //配置URL
        return builder.url(url);
    }

    /**
     * 请求数据
     */
    public final void request(final OkHttpClient client, final HttpDecode<T> decode, final OnHttpListener<T> listener) {
        // Entry point for callers; it cannot be overridden, so every request type shares the
        // header and URL setup.
        request(client, createbuilder(), decode, listener);
    }

    @Override
    public String toString() {
        // The URL is inserted unescaped and the maps use their own toString, so the text is
        // JSON-like only for simple values.
        return "{\"Req\":{\"url\":\"" + this.url + "\", \"header\":" + this.header + ", \"param\":" + this.param + "}}";
    }
}
