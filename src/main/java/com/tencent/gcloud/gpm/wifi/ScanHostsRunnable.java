package com.tencent.gcloud.gpm.wifi;

import java.net.InetAddress;

/**
 * Knocks on each address of a range, so that the hosts that answer enter the neighbour table.
 */
public class ScanHostsRunnable implements Runnable {
    private static final int TIMEOUT_MILLS = 150;

    private final int mStartIp;
    private final int mEndIp;

    /**
     * The addresses hold the first octet in the most significant byte, both ends included.
     */
    public ScanHostsRunnable(int startIp, int endIp) {
        mStartIp = startIp;
        mEndIp = endIp;
    }

    @Override
    public void run() {
        for (int ip = mStartIp; ip <= mEndIp && !Thread.currentThread().isInterrupted(); ip++) {
            byte[] address = {(byte) (ip >>> 24), (byte) (ip >>> 16), (byte) (ip >>> 8), (byte) ip};
            try {
                InetAddress.getByAddress(address).isReachable(TIMEOUT_MILLS);
            } catch (Exception e) {
            }
        }
    }
}
