package com.tencent.turing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Puts a proxy in front of an Activity's window callback that shows each touch event to an
 * observer before the Activity dispatches it.
 */
public final class ActivityTouchHook {
    private ActivityTouchHook() {
    }

    /**
     * @return whether the window's callback is hooked (also when it already was)
     */
    public static boolean hook(final Activity activity, final ActivityTouchObserver observer) {
        try {
            Window window = activity.getWindow();
            final Window.Callback callback = window.getCallback();
            if (callback == null) {
                return false;
            }
            if (Proxy.isProxyClass(callback.getClass()) && Proxy.getInvocationHandler(callback) instanceof Hook) {
                return true;
            }
            window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                    new Class<?>[]{Window.Callback.class}, new Hook(activity, callback, observer)));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static final class Hook implements InvocationHandler {
        private final Activity activity;
        private final Window.Callback callback;
        private final ActivityTouchObserver observer;

        Hook(Activity activity, Window.Callback callback, ActivityTouchObserver observer) {
            this.activity = activity;
            this.callback = callback;
            this.observer = observer;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("dispatchTouchEvent".equals(method.getName()) && args[0] instanceof MotionEvent) {
                observer.onTouch(activity, (MotionEvent) args[0]);
            }
            try {
                return method.invoke(callback, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
