/*
 * Result object for the PxEntryLite URL flow: an MSDKRet plus the module's requestId and raw
 * message. Each constructor hands its arguments straight to the matching MSDKRet constructor.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPxVMRet extends MSDKRet {

    /**
     * The listener fills this from OnResult, while results built for lookup or call failures leave
     * requestId at 0 and message null.
     */
    @JsonProp("requestId")
    public int requestId;
    @JsonProp("message")
    public String message;

    public MSDKPxVMRet() {
        super();
    }

    public MSDKPxVMRet(int functionType, int argType) {
        super(functionType, argType);
    }

    public MSDKPxVMRet(int functionType, int argType, int parCode) {
        super(functionType, argType, parCode);
    }

    public MSDKPxVMRet(int functionType, int argType, int parCode, String parMsg) {
        super(functionType, argType, parCode, parMsg);
    }

    public MSDKPxVMRet(int functionType, int argType, String retMsg, int parCode, String parMsg) {
        super(functionType, argType, retMsg, parCode, parMsg);
    }

    public MSDKPxVMRet(String str) throws JSONException {
        super(str);
    }

    public MSDKPxVMRet(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Omits the inherited codes and prints only requestId, message and thirdMsg.
     */
    @Override
    public String toString() {
        return "MSDKPxVMRet{requestId='" + requestId + "', " +
                "message='" + message + "', " +
                "thirdMsg='" + thirdMsg + "'}";
    }
}
