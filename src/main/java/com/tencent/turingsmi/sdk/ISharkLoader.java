package com.tencent.turingsmi.sdk;

import com.tencent.turing.ProtoMessage;

public interface ISharkLoader {
    void onUploadResult(UploadResult result);

    void request(int mainCmd, int subCmd, ProtoMessage req, ProtoMessage resp, ISharksCallBack callBack);
}
