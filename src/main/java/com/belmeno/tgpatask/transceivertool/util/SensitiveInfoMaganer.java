/*
 * Builds a map of selected device readings from an array of requested keys, taking location,
 * base-station signal strength, cell id and Wi-Fi strength from helper classes, using the
 * application context held by TransceiverManager.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.HashMap;

public class SensitiveInfoMaganer {

    public static HashMap<String, String> getGdprInfo(String[] infoList){
        HashMap infoMap = new HashMap<String, String>();
        // Keys other than the four cases are skipped, and an empty array gives an empty map; a
        // repeated key fetches again and overwrites its entry.
        for(String key : infoList){
            switch (key) {
                case "location":
                    HashMap<String, Object> map = LocationUtil.getLocation(TransceiverManager.getInstance().getAppContext());
                    infoMap.put("location", map.toString());
                    break;

                case "dbm":
                    // The dbm and stationInfo cases each query the base station, so asking for
                    // both makes two lookups.
                    HashMap<String, Object> bsMap = BaseStationManager.getInstance().getBaseStation();
                    infoMap.put("dbm", bsMap.get("dbm"));
                    break;

                case "stationInfo":
                    HashMap<String, Object> bsInfoMap = BaseStationManager.getInstance().getBaseStation();
                    infoMap.put("stationInfo", bsInfoMap.get("cid"));
                    break;

                case "wifi":
                    HashMap<String, String> wifiMap = WifiUtil.getWifiInfo(TransceiverManager.getInstance().getAppContext());
                    infoMap.put("wifi", wifiMap.get("strength"));
                    break;
            }
        }
        return infoMap;
    }
}
