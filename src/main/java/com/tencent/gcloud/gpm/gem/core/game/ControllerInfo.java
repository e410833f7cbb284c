/*
 * Holds collection settings (which metrics are on, sampling cycles, server address and thresholds)
 * and builds them from a remote strategy template, with a SharedPreferences cache as fallback. get
 * starts from the field defaults and reads the template. When errno is 0, it writes the fresh
 * values to the cache; otherwise it reads the cache instead. In both cases the frequency, fps and
 * cpu cycles are then raised to at least MIN_CYCLE_MILLS. mControlSource records where the values
 * came from: -1 for defaults, 0 for remote, 1 for cache.
 */
package com.tencent.gcloud.gpm.gem.core.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class ControllerInfo {
    private static final int CONTROL_FROM_REMOTE = 0;
    private static final int CONTROL_FROM_LOCAL = 1;
    private static final int CONTROL_FROM_DEFAULT_VALUE = -1;

    /**
     * Lower bound in milliseconds for the cycle fields. For example, a frequency of 500 becomes
     * 1000.
     */
    public static final int MIN_CYCLE_MILLS = 1000;

    /**
     * Starts at 1, so the instance counts as not loaded until a source reports errno 0.
     */
    int errCode = 1;
    String errMsg = "useDefaultValue";

    String sip = "";
    int sport = 17000;
    int fps = 1;
    int ping = 0;
    int cpu = 1;
    int mem = 1;
    int battery = 1;
    int netflow = 1;

    int frequency = 2000;

    /**
     * 发射端最大容量
     */
    public int fcntx0 = 20;
    /**
     * 发射端裁剪阈值
     */
    int pcntx00 = 200;

    /**
     * 到达率阈值1
     */
    public int lfps1 = 5;
    /**
     * 到达率阈值2
     */
    public int lfps2 = 8;
    /**
     * 到达率阈值3
     */
    public int lfps3 = 15;

    int wifi = 1;

    int fps_cycle = 5000;
    int cpu_cycle = 5000;
    int signal_cycle = 5000;

    String speedlist = "useDefaultValue";

    int mBatteryCycle = 30000;

    int mControlSource = CONTROL_FROM_DEFAULT_VALUE;

    /**
     * Used only by get, so a fresh instance starts from the field defaults above.
     */
    private ControllerInfo() {
    }

    /**
     * Unlike get, this constructor also clamps signal_cycle, for example 200 becomes 1000. It
     * leaves mControlSource at -1.
     */
    public ControllerInfo(int errCode, String errMsg, String sip, int sport, int fps, int ping, int cpu, int mem, int battery, int netflow, int frequency, int fcntx0, int pcntx00, int lfps1, int lfps2, int lfps3, int wifi, int fps_cycle, int cpu_cycle, int signal_cycle, String speedlist) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.sip = sip;
        this.sport = sport;
        this.fps = fps;
        this.ping = ping;
        this.cpu = cpu;
        this.mem = mem;
        this.battery = battery;
        this.netflow = netflow;
        this.frequency = Math.max(frequency, MIN_CYCLE_MILLS);
        this.fcntx0 = fcntx0;
        this.pcntx00 = pcntx00;
        this.lfps1 = lfps1;
        this.lfps2 = lfps2;
        this.lfps3 = lfps3;
        this.wifi = wifi;
        this.fps_cycle = Math.max(fps_cycle, MIN_CYCLE_MILLS);
        this.cpu_cycle = Math.max(cpu_cycle, MIN_CYCLE_MILLS);
        this.signal_cycle = Math.max(signal_cycle, MIN_CYCLE_MILLS);
        this.speedlist = speedlist;
    }

    /**
     * Returns true only when the template's errno is 0. errCode and errMsg are written even on
     * failure, so a failed fetch leaves its code in the instance until a cache load replaces it.
     */
    private static boolean fetchFromRemoteControl(final ControllerInfo controllerInfo, final CCStrategyTemplate ccStrategyTemplate) {
        if (null == controllerInfo || null == ccStrategyTemplate) {
            GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: -400");
            return false;
        }

        controllerInfo.errCode = ccStrategyTemplate.getInt("errno", 1);
        GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: " + controllerInfo.errCode);

        controllerInfo.errMsg = ccStrategyTemplate.getString("errmsg", "useDefaultValue", "useDefaultValue");

        // A nonzero code leaves every other field at its default.
        if (0 != controllerInfo.errCode) {
            return false;
        }

        controllerInfo.mControlSource = CONTROL_FROM_REMOTE;

        controllerInfo.ping = ccStrategyTemplate.getInt("ping", 0);
        controllerInfo.frequency = ccStrategyTemplate.getInt("frequency", 2000);
        controllerInfo.pcntx00 = ccStrategyTemplate.getInt("pcntx00", 200);
        controllerInfo.sip = ccStrategyTemplate.getString("sip", "", "");
        controllerInfo.sport = ccStrategyTemplate.getInt("sport", 17000);
        controllerInfo.fps = ccStrategyTemplate.getInt("fps", 1);
        controllerInfo.fps_cycle = ccStrategyTemplate.getInt("fps_cycle", 5000);
        controllerInfo.lfps1 = ccStrategyTemplate.getInt("lfps1", 5);
        controllerInfo.lfps2 = ccStrategyTemplate.getInt("lfps2", 8);
        controllerInfo.lfps3 = ccStrategyTemplate.getInt("lfps3", 15);

        controllerInfo.cpu = ccStrategyTemplate.getInt("cpu", 1);
        controllerInfo.mem = ccStrategyTemplate.getInt("mem", 1);
        controllerInfo.cpu_cycle = ccStrategyTemplate.getInt("cpu_cycle", 5000);

        controllerInfo.wifi = ccStrategyTemplate.getInt("wifi", 1);
        controllerInfo.signal_cycle = ccStrategyTemplate.getInt("signal_cycle", 5000);

        controllerInfo.battery = ccStrategyTemplate.getInt("battery", 1);

        controllerInfo.netflow = ccStrategyTemplate.getInt("netflow", 1);

        controllerInfo.fcntx0 = ccStrategyTemplate.getInt("fcntx0", 20);

        controllerInfo.speedlist = ccStrategyTemplate.getString("speedlist", "useDefaultValue", "useDefaultValue");

        return true;
    }

    /**
     * With a null template, the result is the clamped defaults and the cache is never touched. On
     * a successful fetch, values are saved before clamping, so the cache holds the raw numbers.
     * For example, a remote fps_cycle of 300 is stored as 300 and returned as 1000.
     */
    public static ControllerInfo get(final Context context, final CCStrategyTemplate ccStrategyTemplate) {
        final ControllerInfo controllerInfo = new ControllerInfo();
        if (null == ccStrategyTemplate) {
            GPMLogger.e("GEM strtegy is null");
            limitTheMinCycle(controllerInfo);
            return controllerInfo;
        }

        final boolean isSuccResult = fetchFromRemoteControl(controllerInfo, ccStrategyTemplate);
        // A null context gives null preferences, and then both save and load return without doing
        // anything.
        final SharedPreferences gemControlSharedPreferences = getGemControlSharedPreferences(context);
        if (isSuccResult) {
            saveToLocalControl(controllerInfo, gemControlSharedPreferences);
        } else {
            // After a remote failure, this replaces errCode and errMsg with the cached ones. If
            // the cache has no errno, it reads 1 and the other fields keep their defaults.
            loadFromLocalControl(controllerInfo, gemControlSharedPreferences);
        }

        limitTheMinCycle(controllerInfo);

        return controllerInfo;
    }

    private static SharedPreferences getGemControlSharedPreferences(final Context context) {
        if (null == context) {
            GPMLogger.e("getGemControlSharedPreferences error for context is null");
            return null;
        }
        // MODE_PRIVATE keeps the file private to this app.
        return context.getSharedPreferences("tri_gem_control_sp", Context.MODE_PRIVATE);
    }

    /**
     * signal_cycle is not raised here, so it keeps whatever value was fetched or loaded.
     */
    private static void limitTheMinCycle(final ControllerInfo controllerInfo) {
        if (null == controllerInfo) {
            return;
        }
        controllerInfo.frequency = Math.max(controllerInfo.frequency, MIN_CYCLE_MILLS);
        controllerInfo.fps_cycle = Math.max(controllerInfo.fps_cycle, MIN_CYCLE_MILLS);
        controllerInfo.cpu_cycle = Math.max(controllerInfo.cpu_cycle, MIN_CYCLE_MILLS);
    }

    /**
     * Uses the same keys and defaults as fetchFromRemoteControl. In this class the cache is
     * written only after a remote errno of 0, so a stored errno of 0 means a full earlier remote
     * set is present.
     */
    private static boolean loadFromLocalControl(final ControllerInfo controllerInfo, final SharedPreferences sp) {
        if (null == controllerInfo || null == sp) {
            return false;
        }

        controllerInfo.errCode = sp.getInt("errno", 1);
        GPMLogger.w("GEM LOCAL CONTROL ERROR CODE: " + controllerInfo.errCode);

        controllerInfo.errMsg = sp.getString("errmsg", "useDefaultValue");

        if (0 != controllerInfo.errCode) {
            return false;
        }

        controllerInfo.mControlSource = CONTROL_FROM_LOCAL;

        controllerInfo.ping = sp.getInt("ping", 0);
        controllerInfo.frequency = sp.getInt("frequency", 2000);
        controllerInfo.pcntx00 = sp.getInt("pcntx00", 200);
        controllerInfo.sip = sp.getString("sip", "");
        controllerInfo.sport = sp.getInt("sport", 17000);
        controllerInfo.fps = sp.getInt("fps", 1);
        controllerInfo.fps_cycle = sp.getInt("fps_cycle", 5000);
        controllerInfo.lfps1 = sp.getInt("lfps1", 5);
        controllerInfo.lfps2 = sp.getInt("lfps2", 8);
        controllerInfo.lfps3 = sp.getInt("lfps3", 15);

        controllerInfo.cpu = sp.getInt("cpu", 1);
        controllerInfo.mem = sp.getInt("mem", 1);
        controllerInfo.cpu_cycle = sp.getInt("cpu_cycle", 5000);

        controllerInfo.wifi = sp.getInt("wifi", 1);
        controllerInfo.signal_cycle = sp.getInt("signal_cycle", 5000);

        controllerInfo.battery = sp.getInt("battery", 1);
        controllerInfo.netflow = sp.getInt("netflow", 1);

        controllerInfo.fcntx0 = sp.getInt("fcntx0", 20);

        controllerInfo.speedlist = sp.getString("speedlist", "useDefaultValue");

        return true;
    }

    private static void saveToLocalControl(final ControllerInfo controllerInfo, final SharedPreferences sp) {
        if (null == controllerInfo || null == sp) {
            return;
        }

        // Stores errno, errmsg and every setting the remote fetch reads. The keys must match those
        // in loadFromLocalControl, or cached values quietly fall back to defaults.
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("errno", controllerInfo.errCode);
        editor.putString("errmsg", controllerInfo.errMsg);
        editor.putInt("ping", controllerInfo.ping);
        editor.putInt("frequency", controllerInfo.frequency);
        editor.putInt("pcntx00", controllerInfo.pcntx00);
        editor.putString("sip", controllerInfo.sip);
        editor.putInt("sport", controllerInfo.sport);
        editor.putInt("fps", controllerInfo.fps);
        editor.putInt("fps_cycle", controllerInfo.fps_cycle);
        editor.putInt("lfps1", controllerInfo.lfps1);
        editor.putInt("lfps2", controllerInfo.lfps2);
        editor.putInt("lfps3", controllerInfo.lfps3);
        editor.putInt("cpu", controllerInfo.cpu);
        editor.putInt("mem", controllerInfo.mem);
        editor.putInt("cpu_cycle", controllerInfo.cpu_cycle);
        editor.putInt("wifi", controllerInfo.wifi);
        editor.putInt("signal_cycle", controllerInfo.signal_cycle);
        editor.putInt("battery", controllerInfo.battery);
        editor.putInt("netflow", controllerInfo.netflow);
        editor.putInt("fcntx0", controllerInfo.fcntx0);
        editor.putString("speedlist", controllerInfo.speedlist);
        // apply() commits in the background, so the caller does not wait on disk.
        editor.apply();
    }

    @Override
    public String toString() {
        // isCache prints the raw mControlSource value: 0 for remote, 1 for cache, -1 for defaults.
        return "{" +
                "errno=" + errCode +
                ", errmsg=" + errMsg +
                ", sip=" + sip +
                ", sport=" + sport +
                ", fps=" + fps +
                ", ping=" + ping +
                ", cpu=" + cpu +
                ", mem=" + mem +
                ", battery=" + battery +
                ", netflow=" + netflow +
                ", frequency=" + frequency +
                ", fcntx0=" + fcntx0 +
                ", pcntx00=" + pcntx00 +
                ", lfps1=" + lfps1 +
                ", lfps2=" + lfps2 +
                ", lfps3=" + lfps3 +
                ", wifi=" + wifi +
                ", fps_cycle=" + fps_cycle +
                ", cpu_cycle=" + cpu_cycle +
                ", signal_cycle=" + signal_cycle +
                ", speedlist=" + speedlist +
                ", isCache=" + mControlSource +
                '}';
    }
}
