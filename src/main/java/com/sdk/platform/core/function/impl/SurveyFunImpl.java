/*
 * Reports surveys as never available, and initSDK and open take no action, so a caller that checks
 * available first never opens anything.
 */
package com.sdk.platform.core.function.impl;

import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.SurveyFun;

public class SurveyFunImpl extends BaseFunc implements SurveyFun {

    public SurveyFunImpl(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }

    @Override
    public void initSDK() throws Exception {

    }

    @Override
    public boolean available() {
        return false;
    }

    @Override
    public void open() {

    }
}
