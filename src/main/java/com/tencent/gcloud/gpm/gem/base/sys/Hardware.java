package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's hardware, read once by init for GEM's reports.
 */
public class Hardware {
    public static String sGpuModel = "";
    public static String sCpuModel = Build.HARDWARE;
    public static String sCpuCoreNum = "";
    public static String sMaxCpuFreq = "-1";
    public static String sGpuRenderer = "";
    public static String sGPuVersion = "";
    public static String sGpuVendor = "";
    public static String MANUFACTURER = Build.MANUFACTURER;
    public static String BRAND = Build.BRAND;
    public static String MODEL = Build.MODEL;
    public static String sScreenResolution = "";
    public static String sTotalStorage = "";
    public static String sTotalMem = "";

    public static void init(Context context, DeviceInfoHelper deviceInfoHelper) {
        if (deviceInfoHelper != null) {
            BRAND = deviceInfoHelper.mBrand;
            MODEL = deviceInfoHelper.mModel;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("Hardware")) {
                    sCpuModel = line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
        }
        sCpuCoreNum = String.valueOf(Runtime.getRuntime().availableProcessors());
        // kHz
        String maxFreq = SystemInfo.readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if (maxFreq != null) {
            sMaxCpuFreq = maxFreq;
        }
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, true);
        sGpuVendor = gpuInfo.getVendor();
        sGpuRenderer = gpuInfo.getRender();
        sGPuVersion = gpuInfo.getVersion();
        if (sGpuModel.isEmpty()) {
            sGpuModel = sGpuRenderer;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenResolution = metrics.widthPixels + "*" + metrics.heightPixels;
        sTotalStorage = String.valueOf(SystemInfo.getTotalExternalStorage(context));
        sTotalMem = String.valueOf(SystemInfo.getTotalMemory(context));
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE) || DeviceInfoHelper.isArch86();
    }
}
