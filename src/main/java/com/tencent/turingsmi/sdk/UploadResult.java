package com.tencent.turingsmi.sdk;

import com.tencent.turing.ProtoMessage;

/**
 * The outcome of one upload.
 */
public class UploadResult {
    private final boolean mSuccess;
    private final int mRetCode;
    private final ProtoMessage mResponse;
    private final DataUsageType mDataUsageType;

    public UploadResult(boolean success, int retCode, ProtoMessage response, DataUsageType dataUsageType) {
        mSuccess = success;
        mRetCode = retCode;
        mResponse = response;
        mDataUsageType = dataUsageType;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public ProtoMessage getResponse() {
        return mResponse;
    }

    public DataUsageType getDataUsageType() {
        return mDataUsageType;
    }
}
