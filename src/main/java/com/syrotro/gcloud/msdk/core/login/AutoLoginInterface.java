package com.syrotro.gcloud.msdk.core.login;

import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;

public interface AutoLoginInterface {
    void autoLogin(MSDKLoginParams params);
}
