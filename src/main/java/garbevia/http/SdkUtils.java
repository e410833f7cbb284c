package garbevia.http;

import android.content.Context;
import android.util.Log;

import com.garbevia.paycentersdk.inner.DataInterface;

import java.lang.reflect.Method;
import java.util.UUID;

public class SdkUtils {
    public static String randomString(int paramInt) {
        if (paramInt <= 0) {
            return "";
        }
        String str = UUID.randomUUID().toString().replaceAll("-", "");
        while (str.length() < paramInt) {
            str = StringBuilderHelper.newBuilder(str).append(UUID.randomUUID().toString().replaceAll("-", "")).toString();
        }
        return str.substring(0, paramInt);
    }
    public static String getPref(Context context,String key) {
        if (context == null)
            return "";
        return context.getSharedPreferences("PayCenterSDk", 0x4).getString(key, "");
    }
    public static void putPref(Context context,String key,String value) {
        if(context==null){
            return;
        }
        context.getSharedPreferences("PayCenterSDk",0x4).edit().putString(key,value).commit();
    }

    public static void log(String tag, String data) {
        if (DataInterface.debug) {
            Log.d(tag, data);
        }
    }

    public static  void callPayImpl(String methodName,Object[] methodPara,Class<?>[] parameterTypes) {
        try {
            Class<?> clazz = Class.forName("com.garbevia.paycentersdk.impl.PayImpl");
            Object master = clazz.newInstance();
            log("invokePayCallback", "classloader:" + master.getClass().getClassLoader());
            Method methodsource = clazz.getMethod(methodName, parameterTypes);
            methodsource.setAccessible(true);
            methodsource.invoke(master, methodPara);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
