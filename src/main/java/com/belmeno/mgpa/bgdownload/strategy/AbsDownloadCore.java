package com.belmeno.mgpa.bgdownload.strategy;

import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;
import com.belmeno.mgpa.bgdownload.core.TaskScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state every downloader shares: the current job, the scheduler its work runs on, and the listeners
 * told of each job status.
 */
public abstract class AbsDownloadCore implements DownloadStrategy {
    public PreDownloadJob job = new PreDownloadJob();
    public final TaskScheduler scheduler;
    public final List<IPreDownloadJobListener> listeners = new CopyOnWriteArrayList<>();

    protected AbsDownloadCore(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void notifyJobStatus(PreDownloadJobStatus status, PreDownloadJob job) {
        PreDownloadJobInfo info = new PreDownloadJobInfo(job, job.toJobInfoJson());
        for (IPreDownloadJobListener listener : listeners) {
            listener.onPreDownloadJobStatusChange(status, info);
        }
    }
}
