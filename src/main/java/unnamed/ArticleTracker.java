/*
 * Sends view, share and ad statistics as GET requests through HttpClient, and drops every reply
 * through the shared Ignored handler.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.util.Constant;

import org.apache.http.Header;

/**
 * 文章阅读、分享和广告展示、点击的统计，请求的结果不处理
 */
public class ArticleTracker {

	/**
	 * 文章统计：share为true时为分享统计（target为分享到的平台），否则为阅读统计
	 */
	public static void track(Context context, Object catId, int articleId, String url, String title, boolean share,
			int rank, String backNumber) {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(articleId));
		// catId may be any object and is sent in its String.valueOf form, so a null becomes the
		// text null.
		params.put("catid", String.valueOf(catId));
		params.put("platform", "Android");
		// The user agent comes from a saved preference rather than from the device at call time.
		params.put("user_agent", PrefsManager.getInstance(context).getString("user_agent"));
		if (url != null) {
			params.put("url", url);
		}
		if (title != null) {
			params.put("title", title);
		}
		// Optional values are left out of the request: a null url, title or backNumber, and any
		// negative rank.
		if (rank >= 0) {
			params.put("rank", String.valueOf(rank));
		}
		if (backNumber != null) {
			params.put("backnumber", backNumber);
		}
		HttpClient.get(share ? Constant.ARTICLE_SHARE_STAT_URL : Constant.ARTICLE_VIEW_STAT_URL, params, new Ignored());
	}

	/**
	 * 广告统计：action为 view 或 click
	 */
	public static void track(Context context, String adId, String action) {
		RequestParams params = new RequestParams();
		params.put("id", adId);
		params.put("action", action);
		params.put("platform", "Android");
		HttpClient.get(Constant.SAVE_AD_STAT_URL, params, new Ignored());
	}

	/**
	 * Both callbacks are empty, so failures are neither retried nor reported.
	 */
	private static class Ignored extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	}
}
