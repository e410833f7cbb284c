package com.tencent.turingsmi.sdk;

import com.tencent.turing.ProtoMessage;

public interface ISharksCallBack {
    /**
     * @param mainCmd the client's result code, 0 when a reply arrived
     * @param subCmd  the sub command of the request answered
     * @param retCode the server's return code for the request
     * @param status  the server's status for the request
     * @param resp    the parsed reply, or null
     */
    void onFinish(int mainCmd, int subCmd, int retCode, int status, ProtoMessage resp);
}
