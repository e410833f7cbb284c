/*
 * Holds device and session facts in static fields, sends events tagged with them over two
 * reporting paths, and uploads files. init copies identifiers from TransceiverManager and device
 * details, then uses reflection to look for a reporting component: first a configured class, then
 * a built-in name, and a second component only if the first is not usable. It caches the instance,
 * Method handles and availability flags it finds. report and report2SelfServer build the same
 * common field map and merge event data into it; the first passes it to Reporter, the second to
 * SimpleReport's blocking retry loop.
 */
package com.belmeno.tgpatask.transceivertool.report;

import android.os.Build;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.DeviceInfoUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportBase {
    /**
     * Receiver for the cached Method handles, taken from the component's static getInstance; stays
     * null when no component class loads.
     */
    Object sTDMInstance;
    /**
     * Resolved by reflection in init; any of these may stay null if its lookup failed, so callers
     * check before invoking.
     */
    Method sMethodReportDataToTDMMap;
    Method sMethodReportDataRealTimeToTDMMap;
    Method sMethodReportDataToTDMBin;
    Method sMethodReportDataToBeacon;
    /**
     * Set only when the component's UID is longer than three characters; upload2Cos needs it for
     * the tdm-binary path.
     */
    boolean mIsTdmAvailable = false;
    /**
     * Set by the second probe, which runs only when the first component was not found usable.
     */
    boolean mIsBeaconAvailable = false;

    /**
     * Static and shared by every report call; they are null until init runs, except model, which
     * setModel can also write.
     */
    static String sdkVersion, manufacturer, model;
    static String appid, openId;
    static String executeScene, xid, osType, osVersion, mobileType;
    static String isRoot;

    private static final ReportBase ourInstance = new ReportBase();

    public static ReportBase getInstance() {
        return ourInstance;
    }

    private ReportBase() {
    }

    /**
     * Prefixes the event name with ENQ_, so event start is sent as ENQ_start. Reads the static
     * fields, so init must have run first or they go out as null.
     */
    public static void report(String eventName, java.util.HashMap<String, String> eventData) {
        HashMap<String, String> reportData = new HashMap<String, String>();
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the pattern gives
        // local time as 14 digits, year to second.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

        reportData.put("sdk_version", sdkVersion);
        reportData.put("game_version", String.valueOf(AppUtil.getAPPVersionName()));
        reportData.put("game_code", String.valueOf(AppUtil.getAPPVersionCode()));
        reportData.put("appid", appid);
        reportData.put("manufacturer", manufacturer);
        reportData.put("model", model);
        reportData.put("mobile_type", mobileType);
        reportData.put("open_id", openId);
        reportData.put("xid", xid);
        reportData.put("executeScene", executeScene);
        reportData.put("os_type", osType);
        reportData.put("os_version", osVersion);
        reportData.put("is_root", isRoot);
        // Network fields are read from TransceiverManager on each call rather than cached in init,
        // so they reflect its current values.
        reportData.put("netprottype", TransceiverManager.getInstance().netprottype);
        reportData.put("netaccesstype",TransceiverManager.getInstance().netaccesstype);

        reportData.put("event_time", df.format(new Date()));

        reportData.put("sdk_type", "task");
        reportData.put("sdk_tag", "Android");
        // Event data is merged last, so its keys replace any common field of the same name; a null
        // map throws here.
        reportData.putAll(eventData);
        Reporter.report("ENQ_" + eventName, reportData);
    }

    public String getModel() {
        return model;
    }

    /**
     * Must run before report or report2SelfServer; probes the reporting components in turn and
     * stops at the first whose UID looks valid.
     */
    public void init() {
        appid = TransceiverManager.getInstance().appid;
        openId = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
        executeScene = TransceiverManager.getInstance().scene;
        mobileType = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        osType = "android";
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        sdkVersion = "1.3.5.3";
        isRoot = String.valueOf(DeviceInfoUtil.isRooted());
        LogUtil.debug("ENQ code version is %s, feature: %s, oversea: %s",
                "1.3.5.3",
                false,
                false);
        Class<?> tdmClass = null;

        // 优先查找TDM的正式接入版本
        try {
            // Any failure here, including an unknown class name, leaves tdmClass null and falls
            // through to the built-in name.
            String strClassName = TransceiverManager.getInstance().getBaseConfig().getTdmPackage();
            tdmClass = Class.forName(strClassName);
        } catch (Exception e) {
            LogUtil.w("TGPATask", "can not find the newest data report component version!");
        }

        // 如果未找到则尝试寻找内置的TDM版本
        if (tdmClass == null) {
            try {
                String strClassName = "com.tencent.tdm.TDataMaster";
                tdmClass = Class.forName(strClassName);
            } catch (Exception e) {
                LogUtil.w("TGPATask", "can't find the inner data report component version!");
            }
        }

        if (tdmClass != null) {
            try {
                Method method = tdmClass.getMethod("getInstance");
                sTDMInstance = method.invoke(null);

                sMethodReportDataToTDMMap = tdmClass.getMethod("reportEvent", int.class, String.class, Map.class);

                // The real-time API is optional, so it gets its own catch; if it is missing, the
                // handle stays null and the rest of the probe continues.
                try {
                    sMethodReportDataRealTimeToTDMMap = tdmClass.getMethod("realTimeReportEvent", int.class, String.class, Map.class, boolean.class);
                } catch (Throwable e) {
                    LogUtil.d("TGPATask", "tdm real time report api is not available.");
                }

                // A missing reportBinary throws into the outer catch, which leaves mIsTdmAvailable
                // false and moves on to the second probe.
                sMethodReportDataToTDMBin = tdmClass.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);

                method = tdmClass.getMethod("getTDMUID");
                String tdmUid = (String) method.invoke(sTDMInstance);

                LogUtil.d("TGPATask", "tdmUid is " + tdmUid);

                // A UID longer than three characters counts as a ready component: null or abc
                // fails, abcd passes.
                if (tdmUid != null && tdmUid.length() > 3) {
                    LogUtil.d("TGPATask", "tdm is avaiable.");
                    mIsTdmAvailable = true;
                    method = tdmClass.getMethod("getStringDeviceInfo", String.class);
                    Object obj = method.invoke(sTDMInstance, "Model");
                    // The model comes from the public value field of the returned object; this is
                    // the only place init sets it.
                    model = (String) obj.getClass().getField("value").get(obj);
                    // Returning here skips the second probe, which runs only when the first
                    // component is missing or unusable.
                    return;
                } else
                    LogUtil.d("TGPATask", "tdm is not available.");

            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", "check tdm method exception. ");
            }
        }

        try {
            Class<?> beaconClass = Class.forName("com.tencent.beacon.event.UserAction");
            Method method = beaconClass.getMethod("getQIMEI");
            String beaconUid = (String) method.invoke(null);

            LogUtil.d("TGPATask", "beaconUid is " + beaconUid);

            // This handle is cached before the UID check, so it can be non-null even when
            // mIsBeaconAvailable stays false.
            sMethodReportDataToBeacon = beaconClass.getMethod("onUserAction", String.class, boolean.class, long.class, long.class, Map.class, boolean.class, boolean.class);

            if (beaconUid != null && beaconUid.length() > 3) {
                LogUtil.d("TGPATask", "beacon is avaiable.");
                mIsBeaconAvailable = true;
            } else
                LogUtil.d("TGPATask", "beacon is not available.");

        } catch (Throwable e) {
            LogUtil.d("TGPATask", "check beacon method exception. " + e.toString());
        }
    }

    /**
     * Same common fields as report plus report_time, sent to the configured server through
     * SimpleReport; the call blocks for the whole retry loop, including its sleeps.
     */
    public void report2SelfServer(String eventName, java.util.HashMap<String, String> eventData) {
        Map<String, String> inputMap = new HashMap<String, String>();

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        inputMap.put("report_time", df.format(new Date()));
        inputMap.put("sdk_version", sdkVersion);
        inputMap.put("game_version", String.valueOf(AppUtil.getAPPVersionName()));
        inputMap.put("game_code", String.valueOf(AppUtil.getAPPVersionCode()));
        inputMap.put("appid", appid);
        inputMap.put("manufacturer", manufacturer);
        inputMap.put("model", model);
        inputMap.put("mobile_type", mobileType);
        inputMap.put("open_id", openId);
        inputMap.put("xid", xid);
        inputMap.put("executeScene", executeScene);
        inputMap.put("os_type", osType);
        inputMap.put("os_version", osVersion);
        inputMap.put("is_root", isRoot);
        inputMap.put("netprottype", TransceiverManager.getInstance().netprottype);
        inputMap.put("netaccesstype",TransceiverManager.getInstance().netaccesstype);
        inputMap.putAll(eventData);

        SimpleReport.reportDataRealTime("ENQ_" + eventName, inputMap);
    }

    /**
     * Writes the shared static, so it affects every later report; a successful first probe in init
     * overwrites it.
     */
    public void setModel(String model) {
        ReportBase.model = model;
    }

    /**
     * Returns the integer key of an ErrorCode. The upload method is compared case-insensitively,
     * so TDM-Binary also selects the binary channel; a null method throws.
     */
    public int upload2Cos(String localFileName, String cosFileKey, String cosDomin, String cosHeaderAuth, String reportUploadMethod) {
        ErrorCode errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
        if (reportUploadMethod.compareToIgnoreCase("tdm-binary") == 0) {
            // 使用TDM-Binary通道上传
            if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMBin != null) {
                try {
                    // The whole file is read into memory; it is deleted only after invoke returns,
                    // so a failed send keeps the local file.
                    byte[] byteArray = FileUtil.file2ByteArray(localFileName);
                    sMethodReportDataToTDMBin.invoke(sTDMInstance, 20014, cosFileKey, byteArray, byteArray.length);
                    LogUtil.d("TGPATask", "upload file by tdm, ok ");
                    FileUtil.deleteFile(localFileName);
                    errorCode = ErrorCode.SUCCESS;
                } catch (Exception ex) {
                    LogUtil.e("TGPATask", String.format("upload file by tdm, exception:%s", ex.toString()));
                    errorCode = ErrorCode.ERROR_REPORTER_EXE_FAIL;
                }
            } else {
                LogUtil.d("TGPATask", "upload file by tdm, reporter unAvail ");
                errorCode = ErrorCode.ERROR_REPORTER_UNAVAIL;
            }
        } else if (reportUploadMethod.compareToIgnoreCase("cos-put") == 0) {
            // 使用cos put方法上传，host参数形如transceivertool-<appid>.cos.<region>.myqcloud.com
            if (cosDomin == null || cosDomin.length() < 10) {
                LogUtil.e("TGPATask", "uplod file by cos-put, host==null||host.length()<10");
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
            } else if (!cosDomin.startsWith("transceivertool") || !cosDomin.endsWith(TransceiverManager.getInstance().getBaseConfig()
                                                                                                   .getCosDefaultDomain())) {
                // Reached when the host does not start with transceivertool or does not end with
                // the configured default domain.
                LogUtil.e("TGPATask", "uplod file by cos-put, parse COS_DEFAULT_BUCKET or COS_DEFAULT_DOMAIN failed");
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
            } else {
                // The host must split into exactly five labels:
                // transceivertool-123.cos.region1.example.com gives transceivertool-123, cos,
                // region1, example, com. The first label must end with the configured appid and
                // the second must be cos.
                String[] hostArray = cosDomin.split("\\.");
                if (hostArray.length != 5) {
                    LogUtil.e("TGPATask", "uplod file by cos-put, parse hostArray length failed:" + hostArray.length);
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
                } else if (!hostArray[0].endsWith(TransceiverManager.getInstance().getBaseConfig().getQcloudAppid())
                        || hostArray[1].compareToIgnoreCase("cos") != 0) {
                    LogUtil.e("TGPATask", "uplod file by cos-put, parse COS_DEFAULT_APPID or cos failed");
                    errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
                } else {
                    // The file key is placed into the path as given, without URL encoding.
                    String reqUrl = String.format("https://%s/%s", cosDomin, cosFileKey);

                    HttpUtil httpUtil = new HttpUtil();

                    // Both timeouts are 3000 ms.
                    httpUtil.setmReadTimeout(3 * 1000);
                    httpUtil.setmConnectTimeout(3 * 1000);
                    int httpRspCode = httpUtil.putFile(reqUrl, cosHeaderAuth, localFileName);
                    // The file is deleted before the status is checked, so it is removed whether
                    // the PUT succeeds or fails.
                    FileUtil.deleteFile(localFileName);
                    // A status of 0 means no response; any status other than 0 and 200 is reported
                    // as an authentication failure.
                    if (httpRspCode == 0) {
                        LogUtil.d("TGPATask", "upload file by cos-put, http resp is null ");
                        errorCode = ErrorCode.ERROR_HTTP_RESP_NULL;
                    } else if (httpRspCode == 200) {
                        LogUtil.d("TGPATask", "upload file by cos-put, ok ");
                        errorCode = ErrorCode.SUCCESS;
                    } else {
                        LogUtil.e("TGPATask", "upload file by cos-put, Remote cosServer response:cos auth fail");
                        errorCode = ErrorCode.ERROR_AUTH_COS;
                    }
                }
            }
        } else {
            LogUtil.e("TGPATask", String.format("unSupport uploadMethod:%s", reportUploadMethod));
            errorCode = ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT;
        }
        return errorCode.getKey();
    }
}
