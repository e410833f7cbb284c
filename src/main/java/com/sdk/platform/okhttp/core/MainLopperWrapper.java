package com.sdk.platform.okhttp.core;

import android.os.Handler;
import android.os.Looper;

import com.sdk.platform.okhttp.listener.OnHttpListener;

/**
 * Hands every result of a request to its listener on the main thread.
 */
public class MainLopperWrapper<T> implements OnHttpListener<T> {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final OnHttpListener<T> listener;

    public MainLopperWrapper(OnHttpListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(final T response) {
        if (listener != null) {
            HANDLER.post(() -> listener.onResponse(response));
        }
    }

    @Override
    public void onFailure(final boolean isRequestFailure, final int code, final String error) {
        if (listener != null) {
            HANDLER.post(() -> listener.onFailure(isRequestFailure, code, error));
        }
    }
}
