package com.tencent.tkd.downloader.env;

import android.content.Context;

import com.tencent.tkd.downloader.TkdDownloaderConfig;
import com.tencent.tkd.downloader.core.CallbackDispatcher;
import com.tencent.tkd.downloader.core.CallbackThread;
import com.tencent.tkd.downloader.network.NetworkMonitor;

/**
 * What the manager, the scheduler and the runners share: the user's config, the network monitor
 * and the one callback thread, which both receives the listeners and sends the events.
 */
public final class DownloadEnvironment {
    private final TkdDownloaderConfig config;
    private final NetworkMonitor networkMonitor;

    public DownloadEnvironment(Context context, TkdDownloaderConfig config) {
        this.config = config;
        this.networkMonitor = new NetworkMonitor(context.getApplicationContext());
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public CallbackDispatcher getCallbackDispatcher() {
        return CallbackThread.getInstance();
    }

    public CallbackDispatcher getStatusNotifier() {
        return CallbackThread.getInstance();
    }

    public int getMaxConcurrentCount() {
        return config.getMaxDownloadCountSameTime();
    }

    public boolean isAutoResumeAllowed() {
        return config.isAutoResumeByWiFi();
    }

    public boolean isSingleSlice() {
        return config.isSingleSlice();
    }

    public long getLimitedSpeed() {
        return config.getLimitedSpeed();
    }
}
