/*
 * Pool thread that names itself down-pool-N from a shared counter once it begins running, then
 * runs its target if one was given.
 */
package com.tencent.tkd.downloader.core;

final class DownloadThread extends Thread {
    final Runnable target;

    DownloadThread(Runnable target) {
        this.target = target;
    }

    @Override
    public void run() {
        try {
            setName("down-pool-" + DownloadThreadPool.threadCounter.incrementAndGet());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (target != null) {
            target.run();
        }
    }
}
