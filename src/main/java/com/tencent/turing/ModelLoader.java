package com.tencent.turing;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps serialised crash records as files in the storage's "crash" folder, one a signature; a
 * record's key is its file name.
 */
public class ModelLoader {
    private final TuringEnvironment env;

    public ModelLoader(TuringEnvironment env) {
        this.env = env;
    }

    private File dir() {
        return env.getStorage().getDir("crash");
    }

    /**
     * @return the keys of the oldest records, at most ReportManager's batch limit for moduleId
     */
    public List<String> loadKeys(int moduleId) {
        File[] files = dir().listFiles();
        List<String> keys = new ArrayList<>();
        if (files == null) {
            return keys;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        int limit = ReportManager.getInstance().getBatchLimit(moduleId);
        for (int i = 0; i < files.length && i < limit; i++) {
            keys.add(files[i].getName());
        }
        return keys;
    }

    public byte[] decode(String key) {
        return FileUtils.readFile(new File(dir(), key));
    }

    public void save(int signature, ReportPacket packet) {
        FileUtils.writeFile(new File(dir(), String.valueOf(signature)), CryptoUtil.serialize(packet));
    }

    public void delete(List<String> keys) {
        for (String key : keys) {
            new File(dir(), key).delete();
        }
    }
}
