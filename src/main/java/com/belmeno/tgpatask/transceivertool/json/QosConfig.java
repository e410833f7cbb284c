/*
 * Holds the QoS detection settings read from a cloud-control JSON object, starting from the
 * defaults in the field initializers. parseJson overwrites each optional field only when its key
 * is present and requires "qosType". It then range-checks frequency, timeout and duration, and the
 * getters expose the resulting values.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QosConfig {
    private String securityTokenUrl = "";
    private String qosType = "";
    private boolean detect = false;
    private int detectFreq = 1000;
    private int detectDuration = 5000;
    private int detectTimeout = 200;
    private int detectSync = 0;

    public QosConfig() {
    }

    public int getDetecetSync() {
        return this.detectSync;
    }

    public int getDetectDuration() {
        return this.detectDuration;
    }

    public int getDetectFreq() {
        return this.detectFreq;
    }

    public int getDetectTimeout() {
        return this.detectTimeout;
    }

    public String getQosType() {
        return this.qosType;
    }

    public String getSecurityTokenUrl() {
        return this.securityTokenUrl;
    }

    public boolean isDetect() {
        return this.detect;
    }

    /**
     * Returns true only when "qosType" is present and all three range checks pass; the defaults
     * (freq 1000, timeout 200, duration 5000) pass. Fields assigned before a failing check or a
     * JSONException keep their new values.
     */
    public boolean parseJson(JSONObject obj) {
        // Reset on every call, so a missing "securityTokenUrl" falls back to the constant rather
        // than to a value from an earlier parse.
        this.securityTokenUrl = ConfigConsts.SECURITY_TOKEN_URL;

        try {

            if(obj.has("securityTokenUrl")) {
                this.securityTokenUrl = obj.getString("securityTokenUrl");
            }
            
            if (obj.has("detect")){
                this.detect = obj.getBoolean("detect");
            }

            if (obj.has("detectFreq")) {
                this.detectFreq = obj.getInt("detectFreq");
            }

            if (obj.has("detectDuration")) {
                this.detectDuration = obj.getInt("detectDuration");
            }

            if (obj.has("detectTimeout")) {
                this.detectTimeout = obj.getInt("detectTimeout");
            }

            if (obj.has("detectSync")) {
                this.detectSync = obj.getInt("detectSync");
            }

            // Not guarded by has(), so an absent "qosType" throws JSONException, which is caught
            // below and yields false.
            this.qosType = obj.getString("qosType");

            // Accepted inclusive ranges are freq 5..2000, timeout 100..1000 and duration 5..60000;
            // detectSync is not checked.
            if (this.detectFreq > 2000 || this.detectFreq < 5) {
                LogUtil.e("TGPATask", "云控参数错误");
                return false;
            } else if (this.detectTimeout < 100 || this.detectTimeout > 1000) {
                LogUtil.e("TGPATask", "云控参数错误");
                return false;
            } else if (this.detectDuration < 5 || this.detectDuration > 60000) {
                LogUtil.e("TGPATask", "云控参数错误");
                return false;
            } else {
                return true;
            }
        } catch (JSONException ex) {
            LogUtil.e("TGPATask", ex.toString());
        }

        return false;
    }
}
