/*
 * Tools result type that adds a link field to MSDKRet, with each constructor passing its arguments
 * to the matching MSDKRet constructor.
 */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKToolsRet extends MSDKRet {

    @JsonProp("link")
    public String link;

    public MSDKToolsRet() {
        super();
    }

    public MSDKToolsRet(int argType) {
        super(argType);
    }

    public MSDKToolsRet(String str) throws JSONException {
        super(str);
    }

    public MSDKToolsRet(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Prints only link and none of the inherited result fields.
     */
    @Override
    public String toString() {
        return "MSDKToolsRet{"
                + "link=" + link + "}";
    }
}
