package com.sdk.platform.common;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class FileKit {
    private static Context context;

    public static void initialize(Context context) {
        FileKit.context = context;
    }

    //files 下的子目录（不创建）
    public static File fileDir(String name) {
        return new File(context.getFilesDir(), name);
    }

    //cache 下的子目录（不创建）
    public static File cacheDir(String name) {
        return new File(context.getCacheDir(), name);
    }

    public static long totalSize(File[] files) {
        long size = 0;
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    public static void createParentDirectories(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            PlatformLog.e("Create dirs error : " + parent.getAbsolutePath());
        }
    }

    //字节数转为可读大小，如 1536 -> "1.50 KB"
    public static String byteCountToDisplaySize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format(Locale.ROOT, "%.2f %s", value, units[unit]);
    }
}
