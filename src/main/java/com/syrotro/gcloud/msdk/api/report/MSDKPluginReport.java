package com.syrotro.gcloud.msdk.api.report;

import com.syrotro.gcloud.msdk.core.report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class MSDKPluginReport {

    /**
     * Cache of report plugins keyed by plugin name, so each plugin is created once and then
     * reused.
     */
    private static HashMap<String, ReportInterface> reportPlugins = new HashMap<>();

    private static Object getReportInstance(String pluginName) throws Exception {
        ReportInterface reportInterface = reportPlugins.get(pluginName);
        if (reportInterface == null) {
            // For example, "Foo" loads com.syrotro.gcloud.msdk.pelronix.report.FooReport. The class
            // needs a public no-argument constructor, and any lookup or creation failure is thrown
            // to the caller.
            reportInterface = (ReportInterface) newInstance(String.format("com.syrotro.gcloud.msdk.pelronix.report.%sReport", pluginName));
            reportPlugins.put(pluginName, reportInterface);
        }
        return reportInterface;
    }

    /**
     * 初始化
     *
     * @param pluginName 插件标识
     * @throws Exception
     */
    public static void init(String pluginName) throws Exception {

        // The plugin is resolved on the calling thread, so lookup errors reach the caller. Only
        // the plugin call itself is handed to the main thread.
        final ReportInterface reportInterface = (ReportInterface) MSDKPluginReport.getReportInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reportInterface.init();
            }
        });
    }

    private static Object newInstance(String className) throws Exception {
        Class clazz = Class.forName(className);
        Constructor con = clazz.getConstructor();
        return con.newInstance();
    }

    /**
     * 统计事件
     *
     * @param pluginName  插件标识
     * @param seqID       事件序号
     * @param eventName   事件名
     * @param params      事件参数
     * @param isRealTime  是否为实时事件
     * @param extraParams 上报的一些额外字段
     * @throws Exception
     */
    public static void reportEvent(String pluginName, final String seqID, final String eventName, final HashMap<String, String> params, final boolean isRealTime, final String extraParams) throws Exception {
        // Arguments are captured as finals for the runnable, so the caller must not change params
        // afterwards.
        final ReportInterface reportInterface = (ReportInterface) MSDKPluginReport.getReportInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reportInterface.reportEvent(seqID, eventName, params, isRealTime, extraParams);
            }
        });
    }

    /**
     * 设置推送token
     *
     * @param pluginName 插件标识
     * @param seqID      事件序号
     * @param token      推送token
     * @throws Exception
     */
    public static void setPushToken(String pluginName, final String seqID, final String token) throws Exception {
        final ReportInterface reportInterface = (ReportInterface) MSDKPluginReport.getReportInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reportInterface.setPushToken(seqID, token);
            }
        });
    }
}
