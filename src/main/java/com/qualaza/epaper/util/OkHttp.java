/*
 * Blocking GET and empty-form POST calls over the shared OkHttpUtils client, each returning the
 * response body as a string on the calling thread.
 */
package com.qualaza.epaper.util;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步http请求，在调用的线程上执行，返回响应内容
 */
public class OkHttp {

	public static String get(String url) throws IOException {
		return execute(new Request.Builder().url(url).get().build());
	}

	public static String post(String url) throws IOException {
		return execute(new Request.Builder().url(url).post(new FormBody.Builder().build()).build());
	}

	private static String execute(Request request) throws IOException {
		Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				// Non-2xx statuses become an IOException, e.g. 404 → "Unexpected code 404", so
				// callers handle them like network errors.
				throw new IOException("Unexpected code " + response.code());
			}
			return response.body().string();
		} finally {
			// The response is closed on every path, including after the throw above.
			response.close();
		}
	}
}
