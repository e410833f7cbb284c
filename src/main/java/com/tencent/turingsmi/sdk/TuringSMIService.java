/*
 * Static entry point that holds one shared TuringSMIImpl. init creates and initializes it once;
 * clearCache, getSDKInfo, start, stop and upload forward to it, and while it does not exist they
 * log and return nothing, an empty string or false. init must run before any other call has
 * effect.
 */
package com.tencent.turingsmi.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 图灵盾构对外暴露服务类
 */
public class TuringSMIService {
    private static TuringSMIImpl sInstance;

    public static void clearCache() {
        if (getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: clearCache ] TuringSMIImpl is null");
            return;
        }
        getTuringSMIImpl().clearCache();
    }

    public static String getSDKInfo() {
        if (getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: getSDKInfo ] TuringSMIImpl is null");
            return "";
        }
        return getTuringSMIImpl().getSDKInfo();
    }

    /**
     * Reads the instance under the class lock so callers see the value that init published;
     * returns null before init has completed.
     */
    private static TuringSMIImpl getTuringSMIImpl() {
        TuringSMIImpl instance;
        synchronized (TuringSMIService.class) {
            instance = sInstance;
        }
        return instance;
    }


    /**
     * 初始化图灵盾构对外暴露服务类。
     * <p>注：本方法是同步的，而且是幂等的</p>
     *
     * @param context 上下文
     * @param job     图灵盾构的engine job对象
     * @throws TuringSMIException 异常
     */
    public static void init(Context context, TuringSMIJob job)
            throws TuringSMIException {
        // Double-checked creation under the class lock. The field is assigned only after
        // initTuringSMI returns, so if that call throws, sInstance stays null and a later init can
        // try again.
        if (sInstance == null) {
            synchronized (TuringSMIService.class) {
                if (sInstance == null) {
                    TuringSMIImpl temp = new TuringSMIImpl(context, job);
                    temp.initTuringSMI();
                    sInstance = temp;
                }
            }
        }
    }


    /**
     * 开始采样
     */
    public static boolean start(StartConfig.Builder startConfigBuilder, IDataCallBack callBack) {
        // A null builder or an empty unique id is rejected here with false before reaching
        // TuringSMIImpl; the callback may be null.
        if (startConfigBuilder == null ||
                TextUtils.isEmpty(startConfigBuilder.getUniqueId()) ||
                getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: start ] builder\u3001UniqueId or TuringSMIImpl is null");
            return false;
        }
        return getTuringSMIImpl().start(startConfigBuilder, callBack);
    }

    /**
     * 停止采样
     */
    public static boolean stop(StopConfig.Builder stopConfigBuilder) {
        if (getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: stop ] TuringSMIImpl is null");
            return false;
        }
        return getTuringSMIImpl().stop(stopConfigBuilder);
    }

    /**
     * 上传
     */
    public static boolean upload(UploadConfig.Builder uploadConfigBuilder) {
        if (uploadConfigBuilder == null || getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: upload ] TuringSMIImpl is null");
            return false;
        }
        return getTuringSMIImpl().upload(uploadConfigBuilder);
    }
}
