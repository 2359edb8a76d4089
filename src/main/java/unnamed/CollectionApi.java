package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

/**
 * 收藏的提交：添加、删除（参数 id、sid、dosubmit、catid）
 */
public class CollectionApi {

	private static final String ADD_URL = "https://api.newspaper.example/favourite/add";

	private static final String DELETE_URL = "https://api.newspaper.example/favourite/delete";

	public static void add(Map<String, String> params, StringCallback callback) {
		HttpHelper.post(ADD_URL, "addCollection", params, callback);
	}

	public static void remove(Map<String, String> params, StringCallback callback) {
		HttpHelper.post(DELETE_URL, "removeCollection", params, callback);
	}

	public static void add(Map<String, String> params, AsyncHttpResponseHandler responseHandler) {
		HttpClient.post(ADD_URL, new RequestParams(params), responseHandler);
	}

	public static void remove(Map<String, String> params, AsyncHttpResponseHandler responseHandler) {
		HttpClient.post(DELETE_URL, new RequestParams(params), responseHandler);
	}
}
