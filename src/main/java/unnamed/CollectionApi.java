/*
 * Sends favourite add and delete requests and reloads the favourite list. add and remove each come
 * in two forms: one takes a StringCallback and goes through HttpHelper, the other takes an
 * AsyncHttpResponseHandler and goes through HttpClient. Both forms post the same parameters to the
 * same endpoint. refreshCollections fetches the first page, caches it and then marks its articles
 * as collected in the user session.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Collections;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * 收藏的提交：添加、删除（参数 id、sid、dosubmit、catid）
 */
public class CollectionApi {

	private static final String ADD_URL = "https://api.newspaper.example/favourite/add";

	private static final String DELETE_URL = "https://api.newspaper.example/favourite/delete";

	private static final String LIST_URL = "https://api.newspaper.example/favourite/index";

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

	/**
	 * 重新取回收藏列表（第一页），保存到收藏的缓存，并把其中的文章记为已收藏
	 */
	public static void refreshCollections(final Context context, Map<String, String> params) {
		HttpHelper.get(LIST_URL, "refreshCollections", params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
				// Parses page 1 with the default menu type; a null result leaves both the cache
				// and the session untouched.
				List<Article> list = JsonParser.parseArticles(response, MenuType.DEFAULT, 1, context);
				if (list == null) {
					return;
				}
				Collections collections = new Collections();
				collections.setArticles(new ArrayList<Article>(list));
				collections.setCount(1);
				collections.refreshTimestamp();
				// The cache key is the configured prefix plus the hash code of the Collections
				// class name, so every refresh overwrites the same entry.
				AppCache.getInstance().put(collections,
						AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode()));
				// 本地还有未提交的添加、删除时以本地为准
				UserSession session = UserSession.getInstance(context);
				// These are article ids with a local add or delete still waiting to be sent, and
				// the server's copy is skipped for them. For example, if article 12 is pending,
				// the list does not mark it collected here.
				Set<String> pending = new HashSet<String>();
				for (HashMap<String, String> item : session.getPendingCollections()) {
					pending.add(item.get("article_id"));
				}
				for (Article article : list) {
					String articleId = String.valueOf(article.getId());
					if (!pending.contains(articleId) && !session.isCollected(articleId)) {
						session.addCollection(articleId, String.valueOf(article.getCatId()));
						session.confirmAdded(articleId);
					}
				}
			}
		});
	}
}
