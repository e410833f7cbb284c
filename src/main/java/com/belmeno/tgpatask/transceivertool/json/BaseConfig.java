package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's settings: the server host from init, the rest from setTaskConfig, e.g.
 * {"whiteList":["game.example.com"],"ldnsSwitch":false}. Probe tasks run only against hosts of the
 * white list.
 */
public class BaseConfig {
    private String host = "";
    private String v6Host = "";
    private boolean ldnsSwitch = true;
    private String ldnsDomain = ConfigConsts.LDNS_DOMAIN;
    private ArrayList<String> whiteList = new ArrayList<>();
    private String tdmPackage = "";
    private String cosDefaultDomain = "myqcloud.com";
    private String qcloudAppid = "";

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * The host that answers over IPv6; the server host unless set.
     */
    public String getV6Host() {
        return v6Host.isEmpty() ? host : v6Host;
    }

    public boolean getLdnsSwitch() {
        return ldnsSwitch;
    }

    public String getLdnsDomain() {
        return ldnsDomain;
    }

    public String getTdmPackage() {
        return tdmPackage;
    }

    public String getCosDefaultDomain() {
        return cosDefaultDomain;
    }

    public String getQcloudAppid() {
        return qcloudAppid;
    }

    /**
     * True when host is a white-listed name or address, or a subdomain of a listed name.
     */
    public boolean checkDetectValidByWhiteList(String host) {
        if (host == null) {
            return false;
        }
        String name = host.toLowerCase(Locale.ENGLISH);
        for (String item : whiteList) {
            String entry = item.toLowerCase(Locale.ENGLISH);
            if (name.equals(entry) || name.endsWith("." + entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys that are missing keep their values. False when data is no JSON object.
     */
    public boolean parseJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            v6Host = json.optString("v6Host", v6Host);
            ldnsSwitch = json.optBoolean("ldnsSwitch", ldnsSwitch);
            ldnsDomain = json.optString("ldnsDomain", ldnsDomain);
            tdmPackage = json.optString("tdmPackage", tdmPackage);
            cosDefaultDomain = json.optString("cosDefaultDomain", cosDefaultDomain);
            qcloudAppid = json.optString("qcloudAppid", qcloudAppid);
            JSONArray list = json.optJSONArray("whiteList");
            if (list != null) {
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    items.add(list.getString(i));
                }
                whiteList = items;
            }
            return true;
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "parse task config error:" + e);
            return false;
        }
    }
}
