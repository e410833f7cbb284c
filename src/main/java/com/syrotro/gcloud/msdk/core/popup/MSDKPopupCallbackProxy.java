package com.syrotro.gcloud.msdk.core.popup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Stands in for the popup module's IMSDKPopupWindowCallback, which core knows only by name: its
 * onComplete(Action, String) arrives here as onComplete(int, String), the action given by the
 * name of its constant.
 */
public abstract class MSDKPopupCallbackProxy implements InvocationHandler {
    public static final int ACTION_ERROR = 0;
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_COMMIT = 2;
    public static final int ACTION_SKIP = 3;

    public abstract void onComplete(int action, String results);

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if ("onComplete".equals(method.getName())) {
            String name = ((Enum<?>) args[0]).name();
            int action = "CANCEL".equals(name) ? ACTION_CANCEL : "COMMIT".equals(name) ? ACTION_COMMIT
                    : "SKIP".equals(name) ? ACTION_SKIP : ACTION_ERROR;
            onComplete(action, (String) args[1]);
        }
        return null;
    }
}
