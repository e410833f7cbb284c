package com.tencent.tkd.downloader.core;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tkd.downloader.DetectResult;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.cache.Buffer;
import com.tencent.tkd.downloader.cache.BufferCache;
import com.tencent.tkd.downloader.cache.BufferPool;
import com.tencent.tkd.downloader.db.DownloadStore;
import com.tencent.tkd.downloader.env.DownloadEnvironment;
import com.tencent.tkd.downloader.range.Range;
import com.tencent.tkd.downloader.utils.Logger;
import com.tencent.tkd.downloader.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Fetches one task over HTTP. A task without stored slices is first probed with a one-byte Range
 * request for its length, ETag and range support, and split by the store. Each slice then runs on
 * its own DownloadThread with "Range: bytes=left-right", writing at its offset into the temp file
 * and keeping its next byte in the store, so a later run asks only for what is missing.
 */
final class SliceDownloadRunner implements IDownloadRunner {
    private static final String TAG = "TKD_DOWN::SliceRunner";
    private static final long NOTIFY_INTERVAL = 500L;

    private final DownloadTask task;
    private List<Range> slices;
    private final DownloadEnvironment environment;
    private final DownloadStore store;
    private final CallbackDispatcher notifier;
    private final BufferPool buffers = new BufferCache();
    private final List<HttpURLConnection> connections = new ArrayList<>();
    private Callback callback;
    private volatile PauseReason pauseReason;
    private volatile DownloadErrorDetail errorDetail;
    private long runStart;
    private long runBytes;
    private long lastNotify;

    SliceDownloadRunner(DownloadTask task, List<Range> slices, DownloadEnvironment environment, DownloadStore store) {
        this.task = task;
        this.slices = slices;
        this.environment = environment;
        this.store = store;
        this.notifier = environment.getStatusNotifier();
        task.downloadRunner = this;
    }

