/*
 * Adapts a reflective proxy call into a typed callback. Subclasses implement OnResult, and invoke
 * forwards only calls named OnResult to it after filling in missing arguments.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class MSDKIPxEntryListenerProxy implements InvocationHandler {
    private static final String METHOD_COMPLETE = "OnResult";

    public abstract void OnResult(int requestId, String message);

    @Override
    public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case METHOD_COMPLETE:
                // Calls with no arguments or fewer than two are dropped without reaching OnResult.
                // A null first argument becomes -1 and a null second becomes an empty string. A
                // non-null args[0] must be an Integer for the cast to succeed.
                if (args != null) {
                    if (args.length >= 2) {
                        int requestId = -1;
                        if (args[0] != null) {
                            requestId = (int) args[0];
                        }
                        String message = "";
                        if (args[1] != null) {
                            message = (String) args[1];
                        }
                        OnResult(requestId, message);
                    }
                }
                break;
        }
        return null;
    }
}
