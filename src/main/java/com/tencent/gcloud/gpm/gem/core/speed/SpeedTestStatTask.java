package com.tencent.gcloud.gpm.gem.core.speed;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UDP pings to a speed-test server, which sends each datagram back. Each run sends one ping; a
 * ping with no answer within the timeout counts as the timeout in the results but has no delay.
 */
public class SpeedTestStatTask implements Runnable {
    /**
     * The task of a session whose pings have not started: it is never valid.
     */
    public static final SpeedTestStatTask HAVE_NOT_STARTED = new SpeedTestStatTask(null, 0);

    private static final int TIMEOUT_MILLS = 1000;

    private final List<Short> mResults = new CopyOnWriteArrayList<>();
    private final List<Short> mDelays = new CopyOnWriteArrayList<>();
    private InetSocketAddress mTarget = null;
    private volatile DatagramSocket mSocket = null;
    private short mSequence = 0;

    SpeedTestStatTask(String ip, int port) {
        if (ip == null || ip.isEmpty() || port <= 0) {
            return;
        }
        try {
            mTarget = new InetSocketAddress(ip, port);
            DatagramSocket socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT_MILLS);
            mSocket = socket;
        } catch (Exception e) {
            GPMLogger.w("speed test socket failed: " + e.getMessage());
        }
    }

    public static boolean isTaskValid(SpeedTestStatTask task) {
        return task != null && task.mSocket != null;
    }

    @Override
    public synchronized void run() {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        short sequence = ++mSequence;
        long start = System.nanoTime();
        try {
            byte[] ping = ByteBuffer.allocate(2).putShort(sequence).array();
            socket.send(new DatagramPacket(ping, ping.length, mTarget));
            byte[] answer = new byte[2];
            DatagramPacket packet = new DatagramPacket(answer, answer.length);
            long deadline = start + TIMEOUT_MILLS * 1000000L;
            // answers to earlier, late pings are skipped
            do {
                socket.receive(packet);
            } while (ByteBuffer.wrap(answer).getShort() != sequence && System.nanoTime() < deadline);
            if (ByteBuffer.wrap(answer).getShort() == sequence) {
                short delay = (short) Math.min((System.nanoTime() - start) / 1000000, Short.MAX_VALUE);
                mDelays.add(delay);
                mResults.add(delay);
                return;
            }
        } catch (SocketTimeoutException e) {
        } catch (Exception e) {
            // released, or the network is gone
            return;
        }
        mResults.add((short) TIMEOUT_MILLS);
    }

    public void release() {
        DatagramSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Every ping's delay in ms, the lost ones as the timeout.
     */
    public List<Short> getSpeedTestResultList() {
        return mResults;
    }

    /**
     * The delays of the pings that were answered.
     */
    public List<Short> getDelayList() {
        return mDelays;
    }

    /**
     * The average delay of the answered pings, or -1 when none was.
     */
    public int getCurAvgDelay() {
        if (mDelays.isEmpty()) {
            return -1;
        }
        int sum = 0;
        for (short delay : mDelays) {
            sum += delay;
        }
        return sum / mDelays.size();
    }
}
