/*
 * Runs a GET, or a POST with no parameters, and passes the result to the listener unless stop()
 * was called before the request returned.
 */
package com.qualaza.epaper.thread;

import android.annotation.SuppressLint;

import com.qualaza.epaper.listener.HttpRequestListener;
import com.qualaza.epaper.util.OkHttp;

import java.io.IOException;

public class HttpRunnable1 implements Runnable {
	private String url;
	private String requestMethod;
	private boolean stop;
	private HttpRequestListener listener;

	public HttpRunnable1(String url,String requestMethod, HttpRequestListener listener) {
		this.url = url;
		this.requestMethod = requestMethod;
		this.listener = listener;
	}

	public void stop() {
		stop = true;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void run() {
		listener.onStart();
		String requestResult = null;
		try {
			if ("get".equals(requestMethod.toLowerCase())) {
				requestResult = OkHttp.get(url);	
			}else {
				requestResult = OkHttp.post(url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// stop does not interrupt the request; it only withholds onFinish, and onStart has already
		// fired by then.
		if (!stop) {
			listener.onFinish(requestResult);
		}else {
			System.out.println("----------- runnable stop");
		}
	}
}
