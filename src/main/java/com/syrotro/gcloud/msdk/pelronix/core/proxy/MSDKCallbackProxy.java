/*
 * Handles each call on a callback proxy: its arguments are cached under the proxy's custom name
 * and the method name, and a message naming the method is logged and handed to
 * MSDKPIXMessageUtils.sendMsgToJs with the proxy's sequence ID. The cache is one static map shared
 * by all proxies and guarded by mapLock, so other threads can read it through getCallbackArgs.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MSDKCallbackProxy implements InvocationHandler {
    private String customName;
    private String seqID;

    MSDKCallbackProxy(String customName, String seqID) {
        this.customName = customName;
        this.seqID = seqID;
    }

    static Object mapLock = new Object();

    static Map<String, Map<String, ArrayList<Object>>> cacheCallbackArgs = new HashMap<>();

    /**
     * Gives an empty list for an unknown custom name, but null when the method is not the latest
     * one cached for that name.
     */
    public static ArrayList<Object> getCallbackArgs(String customName, String methodName) {
        synchronized (mapLock) {
            Map<String, ArrayList<Object>> methodInfo = cacheCallbackArgs.get(customName);
            if (methodInfo == null) return new ArrayList<>();
            return methodInfo.get(methodName);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(method.getName())) return proxy == args[0];
            if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
            return method.invoke(this, args);
        }
        // The new one-entry map replaces the custom name's earlier entry, so after onA(1) then
        // onB(2) only onB's arguments remain. Calls with no arguments leave the cache as it is.
        if (args != null) {
            Map<String, ArrayList<Object>> methodInfo = new HashMap<>();
            ArrayList arrayListArgs = new ArrayList(Arrays.asList(args));
            methodInfo.put(method.getName(), arrayListArgs);
            synchronized (mapLock) {
                cacheCallbackArgs.put(customName, methodInfo);
            }
        }
        HashMap msg = new HashMap();
        msg.put("methodName", method.getName());
        MSDKLog.d(seqID, "callback message: " + msg.toString());
        MSDKPIXMessageUtils.sendMsgToJs(seqID, customName, msg);
        // Every interface method returns null, so proxied methods must return void or an object type.
        return null;
    }
}
