package com.syrotro.gcloud.msdk.popup.style;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonStyleUtils {

    /**
     * The buttons of a config's native_style, a JSON array such as
     * [{"type":"positive","text":"Agree"},{"type":"negative","text":"Refuse"}]. Entries of another
     * type are skipped; an empty or malformed style gives no buttons.
     */
    public static List<ButtonStyle> getButtons(String nativeStyle) {
        List<ButtonStyle> buttons = new ArrayList<>();
        if (TextUtils.isEmpty(nativeStyle)) {
            return buttons;
        }
        try {
            JSONArray array = new JSONArray(nativeStyle);
            for (int i = 0; i < array.length(); i++) {
                JSONObject button = array.getJSONObject(i);
                for (ButtonStyle.ButtonType type : ButtonStyle.ButtonType.values()) {
                    if (type.name().equalsIgnoreCase(button.optString("type"))) {
                        buttons.add(new ButtonStyle(type, button.optString("text")));
                    }
                }
            }
        } catch (JSONException e) {
            MSDKPopupLog.e("native_style is invalid: " + e);
        }
        return buttons;
    }
}
