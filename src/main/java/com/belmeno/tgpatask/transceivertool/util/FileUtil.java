package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    /**
     * The app's external files dir, or its internal one when there is none.
     */
    public static String getExFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * True for a file or a folder.
     */
    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkDirExsits(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its folders when missing.
     */
    public static void createFile(String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                createDirs(file.getParent());
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtil.e("TGPATask", "create file error:" + e);
        }
    }

    /**
     * True when the file is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Deletes the files in dir that were last changed more than days ago.
     */
    public static void clearFiles(String dir, int days) {
        File[] files = new File(dir).listFiles();
        long limit = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() < limit) {
                    file.delete();
                }
            }
        }
    }

    public static String getStringFromFile(String path) throws IOException {
        return new String(file2ByteArray(path), StandardCharsets.UTF_8);
    }

    public static void saveFile(String path, String content) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static byte[] file2ByteArray(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * Zips every file under srcDir, with paths relative to it.
     */
    public static boolean compress(String srcDir, String zipPath) {
        ArrayList<File> files = new ArrayList<>();
        listFiles(new File(srcDir), files);
        return zip(files, new File(srcDir), zipPath);
    }

    /**
     * Zips the files by their names, creating the zip's folder.
     */
    public static boolean compressMultiFiles(ArrayList<String> paths, String zipPath) {
        ArrayList<File> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new File(path));
        }
        createDirs(new File(zipPath).getParent());
        return zip(files, null, zipPath);
    }

    private static void listFiles(File dir, ArrayList<File> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFiles(child, files);
                } else {
                    files.add(child);
                }
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static boolean zip(ArrayList<File> files, File base, String zipPath) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                String name = base == null ? file.getName() : base.toURI().relativize(file.toURI()).getPath();
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("TGPATask", "zip error:" + e);
            return false;
        }
    }
}
