package com.tencent.gcloud.gpm.gem.core.login;

import android.os.Handler;

import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;

import java.util.Map;

/**
 * Gathers the steps of each event (a login funnel) from its start and hands the whole funnel on
 * for reporting when a step fails or the game flushes it. All calls arrive on GEM's work thread.
 */
public final class LoginEventRecorder {

    public interface ReportHints {
        void needReport(String eventName, Map<String, String> params);
    }

    private static ReportHints sReportHints = null;
    private static final Map<String, Funnel> sFunnels = CollectionCompat.createMap();
    private static final Map<String, Map<String, String>> sCustomParams = CollectionCompat.createMap();

    private static final class Funnel {
        final long startTime = System.currentTimeMillis();
        final StringBuilder steps = new StringBuilder();
    }

    /**
     * @param workHandler the thread the calls arrive on
     */
    public static void init(Handler workHandler, ReportHints reportHints) {
        sReportHints = reportHints;
    }

    /**
     * Params sent with the event's next report.
     */
    public static void addCustomParams(String eventName, Map<String, String> params) {
        Map<String, String> custom = sCustomParams.get(eventName);
        if (custom == null) {
            custom = CollectionCompat.createMap();
            sCustomParams.put(eventName, custom);
        }
        custom.putAll(params);
    }

    /**
     * A step is kept as "step_result_ms" (result 0 success, 1 failure; ms since the start), and the
     * report carries "steps" (all of them, comma-separated), "result" and "msg" of the last step,
     * and "time", the funnel's length in ms. A step with no funnel open starts one.
     */
    public static void record(String eventName, int step, boolean success, boolean forceFlush, String msg, boolean isStart) {
        Funnel funnel = sFunnels.get(eventName);
        if (isStart || funnel == null) {
            funnel = new Funnel();
            sFunnels.put(eventName, funnel);
        }
        long elapsed = System.currentTimeMillis() - funnel.startTime;
        funnel.steps.append(funnel.steps.length() > 0 ? "," : "").append(step).append('_')
                .append(success ? 0 : 1).append('_').append(elapsed);
        if (success && !forceFlush) {
            return;
        }
        sFunnels.remove(eventName);
        Map<String, String> params = CollectionCompat.createMap();
        Map<String, String> custom = sCustomParams.remove(eventName);
        if (custom != null) {
            params.putAll(custom);
        }
        params.put("steps", funnel.steps.toString());
        params.put("result", success ? "0" : "1");
        params.put("msg", msg != null ? msg : "");
        params.put("time", String.valueOf(elapsed));
        if (sReportHints != null) {
            sReportHints.needReport(eventName, params);
        }
    }
}