    @Override
    public DownloadTask getDownloadTask() {
        return task;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        task.setPauseReason(PauseReason.NONE);
        task.setDownloadStatus(DownloadStatus.START);
        notifier.dispatch(DownloadStatus.START, task);
        DownloadThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

    /**
     * Stops the slices: their connections are closed, and the run ends with onRunnerPause.
     */
    @Override
    public void pause(PauseReason reason) {
        Logger.debug(TAG, "PAUSE task=[" + task + "], reason=[" + reason + "]");
        pauseReason = reason;
        destroy();
        closeConnections();
    }

    /**
     * Unlinks the runner from its task, so that a new start of the task builds a new runner.
     */
    @Override
    public void destroy() {
        if (task.downloadRunner == this) {
            task.downloadRunner = null;
        }
    }

    private boolean isStopped() {
        return pauseReason != null || errorDetail != null;
    }

    private void runTask() {
        runStart = System.currentTimeMillis();
        try {
            if (slices == null || slices.isEmpty()) {
                detect();
            }
            File tempFile = task.getTempFile();
            tempFile.getParentFile().mkdirs();
            List<Future<?>> futures = new ArrayList<>();
            for (final Range slice : slices) {
                futures.add(DownloadThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        fetchSlice(slice);
                    }
                }));
            }
            for (Future<?> future : futures) {
                future.get();
            }
        } catch (HttpError e) {
            fail(e.code, e.getMessage());
        } catch (Exception e) {
            fail(-1, e.toString());
        }
        finish();
    }

    /**
     * Asks for the first byte: 206 with Content-Range gives the length and allows slices, 200 gives
     * the length alone and one slice.
     */
    private void detect() throws IOException {
        HttpURLConnection conn = open(0, 0);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                throw new HttpError(code);
            }
            boolean ranged = code == HttpURLConnection.HTTP_PARTIAL;
            String contentRange = conn.getHeaderField("Content-Range");
            long length = ranged ? Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1))
                    : conn.getContentLengthLong();
            task.setDetected(length, conn.getHeaderField("ETag"),
                    ranged ? DetectResult.RANGE_SUPPORTED : DetectResult.RANGE_NOT_SUPPORTED, conn.getURL().toString());
            if (TextUtils.isEmpty(task.getFileName())) {
                String name = Uri.parse(conn.getURL().toString()).getLastPathSegment();
                task.setFileName(StringUtils.sanitizeFileName(TextUtils.isEmpty(name) ? task.getKey() : name));
            }
        } finally {
            conn.disconnect();
        }
        slices = store.createSlices(task.getTaskId(), task.getRemoteFileSize(),
                environment.isSingleSlice() || task.getDetectResult() != DetectResult.RANGE_SUPPORTED);
        store.replaceSlices(task.getTaskId(), slices);
        Logger.debug(TAG, "DETECT task=[" + task + "], slices=" + slices);
    }

    private HttpURLConnection open(long left, long right) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        conn.setRequestProperty("Range", "bytes=" + left + "-" + right);
        synchronized (connections) {
            connections.add(conn);
        }
        return conn;
    }

    private void closeConnections() {
        synchronized (connections) {
            for (HttpURLConnection conn : connections) {
                conn.disconnect();
            }
            connections.clear();
        }
    }

    /**
     * Runs on a slice thread until the slice is whole or the run stops; an IO error is retried as
     * the configurator allows, an HTTP error status ends the task.
     */
    private void fetchSlice(Range slice) {
        ConnConfigurator configurator = new DownloadConnConfigurator();
        Buffer buffer = buffers.acquire(slice.threadId);
        while (slice.start <= slice.end && !isStopped()) {
            try {
                long connectStart = System.currentTimeMillis();
                HttpURLConnection conn = open(slice.start, slice.end);
                conn.setConnectTimeout(configurator.getConnTimeout());
                conn.setReadTimeout(configurator.getReadTimeout());
                int code = conn.getResponseCode();
                configurator.setConnectTime(System.currentTimeMillis() - connectStart);
                if (code == HttpURLConnection.HTTP_OK) {
                    // The server sends the whole file, so this single slice starts again at 0.
                    slice.start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new HttpError(code);
                }
                try (InputStream in = conn.getInputStream();
                     RandomAccessFile file = new RandomAccessFile(task.getTempFile(), "rw")) {
                    file.seek(slice.start);
                    while (slice.start <= slice.end && !isStopped()
                            && (buffer.length = in.read(buffer.data)) > 0) {
                        int count = (int) Math.min(buffer.length, slice.end - slice.start + 1);
                        file.write(buffer.data, 0, count);
                        slice.start += count;
                        configurator.recordBytes(count);
                        onBytes(slice, count);
                    }
                }
                store.updateSlice(task.getTaskId(), slice);
                if (slice.start <= slice.end && !isStopped()) {
                    throw new IOException("connection closed at " + slice.start);
                }
            } catch (HttpError e) {
                fail(e.code, e.getMessage());
            } catch (IOException e) {
                store.updateSlice(task.getTaskId(), slice);
                if (isStopped()) {
                    break;
                }
                Logger.warn(TAG, "SLICE_ERROR task=[" + task + "], slice=" + slice + ", error=[" + e + "]");
                if (!configurator.canRetry()) {
                    fail(-1, e.toString());
                    break;
                }
                sleep(configurator.nextRetryDelay());
            }
        }
        buffers.release(slice.threadId);
    }

    /**
     * Holds the run to the config's speed limit, and every NOTIFY_INTERVAL keeps the slice's next
     * byte and the task's progress and sends PROGRESS.
     */
    private synchronized void onBytes(Range slice, int count) {
        runBytes += count;
        long limit = environment.getLimitedSpeed();
        if (limit > 0) {
            sleep(runBytes * 1000 / limit - (System.currentTimeMillis() - runStart));
        }
        long now = System.currentTimeMillis();
        if (now - lastNotify >= NOTIFY_INTERVAL && !isStopped()) {
            lastNotify = now;
            store.updateSlice(task.getTaskId(), slice);
            updateProgress();
            task.setDownloadStatus(DownloadStatus.PROGRESS);
            notifier.dispatch(DownloadStatus.PROGRESS, task);
        }
    }

    /**
     * Done slices are no longer in the list, so what the listed ones still miss is all that is left.
     */
    private void updateProgress() {
        long left = 0;
        for (Range slice : slices) {
            left += Math.max(0, slice.getLength());
        }
        long total = task.getRemoteFileSize();
        long downloaded = total - left;
        long used = System.currentTimeMillis() - runStart;
        task.setProgress(downloaded, total > 0 ? (int) (downloaded * 100 / total) : 0,
                used > 0 ? runBytes * 1000 / used : 0);
    }

    private synchronized void fail(int code, String message) {
        if (errorDetail == null) {
            errorDetail = new DownloadErrorDetail(code, message);
            closeConnections();
        }
    }

    private void finish() {
        PauseReason reason = pauseReason;
        // Each slice has kept its next byte in the store as its thread ended.
        if (slices != null) {
            updateProgress();
        }
        // The scheduler is told before the listeners, so what a listener does next finds the
        // runner gone. A removed or restarted task gets DELETE or RESTART from the scheduler.
        if (reason != null) {
            task.setPauseReason(reason);
            task.setDownloadStatus(DownloadStatus.PAUSE);
            callback.onRunnerPause(this, task, reason);
            if (reason != PauseReason.REMOVE && reason != PauseReason.RESTART) {
                notifier.dispatch(DownloadStatus.PAUSE, task);
            }
            return;
        }
        if (errorDetail == null) {
            File file = task.getFile();
            file.delete();
            if (!task.getTempFile().renameTo(file)) {
                fail(-1, "rename to " + file + " failed");
            }
        }
        if (errorDetail == null) {
            task.setDoneTime(System.currentTimeMillis());
            task.setDownloadStatus(DownloadStatus.COMPLETE);
            Logger.debug(TAG, "COMPLETE task=[" + task + "]");
            callback.onRunnerOk(this, task);
            notifier.dispatch(DownloadStatus.COMPLETE, task);
        } else {
            task.setErrorDetail(errorDetail);
            task.setDownloadStatus(DownloadStatus.FAILED);
            Logger.error(TAG, "FAILED task=[" + task + "], error=[" + errorDetail + "]");
            callback.onRunnerFailed(this, task, errorDetail);
            notifier.dispatch(DownloadStatus.FAILED, task);
        }
    }

    private static void sleep(long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static final class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
