package com.tencent.turing;

import android.app.Activity;
import android.view.MotionEvent;

import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;

import java.io.File;
import java.io.IOException;

/**
 * The sampling engine. A start registers its monitored Activity, View or touch wrapper with
 * TouchDispatcher; each gesture from down to up then becomes a sample for the callback, until the
 * session is stopped, its Activity is destroyed, or a touch comes after maxDuration. A session
 * that ends leaves a statistics record.
 */
public class MasterManager implements TouchCallback {
    private final TuringEnvironment mEnv;
    private StartConfig.Builder mBuilder;
    private MasterDataCallBack mCallBack;
    private long mStartTime;
    private int mSamples;
    private StringBuilder mTouches;

    public MasterManager(TuringEnvironment env) {
        mEnv = env;
    }

    /**
     * Ends any running session and starts one for the builder's monitor target.
     *
     * @return whether the target was hooked
     */
    public synchronized boolean start(StartConfig.Builder builder, MasterDataCallBack callBack) {
        stopImmediately();
        mBuilder = builder;
        mCallBack = callBack;
        mStartTime = System.currentTimeMillis();
        mSamples = 0;
        mTouches = null;
        TouchDispatcher dispatcher = TouchDispatcher.getInstance();
        if (builder.getMonitorActivity() != null) {
            return dispatcher.registerActivity(builder.getMonitorActivity(), this, new LifecycleCallback() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    stopImmediately();
                }
            });
        }
        if (builder.getMonitorView() != null) {
            return dispatcher.registerView(builder.getMonitorView(), this);
        }
        return dispatcher.registerTouch(builder.getMonitorTouchWrapper(), this);
    }

    @Override
    public void onTouch(MotionEvent event, HandlerProvider provider) {
        MasterDataCallBack callBack;
        DataReq sample = null;
        int retCode = 0;
        synchronized (this) {
            if (mBuilder == null) {
                return;
            }
            if (System.currentTimeMillis() - mStartTime > mBuilder.getMaxDuration()) {
                stopImmediately();
                return;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mTouches = new StringBuilder();
            }
            if (mTouches == null) {
                return;
            }
            mTouches.append(action).append(',').append(event.getX()).append(',').append(event.getY())
                    .append(',').append(event.getEventTime() - event.getDownTime()).append(';');
            if (action == MotionEvent.ACTION_CANCEL) {
                retCode = -1;
            } else if (action == MotionEvent.ACTION_UP) {
                sample = new DataReq();
                sample.uniqueId = mBuilder.getUniqueId();
                sample.scenes = mBuilder.getScenes();
                sample.usage = mBuilder.getDataUsageType().name();
                sample.gesture = mBuilder.getGestureType().name();
                sample.touches = mTouches.toString();
                mSamples++;
            } else {
                return;
            }
            mTouches = null;
            callBack = mCallBack;
        }
        callBack.onMasterDataCallBack(retCode, sample);
    }

    public boolean stop(StopConfig.Builder builder) {
        return stopImmediately();
    }

    /**
     * @return whether a session was running
     */
    public synchronized boolean stopImmediately() {
        StartConfig.Builder builder = mBuilder;
        if (builder == null) {
            return false;
        }
        mBuilder = null;
        TouchDispatcher dispatcher = TouchDispatcher.getInstance();
        dispatcher.unregisterActivity(builder.getMonitorActivity());
        dispatcher.unregisterView(builder.getMonitorView());
        dispatcher.unregisterTouch(builder.getMonitorTouchWrapper());
        String record = "uniqueId=" + builder.getUniqueId() + ",scenes=" + builder.getScenes()
                + ",samples=" + mSamples + ",duration=" + (System.currentTimeMillis() - mStartTime);
        try {
            FileUtils.writeFile(File.createTempFile("stat_", "", mEnv.getStorage().getDir("stat")), record.getBytes());
        } catch (IOException e) {
            // the session ends without its record
        }
        return true;
    }
}
