// Stand-in for the Midas pay SDK's goods (purchase) request.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public String remark;
    public String acctType;
    public String goodsTokenUrl;
    public int tokenType;
    public boolean isCanChange;
    public MpInfo mpInfo = new MpInfo();

    public static class MpInfo {
        public String payChannel;
    }
}
