/*
 * Sends a GET to each third-party tracking URL of an ad when the ad is shown or clicked; both
 * entry points share one loop and ignore the replies.
 */
package unnamed;

import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 第三方广告监测：曝光和点击时请求广告给出的监测地址，结果不处理
 */
public class AdMonitor {

	private static AdMonitor instance = new AdMonitor();

	public static AdMonitor getInstance() {
		return instance;
	}

	public void reportExposure(List<String> urls) {
		report(urls);
	}

	public void reportClick(List<String> urls) {
		report(urls);
	}

	private void report(List<String> urls) {
		if (urls == null) {
			return;
		}
		for (String url : urls) {
			// Null entries and entries not starting with http are skipped; https passes this
			// prefix test.
			if (url != null && url.startsWith("http")) {
				HttpHelper.get(url, "adMonitor", new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
					}
				});
			}
		}
	}
}
