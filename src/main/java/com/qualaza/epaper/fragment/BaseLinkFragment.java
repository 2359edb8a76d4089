/*
 * Base fragment behind the JsBridge calls a web page makes; many bridge methods simply route to
 * protected helpers that open screens, share, log in, toggle collections or track optional stocks.
 * onCreate measures the status bar and toolbar, sets up touchBounds and registers a logout
 * receiver that onDestroy unregisters, so the two calls pair up. Empty bridge methods and hooks
 * such as onUserLogout do nothing unless a subclass overrides them. fillRequestHeaders and
 * isWhitelistedUrl are protected helpers for subclasses. Account results sent by the page are
 * parsed, cached and returned to the calling activity, which then closes.
 */
package com.qualaza.epaper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.igexin.sdk.PushManager;
import com.qualaza.epaper.activity.CategoryWebPageActivity;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.activity.BaseLinkActivity;
import com.qualaza.epaper.object.User;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ArticleRouter;
import unnamed.CryptoUtil;
import unnamed.DensityUtil;
import unnamed.NetworkUtil;
import unnamed.PrefsManager;
import unnamed.PayManager;
import unnamed.UserSession;
import unnamed.AppCache;
import unnamed.CollectionApi;
import unnamed.JsonParser;
import unnamed.ShareManager;
import okhttp3.Call;
import unnamed.JsBridge;

/**
 * 包含与JS交互的公共方法的Fragment基类
 */
public class BaseLinkFragment extends BaseFragment implements JsBridge {
	/**
	 * Created on the first fillRequestHeaders call and refilled in place after that, so entries
	 * persist from one call to the next.
	 */
	protected HashMap<String, String> requestHeaders;

	/**
	 * Request code that goToLogin passes to startActivityForResult.
	 */
	public static final int LOGIN_REQUEST_CODE = 1;

	protected int statusBarHeight;
	protected int toolbarHeight;

	/**
	 * The page banner's screen rectangle in pixels. It starts with zero height just under the
	 * toolbar, and appWebviewBannerTouch moves it.
	 */
	protected Rect touchBounds;
	/** The page is loading. */
	protected boolean loading;


