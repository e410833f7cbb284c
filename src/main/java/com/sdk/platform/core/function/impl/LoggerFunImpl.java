/*
 * Writes app log lines to one file per day under the logger files directory and keeps that
 * directory pruned and, optionally, uploaded. Lines logged before initSDK are held in memory and
 * written out once the day's file is opened. initSDK runs in a fixed order: create the
 * directories, drop old and oversized files, zip and upload the logs when the global client logger
 * flag is on, then open today's file for appending. Because upload deletes each file it zips,
 * today's file may be recreated empty right after.
 */
package com.sdk.platform.core.function.impl;

import android.text.TextUtils;
import android.util.Log;

import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.common.DateKit;
import com.sdk.platform.common.FileKit;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.LoggerFun;
import com.sdk.platform.model.bean.launch.Global;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class LoggerFunImpl extends BaseFunc implements LoggerFun {

    /**
     * Buffer for lines logged while writer is still null; emptied once initSDK has written it to
     * the file.
     */
    private final List<String> loggerList = new ArrayList<>();

    /**
     * Null until initSDK, which closes and replaces it on a repeat call.
     */
    private BufferedWriter writer;

    public LoggerFunImpl(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }

    @Override
    public void initSDK() throws Exception {
        File dir = FileKit.fileDir("logger");
        File cache = FileKit.cacheDir("logger");

        if (!dir.exists()) {
            if (dir.mkdirs()) {
                PlatformLog.d("Create logger dirs : " + dir.getAbsolutePath());
            }
        }
        if (!cache.exists()) {
            if (cache.mkdirs()) {
                PlatformLog.d("Create logger cache dirs : " + cache.getAbsolutePath());
            }
        }
        clearExpired(dir);
        clearExceeded(dir);

        // getGlobal is null until PlatformInfo.initialize has run, so this setup must come after
        // the launch data arrives.
        Global global = this.platformInfo.getGlobal();
        if (global.isClientLogger()) {
            PlatformLog.d("Enable client logger upload");
            upload(dir, cache);
        }
        // The file name is the formatted current date plus .log, the same stem clearExpired later
        // parses back to judge the file's age.
        String date = DateKit.formatDate(System.currentTimeMillis()) + ".log";

        File logger = new File(dir, date);
        if (this.writer != null) {
            try {
                this.writer.close();
            } catch (IOException e) {
                Log.e("SDKPlatform", e.toString());
            }
        }
        // Opened in append mode, so lines already in today's file are kept.
        this.writer = new BufferedWriter(new FileWriter(logger, true));
        if (!loggerList.isEmpty()) {
            for (String json : this.loggerList) {
                this.writer.append(json);
                this.writer.newLine();
            }
            this.writer.flush();
        }
        this.loggerList.clear();
    }

    @Override
    public void logger(String level, String marker, String log) {
        // Any empty argument drops the line silently; the level is matched ignoring case and
        // written upper-cased, so info and INFO both give INFO.
        if (TextUtils.isEmpty(level) || TextUtils.isEmpty(marker) || TextUtils.isEmpty(log)) {
            return;
        }
        String upperLevel = level.toUpperCase(Locale.ROOT);
        if (!("DEBUG".equals(upperLevel) || "INFO".equals(upperLevel) || "WARN".equals(upperLevel) || "ERROR".equals(upperLevel))) {
            Log.e("SDKPlatform", "Platform logger level only support : debug info warn error , current error : " + level);
            return;
        }
        try {
            String date = DateKit.formatMillis(System.currentTimeMillis());
            // A line reads as the level, a tab, a hyphen, the timestamp, the marker in brackets, a
            // hyphen, then the message.
            String text = upperLevel + "\t- " + date + " [" + marker + "] - " + log;
            if (this.writer == null) {
                this.loggerList.add(text);
            } else {
                this.writer.append(text);
                this.writer.newLine();
                // Flushed on every line so written lines reach the file at once; any failure is
                // only logged and never thrown to the caller.
                this.writer.flush();
            }
        } catch (Exception e) {
            Log.e("SDKPlatform", e.toString());
        }
    }

    /**
     * clear expired logger file
     */
    private void clearExpired(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // The cutoff is seven days before now: a file dated eight days back is deleted, one dated
        // six days back is kept. A file whose name before the first dot does not parse as a date
        // is deleted as well.
        Date expired = DateKit.nowAdd(-7);
        for (File file : files) {
            String name = file.getName();
            Date date = DateKit.parseDate(name.split("\\.")[0]);
            if (date == null || date.before(expired)) {
                PlatformLog.d("Delete logger file : " + name + "-" + file.delete());
            }
        }
    }

    /**
     * logger folder max size 10MB
     *
     * @param dir logger dir
     */
    private void clearExceeded(File dir) {
        // Recurses, deleting the file with the oldest last-modified time on each pass, until the
        // total size drops below MAX_SIZE, 10 MiB. For example, files of 4, 4 and 3 MiB total 11
        // MiB, so the oldest 4 MiB file goes and 7 MiB remains, which ends the recursion.
        File[] files = dir.listFiles();

        if (FileKit.totalSize(files) < MAX_SIZE) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, (first, second) -> (int) (first.lastModified() - second.lastModified()));
        File oldest = list.get(0);
        PlatformLog.d("Delete logger file : " + oldest + " - " + oldest.delete());
        clearExceeded(dir);
    }

    private void upload(File dir, File cache) {
        final File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // A random name in the cache directory keeps this zip from overwriting one left there by
        // an earlier start.
        File zipFile = new File(cache, UUID.randomUUID().toString() + ".zip");
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buf = new byte[1024];
            for (File file : files) {
                // Empty logs are skipped and stay on disk; each file that is zipped is deleted
                // right after, so its lines then exist only in the zip.
                if (0 == file.length()) {
                    continue;
                }
                Log.d("SDKPlatform", "Platform logger add file : " + file.getAbsolutePath());
                FileInputStream input = new FileInputStream(file);
                output.putNextEntry(new ZipEntry(file.getName()));
                int len;
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                output.closeEntry();
                input.close();
                PlatformLog.d("Delete added zip logger file : " + file + " - " + file.delete());
            }
        } catch (IOException e) {
            Log.e("SDKPlatform", "Platform logger zip error : " + e);
        }

        // Drops the zip when no file was added or when it cannot be read, since isEmptyZip treats
        // a read error as empty.
        if (isEmptyZip(zipFile)) {
            PlatformLog.d("Delete logger empty zip file : " + zipFile + " - " + zipFile.delete());
            return;
        }

        // The upload result arrives asynchronously, so initSDK goes on to open today's file
        // without waiting for it.
        NetPlatform.me().loggerUpload(zipFile, new OkResultListener<String, Object>() {
            @Override
            public void onResult(OKR<String, Object> result) {
                // only delete uploaded zip file
                if (result.ok()) {
                    PlatformLog.d("Delete uploaded logger zip file : " + zipFile + " - " + zipFile.delete());
                }
            }
        });
    }

    /**
     * Returns true both for a zip with no entries and for one that cannot be opened.
     */
    private boolean isEmptyZip(File zipFile) {
        try (ZipFile file = new ZipFile(zipFile)) {
            return file.size() == 0;
        } catch (Exception e) {
            Log.e("SDKPlatform", "Platform logger upload zip error : " + e);
        }
        return true;
    }


}
