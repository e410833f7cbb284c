package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;

/**
 * Parameters of a plugin call, parsed from the JSON the caller passes.
 */
public class MSDKBaseParams extends JsonSerializable {
    @JsonProp("seqID")
    public String seqID;

    public MSDKBaseParams(String json) throws JSONException {
        super(json);
    }
}
