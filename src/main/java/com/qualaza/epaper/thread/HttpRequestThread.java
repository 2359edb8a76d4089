/*
 * Starts a request on a new thread and keeps the last runnable in a static field, so stop() flags
 * only the most recently started request.
 */
package com.qualaza.epaper.thread;

import com.qualaza.epaper.listener.HttpRequestListener;

public class HttpRequestThread {
	private static HttpRunnable1 httpRunnable;

	
	public static void startThread(String url,String requestMethod,
			HttpRequestListener listener) {
		httpRunnable = new HttpRunnable1(url, requestMethod,listener);
		Thread thread = new Thread(httpRunnable);
		thread.start();
	}

	public static void stop() {
		if(httpRunnable!=null){
			httpRunnable.stop();
		}		
	}

}
