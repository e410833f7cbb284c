/*
 * Describes one outgoing call: module, method name, arguments as JSON text, and the expected
 * return type. The arguments come either as ready JSON or as a list of MSDKArgument objects, which
 * the list constructor joins into {"args":[...]}. toJsonString stores argsJson under "args" as a
 * string value, not a nested object, and parse reads "args" back as a string. A round trip
 * therefore keeps the arguments as text.
 */
package com.syrotro.gcloud.msdk.api.message;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实体类
 */
public class MSDKMessageModel {

    /**
     * 组件名字
     */
    public String module;

    /**
     * 组件里具体调用的接口方法名
     */
    public String method;

    /**
     * 参数的json串
     */
    public String argsJson;

    /**
     * 调用该接口的返回值类型
     */
    public MSDKArgumentType returnType;

    /**
     *
     * @param module 组件名字
     * @param method 组件里具体调用的接口方法名
     * @param argsJson 参数的json串
     * @param returnType 调用该接口的返回值类型
     */
    public MSDKMessageModel(String module, String method, String argsJson, MSDKArgumentType returnType){
        this.module = module;
        this.method = method;
        this.argsJson = argsJson;
        this.returnType = returnType;
    }

    /**
     * Builds the wrapper by hand. The index counter puts a comma before every element except the
     * first, so two arguments give {"args":[a,b]} and an empty list gives {"args":[]}. A null list
     * throws NullPointerException in the loop.
     */
    public MSDKMessageModel(String module, String method, ArrayList<MSDKArgument> args, MSDKArgumentType returnType){
        this.module = module;
        this.method = method;
        this.returnType = returnType;
        StringBuilder jsonStr = new StringBuilder();
        jsonStr.append("{");
        jsonStr.append("\"args\":[");
        int index = 0;
        for (MSDKArgument arg : args){
            if (index != 0){
                jsonStr.append(",");
            }
            jsonStr.append(arg.toJsonString());
            index++;
        }
        jsonStr.append("]");
        jsonStr.append("}");
        this.argsJson = jsonStr.toString();
    }

    /**
     * Fields start as empty strings and UNDEFINE, so a JSONException, which is only printed, still
     * yields a model. Keys read before the failing one keep their values. For example, a missing
     * returnType leaves module, method and args set and returnType UNDEFINE.
     */
    public static MSDKMessageModel parse(String json){
        String strModule = "";
        String strMethod = "";
        String argsJson = "";
        MSDKArgumentType returnType = MSDKArgumentType.MSDKArgumentType_UNDEFINE;
        try {
            JSONObject jsonObj = new JSONObject(json);
            strModule = jsonObj.getString("module");
            strMethod = jsonObj.getString("method");
            argsJson = jsonObj.getString("args");
            int nReturnType = jsonObj.getInt("returnType");
            returnType = MSDKArgumentType.valueOf(nReturnType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new MSDKMessageModel(strModule, strMethod, argsJson, returnType);
    }

    /**
     * returnType must not be null, because its id is read. A JSONException is printed and a
     * partial object is returned.
     */
    public String toJsonString(){
        JSONObject json = new JSONObject();
        try {
            json.put("module", module);
            json.put("method", method);
            json.put("args", argsJson);
            json.put("returnType", returnType.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
