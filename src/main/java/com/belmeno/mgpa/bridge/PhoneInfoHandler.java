package com.belmeno.mgpa.bridge;

import com.belmeno.mgpa.common.constant.EventSource;
import com.belmeno.mgpa.event.EventDispatcher;
import com.belmeno.mgpa.event.EventMessage;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts on phone info the vendor sends on its own.
 */
public class PhoneInfoHandler {
    /**
     * Once the vendor has named the phone (its unique id), asks it for the pre-download switch and
     * hands that to the game.
     */
    public static void handleDownloadSwitch(String uniqueId) {
        LogUtil.debug("vendor unique id: %s", uniqueId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PreDownloadServiceSwitch", VendorDataBridge.getPreDownloadSwitch(uniqueId));
        } catch (JSONException e) {
            LogUtil.error("pre download switch json exception.", e);
        }
        EventDispatcher.getInstance().dispatch(new EventMessage(EventSource.PRE_DOWNLOAD_SERVICE, jsonObject.toString()));
    }
}
