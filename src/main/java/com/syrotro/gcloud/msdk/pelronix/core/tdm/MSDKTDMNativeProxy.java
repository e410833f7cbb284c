/*
 * Reaches the TDataMaster class only through reflection, so when that class or one of its methods
 * is absent the calls log a warning instead of throwing. getTDMInstance obtains the singleton
 * through its static getInstance. initialize runs on the caller's thread and reports success. The
 * three report methods each start a new thread per call, look up the target method and the
 * singleton again, and return nothing to the caller. reportBinary and reportFile both end in the
 * same reportBinary(int, String, byte[], int) call and differ only in where the bytes come from.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import android.content.Context;

import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 *
 * 使用反射调用tdm
 */

public class MSDKTDMNativeProxy {

    private static final String TDM_CLASS_NAME = "com.tdatamaster.tdm.TDataMaster";
    /**
     * 反射获取TDataMaster对象
     */
    private static Object getTDMInstance(){
        Object tdm = null;
        try {
            Class<?> tdmClazz = Class.forName(TDM_CLASS_NAME);
            Method tdmGetInstance = tdmClazz.getMethod("getInstance");
            // Passing null as the target is how a static method is invoked reflectively; on any
            // failure null is returned after the warning is logged.
            tdm = tdmGetInstance.invoke(null);
        } catch (Exception e) {
            MSDKLog.w("", "get TDM failed : " + e.getMessage());
        }
        return tdm;
    }

    /**
     * Description: 初始化TDM服务
     */
    public static boolean initialize(Context context){
        MSDKLog.d("", "initTDM start");
        try {
            Object tdm = getTDMInstance();
            if(tdm != null){
                // The no-argument initialize is looked up on the runtime class of the instance;
                // true means only that the call returned without throwing.
                Method tdmInitialize = tdm.getClass().getMethod("initialize");
                tdmInitialize.invoke(tdm);
                return true;
            }
            else{
                MSDKLog.d("", " tdm is null");
            }
        }
        catch (Exception e){
            MSDKLog.w("",
                    e.getMessage()==null ? "failed with invocation of initialize" : e.getMessage());
        }
        return false;
    }


    /**
     * Description: 上报二进制文件
     */
    public static void reportBinary(final int srcID, final String eventName, final String dataString)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The bytes use the platform default charset; a null dataString throws here
                    // and ends in the logged warning.
                    byte[] data = dataString.getBytes();
                    Class<?> tdmClazz = Class.forName(TDM_CLASS_NAME);
                    Method tdmReportBinaryMethod = tdmClazz.getMethod(
                            "reportBinary", int.class, String.class, byte[].class, int.class);
                    Object tdm = getTDMInstance();
                    // The length argument is always the whole array; if the singleton is null,
                    // invoking an instance method on it throws, and the exception is logged.
                    tdmReportBinaryMethod.invoke(tdm, srcID, eventName, data, data.length);
                } catch (Exception e) {
                    MSDKLog.w("","reportBinary error: "+e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Description: 事件上报，支持字符串参数
     */
    public static void reportEvent(final int srcID, final String eventName, final Map<String, String> eventInfo)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Class<?> tdmClazz = Class.forName(TDM_CLASS_NAME);
                    Method tdmReportEventMethod = tdmClazz.getMethod(
                            "reportEvent", int.class, String.class, Map.class);
                    Object tdm = getTDMInstance();
                    // The map is handed over as is, so changes the caller makes after this returns
                    // may be seen by the background call.
                    tdmReportEventMethod.invoke(tdm, srcID, eventName, eventInfo);
                } catch (Exception e) {
                    MSDKLog.w("","reportEvent error: "+e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Description: 上报文件
     */
    public static void reportFile(final int srcID, final String eventName, final String filePath)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read on the background thread before any reflection; a null result
                // stops the report with an error log, and nothing is sent.
                byte[] data = MSDKFile.readFileWithReturnByte(filePath);
                if (data == null) {
                    MSDKLog.e("", "readFile error: byte is null");
                    return;
                }
                try {
                    Class<?> tdmClazz = Class.forName(TDM_CLASS_NAME);
                    Method tdmReportBinaryMethod = tdmClazz.getMethod(
                            "reportBinary", int.class, String.class, byte[].class, int.class);

                    Object tdm = getTDMInstance();
                    tdmReportBinaryMethod.invoke(tdm, srcID, eventName, data, data.length);
                }
                catch (Exception e) {
                    MSDKLog.e("","reportFile error: "+e.getMessage());
                }
            }
        }).start();
    }

}
