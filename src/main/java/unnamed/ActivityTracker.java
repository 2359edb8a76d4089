/*
 * Keeps a single app-wide record of the activity last passed to setCurrentActivity. The activity
 * is held only weakly, so once it has been garbage-collected getCurrentActivity returns null.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示的activity
 */
public class ActivityTracker {

	private static ActivityTracker instance = new ActivityTracker();

	/**
	 * Null until setCurrentActivity is first called; getCurrentActivity handles both that case and
	 * a collected activity.
	 */
	private WeakReference<Activity> currentActivity;

	public static ActivityTracker getInstance() {
		return instance;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	public Activity getCurrentActivity() {
		return currentActivity == null ? null : currentActivity.get();
	}
}
