// Stand-in for the network diagnosis tool's native core (ICMP ping, tracert, config key): probes with Java's InetAddress.isReachable.
package com.belmeno.tgpatask.transceivertool.cpp;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Answers in the core's text form: ping gives one "rtt;" per packet in ms with three decimals,
 * "-1.000;" for a packet with no reply; tracert gives "hop ip d1 d2 ..;" per hop, "hop *** *;" for
 * a hop that did not reach the target. The payload is not sent: isReachable picks its own probe.
 */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();
    private String key;

    private NativeManager() {
    }

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when ip is no address this host can probe.
     */
    public String ping(String ip, byte[] payload, int count, int intervalMs, int timeoutMs) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    Thread.sleep(intervalMs);
                }
                result.append(probe(address, 0, timeoutMs));
            }
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Probes with a rising TTL until one reaches ip. A hop that does not is shown as "***": Java
     * cannot see which router answered.
     */
    public String tracert(String ip, byte[] payload, int count, Integer readTimeout, Integer sendTimeout, int maxHops) {
        StringBuilder trace = new StringBuilder();
        try {
            InetAddress address = InetAddress.getByName(ip);
            for (int ttl = 1; ttl <= maxHops; ttl++) {
                String delays = "";
                for (int i = 0; i < count; i++) {
                    String rtt = probe(address, ttl, sendTimeout);
                    if (!rtt.startsWith("-")) {
                        delays = delays + " " + rtt.substring(0, rtt.length() - 1);
                    }
                }
                if (delays.isEmpty()) {
                    trace.append(String.format(Locale.ENGLISH, "%d *** *;", ttl));
                } else {
                    trace.append(String.format(Locale.ENGLISH, "%d %s%s;", ttl, address.getHostAddress(), delays));
                    break;
                }
            }
        } catch (Exception e) {
            // an unknown host has no trace
        }
        return trace.toString();
    }

    /**
     * The core's AES key of the cloud config. This stand-in makes one per process.
     */
    public synchronized String getKey() {
        if (key == null) {
            String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            key = builder.toString();
        }
        return key;
    }

    private static String probe(InetAddress address, int ttl, int timeoutMs) {
        long start = System.nanoTime();
        try {
            if (address.isReachable(null, ttl, timeoutMs)) {
                return String.format(Locale.ENGLISH, "%.3f;", (System.nanoTime() - start) / 1e6);
            }
        } catch (Exception e) {
            // counts as lost
        }
        return "-1.000;";
    }
}
