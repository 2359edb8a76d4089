/*
 * Stand-in for Baidu Mobile Statistics' StatService (com.baidu.mobstat.StatService). The served
 * mtj-sdk 4.0.7.6 jar cannot be loaded by a JVM (its class files lack the stack map frames the
 * verifier needs), and page and event statistics go to Baidu's servers, which are not rebuilt.
 * The calls the app makes are accepted and only logged.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	private StatService() {
	}

	public static synchronized void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static synchronized void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	public static synchronized void onResume(Fragment fragment) {
		Log.d(TAG, "onResume " + fragment.getClass().getSimpleName());
	}

	public static synchronized void onPause(Fragment fragment) {
		Log.d(TAG, "onPause " + fragment.getClass().getSimpleName());
	}

	public static synchronized void onPageStart(Context context, String pageName) {
		Log.d(TAG, "onPageStart " + pageName);
	}

	public static synchronized void onPageEnd(Context context, String pageName) {
		Log.d(TAG, "onPageEnd " + pageName);
	}

	public static synchronized void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}
}
