/*
 * Wraps one shared AsyncHttpClient with a 20-second timeout. Every get or post first registers its
 * handler in pending through keep, and request is only another name for post.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 异步http请求（loopj AsyncHttpClient），回调在发起请求的线程
 */
public class HttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * loopj hands the answer to the caller's thread holding the handler only weakly: each handler is kept here for a
	 * minute after its request, so that no garbage collection drops an answer on its way.
	 */
	private static final Map<AsyncHttpResponseHandler, Long> pending = new LinkedHashMap<AsyncHttpResponseHandler, Long>();

	static {
		client.setTimeout(20 * 1000);
	}

	private static synchronized void keep(AsyncHttpResponseHandler responseHandler) {
		long now = System.currentTimeMillis();
		// pending keeps insertion order and keep re-inserts each handler at the end, so the oldest
		// entries come first; the loop drops entries until it meets one under 60 s old. E.g. at
		// 100 s, entries from 0 s and 30 s go and one from 90 s stays.
		for (Iterator<Long> started = pending.values().iterator(); started.hasNext() && now - started.next() > 60 * 1000;) {
			started.remove();
		}
		pending.remove(responseHandler);
		pending.put(responseHandler, now);
	}

	/**
	 * GET请求，参数拼接在url后面
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		keep(responseHandler);
		client.get(url, params, responseHandler);
	}

	/**
	 * POST请求，参数以表单提交
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		keep(responseHandler);
		client.post(url, params, responseHandler);
	}

	/**
	 * 提交带参数的请求（POST）
	 */
	public static void request(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(url, params, responseHandler);
	}
}
