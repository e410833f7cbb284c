// Stand-in for the Midas pay SDK's pay result holder.
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public String resultMsg;
    public String realSaveNum;
    public String payChannel;
    public String payState;
    public String provideState;
}
