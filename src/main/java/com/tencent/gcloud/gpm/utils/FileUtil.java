package com.tencent.gcloud.gpm.utils;

import android.content.Context;

public class FileUtil {

    /**
     * Frees the space of files that APM no longer needs. The Java side writes only the empty
     * "tri_init" marker, which stays, so there is nothing to remove here.
     */
    public static void cleanSpace(Context context) {
    }
}
