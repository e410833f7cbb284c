/*
 * Public entry point of the downloader. The constructor wires an environment, a task store and a
 * scheduler. Start, pause and delete validate input on the calling thread, then post a Runnable to
 * the scheduler, which looks the task up by URL and acts on it there. getAllDownloadList and
 * getDownload read the store directly on the caller's thread and map tasks to DownloadTaskInfo.
 * Listener registration goes straight to the environment's callback dispatcher.
 */
package com.tencent.tkd.downloader.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.TkdDownloaderConfig;
import com.tencent.tkd.downloader.db.DownloadDbStore;
import com.tencent.tkd.downloader.db.DownloadStore;
import com.tencent.tkd.downloader.env.DownloadEnvironment;
import com.tencent.tkd.downloader.network.NetworkType;
import com.tencent.tkd.downloader.utils.Logger;
import com.tencent.tkd.downloader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class DownloadManager implements ITkdDownloader {
    private final DownloadEnvironment environment;
    private final TaskScheduler scheduler;
    private final DownloadStore taskDatabase;
    private final TaskFactory infoMapper;
    /**
     *
     * @param context 用户传递的context
     * @param userConfig 用户配置的参数
     */
    public DownloadManager(Context context, TkdDownloaderConfig userConfig) {
        environment = new DownloadEnvironment(context, userConfig);
        // START_INITIAL
        infoMapper = new DefaultTaskFactory();
        taskDatabase = DownloadDbStore.getInstance(context, infoMapper, new TaskIdFactory());
        scheduler = new DownloadScheduler(environment, taskDatabase);
        // END_INITIAL
    }

    /**
     * 检查url是否能下载，范围包括：1. url是否合法 2. 当前是否有网络
     *
     * @param url 输入的URL
     * @return 如果可以下载 返回 0 否则为不下载的原因
     */
    private int checkUrl(String url){
        // CHECK
        if(TextUtils.isEmpty(url)) {
            // A null or empty URL fails first and returns -10024.
            Logger.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10024]");
            return -10024;
        }

        // Only http and https URLs pass; any other scheme returns -10025.
        if(!StringUtils.isHttpUrl(url) && !StringUtils.isHttpsUrl(url)) {
            Logger.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10025]");
            return -10025;
        }

        // The network is checked last, so a malformed URL reports -10025 even when offline.
        if(environment.getNetworkMonitor().getNetworkType() == NetworkType.NO_NETWORK) {
            Logger.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10027]");
            return -10027;
        }

        return 0;

    }

    /**
     * Deduplication is by URL and is decided on the scheduler, not on the caller's thread. If no
     * task exists, one is created. A COMPLETE task whose file still exists is left alone, and one
     * whose file is gone is restarted. A CREATE, START or PROGRESS task is left as it is, and any
     * other status is resumed.
     */
    private void startTask(final DownloadInfo info) {
        final DownloadManager manager = this;
        scheduler.post(new Runnable() {
            @Override public final void run() {
                Logger.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD downloadInfo = [" + info + "]");
                DownloadTask findTask = manager.taskDatabase.findByUrl(info.url);
                Logger.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD find_task = [" + (findTask==null?"IS_NULL":findTask) + "]");
                if (findTask == null) {
                    DownloadTask newTask = manager.taskDatabase.createTask(info);
                    Logger.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD START new_task = [" + newTask + "]");
                    manager.scheduler.startDownloadTask(newTask);
                } else {
                    DownloadStatus status = findTask.getDownloadStatus();
                    if (status == DownloadStatus.COMPLETE) {
                        boolean downloadFileExisted = findTask.isDownloadFileExisted();
                        if (downloadFileExisted) {
                            Logger.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD ALREADY_FIN task = [" + findTask + "]");
                        } else {
                            manager.scheduler.restartDownloadTask(findTask);
                            Logger.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD RESTART task = [" + findTask + "]");
                        }
                    } else if (status == DownloadStatus.CREATE
                            || status == DownloadStatus.PROGRESS
                            || status == DownloadStatus.START) {
                        Logger.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD DO_NOTHING task = [" + findTask + "]");
                    } else {
                        Logger.debug("TKD_DOWN::Manager", "DO_START_DOWNLOAD RESUME task = [" + findTask + "]");
                        manager.scheduler.resumeDownloadTask(findTask);
                    }
                }
            }
        });
    }

    /**
     * 添加对任务的侦听
     *
     * @param listener 任务状态侦测回调
     */
    @Override public final void addDownloadListener(DownloadListener listener) {
        Logger.debug("TKD_DOWN::Manager", "ADD_LISTENER called with: listener = [" + listener + "]");
        environment.getCallbackDispatcher().addListener(listener);
    }

    /**
     * 删除下载任务
     *
     * @param url 要删除的下载地址
     */
    @Override public final void deleteDownload(final String url) {
        Logger.debug("TKD_DOWN::Manager", "DELETE_DOWNLOAD called with: url = [" + url + "]");
        // An empty or null URL is dropped silently, with no return code. A URL with no task only
        // logs a warning later, on the scheduler.
        if (!TextUtils.isEmpty(url)) {
            final DownloadManager manager = this;
            scheduler.post(new Runnable() {
                @Override
                public final void run() {
                    DownloadTask findTask = manager.taskDatabase.findByUrl(url);
                    if (findTask != null) {
                        Logger.debug("TKD_DOWN::Manager", "DELETE_DOWNLOAD find_task = [" + findTask + "]");
                        manager.scheduler.removeDownloadTask(findTask);
                    } else {
                        Logger.warn("TKD_DOWN::Manager", "DELETE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }
                }
            });
        }
    }

    /**
     * 获取所有下载任务信息
     *
     * @return 如果都没有下载任务，则返回 大小为 0 的集合，否则返回任务列表
     */
    @Override public final List<DownloadTaskInfo> getAllDownloadList() {
        // Always returns a new list, which is empty rather than null when the store returns null.
        // It reads the store on the calling thread, so it may not yet reflect requests still
        // queued on the scheduler.
        List<DownloadTaskInfo> temp = new ArrayList<DownloadTaskInfo>();
        List<DownloadTask> result = taskDatabase.getAllTasks();
        if (result != null) {
            for(DownloadTask task : result) {
                temp.add(infoMapper.toTaskInfo(task));
            }
        }
        return temp;
    }

    /**
     * 通过下载地址，获取单个文件下载任务信息,如果查不到，则返回 null
     *
     * @param url 要查询的下载地址
     * @return 无符合条件的任务则返回 null 否则封装具体任务的信息
     */
    @Override public final DownloadTaskInfo getDownload(String url) {
        // The lookup is by exact URL on the caller's thread. A task just submitted through
        // startDownload may not be found until its posted Runnable has created it.
        DownloadTask task = taskDatabase.findByUrl(url);
        if(task != null) {
            return infoMapper.toTaskInfo(task);
        }
        return null;
    }

    /**
     * @return 当前下载 sdk的版本号
     */
    @Override
    public final String getSdkVersion() {
        return "0.0.14";
    }

    /**
     * 暂停下载任务
     *
     * @param url 下载地址
     */
    @Override public final void pauseDownload(final String url) {
        Logger.debug("TKD_DOWN::Manager", "PAUSE_DOWNLOAD called with: url = [" + url + "]");
        // Empty URLs are dropped without feedback, and the pause reason passed on is always
        // MANUAL.
        if (!TextUtils.isEmpty(url)) {
            final DownloadManager manager = this;
            scheduler.post(new Runnable() {
                @Override
                public final void run() {
                    DownloadTask findTask = manager.taskDatabase.findByUrl(url);
                    if (findTask != null) {
                        Logger.debug("TKD_DOWN::Manager", "PAUSE_DOWNLOAD find_task = [" + findTask + "]");
                        manager.scheduler.pauseDownloadTask(findTask, PauseReason.MANUAL);
                    } else {
                        Logger.warn("TKD_DOWN::Manager", "PAUSE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }
                }
            });
        }
    }

    /**
     * 移除对任务的侦听
     *
     * @param listener 任务状态侦测回调
     */
    @Override public final void removeDownloadListener(DownloadListener listener) {
        Logger.debug("TKD_DOWN::Manager", "REMOVE_LISTENER called with: listener = [" + listener + "]");
        environment.getCallbackDispatcher().removeListener(listener);
    }

    /**
     * 下载任务执行，相同URL会去重：如果任务不存在，则会新建一个下载任务，否则按任务状态恢复或重新下载
     *
     * @param info 需要下载的任务所填充的 info
     * @return 0 表示已提交，否则为错误码
     */
    @Override public final int startDownload(DownloadInfo info) {
        Logger.debug("TKD_DOWN::Manager", "START_DOWNLOAD called with: downloadInfo = [" + info + "]");
        // Null info is rejected with -10026 before info.url is read.
        if(info == null) {
            Logger.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10026]");
            return -10026;
        }
        int checkResult = checkUrl(info.url);
        if(checkResult != 0) {
            return checkResult;
        }

        // A 0 return only means the request was queued. Whether a task is created, restarted,
        // resumed or left alone is decided later on the scheduler and is not reported here.
        startTask(info);

        return 0;
    }

    /**
     * 下载任务执行，相同URL会去重：如果任务不存在，则会新建一个下载任务，否则按任务状态恢复或重新下载
     *
     * @param url the url of the download
     * @return 0 表示已提交，否则为错误码
     */
    @Override public final int startDownload(String url) {
        Logger.debug("TKD_DOWN::Manager", "START_DOWNLOAD called with: url = [" + url + "]");
        int checkResult = checkUrl(url);
        if (checkResult != 0) {
            return checkResult;
        }

        // A bare URL becomes a DownloadInfo with the builder's defaults and then follows the same
        // path as startDownload(DownloadInfo).
        DownloadInfo newInfo = new DownloadInfo.Builder(url).build();
        startTask(newInfo);

        return 0;
    }
}
