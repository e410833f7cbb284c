/*
 * Collects device and game performance samples for one scene between startCollect and endCollect,
 * then sends them as report events. startCollect reads the ControllerInfo gates and records
 * baselines for time, battery level, traffic and network counters. It then schedules sampler
 * runnables on a single-thread executor, and these append to the per-metric lists, while
 * saveGSDKFps and addCustomParams feed in values from outside during the session. endCollect stops
 * the executor and folds the lists into summary fields, with -1 standing in for most disabled
 * metrics. It sends one summary event, sends the raw lists in chunks for gates equal to 2, and
 * clears everything. mIsCollecting enforces the start-then-end order, and repeated calls are
 * logged and ignored.
 */
package com.tencent.gcloud.gpm.gem.core.game;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.sys.BatteryListener;
import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.gem.base.sys.NetStatHelper;
import com.tencent.gcloud.gpm.gem.base.sys.NetworkUtils;
import com.tencent.gcloud.gpm.gem.base.sys.SystemInfo;
import com.tencent.gcloud.gpm.gem.base.utils.AtomicFloat;
import com.tencent.gcloud.gpm.gem.core.speed.SpeedTestManager;
import com.tencent.gcloud.gpm.gem.core.speed.SpeedTestStatTask;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance serves one scene, zone and room and can run several sessions in turn, because
 * endCollect clears mIsCollecting and helpGC empties the lists. The custom parameter map is static
 * and shared by every instance.
 */
public final class GameCollector {
    /**
     * Extra key/value pairs merged into the summary event. It is static, so all instances write to
     * and clear the same map; startCollect clears it, so only entries added after a session starts
     * are reported.
     */
    private static HashMap<String, String> customMap_InGame = new HashMap<>();

    /**
     * FPS summary from saveGSDKFps. startCollect sets each of these to -1 and mFpsdots to empty,
     * so a session in which saveGSDKFps is never called reports -1 for every FPS field.
     */
    private int mMin;
    private int mMax;
    private float mAvg;
    private int mTtimes;
    private int mHtimes;
    private int mLtimes;
    private int mCustimes;
    private int mNumOfLfps1;
    private int mNumOfLfps2;
    private int mNumOfLfps3;
    /**
     * Comma-separated FPS samples; reportGsdkList splits this on commas when the fps gate is 2.
     */
    private String mFpsdots;

    /**
     * Guards the call order. startCollect sets it only after all its checks pass, endCollect
     * clears it as its last step, and each method returns early when the flag is not in the state
     * it needs.
     */
    private boolean mIsCollecting = false;
    /**
     * Session start in epoch milliseconds; endCollect subtracts it from the end time to get the
     * duration field.
     */
    private long startTime;
    /**
     * Battery level at start. A -1 from the listener marks it as unknown and makes the reported
     * battery drop -1.
     */
    private int startBatteryLevel;
    private int mDevices;
    private int mWifiRssi;
    /**
     * Overwritten in endCollect with the integer mean of gateDelayList, or -1 when that list is
     * empty.
     */
    private int mGateDelay;
    /**
     * Interface packet counters captured as the last step of startCollect; endCollect diffs the
     * current counters against this snapshot.
     */
    private NetStatHelper.DevNetStat mPreNetStat;
    /**
     * Byte counter baseline, set only when the netflow gate is on.
     */
    private long traffic;
    /**
     * Per-sample lists. initDataContainers creates them fresh at each start, the samplers append
     * to them, endCollect and reportGsdkList read them, and helpGC empties them.
     */
    private List<Long> availMemList;
    private List<Long> processMemList;
    private List<Integer> totalCpuRateList;
    private List<Integer> processCpuRateList;
    private List<Integer> cpuTempList;
    private List<Integer> gpuTempList;
    private List<Integer> mGPUusageList;
    private List<Integer> gateDelayList;
    private List<Integer> mobileSignalList;
    private List<Integer> signalList;
    private List<Integer> wifiLinkSpeedList;

    private final Context mContext;
    private final String mSceneName;
    private final String mZoneId;
    private final String mRoomIp;
    private final ControllerInfo mControllerInfo;
    private final GemReportHelper mGemReportHelper;
    /**
     * Single-thread scheduler that runs every sampler of the current session. It is null outside a
     * session, so the safeSchedule methods may only be called after startCollect assigns it.
     */
    private ScheduledExecutorService mScheduledExecutor = null;
    private final DeviceInfoHelper mDeviceInfoHelper;
    /**
     * HAVE_NOT_STARTED is a sentinel meaning no speed test task is owned; any other non-null value
     * is released before it is replaced or dropped.
     */
    private SpeedTestStatTask mSpeedTestStatTask = SpeedTestStatTask.HAVE_NOT_STARTED;
    /**
     * Battery temperature sampler. It is non-null only during a session with the battery gate on;
     * endCollect reads its peak and drops it.
     */
    private MaxBatteryTemperatureGetter mMaxBatteryTemperatureGetter;

    public GameCollector(Context context, CCStrategyTemplate template, DeviceInfoHelper deviceInfoHelper, GemReportHelper gemReportHelper,
                         String sceneName, String zoneId, String roomIp) {
        mContext = context;
        mDeviceInfoHelper = deviceInfoHelper;
        mGemReportHelper = gemReportHelper;
        // The controller configuration is resolved once here. Every gate in startCollect and
        // endCollect reads this object, and startCollect writes the chosen speed test address back
        // into it.
        mControllerInfo = ControllerInfo.get(context, template);
        mSceneName = sceneName;
        mZoneId = zoneId;
        mRoomIp = roomIp;
    }

    /**
     * Merges into the shared static map. Entries added before startCollect are lost, because
     * startCollect clears the map; entries added during a session go into the summary event and
     * are then cleared by endCollect. A null argument makes HashMap.putAll throw
     * NullPointerException.
     */
    public static void addCustomParams(Map<String, String> extraParams) {
        if (customMap_InGame != null) {
            customMap_InGame.putAll(extraParams);
        }
    }

