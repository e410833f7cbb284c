// Stand-in for the Midas pay SDK's request base: the account and pass-through fields.
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public ExtendInfo extendInfo = new ExtendInfo();

    public static class ExtendInfo {
        public String payCenterSdk;
        public String unit;
    }
}
