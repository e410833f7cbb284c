/*
 * Builds, by reflection, a dynamic proxy for the interface named by callbackType, whose calls go
 * to MSDKCallbackProxy with the given custom name and sequence ID. Any failure, such as an unknown
 * class name, is printed and yields null.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import java.lang.reflect.Proxy;

public class MSDKCallbackImpl {
    public String classPath;

    MSDKCallbackImpl(String classPath) {
        this.classPath = classPath;
    }

    public static Object CreateCallback(String callbackType, String callbackCustomName, String seqId) {
        Object ret = null;
        try {
            Class cls = Class.forName(callbackType);
            ClassLoader loader = cls.getClassLoader();
            MSDKCallbackProxy proxy = new MSDKCallbackProxy(callbackCustomName, seqId);
            ret = Proxy.newProxyInstance(loader, new Class[]{cls}, proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
