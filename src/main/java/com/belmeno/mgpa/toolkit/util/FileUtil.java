package com.belmeno.mgpa.toolkit.util;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtil {
    public static boolean isFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * A file that exists and holds data.
     */
    public static boolean checkFileExsits(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * The lower-case hex MD5 of a file, or null when it can't be read.
     */
    public static String calcMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        } catch (Exception e) {
            LogUtil.error("calc md5 exception: " + file, e);
            return null;
        }
    }

    /**
     * The size of a file, or of all files under a folder.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }
}
