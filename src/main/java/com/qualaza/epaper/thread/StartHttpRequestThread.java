/*
 * Starts each request on a fresh thread and keeps no reference to it, so these requests cannot be
 * stopped afterwards.
 */
package com.qualaza.epaper.thread;

import com.qualaza.epaper.listener.HttpRequestListener;
import com.qualaza.epaper.object.HttpRequestParams;

public class StartHttpRequestThread {
	public static void startThread(HttpRequestParams httpRequest,HttpRequestListener listener) {
		HttpRunnable httpRunnable = new HttpRunnable(httpRequest,listener);
		Thread thread = new Thread(httpRunnable);
		thread.start();
	}
}
