/*
 * Sends a raw string as a POST body with a chosen media type, by default JSON in UTF-8. The
 * parameter map is always null here, so only the URL, headers and body string reach the wire.
 * Building the body and posting it is all the subclass adds before handing the call to the shared
 * execute.
 */
package com.sdk.platform.okhttp.request;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.listener.OnHttpListener;

import java.util.Map;

/**
 * 请求体
 * JSON明文,字节流
 */
public class ReqBody<T> extends Req<T> {
    //JSON数据格式
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    //字节流,JSON,XML表单格式参数
    private final MediaType mediaType;

    //字节流数据
    private final String string;


    public ReqBody(final String url, final Map<String, Object> header, final String string) {
        this(url, header, MEDIA_TYPE_JSON, string);
    }

    /**
     * Passing null for the parameters keeps toString and getParam consistent with a body-only
     * request.
     */
    public ReqBody(final String url, final Map<String, Object> header, final MediaType mediaType, final String string) {
        super(url, header, null);
        this.mediaType = mediaType;
        this.string = string;
    }

    /**
     * The builder already holds the headers and URL from createbuilder, so only the POST method
     * and body are set here.
     */
    @Override
    protected void request(final OkHttpClient client, final Request.Builder builder, final HttpDecode<T> decode, final OnHttpListener<T> listener) {
        //配置请求模式以及结果解析
        @SuppressWarnings("all")
        RequestBody body = RequestBody.create(mediaType, string);
        //配置请求数据和请求方式
        final Request request = builder.post(body).build();
        //执行请求
        execute(client.newCall(request), decode, listener);
    }
}
