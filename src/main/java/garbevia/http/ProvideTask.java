/*
 * HttpTask for the provide request; only onData is customised, and it logs the response body when
 * DataInterface.debug is set.
 */
package garbevia.http;

import java.util.HashMap;

public class ProvideTask extends HttpTask {
    // 这个用来请求提供数据
    public ProvideTask(ResultHandler handler, HttpObserver observer, HashMap<String, HttpRequest> pending, String url) {
        super(handler, observer, pending, url);
    }

    @Override
    public void onFail(HttpRequest req) {
        super.onFail(req);
        // 什么也不用做
    }

    @Override
    public void onProgress(byte[] chunk, int len, long total, HttpRequest req) {
        super.onProgress(chunk, len, total, req);
        // 什么也不用做
    }

    @Override
    public void onData(byte[] sample, HttpRequest req) {
        // new String uses the platform default charset, which is UTF-8 on Android.
        SdkUtils.log("APProvideAns",StringBuilderHelper.newBuilder("content:").append(new String(sample)).toString());
    }

    @Override
    public void onCancel(HttpRequest req) {
        // 什么也不用做
    }
}
