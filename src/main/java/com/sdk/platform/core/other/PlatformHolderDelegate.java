/*
 * Passes SDK lifecycle events to the template, FuncManager and PluginManager stored in
 * PlatformHolder. Every call checks each target for null, and a missing target is logged and
 * skipped rather than thrown on. initSDK uses the manager interfaces directly. The role, login and
 * pay events go through private helpers that return the implementation types, or null when the
 * holder value does not match. Midas events reach only FuncManager, and only when it reports Midas
 * as available.
 */
package com.sdk.platform.core.other;

import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.manager.FuncManager;
import com.sdk.platform.core.manager.PluginManager;
import com.sdk.platform.core.manager.impl.BaseManagerImpl;
import com.sdk.platform.core.manager.impl.FuncManagerImpl;
import com.sdk.platform.core.manager.impl.PluginManagerImpl;
import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.bean.launch.PlatformProduct;

/**
 * 动态Holder代理, 调用安全确保
 */
public class PlatformHolderDelegate {

    // SDK Init
    // =============================================================================================
    public static void initSDK(Launch launch) {
        // Both managers are read before either is used, and a missing FuncManager does not stop
        // PluginManager from being initialized.
        FuncManager fm = PlatformHolder.getFuncManager();
        PluginManager pm = PlatformHolder.getPluginManager();
        if (fm != null) {
            fm.initSDK(launch);
        } else {
            PlatformLog.e("FuncManager Is Null!!!!");
        }
        if (pm != null) {
            pm.initSDK(launch);
        } else {
            PlatformLog.e("PluginManager Is Null!!!!");
        }
    }

    // Role State Listener
    // =============================================================================================
    public static void roleCreate() {
        // FuncManager is always notified before PluginManager, here and in the other role, login
        // and pay events.
        FuncManagerImpl fm = funcManager();
        PluginManagerImpl pm = pluginManager();
        if (fm != null) {
            fm.roleCreate();
        }
        if (pm != null) {
            pm.roleCreate();
        }
    }

    public static void roleUpgrade() {
        FuncManagerImpl fm = funcManager();
        PluginManagerImpl pm = pluginManager();
        if (fm != null) {
            fm.roleUpgrade();
        }
        if (pm != null) {
            pm.roleUpgrade();
        }
    }

    public static void gameStarted() {
        FuncManagerImpl fm = funcManager();
        PluginManagerImpl pm = pluginManager();
        if (fm != null) {
            fm.gameStarted();
        }
        if (pm != null) {
            pm.gameStarted();
        }
    }

    // Login State Listener
    // =============================================================================================

    /**
     * 认证Token成功
     */
    public static void loginSuccess(boolean newUser) {
        // The template hears about a login before either manager does.
        BaseTemplate template = template();
        if (template != null) {
            template.loginSuccess(newUser);
        }
        FuncManagerImpl fm = funcManager();
        PluginManagerImpl pm = pluginManager();
        if (fm != null) {
            fm.loginSuccess(newUser);
        }
        if (pm != null) {
            pm.loginSuccess(newUser);
        }
    }

    /**
     * 认证Token失败
     */
    public static void loginFailed(boolean api, int code, String message) {
        // A failed login goes only to the template; the managers are not told.
        BaseTemplate template = template();
        if (template != null) {
            template.loginFailed(api, code, message);
        }
    }

    // Pay State Listener
    // =============================================================================================
    public static void paySuccess(String platformOrderId, PlatformProduct platformProduct) {
        // PayVerify calls this at most once per order id.
        FuncManagerImpl fm = funcManager();
        PluginManagerImpl pm = pluginManager();
        if (fm != null) {
            fm.paySuccess(platformOrderId, platformProduct);
        }
        if (pm != null) {
            pm.paySuccess(platformOrderId, platformProduct);
        }
    }

    // Midas State Listener
    // =============================================================================================
    public static void midasPaySuccess() {
        FuncManagerImpl fm = funcManager();
        // Without FuncManager or without Midas support, the event is dropped without a log line
        // from this method.
        if (fm != null && fm.midasAvailable()) {
            fm.midasPaySuccess();
        }
    }

    public static void midasPayFailed(String message) {
        FuncManagerImpl fm = funcManager();
        if (fm != null && fm.midasAvailable()) {
            fm.midasPayFailed(message);
        }
    }

    public static void midasPayCancel() {
        FuncManagerImpl fm = funcManager();
        if (fm != null && fm.midasAvailable()) {
            fm.midasPayCancel();
        }
    }

    // private
    // =============================================================================================
    private static BaseTemplate template() {
        // A missing template is logged each time an event needs it.
        BaseTemplate template = PlatformHolder.getTemplate();
        if (template != null) {
            return template;
        }
        PlatformLog.e("BaseTemplate Is Null!!!!");
        return null;
    }

    private static FuncManagerImpl funcManager() {
        FuncManager funcManager = PlatformHolder.getFuncManager();
        // The check is against BaseManagerImpl while the result is typed as FuncManagerImpl; a
        // null or non-matching holder value is logged as null.
        if (funcManager instanceof BaseManagerImpl) {
            return (FuncManagerImpl) funcManager;
        }
        PlatformLog.e("FuncManager Is Null!!!!");
        return null;
    }

    private static PluginManagerImpl pluginManager() {
        PluginManager pluginManager = PlatformHolder.getPluginManager();
        // A null or non-PluginManagerImpl value is logged and treated as absent.
        if (pluginManager instanceof PluginManagerImpl) {
            return (PluginManagerImpl) pluginManager;
        }
        PlatformLog.e("PluginManager Is Null!!!!");
        return null;
    }
}
