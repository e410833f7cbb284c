// Stand-in for a phone maker's game performance service (Cosa and game-binder protocols), bound through Robolectric.
package com.belmeno.mgpa.vendor.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.binder.BinderManager;
import com.belmeno.mgpa.vendor.binder.callback.BinderSystemCallback;
import com.belmeno.mgpa.vendor.cosa.CosaBinder;
import com.belmeno.mgpa.vendor.cosa.CosaDataCallback;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every game info JSON it is sent, tells the registered games of thermal changes, and answers
 * the phone's unique id and the pre-download switch. supportState 0 supports every game, 1 refuses
 * this one.
 */
public class PerfServiceStandIn extends Binder implements CosaBinder, BinderManager.Service {
    public final List<String> gameInfo = new CopyOnWriteArrayList<>();
    public final String uniqueId = UUID.randomUUID().toString();
    public volatile int supportState = 0;
    public volatile String preDownloadSwitch = "1";
    private final List<CosaDataCallback> cosaCallbacks = new CopyOnWriteArrayList<>();
    private final List<BinderSystemCallback> binderCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Answers the binds of that protocol ("cosa", "binder1", "binder2", "tgpa1", "tgpa2").
     */
    public PerfServiceStandIn serve(String protocol) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                BinderManager.serviceIntent(protocol), new ComponentName("com.vendor.gameservice", protocol), this);
        return this;
    }

    /**
     * The phone's thermal level changed.
     */
    public void thermal(int level) {
        for (CosaDataCallback callback : cosaCallbacks) {
            callback.onCallback("{\"cpuLevel\":\"" + level + "\"}");
        }
        for (BinderSystemCallback callback : binderCallbacks) {
            callback.systemCallBack("thermal", String.valueOf(level));
        }
    }

    @Override
    public int getSupportState() {
        return supportState;
    }

    @Override
    public String getSupportStrategy() {
        return "{\"IsSupport\":\"1\"}";
    }

    @Override
    public String getStrategySupport() {
        return getSupportStrategy();
    }

    @Override
    public String getSystemData(int key, String value) {
        if (key == VendorKey.UNIQUE_ID.getKey()) {
            return uniqueId;
        } else if (key == VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH.getKey()) {
            return preDownloadSwitch;
        }
        return null;
    }

    @Override
    public String getSystemData(String request) {
        try {
            JSONObject json = new JSONObject(request);
            Iterator<String> keys = json.keys();
            String name = keys.next();
            return getSystemData(VendorKey.getVendorKey(name).getKey(), json.optString(name));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void updateGameInfo(String json) {
        gameInfo.add(json);
    }

    @Override
    public void registerCallback(CosaDataCallback callback) {
        cosaCallbacks.add(callback);
    }

    @Override
    public void registerCallback(BinderSystemCallback callback) {
        binderCallbacks.add(callback);
    }
}
