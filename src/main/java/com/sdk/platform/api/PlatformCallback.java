/*
 * A single-method receiver for a String result body sent back by the platform.
 */
package com.sdk.platform.api;

public interface PlatformCallback {

    void onResult(String body);
}
