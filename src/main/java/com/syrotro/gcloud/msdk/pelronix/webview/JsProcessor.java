package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

/**
 * The page's prompt commands that a web view answers itself.
 */
public class JsProcessor {

    /**
     * For the prompt {"MsdkMethod":"isAppInstalled","packageName":"..."}, whether that app is
     * installed; null for any other prompt.
     */
    public static Boolean isAppInstall(Activity activity, String promptMsg) {
        if (!"isAppInstalled".equals(IT.getJsonString(promptMsg, "MsdkMethod", ""))) {
            return null;
        }
        return CommonTools.isAppInstalled(activity, IT.getJsonString(promptMsg, "packageName", ""));
    }
}