    /**
     * Clamps an averaged CPU rate into 0..10000 before it is reported: -5 becomes 0, 12345 becomes
     * 10000 and 4200 stays 4200. The clamp also keeps the value within int range for the cast.
     */
    private int correctCpuValue(long value) {
        if (value < 0) {
            value = 0;
        } else {
            if (value > 10000) {
                value = 10000;
            }
        }
        return (int) value;
    }

    /**
     * Releases the session's resources after the reports are sent. It must run after
     * reportGsdkList, because it empties the lists that method serializes; the lists stay
     * allocated but empty until initDataContainers replaces them at the next start.
     */
    private void helpGC() {
        // endCollect has already shut the executor down, so this call then does nothing further;
        // setting the field to null marks that no scheduler exists.
        if (mScheduledExecutor != null) {
            mScheduledExecutor.shutdownNow();
            mScheduledExecutor = null;
        }
        if (mMaxBatteryTemperatureGetter != null) {
            mMaxBatteryTemperatureGetter = null;
        }
        // Releases the speed test task unless it is the sentinel, then resets the field to the
        // sentinel so a later startCollect does not release the same task again.
        if (mSpeedTestStatTask != SpeedTestStatTask.HAVE_NOT_STARTED) {
            if (mSpeedTestStatTask != null) {
                mSpeedTestStatTask.release();
            }
            mSpeedTestStatTask = SpeedTestStatTask.HAVE_NOT_STARTED;
        }

        if (availMemList != null) {
            availMemList.clear();
        }
        if (processMemList != null) {
            processMemList.clear();
        }
        if (totalCpuRateList != null) {
            totalCpuRateList.clear();
        }
        if (processCpuRateList != null) {
            processCpuRateList.clear();
        }
        if (cpuTempList != null) {
            cpuTempList.clear();
        }
        if (gpuTempList != null) {
            gpuTempList.clear();
        }
        if (mGPUusageList != null) {
            mGPUusageList.clear();
        }
        if (gateDelayList != null) {
            gateDelayList.clear();
        }
        if (mobileSignalList != null) {
            mobileSignalList.clear();
        }
        if (signalList != null) {
            signalList.clear();
        }
        if (wifiLinkSpeedList != null) {
            wifiLinkSpeedList.clear();
        }
    }

    /**
     * Called by startCollect before any sampler is scheduled, so the runnables find every list
     * allocated on their first, immediate run.
     */
    private void initDataContainers() {
        availMemList = new ArrayList<>();
        processMemList = new ArrayList<>();
        totalCpuRateList = new ArrayList<>();
        processCpuRateList = new ArrayList<>();
        cpuTempList = new ArrayList<>();
        gpuTempList = new ArrayList<>();
        mGPUusageList = new ArrayList<>();
        gateDelayList = new ArrayList<>();
        mobileSignalList = new ArrayList<>();
        signalList = new ArrayList<>();
        wifiLinkSpeedList = new ArrayList<>();
    }

    /**
     * Every event goes through the injected report helper; startCollect and endCollect both return
     * early when that helper is null.
     */
    private void reportEvent(String eventId, Map<String, String> params) {
        mGemReportHelper.reportEvent(eventId, params);
    }

