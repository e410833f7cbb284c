package com.tencent.turing;

public class AsyncCallbackAdapter implements Request.ResultCallback {
    private final AsyncCallback callback;

    public AsyncCallbackAdapter(TuringClient client, AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(TuringResult result) {
        callback.onResult(result);
    }
}
