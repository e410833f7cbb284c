/*
 * Reads whole files by name, resolving relative names against the current activity's storage. A
 * name that already points to an existing regular file is used as given. Any other name goes under
 * the internal files directory for temporary files, or otherwise under the external files
 * subfolder "itop", falling back to internal storage when external storage is unavailable.
 * readFile checks that the file exists first and returns its bytes, or null when it is missing or
 * reading fails.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MSDKLoginRetUtils {

    private static final String MSDK_SHARE_PREFERENCE_FILE_NAME = "itop";
    private static String filePathForMSDK(boolean isTempFile) {
        Activity context = MSDKPlatform.getActivityCur();
        File dir;
        // The assignment inside the condition runs only when isTempFile is false; a null from
        // getExternalFilesDir selects getFilesDir. The current activity is used without a null
        // check, so it must be set.
        if (isTempFile || (dir = context.getExternalFilesDir(MSDK_SHARE_PREFERENCE_FILE_NAME)) == null) {
            dir = context.getFilesDir();
        }
        return dir.toString();
    }

    private static File getAbsoluteFilePath(String filePath, boolean isTempFile){
        File folder = new File(filePath);
        if (!folder.isFile()) {
            String rootPath = filePathForMSDK(isTempFile);
            folder = new File(rootPath+ File.separator+filePath);
        }
        return folder;
    }

    private static String isFileExist(String filePath, boolean isTempFile, boolean autoCreate) {
        String retPath = "";
        try {

            File folder = getAbsoluteFilePath(filePath,isTempFile);

            // When autoCreate is set, an empty file is created only if none existed; an empty
            // string means the file is missing or could not be created.
            if (folder.exists() || (autoCreate && folder.createNewFile())) {
                retPath = folder.getAbsolutePath();
            }
        }catch (IOException e){
            MSDKLog.e("", e.getMessage());
        }
        return retPath;
    }

    public static byte[] readFile(String filePath,boolean isTempFile) {
        if (!isFileExist(filePath,isTempFile,false).isEmpty()){
            byte[] buffer = null;
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream bos = null;
            try {
                File file = getAbsoluteFilePath(filePath,isTempFile);
                fileInputStream = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Copies the file in 4096-byte chunks until read returns -1 at end of stream.
                while ((n = fileInputStream.read(b)) > 0) {
                    bos.write(b, 0, n);
                }
                buffer = bos.toByteArray();
            } catch (Exception e) {
                MSDKLog.e("", "read file with error: " + e.getMessage());
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        MSDKLog.e("", "read file with close error: " + e.getMessage());
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        MSDKLog.e("", "read file with close error: " + e.getMessage());
                    }
                }
            }
            // Stays null if reading failed, so a read error looks the same as a missing file to
            // the caller; an empty existing file gives an empty array.
            return buffer;
        }
        return null;
    }

}
