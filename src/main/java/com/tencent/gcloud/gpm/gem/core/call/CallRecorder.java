/*
 * Counts how often named calls are recorded and reports the counts as one event through
 * GemReportHelper at an interval. Any thread can add to a shared map, under the map's own lock, by
 * calling record. A single Runnable on the supplied Handler drains the map, reports it, and
 * reschedules itself using the current interval. When any activity stops, the runnable is also
 * posted at once, so pending counts go out without waiting for the timer. If the handler or the
 * report helper is null, nothing is scheduled and counts only build up.
 */
package com.tencent.gcloud.gpm.gem.core.call;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Map;

/**
 * 记录模块内主要方法的调用情况
 */
public final class CallRecorder {

    public static final long DEFAULT_CALL_REPORT_INTERVAL_MILLS = 60000;

    // 每个调用预留的容量
    private static final int EACH_CALL_MIN_CAPACITY = 4;

    private static final String CALL_STAT_KEY = "mode";
    private static final String CALL_STAT_EVENT_NAME = "gsdk_model_call_stat";

    private Handler mReportHandler = null;
    private GemReportHelper mGemReportHelper = null;
    /**
     * Volatile because setCallReportIntervalMills may run on any thread while the report task
     * reads this value on the handler thread. A new value takes effect at the next reschedule.
     */
    private volatile long mCallReportIntervalMills;
    /**
     * Maps each call name to its count since the last report. Every access synchronizes on the map
     * itself.
     */
    private final Map<String, Integer> mCall2CountMap = CollectionCompat.createMap();

    public CallRecorder(
            final Handler reportHandler,
            final GemReportHelper gemReportHelper,
            long callReportIntervalMills) {
        // If either dependency is missing, both fields stay null and no report is ever scheduled.
        if (null == reportHandler || null == gemReportHelper) {
            return;
        }

        try {
            // A zero or negative interval falls back to 60000 ms.
            if (0 >= callReportIntervalMills) {
                callReportIntervalMills = DEFAULT_CALL_REPORT_INTERVAL_MILLS;
            }

            mReportHandler = reportHandler;
            mGemReportHelper = gemReportHelper;
            mCallReportIntervalMills = callReportIntervalMills;
            // mCallReportTask is a field initializer, so it is already set when the constructor
            // body posts it.
            mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);

            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
                @Override
                public void onActivityStopped(Activity activity) {
                    super.onActivityStopped(activity);

                    try {
                        // Flushes right away. The task then calls removeCallbacks, which drops the
                        // pending timed run, so only one run stays queued.
                        mReportHandler.post(mCallReportTask);
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    private String callStat2String() {
        // Builds "name:count" pairs joined by commas, in map order. For example, {open=3, close=1}
        // gives "open:3,close:1". The capacity of size*4 is only a starting size. Clearing inside
        // the same lock means each report covers only the calls made since the previous one.
        final StringBuilder stringBuilder = new StringBuilder(mCall2CountMap.size() * EACH_CALL_MIN_CAPACITY);
        synchronized (mCall2CountMap) {
            for (final Map.Entry<String, Integer> call2Count : mCall2CountMap.entrySet()) {
                stringBuilder.append(call2Count.getKey()).append(':').append(call2Count.getValue()).append(',');
            }
            mCall2CountMap.clear(); // 统计后清空
        }
        // Drops the trailing comma. This assumes at least one entry, which report checks just
        // before calling.
        stringBuilder.setLength(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    private void report() {
        synchronized (mCall2CountMap) {
            // When nothing was recorded, no event is sent.
            if (mCall2CountMap.isEmpty()) {
                return;
            }
        }
        if (null == mGemReportHelper) {
            return;
        }
        final Map<String, String> kv = CollectionCompat.createMap(1);
        kv.put(CALL_STAT_KEY, callStat2String());
        mGemReportHelper.reportEvent(CALL_STAT_EVENT_NAME, kv);
    }

    private final Runnable mCallReportTask = new Runnable() {
        @Override
        public void run() {
            try {
                report();
                // Removing first keeps at most one pending copy of the task, even when an activity
                // stop posted an extra run.
                mReportHandler.removeCallbacks(this);
                mReportHandler.postDelayed(this, mCallReportIntervalMills);
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * Non-positive values become the 60000 ms default, as in the constructor.
     */
    public void setCallReportIntervalMills(long callReportIntervalMills) {
        if (0 >= callReportIntervalMills) {
            callReportIntervalMills = DEFAULT_CALL_REPORT_INTERVAL_MILLS;
        }
        mCallReportIntervalMills = callReportIntervalMills;
    }

    public void record(final String call) {
        // Null or empty names are ignored.
        if (TextUtils.isEmpty(call)) {
            return;
        }
        GPMLogger.d("CallRecorder record: " + call);
        synchronized (mCall2CountMap) {
            // The first occurrence stores 1 and each later one adds 1, all under the map lock.
            if (mCall2CountMap.containsKey(call)) {
                final int callCount = mCall2CountMap.get(call);
                mCall2CountMap.put(call, callCount + 1);
            } else {
                mCall2CountMap.put(call, 1);
            }
        }
    }

}
