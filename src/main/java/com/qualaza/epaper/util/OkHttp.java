/*
 * Runs blocking GET and form POST requests on the calling thread through the client shared by
 * OkHttpUtils, returning the response body as a string. Both request paths build a Request and
 * hand it to execute, which turns a failed status into an IOException.
 */
package com.qualaza.epaper.util;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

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
		return post(url, null);
	}

	/**
	 * POST with the params as form fields (none when null)
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		FormBody.Builder body = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				body.add(param.getKey(), param.getValue());
			}
		}
		return execute(new Request.Builder().url(url).post(body.build()).build());
	}

	/**
	 * A non-2xx status throws an IOException carrying the code, so a 404 gives "Unexpected code
	 * 404". The body is read in full before the finally block closes the response, and the close
	 * runs on success and on that failure alike.
	 */
	private static String execute(Request request) throws IOException {
		Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response.code());
			}
			return response.body().string();
		} finally {
			response.close();
		}
	}
}
