package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.model.NetworkData;

import org.apache.commons.codec.binary.Hex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

public class NetUtil {
    private static final int TCP_TIMEOUT = 3000;

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "NONE" with no connection, else "UNKNOWN".
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * "IPv4", "IPv6", "IPv4IPv6" by the global addresses of this device, "" with none.
     */
    public static String getNetworkProtocol() {
        boolean v4 = false;
        boolean v6 = false;
        for (InetAddress address : localAddresses()) {
            v4 |= address instanceof Inet4Address;
            v6 |= address instanceof Inet6Address;
        }
        return (v4 ? "IPv4" : "") + (v6 ? "IPv6" : "");
    }

    public static boolean isIPv4(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /**
     * The device's first IPv4 address on a network, "" with none.
     */
    public static String getInnerIPAddress() {
        for (InetAddress address : localAddresses()) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return "";
    }

    /**
     * The addresses of host from the system resolver; empty when it has none.
     */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("resolve %s error:%s", host, e));
        }
        return ips;
    }

    /**
     * The bytes that a hex text stands for; empty when it is no hex.
     */
    public static byte[] generateBytesFromString(String hex) {
        try {
            return Hex.decodeHex(hex);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Sends content count times, interval ms apart, each waiting timeout ms for a reply. Times in
     * the results are the ms taken by the send and by the wait for the reply.
     */
    public static ArrayList<NetworkData> sendUDPClient(String ip, int port, int count, String content, int timeout, int interval) {
        ArrayList<NetworkData> results = new ArrayList<>();
        byte[] bytes = content.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            socket.connect(new InetSocketAddress(ip, port));
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    Thread.sleep(interval);
                }
                NetworkData data = new NetworkData();
                DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
                long start = System.currentTimeMillis();
                try {
                    socket.send(new DatagramPacket(bytes, bytes.length));
                    long sent = System.currentTimeMillis();
                    data.mSendTime = sent - start;
                    socket.receive(reply);
                    long end = System.currentTimeMillis();
                    data.mRecvTime = end - sent;
                    data.mRTT = (int) (end - start);
                    data.mRawContent = new String(reply.getData(), 0, reply.getLength());
                    data.mResult = true;
                } catch (Exception e) {
                    LogUtil.i("TGPATask", String.format("udp %s:%d packet %d: %s", ip, port, i, e));
                }
                results.add(data);
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("udp %s:%d error:%s", ip, port, e));
        }
        return results;
    }

    /**
     * Entry 0 is the connect time in ms; then one "sendMs;receiveMs" for each of count sends of
     * content, receiveMs "-1" when no reply came. Empty when the connection fails.
     */
    public static ArrayList<String> sendTCPClient(String ip, int port, int count, String content) {
        ArrayList<String> results = new ArrayList<>();
        byte[] bytes = content.getBytes();
        try (Socket socket = new Socket()) {
            long start = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(ip, port), TCP_TIMEOUT);
            results.add(String.valueOf(System.currentTimeMillis() - start));
            socket.setSoTimeout(TCP_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[2048];
            for (int i = 0; i < count; i++) {
                long begin = System.currentTimeMillis();
                out.write(bytes);
                out.flush();
                long sent = System.currentTimeMillis();
                String receive = "-1";
                try {
                    if (in.read(buffer) > 0) {
                        receive = String.valueOf(System.currentTimeMillis() - sent);
                    }
                } catch (Exception e) {
                    LogUtil.i("TGPATask", String.format("tcp %s:%d packet %d: %s", ip, port, i, e));
                }
                results.add((sent - begin) + ";" + receive);
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("tcp %s:%d error:%s", ip, port, e));
        }
        return results;
    }

    private static ArrayList<InetAddress> localAddresses() {
        ArrayList<InetAddress> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        addresses.add(address);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", "list addresses error:" + e);
        }
        return addresses;
    }
}
