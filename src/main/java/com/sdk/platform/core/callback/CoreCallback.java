/*
 * Extends the common callback with hooks for initialization with launch data and a platform
 * callback, and for receiving server and role data as JSON.
 */
package com.sdk.platform.core.callback;

import com.sdk.platform.api.PlatformCallback;
import com.sdk.platform.model.bean.launch.Launch;

import org.json.JSONArray;
import org.json.JSONObject;

public interface CoreCallback extends BaseCallback {

    void initialize(Launch data, PlatformCallback callback);

    void server(JSONObject object);

    void servers(JSONArray array);

    void roles(JSONArray array);


}
