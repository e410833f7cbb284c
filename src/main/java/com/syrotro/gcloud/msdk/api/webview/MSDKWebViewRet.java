package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

/**
 * An event of a web view for the game: what happened (msgType), the page's message, and for
 * progress events the progress and the url.
 */
public class MSDKWebViewRet extends MSDKRet {
    @JsonProp("msgType")
    public int msgType;
    @JsonProp("msgJsonData")
    public String msgJsonData;
    @JsonProp("embedProgress")
    public int embedProgress;
    @JsonProp("embedUrl")
    public String embedUrl;
}
