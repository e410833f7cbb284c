/*
 * Static helpers for the SDK: random hex strings, string values kept in a shared-preferences file,
 * logging that runs only in debug, and reflective calls into a payment implementation class.
 */
package garbevia.http;

import android.content.Context;
import android.util.Log;

import com.garbevia.paycentersdk.inner.DataInterface;

import java.lang.reflect.Method;
import java.util.UUID;

public class SdkUtils {
    public static String randomString(int length) {
        if (length <= 0) {
            return "";
        }
        // Joins 32-character UUIDs with the dashes removed until the text is long enough, then
        // truncates it. A length of 12 uses the first 12 characters of one UUID; 40 trims two
        // UUIDs (64 characters) to 40. The characters are only 0-9 and a-f.
        String str = UUID.randomUUID().toString().replaceAll("-", "");
        while (str.length() < length) {
            str = StringBuilderHelper.newBuilder(str).append(UUID.randomUUID().toString().replaceAll("-", "")).toString();
        }
        return str.substring(0, length);
    }
    public static String getPref(Context context,String key) {
        if (context == null)
            return "";
        // Returns an empty string when the context is null or the key is absent.
        return context.getSharedPreferences("PayCenterSDk", Context.MODE_MULTI_PROCESS).getString(key, "");
    }
    public static void putPref(Context context,String key,String value) {
        if(context==null){
            return;
        }
        context.getSharedPreferences("PayCenterSDk",Context.MODE_MULTI_PROCESS).edit().putString(key,value).commit();
    }

    public static void log(String tag, String data) {
        if (DataInterface.debug) {
            Log.d(tag, data);
        }
    }

    public static  void callPayImpl(String methodName,Object[] methodPara,Class<?>[] parameterTypes) {
        try {
            Class<?> clazz = Class.forName("com.garbevia.paycentersdk.impl.PayImpl");
            // A new instance is created on every call, and any failure, including a missing class
            // or method, is printed and swallowed.
            Object payImpl = clazz.newInstance();
            log("invokePayCallback", "classloader:" + payImpl.getClass().getClassLoader());
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            method.invoke(payImpl, methodPara);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
