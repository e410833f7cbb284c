// Stand-in for the dynamic-class-loading (DCLS) detector and its server-side rules: it keeps each check it is asked for and finds nothing (0).
package com.tencent.gcloud.gpm.qcc;

import android.content.Context;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QccAgent {

    /**
     * Every check asked for, as "method(args)".
     */
    public static final List<String> checks = new CopyOnWriteArrayList<>();

    public QccAgent(Context context, String appKey, DeviceInfoHelper deviceInfoHelper) {
    }

    public int checkDCLSByQccSync(String configName, String info, String key) {
        checks.add("checkDCLSByQccSync(" + configName + ", " + info + ", " + key + ")");
        return 0;
    }

    public int checkDCLSByString(String info, String key, String md5, String value) {
        checks.add("checkDCLSByString(" + info + ", " + key + ", " + md5 + ", " + value + ")");
        return 0;
    }

    public int checkDCLSByQcc(String configName, String info, String key) {
        checks.add("checkDCLSByQcc(" + configName + ", " + info + ", " + key + ")");
        return 0;
    }
}
