/*
 * Holds a callback message for one module observer, with the returned data kept as raw JSON text.
 */
package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONObject;

/**
 * 通用回调的消息实体类
 */
public class MSDKReceiveMessageModel {

    /**
     * 组件名字
     */
    public String module;

    /**
     * 观察者id
     */
    public int observerID;

    /**
     * 接口返回的数据Json字符串
     */
    public String argsJsonStr;

    /**
     *
     * @param module 组件名字
     * @param observerID 观察者id
     * @param argsJsonStr 接口返回的数据Json字符串
     */
    public MSDKReceiveMessageModel(String module, int observerID, String argsJsonStr){
        this.module = module;
        this.observerID = observerID;
        this.argsJsonStr = argsJsonStr;
    }

    /**
     * Unlike MSDKMessageModel.parse, this returns no defaults. A missing or mistyped module,
     * observerID or args key makes the exception reach the caller.
     */
    public static MSDKReceiveMessageModel parse(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        String strModule = jsonObj.getString("module");
        int observerID = jsonObj.getInt("observerID");
        String argsJsonStr = jsonObj.getString("args");
        return new MSDKReceiveMessageModel(strModule, observerID, argsJsonStr);
    }
}
