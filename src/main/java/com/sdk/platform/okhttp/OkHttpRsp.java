package com.sdk.platform.okhttp;

/**
 * A decoded response: code 0 is success.
 */
public class OkHttpRsp<T> {
    private final int code;
    private final String msg;
    private final T data;

    public OkHttpRsp(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean yes() {
        return code == 0;
    }
}
