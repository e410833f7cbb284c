package com.syrotro.gcloud.msdk.popup.config;

/**
 * Holds a value that one thread sets and others read.
 */
public class MSDKModelHolder<T> {
    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
