package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests to the popup service. Each carries the game, the player and a signature: the MD5
 * of game id, time (seconds) and the game's key joined by ':', so the key itself never travels.
 */
public class MSDKPopupUriUtils {

    public static class MSDKRequest {
        public enum RequestType {
            GET,
            POST
        }

        public RequestType requestType;
        public Uri uri;
        public String postData;

        MSDKRequest(RequestType requestType, Uri uri, String postData) {
            this.requestType = requestType;
            this.uri = uri;
            this.postData = postData;
        }
    }

    private static Uri signed(String url) {
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("game_id", loginState.gameID)
                .appendQueryParameter("channel_id", String.valueOf(loginState.channelID))
                .appendQueryParameter("gopenid", loginState.gOpenID)
                .appendQueryParameter("os", "android")
                .appendQueryParameter("ts", time)
                .appendQueryParameter("sig", Md5.md5(loginState.gameID + ":" + time + ":" + loginState.sdkKey))
                .build();
    }

    /**
     * The popups of the game.
     */
    public static MSDKRequest getInfo() {
        return new MSDKRequest(MSDKRequest.RequestType.GET, signed(MSDKPopupUriConstants.HOST + MSDKPopupUriConstants.PATH_GET_INFO), null);
    }

    /**
     * Whether a popup of frequency CONDITION shows for this player, with the player's token.
     */
    public static MSDKRequest queryCondition(MSDKPopupConfig config) {
        Uri uri = signed(config.checkUrl).buildUpon()
                .appendQueryParameter("pop_id", String.valueOf(config.popID))
                .appendQueryParameter("token", MSDKPopupLoginState.getInstance().token)
                .build();
        return new MSDKRequest(MSDKRequest.RequestType.GET, uri, null);
    }

    /**
     * The player's answer to a popup, as JSON {"pop_id", "scene", "data"}.
     */
    public static MSDKRequest reportData(MSDKPopupConfig config, String formData) {
        JSONObject body = new JSONObject();
        try {
            body.put("pop_id", config.popID).put("scene", config.scene).put("data", formData);
        } catch (JSONException e) {
            // the keys are fixed and the values are never NaN, so put does not throw here
        }
        return new MSDKRequest(MSDKRequest.RequestType.POST, signed(config.reportUrl), body.toString());
    }
}
