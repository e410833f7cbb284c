/*
 * Holds the state of the connected Wi-Fi link and turns channel data into frequency blocks for
 * overlap checks. The constructor takes the link fields from a WifiInfo: the BSSID through a
 * reflective helper, the link speed and a guessed gateway address. SetScanInfo then adds the radio
 * fields from the matching ScanResult and fills the range list. The static
 * GetWifiRangeListByScanResult builds the same kind of list for any other scan result. Both map
 * the platform width code through calcWiFiWidth and express each block as a (low, high) pair in
 * MHz via getRange.
 */
package com.tencent.gcloud.gpm.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.util.Pair;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class WifiDetail {

    private String mBssid;
    private int mSpeed;
    
    private int mPrimaryFrequency = 0;
    private int mCenterFreq0 = 0;
    private int mCenterFreq1 = 0;
    /**
     * Signal level, logged as dBm; it stays 0 until SetScanInfo runs.
     */
    private int mLevel = 0;

    private String mGateIpAddress;
    private WiFiBand mWiFiBand = WiFiBand.GHZ_UNKNOWN;
    private WiFiWidth mWiFiWidth = WiFiWidth.MHZ_UNKNOWN;
    /**
     * Blocks as (low, high) MHz pairs; the list is empty until SetScanInfo runs, and getRangeList
     * returns this same list.
     */
    private List<Pair<Integer, Integer>> mRangList;
    
    WifiDetail(WifiInfo wifiInfo) {
        // Kept when the reflective lookup below throws.
        String bssid = "NA";
        try {
            Class<?> helperClazz  = null;
            helperClazz = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
            Method method = helperClazz.getMethod("getBSSIDByJar", WifiInfo.class);
            bssid = (String)method.invoke(null, wifiInfo);
        } catch (Exception e) {
            GPMLogger.w(e.getMessage());
        }
    
        mBssid = bssid;
        mSpeed = wifiInfo.getLinkSpeed();
        String address = convertIpAddress(wifiInfo.getIpAddress());
        mGateIpAddress = address.substring(0, address.lastIndexOf(".") + 1) + "1";
        mRangList = new ArrayList<Pair<Integer, Integer>>();
    }

    public enum WiFiBand {
        GHZ_UNKNOWN,
        GHZ2_4,
        GHZ5
    }

    /**
     * MHZ_80_PLUS stores 80 because it stands for two separate 80 MHz segments; the half-width of
     * MHZ_UNKNOWN is -1/2, which is 0 in integer division.
     */
    public enum WiFiWidth {
        MHZ_20(20),
        MHZ_40(40),
        MHZ_80(80),
        MHZ_160(160),
        MHZ_80_PLUS(80),
        MHZ_320(320),
        MHZ_UNKNOWN(-1);
        
        private final int frequencyWidth;
        private final int frequencyWidthHalf;
    
        WiFiWidth(final int frequencyWidth) {
            this.frequencyWidth = frequencyWidth;
            this.frequencyWidthHalf = frequencyWidth / 2;
        }
    
        public int getFrequencyWidth() {
            return frequencyWidth;
        }
    
        public int getFrequencyWidthHalf() {
            return frequencyWidthHalf;
        }
    }

    /**
     * Returns an empty list for an unknown width code and two pairs for 80+80; for example,
     * centers 5210 and 5530 give (5170, 5250) and (5490, 5570).
     */
    public static List<Pair<Integer, Integer>> GetWifiRangeListByScanResult(ScanResult wifiScanResult) {
        List<Pair<Integer, Integer>> rangeList = new ArrayList<Pair<Integer,Integer>>();
        WiFiWidth wifiWidth  = calcWiFiWidth(wifiScanResult.channelWidth);
        
        int ferq = 0;
        switch (wifiWidth) {
            case MHZ_20:
                // A 20 MHz channel is centered on its primary frequency.
                ferq = wifiScanResult.frequency;
                break;
            case MHZ_40:
            case MHZ_80:
            case MHZ_160:
            case MHZ_320:
                ferq = wifiScanResult.centerFreq0;
                break;
            case MHZ_80_PLUS:
                rangeList.add(getRange(wifiScanResult.centerFreq0, WiFiWidth.MHZ_80));
                ferq = wifiScanResult.centerFreq1;
                wifiWidth = WiFiWidth.MHZ_80;
                break;
            case MHZ_UNKNOWN:
                return rangeList;
        }
        
        rangeList.add(getRange(ferq, wifiWidth));
        return rangeList;
    }

    private static WiFiWidth calcWiFiWidth(int width) {
        switch (width) {
            case ScanResult.CHANNEL_WIDTH_20MHZ: 
                return WiFiWidth.MHZ_20;
            case ScanResult.CHANNEL_WIDTH_40MHZ: 
                return WiFiWidth.MHZ_40;
            case ScanResult.CHANNEL_WIDTH_80MHZ: 
                return WiFiWidth.MHZ_80;
            case ScanResult.CHANNEL_WIDTH_160MHZ: 
                return WiFiWidth.MHZ_160;
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ: 
                return WiFiWidth.MHZ_80_PLUS;
            case ScanResult.CHANNEL_WIDTH_320MHZ:
                return WiFiWidth.MHZ_320;
            default:
                return WiFiWidth.MHZ_UNKNOWN;
        }
    }

    /**
     * On a little-endian device the bytes are reversed first so that toByteArray yields the octets
     * in address order. Any exception, including getByAddress rejecting a byte array that is not 4
     * or 16 long, yields "ERROR".
     */
    private static String convertIpAddress(final int ipAddress) {
        try {
            return InetAddress
                    .getByAddress(BigInteger
                            .valueOf(ByteOrder.LITTLE_ENDIAN.equals(ByteOrder.nativeOrder()) ? Integer
                                    .reverseBytes(ipAddress) : ipAddress).toByteArray()).getHostAddress();
        } catch (Exception e) {
            return "ERROR";
        }
    }

    public void SetScanInfo(ScanResult scanResult) {
        mPrimaryFrequency = scanResult.frequency;
        // Any primary frequency above 5000 MHz counts as GHZ5.
        mWiFiBand = mPrimaryFrequency > 5000 ? WiFiBand.GHZ5 : WiFiBand.GHZ2_4;
        mLevel = scanResult.level;

        mCenterFreq0 = scanResult.centerFreq0;
        mCenterFreq1 = scanResult.centerFreq1;
        mWiFiWidth = calcWiFiWidth(scanResult.channelWidth);
        // Appends to mRangList rather than replacing it, so each call adds its blocks again.
        getWiFiRangeList();
        GPMLogger.d(String.format("wifi ino %d %d %d %d MHZ %d dBm %d Mbps  %s %s", mPrimaryFrequency, mCenterFreq0, mCenterFreq1, this.mWiFiWidth.getFrequencyWidth(), mLevel, mSpeed, mBssid, mGateIpAddress));
    }

    private static Pair<Integer, Integer> getRange(final int ferq, final WiFiWidth width) {
        // For example, 2412 at 20 MHz gives (2402, 2422).
        return new Pair<Integer, Integer>(ferq - width.getFrequencyWidthHalf(), ferq + width.getFrequencyWidthHalf());
    }

    /**
     * Uses the same width dispatch as GetWifiRangeListByScanResult, but on the stored fields;
     * MHZ_UNKNOWN adds nothing.
     */
    private void getWiFiRangeList() {
        switch (this.mWiFiWidth) {
            case MHZ_20:
                mRangList.add(getRange(mPrimaryFrequency, mWiFiWidth));
                break;
            case MHZ_40:
            case MHZ_80:
            case MHZ_160:
            case MHZ_320:
                mRangList.add(getRange(mCenterFreq0, mWiFiWidth));
                break;
            case MHZ_80_PLUS:
                mRangList.add(getRange(mCenterFreq0, WiFiWidth.MHZ_80));
                mRangList.add(getRange(mCenterFreq1, WiFiWidth.MHZ_80));
                break;
            case MHZ_UNKNOWN:
            default:
                break;
        }
    }

    public String getBssid() {
        return mBssid;
    }

    public String getGateIp() {
        return mGateIpAddress;
    }

    public int getLevel() {
        return mLevel;
    }

    public List<Pair<Integer, Integer>> getRangeList() {
        return mRangList;
    }

    public int getSpeed() {
        return mSpeed;
    }
    
    public WiFiBand getWiFiBand() {
        return mWiFiBand;
    }

    public WiFiWidth getWiFiWidth() {
        return mWiFiWidth;
    }

}
