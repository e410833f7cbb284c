/*
 * Reaches an external downloader purely by reflection. The constructor looks up a singleton
 * downloader and a callback interface by class name, and each forwarding method returns without
 * acting unless both were found. Each reflective call catches any Throwable and only logs it, so a
 * missing method or a failing downloader never reaches the caller; startLoad returns false
 * instead.
 */
package com.belmeno.mgpa.bgdownload.strategy.peace;

import android.app.Service;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

class PeaceDownloaderProxy {

    private Object downloader = null;
    private Class<?> callbackClass;
    private boolean available = false;

    public PeaceDownloaderProxy() {
        reflectDownloader();
    }

    /**
     * available stays false if either lookup throws or yields null, and the result is logged in
     * both cases.
     */
    private void reflectDownloader() {
        try {
            downloader = Reflect.onClass("com.tencent.tmgp.pubgmhd.PreDownload4TGPA").call("getInstance").get();
            callbackClass = Reflect.onClass("com.tencent.tmgp.pubgmhd.PreDownloadCallback").get();
            available = (downloader != null && callbackClass != null);
        } catch (Throwable t) {
            LogUtil.error("[checkPeaceDownloader] init exception!", t);
        }
        LogUtil.d("MGPA-PeaceDownloaderProxy", "[checkPeaceDownloader]: reflect result: " + available);
    }

    public void forwardOnCreate(Service service) {
        if (!available) return;
        try {
            Reflect.on(downloader).call("onCreate", service);
        } catch (Throwable t) {
            LogUtil.error("[PeaceDownloaderProxy] onCreate invoke exception!", t);
        }
    }

    public void setCallback(PreDownloadCallback callback) {
        if (!available) return;
        if (callback == null) return;
        try {
            // jOOR's as() wraps the local callback in a dynamic proxy of the reflected interface,
            // so the downloader's calls reach the callback's methods by name.
            Object callbackProxy = Reflect.on(callback).as(callbackClass);
            Reflect.on(downloader).call("setCallback", callbackProxy);
        } catch (Throwable t) {
            LogUtil.error("[setCallback] observer invoke exception!", t);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public void forwardOnDestroy() {
        if (!available) return;
        try {
            Reflect.on(downloader).call("onDestroy");
        } catch (Throwable t) {
            LogUtil.error("[PeaceDownloaderProxy] onDestroy invoke exception!", t);
        }
    }

    public boolean startLoad() {
        if (!available) return false;
        try {
            // The cast expects a Boolean result; a null or another type throws, is caught, and
            // gives false.
            return (Boolean) Reflect.on(downloader).call("startLoad").get();
        } catch (Throwable t) {
            LogUtil.error("[PeaceDownloaderProxy] startLoad invoke exception!", t);
            return false;
        }
    }

    public void stopLoad() {
        if (!available) return;
        try {
            Reflect.on(downloader).call("stopLoad");
        } catch (Throwable t) {
            LogUtil.error("[PeaceDownloaderProxy] stopLoad invoke exception!", t);
        }
    }


    /**
     * Called from the strategy's self-reposting tick runnable until it is removed.
     */
    public void tick() {
        if (!available) return;
        try {
            Reflect.on(downloader).call("tick");
        } catch (Throwable t) {
            LogUtil.error("[pollCallback] observer invoke exception!", t);
        }
    }

}
