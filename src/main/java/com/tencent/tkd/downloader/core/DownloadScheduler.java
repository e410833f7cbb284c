/*
 * Runs one background HandlerThread that owns the queue of waiting tasks and the list of active
 * download runners, and decides which task runs next. Public calls, network-switch events and
 * runner callbacks are all posted onto this thread, so both lists are only changed there and need
 * no locks. A task starts a runner at once if it is HIGH or a non-HIGH slot is free under the
 * concurrency limit; otherwise it waits in pendingTasks. Whenever a runner ends, or a task is
 * paused, removed or restarted, scheduleNextTask pulls more tasks from the queue's head. At start
 * and on network changes, unfinished tasks are reloaded from the store and filtered by each task's
 * NetworkPolicy.
 */
package com.tencent.tkd.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadPriority;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.env.DownloadEnvironment;
import com.tencent.tkd.downloader.db.DownloadStore;
import com.tencent.tkd.downloader.network.NetworkMonitor;
import com.tencent.tkd.downloader.network.NetworkType;
import com.tencent.tkd.downloader.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class DownloadScheduler extends HandlerThread implements IDownloadRunner.Callback, TaskScheduler, NetworkMonitor.NetworkSwitchListener {

    private static final String TAG = "TKD_DOWN::DownScheduler";

    private final NetworkMonitor networkMonitor;

    private final DownloadStore taskDatabase;

    private final DownloadEnvironment environment;

    /**
     * Assigned in the constructor after the thread starts. postToHandler silently drops a runnable
     * while this is still null.
     */
    private Handler handler;

    /**
     * Limit on running runners whose task is not HIGH. HIGH tasks are not counted and may push the
     * total above it.
     */
    private final int maxConcurrentCount;

    private final CallbackDispatcher statusNotifier;

    /**
     * Runners that have been started, in start order. Entries leave through takeRunner,
     * destroyRunner or the mobile-network pause.
     */
    private final LinkedList<IDownloadRunner> runningRunners = new LinkedList<>();

    /**
     * Tasks waiting for a slot. The list is sorted with taskComparator after bulk loads, but
     * requeueTask appends at the tail without sorting.
     */
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();

    private final Comparator<DownloadTask> taskComparator = new TaskComparator();


    DownloadScheduler(DownloadEnvironment environment, DownloadStore taskDatabase) {
        super("down_sdl", -1);

        this.environment = environment;
        this.taskDatabase = taskDatabase;
        this.maxConcurrentCount = environment.getMaxConcurrentCount();
        this.statusNotifier = environment.getStatusNotifier();
        this.networkMonitor = environment.getNetworkMonitor();

        networkMonitor.addListener(this);
        Logger.log(TAG, "DownloadScheduler() init");
        // start() must come before getLooper(), which blocks until the thread's looper exists. The
        // handler built on that looper is what serializes all later work.
        start();
        this.handler = new Handler(getLooper());
        // The first load of unfinished tasks is posted, so it runs on the scheduler thread like
        // every other list change.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "loadAllNonFinishList ...");
                loadAllNonFinishList();
            }
        });
    }

    private void loadAllNonFinishList() {
        // Rebuilds the queue from unfinished tasks in the store: HIGH tasks start immediately, and
        // the rest are sorted and handed to scheduleNextTask.
        List<DownloadTask> taskList = taskDatabase.getUnfinishedTasks();
        Logger.log(TAG, "loadAllNonFinishList size:[" + (taskList == null ? 0 : taskList.size()) + "]");
        if (taskList != null) {
            NetworkType networkType = networkMonitor.getNetworkType();
            boolean isMobileConnected = networkType == NetworkType.MOBILE;
            boolean isWifiConnected = networkType == NetworkType.WIFI || networkType == NetworkType.QUEEN;

            List<DownloadTask> highPriorityTaskList = new ArrayList<>();
            for (DownloadTask task : taskList) {

                NetworkPolicy networkPolicy = task.getNetworkPolicy();
                // On WIFI or QUEEN every task is accepted. On MOBILE only ALL_NETWORK tasks are
                // accepted, and the others are marked PAUSE without a dispatch. With any other
                // network type no task is queued or started.
                if (isWifiConnected) {
                    // HIGH tasks bypass the queue and start in the loop below; the others wait in
                    // pendingTasks.
                    if (task.getPriority() == DownloadPriority.HIGH) {
                        highPriorityTaskList.add(task);
                    } else {
                        pendingTasks.add(task);
                    }
                } else if (isMobileConnected) {
                    if (networkPolicy == NetworkPolicy.ALL_NETWORK) {
                        if (task.getPriority() == DownloadPriority.HIGH) {
                            highPriorityTaskList.add(task);
                        } else {
                            pendingTasks.add(task);
                        }
                    } else {
                        task.setDownloadStatus(DownloadStatus.PAUSE);
                    }
                }
            }

            Collections.sort(pendingTasks, taskComparator);

            Logger.log(TAG, "loadAllNonFinishList [HIGH] = " + highPriorityTaskList);
            Logger.log(TAG, "loadAllNonFinishList [NORMAL] =" + pendingTasks);

            if (!highPriorityTaskList.isEmpty()) {
                for (DownloadTask task : highPriorityTaskList) {
                    startRunner(task);
                }
            }

            // Runs after the HIGH runners exist, but those are not counted by hasFreeSlot, so
            // normal tasks can still fill every slot.
            scheduleNextTask();
        }
    }

    private void scheduleNextTask() {
        NetworkType networkType = networkMonitor.getNetworkType();
        Logger.log(TAG, "scheduleNextDownloadTask: network=[" + networkType + "], " +
                "running=[" + runningRunners.size() + "], pending=[" + pendingTasks.size() + "]");

        // With no network nothing starts, and queued tasks stay where they are.
        if (networkType == NetworkType.NO_NETWORK) {
            return;
        }

        // Takes the head while it is HIGH or a slot is free. The first head that fits neither case
        // ends the loop, even if later tasks would fit. For example, with maxConcurrentCount 2 and
        // two non-HIGH runners active, a HIGH head still starts, but a non-HIGH head waits for the
        // next call.
        while (true) {
            DownloadTask task = pendingTasks.peekFirst();

            if (task != null &&
                    (task.getPriority() == DownloadPriority.HIGH ||
                            hasFreeSlot())) {
                pendingTasks.remove(task);

                startRunner(task);
            } else {
                return;
            }
        }

    }

    @Override
    public void startDownloadTask(final DownloadTask task) {
        Logger.log(TAG, "startDownloadTask: " + task);
        // CREATE is dispatched on the caller's thread before any scheduling. The actual start then
        // goes through resumeTask on the scheduler thread.
        statusNotifier.dispatch(DownloadStatus.CREATE, task);

        postToHandler(new Runnable() {
            @Override
            public void run() {
                boolean force = false;
                resumeTask(task, force);
            }
        });
    }

    /**
     * Finds the runner whose task id matches, removes it from runningRunners and returns it.
     * Returns null when the task has no runner, for example when it is only queued or idle.
     */
    private IDownloadRunner takeRunner(DownloadTask task) {
        Iterator<IDownloadRunner> iterator = runningRunners.iterator();

        while (iterator.hasNext()) {
            final IDownloadRunner runner = iterator.next();
            if (runner.getDownloadTask().getTaskId() == task.getTaskId()) {
                iterator.remove();
                return runner;
            }
        }
        return null;
    }

    /**
     * The runner may already have been removed by takeRunner or the mobile-network pause; in that
     * case remove() finds nothing.
     */
    private void destroyRunner(IDownloadRunner runner) {
        runner.destroy();
        runningRunners.remove(runner);
    }

    @Override
    public void resumeDownloadTask(final DownloadTask task) {
        Logger.log(TAG, "resumeDownloadTask() called with: task = [" + task + "]");
        postToHandler(new Runnable() {
            @Override
            public void run() {
                boolean force = false;
                resumeTask(task, force);
            }
        });
    }

    /**
     * force is false at both call sites here. No network, or a WIFI or ONLY_WIFI task on mobile, pauses
     * the task with NO_NETWORK. Otherwise it starts now if HIGH or a slot is free, else it waits
     * in the queue.
     */
    private void resumeTask(DownloadTask task, boolean force) {
        DownloadPriority priority = task.getPriority();
        NetworkType networkType = networkMonitor.getNetworkType();

        if (!force &&
                (networkType == NetworkType.NO_NETWORK
                        || networkType == NetworkType.MOBILE && task.getNetworkPolicy() != NetworkPolicy.ALL_NETWORK)) {
            // The task is not kept in the queue, so a later resume or network switch has to bring
            // it back.
            task.setPauseReason(PauseReason.NO_NETWORK);
            task.setDownloadStatus(DownloadStatus.PAUSE);
            statusNotifier.dispatch(DownloadStatus.PAUSE, task);
        } else if (priority == DownloadPriority.HIGH || hasFreeSlot()) {

            startRunner(task);

        } else {
            // Moves the task to WAITING and appends it to the tail. scheduleNextTask then retries
            // the head, which may be a HIGH task.
            task.setPauseReason(PauseReason.NONE);
            task.setDownloadStatus(DownloadStatus.WAITING);
            statusNotifier.dispatch(DownloadStatus.WAITING, task);
            requeueTask(task);
            scheduleNextTask();
        }
    }

    private void startRunner(DownloadTask task) {
        // A runner already attached to the task is reused. Otherwise a SliceDownloadRunner is
        // built from the slice records stored under this task id.
        IDownloadRunner preBuildRunner = task.getDownloadRunner();
        if (preBuildRunner == null) {
            final IDownloadRunner runner;
            List sliceList = taskDatabase.getSlices(task.getTaskId());

            Logger.log(TAG, "[START_RIGHT_NOW] called with: task = [" + task + "], sliceList = [" + sliceList + "]");

            try {
                runner = new SliceDownloadRunner(task, sliceList, environment, taskDatabase);
                // The runner joins runningRunners and gets its callback before start(), so slot
                // counting, takeRunner and early callbacks all see it. If construction throws,
                // nothing is added and the exception is only printed.
                runningRunners.addLast(runner);
                runner.setCallback(this);
                runner.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            runningRunners.addLast(preBuildRunner);
            preBuildRunner.setCallback(this);
            preBuildRunner.start();
        }

    }

    @Override
    public void pauseDownloadTask(final DownloadTask task, final PauseReason reason) {
        Logger.log(TAG, "pauseDownloadTask() called with: task = [" + task + "], reason = [" + reason + "]");
        // A COMPLETE task is ignored right away, on the caller's thread.
        if (task.getDownloadStatus() == DownloadStatus.COMPLETE) {
            // already done
            Logger.log(TAG, "pauseDownloadTask() [ignore reason: COMPLETE] called with: task = [" + task + "] ");
            return;
        }

        postToHandler(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = takeRunner(task);
                task.setPauseReason(reason);
                // Without a runner, the task was queued or idle, so it leaves the queue and PAUSE
                // is dispatched here. With a runner, only the status is set here, and the runner
                // is paused with the given reason, which later arrives in onRunnerPause.
                if (runner == null) {
                    pendingTasks.remove(task);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                    statusNotifier.dispatch(DownloadStatus.PAUSE, task);
                } else {
                    runner.pause(reason);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                }
                // The pause may have freed a slot for a queued task.
                scheduleNextTask();
            }
        });
    }

    @Override
    public void removeDownloadTask(final DownloadTask task) {
        Logger.log(TAG, "removeDownloadTask() called with: task = [" + task + "]");

        postToHandler(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = takeRunner(task);
                // A running task is paused with REMOVE, and onRunnerPause deletes it once the
                // runner stops. A queued or idle task is deleted at once.
                if (runner != null) {
                    runner.pause(PauseReason.REMOVE);
                } else {
                    pendingTasks.remove(task);
                    deleteTask(task);
                }
                scheduleNextTask();
            }
        });
    }

    @Override
    public void restartDownloadTask(final DownloadTask task) {
        Logger.log(TAG, "restartDownloadTask() called with: task = [" + task + "]");
        postToHandler(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = takeRunner(task);
                // Works like removal: a running task is paused with RESTART and restarted in
                // onRunnerPause; otherwise it is restarted here.
                if (runner != null) {
                    runner.pause(PauseReason.RESTART);
                } else {
                    pendingTasks.remove(task);
                    restartTask(task);
                }
                scheduleNextTask();
            }
        });
    }

    /**
     * Resets the status, the store record, the in-memory task and the file, in that order. It then
     * appends the task to the queue so a following scheduleNextTask can start it again.
     */
    private void restartTask(DownloadTask task) {
        //update status
        task.setDownloadStatus(DownloadStatus.RESTART);
        statusNotifier.dispatch(DownloadStatus.RESTART, task);

        //reset database
        taskDatabase.resetTaskRecord(task.getTaskId());

        //reset task self
        task.resetTask();

        //delete file
        task.removeTaskFile();

        //queue again
        requeueTask(task);
    }

    private void deleteTask(DownloadTask task) {
        // DELETE is dispatched before the store record and the file are removed. The task is not
        // queued again.
        task.setDownloadStatus(DownloadStatus.DELETE);
        statusNotifier.dispatch(DownloadStatus.DELETE, task);

        taskDatabase.deleteTask(task.getTaskId());
        task.removeTaskFile();
    }

    @Override
    public void onNetworkSwitch(final NetworkType networkType) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "onNetworkSwitch: [" + networkType + "]");
                // NO_NETWORK pauses everything, and MOBILE keeps only ALL_NETWORK tasks. WIFI or
                // QUEEN reloads all unfinished tasks, but only when the environment allows auto
                // resume. Any other type does nothing.
                if (networkType == NetworkType.NO_NETWORK) {
                    pauseAllForNoNetwork();
                } else if (networkType == NetworkType.MOBILE) {
                    pauseForMobileNetwork();
                } else if (networkType == NetworkType.WIFI || networkType == NetworkType.QUEEN) {
                    if (environment.isAutoResumeAllowed()) {
                        resumeAllForWifi();
                    } else {
                        Logger.log(TAG, "onNetworkSwitch(): do not allow auto resume by WiFi.");
                    }
                }
            }
        });
    }

    private void pauseAllForNoNetwork() {
        Logger.log(TAG, "pauseAllTasksCauseByNoNetwork() called");
        PauseReason reason = PauseReason.NO_NETWORK;
        // Runners are paused with NO_NETWORK but stay in runningRunners here. onRunnerPause
        // removes them later and, for this reason, does not reschedule.
        for (IDownloadRunner runner : runningRunners) {
            if (runner != null) {
                runner.pause(reason);
            }
        }
        for (DownloadTask task : pendingTasks) {
            if (task != null) {
                task.setPauseReason(reason);
                task.setDownloadStatus(DownloadStatus.PAUSE);
                statusNotifier.dispatch(DownloadStatus.PAUSE, task);
            }
        }
        // Queued tasks get PAUSE dispatched and the queue is emptied, so only a later reload from
        // the store brings them back.
        pendingTasks.clear();
    }

    private void resumeAllForWifi() {
        // The queue is rebuilt from scratch from the store's unfinished tasks, minus any whose id
        // matches a running runner's task, so a task is not started twice.
        pendingTasks.clear();

        Map<Integer, DownloadTask> mapRuningTask = new HashMap<>();
        for (IDownloadRunner runner : runningRunners) {
            if (null == runner) {
                continue;
            }
            DownloadTask task = runner.getDownloadTask();
            if (null == task) {
                continue;
            }
            mapRuningTask.put(task.getTaskId(), task);
        }

        List<DownloadTask> list = taskDatabase.getUnfinishedTasks();

        if (null != list) {
            if (!mapRuningTask.isEmpty()) {
                Iterator<DownloadTask> iter = list.iterator();
                while (iter.hasNext()) {
                    DownloadTask task = iter.next();
                    if (null != task && mapRuningTask.containsKey(task.getTaskId())) {
                        iter.remove();
                        Logger.log(TAG, "resumeAllTasksCauseByWifi() skip task:" + task);
                    }
                }

            }

            pendingTasks.addAll(list);
        }

        Logger.log(TAG, "resumeAllTasksCauseByWifi() list:" + list);

        // Sorting restores priority order before slots are filled.
        Collections.sort(pendingTasks, taskComparator);

        scheduleNextTask();
    }

    private void pauseForMobileNetwork() {
        Logger.log(TAG, "pauseTaskListCauseByMobileNetwork() called");
        Iterator<IDownloadRunner> iterator = runningRunners.iterator();

        List<DownloadTask> allNetworkTasks = new LinkedList<>();
        List<DownloadTask> wifiTasks = new LinkedList<>();
        List<DownloadTask> onlyWifiTasks = new LinkedList<>();

        // Every runner is paused with AUTO_PAUSE and dropped from runningRunners here, including
        // ALL_NETWORK ones. Those are collected so they can run again through the queue.
        while (iterator.hasNext()) {
            IDownloadRunner runner = iterator.next();
            if (runner != null) {
                runner.pause(PauseReason.AUTO_PAUSE);
                DownloadTask task = runner.getDownloadTask();
                // collect ALL_NETWORK task
                if (task != null && task.getNetworkPolicy() == NetworkPolicy.ALL_NETWORK) {
                    allNetworkTasks.add(task);
                }
            }
            iterator.remove();
        }

        //check pending tasks
        for (DownloadTask task : pendingTasks) {
            // Queued tasks that are not ALL_NETWORK are paused with a PAUSE dispatch; ALL_NETWORK
            // ones are kept.
            if (task.getNetworkPolicy() != NetworkPolicy.ALL_NETWORK) {
                task.setPauseReason(PauseReason.AUTO_PAUSE);
                task.setDownloadStatus(DownloadStatus.PAUSE);
                statusNotifier.dispatch(DownloadStatus.PAUSE, task);
            } else {
                allNetworkTasks.add(task);
            }
        }

        List<DownloadTask> taskList = taskDatabase.getUnfinishedTasks();
        if (taskList != null) {
            for (DownloadTask task : taskList) {
                NetworkPolicy networkPolicy = task.getNetworkPolicy();
                // Store entries add ALL_NETWORK tasks not already collected. contains() relies on
                // DownloadTask.equals to spot duplicates.
                if (networkPolicy == NetworkPolicy.ALL_NETWORK
                        && !allNetworkTasks.contains(task)) {
                    allNetworkTasks.add(task);
                } else if (networkPolicy == NetworkPolicy.WIFI) {
                    wifiTasks.add(task);
                } else if (networkPolicy == NetworkPolicy.ONLY_WIFI) {
                    onlyWifiTasks.add(task);
                }
            }
        }

        // After this the queue holds only ALL_NETWORK tasks, sorted, before scheduleNextTask
        // starts as many as fit.
        pendingTasks.clear();
        pendingTasks.addAll(allNetworkTasks);

        Collections.sort(pendingTasks, taskComparator);

        scheduleNextTask();
    }

    @Override
    public void onRunnerOk(IDownloadRunner downloadRunner, final DownloadTask task) {
        Logger.log(TAG, "onRunnerOk() called task = [" + task + "]");
        final IDownloadRunner runner = downloadRunner;
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // A finished runner gives up its slot on the scheduler thread before the queue is
                // polled.
                destroyRunner(runner);
                scheduleNextTask();
            }
        });

    }

    @Override
    public void onRunnerFailed(final IDownloadRunner downloadRunner, final DownloadTask task, DownloadErrorDetail errorDetail) {
        Logger.log(TAG, "onRunnerFailed() called task = [" + task + "], error = [" + errorDetail + "]");

        postToHandler(new Runnable() {
            @Override
            public void run() {
                // A failed runner is handled like a finished one here: its slot is freed and the
                // queue is polled.
                destroyRunner(downloadRunner);
                scheduleNextTask();
            }
        });

    }

    @Override
    public void onRunnerPause(final IDownloadRunner downloadRunner, final DownloadTask task, final PauseReason reason) {
        Logger.log(TAG, "onRunnerPause() called task = [" + task + "], reason = [" + reason + "]");

        postToHandler(new Runnable() {
            @Override
            public void run() {
                destroyRunner(downloadRunner);
                // A NO_NETWORK pause only removes the runner and does not reschedule. REMOVE and
                // RESTART complete the delete or restart that waited for the runner to stop. Every
                // other reason, such as AUTO_PAUSE, just frees the slot and reschedules.
                if (reason != PauseReason.NO_NETWORK) {
                    if (reason == PauseReason.REMOVE) {
                        deleteTask(task);
                    } else if (reason == PauseReason.RESTART) {
                        restartTask(task);
                    }
                    scheduleNextTask();
                }
            }
        });
    }

    @Override
    public void post(Runnable runnable) {
        // Lets other components run work on the scheduler thread, serialized with every queue and
        // runner change.
        postToHandler(runnable);
    }

    // runs inline on the scheduler thread, otherwise posts to it
    private void postToHandler(Runnable runnable) {
        // Read once into a local, so the null check and the use see the same handler.
        Handler _handler = handler;
        if (_handler != null) {
            if (_handler.getLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                _handler.post(runnable);
            }
        }
    }

    private void requeueTask(DownloadTask task) {
        // Removing first keeps the task in the queue at most once. It goes to the tail without
        // re-sorting.
        pendingTasks.remove(task);
        pendingTasks.addLast(task);
    }

    private boolean hasFreeSlot() {
        // Counts only runners whose task is not HIGH. For example, with a limit of 3 and one HIGH
        // plus two non-HIGH runners, the count is 2 and a slot is free. The loop iterates over a
        // copy of the list.
        int noHighTaskCount = 0;
        List<IDownloadRunner> runners = new ArrayList<>(runningRunners);
        for (IDownloadRunner runner : runners) {
            if (null == runner) {
                continue;
            }
            DownloadTask task = runner.getDownloadTask();
            if (null == task) {
                continue;
            }
            if (task.getPriority() != DownloadPriority.HIGH) {
                noHighTaskCount++;
            }
        }
        return noHighTaskCount < maxConcurrentCount;
    }


    /**
     * Orders tasks by ascending priority value, then by ascending create time, so within one
     * priority older tasks come first. Ties return 0, and Collections.sort, being stable, keeps
     * their existing order.
     */
    static final class TaskComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            DownloadTask leftTask = (DownloadTask) lhs;
            DownloadTask rightTask = (DownloadTask) rhs;

            if (leftTask.getPriority() == rightTask.getPriority()) {
                if (leftTask.getCreateTime() > rightTask.getCreateTime()) {
                    return 1;
                } else if (leftTask.getCreateTime() == rightTask.getCreateTime()) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                int leftPriority = leftTask.getPriority().getValue();
                int rightPriority = rightTask.getPriority().getValue();
                return leftPriority > rightPriority ? 1 : (leftPriority == rightPriority ? 0 : -1);
            }
        }
    }
}
