/*
 * Carries an update notice made of a message, two flags and a download URL, all fixed at
 * construction. Instances come from the public constructor or from parserJson.
 */
package com.sdk.platform.model.bean.launch;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {

    private final String updateMsg;
    private final boolean forceUpdate;
    private final boolean storeUpdate;
    private final String downloadUrl;

    public Update(String updateMsg, boolean forceUpdate, boolean storeUpdate, String downloadUrl) {
        this.updateMsg = updateMsg;
        this.forceUpdate = forceUpdate;
        this.storeUpdate = storeUpdate;
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isStoreUpdate() {
        return storeUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * A null argument returns null rather than throwing, which lets Launch pass a missing section
     * straight through. A present object must hold all four keys, or JSONException is thrown.
     */
    public static Update parserJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        return new Update(
                jsonObject.getString("updateMsg"),
                jsonObject.getBoolean("forceUpdate"),
                jsonObject.getBoolean("storeUpdate"),
                jsonObject.getString("downloadUrl")
        );
    }

    @Override
    public String toString() {
        return "Update{" +
                "updateMsg='" + updateMsg + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", storeUpdate=" + storeUpdate +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
