/*
 * Opens a terms page for a code: the device privacy panel for MAIN_PANEL, matched ignoring case,
 * otherwise a web page whose URL joins the SDK host, the code, the app id and the channel.
 */
package com.sdk.platform.core.function.impl;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.TermsFun;
import com.sdk.platform.core.other.DevicePrivacy;

import java.util.Locale;

public class TermsFunImpl extends BaseFunc implements TermsFun {

    private final String appId32Radix;
    private final String channelId;

    public TermsFunImpl(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
        // The app id in base 32, so 1000 becomes v8 because 1000 is 31 times 32 plus 8.
        this.appId32Radix = Integer.toString(platformInfo.getAppId(), 32);
        this.channelId = platformInfo.getChannelId();
    }

    @Override
    public void initSDK() throws Exception {

    }

    @Override
    public void openTerms(String code) {

        if (MAIN_PANEL.equalsIgnoreCase(code)) {
            DevicePrivacy.mainPanel(getActivity());
            return;
        }

        // Underscores become hyphens and letters become lower case, so PRIVACY_POLICY gives
        // privacy-policy.
        String path = code.replaceAll("_", "-").toLowerCase(Locale.ROOT);
        String url = SdkPlatform.param().sdkHost() + "/client/terms/" + path + "/" + appId32Radix + "/" + channelId;

        SdkPlatform.api().webview(url, "");

    }

}
