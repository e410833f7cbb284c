/*
 * Holds an account result on top of the result codes of MSDKRet: channel identity, request
 * sequence, user name, uid, token with its expiry, and the register, password, email and
 * verify-code values. Each public field is tagged with a JSON key name by @JsonProp. The string
 * and JSONObject constructors leave the filling to MSDKRet, and the int constructors only pass
 * codes up, which leaves these fields at null or 0.
 */
package com.syrotro.gcloud.msdk.api.account;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKAccountRet extends MSDKRet {
    @JsonProp("channelid")
    public int channelID;
    @JsonProp("channel")
    public String channel;
    @JsonProp("seq")
    public String seqID;
    @JsonProp("user_name")
    public String username;
    @JsonProp("uid")
    public String uid;
    @JsonProp("token")
    public String token;
    @JsonProp("expiretime")
    public String expiretime;
    @JsonProp("isRegister")
    public int isRegister;
    @JsonProp("isSetPassword")
    public int isSetPassword;
    @JsonProp("isReceiveEmail")
    public int isReceiveEmail;
    @JsonProp("verifyCodeExpireTime")
    public int verifyCodeExpireTime;

    public MSDKAccountRet() {}

    /**
     * Only sequence and channel are set beyond the codes. Username, uid, token and the int flags
     * stay null or 0 until something assigns them.
     */
    public MSDKAccountRet(int ret, int subRet, String seqID, int channelID, String channel) {
        super(ret, subRet);
        this.seqID = seqID;
        this.channelID = channelID;
        this.channel = channel;
    }

    public MSDKAccountRet(int ret, int subRet) {
        super(ret, subRet);
    }

    public MSDKAccountRet(int ret, int subRet, int errCode) {
        super(ret, subRet, errCode);
    }

    public MSDKAccountRet(int ret, int subRet, int errCode, String errMsg) {
        super(ret, subRet, errCode, errMsg);
    }

    public MSDKAccountRet(String json) throws JSONException {
        super(json);
    }

    public MSDKAccountRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Builds the text from this class's own fields only, so ret, subRet and other inherited values
     * don't appear, and null strings print as the word null.
     */
    @Override
    public String toString() {
        return "MSDKAccountRet{" +
                "channelID='" + channelID + '\'' +
                ", channel='" + channel + '\'' +
                ", seqID=" + seqID +
                ", username=" + username +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", expiretime=" + expiretime +
                ", isRegister='" + isRegister + '\'' +
                ", isSetPassword='" + isSetPassword + '\'' +
                ", isReceiveEmail='" + isReceiveEmail + '\'' +
                ", verifyCodeExpireTime='" + verifyCodeExpireTime + '\'' +
                '}';
    }
}
