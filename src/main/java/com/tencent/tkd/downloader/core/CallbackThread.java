/*
 * Delivers download status changes to registered listeners on one background HandlerThread.
 * dispatch converts the task to a DownloadTaskInfo on the caller's thread and posts a
 * DispatchTask. That task runs on this looper and uses the listener list, its snapshot and the
 * per-task progress map held here.
 */
package com.tencent.tkd.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调线程
 * 回调核心
 *
 */
public final class CallbackThread extends 
HandlerThread implements CallbackDispatcher {
	private final TaskFactory infoMapper = new DefaultTaskFactory();
	final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	private Handler handler;
	final List<DownloadListener> snapshot = new ArrayList<DownloadListener>();

	private CallbackThread() {
		// 生成独立的回调线程
		super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
		// start() must come before getLooper(), which waits until the started thread has prepared
		// its looper; the Handler then queues work onto that thread.
		start();
		handler = new Handler(this.getLooper());
	}

	private static final class Holder {
		/**
		 * The holder class creates the instance, and so starts the thread, only on the first
		 * getInstance call.
		 */
		private static CallbackThread INSTANCE = new CallbackThread();
	}

	/**
	 * 设计为单例
	 * @return CallbackThread 单例
	 */
	public static CallbackThread getInstance() {
		return Holder.INSTANCE;
	}

	static void notifyListeners(DownloadStatus status, DownloadTaskInfo info, List<DownloadListener> listeners) {
		for(DownloadListener listener : listeners) {
			listener.onDownloadStatusChanged(status, info);
		}
	}

	/*
	 * INPUT_DISPATCH
     */

	@Override
	public final void addListener(DownloadListener listener) {
	    synchronized (listeners) {
            // Null and already-registered listeners are ignored, so each listener appears in the
            // list at most once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
	}

	@Override
	public final void dispatch(DownloadStatus status, DownloadTask task){
        handler.post(new DispatchTask(this, status, infoMapper.toTaskInfo(task)));
	}

	@Override
	public final void removeListener(DownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
	}

    /*
	 * END_DISPATCH
     */

    /**
	 * 按任务记录上次打印日志时的进度（以10%为单位）
     */
	final SparseArray<Integer> progressByTask = new SparseArray<Integer>();
}
