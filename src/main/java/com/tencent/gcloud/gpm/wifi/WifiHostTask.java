/*
 * Counts the hosts on the local IPv4 subnet that appear in the kernel neighbour table and reports
 * that count to native code. ExecuteScan first checks that the table can be read: `ip neighbor` on
 * Android Q and later, /proc/net/arp before that. It then splits the subnet's host addresses into
 * chunks, runs each chunk with a ScanHostsRunnable worker on a cached pool, waits up to two
 * minutes and calls GetScanResult. GetScanResult parses the table, drops entries without a
 * resolved host and posts only the number left.
 */
package com.tencent.gcloud.gpm.wifi;

import android.os.Build;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WifiHostTask {

    private static final String ARP_TABLE = "/proc/net/arp";
    private static final String ARP_INCOMPLETE = "0x0";
    private static final String ARP_INACTIVE = "00:00:00:00:00:00";
    private static final String NEIGHBOR_FAILED = "FAILED";
    private static final String NEIGHBOR_INCOMPLETE = "INCOMPLETE";
    private static final String IP_CMD = "ip neighbor";

    private int mIpv4;
    private int mCidr;

    public WifiHostTask(int ipv4, int cidr) {
        mIpv4 = ipv4;
        mCidr = cidr;
    }

    public void ExecuteScan() {
        GPMLogger.d("wifi info, begin scan host");
        // On Q and later only the exit status is checked; an IOException or interruption is logged
        // and the scan still goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Process process = Runtime.getRuntime().exec(IP_CMD);
                try {
                    process.waitFor();
                    if (process.exitValue() != 0) {
                        GPMLogger.w("Unable to access ARP entries");
                        return;
                    }
                } finally {
                    process.destroy();
                }
            } catch (IOException | InterruptedException e) {
                GPMLogger.e(e.getMessage());
            }
        } else {
            // Before Q, a missing or unreadable table stops the method before any scan or report.
            final File arpFile = new File(ARP_TABLE);
            if (!arpFile.exists()) {
                GPMLogger.w("Unable to find ARP table");
                return;
            }

            if (!arpFile.canRead()) {
                GPMLogger.w("Unable to find ARP table");
                return;
            }
        }
        // Network and broadcast addresses are excluded: /24 gives 2^8 - 2 = 254.
        int numHosts = (int) Math.pow(2, (32 - mCidr)) - 2;

        final int shiftby = (32 - mCidr);
        // -1 stays -1 under an arithmetic right shift, so this is -1 << shiftby; /24 gives
        // 0xFFFFFF00.
        final int netmask = (-1 >> shiftby) << shiftby;
        final int netstart = netmask & mIpv4;
        int start = netstart + 1;
        // Starting one below netstart makes end + increment the last address of the first chunk.
        int end = netstart - 1;

        // The host range is split into one chunk per host bit, each scanned by its own worker
        final ExecutorService executor = Executors.newCachedThreadPool();
        int numThreads = 32 - mCidr;
        // The chunk size is rounded up: 254 hosts over 8 workers gives 32, so chunks run
        // netstart+1..+31, then +32..+63 and so on, with the last one clamped to netstart+254 by
        // the min below.
        long increment = ((long) Math.ceil((double) numHosts / numThreads));
        end += increment;
        for (int thread = 0; thread < numThreads; thread++) {
            ScanHostsRunnable sr = new ScanHostsRunnable(start, Math.min(end, netstart + numHosts));
            executor.execute(sr);
            start = end + 1;
            end = start - 1 + (int) increment;
        }

        executor.shutdown();

        try {
            executor.awaitTermination(2, TimeUnit.MINUTES);
            // Interrupts any worker still running after the two-minute wait, before the table is
            // read.
            executor.shutdownNow();
        } catch (InterruptedException e) {}
        
        GetScanResult();
    }

    /**
     * Any exception is swallowed, so nothing is posted on a parse or I/O failure; the reader and
     * the process are released in finally either way.
     */
    private void GetScanResult() {
        BufferedReader bufferedReader = null;
        Process process = null;
        final List<android.util.Pair<String, String>> macList = new ArrayList<android.util.Pair<String, String>>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                process = Runtime.getRuntime().exec(IP_CMD);
                process.waitFor();
                if (process.exitValue() != 0) {
                    return;
                }
                final InputStream inputStream = process.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    
                for (;;) {
                    String line = bufferedReader.readLine();
        
                    if (line == null) {
                        break;
                    }
        
                    final String[] splitLine = line.split("\\s+");
        
                    final String ipAddr = splitLine[0];
                    // Only lines with more than four fields carry a hardware address at index 4;
                    // shorter lines are skipped.
                    if (splitLine.length > 4) {
                        final String hwAddr = splitLine[4];
                        final InetAddress inetAddr = InetAddress.getByName(ipAddr);
                        if (inetAddr.isLinkLocalAddress() || inetAddr.isLoopbackAddress()) {
                            continue;
                        }
            
                        // The neighbour state is the last field; FAILED and INCOMPLETE entries are
                        // not counted.
                        final String lastSplit = splitLine[splitLine.length - 1];
                        if (lastSplit.equals(NEIGHBOR_FAILED) || lastSplit.equals(NEIGHBOR_INCOMPLETE)) {
                            continue;
                        }
            
                        macList.add(new android.util.Pair<String, String>(ipAddr, hwAddr));
                    }
                }
            } else {
                final InputStreamReader isr = new InputStreamReader(new FileInputStream(ARP_TABLE), "UTF-8");
                bufferedReader = new BufferedReader(isr);
    
                // Skips the header line.
                bufferedReader.readLine();
                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                    final String[] splitLine = line.split("\\s+");
        
                    final String ipAddr = splitLine[0];
                    final String flags = splitLine[2];
                    final String hwAddr = splitLine[3];
        
                    // Index 2 holds the flags and index 3 the hardware address; flags of 0x0 or an
                    // all-zero address mean no resolved host.
                    if ((flags.equals(ARP_INCOMPLETE)) || (hwAddr.equals(ARP_INACTIVE))) {
                        continue;
                    }
        
                    macList.add(new android.util.Pair<String, String>(ipAddr, hwAddr));
                }
            }
            GPMLogger.d("Wifi GetScanResult " + macList.size());
            GPMNativeHelper.postWifiHosts(macList.size());
        } catch (Exception e) {} finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {}
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
