/*
 * Looks up operator and location details for an IP or host name by wrapping it in a local task run
 * through CustomPipe. It then unwraps the nested callback JSON into a flat object for the caller's
 * callback. A non-empty input is first resolved to an address, while an empty string is sent with
 * an empty cip. Resolution and result-parsing failures reach queryIpInfoCallBack as JSON carrying
 * message and code -1.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class IpInfoQuery {

    public void queryIpOperatorAndAttribution(String ip, final VmpCallback queryIpInfoCallBack) {

        try {

            String parseIp = "";
            // InetAddress.getByName takes either a literal IP or a host name; on failure the
            // caller gets code -1 and no task is built.
            if(!ip.equals("")){
                try {
                    InetAddress hostIp = InetAddress.getByName(ip);
                    parseIp = hostIp.getHostAddress();
                }
                catch (Exception e){
                    LogUtil.i("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] parse ip error:%s", e.toString()));
                    JSONObject responseJson = new JSONObject();
                    responseJson.put("message", "parse ip error");
                    responseJson.put("code", -1);
                    queryIpInfoCallBack.notifySystemInfo(responseJson.toString());
                    return;
                }
            }

            // Each query gets a fresh UUID as its task identifier.
            String taskUUID = CosSigUtil.getUUID();
            int errorCode;
            CustomPipe customPipe = new CustomPipe();

            JSONObject taskJson = new JSONObject();
            JSONObject jobParam = new JSONObject();
            jobParam.put("cmdId", "0x01");
            jobParam.put("cip", parseIp);
            taskJson.put("type", "queryIpOperatorAndAttribution");
            taskJson.put("cmd", "queryIpOperatorAndAttribution");
            taskJson.put("name", "queryIpOperatorAndAttribution");
            taskJson.put("param", jobParam);

            LocalTaskParam localTaskParam = new LocalTaskParam();
            // If the JSON does not parse into a LocalTaskParam, the method returns without
            // invoking the caller's callback.
            if (!localTaskParam.parseJson(taskJson)) {
                return;
            }

            // The returned error code is only logged below; results arrive through the anonymous
            // callback.
            errorCode = customPipe.exceuteLocalTask(localTaskParam, taskUUID, new VmpCallback() {
                public int notifySystemInfo(String result) {

                    try {
                        JSONObject callbackJsonObject = new JSONObject(result);
                        JSONObject localTaskApiJsonObject = callbackJsonObject.getJSONObject("localTaskApi");
                        // The payload is nested three deep: localTaskApi, then data read as a
                        // string and parsed again, then its result string parsed a third time.
                        String dataJsonArray = localTaskApiJsonObject.getString("data");
                        JSONObject dataJsonObject = new JSONObject(dataJsonArray);
                        String resultInfo = dataJsonObject.getString("result");
                        JSONObject resultInfoObject = new JSONObject(resultInfo);

                        // A missing message key throws JSONException and falls through to the
                        // generic error reply, while a success message gains code 0.
                        if(resultInfoObject.getString("message").equals("success")){
                            resultInfoObject.put("code", 0);
                        }

                        // The ip field is stripped before the object is passed on.
                        if(resultInfoObject.has("ip")){
                            resultInfoObject.remove("ip");
                        }

                        queryIpInfoCallBack.notifySystemInfo(resultInfoObject.toString());
                    }
                    catch (JSONException e){
                        LogUtil.e("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] callback error:%s", e.toString()));
                        // Any parse failure still answers the caller, with a fixed code -1
                        // message.
                        queryIpInfoCallBack.notifySystemInfo("{\"message\":\"query ip info error\",\"code\":-1}");
                    }

                    return 0;
                }
            });

            LogUtil.i("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] ip:%s, errorCode:%s, params:%s", parseIp, errorCode, taskJson.toString()));
        }
        catch (JSONException e) {
            // JSON-building errors, including those from the resolution-error reply, end here
            // without a callback to the caller.
            e.printStackTrace();
            LogUtil.e("TGPATask", String.format("[IpInfoQuery.queryIpOperatorAndAttribution] ip:%s, error:%s", ip, e.toString()));
        }
    }
}
