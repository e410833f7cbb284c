package com.belmeno.tgpatask.transceivertool.command.transferfile;

import java.io.File;
import java.util.ArrayList;

/**
 * A file to upload, with its size and last change (ms) read when it was found.
 */
public class UploadFileInfo {
    public File fileHandle;
    public long fileSize;
    public long modifyTime;

    public UploadFileInfo(File file) {
        fileHandle = file;
        fileSize = file.length();
        modifyTime = file.lastModified();
    }

    /**
     * The file names, comma separated.
     */
    public static String getAllFileName(ArrayList<UploadFileInfo> files) {
        StringBuilder names = new StringBuilder();
        for (UploadFileInfo info : files) {
            names.append(names.length() == 0 ? "" : ",").append(info.fileHandle.getName());
        }
        return names.toString();
    }
}
