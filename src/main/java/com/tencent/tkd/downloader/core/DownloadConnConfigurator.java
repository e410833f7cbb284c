/*
 * Tunes connection and read timeouts and the retry limit from throughput measured between retries.
 * recordBytes sums bytes starting from the first recorded chunk, and setConnectTime stores the
 * last connect duration. canRetry turns these into new limits and then clears them for the next
 * window. nextRetryDelay is the only method shown that advances the count canRetry tests.
 */
package com.tencent.tkd.downloader.core;

import android.os.SystemClock;

import com.tencent.tkd.downloader.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

final class DownloadConnConfigurator implements ConnConfigurator{
	private static final int[] RETRY_DELAYS = new int[]{2000,2000,4000,3000,4000,2000,2000,3000,4000};
	private AtomicInteger retryCount = new AtomicInteger(0);
	private int connTimeout = 10000;
	private int readTimeout = 15000;
	private int maxRetryTimes = 5;

	private long downloadedBytes = 0L;
	private long startTime = 0L;
	private long connectTime = 0L;

	@Override
	public final int getReadTimeout() {
		return readTimeout;
	}

	@Override
	public final void recordBytes(long nowAdd) {
		downloadedBytes += nowAdd;
		if(startTime==0) {
			startTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public final int getConnTimeout() {
		return connTimeout;
	}

	@Override
	public final void setConnectTime(long connTime){
		connectTime = connTime;
	}

	@Override
	public final boolean canRetry() {
		long now = SystemClock.elapsedRealtime();
		long usedTime = now - startTime;
		// evaluate
		if(startTime > 0 && usedTime > 0) {
			// Bytes per millisecond times 1000 gives bytes per second. For example, 3,072,000
			// bytes in 10,000 ms is 307,200 B/s, which is below 550 KiB/s and so MEDIUM; with
			// connectTime 8000 the connection timeout becomes 12000.
			long speed = (long) (1000f*(downloadedBytes/(float)(usedTime)));
			int newTimeout = connTimeout;
			int newReadTimeout = readTimeout;
			int needRetryTime = 10;
			Level level;
			if(speed < 150 * 1024) {
				level = Level.LOW;
				newTimeout = (int) (connectTime * 2f);
				newReadTimeout = 30000;
			} else if(speed < 550 * 1024) {
				level = Level.MEDIUM;
				newTimeout = (int) (connectTime * 1.5f);
				newReadTimeout = 20000;
			} else if(speed < 2048 * 1024) {
				level = Level.HIGH;
				newTimeout = (int) (connectTime * 1.2f);
				newReadTimeout = 20000;
				needRetryTime = 5;
			} else {
				level = Level.EXCELLENT;
				newTimeout = (int) connectTime;
				newReadTimeout = 15000;
				needRetryTime = 5;
			}

			// The limit only grows. It starts at 5, so one LOW or MEDIUM window lifts it to 10 for
			// the rest of this object's life.
			maxRetryTimes = Math.max(maxRetryTimes, needRetryTime);
			// The value is clamped to 10000..30000 ms, so a connectTime of 0 still yields 10000.
			connTimeout = Math.min(Math.max(10000, newTimeout), 30000);
			readTimeout = newReadTimeout;

			Logger.debug("TKD_DOWN::Configurator", "[UPDATE_CONFIGURATOR] usedTime=[" + usedTime + "]"
					+ ",speed=[" + speed + "]"
					+ ",conn_time=[" + connectTime + "]"
					+ ",downloading_bytes=[" + downloadedBytes + "]"
					+ ",level=[" + level + "]"
					+ ",maxRetryTimes=[" + maxRetryTimes + "]"
					+ ",readTimeout=[" + readTimeout + "]"
					+ ",connTimeout=[" + connTimeout + "]");
			// clear for next
			downloadedBytes = 0L;
			startTime = 0L;
			connectTime = 0L;
		} else {
			Logger.debug("TKD_DOWN::Configurator", "[IGNORE_START_EVALUATE]");
		}
		return retryCount.get() < maxRetryTimes;
	}

	@Override
	public final int nextRetryDelay() {
		// The counter is incremented before indexing, so the first call reads RETRY_DELAYS[1]
		// (2000) and the eighth reads index 8 (4000). From the ninth call on, the delay is 2000.
		int retry = retryCount.incrementAndGet();
		if(retry >= RETRY_DELAYS.length) {
			return 2000;
		}
		return RETRY_DELAYS[retry];
	}

	@Override
	public final int getRetryCount(){
		return retryCount.get();
	}
	/**
	 * LOW covers under 150 KiB/s, MEDIUM up to 550 KiB/s, HIGH up to 2048 KiB/s, and EXCELLENT
	 * covers the rest, as chosen in canRetry.
	 */
	enum Level{
		LOW,// 小于 150k / s
		MEDIUM,// 150k / s - 550k /s
		HIGH, // 550k / s - 2048k
		EXCELLENT, // >= 2048k/s
		UNKNOWN
	}
}
