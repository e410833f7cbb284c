package com.tencent.gcloud.gpm.gem.base.report;

import com.tdatamaster.tdm.TDataMaster;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Map;

/**
 * Sends GEM's events, with the player's openid added, through the TDM data SDK.
 */
public class GemReportHelper {
    /**
     * The source id GEM's events carry in TDM.
     */
    private static final int TDM_SRC_ID = 0;

    private final boolean mDebug;
    private final GemModule mGemModule;

    public GemReportHelper(boolean debug, GemModule gemModule) {
        mDebug = debug;
        mGemModule = gemModule;
    }

    /**
     * "gsdk_report_init": when GEM first ran on this install (epoch seconds) and whether it is in
     * debug mode.
     */
    public void reportInitEvent(int createTimeSec, boolean debug) {
        Map<String, String> params = CollectionCompat.createMap(2);
        params.put("create_time", String.valueOf(createTimeSec));
        params.put("debug", debug ? "1" : "0");
        reportEvent("gsdk_report_init", params);
    }

    public void reportEvent(String eventName, Map<String, String> params) {
        Map<String, String> fullParams = CollectionCompat.createMap(params.size() + 1);
        fullParams.putAll(params);
        fullParams.put("openid", mGemModule.getOpenId());
        if (mDebug) {
            GPMLogger.i("[GemReportHelper] " + eventName + " " + fullParams);
        }
        TDataMaster.getInstance().reportEvent(TDM_SRC_ID, eventName, fullParams);
    }
}
