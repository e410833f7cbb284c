package com.syrotro.gcloud.msdk.popup.base;

public interface MSDKCloneable<T> {
    T clone();
}
