/*
 * Runs rate-limited Wi-Fi measurements and reports them to native code. ScanWifi acts only when
 * the device is on Wi-Fi and at least mScanInterval seconds have passed. It then sets mDuringScan,
 * starts a platform scan through a reflective helper and queues a WifiHostTask subnet scan on the
 * single APM-Scanner thread. The results receiver handles only the first broadcast after such a
 * call, and only in the foreground: it builds a WifiDetail for the current link, counts nearby
 * networks whose channels overlap it, and posts the link data with that count. onDestroy
 * unregisters the receiver and stops the worker.
 */
package com.tencent.gcloud.gpm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WifiScanner implements ActivityStatusChangedInterface {

	private volatile boolean mIsForeground = true;
	/**
	 * Minimum number of seconds between scans, from the cloud strategy; 0 disables ScanWifi.
	 */
	private int mScanInterval;
	private long mLastScanTime = 0;
	/**
	 * Set by ScanWifi and cleared by the receiver; results broadcasts that arrive while it is
	 * false are ignored.
	 */
	private volatile boolean mDuringScan = false;
	Context mContext = null;

	private final WifiManager mWifiManager;
	private ExecutorService mSingleThreadPool;

	public WifiScanner(Context context, APMCCStrategy cloudParams) {
		// One named thread runs host scans in order, so a new scan queues behind a running one.
		mSingleThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "APM-Scanner");
			}
		});
		mContext = context;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mScanInterval = cloudParams.getWifiScanInterval();

		IntentFilter wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mContext.registerReceiver(wifiScanReceiver, wifiIntentFilter);
	}

	BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mIsForeground) {
				return;
			}

			if (mWifiManager == null) {
				return;
			}

			String action = intent.getAction();
			if (!action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				return;
			}

			// Clearing the flag means only the first broadcast after ScanWifi is processed; if
			// that broadcast reports no update, nothing is posted for the scan.
			if (!mDuringScan) {
				return;
			}
			mDuringScan = false;

			boolean updated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
			if (updated) {
				try {
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					if (wifiInfo == null) {
						return;
					}
					WifiDetail wifiDetail = new WifiDetail(wifiInfo);

					Class<?> helperClazz = null;
					List<ScanResult> wifiScanList = null;
					try {
						helperClazz = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
						Method method = helperClazz.getMethod("getScanResultsByJar", WifiManager.class);
						wifiScanList = (List<ScanResult>) method.invoke(null, mWifiManager);
					} catch (Exception t) {
						return;
					}

					if (wifiScanList == null) {
						return;
					}

					// Takes the radio fields from the entry matching the current BSSID; with no
					// match the range list stays empty and interference stays 0.
					for (ScanResult scanResult : wifiScanList) {
						if (!scanResult.BSSID.equals(wifiDetail.getBssid())) {
							continue;
						}
						wifiDetail.SetScanInfo(scanResult);
					}

					int interference = 0;
					// For example, a 20 MHz network on 2422 overlaps ours on 2412.
					for (ScanResult scanResult : wifiScanList) {
						if (scanResult.BSSID.equals(wifiDetail.getBssid())) {
							continue;
						}

						if (intersect(wifiDetail.getRangeList(),
								WifiDetail.GetWifiRangeListByScanResult(scanResult))) {
							++interference;
						}
					}

					GPMLogger.d("wifi interference " + interference);
					// The band is sent as its ordinal: 0 for unknown, 1 for 2.4 GHz, 2 for 5 GHz.
					GPMNativeHelper.postWifiInfo(
							wifiDetail.getGateIp(), 
							wifiDetail.getWiFiBand().ordinal(), 
							wifiDetail.getSpeed(), 
							wifiDetail.getLevel(), 
							wifiDetail.getWiFiWidth().getFrequencyWidth(), 
							interference);
				} catch (Exception t) {}
			}
		}
	};

	/**
	 * Connecting counts as connected; any exception is logged and counts as not connected.
	 */
	private boolean IsConnectWifi() {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr == null) {
				return false;
			}
			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			GPMLogger.i(e.getMessage());
		}

		return false;
	}

	/**
	 * For Integer, the int is built from the address-order bytes, so the first octet sits in the
	 * high byte; exceptions from getByAddress reach the caller.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getInternalWifiIpAddress(final int ipAddress, final Class<T> desiredType)
			throws UnknownHostException, Exception {
		final String address = InetAddress.getByAddress(
				BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(
						ipAddress) : ipAddress).toByteArray()).getHostAddress();

		if (desiredType.isInstance(address)) {
			return (T) address;
		}
		final int i = new BigInteger(InetAddress.getByAddress(
				BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(
						ipAddress) : ipAddress).toByteArray()).getAddress()).intValue();
		return (T) Integer.valueOf(i);
	}

	private int getInternalWifiSubnet(String ipAddress) {
		final DhcpInfo d = this.mWifiManager.getDhcpInfo();

		if (d == null) {
			return 0;
		}
		int mask = Integer.bitCount(d.netmask);

		if ((mask < 4) || (mask > 32)) {
			try {
				InetAddress inetAddress = InetAddress.getByName(ipAddress);
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
				if (networkInterface == null) {
					return 0;
				}
				for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
					if (inetAddress != null && inetAddress.equals(interfaceAddress.getAddress())) {
						return interfaceAddress.getNetworkPrefixLength();
					}
				}
			} catch (SocketException e) {
			} catch (UnknownHostException e) {
			}
		}

		return mask;
	}

	/**
	 * Pairs act as half-open intervals, so blocks that only touch are disjoint: (2402, 2422) and
	 * (2422, 2442) do not intersect, while (2402, 2422) and (2412, 2432) do. An empty list on
	 * either side gives false.
	 */
	private boolean intersect(List<Pair<Integer, Integer>> rangListSelf, List<Pair<Integer, Integer>> rangListOther) {
		for (Pair<Integer, Integer> self : rangListSelf) {
			int lowSelf = self.first;
			int upSelf = self.second;
			for (Pair<Integer, Integer> other : rangListOther) {
				int lowOther = other.first;
				int upOther = other.second;
				if (lowSelf <= lowOther) {
					if (upSelf > lowOther) {
						return true;
					}
				} else {
					if (lowSelf < upOther) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public void ScanWifi() {
		// After onDestroy the worker is shut down and would refuse the host scan.
		if (mWifiManager == null || mScanInterval == 0 || mSingleThreadPool.isShutdown()) {
			return;
		}

		String reason = "";
		boolean scanSucc = false;

		// do/while(false) is a block that break can leave, carrying a reason for the log at the
		// end.
		do {
			if (!this.IsConnectWifi()) {
				reason = "Can not scan wifi info, no connect";
				break;
			}

			// Seconds, to match mScanInterval.
			final long curTime = System.currentTimeMillis() / 1000;
			if (curTime < mLastScanTime + mScanInterval) {
				reason = "Failed to scan wifi info, too often";
				break;
			}

			WifiInfo wifiInfo = null;

			try {
				wifiInfo = mWifiManager.getConnectionInfo();
			} catch (Exception e) {
				GPMLogger.d(e.getMessage());
				return;
			}

			if (wifiInfo == null) {
				return;
			}
			final WifiInfo finalCurrentWifiInfo = wifiInfo;

			// Both are set before the scan starts, so its results broadcast is accepted and a
			// quick repeat call is rate-limited.
			mDuringScan = true;
			mLastScanTime = curTime;

			GPMLogger.d("scan wifi");
			boolean startScan = false;
			try {
				Class<?> helperClazz = null;
				helperClazz = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
				Method method = helperClazz.getMethod("startScanByJar", WifiManager.class);
				startScan = (Boolean) method.invoke(null, mWifiManager);
			} catch (Exception e) {
				return;
			}
			
			// A refused scan is only logged; the host scan is still queued.
			if(!startScan) {
				GPMLogger.i("failed to scan wifi");
			}
			
			scanSucc = true;

			mSingleThreadPool.execute(new Runnable() {
				final WifiInfo wifiInfo = finalCurrentWifiInfo;

				public void run() {
					try {
						String ip = getInternalWifiIpAddress(wifiInfo.getIpAddress(), String.class);
						int netmask = getInternalWifiIpAddress(wifiInfo.getIpAddress(), Integer.class);
						int cidr = getInternalWifiSubnet(ip);
						new WifiHostTask(netmask, cidr).ExecuteScan();
					} catch (Exception x) {}
				}
			});

			break;
		} while (false);

		if (!scanSucc) {
			GPMLogger.i(reason);
		}
	}

	@Override
	public void backgroud() {
		mIsForeground = false;
	}

	@Override
	public void foreground() {
		mIsForeground = true;
	}

	@Override
	public void onDestroy() {
		if (mContext != null) {
			if (wifiScanReceiver != null) {
				try { 
					mContext.unregisterReceiver(wifiScanReceiver);
				} catch (Exception e) {
					GPMLogger.e("unregister error: " + e.getMessage());
				}
			}
		}
		// Interrupts a running host scan and drops queued ones.
		mSingleThreadPool.shutdownNow();
	}
}
