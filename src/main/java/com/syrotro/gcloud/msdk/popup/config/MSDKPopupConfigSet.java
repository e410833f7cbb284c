/*
 * Parses a JSON document of the form {"popups":[...]} into popup configs and indexes them three
 * ways: a list in input order, a map from scene string to config, and a map from scene type id to
 * a sorted list of configs. Every public constructor funnels into initWithJson(JSONArray), which
 * sets isInited only when the whole array was processed. Until then, the lookup methods return
 * null and checkLegality reports failure. clone rebuilds the same three indexes over copied
 * configs, and toJsonString writes the list back in the shape the constructors read.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfigSet  implements MSDKCloneable<MSDKPopupConfigSet> {

    private static final String POPUPS = "popups";//数组

    public ArrayList<MSDKPopupConfig> popupConfigs;//所有popup的数组
    /**
     * Each list holds the configs of one scene type id, in their natural Comparable order once
     * initWithJson or clone sorts them.
     */
    HashMap<Integer, ArrayList<MSDKPopupConfig>> sceneTypeConfigMap;//根据type对所有popup分组存放的map
    /**
     * A scene that appears more than once keeps only the config added last, while popupConfigs
     * keeps every one of them.
     */
    HashMap<String, MSDKPopupConfig> sceneConfigMap;//根据scene对所有popup分组存放的map

    /**
     * Stays false if parsing throws before the loop ends, for example when the object has no
     * "popups" array, and the getters then return null.
     */
    private boolean isInited = false;//是否已成功初始化

    /**
     * Used only by clone, which fills the three indexes itself.
     */
    private MSDKPopupConfigSet() {
        this.popupConfigs = new ArrayList<>();
        sceneTypeConfigMap = new HashMap<>();
        sceneConfigMap = new HashMap<>();
    }

    /**
     * A string that is not valid JSON is logged and leaves the set uninitialised rather than
     * throwing.
     */
    public MSDKPopupConfigSet(String json) {
        popupConfigs = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            initWithJson(jsonObject);
        } catch (Exception err) {
            MSDKPopupLog.e("MSDKPopupConfigSet.Constructor err: " + err.toString());
        }
    }

    public MSDKPopupConfigSet(JSONArray jsonArray) {
        popupConfigs = new ArrayList<>();
        initWithJson(jsonArray);
    }

    public MSDKPopupConfigSet(JSONObject jsonObject) {
        popupConfigs = new ArrayList<>();
        initWithJson(jsonObject);
    }

    private void initWithJson(JSONArray jsonArray) {
        try {
            int len = jsonArray.length();
            // The public constructors create only popupConfigs, so the two maps exist only once
            // parsing reaches this point.
            sceneTypeConfigMap = new HashMap<>();
            sceneConfigMap = new HashMap<>();
            for (int i = 0; i < len; ++i) {
                Object value = jsonArray.opt(i);
                JSONObject jo = null;
                //检查类型
                if (value != null && value instanceof JSONObject) {
                    jo = (JSONObject) value;
                } else {
                    continue;
                }
                MSDKPopupConfig config = MSDKPopupConfig.parse(jo);
                if (config != null) {
                    //按顺序全部直接存入总表
                    popupConfigs.add(config);
                    //按顺序组成分组type表
                    ArrayList<MSDKPopupConfig> subList = sceneTypeConfigMap.get(config.sceneType.id);
                    if (subList == null) {
                        subList = new ArrayList<>();
                        sceneTypeConfigMap.put(config.sceneType.id, subList);
                    }
                    subList.add(config);
                    //按顺序组成分组scene表
                    sceneConfigMap.put(config.scene, config);
                }
            }
            //对type表进行排序
            for(Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : sceneTypeConfigMap.entrySet()) {
                ArrayList<MSDKPopupConfig> list = entry.getValue();
                Collections.sort(list);
                entry.setValue(list);
            }
            // Reached even for an empty array, so an empty "popups" array yields an initialised
            // set with no configs.
            isInited = true;
        } catch (IllegalArgumentException err) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + err.toString());
        }
    }

    private void initWithJson(JSONObject jsonObject) {
        try {
            // getJSONArray throws JSONException when "popups" is missing or not an array; it is
            // logged here and isInited stays false.
            initWithJson(jsonObject.getJSONArray(POPUPS));
        } catch (JSONException err) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + err.toString());
        }
    }

    //校验该配置是否合法
    public void checkLegality(final Context context, final ICheckPopupConfigCallback callback) {
        // The callback runs synchronously on the calling thread: onFail(null) means the set never
        // parsed, while onFail with a list means some configs failed their check.
        if (!isInited) {
            if (callback != null) {
                callback.onFail(null);
            }
            return;
        }
        if (popupConfigs == null || popupConfigs.size() <= 0) {
            if (callback != null) {
                callback.onSucc();
            }
            return;
        }
        final ArrayList<MSDKPopupConfig> errConfigs = new ArrayList<>();
        // Every config is checked rather than stopping at the first failure, so the callback
        // receives all failing configs in list order.
        for (MSDKPopupConfig config : popupConfigs) {
            if (!config.checkLegality(context)) {
                //验证失败
                errConfigs.add(config);
            }
        }
        if (errConfigs.size() == 0) {
            if (callback != null) {
                callback.onSucc();
            }
        } else {
            if (callback != null) {
                callback.onFail(errConfigs);
            }
        }
    }

    @Override
    public MSDKPopupConfigSet clone() {
        // The indexes are rebuilt over the copies, so the clone's maps point to its own configs
        // and not to this set's.
        MSDKPopupConfigSet set = new MSDKPopupConfigSet();
        for (MSDKPopupConfig config : popupConfigs) {
            MSDKPopupConfig newConfig = config.clone();
            set.popupConfigs.add(newConfig);
            //按顺序组成分组scene表
            set.sceneConfigMap.put(newConfig.scene, newConfig);
            //按顺序组成分组type表
            ArrayList<MSDKPopupConfig> subList = set.sceneTypeConfigMap.get(newConfig.sceneType.id);
            if (subList == null) {
                subList = new ArrayList<>();
                set.sceneTypeConfigMap.put(newConfig.sceneType.id, subList);
            }
            subList.add(newConfig);
        }
        //对type表进行排序
        for(Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : set.sceneTypeConfigMap.entrySet()) {
            ArrayList<MSDKPopupConfig> list = entry.getValue();
            Collections.sort(list);
            entry.setValue(list);
        }
        // Copied as it stands, so cloning an uninitialised set gives an uninitialised clone even
        // though the clone's maps exist.
        set.isInited = this.isInited;
        return set;
    }

    public MSDKPopupConfig getPopupByScene(String scene) {
        if (!isInited) {
            return null;
        }
        // Null comes back for an uninitialised set, an empty map, a null or empty scene, or a
        // scene with no config.
        if (sceneConfigMap != null && sceneConfigMap.size() > 0) {
            if (TextUtils.isEmpty(scene)) {
                return null;
            } else {
                return sceneConfigMap.get(scene);
            }
        }
        return null;
    }

    public ArrayList<MSDKPopupConfig> getPopupsBySceneType(MSDKPopupConfig.SceneType type) {
        if (!isInited) {
            return null;
        }
        if (sceneTypeConfigMap != null && sceneTypeConfigMap.size() > 0) {
            if (type == null || type == MSDKPopupConfig.SceneType.ERROR) {
                return null;
            } else {
                // Returns the stored list itself, so changes a caller makes to it show up in this
                // set.
                return sceneTypeConfigMap.get(type.id);
            }
        }
        return null;
    }

    public boolean isInited() {
        return isInited;
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (MSDKPopupConfig config : popupConfigs) {
                JSONObject subJo = config.toJSONObject();
                // One config that cannot serialise makes the whole result an empty string rather
                // than a partial array.
                if (subJo == null) {
                    return "";
                }
                jsonArray.put(subJo);
            }
            jsonObject.put(POPUPS, jsonArray);
        } catch (JSONException err) {
            MSDKPopupLog.e("MSDKPopupConfigSet.toJsonString err: " + err.toString());
            return "";
        }
        return jsonObject.toString();
    }
}
