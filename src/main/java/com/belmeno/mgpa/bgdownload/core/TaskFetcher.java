package com.belmeno.mgpa.bgdownload.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.cache.DownloadCache;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the job server, whose base url is the application meta-data "bgdownload_server": GET config
 * gives the CloudConfig, GET job?appId=..&token=.. the pre-download job. A fetch runs on the scheduler and
 * fails with the HTTP status, or -1 when the server can't be read. The job last fetched is cached as its
 * file list json, kept up to date by updatePkg.
 */
public class TaskFetcher {
    private static final String TAG = "MGPA-TaskFetcher";
    static final String SERVER_KEY = "bgdownload_server";

    private PreDownloadJob cachedJob;

    public interface Callback<T> {
        void onFailure(int code);

        void onSuccess(T result);
    }

    public interface FetchCallback<T> {
        void onSuccess(T result);

        void onError(int errorCode);
    }

    /**
     * Fetches the cloud config on the caller's thread; if that fails, the last one stays.
     */
    public CloudConfig fetch() {
        try {
            return CloudConfig.parse(get(serverUrl() + "config"));
        } catch (Exception e) {
            LogUtil.error("[fetch] cloud config fail", e);
            return CloudConfig.load();
        }
    }

    public void fetch(TaskScheduler scheduler, final FetchCallback<PreDownloadJob> callback) {
        fetchTasks(scheduler, new Callback<PreDownloadJob>() {
            @Override
            public void onFailure(int code) {
                callback.onError(code);
            }

            @Override
            public void onSuccess(PreDownloadJob result) {
                callback.onSuccess(result);
            }
        });
    }

    public void fetchTasks(TaskScheduler scheduler, final Callback<PreDownloadJob> callback) {
        String url = Uri.parse(serverUrl() + "job").buildUpon()
                .appendQueryParameter("appId", BgPreDownloadManager.mConfig.getAppId())
                .appendQueryParameter("token", BgPreDownloadManager.mConfig.getToken()).build().toString();
        fetch(url, scheduler, new Callback<PreDownloadJob>() {
            @Override
            public void onFailure(int code) {
                callback.onFailure(code);
            }

            @Override
            public void onSuccess(PreDownloadJob job) {
                cachedJob = job;
                DownloadCache.saveJobInfo(job.toJobInfoJson());
                callback.onSuccess(job);
            }
        });
    }

    public void fetch(final String url, TaskScheduler scheduler, final Callback<PreDownloadJob> callback) {
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                PreDownloadJob job;
                try {
                    JSONObject json = new JSONObject(get(url));
                    job = json.optInt("jobType", 1) == 2
                            ? PreDownloadJob.fromJsonAsTypeTwo(json) : PreDownloadJob.fromJsonAsTypeOne(json);
                } catch (FetchException e) {
                    callback.onFailure(e.code);
                    return;
                } catch (Exception e) {
                    LogUtil.error("[fetch] job fail: " + url, e);
                    callback.onFailure(-1);
                    return;
                }
                callback.onSuccess(job);
            }
        });
    }

    public void updatePkg(PreDownloadPkg pkg) {
        if (cachedJob != null) {
            DownloadCache.saveJobInfo(cachedJob.toJobInfoJson());
        }
    }

    public String getCachedPreDownload() {
        String json = DownloadCache.getJobInfo();
        return json != null ? json : new PreDownloadJob().toJobInfoJson();
    }

    private static String serverUrl() {
        Context context = AppUtil.getAppContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString(SERVER_KEY, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String get(String url) throws IOException {
        LogUtil.d(TAG, "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new FetchException(conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static class FetchException extends IOException {
        final int code;

        FetchException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
