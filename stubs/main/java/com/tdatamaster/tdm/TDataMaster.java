// Stand-in for the TDM data SDK: it has no device information to give (status -1), and it keeps each event reported to it (events) and logs it.
package com.tdatamaster.tdm;

import android.util.Log;

import com.tdatamaster.tdm.device.DeviceInfo;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TDataMaster {
    private static final TDataMaster sInstance = new TDataMaster();

    /**
     * Every event reported (by any source), as "name {key=value, ...}".
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public DeviceInfo<Long> getLongDeviceInfo(String key) {
        return new DeviceInfo<>(-1, null);
    }

    public DeviceInfo<String> getStringDeviceInfo(String key) {
        return new DeviceInfo<>(-1, null);
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        String event = eventName + " " + new TreeMap<>(eventInfo);
        events.add(event);
        Log.i("TDataMaster", "source " + srcId + ": " + event);
    }
}
