/*
 * Converts the server's data text into typed success and error objects.
 */
package com.sdk.platform.network.okhttp;

import org.json.JSONException;

public interface OkHandler<R, E> {
    R onResult(String data) throws JSONException;

    default E onError(String error) throws JSONException {
        return null;
    }
}
