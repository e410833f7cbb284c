/*
 * Measures round-trip latency to up to five targets and reports it periodically through a
 * callback. start validates parameters via init, then launches a coordinator thread that spawns
 * one DetectRtt worker per target. Each worker repeatedly probes its target, using a native ping
 * when no port is given and a UDP exchange otherwise, and writes the result into a shared
 * ReportData keyed by the list entry. The coordinator wakes every mFreq milliseconds, reads each
 * target's latest RTT (stale values read as -1) and passes the array as a string to the callback.
 * Shutdown is cooperative: stop clears isRunning, and every loop also exits once runGen moves past
 * the generation it started with.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NetLatencyMonitor {
    private static final String tag = "TGPATask";
    private VmpCallback mCallback;
    private Thread monitorThread;
    private int mFreq = 1000;
    private List<String> mIpList = new ArrayList<>();
    private boolean hasInit = false;
    private volatile boolean isRunning = false;
    /**
     * Incremented on each successful start; threads capture the value and exit once it changes, so
     * a restart retires the previous run's threads even though isRunning is true again.
     */
    private volatile int runGen = 0;
    private byte[] contentBytes;
    /**
     * Milliseconds, passed as the ping timeout and used as the UDP receive timeout.
     */
    private int mTimeout = 600;
    /**
     * Keyed by the raw ipList entry (host or host:port), which matches the mapIndex built by
     * DetectRtt, so workers and the reporter reach the same record.
     */
    private HashMap<String, ReportData> dateInfoMap = new HashMap<>();

    public static NetLatencyMonitor getInstance() {
        return NetLatencyMonitorInstance.INSTANCE;
    }


    private NetLatencyMonitor() {
    }

    private static class NetLatencyMonitorInstance {
        private static final NetLatencyMonitor INSTANCE = new NetLatencyMonitor();

    }

    /**
     * Returns 0 on success, 1 when already running or when freq, size or ipList are missing or
     * unparsable, 2 when more than five targets remain, and -1 for a null callback. Example: freq
     * "50" and size "2000" become a 1000 ms period and a 32-byte zero payload.
     */
    private int init(LocalTaskParam param, VmpCallback cb) {
        if (isRunning) {
            LogUtil.e(tag, "please stop monitor");
            return 1;
        }
        try {
            int freq = Integer.parseInt(param.param.get("freq"));
            int contentBytesLength = Integer.parseInt(param.param.get("size"));
            mFreq = freq;
            if (mFreq < 100) {
                mFreq = 1000;
            }

            if (contentBytesLength < 16 || contentBytesLength > 1400) {
                contentBytesLength = 32;
            }
            contentBytes = new byte[contentBytesLength];

        } catch (Exception e) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }
        if (!param.param.containsKey("ipList")) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }
        // An explicit content replaces the zero-filled buffer; with the seven-character prefix,
        // the remainder is converted by NetUtil instead of being taken as plain text bytes.
        if (param.param.containsKey("content")) {

            if (param.param.get("content").startsWith("*#9527#") && param.param.get("content").length() > 7) {
                String contentStr = param.param.get("content").substring(7);
                contentBytes = NetUtil.generateBytesFromString(contentStr);
            } else {
                contentBytes = param.param.get("content").getBytes();
            }
        }
        String[] items = param.param.get("ipList").split(";");
        mIpList.clear();

        for (String item :
                items) {
            // Entries of seven characters or fewer are dropped without error, such as the empty
            // piece after a trailing semicolon.
            if (item.length() > 7) {
                mIpList.add(item);
            }
        }
        if (mIpList.size() > 5) {
            return 2;
        }
        if (cb == null) {
            LogUtil.e(tag, "callback is null ");
            return -1;
        }
        mCallback = cb;
        hasInit = true;
        return 0;
    }


    public int start(LocalTaskParam param, VmpCallback cb) {
        int initRet = init(param, cb);
        if (initRet != 0) {
            return initRet;
        }
        // Captured before the thread starts so the coordinator loop and its workers compare
        // against this run's number.
        final int gen = ++runGen;
        monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mIpList.size(); i++) {
                    String ip = mIpList.get(i).split(":")[0];
                    String port = "";
                    if (mIpList.get(i).split(":").length > 1) {
                        port = mIpList.get(i).split(":")[1];
                    }
                    // The record is created before its worker starts, so the worker's lookup by
                    // mapIndex finds it.
                    dateInfoMap.put(mIpList.get(i), new ReportData(ip));
                    DetectRtt detectRtt = new DetectRtt(ip, port);
                    detectRtt.mGen = gen;
                    new Thread(detectRtt).start();
                }

                // Index i of the reported array lines up with the i-th target in mIpList order.
                long[] lastRspTimes = new long[mIpList.size()];
                while (isRunning && gen == runGen) {
                    try {
                        Thread.sleep(mFreq);

                        for (int i = 0; i < mIpList.size(); i++) {
                            lastRspTimes[i] = dateInfoMap.get(mIpList.get(i))
                                    .getRtt();
                        }
                        if (null != mCallback) {
                            mCallback.notifySystemInfo(Arrays.toString(lastRspTimes));
                        }
                    } catch (Exception e) {
                        LogUtil.e(tag, "Exception:" + e.toString());
                    }
                }
            }
        });
        // Set before the thread starts, so the first loop checks in the coordinator and workers
        // see it true.
        isRunning = true;
        monitorThread.start();

        return 0;
    }

    /**
     * Does not wait for threads; each one notices the flag only after its current probe and sleep.
     */
    public int stop() {
        isRunning = false;
        return 0;
    }


    /**
     * Last RTT sample of one target plus the time it was written; written by a worker and read by
     * the coordinator.
     */
    private class ReportData {
        private String ip;
        private long dataTime;
        private long rtt;

        public ReportData(String ip) {
            this.ip = ip;
        }

        /**
         * With mFreq 1000, a sample written at t=5000 is returned until t=6000 and -1 afterwards;
         * a record never refreshed has dataTime 0 and always reads -1.
         */
        public long getRtt() {
            // the rtt is only valid within one period after its last refresh
            if (dataTime + mFreq < System.currentTimeMillis()) {
                return -1;
            }
            return rtt;
        }


        public void refreshRttInfo(long rtt) {
            this.dataTime = System.currentTimeMillis();
            this.rtt = rtt;
        }
    }

    private class DetectRtt implements Runnable {
        private String mapIndex = "";
        private String host;
        private String port;
        private String ip = "";
        private int mGen;


        /**
         * Rebuilds "host:port" or "host" exactly as start stored the key for this target.
         */
        DetectRtt(String ip, String port) {
            this.host = ip;
            this.port = port;
            if (null != port && port.length() > 0) {
                mapIndex = String.format("%s:%s", this.host, this.port);
            } else {
                mapIndex = this.host;
            }
        }


        @Override
        public void run() {
            DatagramSocket client = null;
            try {
                // Resolves the name once; a failure ends the worker through the outer catch, so
                // its record stays unrefreshed and reports -1.
                ip = InetAddress.getByName(host).getHostAddress();
                long hisRttValue;
                if (null == port || port.length() == 0) {
                    //icmp模式探测
                    long sTime;
                    String rtt;
                    String[] rttArr;
                    while (isRunning && mGen == runGen) {
                        sTime = System.currentTimeMillis();
                        rtt = NativeManager.getInstance().ping(ip, contentBytes, 1, 50, mTimeout);
                        // The native result is a string; null, empty or "-1.000" mean no reply and
                        // store -1.
                        if (rtt != null && rtt.length() >= 1 && (rtt.compareToIgnoreCase("-1.000") != 0)) {
                            try {
                                // Only whole milliseconds are kept: "23.456;" becomes "23.456",
                                // splits into "23" and "456", and stores 23.
                                rttArr = rtt.replaceAll(";", "").split("\\.");
                                dateInfoMap.get(mapIndex).refreshRttInfo(Long.parseLong(rttArr[0]));
                            } catch (Exception e) {
                                dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                            }
                        } else {
                            dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                        }
                        // Subtracting the probe time keeps one probe per period: with mFreq 1000
                        // and a 300 ms ping the worker sleeps 700 ms, and a probe of mFreq-1 ms or
                        // longer is followed immediately by the next.
                        hisRttValue = System.currentTimeMillis() - sTime;
                        if (mFreq - hisRttValue > 1) {
                            Thread.sleep(mFreq - hisRttValue);
                        }
                    }
                } else {
                    //udp模式探测
                    InetSocketAddress ipSocketAddress;
                    // A non-numeric port throws here and ends this worker through the outer catch.
                    ipSocketAddress = new InetSocketAddress(ip, Integer.parseInt(port));
                    byte[] rcvBuf = new byte[1024];
                    DatagramPacket sndPkt;
                    DatagramPacket rcvPkt;

                    if (contentBytes.length == 0) {
                        LogUtil.e(tag, "contentBytes generate error");
                    }
                    // The same packets are reused every round; any datagram received counts as the
                    // reply, its content is not checked.
                    sndPkt = new DatagramPacket(contentBytes, contentBytes.length);
                    rcvPkt = new DatagramPacket(rcvBuf, rcvBuf.length);
                    client = new DatagramSocket();
                    //防止阻塞 没有回包的情况下卡住服务器
                    client.setSoTimeout(mTimeout);

                    while (true) {
                        try {
                            if (!isRunning || mGen != runGen) {
                                if (!client.isClosed()) {
                                    client.close();
                                }

                                break;
                            }

                            long start = System.currentTimeMillis();
                            long end;
                            try {
                                // Connecting limits the socket to datagrams from the target
                                // address.
                                if (!client.isConnected()) {
                                    client.connect(ipSocketAddress);
                                }

                                client.send(sndPkt);
                                client.receive(rcvPkt);
                                end = System.currentTimeMillis();
                                dateInfoMap.get(mapIndex).refreshRttInfo(end - start);
                            } catch (Exception e) {
                                LogUtil.e(tag, "Exception:" + e.toString());
                                end = System.currentTimeMillis();
                                if (!client.isClosed()) {
                                    client.close();
                                }
                                client = new DatagramSocket();
                                client.setSoTimeout(mTimeout);
                            }

                            //控制频率
                            hisRttValue = end - start;
                            if (mFreq - hisRttValue > 1) {
                                Thread.sleep(mFreq - hisRttValue);
                            }
                        } catch (Exception e) {
                            LogUtil.e(tag, "Exception:" + e.toString());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(tag, "Exception:" + e.toString());
            }
            // Covers exits through the outer catch, where the socket may still be open.
            if (null != client) {
                try {
                    client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
