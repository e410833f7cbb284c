package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;

/**
 * The device's last known location. Without the location permission there is none.
 */
public class LocationUtil {
    private static Location lastLocation;

    public static void refreshLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (Exception e) {
            LogUtil.i("TGPATask", "refresh location error:" + e);
        }
    }

    /**
     * "latitude", "longitude", "accuracy" and "time"; empty when no location is known.
     */
    public static HashMap<String, Object> getLocation(Context context) {
        if (lastLocation == null) {
            refreshLocation(context);
        }
        HashMap<String, Object> map = new HashMap<>();
        Location location = lastLocation;
        if (location != null) {
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
            map.put("accuracy", location.getAccuracy());
            map.put("time", location.getTime());
        }
        return map;
    }
}
