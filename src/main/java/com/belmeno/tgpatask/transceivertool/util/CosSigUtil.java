package com.belmeno.tgpatask.transceivertool.util;

import java.io.File;
import java.util.UUID;

public class CosSigUtil {
    /**
     * 32 lower-case hex characters, usable as a DNS label.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The lower-case hex MD5 of a file, or null when it can't be read.
     */
    public static String getFileMD5(String path) {
        return com.belmeno.mgpa.toolkit.util.FileUtil.calcMD5(new File(path));
    }
}
