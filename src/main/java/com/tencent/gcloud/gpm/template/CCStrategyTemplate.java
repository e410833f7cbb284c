package com.tencent.gcloud.gpm.template;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/**
 * Feature switches and config values delivered by the cc platform. The typed getters are final, so
 * every subclass reads values the same way through the native helper.
 */
public abstract class CCStrategyTemplate {

    /**
     * The string values, not the constant names, are the feature keys. Keep the values unchanged
     * when renaming a constant.
     */
    public final static String FEATURE_PROCESS_ALIVE_MONITOR = "PROCESS_ALIVE_MONITOR";     // 进程保活功能开关
    public final static String FEATURE_X86_OPEN_COLLECT = "X86_OPEN_COLLECT";     // x86架构模拟器 是否开启采集
    public final static String FEATURE_LOCAL_SETTLE = "LOCAL_SETTLE";       // 是否支持本地结算功能
    public final static String FEATURE_EXTERNAL_FLASH = "EXTERNAL_FLASH";
    public final static String FEATURE_SET_OPENID = "SET_OPENID";   // 是否支持 读取openId
    public final static String FEATURE_SET_QUALITY = "SET_QUALITY";   //设置画质档位
    public final static String FEATURE_MARK_LEVEL_FIN = "MARK_LEVEL_FIN";   // "结束场景"接入
    public final static String FEATURE_MARK_LEVEL_LOAD = "MARK_LEVEL_LOAD";  // "开始上报场景"接入  Loading开始到Loading完成
    public final static String FEATURE_MARK_LEVEL_LOAD_COMPLETED = "MARK_LEVEL_LOAD_COMPLETED";  // Loading完成
    public final static String FEATURE_POST_FRAME = "POST_FRAME";  // 帧率上报
    public final static String FEATURE_POST_TRACK_STATE = "POST_TRACK_STATE";  // 弹道轨迹上报
    public final static String FEATURE_POST_VALUE_XX = "POST_VALUE_XX";
    public final static String FEATURE_BATTERY_ENERGY = "BATTERY_ENERGY";  // 耗电量
    public final static String FEATURE_BATTERY_SAVE_MODE = "BATTERY_SAVE_MODE";  // 省电模式相关
    public final static String FEATURE_SET_VERSION_IDEN = "SET_VERSION_IDEN";   // 版本标志
    public final static String FEATURE_LAUNCHMSG = "LAUNCH_MSG";   // 拉起消息
    public final static String FEATURE_EXT_TAG_FUNC = "EXT_TAG_FUNC"; //外部打标
    public final static String FEATURE_POST_EVENT = "POST_EVENT"; //事件上报
    public final static String FEATURE_THERMAL_STATUS_CHANGE = "THERMAL_STATUS_CHANGE"; //温控状态改变后上报
    public final static String FEATURE_TRACE_THREAD = "TRACE_THREAD"; // 开启堆栈采集线程
    public final static String FEATURE_POST_STEP_EVENT = "POST_STEP_EVENT"; // 开启CustomEvent

    public final static String FEATURE_DEF_DCLS = "DEF_DCLS"; //自定义检测功能
    public final static String FEATURE_POST_NETWORK_LATENCY = "POST_NETWORK_LATENCY"; //是否开启后台游戏上报的网络延时
    public final static String FEATURE_SAVE_FPS = "SAVE_FPS"; //是否开启调用saveFps接口保存帧率
    public final static String FEATURE_TAG_FUNC = "TAG_FUNC"; //游戏打标功能开关
    public final static String FEATURE_CHECK_DECLS_BY_QCC_SYNC = "CHECK_DECLS_BY_QCC_SYNC"; //同步检测动态类
    public final static String FEATURE_CHECK_DECLS_BY_QCC = "CHECK_DECLS_BY_QCC"; //异步检测动态类
    public final static String FEATURE_BOARDCAST_RECEIVER = "BOARDCAST_RECEIVER"; //接收广播
    public final static String FEATURE_LIFECYCLE = "LIFECYCLE"; //前台/后台切片打点
    /**
     * Unlike the other keys, this value carries the FEATURE_ prefix. It must stay exactly as
     * written to match the key.
     */
    public final static String FEATURE_CHECK_DECLS_BY_STRING = "FEATURE_CHECK_DECLS_BY_STRING"; //checkDcls接口仅检测字符串
    public final static String FEATURE_ENABLED_DEBUG_MODE = "ENABLED_DEBUG_MODE"; //debug模式开关
    public final static String FEATURE_QUALCOMM_GFX = "QUALCOMM_GFX"; //高通设备GFX功能开关
    public final static String FEATURE_LOW_MEM_STATE_REPORT = "LOW_MEM_STATE_REPORT"; //上报低内存状态功能开关
    public final static String FEATURE_DETECH_IN_TIMEOUT = "DETECH_IN_TIMEOUT"; //检测卡顿超时功能开关
    public final static String FEATURE_INIT = "INIT"; //创建实例

    /**
     * 判断 cc 平台下发的功能 是否打开
     * return boolean false-关闭功能 true-开启功能
     */
    public abstract boolean isFeatureEnabled(String key);

    /**
     * 判断 模块开关 是否打开
     */
    public abstract boolean checkModuleEnabled();

    /**
     * 获取 String 值的方法
     * @param key 查询的值
     * @param subKey 子配置
     * @param defaultValue 默认值
     */
    public final String getString(String key, String subKey, String defaultValue) {
        return GPMNativeHelper.getStringByCCService(key, defaultValue);
    }
    /**
     * 获取 int 值的方法
     * @param key 查询的值
     * @param defaultValue 默认值
     */
    public final int getInt(String key, int defaultValue) {
        // Each getter hands the key and default straight to the native helper. No caching or
        // conversion happens here.
        return GPMNativeHelper.getIntByCCService(key, defaultValue);
    }
    /**
     * 获取 long 值的方法
     * @param key 查询的值
     * @param defaultValue 默认值
     */
    public final long getLong(String key, long defaultValue) {
        return GPMNativeHelper.getLongByCCService(key, defaultValue);
    }

    /**
     * 获取 boolean 值的方法
     * @param key 查询的值
     * @param defaultValue 默认值
     */
    public final boolean getBool(String key, boolean defaultValue) {
        return GPMNativeHelper.getBoolByCCService(key, defaultValue);
    }

    /**
     * 获取 double 值的方法
     * @param key 查询的值
     * @param defaultValue 默认值
     */
    public final double getDouble(String key, double defaultValue) {
        return GPMNativeHelper.getDoubleByCCService(key, defaultValue);
    }
}
