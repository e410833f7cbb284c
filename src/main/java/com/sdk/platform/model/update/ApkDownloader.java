/*
 * Downloads an APK from one URL into a cache directory on a background thread, resuming a partial
 * file with an HTTP Range request and reporting start, progress, completion and failure to a
 * DownloaderListener. The file name comes from InstallKit.md5 of the URL. The full length of the
 * last download that started from zero is kept in preferences, so a later startDownload can
 * recognise a finished file without network access. A Timer polls the byte counters that the
 * worker thread updates and posts progress to the UI thread, and worker results are also posted
 * through Activity.runOnUiThread. destroyTimerAndThread ends both, either from stopDownload or
 * when the worker finishes.
 */
package com.sdk.platform.model.update;

import android.app.Activity;
import android.text.TextUtils;

import com.sdk.platform.common.FileKit;
import com.sdk.platform.common.InstallKit;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.Sp;
import com.sdk.platform.okhttp.core.OkHttpStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ApkDownloader {

    /**
     * Both timeouts are in milliseconds, 10 seconds each; a read that stalls longer ends the
     * attempt with a failure.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;
    /**
     * Preference key for the total APK length; it is a single key, not one per URL.
     */
    private static final String CONTENT_LENGTH = "content_length";

    private final File parentDir;
    private final String httpUrl;
    private final String saveName;

    private final DownloaderListener listener;
    private final Activity activity;
    /**
     * Non-null while a worker runs; startDownload starts a new worker only when this is null.
     */
    private Thread downloadThread;
    /**
     * Progress counters written by the worker thread and read by the timer task on the UI thread:
     * fileLength is the expected total, fileCurrentLength is the bytes on disk so far, and
     * fileLastLength is the value at the previous progress tick.
     */
    private long fileLength = 0L;
    private long fileCurrentLength;
    private long fileLastLength;
    /**
     * Set once the whole body has been written; it stops further progress reports.
     */
    private boolean isComplete = false;
    private final Sp sp;
    private Timer mTimer;//计时器
    private TimerTask mTask;//计时器任务

    /**
     * Needs no network; it only derives the file name and the cache directory, which startDownload
     * creates if it is missing.
     */
    public ApkDownloader(Activity activity,String httpUrl,DownloaderListener listener) {
        sp = new Sp(activity, "downloader");
        this.activity=activity;
        this.httpUrl = httpUrl;
        saveName=InstallKit.md5(httpUrl);
        this.listener=listener;
        this.parentDir = FileKit.cacheDir("downloader");
    }

    /**
     * True for any existing file with the target name, including a partial one left by a failed or
     * stopped download.
     */
    public boolean alreadyDownload(){
        return new File(parentDir,saveName+".apk").exists();
    }

    /**
     * Deleting the file makes the next startDownload begin at byte zero; the stored total length
     * is left as is and is rewritten when that download starts.
     */
    public void reset(){
        File file = new File(parentDir, saveName + ".apk");
        if (file.exists()){
            if (file.delete()) {
                PlatformLog.d("ApkDownloader reset : " + file.getAbsolutePath());
            }
        }
    }

    public void startDownload() {
        // An empty URL or a directory that cannot be created ends the call silently, with no
        // listener callback.
        if(TextUtils.isEmpty(httpUrl)){
            return;
        }
        if (!parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                return;
            }
        }
        final File apkFile = new File(parentDir, saveName + ".apk");
        // onDownloaderStart runs on the caller's thread before any other check, so it is also
        // called when the call ends as an instant completion or starts no new worker.
        if (listener != null) {
            PlatformLog.d("开始下载");
            listener.onDownloaderStart();
        }
        long current = 0;
        if (apkFile.exists()) {
            current = apkFile.length();
        }

        // A non-empty file whose size equals the stored total is taken as finished: a stored
        // 52,428,800 and a file of 52,428,800 bytes report completion at once, without a request.
        if (0 != current && current == sp.getLong(CONTENT_LENGTH, 0)) {
            if(listener!=null){
                listener.onDownloaderComplete(apkFile.getPath());
            }
            return;
        }
        // A second call while a worker runs does nothing beyond the start callback.
        if (downloadThread == null) {
            // The counters start at the resume point, so the first speed tick measures only new
            // bytes.
            fileCurrentLength = current;
            fileLastLength = current;
            initTimer();
            final long finalCurrent = current;
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    RandomAccessFile file = null;
                    InputStream inputStream = null;
                    HttpURLConnection connection = null;
                    try {
                        // In rwd mode each change to the file content is written synchronously to
                        // storage, so bytes written before an interruption remain for the next
                        // resume.
                        file = new RandomAccessFile(apkFile, "rwd");
                        connection = (HttpURLConnection) new URL(httpUrl).openConnection();

                        connection.setConnectTimeout(CONNECT_TIMEOUT);
                        connection.setReadTimeout(READ_TIMEOUT);
                        PlatformLog.d("上次已下载：" + finalCurrent);
                        long current = finalCurrent;
                        // With 3,000 bytes on disk, the request asks for bytes=3000- and writing
                        // continues at offset 3000.
                        if (current != 0) {
                            file.seek(current);
                            connection.setRequestProperty("Range", "bytes=" + current + "-");
                        } else {
                            file.seek(0);
                        }
                        connection.connect();

                        final OkHttpStatus okHttpStatus = OkHttpStatus.valueOf(connection.getResponseCode());
                        // A status outside 2xx ends the attempt with a failure carrying the reason
                        // phrase; the finally block still closes everything and stops the timer.
                        if (!okHttpStatus.is2xxSuccessful()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDownloaderFail(new Exception(okHttpStatus.getReasonPhrase()));
                                    }
                                }
                            });
                            return;
                        }
                        // A 200 reply to a ranged request means the server sent the whole file, so
                        // the partial file is truncated and the download restarts from zero.
                        if (current != 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            current = 0;
                            fileLastLength = 0;
                            file.setLength(0);
                            file.seek(0);
                        }
                        // getContentLengthLong gives the length of this response only: the
                        // remainder when resuming, or -1 when unknown. It is stored as the total
                        // only for downloads that start from zero.
                        long contentLength = connection.getContentLengthLong();
                        if (0 == current) {
                            sp.commitLong(CONTENT_LENGTH, contentLength);
                        }

                        inputStream = connection.getInputStream();
                        // For example, resuming at 3,000 bytes with a 7,000-byte remainder gives a
                        // total of 10,000.
                        fileLength = current + contentLength;
                        fileCurrentLength = current;

                        int len;
                        byte[] buffer = new byte[8192];
                        while ((len = inputStream.read(buffer)) > 0) {
                            // An interrupt from stopDownload is checked between reads and leaves
                            // through the InterruptedIOException branch.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedIOException();
                            }
                            file.write(buffer, 0, len);
                            fileCurrentLength += len;
                        }
                        isComplete = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeApkFileMode(apkFile);
                                if (listener != null) {
                                    PlatformLog.d("下载完成");
                                    listener.onDownloaderComplete(apkFile.getPath());
                                }
                            }
                        });
                    } catch (InterruptedIOException e) {
                        // Read timeouts also arrive here, as SocketTimeoutException. The failure
                        // is reported only when the thread was not interrupted, that is, not
                        // stopped by stopDownload.
                        PlatformLog.d("下载终止："+e.getMessage());
                        if (!Thread.currentThread().isInterrupted()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDownloaderFail(e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any other error, such as a failed connection or write, is reported as a
                        // failure; the partial file stays for a later resume.
                        e.printStackTrace();
                        PlatformLog.e("下载出错："+e.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDownloaderFail(e);
                                }
                            }
                        });
                    } finally {
                        try {
                            if(inputStream!=null){
                                inputStream.close();
                            }
                            if (file != null) {
                                file.close();
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (IOException e) {
                           //ignore
                        }
                        // Runs on every exit path. It clears downloadThread so a later
                        // startDownload can start a new worker, and it stops the progress ticks.
                        destroyTimerAndThread();
                    }
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Stops progress ticks and interrupts the worker, which checks the interrupt between reads and
     * reports no failure when it ends that way; the partial file is kept.
     */
    public void stopDownload(){
        destroyTimerAndThread();
    }

    /**
     * 初始化定时器
     */
    private void initTimer(){
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null && !isComplete){
                            // Ticks are 500 ms apart, so the byte delta is doubled to get bytes
                            // per second: going from 1,000,000 to 1,250,000 bytes gives 500,000
                            // per second.
                            long speed = (fileCurrentLength - fileLastLength) * 2;
                            listener.onDownloaderLoading(fileLength, fileCurrentLength,speed);
                            fileLastLength = fileCurrentLength;
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTask, 1000, 500); // 1s后启动任务，每500ms执行一次
    }

    /**
     * The worker also calls this from its finally block, where it interrupts its own thread just
     * before run returns.
     */
    private void destroyTimerAndThread(){
        if(downloadThread!=null){
            downloadThread.interrupt();
            downloadThread=null;
        }
        // 停止定时器
        if (mTimer != null) {
            // mTimer and mTask are created together in initTimer, so they are cancelled and
            // cleared together.
            if (mTask != null) {
                mTask.cancel();
                mTimer.cancel();
                mTask = null;
                mTimer = null;
            }
        }
    }

    /**
     * 将下载文件所在目录的权限改为 755，下载文件的权限改为 644
     */
    private void changeApkFileMode(File updateFile) {
        try {
            // Runs on the UI thread just before the completion callback. The chmod processes are
            // started but not waited for, and a failure to start them is only printed.
            String command1 = "chmod " + "755" + " " + updateFile.getParent();
            Runtime.getRuntime().exec(command1);
            String command = "chmod " + "644" + " " + updateFile.getAbsolutePath();
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
