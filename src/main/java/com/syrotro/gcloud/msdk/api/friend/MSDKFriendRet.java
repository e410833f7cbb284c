/*
 * Friend query result that adds a list of MSDKPersonInfo entries and an extra string to MSDKRet's
 * codes.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendRet extends MSDKRet {
    @JsonList("MSDKPersonInfo")
    @JsonProp("friendInfoList")
    public ArrayList<MSDKPersonInfo> friendInfoList;

    @JsonProp("extra")
    public String extra;

    public MSDKFriendRet() {}

    public MSDKFriendRet(String json) throws JSONException {
        super(json);
    }

    public MSDKFriendRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
