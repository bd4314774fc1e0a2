/*
 * Runs submitted AsyncTasks one at a time on a single shared background thread. It also maps task
 * ids to progress views held by soft reference. publishProgress updates a registered ProgressBar,
 * showing it while progress is between 0 and 100 and hiding it from 100 on. Ids that are unknown
 * or whose view was reclaimed are ignored.
 */
package com.torvonor.campusshopping.track;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProgressHandler {
	/**
	 * Entries are never removed in this class; a reclaimed view just makes publishProgress return
	 * early.
	 */
	private static Map<String, SoftReference<View>> _progressViewMap = new HashMap<String, SoftReference<View>>();
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static ExecutorService getExecutorService() {
		return executor;
	}

	public static void submitAsyncTask(AsyncTask<Object, ?, ?> at, Object... objects) {
		at.executeOnExecutor(executor, objects);
	}

	public static void addViewInProgress(String taskId, View v) {
		_progressViewMap.put(taskId, new SoftReference<View>(v));
	}

	/**
	 * Changes a view, so it should run on the UI thread, for example from an AsyncTask's progress
	 * callback.
	 */
	public static void publishProgress(final String taskId, final int progress) {
		SoftReference<View> ref = _progressViewMap.get(taskId);
		if (ref == null || ref.get() == null) {
			return;
		}
		View proview = ref.get();
		if (proview instanceof ProgressBar) {
			((ProgressBar) proview).setProgress(progress);
			// Progress of 0 or less updates the bar value but leaves its visibility unchanged.
			if (progress > 0 && progress < 100) {
				((ProgressBar) proview).setVisibility(View.VISIBLE);
			} else if (progress >= 100) {
				((ProgressBar) proview).setVisibility(View.GONE);
			}
		}
	}
}
