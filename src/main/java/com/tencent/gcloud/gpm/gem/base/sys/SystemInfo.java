package com.tencent.gcloud.gpm.gem.base.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Readings of the device: storage and memory in bytes (the process in KB), temperatures in
 * degrees Celsius, CPU rates in hundredths of a percent. -1 when a reading can't be had.
 */
public class SystemInfo {
    private static long sLastCpuTotal = 0;
    private static long sLastCpuIdle = 0;
    private static long sLastProcessTicks = -1;
    private static long sLastProcessNanos = -1;

    /**
     * The first line of a small system file, trimmed, or null.
     */
    static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static StatFs externalStatFs() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getFreeExternalStorage(Context context) {
        try {
            return externalStatFs().getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getTotalExternalStorage(Context context) {
        try {
            return externalStatFs().getTotalBytes();
        } catch (Exception e) {
            return -1;
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /**
     * The process's proportional set size, in KB.
     */
    public static long getProcessMemory(Context context) {
        return Debug.getPss();
    }

    public static float getBatteryTemperature(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int tenths = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -10) : -10;
        return tenths / 10f;
    }

    /**
     * Bytes this app has received and sent since the device started.
     */
    public static long getTraffic() {
        long received = TrafficStats.getUidRxBytes(Process.myUid());
        long sent = TrafficStats.getUidTxBytes(Process.myUid());
        return received < 0 || sent < 0 ? -1 : received + sent;
    }

    /**
     * The device's CPU use since the last call (since boot on the first), from /proc/stat.
     */
    public static synchronized long getTotalCPURate() {
        String line = readLine("/proc/stat");
        if (line == null || !line.startsWith("cpu ")) {
            return -1;
        }
        String[] fields = line.substring(4).trim().split("\\s+");
        long total = 0;
        for (String field : fields) {
            total += Long.parseLong(field);
        }
        long idle = Long.parseLong(fields[3]) + (fields.length > 4 ? Long.parseLong(fields[4]) : 0);
        long totalDelta = total - sLastCpuTotal;
        long idleDelta = idle - sLastCpuIdle;
        sLastCpuTotal = total;
        sLastCpuIdle = idle;
        return totalDelta > 0 ? (totalDelta - idleDelta) * 10000 / totalDelta : 0;
    }

    /**
     * This process's share of all cores since the last call, from /proc/self/stat; 0 on the first.
     */
    public static synchronized long getProcessCPURate() {
        String stat = readLine("/proc/self/stat");
        if (stat == null) {
            return -1;
        }
        // the fields after the command name: state is the first, utime the 12th, stime the 13th
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split("\\s+");
        long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        long now = System.nanoTime();
        long rate = 0;
        if (sLastProcessTicks >= 0 && now > sLastProcessNanos) {
            // the kernel counts 100 ticks a second
            long cpuMillis = (ticks - sLastProcessTicks) * 10;
            long wallMillis = Math.max((now - sLastProcessNanos) / 1000000, 1);
            rate = cpuMillis * 10000 / (wallMillis * Runtime.getRuntime().availableProcessors());
        }
        sLastProcessTicks = ticks;
        sLastProcessNanos = now;
        return rate;
    }

    /**
     * The first thermal zone whose type names the part ("cpu" or "gpu").
     */
    private static float thermalZoneTemperature(String part) {
        File[] zones = new File("/sys/class/thermal").listFiles();
        for (int i = 0; zones != null && i < zones.length; i++) {
            String type = readLine(zones[i].getPath() + "/type");
            String temp = readLine(zones[i].getPath() + "/temp");
            if (type != null && temp != null && type.toLowerCase().contains(part)) {
                try {
                    float value = Float.parseFloat(temp);
                    // most kernels give millidegrees
                    return value > 1000 ? value / 1000 : value;
                } catch (NumberFormatException e) {
                }
            }
        }
        return -1;
    }

    public static float getCPUTemperature() {
        return thermalZoneTemperature("cpu");
    }

    public static float getGPUTemperature() {
        return thermalZoneTemperature("gpu");
    }

    /**
     * The GPU's busy percent, from the Adreno (kgsl) driver's "busy total" counters.
     */
    public static int getGPUUsage() {
        String busy = readLine("/sys/class/kgsl/kgsl-3d0/gpubusy");
        if (busy == null) {
            return -1;
        }
        String[] counters = busy.split("\\s+");
        try {
            long total = Long.parseLong(counters[1]);
            return total > 0 ? (int) (Long.parseLong(counters[0]) * 100 / total) : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
