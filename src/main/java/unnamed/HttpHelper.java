/*
 * Forwards every call to OkHttpUtils, which runs the request and calls back; the tag given to a
 * request is what cancel later matches. The request overloads pick GET without parameters and POST
 * with them. The CallBack form folds error and response into one method.
 */
package unnamed;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 带标签的http请求（okhttputils），回调在主线程；用标签可以取消请求
 */
public class HttpHelper {

	/**
	 * GET请求
	 */
	public static void get(String url, Object tag, StringCallback callback) {
		get(url, tag, null, callback);
	}

	/**
	 * GET请求，参数拼接在url后面
	 */
	public static void get(String url, Object tag, Map<String, String> params, StringCallback callback) {
		// orEmpty swaps a null callback for one that ignores both outcomes, so callers may pass
		// null.
		OkHttpUtils.get().url(url).tag(tag).params(params).build().execute(orEmpty(callback));
	}

	/**
	 * POST请求，参数以表单提交
	 */
	public static void post(String url, Object tag, Map<String, String> params, StringCallback callback) {
		OkHttpUtils.post().url(url).tag(tag).params(params).build().execute(orEmpty(callback));
	}

	/**
	 * 不带参数的请求（GET）
	 */
	public static void request(String url, Object tag, StringCallback callback) {
		get(url, tag, null, callback);
	}

	/**
	 * 带参数的请求（POST）
	 */
	public static void request(String url, Object tag, Map<String, String> params, StringCallback callback) {
		post(url, tag, params, callback);
	}

	/**
	 * 请求完成的回调：result为响应内容，失败时为null
	 */
	public interface CallBack {
		void onRequestComplete(String result, String url);
	}

	/**
	 * GET请求，完成后（成功或失败）回调CallBack
	 */
	public static void request(final String url, Object tag, final CallBack callBack) {
		get(url, tag, null, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// Every kind of failure reaches the caller as a null result, so failures cannot be
				// told apart there.
				callBack.onRequestComplete(null, url);
			}

			@Override
			public void onResponse(String response, int id) {
				callBack.onRequestComplete(response, url);
			}
		});
	}

	/**
	 * 取消标签为tag的请求
	 */
	public static void cancel(Object tag) {
		if (tag != null) {
			OkHttpUtils.getInstance().cancelTag(tag);
		}
	}

	/**
	 * 下载文件，保存位置由FileCallBack决定
	 */
	public static void download(String url, FileCallBack callback) {
		// Tagged with its own url, so cancel(url) stops this download.
		OkHttpUtils.get().url(url).tag(url).build().execute(callback);
	}

	private static StringCallback orEmpty(StringCallback callback) {
		if (callback != null) {
			return callback;
		}
		return new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
			}
		};
	}
}
