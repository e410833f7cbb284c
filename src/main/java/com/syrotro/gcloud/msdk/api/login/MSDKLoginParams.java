package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;

import org.json.JSONException;

/**
 * Parameters of a login or auto-login call.
 */
public class MSDKLoginParams extends MSDKBaseParams {

    public MSDKLoginParams(String json) throws JSONException {
        super(json);
    }
}