    /**
     * Sends one gsdk_report_eventList event per raw sample list, for each gate equal to 2. Each
     * list becomes comma-separated numbers split into chunks keyed list0, list1 and so on; a chunk
     * closes when its length plus the next value's digit count exceeds 1024. At most list0..list45
     * are sent, and a null or empty list sends a single empty "list" entry. Any exception is
     * logged and skips the remaining reports.
     */
    private void reportGsdkList(ControllerInfo controllerInfo, String tag, String value, String value2) {
        try {
            if (controllerInfo.cpu == 2) {
                Map<String, String> map = new HashMap<>();
                map.put("tag", tag);
                map.put("time", value);
                map.put("etime", value2);
                if (processCpuRateList != null && processCpuRateList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (int num : processCpuRateList) {
                        int len = String.valueOf(num).length();
                        // Worked example: if sb already holds 1023 characters and the next value
                        // is 85 (two digits), 1023 + 2 = 1025 exceeds 1024. The current text
                        // becomes list0 and a new chunk starts with "85,"; the trailing comma is
                        // not counted in this check.
                        if ((sb.length() + len) > 1024) {
                            map.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        // The cap is checked after each value. When list45 has been stored, count
                        // becomes 46, the loop breaks, and the value that started the new chunk is
                        // dropped along with the rest.
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map.put("list" + count, sb.toString());
                    }
                } else {
                    map.put("list", "");
                }
                map.put("listname", "cpu_list");
                map.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map);
                Map<String, String> map2 = new HashMap<>();
                map2.put("tag", tag);
                map2.put("time", value);
                map2.put("etime", value2);
                if (cpuTempList != null && cpuTempList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (int num : cpuTempList) {
                        int len = String.valueOf(num).length();
                        if ((sb.length() + len) > 1024) {
                            map2.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map2.put("list" + count, sb.toString());
                    }
                } else {
                    map2.put("list", "");
                }
                map2.put("listname", "cpu_temp_list");
                map2.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map2);
                Map<String, String> map3 = new HashMap<>();
                map3.put("tag", tag);
                map3.put("time", value);
                map3.put("etime", value2);
                if (gpuTempList != null && gpuTempList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (int num : gpuTempList) {
                        int len = String.valueOf(num).length();
                        if ((sb.length() + len) > 1024) {
                            map3.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map3.put("list" + count, sb.toString());
                    }
                } else {
                    map3.put("list", "");
                }
                map3.put("listname", "gpu_temp_list");
                map3.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map3);
                Map<String, String> map4 = new HashMap<>();
                map4.put("tag", tag);
                map4.put("time", value);
                map4.put("etime", value2);
                if (mGPUusageList != null && mGPUusageList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (int num : mGPUusageList) {
                        int len = String.valueOf(num).length();
                        if ((sb.length() + len) > 1024) {
                            map4.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map4.put("list" + count, sb.toString());
                    }
                } else {
                    map4.put("list", "");
                }
                map4.put("listname", "gpu_usage_list");
                map4.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map4);
            }
            // Only the process memory list is sent in detail; the available memory samples appear
            // only as an average in the summary event.
            if (controllerInfo.mem == 2) {
                Map<String, String> map = new HashMap<>();
                map.put("tag", tag);
                map.put("time", value);
                map.put("etime", value2);
                if (processMemList != null && processMemList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (long num : processMemList) {
                        int len = String.valueOf(num).length();
                        if ((sb.length() + len) > 1024) {
                            map.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map.put("list" + count, sb.toString());
                    }
                } else {
                    map.put("list", "");
                }
                map.put("listname", "mem_list");
                map.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map);
            }

            // The FPS list is built from the mFpsdots string passed to saveGSDKFps, not from a
            // list this class samples.
            if (controllerInfo.fps == 2) {
                Map<String, String> map = new HashMap<>();
                map.put("tag", tag);
                map.put("time", value);
                map.put("etime", value2);
                StringBuilder sb = new StringBuilder();
                int count = 0;
                String[] arr = null;
                // A dots string without any comma is not split, so a single value or an empty
                // string is sent as an empty "list" entry.
                if (mFpsdots != null && mFpsdots.contains(",")) {
                    arr = mFpsdots.split(",");
                }
                if (arr == null || arr.length == 0) {
                    map.put("list", sb.toString());
                } else {
                    for (String num : arr) {
                        int len = num.length();
                        if ((sb.length() + len) > 1024) {
                            map.put("list" + count, sb.toString());
                            sb = new StringBuilder(num + ",");
                            count++;
                        } else {
                            sb.append(num).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    if (sb.length() > 0 && count <= 45) {
                        map.put("list" + count, sb.toString());
                    }
                }
                map.put("listname", "fps_list");
                reportEvent("gsdk_report_eventList", map);
            }
            if (controllerInfo.ping == 2) {
                Map<String, String> map = new HashMap<>();
                map.put("tag", tag);
                map.put("time", value);
                map.put("etime", value2);
                List<Short> speedTestResultList = mSpeedTestStatTask.getSpeedTestResultList();
                if (speedTestResultList != null && speedTestResultList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (short num : speedTestResultList) {
                        int len = String.valueOf(num).length();
                        if ((sb.length() + len) > 1024) {
                            map.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map.put("list" + count, sb.toString());
                    }
                } else {
                    map.put("list", "");
                }
                map.put("listname", "udp_list");
                map.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map);
                Map<String, String> map2 = new HashMap<>();
                map2.put("tag", tag);
                map2.put("time", value);
                map2.put("etime", value2);
                // signalList holds wifi RSSI values or mobile signal levels, depending on the
                // network state read at start, so its contents differ in kind between sessions.
                if (signalList != null && signalList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (long num : signalList) {
                        int len = String.valueOf(num).length();
                        if ((sb.length() + len) > 1024) {
                            map2.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map2.put("list" + count, sb.toString());
                    }
                } else {
                    map2.put("list", "");
                }
                map2.put("listname", "signal_list");
                map2.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map2);
                Map<String, String> map3 = new HashMap<>();
                map3.put("tag", tag);
                map3.put("time", value);
                map3.put("etime", value2);
                if (wifiLinkSpeedList != null && wifiLinkSpeedList.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (long num : wifiLinkSpeedList) {
                        int len = String.valueOf(num).length();
                        if ((sb.length() + len) > 1024) {
                            map3.put("list" + count, sb.toString());
                            sb = new StringBuilder(String.valueOf(num) + ",");
                            count++;
                        } else {
                            sb.append(String.valueOf(num)).append(",");
                        }
                        if (count > 45) {
                            break;
                        }
                    }
                    // add last portion
                    if (sb.length() > 0 && count <= 45) {
                        map3.put("list" + count, sb.toString());
                    }
                } else {
                    map3.put("list", "");
                }
                map3.put("listname", "link_speed_list");
                map3.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", map3);
            }
        } catch (Exception e) {
            GPMLogger.e("reportGsdkList error:" + e.getMessage());
        }
    }

    /**
     * Sent at every startCollect that passes the null and duplicate checks, before errCode is
     * examined, so a failed configuration is still reported. isCache carries the controller's
     * control source.
     */
    private void reportRequestResult(String rcr, int isCache) {
        Map<String, String> map = new HashMap<>();
        map.put("rcr", rcr);
        map.put("isCache", String.valueOf(isCache));
        GPMLogger.i(mControllerInfo.toString());
        reportEvent("gsdk_report_0", map);
    }

    /*execute task with a period of at least 1 second*/
    private void safeScheduleAtFixedRateMills(final Runnable runnable, final long periodMills) {
        long tempPeriod = Math.max(periodMills, ControllerInfo.MIN_CYCLE_MILLS);
        // The initial delay of 0 makes the first sample run at once; fixed rate keeps the run
        // start times on a fixed schedule even when one run is slow.
        mScheduledExecutor.scheduleAtFixedRate(runnable, 0, tempPeriod, TimeUnit.MILLISECONDS);
    }

    /*execute task with a delay of at least 1 second*/
    private void safeScheduleWithFixedDelayMills(final Runnable runnable, final long periodMills) {
        long tempPeriod = Math.max(periodMills, ControllerInfo.MIN_CYCLE_MILLS);
        // Fixed delay waits the full period after each run ends, so a slow signal read pushes
        // later samples back instead of bunching them.
        mScheduledExecutor.scheduleWithFixedDelay(runnable, 0, tempPeriod, TimeUnit.MILLISECONDS);
    }

    /**
     * Fills the ping fields from the speed test task when the ping gate is on and the task is
     * valid; otherwise it sets all seven to -1. Example with results [50, 160, 170] and pcntx00 =
     * 100: 160 - 50 = 110 >= 100 gives pheavy 1. 160 and 170 both exceed 100, giving pcntx00 2.
     * pmin is 50, pmax is 170 and ptotal is 3.
     */
    private void statSpeedTest(ControllerInfo controllerInfo, HashMap<String, String> map) {
        if (controllerInfo.ping > 0 && SpeedTestStatTask.isTaskValid(mSpeedTestStatTask)) {
            List<Short> speedTestResultList = mSpeedTestStatTask.getSpeedTestResultList();
            long heavyPingCnt = 0;
            long largePingCnt = 0;
            // The loop stops one short of the end because it compares each sample with its
            // successor; the threshold check for the final sample is done separately below.
            for (int i = 0; i < speedTestResultList.size() - 1; ++i) {
                // Both Shorts are unboxed to int, so the difference cannot wrap. Only a rise of at
                // least 100 counts as heavy; drops are not counted.
                if (speedTestResultList.get(i + 1) - speedTestResultList.get(i) >= 100) {
                    ++heavyPingCnt;
                }
                if (speedTestResultList.get(i) > controllerInfo.pcntx00) {
                    ++largePingCnt;
                }
            }
            if (speedTestResultList.size() > 0) {
                if (speedTestResultList.get(speedTestResultList.size() - 1) > controllerInfo.pcntx00) {
                    ++largePingCnt;
                }
            }
            if (speedTestResultList.isEmpty()) {
                map.put("pmin", "-1");
                map.put("pmax", "-1");
            } else {
                map.put("pmin", String.valueOf(Collections.min(speedTestResultList)));
                map.put("pmax", String.valueOf(Collections.max(speedTestResultList)));
            }
            map.put("pavg", String.valueOf(mSpeedTestStatTask.getCurAvgDelay()));
            map.put("pheavy", String.valueOf(heavyPingCnt));
            // Lost packets are the number of results recorded minus the number of delays recorded
            // by the task.
            map.put("plost", String.valueOf(mSpeedTestStatTask.getSpeedTestResultList().size() - mSpeedTestStatTask.getDelayList().size()));
            map.put("ptotal", String.valueOf(mSpeedTestStatTask.getSpeedTestResultList().size()));
            map.put("pcntx00", String.valueOf(largePingCnt));
        } else {
            map.put("pmin", "-1");
            map.put("pmax", "-1");
            map.put("pavg", "-1");
            map.put("pheavy", "-1");
            map.put("plost", "-1");
            map.put("ptotal", "-1");
            map.put("pcntx00", "-1");
        }
    }


    /**
     * Ends the session. After the guards it stops sampling, builds one flat map whose keys become
     * the summary event fields, sends it, sends the detailed lists, releases resources and clears
     * mIsCollecting. Dispatch code -2 marks a missing context or helper, -3 marks that no session
     * is running, and 0 marks a normal end.
     */
    public void endCollect() {
        if (mContext == null || mGemReportHelper == null) {
            GPMLogger.dispatch(-2, "End");
            GPMLogger.w("[GameCollector] endCollect: null == mContext || null == mGemReportHelper");
            return;
        }
        if (!mIsCollecting) {
            GPMLogger.dispatch(-3, "End");
            GPMLogger.w("[GameCollector] endCollect: mIsCollecting == false");
            return;
        }
        GPMLogger.dispatch(0, "End");
        // This stops the timers from scheduling more samples before the lists are aggregated
        // below, and waits for a sample that is already running to finish.
        mScheduledExecutor.shutdownNow();
        try {
            mScheduledExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Network counters are read only after the executor has stopped; the diff against the
        // start snapshot gives this session's counts.
        NetStatHelper.DevNetStat curNetStat = NetStatHelper.getNetStat();
        curNetStat = NetStatHelper.getNetStatDiff(curNetStat, mPreNetStat);
        long endTime = System.currentTimeMillis();

        // The process memory sample count is used as the divisor for both the memory and the CPU
        // averages below.
        int processMemCnt = 0;
        if (processMemList != null) {
            processMemCnt = processMemList.size();
        }
        String sdkVersion = "8.0.26.2.2.18";
        String tag = mSceneName;
        // Both are whole seconds from integer division. A start of 1000000 ms and an end of
        // 1065500 ms give time 65, and etime is the end time in epoch seconds.
        String time = String.valueOf((endTime - startTime) / 1000);
        String etime = String.valueOf(endTime / 1000);
        HashMap<String, String> params = new HashMap<>();
        String zoneId = mZoneId;
        params.put("version", sdkVersion);
        params.put("zoneid", zoneId);

        // 上下行网络质量数据
        params.put("wsndpkt", String.valueOf(curNetStat.wlan_snd_packets));
        params.put("wrcvpkt", String.valueOf(curNetStat.wlan_rcv_packets));
        params.put("wsnddrop", String.valueOf(curNetStat.wlan_snd_drops));
        params.put("wrcvdrop", String.valueOf(curNetStat.wlan_rcv_drops));
        params.put("wsnderr", String.valueOf(curNetStat.wlan_snd_errs));
        params.put("wrcverr", String.valueOf(curNetStat.wlan_rcv_errs));
        params.put("msndpkt", String.valueOf(curNetStat.rmnet_snd_packets));
        params.put("mrcvpkt", String.valueOf(curNetStat.rmnet_rcv_packets));
        params.put("msnddrop", String.valueOf(curNetStat.rmnet_snd_drops));
        params.put("mrcvdrop", String.valueOf(curNetStat.rmnet_rcv_drops));
        params.put("msnderr", String.valueOf(curNetStat.rmnet_snd_errs));
        params.put("mrcverr", String.valueOf(curNetStat.rmnet_rcv_errs));

        // FPS 数据
        params.put("fmin", String.valueOf(mMin));
        params.put("fmax", String.valueOf(mMax));
        params.put("favg", String.valueOf(mAvg));
        params.put("fheavy", String.valueOf(mHtimes));
        params.put("flight", String.valueOf(mLtimes));
        params.put("ftotal", String.valueOf(mTtimes));
        params.put("fcntx0", String.valueOf(mCustimes));
        // 低fps数数据
        params.put("lfps1", String.valueOf(mNumOfLfps1));
        params.put("lfps2", String.valueOf(mNumOfLfps2));
        params.put("lfps3", String.valueOf(mNumOfLfps3));

        params.put("tag", tag);
        // Custom entries are merged after version, zoneid, the network and FPS fields, and tag, so
        // a custom key with one of those names replaces it. Every key put afterwards, such as
        // etime, time, the ping fields and memory, overrides a custom entry of the same name.
        if (customMap_InGame != null) {
            params.putAll(customMap_InGame);
            customMap_InGame.clear();
        }
        params.put("etime", etime);
        params.put("time", time);
        statSpeedTest(mControllerInfo, params);

        long avgMem = 0;
        long avgAvailMem = 0;
        // Example with processMemList [100, 300, 200]: max_mem is 300, start_mem 100, end_mem 200,
        // and mem = round(600 / 3) = 200. availmem is also divided by that count of 3. With no
        // samples, max, start and end stay -1 while the averages stay 0.
        if (mControllerInfo.mem > 0) {
            long maxMem = -1;
            if (processMemList != null) {
                for (long num : processMemList) {
                    if (num > maxMem) {
                        maxMem = num;
                    }
                }
            }
            long startMem = -1;
            long endMem = -1;
            if (processMemList != null && processMemList.size() >= 1) {
                startMem = processMemList.get(0);
                endMem = processMemList.get(processMemList.size() - 1);
            }
            double processMemAll = 0.0d;
            if (processMemList != null) {
                for (int i = 0; i < processMemList.size(); i++) {
                    processMemAll += processMemList.get(i);
                }
            }
            double availMemAll = 0.0d;
            if (availMemList != null) {
                for (int i = 0; i < availMemList.size(); i++) {
                    availMemAll += availMemList.get(i);
                }
            }
            if (processMemCnt != 0) {
                avgMem = Math.round(processMemAll / processMemCnt);
                avgAvailMem = Math.round(availMemAll / processMemCnt);
            }
            params.put("mem", String.valueOf(avgMem));
            params.put("availmem", String.valueOf(avgAvailMem));
            params.put("max_mem", String.valueOf(maxMem));
            params.put("start_mem", String.valueOf(startMem));
            params.put("end_mem", String.valueOf(endMem));
        } else {
            params.put("mem", "-1");
            params.put("availmem", "-1");
            params.put("max_mem", "-1");
            params.put("start_mem", "-1");
            params.put("end_mem", "-1");
        }
        if (mControllerInfo.cpu > 0) {
            double processCpuAll = 0.0d;
            if (processCpuRateList != null) {
                for (int i = 0; i < processCpuRateList.size(); i++) {
                    processCpuAll += processCpuRateList.get(i);
                }
            }
            double totalCpuAll = 0.0d;
            if (totalCpuRateList != null) {
                for (int i = 0; i < totalCpuRateList.size(); i++) {
                    totalCpuAll += totalCpuRateList.get(i);
                }
            }
            long avgProcessCpu = 0;
            long avgTotalCpu = 0;
            if (processMemCnt != 0) {
                avgProcessCpu = Math.round(processCpuAll / processMemCnt);
                avgTotalCpu = Math.round(totalCpuAll / processMemCnt);
            }
            long avgCpuTemp;
            long maxCpuTemp;
            // Temperature averages use integer division, so [40, 45] gives a max of 45 and an
            // average of 85 / 2 = 42. The max starts from the first element, so all-negative
            // readings still yield a real maximum.
            if (cpuTempList != null && cpuTempList.size() != 0) {
                long maxTemp = cpuTempList.get(0);
                long tempAll = 0;
                for (int temp : cpuTempList) {
                    if (temp > maxTemp) {
                        maxTemp = temp;
                    }
                    tempAll += temp;
                }
                maxCpuTemp = maxTemp;
                avgCpuTemp = tempAll / cpuTempList.size();
            } else {
                maxCpuTemp = -1;
                avgCpuTemp = -1;
            }

            long avgGpuTemp;
            long maxGpuTemp;
            if (gpuTempList != null && gpuTempList.size() != 0) {
                long maxTemp = gpuTempList.get(0);
                long tempAll = 0;
                for (int temp : gpuTempList) {
                    if (temp > maxTemp) {
                        maxTemp = temp;
                    }
                    tempAll += temp;
                }
                maxGpuTemp = maxTemp;
                avgGpuTemp = tempAll / gpuTempList.size();
            } else {
                maxGpuTemp = -1;
                avgGpuTemp = -1;
            }

            // GPU usage is averaged the same way and stays -1 when no sample exists.
            long GPUusage = -1;
            if (mGPUusageList != null && mGPUusageList.size() != 0) {
                long usageAll = 0;
                for (int usage : mGPUusageList) {
                    usageAll += usage;
                }
                GPUusage = usageAll / mGPUusageList.size();
            }


            // Both averages are clamped to 0..10000 by correctCpuValue before they are sent.
            params.put("cpu", String.valueOf(correctCpuValue(avgProcessCpu)));
            params.put("totcpu", String.valueOf(correctCpuValue(avgTotalCpu)));

            params.put("cpu_temp_max", String.valueOf(maxCpuTemp));
            params.put("cpu_temp_avg", String.valueOf(avgCpuTemp));

            params.put("gpu_temp_avg", String.valueOf(avgGpuTemp));
            params.put("gpu_temp_max", String.valueOf(maxGpuTemp));

            params.put("gpu", String.valueOf(GPUusage));
        } else {
            params.put("cpu", "-1");
            params.put("totcpu", "-1");

            params.put("cpu_temp_max", "-1");
            params.put("cpu_temp_avg", "-1");

            params.put("gpu_temp_avg", "-1");
            params.put("gpu_temp_max", "-1");

            params.put("gpu", "-1");
        }
        if (mControllerInfo.battery > 0) {
            int endBatteryLevel = BatteryListener.getBatteryListenerLevel();
            String bp;
            // The drop is the start level minus the end level: 80 at start and 72 at end reports
            // 8. If either side is -1 the drop is -1, while the start and end levels are sent as
            // read.
            if (startBatteryLevel == -1 || endBatteryLevel == -1) {
                bp = "-1";
            } else {
                bp = String.valueOf(startBatteryLevel - endBatteryLevel);
            }
            params.put("battery", bp);
            params.put("start_battery", String.valueOf(startBatteryLevel));
            params.put("end_battery", String.valueOf(endBatteryLevel));
            params.put("bt", String.valueOf(SystemInfo.getBatteryTemperature(mContext)));
            params.put("bs", String.valueOf(BatteryListener.getBatteryListenerStatus()));
            // The getter holds the highest temperature seen by its scheduled runs. Dropping it
            // here means helpGC has nothing left to clear for it.
            if (mMaxBatteryTemperatureGetter != null) {
                params.put("max_battery_temp", String.valueOf(mMaxBatteryTemperatureGetter.mMaxBatteryTemperature.get()));
                mMaxBatteryTemperatureGetter = null;
            } else {
                params.put("max_battery_temp", "-1");
            }
        } else {
            params.put("battery", "-1");
            params.put("start_battery", "-1");
            params.put("end_battery", "-1");
            params.put("bt", "-1");
            params.put("bs", "-1");
            params.put("max_battery_temp", "-1");
        }
        if (mControllerInfo.netflow > 0) {
            // Traffic since the start divided by 1024, using the baseline startCollect set under
            // the same gate.
            long flow = (SystemInfo.getTraffic() - traffic) / 1024;
            params.put("netflow", String.valueOf(flow));
        } else {
            params.put("netflow", "-1");
        }
        // gateDelayList only receives the single gateway ping made in startCollect, so gate_delay
        // is that value, or -1 when the list is empty. wifi_rssi is the last RSSI the signal timer
        // wrote, and wifi_speed is the integer mean of the link speeds.
        if (mControllerInfo.wifi > 0) {
            mGateDelay = -1;
            if (gateDelayList != null && gateDelayList.size() != 0) {
                int allDelay = 0;
                for (int i = 0; i < gateDelayList.size(); i++) {
                    allDelay += gateDelayList.get(i);
                }
                mGateDelay = allDelay / gateDelayList.size();
            }
            params.put("devices", String.valueOf(mDevices));
            params.put("wifi_rssi", String.valueOf(mWifiRssi));
            long wifiSpeed = 0;
            if (wifiLinkSpeedList != null && wifiLinkSpeedList.size() != 0) {
                for (int i = 0; i < wifiLinkSpeedList.size(); i++) {
                    wifiSpeed += wifiLinkSpeedList.get(i);
                }
                wifiSpeed = wifiSpeed / wifiLinkSpeedList.size();
                params.put("wifi_speed", String.valueOf(wifiSpeed));
            } else {
                params.put("wifi_speed", "-1");
            }
            params.put("gate_delay", String.valueOf(mGateDelay));
        } else {
            params.put("devices", "-1");
            params.put("wifi_num", "-1");
            params.put("wifi_rssi", "-1");
            params.put("wifi_speed", "-1");
            params.put("gate_delay", "-1");
        }
        // The mobile signal average is sent whatever the wifi gate is. It is -1 when no sample was
        // taken, for example when the signal timer was never scheduled.
        if (mobileSignalList != null && mobileSignalList.size() != 0) {
            int signalLevel = 0;
            for (int i = 0; i < mobileSignalList.size(); i++) {
                signalLevel += mobileSignalList.get(i);
            }
            signalLevel = signalLevel / mobileSignalList.size();
            params.put("signal_level", String.valueOf(signalLevel));
        } else {
            params.put("signal_level", "-1");
        }

        params.put("xg", DevicesInfo.getNetworkName(mContext));
        String roomIp = mRoomIp;
        if (roomIp != null) {
            params.put("roomip", roomIp);
        } else {
            params.put("roomip", "-1");
        }
        // speedip is the address chosen in startCollect, which may come from the speed list rather
        // than from the original configuration.
        params.put("speedip", mControllerInfo.sip);

        // 设备信息
        params.put("gpu_model", Hardware.sGpuModel);
        params.put("cpu_model", Hardware.sCpuModel);
        params.put("cpu_core", Hardware.sCpuCoreNum);
        params.put("cpu_freq", Hardware.sMaxCpuFreq);
        params.put("gpu_renderer", Hardware.sGpuRenderer);
        params.put("gpu_version", Hardware.sGPuVersion);
        params.put("gpu_vendor", Hardware.sGpuVendor);
        params.put("manufacturer", Hardware.MANUFACTURER);
        // Brand and model come from the injected helper when one is present, otherwise from the
        // static hardware fields.
        params.put("brand", mDeviceInfoHelper != null ? mDeviceInfoHelper.mBrand : Hardware.BRAND);
        params.put("model", mDeviceInfoHelper != null ? mDeviceInfoHelper.mModel : Hardware.MODEL);

        // 是否是模拟器
        params.put("emulator", Hardware.isEmulator() ? "1" : "0");


        // 其它
        params.put("resolution", Hardware.sScreenResolution);
        long freeStorage = SystemInfo.getFreeExternalStorage(mContext);
        params.put("total_storage", Hardware.sTotalStorage);
        params.put("free_storage", String.valueOf(freeStorage));
        params.put("totalmem", Hardware.sTotalMem);
        params.put("ldns", NetworkUtils.getLocalDnsServers(mContext));

        // The summary goes first. The detailed lists follow while the sample lists are still
        // filled, and helpGC empties them only after both have been sent.
        reportEvent("gsdk_report_1", params);
        reportGsdkList(mControllerInfo, tag, time, etime);
        helpGC();
        // Cleared only after cleanup, which allows the next startCollect to begin a new session.
        mIsCollecting = false;
    }

    public ControllerInfo getControllerInfo() {
        return mControllerInfo;
    }

    /**
     * @param avg         平均fps
     * @param max         最大fps
     * @param min         最小fps
     * @param total       检测到的总fps次数
     * @param customTimes 自定义达标时次数
     */
    public void saveGSDKFps(float avg, int max, int min, int total, int severeTimes, int liteTimes,
                            int customTimes, int num1, int num2, int num3, String dots) {
        // Each call overwrites the whole FPS summary, so the last call before endCollect wins. It
        // does not check mIsCollecting, so values stored outside a session are reset by the next
        // startCollect. severeTimes and liteTimes become fheavy and flight, num1..num3 become
        // lfps1..lfps3, and dots is the source for fps_list.
        mAvg = avg;
        mMax = max;
        mMin = min;
        mTtimes = total;
        mHtimes = severeTimes;
        mLtimes = liteTimes;
        mCustimes = customTimes;
        mNumOfLfps1 = num1;
        mNumOfLfps2 = num2;
        mNumOfLfps3 = num3;
        mFpsdots = dots;

        GPMLogger.d("avg: " + mAvg);
        GPMLogger.d("max: " + mMax);
        GPMLogger.d("min: " + mMin);
        GPMLogger.d("total: " + mTtimes);
        GPMLogger.d("severeTimes: " + mHtimes);
        GPMLogger.d("liteTimes: " + mLtimes);
        GPMLogger.d("definedTimes: " + mCustimes);
        GPMLogger.d("lowFps1: " + mNumOfLfps1);
        GPMLogger.d("lowFps2: " + mNumOfLfps2);
        GPMLogger.d("lowFps3: " + mNumOfLfps3);
        GPMLogger.d("dots: " + mFpsdots);
    }

    /**
     * Replaces the static GPU model with the renderer string when it is non-empty; any later
     * endCollect reads it as gpu_model.
     */
    public void saveGSDKGpuInfo(String glRenderer) {
        if (!TextUtils.isEmpty(glRenderer)) {
            Hardware.sGpuModel = glRenderer;
        }
    }


    /**
     * Starts a session, and the order of steps matters. It runs the guards, the request-result
     * report and the errCode check, then the state reset, executor and list creation, baselines,
     * sampler scheduling, and last the network counter snapshot. The observer must not be null; it
     * receives the sampling parameters as a pipe-separated string.
     */
    public void startCollect(IMessageObserver observer) {
        if (mContext == null || mGemReportHelper == null) {
            GPMLogger.dispatch(-2, "Start");
            GPMLogger.w("[GameCollector] startCollect: null == mContext || null == mGemReportHelper");
            return;
        }
        if (mIsCollecting) {
            GPMLogger.dispatch(-3, "Start");
            GPMLogger.w("[GameCollector] startCollect: mIsCollecting == true");
            return;
        }
        reportRequestResult(mControllerInfo.toString(), mControllerInfo.mControlSource);
        // A negative errCode stops the start here, after it has been reported. mIsCollecting stays
        // false, so a later endCollect does nothing.
        if (mControllerInfo.errCode < 0) {
            GPMLogger.dispatch(mControllerInfo.errCode, "Start");
            GPMLogger.w("[GameCollector] startCollect fail: errCode == " + mControllerInfo.errCode);
            return;
        }
        GPMLogger.dispatch(0, "Start");
        mIsCollecting = true;
        mAvg = -1f;
        mMax = -1;
        mMin = -1;
        mTtimes = -1;
        mHtimes = -1;
        mLtimes = -1;
        mCustimes = -1;
        mNumOfLfps1 = -1;
        mNumOfLfps2 = -1;
        mNumOfLfps3 = -1;
        mFpsdots = "";
        if (customMap_InGame != null) {
            customMap_InGame.clear();
        }
        // One worker thread runs every sampler, so sampler runs never overlap one another. Threads
        // are named gem-scheduled-0, -1 and so on, from a counter that belongs to this executor.
        mScheduledExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            private AtomicInteger mSeq = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "gem-scheduled-" + mSeq.getAndIncrement());
            }
        });
        startTime = System.currentTimeMillis();
        // The lists must exist before the first scheduled run, because that run happens
        // immediately.
        initDataContainers();
        if (mControllerInfo.netflow > 0) {
            traffic = SystemInfo.getTraffic();
        }
        int fps = mControllerInfo.fps;
        int errCode = mControllerInfo.errCode;
        String errMsg = mControllerInfo.errMsg;
        int fcntx0 = mControllerInfo.fcntx0;
        int lfps1 = mControllerInfo.lfps1;
        int lfps2 = mControllerInfo.lfps2;
        int lfps3 = mControllerInfo.lfps3;
        int fpsCycle = mControllerInfo.fps_cycle;
        // With fps on, the message is errCode|errMsg|fcntx0|lfps1|lfps2|lfps3|fps_cycle, for
        // example 0|msg|25|20|15|10|1000. With fps off, the last five fields are all 0.
        observer.onMessage("" + (fps > 0 ? "" + errCode + "|" + errMsg + "|" + fcntx0 + "|" + lfps1 + "|" + lfps2 + "|" + lfps3 + "|" + fpsCycle : "" + errCode + "|" + errMsg + "|" + 0 + "|" + 0 + "|" + 0 + "|" + 0 + "|" + 0));
        if (mControllerInfo.battery > 0) {
            startBatteryLevel = BatteryListener.getBatteryListenerLevel();
            mMaxBatteryTemperatureGetter = new MaxBatteryTemperatureGetter(mContext);
            safeScheduleAtFixedRateMills(mMaxBatteryTemperatureGetter, mControllerInfo.mBatteryCycle);
        }
        long frequency = mControllerInfo.frequency;
        // The speed test runs only when both frequency and the ping gate are positive. frequency
        // is its period in milliseconds, raised to the minimum by safeScheduleAtFixedRateMills.
        if (frequency > 0 && mControllerInfo.ping > 0) {
            String ip = mControllerInfo.sip;
            int port = mControllerInfo.sport;
            String speedlist = mControllerInfo.speedlist;
            // Entries are separated by ';', each in the form zone_host:port. With zone "2" and
            // speedlist "1_hostA:8000;2_hostB:9000", the second entry matches and the test targets
            // hostB on port 9000. Entries that '_' does not split into exactly two parts are
            // skipped. The loop does not stop at a match, so a later matching entry wins. The
            // value useDefaultValue keeps the configured address.
            if (speedlist != null && !speedlist.equals("useDefaultValue")) {
                String[] ipzone_list = speedlist.split(";");
                for (int i = 0; i < ipzone_list.length; i++) {
                    String[] items = ipzone_list[i].split("_");
                    if (items.length != 2)
                        continue;
                    String zoneString = items[0];
                    if (null != mZoneId && zoneString.equals(mZoneId)) {
                        String[] ip_port = items[1].split(":");
                        if (ip_port.length == 2) {
                            ip = ip_port[0];
                            // A port that is not a decimal integer throws NumberFormatException
                            // out of startCollect at this point.
                            port = Integer.parseInt(ip_port[1]);
                            String text = "[GEM] Use SpeedList ip:" + ip + ",port:" + port;
                            GPMLogger.d(text);
                        }
                    }
                }
            }
            // Written back so that endCollect reports the address actually tested.
            mControllerInfo.sip = ip;
            mControllerInfo.sport = port;
            // A task left from an earlier session is released before the new one replaces it; the
            // sentinel and null are never released.
            if (mSpeedTestStatTask != null && mSpeedTestStatTask != SpeedTestStatTask.HAVE_NOT_STARTED) {
                mSpeedTestStatTask.release();
            }
            mSpeedTestStatTask = SpeedTestManager.getUdpSpeedTestStatTask(ip, port);
            // An invalid task is kept but not scheduled, and statSpeedTest then reports -1 for
            // every ping field.
            if (SpeedTestStatTask.isTaskValid(mSpeedTestStatTask)) {
                safeScheduleAtFixedRateMills(mSpeedTestStatTask, frequency);
            }
        }
        long cpuCycle = mControllerInfo.cpu_cycle;
        if (cpuCycle > 0) {
            safeScheduleAtFixedRateMills(new MyCPUTimer(mControllerInfo), cpuCycle);
        }
        int state = DevicesInfo.getNetworkState(mContext);
        // In network state 4 with the wifi gate on, the gateway is pinged once on the calling
        // thread. If the ping throws, rtt stays -1, which is still added and so averaged into
        // gate_delay.
        if (mControllerInfo.wifi > 0 && state == 4) {
            mDevices = -1;
            int rtt = -1;
            try {
                rtt = NetworkUtils.pingGateway(mContext);
            } catch (Exception e) {
            }
            if (gateDelayList != null) {
                gateDelayList.add(rtt);
            }
        }
        long signalCycle = mControllerInfo.signal_cycle;
        if (signalCycle > 0) {
            // The network state read above is passed to the signal timer and never re-read, so the
            // timer stays in the same branch for the whole session.
            safeScheduleWithFixedDelayMills(new MySignalTimer(mControllerInfo, state), signalCycle);
        }
        // Taken last so that the counter diff in endCollect covers the whole session.
        mPreNetStat = NetStatHelper.getNetStat();
    }

    /**
     * Tracks the highest battery temperature across its scheduled runs. It is a static class
     * holding only the context, so it cannot touch the collector's fields.
     */
    private static class MaxBatteryTemperatureGetter implements Runnable {
        private static final int MAX_RETRY_TIMES = 10;

        private Context mContext;

        /**
         * Holds the running maximum; endCollect reads it once with get().
         */
        private AtomicFloat mMaxBatteryTemperature = new AtomicFloat(Float.MIN_VALUE);

        public MaxBatteryTemperatureGetter(final Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            float before = mMaxBatteryTemperature.get();
            float max = Math.max(SystemInfo.getBatteryTemperature(mContext), before);
            // Tries compareAndSet from the value read at the start of this run to the new maximum,
            // up to MAX_RETRY_TIMES times, and stops on the first success. The loop body is empty
            // because the condition does all the work.
            for (int i = 0; i < MAX_RETRY_TIMES && !mMaxBatteryTemperature.compareAndSet(before, max); ++i) {
            }
        }
    }

    /**
     * Samples memory and CPU metrics on each scheduled run. The gate values are copied as ints at
     * construction, so later changes to the controller object do not affect a running sampler.
     */
    private class MyCPUTimer implements Runnable {
        private int mem;
        private int cpu;

        public MyCPUTimer(ControllerInfo controllerInfo) {
            mem = controllerInfo.mem;
            cpu = controllerInfo.cpu;
        }

        @Override
        public void run() {
            // The memory lists are appended without a null check; initDataContainers creates them
            // before this timer is scheduled. Both memory lists grow together, which endCollect
            // relies on when it divides both sums by the process list size.
            if (mem > 0) {
                long availmem = SystemInfo.getAvailableMemory(mContext);
                availMemList.add(availmem);
                long processmem = SystemInfo.getProcessMemory(mContext);
                processMemList.add(processmem);
            }
            if (cpu > 0) {
                if (totalCpuRateList != null) {
                    // Rates and temperatures are truncated to int by the casts before they are
                    // stored.
                    int totalcpurate = (int) SystemInfo.getTotalCPURate();
                    totalCpuRateList.add(totalcpurate);
                }
                if (processCpuRateList != null) {
                    int processcpurate = (int) SystemInfo.getProcessCPURate();
                    processCpuRateList.add(processcpurate);
                }
                if (cpuTempList != null) {
                    int cpuTemperature = (int) SystemInfo.getCPUTemperature();
                    cpuTempList.add(cpuTemperature);
                }
                if (gpuTempList != null) {
                    int gpuTemperature = (int) SystemInfo.getGPUTemperature();
                    gpuTempList.add(gpuTemperature);
                }
                if (mGPUusageList != null) {
                    int gpuUasge = SystemInfo.getGPUUsage();
                    mGPUusageList.add(gpuUasge);
                }
            }
        }
    }

    /**
     * Samples signal strength with a fixed delay between runs. Its branch is fixed by the wifi
     * gate and by the network state captured at start.
     */
    private class MySignalTimer implements Runnable {

        private int wifi;
        private int state;

        public MySignalTimer(ControllerInfo controllerInfo, int state) {
            this.wifi = controllerInfo.wifi;
            this.state = state;
        }

        @Override
        public void run() {
            int signal = 0;
            // In state 4 with wifi on, the RSSI goes both to signalList and to mWifiRssi, so
            // endCollect reports the last reading as wifi_rssi. The link speed goes to
            // wifiLinkSpeedList.
            if (wifi > 0 && state == 4) {
                mWifiRssi = DevicesInfo.getWifiRssi(mContext);
                if (signalList != null) {
                    signalList.add(mWifiRssi);
                }
                if (wifiLinkSpeedList != null) {
                    signal = DevicesInfo.getWifiLinkSpeed(mContext);
                    wifiLinkSpeedList.add(signal);
                }
            } else {
                // Otherwise a sample is taken only while the network is connected and the state is
                // not 4. The same level is appended to both mobileSignalList and signalList, so
                // signal_list then mirrors the mobile levels.
                boolean isNetEnabled = DevicesInfo.isNetworkConnected(mContext);
                if (isNetEnabled && state != 4) {
                    signal = DevicesInfo.getSignalLevel();
                    if (mobileSignalList != null) {
                        mobileSignalList.add(signal);
                    }
                    if (signalList != null) {
                        signalList.add(signal);
                    }
                }
            }
        }
    }

}
