package com.tencent.turing;

import android.content.Context;

import java.io.File;

/**
 * The module's storage: a key-value store and folders under files/turing for cached samples
 * ("sample"), crash records ("crash") and statistics ("stat"). Both are there once init has run.
 */
public class ValueStore {
    private KeyValueStore keyValueStore;
    private File root;

    public void init(Context context) {
        keyValueStore = new KeyValueStore(context.getSharedPreferences("turing_kv", Context.MODE_PRIVATE));
        root = new File(context.getFilesDir(), "turing");
    }

    public KeyValueStore getKeyValueStore() {
        return keyValueStore;
    }

    public File getDir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the cached samples; the sample quotas stay.
     */
    public void clearCache() {
        File[] files = getDir("sample").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
