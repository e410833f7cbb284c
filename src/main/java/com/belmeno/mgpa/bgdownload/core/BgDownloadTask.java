package com.belmeno.mgpa.bgdownload.core;

/**
 * A step of the pre-download that runs on a TaskScheduler; a step that succeeds schedules its next one.
 */
public abstract class BgDownloadTask implements Runnable {
    BgDownloadTask next;

    public void setNext(BgDownloadTask next) {
        this.next = next;
    }

    /**
     * A step that fetches from a url given at run time.
     */
    public abstract static class BgDownloadCallback extends BgDownloadTask {
        String url;

        public void setTask(BgDownloadTask task) {
            setNext(task);
        }
    }
}
