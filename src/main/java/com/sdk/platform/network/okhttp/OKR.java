/*
 * Immutable result of one request, passed to OkResultListener. ok() is true only for code 0. Data
 * is set only on success, and error only when a failed reply carried a non-empty data payload.
 */
package com.sdk.platform.network.okhttp;

public class OKR<R, E> {
    private final int code;
    private final String msg;
    private final boolean api;
    private final R data;
    private final E error;

    public OKR(int code, String msg, boolean api, R data, E error) {
        this.code = code;
        this.msg = msg;
        this.api = api;
        this.data = data;
        this.error = error;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * In OkSdkParser this is true only when the HTTP status was 2xx but the server returned a
     * non-zero code.
     */
    public boolean isApi() {
        return this.api;
    }

    public R getData() {
        return this.data;
    }

    public E getError() {
        return this.error;
    }

    public String toString() {
        return "OKR{code=" + this.code + ", msg='" + this.msg + "', api=" + this.api + ", data=" + this.data + ", error=" + this.error + "}";
    }

    public boolean ok() {
        return this.code == 0;
    }
}
