/*
 * Describes a friend request, share or message: a type code plus user, text, media paths, link and
 * an extra JSON string, each tagged with its JSON key by @JsonProp. MSDKPluginFriend builds one
 * from a JSON string and hands it to a channel plugin.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendReqInfo extends JsonSerializable {
    /**
     * The non-silent codes run from 10000 to 10018. The silent codes from 20000 to 20006 repeat
     * the first seven names at an offset of 10000, so FRIEND_REQ_IMG 10002 matches
     * FRIEND_REQ_IMG_SILENT 20002.
     */
    public static final int FRIEND_REQ_TEXT                     = 10000;
    public static final int FRIEND_REQ_LINK                     = 10001;
    public static final int FRIEND_REQ_IMG                      = 10002;
    public static final int FRIEND_REQ_INVITE                   = 10003;
    public static final int FRIEND_REQ_MUSIC                    = 10004;
    public static final int FRIEND_REQ_VIDEO                    = 10005;
    public static final int FRIEND_REQ_MINI_APP                 = 10006;
    public static final int FRIEND_REQ_PULL_UP_MINI_APP         = 10007;
    public static final int FRIEND_REQ_ARK                      = 10008;
    public static final int FRIEND_REQ_OPEN_BUSINESS_VIEW       = 10009;
    public static final int FRIEND_REQ_WX_GAMELINE              = 10010;
    public static final int FRIEND_REQ_WX_CHANNEL_SHARE_VIDEO   = 10011;
    public static final int FRIEND_REQ_STATE_TEXT               = 10012;
    public static final int FRIEND_REQ_STATE_IMAGE              = 10013;
    public static final int FRIEND_REQ_STATE_VIDEO              = 10014;
    public static final int FRIEND_REQ_WX_CHANNEL_START_LIVE    = 10015;
    public static final int FRIEND_REQ_COMMON_SHARE             = 10016;
    public static final int FRIEND_REQ_WX_NATIVE_GAME_PAGE      = 10017;
    public static final int FRIEND_REQ_STATE_IMAGE_OPEN_MINI_APP = 10018;
    public static final int FRIEND_REQ_TEXT_SILENT              = 20000;
    public static final int FRIEND_REQ_LINK_SILENT              = 20001;
    public static final int FRIEND_REQ_IMG_SILENT               = 20002;
    public static final int FRIEND_REQ_INVITE_SILENT            = 20003;
    public static final int FRIEND_REQ_MUSIC_SILENT             = 20004;
    public static final int FRIEND_REQ_VIDEO_SILENT             = 20005;
    public static final int FRIEND_REQ_MINI_APP_SILENT          = 20006;

    /**
     * The names tie this field to the codes above, but nothing here checks its range, so whatever
     * int is parsed reaches the plugin as given.
     */
    @JsonProp("type")
    public int type;
    @JsonProp("user")
    public String user;
    @JsonProp("title")
    public String title;
    @JsonProp("desc")
    public String desc;
    @JsonProp("imagePath")
    public String imagePath;
    @JsonProp("thumbPath")
    public String thumbPath;
    @JsonProp("mediaPath")
    public String mediaPath;
    @JsonProp("link")
    public String link;
    /**
     * It is a String rather than a JSONObject, so any nested data travels as text.
     */
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKFriendReqInfo() {}

    /**
     * Throws JSONException on malformed input. In MSDKPluginFriend this happens before any plugin
     * is loaded.
     */
    public MSDKFriendReqInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKFriendReqInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Prints all nine fields, with null strings shown as the word null.
     */
    @Override
    public String toString() {
        return "MSDKFriendReqInfo{" +
                "type=" + type +
                ", user='" + user + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                ", link='" + link + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
