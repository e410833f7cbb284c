package com.tencent.turing;

public interface AsyncCallback {
    void onResult(TuringResult result);
}
