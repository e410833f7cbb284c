/*
 * Runs a game performance module: initContext builds a report helper and one background worker
 * thread, starts the system listeners, then sets up login-event, call, speed-test and connectivity
 * reporting. Most public calls check state on the caller's thread and then hand the real work to
 * the worker through postSafeInWorkHandler, so it runs in posting order and any throwable is
 * logged rather than raised. A level's life is markLevelLoad, which first finishes any previous
 * level and then creates a GameCollector on the worker, followed by markLevelFin, which computes
 * FPS statistics, saves them into that collector and ends it. initContext must succeed first;
 * until then mWorkHandler is null and posted work is silently dropped.
 */
package com.tencent.gcloud.gpm.gem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.gcloud.gpm.apm.Routine;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.sys.BatteryListener;
import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.gem.base.sys.NetworkUtils;
import com.tencent.gcloud.gpm.gem.base.sys.SystemInfo;
import com.tencent.gcloud.gpm.gem.base.utils.AppInfoHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.gem.core.call.CallRecorder;
import com.tencent.gcloud.gpm.gem.core.connect.ConnectivityTester;
import com.tencent.gcloud.gpm.gem.core.game.ControllerInfo;
import com.tencent.gcloud.gpm.gem.core.game.GameCollector;
import com.tencent.gcloud.gpm.gem.core.login.LoginEventRecorder;
import com.tencent.gcloud.gpm.gem.core.speed.SpeedTestManager;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GemModule extends GPMModuleTemplate {

    /**
     * Guards initContext against running twice; it is set before setup begins and nothing here
     * ever clears it.
     */
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    /**
     * Null until initContext; every posted task runs on this handler's single thread, so tasks run
     * one at a time in the order they were posted.
     */
    private Handler mWorkHandler = null;

    private GemReportHelper mGemReportHelper = null;

    /**
     * Cached open id, filled by setOpenId or read lazily from the "tri_cfg" preferences by
     * getOpenId.
     */
    private String mOpenId = null;

    /**
     * Zone and room IP from setServerInfo are read when a markLevelLoad task runs, so they only
     * affect collectors created after they are set.
     */
    private String mZoneId = null;

    private String mRoomIp = null;

    /**
     * Read once from the strategy key "login" (default true); when false, step events and their
     * custom params are dropped.
     */
    private boolean mLoginSwitch = true;

    private CallRecorder mCallRecorder = null;

    /**
     * Set by detectInTimeout while a queued TCP speed test is pending, so repeated calls do not
     * queue more tests.
     */
    private AtomicBoolean mIsTimeOutDetecting = new AtomicBoolean(false);

    /**
     * Volatile because the worker thread assigns and clears it while caller threads read it for
     * their early null checks.
     */
    private volatile GameCollector mGameCollector = null;

    public GemModule(String moduleId, String version, CCStrategyTemplate rCCStrategyTemplate,
                     TDMReportExecStatusHelper rTDMReportExecStatusHelper,
                     SessionState rSessionState, DeviceInfoHelper deviceInfoHelper) {
        super(moduleId, version, rCCStrategyTemplate, rTDMReportExecStatusHelper, rSessionState, deviceInfoHelper);
    }

    /**
     * Runs on the worker from markLevelFin; it turns the FPS samples from Routine into average,
     * max, min, threshold-bucket counts and drop counts, then stores them through saveFpsSync.
     * With no collector, no samples or no controller info, nothing is saved.
     */
    private void collectFpsSync() {
        try {
            if (null == mGameCollector) {
                GPMLogger.w("[GemModule] collectFpsSync: null == mGameCollector");
                return;
            }
            ControllerInfo controllerInfo = mGameCollector.getControllerInfo();
            List<Float> frames = Routine.getFpsList();
            if (0 == frames.size() || null == controllerInfo) {
                GPMLogger.w("frames buffer is zero");
                return;
            }
            float sum = 0;
            // Starts far above any real frame rate so the first sample always replaces it.
            float min = 10000000;
            float max = 0;
            int nlfps1 = 0;
            int nlfps2 = 0;
            int nlfps3 = 0;
            // A value of -1 means no previous sample, so the first sample skips the drop checks
            // below.
            float lastFps = -1;
            int ltimes = 0;
            int htimes = 0;
            int custimes = 0;//卡顿次数
            StringBuilder frames_builder = new StringBuilder();
            Iterator iterator = frames.iterator();
            while (iterator.hasNext()) {
                float f = (Float) iterator.next();
                sum += f;
                if (min > f) {
                    min = f;
                }
                if (max < f) {
                    max = f;
                }
                // Each sample lands in at most one bucket, the first threshold it is under; with
                // lfps1=20, lfps2=25, lfps3=30 a sample of 22 counts toward nlfps2 only, and 31
                // counts toward none.
                if (f < controllerInfo.lfps1) {
                    nlfps1++;
                } else if (f < controllerInfo.lfps2) {
                    nlfps2++;
                } else if (f < controllerInfo.lfps3) {
                    nlfps3++;
                }

                // Builds the raw sample string with a trailing comma, e.g. samples 60 and 58 give
                // "60.0,58.0,".
                frames_builder.append(f + ",");

                // Drops are measured against the previous sample: 60 then 48 is a change of -12
                // and counts in htimes, 60 then 55 is -5 and counts in ltimes, 60 then 57 is -3
                // and counts in neither.
                if (lastFps > 0) {
                    if ((f - lastFps) < -10) {
                        htimes++;
                    } else if ((f - lastFps) >= -10 && (f - lastFps) < -4) {
                        ltimes++;
                    }

                    // Counted separately from the two tiers above, so one drop can raise both
                    // htimes and custimes when fcntx0 is, say, -10.
                    if ((f - lastFps) <= controllerInfo.fcntx0) {
                        custimes++;
                    }
                }
                lastFps = f;
            }

            // frames.size() is known to be non-zero here; max and min are truncated to int, so
            // 59.9 is saved as 59.
            saveFpsSync(sum / frames.size(), (int) max, (int) min, frames.size(), htimes, ltimes,
                    custimes, nlfps1, nlfps2, nlfps3, frames_builder.toString());
        } catch (Throwable e) {}
    }

    /**
     * Returns the first-run time in epoch seconds: the first call stores the current time under
     * "create_time" and every later call returns that stored value, with -1 marking "not yet
     * stored".
     */
    private int getCreateTimeSec() {
        SharedPreferences preferences = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
        int ct = preferences.getInt("create_time", -1);
        if (-1 == ct) {
            ct = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            preferences.edit().putInt("create_time", ct).apply();
        }
        return ct;
    }

    /**
     * Called from initContext after mWorkHandler exists, so the posted tasks are queued. Any
     * exception is only logged, so initContext still returns 0 even if part of this setup fails.
     */
    private void init4Biz() {
        try {
            mLoginSwitch = mCCStrategyTemplate.getBool("login", true);

            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    LoginEventRecorder.init(mWorkHandler, new LoginEventRecorder.ReportHints() {
                        @Override
                        public void needReport(String eventName, Map<String, String> params) {
                            // Capacity is the caller's entries plus the 12 fixed keys added below.
                            Map<String, String> fullParams = CollectionCompat.createMap(params.size() + 12);
                            // Caller params go in first, so any key matching a fixed key below is
                            // overwritten.
                            fullParams.putAll(params);
                            GPMLogger.i("[loginInfo] " + params.toString());
                            fullParams.put("version", "8.0.26.2.2.18");
                            fullParams.put("devices", "-1");
                            fullParams.put("wifi_rssi", String.valueOf(DevicesInfo.getWifiRssi(mContext)));
                            fullParams.put("gate_delay", "-1");
                            fullParams.put("wifi_speed", String.valueOf(DevicesInfo.getWifiLinkSpeed(mContext)));
                            fullParams.put("free_storage", String.valueOf(SystemInfo.getFreeExternalStorage(mContext)));
                            fullParams.put("total_storage", String.valueOf(SystemInfo.getTotalExternalStorage(mContext)));
                            fullParams.put("signal_level", String.valueOf(DevicesInfo.getSignalLevel()));
                            fullParams.put("xg", DevicesInfo.getNetworkName(mContext));
                            fullParams.put("totalmem", String.valueOf(SystemInfo.getTotalMemory(mContext)));
                            fullParams.put("ldns", NetworkUtils.getLocalDnsServers(mContext));
                            fullParams.put("AppChannel", String.valueOf(AppInfoHelper.getTdmChannelId(mContext)));
                            // An event name such as "login" is reported as "gsdk_report_login".
                            String eventCode = "gsdk_report_" + eventName;
                            if (null != mGemReportHelper) {
                                mGemReportHelper.reportEvent(eventCode, fullParams);
                            }
                        }
                    });
                }
            });

            // Starts with a 60000 ms interval, then takes "mode_freq" in seconds from the
            // strategy; "mode_freq" 30 gives 30000 ms.
            mCallRecorder = new CallRecorder(mWorkHandler, mGemReportHelper, 60 * 1000L);
            mCallRecorder.setCallReportIntervalMills(mCCStrategyTemplate.getInt("mode_freq", 60) * 1000L);

            String tcpDomain = mCCStrategyTemplate.getString("tcp", "", "");
            String udpDomain = mCCStrategyTemplate.getString("udp", "", "");
            // Initialized on the calling thread before the startTest task is posted, so the test
            // always runs after init.
            SpeedTestManager.init(mContext, mGemReportHelper, tcpDomain, udpDomain);

            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    SpeedTestManager.startTest(mCCStrategyTemplate.getString("up_protocol", "down", "down"));
                }
            });

            // Created on the calling thread; only the test itself is deferred to the worker.
            final ConnectivityTester connectivityTester = new ConnectivityTester(mCCStrategyTemplate, mGemReportHelper);
            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    connectivityTester.testConnectivity();
                }
            });
        } catch (Exception ex) {
            GPMLogger.e("[GemModule] init4Biz: exception:" + ex);
        }
    }

    /**
     * Runs on the caller's thread, before the lifecycle detector is installed and before init4Biz.
     */
    private void init4SysInfo() {
        DevicesInfo.startMobileSignalListener(mContext);
        BatteryListener.startBatteryListener(mContext);
        Hardware.init(mContext, mDeviceInfoHelper);
    }

    /**
     * Called both from collectFpsSync and from the task that saveFps posts; it checks the
     * collector again because markLevelFin may have cleared it after the caller's check.
     */
    private void saveFpsSync(float ave, int h, int l, int ttimes, int htimes, int ltimes,
                             int custimes, int numOfLfps1, int numOfLfps2, int numOfLfps3,
                             String fpsdots) {
        try {
            if (null == mGameCollector) {
                return;
            }
            mGameCollector.saveGSDKFps(ave, h, l, ttimes, htimes, ltimes, custimes, numOfLfps1, numOfLfps2, numOfLfps3, fpsdots);
        } catch (Throwable e) {}
    }

    /**
     * Flattens a JSON object into string values, e.g. {"lv":3} becomes "lv" -> "3", then defers to
     * the map overload; malformed JSON is only logged.
     */
    @Override
    public void addCustomParamsInGame(final String params) {
        try {
            JSONObject rJSONObject = new JSONObject(params);
            final Map<String, String> eventParams = new HashMap<String, String>();
            Iterator<String> iterator = rJSONObject.keys();
            String tempKey = null;
            while (iterator.hasNext()) {
                tempKey = iterator.next();
                eventParams.put(tempKey, String.valueOf(rJSONObject.get(tempKey)));
            }

            this.addCustomParamsInGame(eventParams);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] addCustomParamsInGame parse json failed");
        }
    }

    /**
     * Rejects the call if initContext has not produced a report helper; the params are then passed
     * to a static GameCollector method, so they do not depend on a level being active.
     */
    @Override
    public void addCustomParamsInGame(final Map<String, String> eventParams) {
        if (null == mContext || null == mGemReportHelper || null == eventParams) {
            GPMLogger.dispatch(-1000, "Start");
            GPMLogger.w("[GemModule] addCustomParamsInGame: null == mContext || null == mGemReportHelper || null == eventParams");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                GameCollector.addCustomParams(eventParams);
            }
        });
    }

    /**
     * Same JSON flattening as addCustomParamsInGame, keyed by the step event name.
     */
    @Override
    public void addCustomParamsInStepEvent(final String eventName, final String params) {
        try {
            JSONObject rJSONObject = new JSONObject(params);
            final Map<String, String> eventParams = new HashMap<String, String>();
            Iterator<String> iterator = rJSONObject.keys();
            String tempKey = null;
            while (iterator.hasNext()) {
                tempKey = iterator.next();
                eventParams.put(tempKey, String.valueOf(rJSONObject.get(tempKey)));
            }

            this.addCustomParamsInStepEvent(eventName, eventParams);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent parse json failed");
        }
    }

    /**
     * Checks mWorkHandler rather than the context; with the login switch off the call is reported
     * with code 0 instead of -1000, so the two cases stay distinguishable.
     */
    @Override
    public void addCustomParamsInStepEvent(final String eventName, final Map<String, String> eventParams) {
        if (null == mWorkHandler || null == eventParams) {
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent: null == mWorkHandler || null == eventParams");
            GPMLogger.dispatch(-1000, "SetEvent");
            return;
        }

        if (false == mLoginSwitch) {
            GPMLogger.d("[GemModule] addCustomParamsInStepEvent: mLoginSwitch == false");
            GPMLogger.dispatch(0, "SetEvent");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                LoginEventRecorder.addCustomParams(eventName, eventParams);
            }
        });
    }

    /**
     * The flag is read and set as two separate steps rather than one compare-and-set.
     */
    @Override
    public void detectInTimeout() {
        // Only one TCP speed test is queued at a time. The flag is cleared on the work thread once
        // testTcpSpeed returns or throws.
        if (mIsTimeOutDetecting.get()) {
            GPMLogger.dispatch(-1, "DetectInTimeout");
            GPMLogger.w("[GemModule] detectInTimeout: mIsTimeOutDetecting == true");
            return;
        }
        mIsTimeOutDetecting.set(true);
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    SpeedTestManager.testTcpSpeed();
                    // Reached only when testTcpSpeed returns normally; a throw skips this dispatch
                    // and is logged by postSafeInWorkHandler.
                    GPMLogger.dispatch(0, "DetectInTimeout");
                } finally {
                    mIsTimeOutDetecting.set(false);
                }
            }
        });
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
        GPMLogger.setLogObserver(mLogActionObserver);
    }

    /**
     * Maps initContext result codes to text; 10004, which initContext returns on an exception,
     * falls to the default and yields "unknown: 10004".
     */
    @Override
    public String getErrorMsg(int code) {
        String errorMsg = null;
        switch (code) {
            case 10001:
                errorMsg = "duplicate init";
                break;
            case 10002:
                errorMsg = "context is null";
                break;
            case 10003:
                errorMsg = "disabled by cc";
                break;
            default:
                errorMsg = "unknown: " + code;
                break;
        }
        return errorMsg;
    }

    /**
     * Once cached, the value is never reread; if the context was null at the first call, "UNKNOWN"
     * is kept even after a context exists.
     */
    public String getOpenId() {
        if (null == mOpenId) {
            if (null == mContext) {
                mOpenId = "UNKNOWN";
            } else {
                mOpenId = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE).getString("openid", "UNKNOWN");
            }
        }
        return mOpenId;
    }

    /**
     * Returns 0 on success, 10002 with no context, 10001 on a repeat call and 10004 if setup
     * throws. Debug mode is switched on before the duplicate check, so a repeat call can still
     * enable it. Because the flag is set before setup, a failed first attempt makes every later
     * call return 10001.
     */
    @Override
    public int initContext(String appId, String appKey, boolean enableDebugMode) {
        try {
            if (null == mContext) {
                return 10002;
            }
            if (enableDebugMode) {
                enableDebugMode();
            }

            if (true == mIsInitialized.get()) {
                return 10001;
            }
            mIsInitialized.set(true);

            mGemReportHelper = new GemReportHelper(enableDebugMode, this);
            // Reported before the worker thread exists, so it goes straight to the helper rather
            // than through postSafeInWorkHandler.
            mGemReportHelper.reportInitEvent(getCreateTimeSec(), enableDebugMode);

            HandlerThread handlerThread = new HandlerThread("gem-work");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper());

            init4SysInfo();
            // Installed before init4Biz and before the callback below is registered.
            ActivityLifecycleDetector.install(mContext);
            init4Biz();
            // Any destroyed activity stops the battery listener that init4SysInfo started.
            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    BatteryListener.stopBatteryListener();
                }
            });
        } catch (Exception e) {
            return 10004;
        }
        return 0;
    }

    /**
     * Checks the collector on the caller's thread and again on the worker, because an earlier
     * queued finish may already have cleared it.
     */
    @Override
    public void markLevelFin() {
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "End");
            GPMLogger.w("[GemModule] markLevelFin: null == mGameCollector");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                if (null == mGameCollector) {
                    return;
                }
                collectFpsSync();
                mGameCollector.endCollect();
                // Cleared so later saveFps, saveGpuInfo and markLevelFin calls are rejected until
                // the next level load creates a collector.
                mGameCollector = null;
            }
        });
    }

    /**
     * Finishes any current level first; since both tasks go to the same worker, the old collector
     * is ended before the new one is created. On the very first load this also dispatches -1 for
     * "End", because there is no collector yet.
     */
    @Override
    public void markLevelLoad(final String sceneName) {
        markLevelFin();
        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.dispatch(-1, "Start");
            GPMLogger.w("[GemModule] markLevelLoad: null == mContext || null == mGemReportHelper");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // Assigned only when this task runs, so saveFps or saveGpuInfo called before it
                // runs still see null and are rejected.
                mGameCollector = new GameCollector(mContext, mCCStrategyTemplate, mDeviceInfoHelper, mGemReportHelper, sceneName, mZoneId, mRoomIp);
                mGameCollector.startCollect(mFpsActionObserver);
            }
        });
    }

    /**
     * Same JSON flattening as the other string overloads, then forwards to the map overload of
     * postEvent.
     */
    @Override
    public void postEvent(String eventCode, final String params) {
        try {
            JSONObject rJSONObject = new JSONObject(params);
            final Map<String, String> eventParams = new HashMap<String, String>();
            Iterator<String> iterator = rJSONObject.keys();
            String tempKey = null;
            while (iterator.hasNext()) {
                tempKey = iterator.next();
                eventParams.put(tempKey, String.valueOf(rJSONObject.get(tempKey)));
            }

            this.postEvent(eventCode, eventParams);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] postEvent parse json failed");
        }
    }

    /**
     * Runs on the caller's thread rather than the worker. A null map is replaced, and a non-null
     * one is changed in place, with its "xg" and "ldns" entries overwritten.
     */
    @Override
    public void postEvent(String eventCode, Map<String, String> params) {
        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext || null == mGemReportHelper");
            GPMLogger.dispatch(-1, "ReportEvent");
            return;
        }
        if (null == params) {
            params = CollectionCompat.createMap(2);
        }

        params.put("xg", DevicesInfo.getNetworkName(mContext));
        params.put("ldns", NetworkUtils.getLocalDnsServers(mContext));
        mGemReportHelper.reportEvent(eventCode, params);
    }

    /**
     * If mWorkHandler is still null the runnable is dropped with no log or dispatch; otherwise it
     * runs on the worker, and any throwable is caught and logged so one failing task does not stop
     * the thread.
     */
    public void postSafeInWorkHandler(final Runnable runnable) {
        if (null != mWorkHandler) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        GPMLogger.e("[GemModule] postSafeInWorkHandler: exception:" + e);
                    }
                }
            });
        }
    }

    /**
     * stepState reaches the recorder only as a boolean that is true when stepState is 0.
     */
    @Override
    public void postStepEvent(final String eventName, final int step, final int stepState,
                              final int extraErrorCode, final String extraMsg, final String extraUin,
                              final boolean isStart, final boolean isForceFlush) {
        if (null == mWorkHandler || null == eventName) {
            GPMLogger.w("[GemModule] postStepEvent: null == mWorkHandler || null == eventCategory");
            GPMLogger.dispatch(-1, "SetEvent");
            return;
        }
        if (false == mLoginSwitch) {
            GPMLogger.d("[GemModule] postStepEvent: mLoginSwitch == false");
            GPMLogger.dispatch(0, "SetEvent");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                LoginEventRecorder.record(eventName, step, stepState == 0, isForceFlush, extraMsg, isStart);
            }
        });
    }

    /**
     * Takes statistics computed by the caller instead of by collectFpsSync; the collector is
     * checked here and again inside saveFpsSync on the worker.
     */
    @Override
    public void saveFps(final float ave, final int h, final int l, final int ttimes, final int htimes,
                        final int ltimes, final int custimes, final int numOfLfps1, final int numOfLfps2,
                        final int numOfLfps3, final String fpsdots) {
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "saveFps");
            GPMLogger.w("[GemModule] saveFps: null == mGameCollector");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {

                saveFpsSync(ave, h, l, ttimes, htimes, ltimes, custimes, numOfLfps1, numOfLfps2, numOfLfps3, fpsdots);
            }
        });
    }

    /**
     * Checks the collector on the caller's thread and again on the worker, since a queued
     * markLevelFin may clear it in between.
     */
    @Override
    public void saveGpuInfo(final String gpu_model) {
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "saveGpuInfo");
            GPMLogger.w("[GemModule] saveGpuInfo: null == mGameCollector");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                if (null == mGameCollector) {
                    return;
                }
                mGameCollector.saveGSDKGpuInfo(gpu_model);
            }
        });
    }

    /**
     * Updates the cache even without a context; the value is persisted only when a context exists,
     * under the key that getOpenId reads.
     */
    @Override
    public void setOpenId(String openId) {
        mOpenId = openId;
        if (null == mContext) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext");
            return;
        }
        mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE).edit().putString("openid", openId).apply();
    }

    @Override
    public void setQulaity(int state, int bitrate) {

    }

    /**
     * Plain assignments; only level collectors created by markLevelLoad tasks that run afterwards
     * pick these values up.
     */
    @Override
    public void setServerInfo(String roomId, String serverIp) {
        mZoneId = roomId;
        mRoomIp = serverIp;
    }
}
