package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the frames the app draws while a level is marked and keeps one fps value a second; GEM
 * reads them when that level ends. Counting stops in the background.
 */
public class Routine implements ActivityStatusChangedInterface, Choreographer.FrameCallback {
    private static final long WINDOW_NANOS = 1000000000L;
    private static final List<Float> sFpsList = new CopyOnWriteArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRunning = false;
    private volatile boolean mInLevel = false;
    private long mWindowStartNanos = 0;
    private int mFrames = 0;

    public Routine(Context context, APMCCStrategy strategy, String brand) {
    }

    /**
     * The fps values of the current level, or of the last one until the next level is marked.
     */
    public static List<Float> getFpsList() {
        return sFpsList;
    }

    public void start() {
        mRunning = true;
        postFrameCallback();
    }

    /**
     * Frames are counted only while running and in a level.
     */
    private void postFrameCallback() {
        if (!mRunning || !mInLevel) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWindowStartNanos = 0;
                Choreographer.getInstance().removeFrameCallback(Routine.this);
                Choreographer.getInstance().postFrameCallback(Routine.this);
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRunning || !mInLevel) {
            return;
        }
        if (mWindowStartNanos == 0) {
            mWindowStartNanos = frameTimeNanos;
            mFrames = 0;
        } else {
            mFrames++;
            long span = frameTimeNanos - mWindowStartNanos;
            if (span >= WINDOW_NANOS) {
                sFpsList.add(mFrames * (float) WINDOW_NANOS / span);
                mWindowStartNanos = frameTimeNanos;
                mFrames = 0;
            }
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Whether the graphics (EGL) memory of a Qualcomm GPU is counted; the frame counter counts no
     * memory, so there is nothing to switch here.
     */
    public void setEglPssEnable(boolean enable) {
    }

    public void markLevel() {
        sFpsList.clear();
        mInLevel = true;
        postFrameCallback();
    }

    public void markLevelFin() {
        mInLevel = false;
    }

    @Override
    public void backgroud() {
        mRunning = false;
    }

    @Override
    public void foreground() {
        start();
    }

    @Override
    public void onDestroy() {
        mRunning = false;
    }
}
