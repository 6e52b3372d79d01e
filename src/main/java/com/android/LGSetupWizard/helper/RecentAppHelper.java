/*
 * Removes recent tasks through ActivityManager. clearAllRecentApps fetches up to ten recent tasks
 * and removes each one by id, calling removeTask through reflection. On API level 21 or lower it
 * uses the two-argument form with a flag; above that it uses the one-argument form. The flag is 0
 * for document tasks and, at level 21 or lower, the value of the REMOVE_TASK_KILL_PROCESS field
 * read reflectively. Reflection failures are printed and count as not removed.
 */
package com.android.LGSetupWizard.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RecentAppHelper {

	private static final String TAG = "[Setup]" + RecentAppHelper.class.getSimpleName();

	private Context mContext = null;

	public RecentAppHelper(Context context) {
		mContext = context;
	}

	public void clearAllRecentApps() {
		Log.v(TAG, "[clearAllRecentApps]");

		List<ActivityManager.RecentTaskInfo> recentTasks = getRecentTasks();
		if (recentTasks != null) {
			for (ActivityManager.RecentTaskInfo taskInfo : recentTasks) {
				// A task counts as a document when its base intent carries
				// FLAG_ACTIVITY_NEW_DOCUMENT, and such tasks get flag 0.
				boolean isDocument = ((taskInfo.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) == Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				int removeFlag = 0;
				if (!isDocument) {
					removeFlag = getRemoveFlag();
				}
				Log.v(TAG, "[clearAllRecentApps]id = " + taskInfo.persistentId + ", flag = " + removeFlag);
				// The boolean result is not checked, so a failed removal just moves on to the next
				// task.
				removeTask(taskInfo.persistentId, removeFlag);
			}
		}
	}

	private static final int ANDROID_LOLLIPOP = Build.VERSION_CODES.LOLLIPOP;

	private int getRemoveFlag() {
		int removeFlag = 0;
		// Above level 21 the flag stays 0, since removeTaskAfterLMR1 takes no flag.
		if (Build.VERSION.SDK_INT <= ANDROID_LOLLIPOP) {
			removeFlag = getRemoveFlagForL();
		}
		return removeFlag;
	}

	//API LEVEL 21
	private int getRemoveFlagForL() {
		// Stays -1 when the field is missing or is neither int nor long; a long value is narrowed
		// to int.
		int removeFlag = -1;

		try {
			Class<?> clazz = Class.forName("android.app.ActivityManager");
			Field field = clazz.getField("REMOVE_TASK_KILL_PROCESS");
			Class<?> returnType = field.getType();

			if (returnType == int.class) {
				removeFlag = field.getInt(null);
			} else if (returnType == long.class) {
				removeFlag = (int) field.getLong(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return removeFlag;
	}

	private boolean removeTask(int taskId, int removeFlag) {
		return (Build.VERSION.SDK_INT <= ANDROID_LOLLIPOP) ? removeTaskForL(taskId, removeFlag) : removeTaskAfterLMR1(taskId);
	}

	//API Level 21
	private boolean removeTaskForL(int taskId, int removeFlag) {
		// Returns false when the service is missing; reflection failures, including a missing
		// method, are caught below and also leave false.
		boolean result = false;
		ActivityManager activityMgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		if (activityMgr == null) {
			return result;
		}

		try {
			Class<?> cls = Class.forName("android.app.ActivityManager");
			Class<?>[] types = new Class[2];
			types[0] = int.class;
			types[1] = int.class;

			Method m = cls.getMethod("removeTask", types);
			m.setAccessible(true);

			result = (Boolean) m.invoke(activityMgr, taskId, removeFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	private boolean removeTaskAfterLMR1(int taskId) {
		boolean result = false;
		ActivityManager activityMgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityMgr == null) {
			return result;
		}
		try {
			Class<?> cls = Class.forName("android.app.ActivityManager");
			Class<?>[] types = new Class[1];
			Method m = null;
			types[0] = int.class;
			m = cls.getMethod("removeTask", types);
			m.setAccessible(true);
			result = (Boolean) m.invoke(activityMgr, taskId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private List<ActivityManager.RecentTaskInfo> getRecentTasks() {
		List<ActivityManager.RecentTaskInfo> recentTasks = null;
		ActivityManager activityMgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityMgr == null) {
			return recentTasks;
		}

		// At most 10 tasks are fetched, so each call clears only those; excluded tasks are
		// included and unavailable ones are skipped.
		recentTasks = activityMgr.getRecentTasks(10,
				ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE);

		// A null reply becomes an empty list, so callers see null only when the service is
		// missing.
		if (recentTasks == null) {
			recentTasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		} else {
			int size = recentTasks.size();
			Log.v(TAG, "[getRecentTasks]" + size + " item(s).");
		}
		return recentTasks;
	}
}
