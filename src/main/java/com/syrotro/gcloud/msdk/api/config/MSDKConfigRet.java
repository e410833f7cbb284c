/*
 * Config result that carries a string-to-string cfg map, its sign and its version on top of
 * MSDKRet. The three fields have no @JsonProp tag, and the int constructor sets only ret.
 */
package com.syrotro.gcloud.msdk.api.config;

import com.syrotro.gcloud.msdk.api.MSDKRet;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKConfigRet extends MSDKRet {
    public HashMap<String, String> cfg;
    public String cfgSign;
    public String cfgVersion;

    public MSDKConfigRet() {}

    public MSDKConfigRet(String json) throws JSONException {
        super(json);
    }

    public MSDKConfigRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKConfigRet(int ret) {
        super(ret);
    }
}
