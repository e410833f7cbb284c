package com.tencent.turing;

/**
 * Receives each sample the sampling engine makes.
 */
public interface MasterDataCallBack {
    /**
     * @param retCode 0 for a gesture that ended, -1 for one that was cancelled (dataReq null)
     */
    void onMasterDataCallBack(int retCode, DataReq dataReq);
}
