package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步http请求（loopj AsyncHttpClient），回调在发起请求的线程
 */
public class HttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(20 * 1000);
	}

	/**
	 * GET请求，参数拼接在url后面
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	/**
	 * POST请求，参数以表单提交
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	/**
	 * 提交带参数的请求（POST）
	 */
	public static void request(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(url, params, responseHandler);
	}
}
