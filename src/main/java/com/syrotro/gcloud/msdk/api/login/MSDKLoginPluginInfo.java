/*
 * Result object for login plugin operations that adds channel identity and pass-through plugin
 * data to the MSDKRet status fields. The String and JSONObject constructors hand parsing to
 * MSDKRet, and the @JsonProp annotations name the JSON keys that fill each field.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginPluginInfo extends MSDKRet {

    public MSDKLoginPluginInfo(){
        super();
    }

    /**
     * Only methodNameID is set; every other field keeps its Java default until assigned.
     */
    public MSDKLoginPluginInfo(int methodNameID) {
        super();
        this.methodNameID = methodNameID;
    }

    /**
     * Parsing is done by the MSDKRet constructor, which declares JSONException.
     */
    public MSDKLoginPluginInfo(String info) throws JSONException {
        super(info);
    }

    public MSDKLoginPluginInfo(JSONObject object) throws JSONException {
        super(object);
    }

    /**
     * Prints the base status fields and the channel fields; seqID is not included.
     */
    @Override
    public String toString() {
        return "MSDKLoginPluginInfo{" +
                "channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", pluginData='" + pluginData + '\'' +
                ", channelOpenID='" + channelOpenID + '\'' +
                ", methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }

    /**
     *channel数字 声明
     */
    @JsonProp("channelID")
    public int channelID;
    /**
     *渠道
     */
    @JsonProp("channel")
    public String channel;

    /**
     * 透传的pluginData数据
     */
    @JsonProp("pluginData")
    public String pluginData;

    /**
     * 通道用户openid
     */
    @JsonProp("channelOpenID")
    public String channelOpenID;

    /**
     * 序列号ID
     */
    @JsonProp("seqID")
    public String seqID;
}
