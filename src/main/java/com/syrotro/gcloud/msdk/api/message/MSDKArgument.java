/*
 * Wraps one typed, named argument for an MSDK call and renders it as a small JSON object. Every
 * constructor turns its value into text, with String.valueOf for primitives, so the value is
 * always stored and sent as a string whatever its declared type. The type travels beside it as a
 * separate id. MSDKMessageModel joins these objects into its args array.
 */
package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function: 调用 msdk 的接口参数实体类
 */
public class MSDKArgument {

    private MSDKArgumentType type; //参数类型，查看文件夹：MSDKArgumentType.java

    private String name; //参数名

    private String value; //参数值

    public MSDKArgument(MSDKArgumentType type, String name, double value){
        this.type = type;
        this.name = name;
        this.value = String.valueOf(value);
    }

    public MSDKArgument(MSDKArgumentType type, String name, float value){
        this.type = type;
        this.name = name;
        this.value = String.valueOf(value);
    }

    public MSDKArgument(MSDKArgumentType type, String name, int value){
        this.type = type;
        this.name = name;
        this.value = String.valueOf(value);
    }

    public MSDKArgument(MSDKArgumentType type, String name, long value){
        this.type = type;
        this.name = name;
        this.value = String.valueOf(value);
    }

    public MSDKArgument(MSDKArgumentType type, String name, String value){
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public MSDKArgument(MSDKArgumentType type, String name, short value){
        this.type = type;
        this.name = name;
        this.value = String.valueOf(value);
    }

    public MSDKArgument(MSDKArgumentType type, String name, boolean value){
        this.type = type;
        this.name = name;
        this.value = String.valueOf(value);
    }

    /**
     * Produces {"type":id,"name":...,"value":...}. For example, an int 3 named "count" gives a
     * value of "3", quoted. A null type throws NullPointerException when its id is read. A
     * JSONException is only printed, and the keys put so far are still returned.
     */
    public String toJsonString(){
        JSONObject json = new JSONObject();
        try {
            json.put("type", this.type.id);
            json.put("name", this.name);
            json.put("value", this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
