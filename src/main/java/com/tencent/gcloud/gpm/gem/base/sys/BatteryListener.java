package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery's charge level (percent) and status (BatteryManager.BATTERY_STATUS_*);
 * -1 while unknown. After stop the last values stay.
 */
public class BatteryListener {
    private static volatile int sLevel = -1;
    private static volatile int sStatus = -1;
    private static Context sContext = null;
    private static BroadcastReceiver sReceiver = null;

    public static synchronized void startBatteryListener(Context context) {
        if (sReceiver != null) {
            return;
        }
        sContext = context.getApplicationContext();
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                sLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
                sStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            }
        };
        // the battery broadcast is sticky: the current state comes back at once
        Intent current = sContext.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (current != null) {
            sReceiver.onReceive(sContext, current);
        }
    }

    public static synchronized void stopBatteryListener() {
        if (sReceiver == null) {
            return;
        }
        try {
            sContext.unregisterReceiver(sReceiver);
        } catch (Exception e) {
        }
        sReceiver = null;
    }

    public static int getBatteryListenerLevel() {
        return sLevel;
    }

    public static int getBatteryListenerStatus() {
        return sStatus;
    }
}
