/*
 * Posts an optional-stock change to the fixed endpoint under the editOptionalStock tag; the caller
 * builds the parameters and handles the reply in its callback.
 */
package unnamed;

import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

/**
 * 自选股的提交：参数 action（add、del、edit、delall）、stockCodes（或stockCode）和 sid
 */
public class ApiClient {

	private static final String OPTIONAL_STOCK_URL = "https://api.news.example/stockapi/editOptionalStock";

	public static void post(Map<String, String> params, StringCallback callback) {
		HttpHelper.post(OPTIONAL_STOCK_URL, "editOptionalStock", params, callback);
	}
}
