/*
 * Posts the caller's subscribe or unsubscribe parameters, unchanged, to one fixed endpoint through
 * HttpHelper.post; the reply goes to the given StringCallback.
 */
package unnamed;

import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

/**
 * 订阅或取消订阅频道（参数 action、userauth、version 等由调用者给出）
 */
public class SubscribeClient {

	private static final String SUBSCRIBE_URL = "https://api.newsapp.example/author/subscribe";

	public static void updateSubscription(Map<String, String> params, StringCallback callback) {
		HttpHelper.post(SUBSCRIBE_URL, "updateSubscription", params, callback);
	}
}
