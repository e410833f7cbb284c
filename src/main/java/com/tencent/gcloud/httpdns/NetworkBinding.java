/*
 * Base for binders that route DNS lookups and sockets over one specific Android network chosen by
 * a subclass. prepareBinding runs precondition checks, loads reflective access to Network.netId
 * and FileDescriptor.descriptor, then requests a network and waits for a callback to set netId and
 * currentNetwork. bindFd attaches a socket descriptor to currentNetwork and records it in
 * boundFds. Later network changes rebind all recorded descriptors, and losses or resets move them
 * to placeholderNetwork. resolveAddresses uses the stored netId to query that network through a
 * reflective InetAddress call, while subclasses supply the request, the network filter and the
 * state checks.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class NetworkBinding implements NetworkBinder {
    /**
     * Set by initReflection; bindFdToNetwork returns -105 while it is null.
     */
    private static Field descriptorField;
    /**
     * readNetId returns 0 while this is null, which callers treat as having no network.
     */
    private static Field netIdField;
    // Binding a socket to this network releases it from the bound network.
    private static Network placeholderNetwork;
    /**
     * 0 means no usable network. It is written by the network callbacks and reset, and read by
     * resolveAddresses and the wait loop in prepareNetwork, hence volatile.
     */
    public volatile int netId = 0;
    /**
     * Wall-clock time of the last successful unregister, -1 until then; prepareNetwork uses it to
     * choose one or two attempts.
     */
    private long lastUnregisterTime = -1;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Descriptors passed to bindFd, mapped to the netId current when they were bound; only the
     * keys are used to rebind or release.
     */
    private Map<Integer, Integer> boundFds = new ConcurrentHashMap<>();
    private volatile Network currentNetwork = null;

    /**
     * Returns 0 on success, -105 without reflection, -103 for a null network, and -1 for fd <= 0
     * or any exception. The raw fd is written into a fresh FileDescriptor through reflection
     * because Network.bindSocket takes a FileDescriptor.
     */
    private int bindFdToNetwork(int fd, Network network) {
        int res;
        if (descriptorField == null) {
            return -105;
        }
        try {
            if (fd <= 0) {
                DnsLog.e(getLogTag() + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork fd less than 1");
                return -1;
            }
            if (network != null) {
                FileDescriptor fileDescriptor = new FileDescriptor();
                descriptorField.setInt(fileDescriptor, fd);
                network.bindSocket(fileDescriptor);
                res = 0;
            } else {
                res = -103;
            }
            return res;
        } catch (Exception e) {
            DnsLog.e(getLogTag() + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork:" + network + ", exception:" + e.getMessage());
            return -1;
        }
    }

    private int bindAllToNetwork(Network network) {
        synchronized (this) {
            boolean res = true;

            // Keeps going after a failure so every descriptor is attempted; the result is -1 if
            // any bind failed and 0 otherwise, including for an empty map.
            for(int key : boundFds.keySet()) {
                boolean isSuccess = false;
                if (this.bindFdToNetwork(key, network) == 0) {
                    isSuccess = true;

                }

                DnsLog.i(this.getLogTag() + ":::NetworkBinding bindAllToNetwork fd:" + key + ", mNetId:" + this.netId + ", res:" + isSuccess);

                if (res) {
                    res = res && isSuccess;
                }
            }

            return res ? 0 : -1;
        }
    }

    private int readNetId(Object networkObject) {
        if (netIdField == null) {
            return 0;
        }
        try {
            return netIdField.getInt(networkObject);
        } catch (Exception e) {
            DnsLog.e(getLogTag() + ":::NetworkBinding getNetId exception:" + e.getMessage());
            return 0;
        }
    }

    private boolean isSupported() {
        return true;
    }

    private boolean initReflection() {
        // Runs once per process when it succeeds; all three statics must be set to skip it, so a
        // partial failure is retried on the next call.
        if (netIdField != null && descriptorField != null && placeholderNetwork != null) {
            return true;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            netIdField = Network.class.getDeclaredField("netId");
            netIdField.setAccessible(true);
            descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
            descriptorField.setAccessible(true);
            // API 28 and later build the placeholder from a handle with the public factory; older
            // levels call the hidden int constructor with 0.
            if (sdkInt >= 28) {
                placeholderNetwork = Network.fromNetworkHandle(3405697037L);
            } else {
                Constructor<Network> declaredConstructor = Network.class.getDeclaredConstructor(Integer.TYPE);
                declaredConstructor.setAccessible(true);
                placeholderNetwork = declaredConstructor.newInstance(0);
            }
            return true;
        } catch (Exception e) {
            DnsLog.e(getLogTag() + ":::NetworkBinding reflect exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * Descriptors are released while still listed and then forgotten, so after this
     * bindAllToNetwork has nothing to rebind.
     */
    private int unbindAll() {
        int unbindAllFromMap;
        synchronized (this) {
            unbindAllFromMap = unbindAllFromMap();
            this.boundFds.clear();
            DnsLog.i(getLogTag() + ":::NetworkBinding unbindAll clear map");
        }
        return unbindAllFromMap;
    }

    private int unbindAllFromMap() {
        synchronized (this) {
            boolean allReleased = true;
            Iterator<Integer> it = this.boundFds.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                int fd = it.next().intValue();
                // Binding to placeholderNetwork moves the socket off the network it was on.
                boolean result = bindFdToNetwork(fd, placeholderNetwork) == 0;
                DnsLog.i(getLogTag() + ":::NetworkBinding unbindAll Not ClearFromMap fd:" + fd + ", res:" + result);
                // As in bindAllToNetwork, every entry is tried, and one failure makes the result
                // -1.
                if (allReleased) {
                    allReleased = allReleased && result;
                } else {
                    allReleased = false;
                }
            }
            return allReleased ? 0 : -1;
        }
    }

    private boolean prepareNetwork(Context context) {
        boolean res;
        if (context == null) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        try {

            reset(context);
            // Two attempts are made if the callback was unregistered less than 2000 ms ago. The
            // 20000 ms budget is split between attempts, for example two waits of 10000 ms or one
            // of 20000 ms.
            final int retryCount = (System.currentTimeMillis() - lastUnregisterTime < 2000) ? 2 : 1;
            final int maxOneLoopTimeout = (int) (20000.0 / retryCount);
            DnsLog.i(getLogTag() + ":::NetworkBinding retryTime:" + retryCount + ",maxOneLoopTimeout:" + maxOneLoopTimeout);

            for(int i = retryCount; i > 0; --i) {

                // Each attempt starts from a clean state: netId 0, no current network, descriptors
                // released and cleared, and the previous callback unregistered.
                reset(context);

                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A fresh latch per attempt; onAvailable counts it down only once netId is
                // non-zero, which ends the wait early.
                CountDownLatch latch = new CountDownLatch(1);
                NetworkBinding self = this;
                this.networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // Networks the subclass rejects are ignored, leaving netId unchanged and
                        // the latch waiting.
                        if (!self.checkAuxNetwork(appContext, network)) {
                            DnsLog.i(self.getLogTag() + ":::NetworkBinding  checkAuxNetwork failed");
                        } else {
                            int mNetId = self.netId;
                            int newNetId = self.readNetId(network);
                            // A changed netId switches currentNetwork and clears DnsCache so no
                            // answers from the other network remain; an unchanged netId keeps
                            // both.
                            if (self.netId != newNetId) {
                                self.netId = newNetId;
                                self.currentNetwork = network;
                                DnsCache.clearAll();
                            }

                            DnsLog.i(self.getLogTag() + ":::NetworkBinding preNetId:" + mNetId + ", mNetId = " + self.netId + ", transportType:0");
                            if (mNetId != newNetId) {
                                // Descriptors recorded while on the old network are moved to the
                                // new one; a zero netId skips this.
                                if (newNetId != 0) {
                                    DnsLog.i(self.getLogTag() + ":::NetworkBinding rebindAll, preNetId:" + mNetId + ", newNetId:" + newNetId);
                                    self.bindAllToNetwork(network);
                                }
                            }

                            try {
                                if (self.netId != 0) {
                                    latch.countDown();
                                }
                            } catch (Exception e) {
                                DnsLog.e(self.getLogTag() + ":::NetworkBinding latch countDown exception:" + e.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        if (!self.checkAuxNetwork(context.getApplicationContext(), network)) {
                            DnsLog.i(self.getLogTag() + ":::NetworkBinding onLost checkAuxNetwork failed");
                        } else {
                            // Loss of the accepted network clears netId, currentNetwork and
                            // DnsCache, and moves recorded descriptors to the placeholder. They
                            // stay in boundFds, so a later onAvailable rebinds them.
                            self.netId = 0;
                            self.currentNetwork = null;
                            DnsCache.clearAll();
                            self.unbindAllFromMap();
                            DnsLog.i(self.getLogTag() + ":::NetworkBinding prepareNetwork NetworkBinding onLost");
                        }
                    }
                };
                if (connectivityManager != null) {
                    // The registerCallback result is only logged; success is judged by netId after
                    // the wait.
                    res = this.registerCallback(context, this.networkCallback);
                    DnsLog.i(this.getLogTag() + ":::NetworkBinding callback request, res:" + res);
                    long timeOut = maxOneLoopTimeout;

                    try {
                        // A timed-out or interrupted wait falls through to the netId check.
                        latch.await(timeOut, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        DnsLog.e(getLogTag() + ":::NetworkBinding latch wait exception:" + e.getMessage());
                    }

                    // Returns on the first attempt that produced a netId and leaves that callback
                    // registered; otherwise the next attempt resets, and after the last one false
                    // is returned.
                    if (this.netId != 0) {
                        DnsLog.i(this.getLogTag() + ":::NetworkBinding callback get netid:" + this.netId);
                        return true;
                    }

                }
            }

            DnsLog.i(this.getLogTag() + ":::NetworkBinding callback has no response");
        } catch (Exception e) {
            DnsLog.e(this.getLogTag() + ":::NetworkBinding request exception:" + e.getMessage());
        }

        return false;
    }

    private void resetNetwork(Context context) {
        unbindAll();
        unregisterCallback(context);
    }

    /**
     * networkCallback is cleared in finally, so a failed unregister still drops the reference;
     * lastUnregisterTime is recorded only when unregister did not throw.
     */
    private void unregisterCallback(Context context) {
        if (context == null) {
            return;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!(this.networkCallback == null || connectivityManager == null)) {
                connectivityManager.unregisterNetworkCallback(this.networkCallback);
                this.lastUnregisterTime = System.currentTimeMillis();
                DnsLog.d(getLogTag() + ":::NetworkBinding callback unregistered");
            }
        } catch (Exception e) {
            DnsLog.e(getLogTag() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
        } finally {
            this.networkCallback = null;
        }
    }

    /**
     * Asks for a network with internet capability on the given transport; results arrive through
     * networkCallback, and true is returned whenever the calls do not throw.
     */
    protected boolean requestNetwork(int transportType, Context context, ConnectivityManager.NetworkCallback networkCallback) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        NetworkRequest networkRequest = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(transportType).build();
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.requestNetwork(networkRequest, networkCallback);
        return true;
    }

    public abstract boolean registerCallback(Context context, ConnectivityManager.NetworkCallback networkCallback);

    public abstract boolean checkAuxNetwork(Context context, Network network);

    @Override
    public String[] resolveAddresses(String host) {

        // IP literals are returned as they are, without a lookup.
        if (IpLiteralChecker.isIpLiteral(host)) {
            return new String[]{host};
        }

        java.net.InetAddress[] addresses = null;
        try {
            // Only a positive netId is queried, through InetAddress.getAllByNameOnNet via
            // reflection; netId 0, a failure or a null result gives an empty array.
            if (this.netId > 0) {
                addresses = (java.net.InetAddress[])InetAddress.class.getMethod("getAllByNameOnNet", String.class, int.class).invoke((Object)null, host, this.netId);
            }
        } catch (Throwable e) {
            DnsLog.d("dns exception:" + e.getMessage());
        }

        if (addresses == null) {
            addresses = new java.net.InetAddress[0];
        }

        String[] hostAddresses = new String[addresses.length];

        for(int i = 0; i < addresses.length; ++i) {
            hostAddresses[i] = addresses[i].getHostAddress();
            DnsLog.d("dns resolve:" + host + " to " + addresses[i].getHostAddress());
        }

        return hostAddresses;
    }

    @Override
    public int prepareBinding(Context context) {
        if (!initReflection()) {
            return -105;
        }
        if (!checkPermission(context)) {
            return -111;
        }
        if (!isSupported()) {
            return -115;
        }
        if (!checkNetworkType(NetworkInfoProvider.getNetworkType(context))) {
            return -102;
        }
        if (!checkNetworkAvailable(context)) {
            return -112;
        }
        if (!checkSimState(context)) {
            return -113;
        }
        if (!checkNetworkState(context)) {
            return -114;
        }
        if (!prepareNetwork(context)) {
            return -104;
        }
        return 0;
    }

    public abstract boolean checkNetworkState(Context context);

    public abstract boolean checkSimState(Context context);

    public abstract boolean checkNetworkAvailable(Context context);

    @Override
    public int unbindFd(int fd) {
        // Moves the socket to the placeholder network and drops it from boundFds, even when that
        // bind fails.
        int bindFdToNetwork = bindFdToNetwork(fd, placeholderNetwork);
        DnsLog.i(getLogTag() + ":::NetworkBinding unbindFd fd:" + fd + ", res:" + bindFdToNetwork);
        this.boundFds.remove(Integer.valueOf(fd));
        return bindFdToNetwork;
    }

    @Override
    public Network getCurrentNetwork() {
        return currentNetwork;
    }

    /**
     * Network state is cleared before descriptors are released and the callback is unregistered,
     * so lookups already see netId 0 during the reset.
     */
    public void reset(Context context) {
        this.netId = 0;
        this.currentNetwork = null;
        resetNetwork(context);
    }

    @Override
    public int bindFd(int fd) {
        // Recorded in boundFds even if binding fails, for example with no current network (-103),
        // so a later onAvailable can rebind it.
        int bindFdToNetwork = bindFdToNetwork(fd, this.currentNetwork);
        this.boundFds.put(Integer.valueOf(fd), Integer.valueOf(this.netId));
        DnsLog.d(getLogTag() + ":::NetworkBinding bindFdToNetid fd:" + fd + ", mNetId:" + this.netId + ", res:" + bindFdToNetwork);
        return bindFdToNetwork;
    }
}
