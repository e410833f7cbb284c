/*
 * Profile of one person in a friend result: openid, display name, gender code, picture URL,
 * location and language, each tagged with its JSON key. MSDKFriendRet holds these in a list.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPersonInfo extends JsonSerializable {
    @JsonProp("openid")
    public String openid;
    @JsonProp("userName")
    public String userName;
    /**
     * Unlike the other fields this is an int code, and this class doesn't define its values.
     */
    @JsonProp("gender")
    public int gender;
    @JsonProp("pictureUrl")
    public String pictureUrl;
    @JsonProp("country")
    public String country;
    @JsonProp("province")
    public String province;
    @JsonProp("city")
    public String city;
    @JsonProp("language")
    public String language;

    public MSDKPersonInfo() {}

    public MSDKPersonInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKPersonInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Prints all eight fields, with null strings shown as the word null.
     */
    @Override
    public String toString() {
        return "MSDKPersonInfo{" +
                "openid='" + openid + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
