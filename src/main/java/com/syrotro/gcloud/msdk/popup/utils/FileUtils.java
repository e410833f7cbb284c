/*
 * Static file helpers for Android: recursive deletion, copying bundled assets to disk, and reading
 * or writing whole files as byte arrays. Deletion recurses through forceDelete, deleteDirectory
 * and cleanDirectory, going down one directory level per round. Writes and asset copies go first
 * to a temporary file named with the current milliseconds in the target's directory, which is then
 * renamed onto the target, so the target never holds partial content. Copy, read and write
 * failures are logged through MSDKPopupLog and returned as false, an empty string or null; the
 * deletion helpers are the ones that throw IOException.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Deletes every entry inside the directory but keeps the directory itself. A failure on one
     * entry does not stop the loop: the other entries are still tried, and only the last
     * IOException caught is rethrown after all have been attempted.
     */
    public static void cleanDirectory(File directory) throws IOException {
        File[] files = verifiedListFiles(directory);
        IOException exception = null;
        File fileArray[] = files;
        int length = fileArray.length;
        for (int i = 0; i < length; i++) {
            File file = fileArray[i];
            try {
                forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        } else {
            return;
        }
    }

    /**
     * Returns the absolute path of the copy. An empty string, never null, signals that dataDir
     * could not be created or the copy failed.
     */
    public static String copyAssetsToData(Context context, File dataDir, String fileName) {
        if (!dataDir.exists()) {
            if (!dataDir.mkdirs()) {
                return "";
            }
        }

        // The asset name is also the output name, so an asset path such as a/b.txt becomes a
        // nested file under dataDir; copyAssetsToFile creates the missing parent folder.
        File outFile = new File(dataDir, fileName);
        if (copyAssetsToFile(context, outFile, fileName)) {
            return outFile.getAbsolutePath();
        } else {
            return "";
        }
    }

    public static String copyAssetsToData(Context context, String dataDir, String fileName) {
        return copyAssetsToData(context, new File(dataDir), fileName);
    }

    /**
     * Returns true only when the final rename onto outFile succeeds. Parameter and directory
     * failures set errMsg and fall through to the single log call at the end. A failure while
     * copying returns false after the finally block has run.
     */
    public static boolean copyAssetsToFile(Context context, File outFile, String fileNameInAssets) {
        // check params
        String errMsg = "";

        if (context == null) {
            errMsg = "copyAssetsToFile failed: context is null!";
        } else if (outFile == null) {
            errMsg = "copyAssetsToFile failed: outFile is null!";
        } else if (TextUtils.isEmpty(fileNameInAssets)) {
            errMsg = "copyAssetsToFile failed: fileNameInAssets is empty!";
        } else {
            // check outFile's path
            File outFilePath = outFile.getParentFile();
            if (outFilePath.exists() || outFilePath.mkdirs()) {
                // do copy
                AssetManager assetManager = context.getAssets();
                FileOutputStream fileOutputStream = null;
                InputStream is = null;
                File tmpFile = null;

                try {

                    // Keeping the temporary file in outFile's own directory means renameTo only
                    // moves an entry within that directory.
                    tmpFile = new File(outFilePath, System.currentTimeMillis() + outFile.getName());
                    // createNewFile returns false for an existing file, so a leftover with the
                    // same name is removed first.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    if (!tmpFile.createNewFile()) {
                        MSDKPopupLog.e("copyAssetsToFile failed: can not create tmpFile");
                        return false;
                    }

                    is = assetManager.open(fileNameInAssets);
                    fileOutputStream = new FileOutputStream(tmpFile);

                    byte[] buffer = new byte[4096];
                    int read = 0;

                    // read data
                    while ((read = is.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    try {
                        CloseableUtils.closeIO(is, fileOutputStream);
                    } catch (IOException e) {
                        MSDKPopupLog.e("copyAssetsToFile, CloseableUtils failed: " + e.toString());
                    }
                    // streams are already closed, skip closing them again below
                    is = null;
                    fileOutputStream = null;

                    // A false result from renameTo is returned without logging; the finally block
                    // then deletes the temporary file.
                    return tmpFile.renameTo(outFile);

                } catch (IOException e) {
                    // Covers a missing asset name from open as well as failures while copying or
                    // creating the temporary file; execution then reaches the return false below.
                    MSDKPopupLog.e("copyAssetsToFile failed: " + e.toString());
                } finally {
                    try{
                        CloseableUtils.closeIO(is, fileOutputStream);
                    } catch (IOException e) {
                        MSDKPopupLog.e("copyAssetsToFile, CloseableUtils failed: " + e.toString());
                    }
                    // After a successful rename this removes nothing. Otherwise it removes the
                    // leftover temporary file.
                    if (tmpFile != null) {
                        tmpFile.delete();
                    }
                }

                return false;

            } else {
                errMsg = "copyAssetsToFile failed: can not create dir!";
            }
        }

        MSDKPopupLog.e(errMsg);
        return false;
    }

    public static boolean copyAssetsToFile(Context context, String outFilePath, String fileNameInAssets) {
        return copyAssetsToFile(context, new File(outFilePath), fileNameInAssets);
    }

    /**
     * A missing directory is a no-op. Its contents must be emptied first because File.delete fails
     * on a non-empty directory.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }

        cleanDirectory(directory);
        if (!directory.delete()) {
            String message = "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        } else {
            return;
        }
    }

    /**
     * Directories are deleted recursively through deleteDirectory and plain files through
     * File.delete. A path that does not exist returns quietly instead of throwing.
     */
    public static void forceDelete(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // When delete fails, this earlier existence check picks the exception:
            // FileNotFoundException if the file was already gone, otherwise IOException.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                } else {
                    String message = "Unable to delete file: " + file;
                    throw new IOException(message);
                }
            }
        }
    }

    public static void forceDelete(String filePath) throws IOException {
        forceDelete(new File(filePath));
    }

    /**
     * Returns the whole file in memory, or null for a null file, a missing file or a read error.
     * An existing empty file yields a zero-length array, not null.
     */
    public static byte[] read(File file) {
        String errMsg = "";

        if (file == null) {
            errMsg = "FileUtils.read error: file is null";
        } else if (file.exists()) {
            InputStream fileStream = null;
            try {
                fileStream = new FileInputStream(file);
                byte[] data = readFromStream(fileStream);

                return data;
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.read error: " + e.toString());
            } finally {
                try{
                    CloseableUtils.closeIO(fileStream);
                } catch (IOException e) {
                    MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
                }
            }

            return null;
        } else {
            errMsg = "FileUtils.read error: file is not exists";
        }

        MSDKPopupLog.e(errMsg);
        return null;
    }

    /**
     * Behaves like read(File), but also rejects a null or empty path with a logged error and null.
     */
    public static byte[] read(String filePath) {
        String errMsg = "";

        if (TextUtils.isEmpty(filePath)) {
            errMsg = "FileUtils.read error: filePath is empty";
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                InputStream fileStream = null;
                try {
                    fileStream = new FileInputStream(file);
                    byte[] data = readFromStream(fileStream);

                    return data;
                } catch (IOException e) {
                    MSDKPopupLog.e("FileUtils.read error: " + e.toString());
                } finally {
                    try{
                        CloseableUtils.closeIO(fileStream);
                    } catch (IOException e) {
                        MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
                    }
                }

                return null;
            } else {
                errMsg = "FileUtils.read error: file is not exists";
            }
        }

        MSDKPopupLog.e(errMsg);
        return null;
    }

    /**
     * Returns the asset's bytes, or null if it cannot be opened or read. context must not be null,
     * since getAssets is called without a check.
     */
    public static byte[] readAssets(Context context, String assetsName) {
        AssetManager assetManager = context.getAssets();
        InputStream fileStream = null;
        try {
            fileStream = assetManager.open(assetsName);
            byte[] data = readFromStream(fileStream);

            return data;
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromAssets error: " + e.toString());
        } finally {
            try{
                CloseableUtils.closeIO(fileStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromAssets error: close io failed: " + e.toString());
            }
        }

        return null;
    }

    /**
     * Collects the stream in memory in 4096-byte chunks until read returns -1. The caller keeps
     * the input stream and closes it; this method closes only its own buffer. A read error makes
     * it return null, which the read helpers pass on to their callers.
     */
    private static byte[] readFromStream(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read = 0;

            while ((read = is.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }

            bos.flush();

            byte[] data = bos.toByteArray();
            return data;
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromStream error: " + e.toString());
        } finally {
            try{
                CloseableUtils.closeIO(bos);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromStream error: close io failed: " + e.toString());
            }
        }

        return null;
    }

    /**
     * Checks the preconditions for cleanDirectory: a missing path or a non-directory throws
     * IllegalArgumentException rather than IOException.
     */
    private static File[] verifiedListFiles(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }
        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }
        File files[] = directory.listFiles();
        // listFiles returns null when the directory cannot be listed, so this branch turns that
        // into an IOException and the caller never loops over null.
        if (files == null) {
            String message = "Failed to list contents of " + directory;
            throw new IOException(message);
        } else {
            return files;
        }
    }

    /**
     * Replaces the file at filePath with data by way of a temporary sibling and a rename. Returns
     * false for an empty path, null or zero-length data, a parent directory that cannot be
     * created, or any write or rename failure.
     */
    public static boolean write(String filePath, byte[] data) {
        String errMsg = "";

        if (TextUtils.isEmpty(filePath)) {
            errMsg = "FileUtils.write error: filePath is empty";
        } else if (data == null || data.length <= 0) {
            errMsg = "FileUtils.write error: data is null or empty";
        } else {
            File file = new File(filePath);
            File filePathDir = file.getParentFile();
            // The parent is created on demand, so writing to a path whose folders do not exist yet
            // still succeeds.
            if (filePathDir.exists() || filePathDir.mkdirs()) {

                OutputStream outputStream = null;
                File tmpFile = null;

                try {
                    tmpFile = new File(filePathDir, System.currentTimeMillis() + file.getName());
                    // createNewFile returns false for an existing file, so a leftover with the
                    // same timestamped name is removed first.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    if (!tmpFile.createNewFile()) {
                        MSDKPopupLog.e("FileUtils.write failed: can not create tmpFile");
                        return false;
                    }

                    outputStream = new FileOutputStream(tmpFile);

                    outputStream.write(data);
                    outputStream.flush();

                    try {
                        CloseableUtils.closeIO(outputStream);
                    } catch (IOException e) {
                        MSDKPopupLog.e("FileUtils.write error: close io failed: " + e.toString());
                    }
                    // stream is already closed, skip closing it again below
                    outputStream = null;

                    // The stream is closed before the rename, so all the data is in the temporary
                    // file when it takes the target's name.
                    return tmpFile.renameTo(file);

                } catch (IOException e) {
                    MSDKPopupLog.e("FileUtils.write error: " + e.toString());
                } finally {
                    try {
                        CloseableUtils.closeIO(outputStream);
                    } catch (IOException e) {
                        MSDKPopupLog.e("FileUtils.write error: close io failed: " + e.toString());
                    }
                    // This is a no-op after a successful rename and removes the leftover
                    // otherwise.
                    if (tmpFile != null) {
                        tmpFile.delete();
                    }
                }

                return false;
            } else {
                errMsg = "FileUtils.write failed: can not create dir!";
            }
        }

        MSDKPopupLog.e(errMsg);
        return false;
    }

}
