package com.zennenor.android.rasmobile.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread with its own Looper. Posted tasks run on it one at a time, in the order they
 * were posted, and may show toasts because the thread has a Looper.
 */
public class WorkerThread extends HandlerThread {
	private Handler handler = null;

	public WorkerThread() {
		super(WorkerThread.class.getSimpleName());
	}

	// Must be called after start(). getLooper() waits until the thread has prepared its Looper.
	public synchronized void post(Runnable task) {
		if (handler == null) {
			handler = new Handler(getLooper());
		}
		handler.post(task);
	}
}
