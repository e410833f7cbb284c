package com.tencent.gcloud.gpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * Logs the device's status changes (screen on or off, power saving) to the native core's log,
 * with the scene the game is in when they happen.
 */
public class ReceiverMgr implements ActivityStatusChangedInterface {
    private Context mContext = null;
    private volatile String mCurrentSceneName = null;

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GPMLogger.i("status: " + intent.getAction() + ", scene: " + mCurrentSceneName);
        }
    };

    public void registerStatusReceiver(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        mContext.registerReceiver(mStatusReceiver, filter);
    }

    public void setCurrentSceneName(String sceneName) {
        mCurrentSceneName = sceneName;
    }

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    @Override
    public void onDestroy() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mStatusReceiver);
            } catch (Exception e) {
                GPMLogger.e("unregister error: " + e.getMessage());
            }
        }
    }
}
