/*
 * Login state returned to the game, which extends MSDKRet with account, token, profile and channel
 * fields. Each field is filled from the JSON key in its @JsonProp annotation when the String or
 * JSONObject constructor runs. Some keys differ from those in MSDKLoginPluginInfo for the same
 * idea ("channelid", "uid", "seq" here against "channelID", "channelOpenID", "seqID" there), so a
 * reply has to use the keys of the class it is parsed into.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginRet extends MSDKRet {

    /**
     * MSDKLoginHelper falls back to this constructor when the reply cannot be parsed, so every
     * field keeps its Java default (null, 0 or false).
     */
    public MSDKLoginRet(){
        super();
    }

    /**
     * This overload and the three after it pass the method ID, codes and messages unchanged to the
     * matching MSDKRet constructors.
     */
    public MSDKLoginRet(int methodNameID, int retCode){
        super(methodNameID,retCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID,retCode,thirdCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID,retCode,thirdCode,thirdMsg);
    }

    public MSDKLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID,retCode,retMsg,thirdCode,thirdMsg);
    }

    /**
     * MSDKLoginHelper passes the script VM's reply string here, and MSDKRet turns it into field
     * values.
     */
    public MSDKLoginRet(String info) throws JSONException {
        super(info);
    }

    public MSDKLoginRet(JSONObject object) throws JSONException {
        super(object);
    }
    /**
     * 用户openID
     */
    @JsonProp("openid")
    public String openID;

    /**
     * 有效登陆态
     */
    @JsonProp("token")
    public String token;

    /**
     * 过期时间
     */
    @JsonProp("token_expire_time")
    public long tokenExpire;

    /**
     * 是否新用户
     */
    @JsonProp("first")
    public int firstLogin;

    /**
     * 新用户注册渠道
     */
    @JsonProp("reg_channel_dis")
    public String regChannelDis;

    /**
     * 用户名称
     */
    @JsonProp("user_name")
    public String userName;

    /**
     * 用户性别
     */
    @JsonProp("gender")
    public int gender;

    /**
     * 出生日期
     */
    @JsonProp("birthdate")
    public String birthdate;

    /**
     * 用户头像地址
     */
    @JsonProp("picture_url")
    public String pictureUrl;

    /**
     * Filled from the "pf" key and printed by toString next to pfKey.
     */
    @JsonProp("pf")
    public String pf;

    @JsonProp("pf_key")
    public String pfKey;

    /**
     * 是否需要实名认证
     */
    @JsonProp("need_name_auth")
    public boolean realNameAuth;

    /**
     *channel数字 声明
     */
    @JsonProp("channelid")
    public int channelID;

    /**
     *渠道
     */
    @JsonProp("channel")
    public String channel;

    /**
     * 通道用户openid
     */
    @JsonProp("uid")
    public String channelOpenID;

    /**
     * 渠道信息
     */
    @JsonProp("channel_info")
    public String channelInfo;

    /**
     * 绑定列表
     */
    @JsonProp("bind_list")
    public String bindList;

    /**
     * 确认码
     */
    @JsonProp("confirm_code")
    public String confirmCode;

    /**
     * 确认码过期时间
     */
    @JsonProp("confirm_code_expireTime")
    public long confirmCodeExpireTime;

    /**
     * Filled from "health_game_ext" and kept as a string; toString leaves it out.
     */
    @JsonProp("health_game_ext")
    public String healthGameExt;

    /**
     * 序列号ID
     */
    @JsonProp("seq")
    public String seqID;

    /**
     * Only the account, profile and channel fields are printed; channelOpenID, bindList,
     * confirmCode, confirmCodeExpireTime, healthGameExt, seqID and the MSDKRet status fields are
     * left out.
     */
    @Override
    public String toString() {
        return "MSDKLoginRet{" +
                "openID='" + openID + '\'' +
                ", token='" + token + '\'' +
                ", tokenExpire=" + tokenExpire +
                ", firstLogin=" + firstLogin +
                ", regChannelDis='" + regChannelDis + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", birthdate='" + birthdate + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", pf='" + pf + '\'' +
                ", pfKey='" + pfKey + '\'' +
                ", realNameAuth=" + realNameAuth +
                ", channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", channelInfo='" + channelInfo + '\'' +
                '}';
    }
}
