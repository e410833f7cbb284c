/*
 * Holds an immutable set of user values (user id, type, open id, token, ticket, new-user flag and
 * target server), parsed from a JSON string and read back through getters.
 */
package com.sdk.platform.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVerifyResult {


    private final String userId;

    private final String userType;

    private final String openId;

    private final String token;

    private final String ticket;

    private final boolean newUser;

    private final int targetServer;


    public ClientVerifyResult(String userId, String userType, String openId, String token, String ticket, boolean newUser, int targetServer) {
        this.userId = userId;
        this.userType = userType;
        this.openId = openId;
        this.token = token;
        this.ticket = ticket;
        this.newUser = newUser;
        this.targetServer = targetServer;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getTicket() {
        return ticket;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public int getTargetServer() {
        return targetServer;
    }

    /**
     * Malformed JSON throws from the JSONObject constructor. Every key except "ticket" is
     * required: getString, getBoolean and getInt throw JSONException when a key is missing or its
     * value cannot be coerced. optString gives an empty string when the ticket is missing.
     */
    public static ClientVerifyResult parser(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String userId = jsonObject.getString("userId");
        String userType = jsonObject.getString("userType");
        String openId = jsonObject.getString("openId");
        String token = jsonObject.getString("token");
        String ticket = jsonObject.optString("ticket");
        boolean newUser = jsonObject.getBoolean("newUser");
        // getInt also accepts a numeric string such as "3", which it coerces to 3.
        int targetServer = jsonObject.getInt("targetServer");

        return new ClientVerifyResult(userId,userType,openId, token,ticket, newUser, targetServer);
    }

    @Override
    public String toString() {
        // The ticket is not part of this text.
        return "ClientVerifyResult{" +
                "userId='" + userId + '\'' +
                ", userType='" + userType + '\'' +
                ", openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", newUser=" + newUser +
                ", targetServer=" + targetServer +
                '}';
    }
}
