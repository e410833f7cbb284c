/*
 * Runs a repeating UDP round-trip probe against one host and port on a background thread, and
 * passes each round's statistics to a callback supplied by the caller. start validates the task
 * parameters into the singleton's fields, stops any earlier probe, then launches an UdpDetectRtt
 * runnable that reads those shared fields. stop clears the runnable's running flag and interrupts
 * its thread. Each round sends the payload count times, times each reply, and reports min, max and
 * average RTT and loss. When the loop ends, a summary with the result code and total duration goes
 * to ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UdpMonitor {

    private static final String TAG = "TGPATask_UdpMonitor";
    /**
     * Probe settings shared with the running UdpDetectRtt. Because the instance is a singleton, a
     * value that checkParam leaves unchanged (out-of-range freq or interval, missing timeout)
     * keeps whatever an earlier start set, or else the initializer default.
     */
    String mHost;
    int mPort = 80;
    int mLocalPort = 0;
    String mLocalIP;
    int mCount = 2;
    /**
     * Socket receive timeout in milliseconds. mFreq is the pause between rounds and mInterval the
     * pause before each send within a round.
     */
    private int mTimeout = 600;
    private int mFreq = 1000;
    private int mInterval = 10;

    private VmpCallback mCallback;
    private UdpDetectRtt mUdpRttRunable = null;
    private Thread mUdpMonitorThread = null;
    /**
     * Payload sent in every probe packet, set by checkParam from the content parameter.
     */
    private byte[] contentBytes;

    private UdpMonitor() {
    }

    /**
     * Holder class whose static field creates the single instance the first time getInstance loads
     * it.
     */
    private static class UdpMonitorInstance {
        private static final UdpMonitor INSTANCE = new UdpMonitor();
    }

    public static UdpMonitor getInstance() {
        return UdpMonitorInstance.INSTANCE;
    }

    // 检测参数是否合法
    private int checkParam(HashMap<String, String> map){
        // Returns an ErrorCode key. Inside the do/while(false), an unparsable port or count breaks
        // out to the generic invalid-parameter return at the end, while failed range checks return
        // directly.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // Hosts shorter than 4 characters are rejected. mHost is stored before the port is
        // checked, so a later failure still leaves the new host in place.
        if (map.get("host") == null || map.get("host").length() < 4) {
            LogUtil.e(TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        mHost = map.get("host");

        do {
            try {
                // A missing port makes parseInt(null) throw NumberFormatException, which breaks
                // out and yields ERROR_PARAM_TASK_INVALID.
                int tmp = Integer.parseInt(map.get("port"));
                if (tmp > 65535 || tmp < 1) {
                    LogUtil.e(TAG, "invalid port");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                mPort = tmp;
            } catch (Exception e) {
                LogUtil.e(TAG, "invalid port");
                break;
            }

            try {
                // A missing count defaults to 1, and that default is written back into the
                // caller's map.
                if (!map.containsKey("count")) {
                    map.put("count", "1");
                }

                int tmp = Integer.parseInt(map.get("count"));
                if (tmp > 200 || tmp < 1) {
                    LogUtil.e(TAG, "invalid count");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                mCount = tmp;
            } catch (Exception e) {
                LogUtil.e(TAG, "invalid count");
                break;
            }

            try {
                if (!map.containsKey("freq")) {
                    map.put("freq", "1000");
                }

                int tmp = Integer.parseInt(map.get("freq"));
                // A freq outside 100 to 5000 is ignored without error, keeping the previous value.
                if (tmp <= 5000 && tmp >= 100) {
                    mFreq = tmp;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "invalid freq");
                e.printStackTrace();
            }


            try {
                int tmp = Integer.parseInt(map.get("timeout"));
                // Example: timeout 5000 becomes 1500 and timeout 200 stays 200. A missing timeout
                // throws and keeps the previous value, 600 on first use.
                if (tmp >= 3000 || tmp < 10) {
                    mTimeout = 1500;
                } else {
                    mTimeout = tmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                int tmp = Integer.parseInt(map.get("interval"));
                // Interval is accepted only from 2 to 1000 milliseconds.
                if (tmp <= 1000 && tmp > 1) {
                    mInterval = tmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String content = map.get("content");
                // Content must be 2 to 60000 characters long.
                if (content == null || content.length() < 2 || content.length() > 60000) {
                    LogUtil.e(TAG, "invalid content");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                // When content starts with the fixed marker and has more after it, the remainder
                // is converted by NetUtil.generateBytesFromString. Otherwise the default-charset
                // bytes are sent. Exceptions here are only printed and SUCCESS is still returned.
                if (content.startsWith("*#9527#") && content.length() > "*#9527#".length()) {
                    contentBytes = NetUtil.generateBytesFromString(content.substring("*#9527#".length()));
                } else {
                    contentBytes = content.getBytes();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ErrorCode.SUCCESS.getKey();
        } while(false);
        return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
    }

    public int start(LocalTaskParam localTaskParam, VmpCallback callback) {

        // checkParam runs before the callback check, so the shared fields are updated even when
        // start then fails with NO_CALLBACK.
        int validParam = checkParam(localTaskParam.param);
        if (validParam != ErrorCode.SUCCESS.getKey()) {
            return validParam;
        }
        // 如果callback为空，那么终止测试
        if (callback == null) {
            LogUtil.e(TAG, "callback is null ");
            return ErrorCode.NO_CALLBACK.getKey();
        }

        mCallback = callback;

        // The old runnable's flag is cleared and its thread interrupted before the references are
        // replaced. The old thread still closes its own socket and sends its own final report.
        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
        }

        if(mUdpMonitorThread != null){
            LogUtil.e(TAG, "udp monitor is running, now stop the old thread first!");
            mUdpMonitorThread.interrupt();
        }

        // mCallback must already be set here, because UdpDetectRtt copies it into mTaskCallback in
        // its field initializer.
        mUdpRttRunable = new UdpDetectRtt(localTaskParam);
        mUdpMonitorThread = new Thread(mUdpRttRunable);
        mUdpMonitorThread.start();

        return ErrorCode.SUCCESS.getKey();
    }



    /**
     * 停止UDP测试
     */
    public int stop() {
        // Returns 0 and does nothing else when no probe is running.
        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
            mUdpRttRunable = null;
        }
        if(mUdpMonitorThread!=null){
            mUdpMonitorThread.interrupt();
            mUdpMonitorThread = null;
        }
        return 0;
    }

    /**
     * UDP RTT 探测线程
     */
    private class UdpDetectRtt implements Runnable {

        private LocalTaskParam rawData;
        /**
         * Captured at construction, so a later start with another callback does not redirect this
         * thread's results.
         */
        private final VmpCallback mTaskCallback = mCallback;
        /**
         * Checked once per round at the top of the loop. A round already in progress finishes
         * unless the thread is interrupted.
         */
        public boolean mIsRunning = true;
        private long mStartTime;
        /**
         * These JSON objects are reused across rounds, each round overwriting the same keys.
         */
        JSONObject mJsonData = new JSONObject();
        JSONObject mDetailData = new JSONObject();
        JSONObject mCallbackData = new JSONObject();

        /**
         * Changed only by the outer catch blocks in run, and read by reportData2Cloud.
         */
        int resCode = ErrorCode.SUCCESS.getKey();
        String resMsg = "ok";

        public UdpDetectRtt(LocalTaskParam rawData) {
            this.rawData = rawData;
        }

        private void reportData2Cloud() {
            try {
                JSONObject data = new JSONObject();
                JSONObject ret = new JSONObject();
                ret.put("code", resCode);
                ret.put("msg", resMsg);
                data.put("localTaskApi", ret);

                // executeTime spans the whole run from mStartTime, not a single round.
                long endTime = System.currentTimeMillis();
                long startTime = mStartTime;

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "localMonitor");
                map.put("cmd", rawData.cmd);
                map.put("name", rawData.name);
                map.put("param", LocalTaskParam.generateJsonStr(rawData));
                map.put("invokeCode", "");
                map.put("executeCode", String.valueOf(resCode));
                map.put("executeTime", String.valueOf(endTime - startTime));
                ReportBase.report("localTaskApi", map);

            } catch (Exception e) {
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            DatagramSocket udpSocket = null;
            try {
                mStartTime = System.currentTimeMillis();

                // Host, port, payload and timeout are read once at thread start. Count, interval
                // and freq are read from the shared fields every round.
                DatagramPacket requestPacket = new DatagramPacket(contentBytes, contentBytes.length);
                // Replies longer than 1024 bytes are truncated to the buffer.
                byte[] responseBuffer = new byte[1024];
                DatagramPacket responsePacket = new DatagramPacket(responseBuffer, responseBuffer.length);
                udpSocket = new DatagramSocket();
                InetSocketAddress socAddress = new InetSocketAddress(mHost, mPort);

                udpSocket.setSoTimeout(mTimeout);
                while(mIsRunning){
                    if(Thread.currentThread().isInterrupted()){
                        break;
                    }

                    int tryTimes = mCount;
                    // Fresh arrays each round, so entries for unanswered sends stay 0 and false.
                    long[] rttArray = new long[tryTimes];
                    boolean[] received = new boolean[tryTimes];
                    long sendTime;
                    String localIP = null;
                    String localPort = null;
                    long recivetime;

                    try {

                        boolean isConnected = udpSocket.isConnected();

                        // The socket is connected once, so it only exchanges datagrams with that
                        // host and port.
                        if (!isConnected){
                            udpSocket.connect(socAddress);
                        }

                        /* test udp rtt */
                        for (int i=0; i< tryTimes; i++) {
                            Thread.sleep(mInterval);

                            udpSocket.send(requestPacket);

                            sendTime = System.currentTimeMillis();
                            // Blocks for up to mTimeout. A SocketTimeoutException is an
                            // IOException caught below and ends the round's sends early. Example:
                            // with count 3, if the second reply times out, received is true,
                            // false, false.
                            udpSocket.receive(responsePacket);
                            byte[] buffer = responsePacket.getData();
                            // The reply text is split on colons and its first two fields are taken
                            // as local IP and port. The last successful reply in the round wins,
                            // and both stay null if none arrives.
                            String[] responseFields = new String(buffer, 0, responsePacket.getLength()).split(":");
                            if (responseFields.length >= 2) {
                                localIP = responseFields[0];
                                localPort = responseFields[1];
                            }
                            recivetime = System.currentTimeMillis();

                            rttArray[i] = recivetime - sendTime;
                            received[i] = true;

                        }

                    }catch (IOException ioe) {
                        String errMsg = "send/receive IO ERROR:" + ioe.toString();
                        LogUtil.e(TAG, errMsg);
                    }catch (InterruptedException ie) {
                        // Rethrown so the outer handler ends the loop as a normal stop.
                        throw ie;
                    }catch (Throwable e){
                        // Other errors are only logged, and the partial round is still reported.
                        String errMsg = "send/receive ERROR:" + e.toString();
                        LogUtil.e(TAG, errMsg);
                    }

                    try {
                        StringBuilder rtts = new StringBuilder();
                        boolean isFirst = true;
                        int minRtt = 0;
                        int maxRtt = 0;
                        int pkgLoss = 0;
                        float totalRtt = 0;

                        for (int i = 0; i < tryTimes; i++) {
                            int rtt = (int) rttArray[i];
                            if (isFirst) {
                                rtts.append(rtt);
                                isFirst = false;
                            } else {
                                rtts.append(" ").append(rtt);
                            }

                            // pkgLoss counts the received entries, and that count is reported as
                            // rece_pkg. Example: with count 3 and RTTs 30, 20, 0, pkgLoss is 2,
                            // avg_rtt is "25.000" and pkg_loss_rate is (3-2)*100/3 = 33 by integer
                            // division.
                            if (received[i]) {
                                pkgLoss++;
                            }

                            // The pkgLoss == 1 test lets the first received entry seed minRtt, so
                            // zeros from lost sends never become the minimum. Example: RTTs 0
                            // (lost), 40, 25 give min 25 and max 40.
                            if (received[i] && (minRtt > rtt || pkgLoss == 1)) {
                                minRtt = rtt;
                            }

                            // maxRtt starts at 0 and totalRtt adds the lost zeros without changing
                            // the sum, so unanswered sends affect neither value.
                            if (maxRtt < rtt) {
                                maxRtt = rtt;
                            }

                            totalRtt += rtt;

                        }

                        float avgRtt = 0;
                        if (pkgLoss != 0) {
                            avgRtt = totalRtt / pkgLoss;
                        }
                        int pkgLossRate = 0;
                        if (tryTimes != 0) {
                            pkgLossRate = (tryTimes - pkgLoss) * 100 / tryTimes;
                        }

                        if (null != mTaskCallback) {
                            mCallbackData.put("ip", mHost);
                            mCallbackData.put("raw_info", rtts.toString());
                            mCallbackData.put("local_ip", localIP);
                            mCallbackData.put("local_port", localPort);
                            mCallbackData.put("min_rtt", String.valueOf(minRtt));
                            mCallbackData.put("max_rtt", String.valueOf(maxRtt));
                            mCallbackData.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", avgRtt));
                            mCallbackData.put("pkg_loss_rate", String.valueOf(pkgLossRate));
                            mCallbackData.put("send_pkg", String.valueOf(tryTimes));
                            mCallbackData.put("rece_pkg", String.valueOf(pkgLoss));

                            // Result is nested under localTaskApi with code, msg, data, param, cmd
                            // and type.
                            mDetailData.put("code", resCode);
                            mDetailData.put("msg", resMsg);
                            mDetailData.put("data", mCallbackData);
                            mDetailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                            mDetailData.put("cmd", rawData.cmd);
                            mDetailData.put("type", rawData.type);
                            mJsonData.put("localTaskApi", mDetailData);

                            mTaskCallback.notifySystemInfo(mJsonData.toString());
                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG, "callback data parse ERROR:" + e.toString());
                    }

                    // 每轮探测间隔 mFreq 毫秒
                    Thread.sleep(mFreq);
                }

            } catch (InterruptedException e) {
                // An interrupt is treated as a successful stop, with a stop message.
                resCode = ErrorCode.SUCCESS.getKey();
                resMsg = "Game stop udp detect, interrupt the monitor!";
                LogUtil.e(TAG, String.format("Exception:%s , %s", e.toString(), resMsg));
            }  catch (Throwable e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e(TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // Runs on every exit path, sending one summary report and then closing the socket.
                reportData2Cloud();
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
        }
    }
}
