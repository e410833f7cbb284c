// Stand-in for the game's own pre-downloader, which the PEACE strategy finds by reflection.
package com.tencent.tmgp.pubgmhd;

import android.app.Service;

/**
 * getInstance() is null, as in a game that ships no such downloader, until a test sets {@link #instance}.
 * Once started, each tick moves the download on: the first reports the files, each later one adds
 * {@code step} bytes to the current file, reports a finished file, and after the last file the success.
 */
public class PreDownload4TGPA {
    public static PreDownload4TGPA instance;

    private final String[] names;
    private final long[] sizes;
    private final long step;
    private PreDownloadCallback callback;
    private boolean loading;
    private boolean reported;
    private int file;
    private long done;

    public PreDownload4TGPA(String[] names, long[] sizes, long step) {
        this.names = names;
        this.sizes = sizes;
        this.step = step;
    }

    public static PreDownload4TGPA getInstance() {
        return instance;
    }

    public void onCreate(Service service) {
    }

    public void onDestroy() {
    }

    public void setCallback(PreDownloadCallback callback) {
        this.callback = callback;
    }

    public boolean startLoad() {
        loading = true;
        return true;
    }

    public void stopLoad() {
        loading = false;
    }

    public void tick() {
        if (!loading || callback == null) {
            return;
        }
        if (!reported) {
            reported = true;
            callback.onDownloadInit(names, sizes, 0);
        } else if (file < names.length) {
            done = Math.min(sizes[file], done + step);
            callback.onDownloadProgress(names[file], done, sizes[file]);
            if (done == sizes[file]) {
                callback.onDownloadReturn(names[file++], 0);
                done = 0;
            }
        } else {
            loading = false;
            callback.onDownloadSuccess();
        }
    }
}
