/*
 * Performs one HTTP request described by HttpRequestParams on whatever thread runs it and reports
 * through the listener. run calls onStart, then sends a GET when the method is "get" in any letter
 * case and otherwise a POST with the params. It then calls onFinish on that same thread.
 */
package com.qualaza.epaper.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.qualaza.epaper.listener.HttpRequestListener;
import com.qualaza.epaper.object.HttpRequestParams;
import com.qualaza.epaper.util.OkHttp;

import java.io.IOException;
import java.util.Map;

public class HttpRunnable implements Runnable {
	private Context context;
	private String url;
	private Map<String, String> params;
	private String requestMethod;
	private Handler handler;
	private int what;
	private String saveFileName;
	private HttpRequestListener listener;

	public HttpRunnable(HttpRequestParams httpRequest,
	 HttpRequestListener listener) {
		this.context = httpRequest.getContext();
		this.url = httpRequest.getUrl();
		this.params = httpRequest.getParams();
		this.requestMethod = httpRequest.getRequestMethod();
		this.handler = httpRequest.getHandler();
		this.what = httpRequest.getWhat();
		this.saveFileName = httpRequest.getSaveFileName();
		this.listener = listener;
	}

	/**
	 * The lint suppression covers toLowerCase() using the default locale.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void run() {
		listener.onStart();
		String requestResult = null;
		try {
			// An IOException is only printed, and onFinish then receives null, so listeners must
			// handle a null result.
			if ("get".equals(requestMethod.toLowerCase())) {
				requestResult = OkHttp.get(url);	
			}else {
				requestResult = OkHttp.post(url, params);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		listener.onFinish(requestResult);
	}
}