	@JavascriptInterface
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toolbar is taken as 48dp. touchBounds first spans the inherited screenWidth, with
		// top and bottom both at status bar plus toolbar height.
		toolbarHeight = DensityUtil.dp2px(getContext(), 48);
		statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
		touchBounds = new Rect(0, statusBarHeight + toolbarHeight, screenWidth, statusBarHeight + toolbarHeight);
		IntentFilter logoutIntentFilter = new IntentFilter();
		logoutIntentFilter.addAction("com.21sq.epaper.updateuserlogout");
		// Uses the inherited context; onDestroy unregisters the same receiver object.
		context.registerReceiver(logoutReceiver, logoutIntentFilter);
	}

	protected BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the logout action reaches the hook, which does nothing unless a subclass
			// overrides it.
			if (intent != null && intent.getAction().equals("com.21sq.epaper.updateuserlogout")) {
				onUserLogout();
			}

		}
	};

	protected void onUserLogout(){

	}


	/**
	 * 检测url的host是否在白名单中
	 */
	protected boolean isWhitelistedUrl(String url){
        boolean isWhitelistedHost=false;
        try {
			// A string that java.net.URL cannot parse throws MalformedURLException, a subclass of
			// IOException, and leaves the result false. Lower-casing with Locale.ROOT makes the
			// host match case-insensitive and independent of the device locale.
			URL triggeredUrl = new URL(url);
			String host = triggeredUrl.getHost().toLowerCase(Locale.ROOT);
			if (isHostInDomain(host, "paper-portal.example") || isHostInDomain(host, "business-news.example") || isHostInDomain(host, "fund-api.example")) {
				isWhitelistedHost = true;
			}
        } catch (IOException e) {
			e.printStackTrace();
        }
		return isWhitelistedHost;
	}

	private static boolean isHostInDomain(String host, String domain) {
		// The domain itself or any subdomain matches. For domain d.example, news.d.example passes
		// but newsd.example fails, because a dot is required before the suffix.
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * 填充网络请求的header数据
	 */
	protected void fillRequestHeaders() {

		if (requestHeaders == null) {
			requestHeaders = new HashMap<>();
		}

		// USERAUTH is the encrypted JSON of sid and ts, PUSHTOKEN is the encrypted push client id,
		// and WECHATINSTALLED is 1 or 0. An exception stops at the failing step, so headers set
		// before it are updated and later ones keep their earlier values.
		JSONObject object = new JSONObject();
		try {
			object.put("sid", PrefsManager.getInstance(getActivity()).getString("sid"));
			object.put("ts", getTimestamp());
			String result = CryptoUtil.encrypt(object.toString(), getActivity());
			requestHeaders.put("USERAUTH", result);
			requestHeaders.put("PUSHTOKEN", CryptoUtil.encrypt(PushManager.getInstance().getClientid(getContext()), getContext()));
			requestHeaders.put("WECHATINSTALLED", PayManager.getInstance(getContext()).isWechatInstalled(getContext())?"1":"0");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When a page calls the bridge methods, they run on WebView's background bridge thread, not
	 * the main thread. The share, audio, fund and similar empty ones do nothing at this level.
	 */
	@Override
	@JavascriptInterface
	public void OnGetShareTitle(String param) {

	}

	@Override
	@JavascriptInterface
	public void OnGetShareDesc(String param) {

	}

	@Override
	@JavascriptInterface
	public void OnGetShareUrl(String param) {

	}

	@Override
	@JavascriptInterface
	public void OnGetShareIcon(String param) {

	}

	@JavascriptInterface
	@Override
	public void setAudioSrc(String param) {

	}

	@Override
	@JavascriptInterface
	public void appAudioPlay(String param) {

	}

	@Override
	@JavascriptInterface
	public void appAudioPause(String param) {

	}

	@Override
	@JavascriptInterface
	public void appLogin() {
		goToLogin();
	}

	@Override
	@JavascriptInterface
	public void appShareWX(int catId, int articleId) {
		// shareArticleTo takes catId first and swaps the order itself when it builds
		// webArticle(articleId, catId).
		shareArticleTo(catId, articleId, Wechat.NAME);
	}

	@Override
	@JavascriptInterface
	public void appShareWXLink(String title, String desc, String icon, String url) {
		shareLinkTo(title, desc, icon, url, Wechat.NAME);
	}

	@Override
	@JavascriptInterface
	public void appShareWB(int catId, int articleId) {
		shareArticleTo(catId, articleId, SinaWeibo.NAME);
	}

	@Override
	@JavascriptInterface
	public void appShareWBLink(String title, String desc, String icon, String url) {
		shareLinkTo(title, desc, icon, url, SinaWeibo.NAME);
	}

	@Override
	@JavascriptInterface
	public void appShareMoments(int catId, int articleId) {
		shareArticleTo(catId, articleId, WechatMoments.NAME);
	}

	@Override
	@JavascriptInterface
	public void appShareMomentsLink(String title, String desc, String icon, String url) {
		shareLinkTo(title, desc, icon, url, WechatMoments.NAME);
	}

	@Override
	@JavascriptInterface
	public void appShareMore(int catId, int articleId) {
		shareArticleMore(catId, articleId);
	}

	@Override
	@JavascriptInterface
	public void appShareMoreLink(String title, String desc, String icon, String url) {
		shareLinkMore(title, desc, icon, url);
	}

	@Override
	@JavascriptInterface
	public void appGratuity(int articleId, int catId) {
		// Unlike the share methods, the page passes articleId first here, as it does for
		// appAddOrDelCollection and appComment.
		openGratuity(articleId, catId);
	}

	@Override
	@JavascriptInterface
	public void appOpenArticle(int articleId, int channelId) {
		openArticle(articleId, channelId);
	}

	@JavascriptInterface
	@Override
	public void appOpenSearch(String keyword) {
		ArticleRouter.openSearch(getActivity(), keyword);
	}

	@Override
	@JavascriptInterface
	public void appOpenList(String listId, String listName) {
		openList(listId, listName);
	}

	@Override
	@JavascriptInterface
	public void appOpenAblumn(int albumId, int channelId) {
		openAlbum(albumId, channelId);
	}

	@Override
	@JavascriptInterface
	public void appOpenFocus(String focusId) {
		openFocus(focusId);
	}

	@Override
	@JavascriptInterface
	public void appOpenLive(int type, int liveId, int catId) {
		openLive(type, liveId, catId);
	}

	@Override
	@JavascriptInterface
	public void appAddOrDelCollection(int articleId, int catId) {
		// With no title and no callback, toggleCollection falls back to a callback that does
		// nothing.
		toggleCollection(catId, articleId, null, null);
	}

	@Override
	@JavascriptInterface
	public void appComment(int articleId, int catId) {
		openComment(articleId, catId);
	}

	@Override
	@JavascriptInterface
	public void appCloseWindow() {
		getActivity().finish();
	}

	@Override
	@JavascriptInterface
	public void appRegiestSuccess(String param) {
		onAccountResult(param);
	}

	@Override
	@JavascriptInterface
	public void appUpdateUserInfo(String param) {
		// param is ignored; the screen just closes.
		getActivity().finish();
	}

	@Override
	@JavascriptInterface
	public void appRetrievePassword(String param) {
		onAccountResult(param);
	}

	@Override
	@JavascriptInterface
	public void appCompleteRiskLevel(String param) {
	}

	@Override
	@JavascriptInterface
	public void appFundSubscribe(String param) {
	}

	@Override
	@JavascriptInterface
	public void appFundRedeem(String param) {
	}

	@Override
	@JavascriptInterface
	public void appFundDetails(String param) {
	}


	@Override
	@JavascriptInterface
	public void appRetryLoadUrl(String param) {
	}

	@Override
	@JavascriptInterface
	public void appShowKeyboard(String param) {
	}

	@Override
	@JavascriptInterface
	public void appSearchAuthorArticles(String key) {
		searchAuthorArticles(key);
	}

	@Override
	@JavascriptInterface
	public void appWebRefresh() {
	}

	@Override
	@JavascriptInterface
	public void appClickImg() {
	}

	@Override
	@JavascriptInterface
	public void appSubscribeVchannel(String id) {
	}

	@Override
	@JavascriptInterface
	public void appOpenVchannels(String id) {

	}

	@Override
	@JavascriptInterface
	public void appFollow(int id) {

	}

	@Override
	@JavascriptInterface
	public void appGetAuthorId(int id, String name) {

	}

	@Override
	@JavascriptInterface
	public void appMoreComment(int type, int articleId) {

	}

	@Override
	@JavascriptInterface
	public void appVerifyMobile(Object callBack, String phoneNumber) {

	}

	@Override
	@JavascriptInterface
	public void appModifyMobile(String userName) {
	}

	@Override
	@JavascriptInterface
	public void appModifyMailBox(String appModifyMailBox) {
	}

	@Override
	@JavascriptInterface
	public void appOpenWebLink(String link) {
		// The fifth argument is true only for links containing "knowledge"; the other flags are
		// fixed.
		ArticleRouter.openWebLink(getActivity(), link, null, false, link.contains("knowledge"), false);
	}

	@Override
	@JavascriptInterface
	public void app21Pay(String serviceId, float amount) {

	}

	@Override
	@JavascriptInterface
	public void appOpenStockLink(String stockCode, String stockName) {
		ArticleRouter.openStockLink(getActivity(), stockCode, stockName, null);
	}

	@Override
	@JavascriptInterface
	public void appGetOptionalStocks(String stocksJsonString) {

	}

	@Override
	@JavascriptInterface
	public void appStockAction(String action, String stockCode) {
		handleStockAction(action, stockCode);
	}

	@JavascriptInterface
	@Override
	public void appOpenCategoryWebPage(String param) {
		if (param != null) {
			try {
				Intent i = new Intent(context, CategoryWebPageActivity.class);
				// The page's parameter is decrypted and passed on as the "json" extra. If
				// decryption or the start fails, the exception is caught and no screen opens.
				String json = CryptoUtil.decrypt(param, context);
				i.putExtra("json", json);
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@JavascriptInterface
	public void appDoActionWithTargetLink(String action, String targetLink) {

	}

	@Override
	@JavascriptInterface
	public void appToPlayerList(String channelId, String articleId) {
		Log.i("mytag",channelId);
	}

	//获取WebView的导航栏顶部位置和底部位置
	@Override
	@JavascriptInterface
	public void appWebviewBannerTouch(int top, int bottom) {
		Log.d("mytag", "---isTouch=top " + top + " --bottom== " + bottom);
		// top and bottom arrive in density-independent units, and bottom is added to top, so it
		// acts as a height. For example, top 10 and bottom 180 at density 3, with status bar 72
		// and toolbar 144, give top 246 and bottom 786.
		touchBounds.top = (int) (statusBarHeight + toolbarHeight + top * DensityUtil.getDensity(getContext()));
		touchBounds.bottom = (int) (touchBounds.top + bottom * DensityUtil.getDensity(getContext()));
	}

	@Override
	public void appReleaseFloatPlayer() {

	}

	@Override
	public void appGenerateCardShareImage(String data) {

	}

	/**
	 * 登陆
	 */
	protected void goToLogin() {
		// If the user is already logged in, only a toast shows. Otherwise LoginManage opens with
		// fromWeblink set, and its result returns under LOGIN_REQUEST_CODE. Login state here comes
		// from the inherited app, while openGratuity and toggleCollection ask UserSession.
		if (app.isLoggedIn()) {
			showToast("当前已经登录");
		} else {
			Intent i = new Intent(getActivity(), LoginManage.class);
			i.putExtra("fromWeblink", true);
			startActivityForResult(i, LOGIN_REQUEST_CODE);
		}
	}

	private void handleStockAction(String action, String code) {
		// "del" removes the stock from the local list and every other action adds it, online or
		// not. The server request goes out only when a network is available, with the action
		// passed through unchanged.
		if (! NetworkUtil.isNetworkAvailable(getContext())) {
			// 如果当前没有网络，则仅在本地记录，不发送请求
			if ("del".equals(action)) {
				UserSession.getInstance(getContext()).removeOptionalStock(code);
			} else {
				UserSession.getInstance(getContext()).addOptionalStock(code);
			}
		} else {
			if ("del".equals(action)) {
				UserSession.getInstance(getContext()).removeOptionalStock(code);
			} else {
				UserSession.getInstance(getContext()).addOptionalStock(code);
			}
			// The request carries the action unchanged, the stock code and the stored sid; no
			// callback is passed.
			HashMap<String, String> params = new HashMap<>();
			params.put("action", action);
			params.put("stockCode", code);
			params.put("sid", PrefsManager.getInstance(getContext()).getString("sid"));
			ApiClient.post(params, null);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		context.unregisterReceiver(logoutReceiver);
	}

	/**
	 * The page's content changed (id of the new content); nothing to do by default.
	 */
	protected void onContentChanged(String id) {
	}

	/**
	 * The page is loading (true) or done.
	 */
	protected void setLoadingFlag(boolean loading) {
		this.loading = loading;
	}

	/**
	 * 分享文章到平台 (Wechat, SinaWeibo or WechatMoments name).
	 */
	protected void shareArticleTo(int catId, int articleId, String platformName) {
		// Direct-platform shares pass true as the last argument. The "more" variants use the
		// overload that takes a ShareType, plus the url for links.
		ShareManager.getInstance(getActivity()).share(getActivity(), BaseLinkActivity.webArticle(articleId, catId), platformName, true);
	}

	protected void shareLinkTo(String title, String desc, String icon, String url, String platformName) {
		ShareManager.getInstance(getActivity()).share(getActivity(), BaseLinkActivity.webLink(title, desc, icon, url), platformName, true);
	}

	protected void shareArticleMore(int catId, int articleId) {
		ShareManager.getInstance(getActivity()).share(BaseLinkActivity.webArticle(articleId, catId), ShareType.TEXTARTICLE_SHARE, null);
	}

	protected void shareLinkMore(String title, String desc, String icon, String url) {
		ShareManager.getInstance(getActivity()).share(BaseLinkActivity.webLink(title, desc, icon, url), ShareType.WEB_LINK_SHARE, url);
	}

	/**
	 * 打赏: a logged-in user picks the amount; others log in first.
	 */
	protected void openGratuity(int articleId, int catId) {
		// A logged-in user goes straight to the gratuity screen; anyone else is sent to goToLogin
		// instead.
		if (UserSession.getInstance(getActivity()).isLoggedIn()) {
			ArticleRouter.openGratuity(getActivity(), articleId, catId);
		} else {
			goToLogin();
		}
	}

	protected void openArticle(int articleId, int catId) {
		ArticleRouter.openArticle(getActivity(), catId, articleId);
	}

	protected void openList(String api, String name) {
		ArticleRouter.openList(getActivity(), api, name);
	}

	protected void openAlbum(int albumId, int catId) {
		ArticleRouter.openAlbum(getActivity(), catId, albumId);
	}

	protected void openFocus(String api) {
		ArticleRouter.openFocus(getActivity(), api);
	}

	protected void openLive(int type, int liveId, int catId) {
		ArticleRouter.openLive(getActivity(), type, liveId, catId);
	}

	protected void openComment(int articleId, int catId) {
		ArticleRouter.openComments(getActivity(), articleId, catId);
	}

	protected void searchAuthorArticles(String author) {
		ArticleRouter.openAuthor(getActivity(), author);
	}

	/**
	 * 收藏或取消收藏 (see BaseLinkActivity.addOrDelCollection).
	 */
	protected void toggleCollection(int catId, int articleId, String title, StringCallback callback) {
		UserSession session = UserSession.getInstance(getActivity());
		if (!session.isLoggedIn()) {
			goToLogin();
			return;
		}
		// Collections are keyed by the article id as a string, and catId is stored with it on add.
		String id = String.valueOf(articleId);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("sid", PrefsManager.getInstance(getActivity()).getString("sid"));
		params.put("dosubmit", "1");
		params.put("catid", String.valueOf(catId));
		StringCallback done = callback != null ? callback : new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
			}
		};
		// The local list and the toast change before the server call. The default callback ignores
		// both error and response, so a failed request leaves the local change in place.
		if (session.isCollected(id)) {
			session.removeCollection(id);
			showToast("已取消收藏");
			CollectionApi.remove(params, done);
		} else {
			session.addCollection(id, String.valueOf(catId));
			showToast("收藏成功");
			CollectionApi.add(params, done);
		}
	}

	/**
	 * A login or registration in the page finished: the user is saved and the screen closes with
	 * the user's name and photo.
	 */
	protected void onAccountResult(String json) {
		User user = (User) JsonParser.parseLogin(json);
		// A null parse result ends here: nothing is saved and the screen stays open.
		if (user == null) {
			return;
		}
		MyApplication.getInstance().saveUserInfo(user);
		// The password is cleared after saveUserInfo and before caching, so the object put in
		// AppCache holds no password.
		user.setPassword(null);
		AppCache.getInstance().put(user, User.CACHE_KEY);
		// Collection sync runs on a new background thread, so finish() below does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyApplication.getInstance().syncCollections();
			}
		}).start();
		Intent data = new Intent();
		data.putExtra("userName", user.getUserName());
		data.putExtra("photoUrl", user.getPhotoUrl());
		// Result code 1 carries the user's name and photo URL back to the activity that started
		// this screen for a result.
		getActivity().setResult(1, data);
		getActivity().finish();
	}
}
