/*
 * Reports one user operation to the points service: when asked, it first checks that the user is
 * logged in, then builds the common request parameters, adds the operation name and posts them,
 * ignoring the reply.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.enums.OperationType;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 上报用户的操作（打开应用、阅读、评论、打开广告等），用于积分
 */
public class AdManager {

	private static final String OPERATION_URL = "https://api.newsportal.example/point/userOperation";

	/**
	 * @param loginRequired 为true时只在登录状态下上报
	 */
	public static void recordOperation(Context context, OperationType type, boolean loginRequired) {
		if (loginRequired && !UserSession.getInstance(context).isLoggedIn()) {
			return;
		}
		HashMap<String, String> params = RequestParams2.buildCommonParams(context);
		// The enum constant's name is sent in lower case, so a constant named ABC_DEF goes as
		// abc_def.
		params.put("operation", type.name().toLowerCase());
		params.put("dosubmit", "1");
		HttpHelper.post(OPERATION_URL, "userOperation", params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
			}
		});
	}
}
