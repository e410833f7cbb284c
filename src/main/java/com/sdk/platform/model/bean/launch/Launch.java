/*
 * Assembles the whole launch response from one JSON object by handing each section to its own
 * parser. The key/value array is flattened into a map, then Global, Update, Gateway and the
 * webview list are parsed. The constructor is private, so parser is the only way to build a
 * Launch, and a JSONException from any required section aborts the whole parse.
 */
package com.sdk.platform.model.bean.launch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Launch {

    private final Global global;
    private final Map<String, String> remoteParams;
    private final Update update;
    private final Gateway gateway;
    private final List<Webview> webviews;

    private Launch(Global global, Map<String, String> remoteParams, Update update, Gateway gateway,
            List<Webview> webviews) {
        this.global = global;
        this.remoteParams = remoteParams;
        this.update = update;
        this.gateway = gateway;
        this.webviews = webviews;
    }

    public Global getGlobal() {
        return global;
    }

    public Map<String, String> getRemoteParams() {
        return remoteParams;
    }

    public Update getUpdate() {
        return update;
    }

    public Gateway getGateway() {
        return gateway;
    }

    public List<Webview> getWebviews() {
        return webviews;
    }

    @Override
    public String toString() {
        return "Launch{" + "global=" + global + ", params=" + remoteParams + ", update="
                + update + ", gateway=" + gateway + ", webviews=" + webviews + '}';
    }

    public static Launch parser(JSONObject jsonObject) throws JSONException {
        // Each array entry must be an object with string "key" and "value". A repeated key keeps
        // the later value: entries a=1 then a=2 leave {a=2}.
        JSONArray jsonArray = jsonObject.getJSONArray("params");
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            params.put(jo.getString("key"), jo.getString("value"));
        }
        Global global = Global.parser(jsonObject.getJSONObject("global"));
        // A missing or JSON-null "update" yields a null Update rather than an error, so getUpdate
        // can return null.
        Update update = Update.parserJson(jsonObject.isNull("update") ? null : jsonObject.getJSONObject("update"));
        Gateway gateway = Gateway.parser(jsonObject.getJSONObject("gateway"));
        JSONArray jsonArray1 = jsonObject.optJSONArray("webviews");
        // An absent or non-array "webviews" becomes an empty list, so getWebviews is never null
        // for a Launch built here.
        List<Webview> webviews = jsonArray1 == null ? new ArrayList<>() : Webview.parserArray(jsonArray1);
        return new Launch(global, params, update, gateway, webviews);
    }
}
