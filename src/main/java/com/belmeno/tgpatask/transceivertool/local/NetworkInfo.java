/*
 * Measures a server's network quality from the client side: round-trip delay and packet loss over
 * UDP or a native ping, download bandwidth over HTTP, and receive rate over UDP. Each start method
 * resolves the configured host on a new thread, resets that measurement's counters and runs one
 * probe routine, which writes its results into shared fields. The matching stop method clears a
 * volatile flag that the probe loops check, then interrupts the thread. Callers read the results
 * afterwards through getAvgDelay, getAvgLoss, getAvgBandwidth, generateResult and generateDetail,
 * and isFinishDetect reports whether the delay run has ended.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class NetworkInfo {

    /**
     * Host name or address to probe; each start method resolves it into _realIp before measuring.
     */
    private String _ip = "";
    /**
     * Length in bytes of the UDP rate request datagram, also written into its first two bytes.
     */
    private int _size = 32;
    /**
     * Number of delay rounds, and of packets sent in the loss phase of one delay run.
     */
    private int _count = 16;
    /**
     * Measurement window in milliseconds for the rate and bandwidth loops, and also the receive
     * timeout of the UDP rate socket.
     */
    private int _duration = 500;
    /**
     * Receive timeout in milliseconds for each delay probe, also passed to the native ping.
     */
    private int _sotimeout = 200;

    /**
     * One entry per delay round: a round trip in milliseconds, or -1 or -10 for a failed round;
     * getAvgDelay skips entries that are not positive.
     */
    private ArrayList<Integer> _delayList = new ArrayList<>();
    public boolean _delayDetectMainThreadFlag = false;
    public boolean _udpDetectLossThreadSendFlag = false;
    public boolean _udpDetectLossThreadRecvFlag = false;

    private String _clientIp = "";
    private String _realIp = "";

    /**
     * getAvgLoss divides by these; on the UDP path the sender and receiver threads each update one
     * of them.
     */
    private long detectSendNum = 0;    // 探测发送的包的个数
    private long detectRecvNum = 0;

    /**
     * _rate and _bandwidth hold the last value returned by the probe routines, in kilobits per
     * second; the Total fields are refreshed on every chunk inside the window.
     */
    private long _rate = -1L;
    private long _bandwidth = -1L;
    private long rateTotalNum = 0;
    private long rateTotalTime = 0;
    private long bandwidthTotalNum = 0;
    private long bandwidthTotalTime = 0;

    private Thread _detectNetThread;
    private Thread _detectRateThread;
    private Thread _detectBandwidthThread;

    /**
     * Each start method sets its flag true and each stop method sets it false; the probe loops
     * read them on every pass, so a stop from another thread takes effect at the next check.
     */
    private volatile boolean delayCanRunable = true;    // 是否可以继续探测时延
    private volatile boolean rateCanRunable = true;    // 是否可以继续探测速率
    private volatile boolean bandwidthCanRunable = true;    // 是否可以继续探测带宽


    // 如果数据包的大小超过此值，则接收时可能截断数据
    private final int DEFAULTRECEIVEBUFFERSIZE = 1024;

    private final int RATEPORT = 41000;
    private final int UDPPORT = 40000;
    /**
     * Static switches shared by all instances: lossDetectAvailable enables the loss phase of
     * udpDetectDelay, and icmpAvailable makes both phases use the native ping instead of UDP
     * sockets.
     */
    public static boolean lossDetectAvailable;
    public static boolean icmpAvailable;
    /**
     * Fixed payload sent unchanged by every delay probe, loss packet and ping.
     */
    private byte[] contentBytes = new byte[]{0x09, 0x00, 0x09, 0x00, 0x0a, 0x00,
            0x00, 0x00, (byte) 0x0a, 0x00, 0x00, 0x00, 0x50, 0x10, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x86, 0x47, (byte) 0xf3, 0x13};

    /**
     * sendPkgInterval is the pause in milliseconds between loss packets; receiveWaitTime is how
     * long the receiver waits beyond the total sending time.
     */
    private final int sendPkgInterval = 5;
    private final int receiveWaitTime = 3000;

    /**
     * Only stores the settings; no network activity happens until a start method is called.
     */
    public NetworkInfo(String ip, int size, int count, int duration, int sotimeout) {
        _ip = ip;
        _size = size;
        _count = count;
        _duration = duration;
        _sotimeout = sotimeout;
    }


    /**
     * Each call starts a new thread and replaces _detectBandwidthThread, so stopBandwidthDetect
     * reaches only the most recent one.
     */
    public void startBandwidthDetect() {
        bandwidthCanRunable = true;
        String threadName = String.format("transceiverDetectBandwidthThread_%s", _ip);
        Runnable netRunnable = new Runnable() {
            public void run() {
                try {
                    // A resolution failure ends the thread before the counters are reset, so
                    // values from an earlier run stay readable.
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception e) {
                    LogUtil.i("TGPATask"
                            , String.format("[NetworkInfo.startBandwidthDetect] parse ip error:%s", e.toString()));
                    return;
                }

                // Reset here so getAvgBandwidth reflects only this run.
                bandwidthTotalNum = 0;
                bandwidthTotalTime = 0;
                LogUtil.i("TGPATask"
                        , String.format("[NetworkInfo.startBandwidthDetect] detect[%s] bandwidthSvr start", _realIp));
                _bandwidth = httpDetectRate(_realIp, _size);
                LogUtil.i("TGPATask"
                        , String.format("[NetworkInfo.startBandwidthDetect] detect[%s] bandwidthSvr end", _realIp));
            }
        };
        _detectBandwidthThread = new Thread(netRunnable, threadName);
        _detectBandwidthThread.start();
    }


    public void stopBandwidthDetect() {
        bandwidthCanRunable = false;
        if (_detectBandwidthThread != null && _detectBandwidthThread.isAlive()) {
            _detectBandwidthThread.interrupt();
            LogUtil.i("TGPATask"
                    , String.format("[NetworkInfo.stopBandwidthDetect] interrupu[%s] bandwidthSvr thread", _realIp));
        }
    }


    /**
     * http测速，服务器端口为42000
     */
    private long httpDetectRate(String ip, int size) {
        long start_time = System.currentTimeMillis();
        long end_time = System.currentTimeMillis();
        int count = 0;
        long total = 0;
        try {
            URL url = new URL(String.format("http://%s:42000/testdownload", ip));
            URLConnection con = url.openConnection();

            try (BufferedInputStream bit = new BufferedInputStream(con.getInputStream())) {

            byte[] buffer = new byte[DEFAULTRECEIVEBUFFERSIZE];
            count = 0;
            // The clock starts only after the connection and stream are open, so connect time is
            // excluded.
            start_time = System.currentTimeMillis();
            total = 0L;
            while (bandwidthCanRunable) {
                int recevieBytes = bit.read(buffer);
                // 流已结束
                if (recevieBytes < 0) {
                    break;
                }
                total += recevieBytes;
                end_time = System.currentTimeMillis();
                long cost = end_time - start_time;

                // The read that crosses the window is added to total but not to bandwidthTotalNum,
                // so the returned rate and getAvgBandwidth can differ slightly.
                if (cost > _duration) {
                    break;
                }

                ++count;
                bandwidthTotalNum = total;
                bandwidthTotalTime = cost;
            }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If connecting fails, start_time and end_time keep their first readings, taken back to
        // back, so cost is usually 0 and -1 is returned.
        long cost = end_time - start_time;
        LogUtil.i("TGPATask"
                , String.format("[NetworkInfo.httpDetectRate]%s count=%d(%s),cost=%d(ms), total=%d(byte)", _realIp, count, "循环次数", cost, total));
        // Bytes to kilobits per second with integer steps: 65536 bytes in 500 ms gives 524288
        // bits, 512 Kbit, 512000, then 1024.
        return cost > 0L ? total * 8 / 1024 * 1000 / cost : -1L;
    }


    /**
     * Same pattern as startBandwidthDetect, but runs the UDP rate probe and fills _rate and the
     * rate counters.
     */
    public void startRateDetect() {
        rateCanRunable = true;
        String threadName = String.format("transceiverDetectRateThread_%s", _ip);
        Runnable netRunnable = new Runnable() {
            public void run() {
                try {
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception e) {
                    LogUtil.i("TGPATask"
                            , String.format("[NetworkInfo.startRateDetect] parse ip error:%s", e.toString()));
                    return;
                }

                rateTotalNum = 0;
                rateTotalTime = 0;
                LogUtil.i("TGPATask"
                        , String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr start", _realIp));
                _rate = udpDetectRate(_realIp, _size);
                LogUtil.i("TGPATask"
                        , String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr end", _realIp));
            }
        };
        _detectRateThread = new Thread(netRunnable, threadName);
        _detectRateThread.start();
    }

    public void stopRateDetect() {
        rateCanRunable = false;
        if (_detectRateThread != null && _detectRateThread.isAlive()) {
            _detectRateThread.interrupt();
            LogUtil.i("TGPATask"
                    , String.format("[NetworkInfo.stopRateDetect] interrupu[%s] rateSvr thread", _realIp));
        }
    }


    /**
     * 区间测速
     */
    private long udpDetectRate(String ip, int size) {
        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();

        DatagramSocket udpSocket = null;

        int count = 0;
        long total = 0;
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(_duration);
            InetSocketAddress rateServer = new InetSocketAddress(ip, RATEPORT);

            // This local array shadows the delay payload field; it must be long enough for the
            // 4-byte header plus the timestamp digits, otherwise arraycopy throws and no receive
            // is attempted.
            byte[] contentBytes = new byte[size];
            byte[] receiveBuffer = new byte[DEFAULTRECEIVEBUFFERSIZE];

            // 包头：2字节包大小 + 2字节时长 + 时间戳
            byte[] sizeBytes = intToBytesBig((short) size);
            contentBytes[0] = sizeBytes[0];
            contentBytes[1] = sizeBytes[1];

            byte[] durationBytes = intToBytesBig((short) _duration);
            contentBytes[2] = durationBytes[0];
            contentBytes[3] = durationBytes[1];

            // The timestamp is written as decimal ASCII digits, not as a binary number.
            byte[] tickBytes = String.valueOf(System.currentTimeMillis()).getBytes();
            System.arraycopy(tickBytes, 0, contentBytes, 4, tickBytes.length);

            DatagramPacket sendPacket = new DatagramPacket(contentBytes, size);
            if (!udpSocket.isConnected()) {
                udpSocket.connect(rateServer);
            }
            udpSocket.send(sendPacket);

            count = 0;
            // Timing starts after the send, so the window measures only the reply stream.
            start = System.currentTimeMillis();
            end = start;
            total = 0;    // total received
            while (rateCanRunable) {
                DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, DEFAULTRECEIVEBUFFERSIZE);
                udpSocket.receive(receivePacket);
                end = System.currentTimeMillis();

                total += receivePacket.getLength();
                long cost = end - start;
                if (cost > _duration) {
                    break;
                }

                ++count;

                rateTotalNum = total;
                rateTotalTime = cost;
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectRate]ip=%s %s", ip, e.toString()));
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

        long cost = end - start;
        LogUtil.i("TGPATask"
                , String.format("[NetworkInfo.udpDetectRate]%s count=%d cost=%d total=%d", _realIp, count, cost, total));

        // Same formula as httpDetectRate: 1024000 bytes in 1000 ms gives 8000.
        return cost > 0 ? total * 8 / 1024 * 1000 / cost : -1L;
    }


    /**
     * True only once udpDetectDelay has returned on the delay thread; it stays at its previous
     * value if host resolution fails.
     */
    public boolean isFinishDetect() {
        return _delayDetectMainThreadFlag;
    }


    public String getRealIp() {
        return _realIp;
    }

    public String getIp() {
        return _ip;
    }

    public String getClientIp() {
        return _clientIp;
    }

    /**
     * Host, resolved address, average delay to two decimals and loss ratio to four; failures show
     * as -1.00 or -1.0000.
     */
    public String generateResult() {
        return String.format("%s %s %.2f %.4f", _ip, _realIp, getAvgDelay(), getAvgLoss());
    }

    /**
     * The delay list prints through ArrayList.toString, for example [20, -1, 30].
     */
    public String generateDetail() {
        return String.format("%s %s %s %s;", _ip, _realIp, _clientIp, _delayList);
    }

    public float getAvgBandwidth() {
        if (bandwidthTotalTime > 0) {
            // 65536 bytes over 500 ms gives 524288 / 1024 * 1000 / 500 = 1024.0.
            return bandwidthTotalNum * 8.0F / 1024.0F * 1000.0F / bandwidthTotalTime;
        } else {
            LogUtil.i("TGPATask", String.format("[NetworkInfo.getAvgBandwidth] bandwidthTotalNum=%d,bandwidthTotalTime=%d"
                    , bandwidthTotalNum, bandwidthTotalTime));
            return -1;
        }
    }

    public float getAvgLoss() {
        // For example 16 sent and 12 received gives 4 / 16 = 0.25; no packets sent, or more
        // received than sent, gives -1.
        if (detectSendNum > 0 && detectSendNum >= detectRecvNum) {
            return (((float) (detectSendNum - detectRecvNum)) / detectSendNum);
        } else {
            LogUtil.i("TGPATask", String.format("[NetworkInfo.getAvgLoss] detectSendNum=%d,detectRecvNum=%d"
                    , detectSendNum, detectRecvNum));
            return -1;
        }
    }

    /**
     * Averages positive entries only: [20, -1, 30, -10] gives 50 / 2 = 25.0.
     */
    public float getAvgDelay() {
        int total = 0;
        int num = 0;
        for (int value : _delayList) {
            if (value > 0) {
                total += value;
                num += 1;
            }
        }
        // A zero total also covers the case where no entry was positive, so num is never zero on
        // the else branch.
        if (total == 0) {
            return -1;
        } else {
            return num > 0 ? (float) total / num : -1;
        }
    }


    // 接收传送过来的时延探测包
    private class ReceivePkg implements Runnable {
        private DatagramSocket udpSocket = null;
        private boolean delaytaskDone = false;

        void setUdpSocket(DatagramSocket udpSocket) {
            this.udpSocket = udpSocket;
        }

        boolean getTaskStatus() {
            return delaytaskDone;
        }

        @Override
        public void run() {
            _udpDetectLossThreadRecvFlag = false;
            DatagramPacket receivePacket = new DatagramPacket(new byte[DEFAULTRECEIVEBUFFERSIZE], DEFAULTRECEIVEBUFFERSIZE);
            int count = 0;
            long beginTime = System.currentTimeMillis();
            // With 16 packets the deadline is 5 * 16 + 3000 = 3080 ms after start.
            long timeLimit = beginTime + sendPkgInterval * _count + receiveWaitTime;

            // Each receive blocks for at most the socket timeout, so the deadline and the stop
            // flag are checked at least that often.
            while (System.currentTimeMillis() < timeLimit && detectRecvNum < _count) {
                ++count;

                // On stop the socket is closed here, since SendPkg deliberately leaves it open.
                if (!delayCanRunable) {
                    LogUtil.i("TGPATask", String.format(
                            "[NetworkInfo.ReceivePkg] interrupt[%s] delaySvr thread, stop receive pkg,loop %d times,has receive %d[%d] pkgs"
                            , _ip, count, detectRecvNum, _count));
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                    delaytaskDone = true;
                    return;
                }

                try {
                    // 收包，只有探测对端和收包目的Ip一致，才会收包
                    udpSocket.receive(receivePacket);
                    detectRecvNum += 1;
                } catch (Exception e) {
                    LogUtil.i("TGPATask", String.format("at the [%d] time, receive ERROR:%s", count, e.toString()));
                }
            }

            try {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", _ip, e.toString()));
            }

            delaytaskDone = true;
            // Set only on the normal path; the stop path returns earlier without it.
            _udpDetectLossThreadRecvFlag = true;
        }
    }

    // 传送时延探测包给另一个接受处理包
    private class SendPkg implements Runnable {
        private DatagramSocket udpSocket = null;

        void setUdpSocket(DatagramSocket udpSocket) {
            this.udpSocket = udpSocket;
        }

        @Override
        public void run() {
            _udpDetectLossThreadSendFlag = false;

            DatagramPacket sendPacket = new DatagramPacket(contentBytes, contentBytes.length);
            int count = 0;
            for (int i = 0; i < _count; ++i) {
                if (!delayCanRunable) {
                    LogUtil.i("TGPATask", String.format(
                            "[NetworkInfo.SendPkg] interrupt[%s] delaySvr thread, stop send pkg,has send %d[%d] pkgs",
                            _ip, count, _count));

                    // Note:
                    // 这里不关闭socket是因为接收包任务和发送包任务使用同一个socket实例，
                    // 如果本线程先停了，就会close掉socket，这样另一接收包任务就会蒙圈。


                    return;
                }
                try {
                    udpSocket.send(sendPacket);
                    detectSendNum += 1;
                    Thread.sleep(sendPkgInterval);
                } catch (Exception e) {
                    LogUtil.i("TGPATask", String.format("[%s]send pkg fail:%s", _ip, e.toString()));
                }
                ++count;
            }
            LogUtil.i("TGPATask", String.format(
                    "[NetworkInfo.SendPkg] nomal done [%s] delaySvr thread, done send pkg,has send %d[%d] pkgs", _ip, count, _count));

            // Note:
            // 这里不关闭socket是因为接收包任务和发送包任务使用同一个socket实例，
            // 如果本线程先停了，就会close掉socket，这样另一接收包任务就会蒙圈。

            _udpDetectLossThreadSendFlag = true;
        }
    }



    /**
     * Runs one delay and loss measurement on a new thread, clearing the previous results first.
     */
    public void startDelayDetect() {
        String threadName = String.format("transceiverDetectNetThread_%s", _ip);
        delayCanRunable = true;
        Runnable netRunnable = new Runnable() {
            public void run() {
                LogUtil.i("TGPATask", String.format("[NetworkInfo.startDelayDetect] detect speedSvr start"));

                try {
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception e) {
                    LogUtil.i("TGPATask"
                            , String.format("[NetworkInfo.startDelayDetect] parse ip[%s] error:%s", _ip, e.toString()));
                    return;
                }

                // Cleared before the reset so isFinishDetect reports false for the whole run.
                _delayDetectMainThreadFlag = false;
                detectSendNum = 0;
                detectRecvNum = 0;
                _delayList.clear();
                udpDetectDelay(_realIp, _size);
                _delayDetectMainThreadFlag = true;

                LogUtil.i("TGPATask", String.format("[NetworkInfo.startDelayDetect] detect speedSvr end"));
            }
        };
        _detectNetThread = new Thread(netRunnable, threadName);
        _detectNetThread.start();
    }


    /**
     * Loops in udpDetectDelay, SendPkg and ReceivePkg see the cleared flag at their next check.
     */
    public void stopDelayDetect() {
        delayCanRunable = false;
        if (_detectNetThread != null && _detectNetThread.isAlive()) {
            _detectNetThread.interrupt();
        }
    }

    /**
     * udp时延及丢包测试
     */
    private long udpDetectDelay(String ip, int size) {
        DatagramPacket sendPacket = new DatagramPacket(contentBytes, contentBytes.length);

        InetSocketAddress udpSocketAddress = new InetSocketAddress(ip, UDPPORT);

        byte[] receiveBuffer = new byte[DEFAULTRECEIVEBUFFERSIZE];
        DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, DEFAULTRECEIVEBUFFERSIZE);

        for (int i = 0; i < _count; ++i) {
            try {
                if (!delayCanRunable) {
                    LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false", ip));
                    return -1;
                }

                // One ping per round, so each round adds exactly one list entry.
                if (NetworkInfo.icmpAvailable) {
                    String ret = null;
                    ret = NativeManager.getInstance().ping(ip, contentBytes, 1, sendPkgInterval, _sotimeout);
                    // The integer part is kept: "12.5;" becomes "12.5", splits into 12 and 5, and
                    // 12 is recorded.
                    if (ret != null && ret.contains(";") && ret.contains(".")) {
                        String[] results = ret.replaceAll(";", "").split("\\.");
                        _delayList.add(Integer.parseInt(results[0]));
                    } else if (ret != null && ret.contains("-10")) {
                        _delayList.add(-10);
                    } else {
                        _delayList.add(-1);
                    }
                } else {
                    // A new socket each round, closed by try-with-resources, so a late reply to an
                    // earlier round is never read as this round's reply.
                    try (DatagramSocket udpSocket = new DatagramSocket()) {
                    udpSocket.setSoTimeout(_sotimeout);

                    if (!udpSocket.isConnected()) {
                        udpSocket.connect(udpSocketAddress);
                    }

                    udpSocket.send(sendPacket);

                    // The clock starts after send returns; a timeout throws and the catch records
                    // -1.
                    long beforeTime = System.currentTimeMillis();
                    udpSocket.receive(receivePacket);
                    long afterTime = System.currentTimeMillis();
                    _delayList.add((int) (afterTime - beforeTime));
                    }
                }
            } catch (Exception e) {
                _delayList.add(-1);
                LogUtil.e("TGPATask"
                        , String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", ip, e.toString()));
            }
        }


        // When this phase is skipped both counters stay 0, so getAvgLoss returns -1.
        if (_count > 0 && lossDetectAvailable) {
            if (NetworkInfo.icmpAvailable) {
                String ret = null;
                ret = NativeManager.getInstance().ping(ip, contentBytes, _count, sendPkgInterval, _sotimeout);
                detectSendNum = _count;
                if (ret != null && ret.contains(";") && ret.contains(".")) {
                    // The trailing character is dropped and the rest split on ';': "12.5;-1;8.0;"
                    // gives three values, two of them non-negative, so detectRecvNum becomes 2.
                    String[] results = ret.substring(0, ret.length() - 1).split(";");
                    for (String result : results) {
                        if (Float.parseFloat(result) >= 0) {
                            detectRecvNum += 1;
                        }
                    }
                } else if (ret != null && ret.contains("-10")) {
                    LogUtil.e("TGPATask", "[NetworkInfo.udpDetectDelay]detect loss by icmp error so return -10");
                    return 0;
                } else {
                    LogUtil.e("TGPATask", String.format(
                            "[NetworkInfo.udpDetectDelay]detect loss by icmp unknow error, detetc result:%s", ret));
                    return 0;
                }
            } else {
                try {
                    // One connected socket is shared by the sender and receiver threads;
                    // connecting limits receives to datagrams from the server address.
                    DatagramSocket udpSocket = new DatagramSocket();
                    udpSocket.setSoTimeout(_sotimeout);
                    if (!udpSocket.isConnected()) {
                        udpSocket.connect(udpSocketAddress);
                    }

                    // Both threads are started without joining; the loop below polls for the
                    // receiver to finish instead.
                    SendPkg sendPkgRunnable = new SendPkg();
                    sendPkgRunnable.setUdpSocket(udpSocket);
                    new Thread(sendPkgRunnable).start();

                    // 收包，只有探测对端和收包目的Ip一致，才会收包
                    ReceivePkg receivePkgRunnable = new ReceivePkg();
                    receivePkgRunnable.setUdpSocket(udpSocket);
                    new Thread(receivePkgRunnable).start();

                    // This polls every 100 ms until past the receiver's deadline plus one receive
                    // timeout. For example, 16 gives 3080 + 200 ms, so 33 checks. It returns as
                    // soon as the receiver reports done.
                    for (int i = 0; i < (sendPkgInterval * _count + receiveWaitTime + _sotimeout) / 100 + 1; ++i) {
                        if (!delayCanRunable) {
                            LogUtil.e("TGPATask"
                                    , String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false", ip));
                            // Returning here leaves the worker threads to stop on their own checks
                            // of the same flag.
                            return -1;
                        }
                        if (receivePkgRunnable.getTaskStatus()) {
                            LogUtil.i("TGPATask"
                                    , String.format("[NetworkInfo.udpDetectDelay]ip=%s receive pkg task has done", ip));
                            return 0;
                        }
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    LogUtil.e("TGPATask"
                            , String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", ip, e.toString()));
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * short转byte[] 大端（高字节在前，低字节在后）
     */
    private static byte[] intToBytesBig(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n & 0xff);
        return b;
    }
}
