/*
 * Callbacks for a request's decoded result, or for its failure with a code and error text.
 */
package com.sdk.platform.okhttp.listener;

public interface OnHttpListener<T> {

    void onResponse(T response);

    void onFailure(boolean isRequestFailure, int code, String error);
}
