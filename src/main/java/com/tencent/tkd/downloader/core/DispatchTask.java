/*
 * Runnable posted by CallbackThread.dispatch that logs one status change and passes it to a copy
 * of the current listeners.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.utils.Logger;

final class DispatchTask implements Runnable {
	final CallbackThread owner;
	final DownloadStatus status;
	final DownloadTaskInfo info;

	DispatchTask(CallbackThread owner,
				 DownloadStatus status,
				 DownloadTaskInfo info) {
		this.owner = owner;
		this.status = status;
		this.info = info;
	}

	@Override
	public final void run() {
		if(status == DownloadStatus.PROGRESS) {
			int newProgress = info.progress;
			Integer lastProgressObj = owner.progressByTask.get(info.taskId);
			// Progress logs are throttled to one per 10% bucket. With a stored bucket of 3,
			// progress 38 gives 3 and is skipped, while 41 gives 4, is logged, and stores 4.
			if(lastProgressObj == null || (newProgress/10) > lastProgressObj) {
				Logger.debug("TKD_DOWN::CallDispatcher",
						"PROGRESS_CHANGE status=[" + status + "]" +
								", TASK_ID=[" + info.taskId + "]" +
								", name=[" + info.fileName + "]" +
								", progress=[" + newProgress + "]");
				owner.progressByTask.put(info.taskId, newProgress/10);
			}
		} else {
			Logger.debug("TKD_DOWN::CallDispatcher",
					"STATE_CHANGE status=[" + status + "]" +
							", TASK_ID=[" + info.taskId + "]" +
							", name=[" + info.fileName + "]");
			// Any status other than PROGRESS clears the task's bucket, so the next PROGRESS for
			// that task is logged again.
			owner.progressByTask.remove(info.taskId);
		}
		synchronized(owner.listeners) {
			// Listeners are copied under the lock and called outside it, so a callback that adds
			// or removes a listener changes the live list, not the one being iterated.
			owner.snapshot.clear();
			owner.snapshot.addAll(owner.listeners);
		}
		CallbackThread.notifyListeners(status, info, owner.snapshot);
	}
}
