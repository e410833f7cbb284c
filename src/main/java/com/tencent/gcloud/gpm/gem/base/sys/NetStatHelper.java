package com.tencent.gcloud.gpm.gem.base.sys;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Packet, drop and error counters of the Wi-Fi (wlan*) and mobile (rmnet*) interfaces, from
 * /proc/net/dev.
 */
public class NetStatHelper {

    public static class DevNetStat {
        public long wlan_snd_packets;
        public long wlan_rcv_packets;
        public long wlan_snd_drops;
        public long wlan_rcv_drops;
        public long wlan_snd_errs;
        public long wlan_rcv_errs;
        public long rmnet_snd_packets;
        public long rmnet_rcv_packets;
        public long rmnet_snd_drops;
        public long rmnet_rcv_drops;
        public long rmnet_snd_errs;
        public long rmnet_rcv_errs;
    }

    /**
     * The counters now, summed over the interfaces of each kind; all 0 when the file can't be read.
     */
    public static DevNetStat getNetStat() {
        DevNetStat stat = new DevNetStat();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/dev"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                // received: bytes packets errs drop ..., then from the 9th on sent the same way
                String[] f = line.substring(colon + 1).trim().split("\\s+");
                if (name.startsWith("wlan")) {
                    stat.wlan_rcv_packets += Long.parseLong(f[1]);
                    stat.wlan_rcv_errs += Long.parseLong(f[2]);
                    stat.wlan_rcv_drops += Long.parseLong(f[3]);
                    stat.wlan_snd_packets += Long.parseLong(f[9]);
                    stat.wlan_snd_errs += Long.parseLong(f[10]);
                    stat.wlan_snd_drops += Long.parseLong(f[11]);
                } else if (name.startsWith("rmnet")) {
                    stat.rmnet_rcv_packets += Long.parseLong(f[1]);
                    stat.rmnet_rcv_errs += Long.parseLong(f[2]);
                    stat.rmnet_rcv_drops += Long.parseLong(f[3]);
                    stat.rmnet_snd_packets += Long.parseLong(f[9]);
                    stat.rmnet_snd_errs += Long.parseLong(f[10]);
                    stat.rmnet_snd_drops += Long.parseLong(f[11]);
                }
            }
        } catch (Exception e) {
        }
        return stat;
    }

    /**
     * cur minus pre, counter by counter; cur itself when there is no pre.
     */
    public static DevNetStat getNetStatDiff(DevNetStat cur, DevNetStat pre) {
        if (pre == null) {
            return cur;
        }
        DevNetStat diff = new DevNetStat();
        diff.wlan_snd_packets = cur.wlan_snd_packets - pre.wlan_snd_packets;
        diff.wlan_rcv_packets = cur.wlan_rcv_packets - pre.wlan_rcv_packets;
        diff.wlan_snd_drops = cur.wlan_snd_drops - pre.wlan_snd_drops;
        diff.wlan_rcv_drops = cur.wlan_rcv_drops - pre.wlan_rcv_drops;
        diff.wlan_snd_errs = cur.wlan_snd_errs - pre.wlan_snd_errs;
        diff.wlan_rcv_errs = cur.wlan_rcv_errs - pre.wlan_rcv_errs;
        diff.rmnet_snd_packets = cur.rmnet_snd_packets - pre.rmnet_snd_packets;
        diff.rmnet_rcv_packets = cur.rmnet_rcv_packets - pre.rmnet_rcv_packets;
        diff.rmnet_snd_drops = cur.rmnet_snd_drops - pre.rmnet_snd_drops;
        diff.rmnet_rcv_drops = cur.rmnet_rcv_drops - pre.rmnet_rcv_drops;
        diff.rmnet_snd_errs = cur.rmnet_snd_errs - pre.rmnet_snd_errs;
        diff.rmnet_rcv_errs = cur.rmnet_rcv_errs - pre.rmnet_rcv_errs;
        return diff;
    }
}
