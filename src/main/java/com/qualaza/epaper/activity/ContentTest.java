package com.qualaza.epaper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.WebView;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.ad.record.ImageLoader;
import unnamed.AppCache;
import unnamed.PrefsManager;
import com.qualaza.epaper.callback.ContentListener;
import com.qualaza.epaper.callback.InputBinder;
import com.qualaza.epaper.enums.OperationType;
import com.qualaza.epaper.enums.ShareType;
import unnamed.UserSession;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Collections;
import com.qualaza.epaper.object.ColumAd;
import com.qualaza.epaper.object.Comment;
import com.qualaza.epaper.object.Comments;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.MyCommentedArticle;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.TextArticle;
import unnamed.LiveUrlBuilder;
import unnamed.AppConfig;
import unnamed.CollectionApi;
import unnamed.RechargeNavigator;
import unnamed.ToastUtil;
import unnamed.HttpClient;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.AdManager;
import unnamed.PermissionUtil;
import unnamed.ArticleTracker;
import unnamed.ShareManager;
import com.qualaza.epaper.widget.CommentPopup;

import org.apache.http.Header;
import unnamed.NetworkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章正文界面
 */
public class ContentTest extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<WebView>, ContentListener, InputBinder {

	/**
	 * Request code for the login screen that toggleCollection opens. onActivityResult repeats the
	 * collection toggle only when this code comes back with RESULT_OK.
	 */
	private static final int REQUEST_LOGIN = 1;

	private ViewPager viewPager;
	private ImageButton submitButton;

	// 加载文章的状态 0正在加载中 1加载成功 2加载失败 3无网络
	int loadState = 0;
	// 防止重复点击的时间
	private long lastClickTime = 0;
	// 当前显示的文章
	TextArticle article;
	/**
	 * 底部加载提示区域
	 */
	private RelativeLayout loadingContainer;
	/**
	 * While a load runs, progressWheel spins inside loadingContainer. When a load fails,
	 * reloadTextView shows instead and the container becomes a click target that retries the load
	 * through onClick.
	 */
	private ProgressWheel progressWheel;
	private TextView reloadTextView;
	private LinearLayout contentLayoutBg;

	// SystemWebView
	android.webkit.WebView systemWebView;

	// TbsWebView
	WebView tbsWebView;

	// 手机系统版本是否使用X5的WebView
	boolean useTbsWebView;

	// html文章模板字符串
	String htmlTemplate;

	/**
	 * Set by showComments to the rendered comment HTML with only single quotes escaped, and handed
	 * to CommentList by openCommentList. It stays null until a comment list with at least one
	 * entry has been shown.
	 */
	private String commentHtml;// 用于显示全部评论时的临时保存
	// 当前文章的评论列表
	List<Comment> comments;

	private String categoryColor;
	/**
	 * A new popup is built on every showCommentInput call. This field only holds the most recent
	 * one.
	 */
	CommentPopup commentPopup;

	/**
	 * Dimming layer behind the comment popup. showCommentInput makes it visible, and the popup's
	 * dismiss listener hides it again.
	 */
	View contentBg;

	/**
	 * Set once in initViews to a quarter of the screen height in pixels, so a 1920-pixel-tall
	 * display gives a 480-pixel comment popup.
	 */
	private int popupHeight;

	/**
	 * Application instance. It supplies the ads, the night-style flag and overlay alpha, the skin
	 * colour name and the login state used throughout rendering.
	 */
	MyApplication app;

	private Context context;

	// 分享链接
	private String shareUrl;

	// 评论输入框
	private EditText commentInput;

	/**
	 * When true, onCreate and the reload click fetch the article by webCatId and webArticleId
	 * through loadArticleById instead of the cache-first loadArticle path. loadArticle needs a
	 * non-null article with a news date.
	 */
	private boolean fromWebJs;// 是否是从网页js接口打开的文章
	private int webCatId;// 从网页js跳转过来的文章catId
	private int webArticleId;// 从网页js跳转过来的文章id

	/**
	 * Top-bar buttons. initViews gives them night or day selectors and routes their clicks to
	 * onClick.
	 */
	private ImageView shareBt;
	private ImageView backBt;
	private ImageView commentBt;
	/**
	 * The background of this button mirrors the collected state. toggleCollection changes it
	 * before the server answers and changes it back in the failure callbacks.
	 */
	ImageView collectionBt;

	// 文章广告
	private ImageAd articleAd;
	// 分类频道广告
	private List<ColumAd> columAds;
	// 文字广告
	private TextAd textAd;
	// 是否允许加载前一篇，后一篇
	private boolean allowPullToLoad = true;
	// 是否是从push推送跳转过来
	boolean fromPush = false;

	// 判断是否是从网页上面点击打开文章
	private boolean fromWebLink = false;

	// 是否正在提交评论数据
	boolean submitting = false;

	// html文章模板是否需要重新获取
	boolean templateStale = false;
	// 临时保存正在提交的评论
	private Comment pendingComment;
	// 当前颜色皮肤
	private final String colorRed = "red";
	/**
	 * The three skin names are compared with app.getSkinColorName() in showComments to style the
	 * write-comment link. Any other value falls through to the blue style.
	 */
	private final String colorGreen = "green";
	private final String colorBlue = "blue";

	// 用于夜间模式变色处理
	private View nightOverlay;

	// 动画
	private Animation outToBottomAnim;
	/**
	 * The out animations play on the pull-to-refresh view before an article switch. The matching
	 * in animation is passed to loadArticle: it plays on the view after a cached render, or on the
	 * loading container when the article comes from the network.
	 */
	private Animation outToTopAnim;
	Animation inFromTopAnim;
	Animation inFromBottomAnim;

	// 打开文章时传入的类型标志
	private boolean typeFlag;
	// 分类名字
	private String categoryName;

	// 网页js回调中需要切到主线程的操作
	private Handler handler = new Handler() {
		// JavaScript interface methods run on a thread owned by the WebView, so bridge calls that
		// touch the UI post here. The Handler is built with the no-argument constructor during
		// activity construction, so it runs on the main looper.
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled; it is sent by the bridge's displayAllComment to open the
			// full comment list.
			switch (msg.what) {
			// 查看全部评论
			case 0:
				openCommentList();
				break;
			}
		}
	};

	/**
	 * Order matters here: saved state is read first, views are inflated, and intent extras are
	 * read only while article is still null. A recreated activity therefore keeps the article it
	 * was showing rather than the one in the launching intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApplication) getApplication();
		context = this;

		// A non-null bundle means the activity is being recreated. These are the same keys that
		// onSaveInstanceState writes.
		if (savedInstanceState != null) {
			article = (TextArticle) savedInstanceState.getSerializable("article");
			htmlTemplate = savedInstanceState.getString("htmlStr");
			categoryColor = savedInstanceState.getString("categoryColor");
			allowPullToLoad = savedInstanceState.getBoolean("allowPullToLoadArticle");
			fromPush = savedInstanceState.getBoolean("fromPush");
			typeFlag = savedInstanceState.getBoolean("type", false);
			categoryName = savedInstanceState.getString("catname");
			fromWebLink = savedInstanceState.getBoolean("fromWebLink", false);
		}

		// 加载动画
		outToBottomAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
		outToTopAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_top);

		inFromTopAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
		inFromBottomAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);

		// Must run before initViews, because every findViewById call there needs this layout.
		setContentView(R.layout.article_test);

		Bundle extras = getIntent().getExtras();

		// 初始化activity传参
		if ((article == null) && (extras != null)) {
			// The launching screen must pass a serialisable TextArticle under "article" unless
			// fromWebJS is set. The web-JS path builds its article from the server response
			// instead.
			article = (TextArticle) extras.getSerializable("article");

			categoryColor = extras.getString("categoryColor");

			allowPullToLoad = extras.getBoolean("allowPullToLoadArticle");

			fromPush = extras.getBoolean("fromPush");

			typeFlag = extras.getBoolean("type", false);

			categoryName = extras.getString("catname");

			fromWebLink = extras.getBoolean("fromWebLink", false);

			// The web-JS flag and its two ids are read only from extras, so they take effect only
			// when article was not already restored from saved state.
			fromWebJs = extras.getBoolean("fromWebJS", false);
			// 保存下catId和articleId
			if (fromWebJs) {
				webCatId = extras.getInt("catid");
				webArticleId = extras.getInt("articleid");
			}
		}

		// 从推送打开时禁用滑动退出
		if (fromPush) {
			// For pushed articles the swipe-back gesture stays off, because onBackPressed and
			// submitComment turn it back on only when fromPush is false.
			swipeBackLayout.setCanDragBack(false);
		}

		// The ads are read once, when the activity is created. Every article rendered later in
		// this activity, including previous and next articles, reuses these same ad objects.
		articleAd = app.getArticleImageAd();
		// 分类频道广告
		columAds = app.getColumnAds();
		// 文字广告
		textAd = app.getTextAd();
		// Views must exist before any load starts, since showLoading, showReload and renderArticle
		// all touch the loading container and the WebViews.
		initViews();

		// 从网页js打开文章时按id加载
		if (fromWebJs) {
			// The cache-first path below reads article.getNewsDate() at once, so a launch without
			// an article extra and without fromWebJS fails there.
			loadArticleById(webCatId, webArticleId);
		} else {
			loadArticle(null, null);
		}
	}

	/**
	 * 用于网页js链接跳转
	 * 
	 * @param catId
	 * @param articleId
	 */
	private void loadArticleById(int catId, int articleId) {
		// Loads a complete article by id and replaces the current article object with the parsed
		// result. Unlike parseArticleJson, it merges no fields, does not save to the cache and
		// shows no loading spinner.
		if (NetworkUtil.isNetworkAvailable(ContentTest.this)) {
			String url = "http://api.epaper.example/news/getDetailByCatid?id=" + articleId + "&catid=" + catId;
			HttpHelper.request(url, "getArticleJson", new HttpHelper.CallBack() {

				@Override
				public void onRequestComplete(String result, String urlStr) {
					// An empty response or one that does not parse counts as a failed load: state
					// 2, reload prompt and toast.
					TextArticle articale = TextUtils.isEmpty(result) ? null : JsonParser.parseTextArticle(result);
					if (articale != null) {
						article = articale;
						shareUrl = article.getShareUrl();
						renderArticle(article);
					} else {
						loadState = 2;
						showReload();
						showToast("加载文章失败");
					}
				}
			});
		} else {
			// State 3 marks "no network"; onClick's share case shows a network message for it.
			loadState = 3;
			showReload();
			showToast("没有可用的网络链接");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// After the first render, htmlTemplate holds the filled page rather than the raw template.
		// So the saved "htmlStr" is the rendered HTML with no placeholder tokens left in it.
		outState.putString("htmlStr", htmlTemplate);
		outState.putSerializable("article", article);
		outState.putString("categoryColor", categoryColor);
		outState.putBoolean("allowPullToLoadArticle", allowPullToLoad);
		outState.putBoolean("fromPush", fromPush);
		outState.putBoolean("type", typeFlag);
		outState.putString("catname", categoryName);
		outState.putBoolean("fromWebLink", fromWebLink);
		outState.putBoolean("fromWebJS", fromWebJs);
		outState.putInt("catid", webCatId);
		outState.putInt("articleid", webArticleId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate and only reassigns fields. It does not re-render, so the
		// restored values are used by the next load or action.
		super.onRestoreInstanceState(savedInstanceState);
		article = (TextArticle) savedInstanceState.getSerializable("article");
		htmlTemplate = savedInstanceState.getString("htmlStr");
		categoryColor = savedInstanceState.getString("categoryColor");
		allowPullToLoad = savedInstanceState.getBoolean("allowPullToLoadArticle");
		fromPush = savedInstanceState.getBoolean("fromPush");
		typeFlag = savedInstanceState.getBoolean("type", false);
		categoryName = savedInstanceState.getString("catname");
		fromWebLink = savedInstanceState.getBoolean("fromWebLink", false);
	}

	@Override
	protected void onPause() {
		// Each pause asks the page's stopPlayAudio script function to stop audio, in whichever of
		// the two WebViews is active. Statistics pause only when WRITE_SETTINGS is held, which
		// matches the check in onResume.
		if (useTbsWebView) {
			// 停止文章中的音频播放
			tbsWebView.loadUrl("javascript:stopPlayAudio()");
		} else {
			systemWebView.loadUrl("javascript:stopPlayAudio()");
		}
		// 没有权限时统计未初始化，不需要暂停
		if (!PermissionUtil.lacksPermission(this, Manifest.permission.WRITE_SETTINGS)) {
			// 统计暂停发送
			StatService.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (!PermissionUtil.lacksPermission(this, Manifest.permission.WRITE_SETTINGS)) {
			// 统计开始发送
			StatService.onResume(this);
		}
		// 夜间模式切换
		checkNightStyle(nightOverlay);
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// collectionBt is null only before initViews has run.
		if (collectionBt != null) {
			// 判断当前文章是否收藏，更新相应状态
			boolean isCollection = UserSession.getInstance(ContentTest.this).isCollected("" + article.getId());
			collectionBt.setBackgroundResource(isCollection ? R.drawable.web_nav_collectioned : R.drawable.web_nav_uncollection);
		}
	}

	/**
	 * Cache-first load. An animation is played here only when the cache hit renders at once; on a
	 * miss, the animation goes on to showLoading. Both callers leave refreshView null for the
	 * initial load and for retries.
	 */
	private void loadArticle(PullToRefreshBase<WebView> refreshView, Animation animation) {
		String newsDate = article.getNewsDate();
		// The cache path is ARTICLE_CACHE_DIR + the first four characters of newsDate + separator
		// + newsDate from index 5 + separator + fileName. For a "YYYY-MM-DD" date this gives
		// "YYYY/MM-DD/<fileName>". A newsDate shorter than five characters throws here.
		String fullDateFilePath = AppConfig.ARTICLE_CACHE_DIR + newsDate.substring(0, 4) + File.separator + newsDate.substring(5)
				+ File.separator + article.getFileName();
		// 判断缓存中是否存在文章
		Object cached = AppCache.getInstance().read(fullDateFilePath);
		// Anything in the cache that is not a TextArticle, or a missing entry, counts as a cache
		// miss.
		TextArticle tempArticle = cached instanceof TextArticle ? (TextArticle) cached : null;
		// 缓存文章的更新时间不早于当前文章时，直接使用缓存
		if ((tempArticle != null)
				&& ((article.getUpdateTime() == null) || (tempArticle.getUpdateTime() == null)
						|| tempArticle.getUpdateTime().compareTo(article.getUpdateTime()) >= 0)) {
			// 文章来自缓存，广告仍然用当前文章的广告
			tempArticle.setPageAds(article.getPageAds());
			// The cached copy replaces the current article, but it first takes the page ads of the
			// in-memory article, so ads from the current listing still show. The update times are
			// compared as strings, so "…10:05" is at least "…10:00" and the cache wins; a null on
			// either side also picks the cache.
			article = tempArticle;
			shareUrl = article.getShareUrl();
			renderArticle(article);
			if (refreshView != null && animation != null) {
				refreshView.startAnimation(animation);
			}
		} else {
			// Cache miss or stale cache: fetch from the network and merge the result into the
			// current article.
			loadArticleFromNetwork(animation);
		}
	}

	/**
	 * The request URL comes from LiveUrlBuilder. shareUrl is taken from the current article before
	 * the request, so sharing uses the listing's URL even if the response does not arrive.
	 */
	private void loadArticleFromNetwork(final Animation animation) {
		// 判断是否有网络连接
		if (NetworkUtil.isNetworkAvailable(this)) {
			String url = LiveUrlBuilder.build(article);
			shareUrl = article.getShareUrl();
			// Both callbacks pass the response text to parseArticleJson. A failed request with no
			// body reaches it as null or empty and is treated like an empty response.
			HttpClient.post(url, null, new TextHttpResponseHandler() {

				@Override
				public void onStart() {
					showLoading(animation);
				}

				// HTTP errors are not special-cased here: an error body that still parses as an
				// article gets rendered.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					parseArticleJson(responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					parseArticleJson(responseString);
				}
			});
		} else {
			loadState = 3;
			// When the article was opened from a push notification and there is no network, the
			// screen closes through goBack, which opens MainActivity first.
			if (fromPush) {
				goBack();
			} else {
				showReload();
				showToast("没有可用的网络链接");
			}
		}
	}

	/**
	 * Merges a fetched article into the current one rather than replacing it. Fields never set
	 * here, such as newsDate, fileName, catId, rank and pageAds, keep their listing values, and
	 * loadArticle's cache path relies on those.
	 */
	private void parseArticleJson(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			// An unparsable body gives null and takes the failure branch with state 2; an empty
			// body takes the outer else with state 3.
			TextArticle articale = JsonParser.parseTextArticle(jsonStr);

			if (articale != null) {
				// 用接口返回的文章信息更新当前文章
				if (typeFlag || !TextUtils.isEmpty(articale.getTitle())) {
					// The title is overwritten when typeFlag is set even if the fetched title is
					// empty; without typeFlag, only a non-empty fetched title replaces it.
					article.setTitle(articale.getTitle());
				}
				// Publish time and category name are filled only when missing locally, while
				// update time is replaced only when the server sends one. The fields below are
				// copied over unconditionally, nulls included.
				if (TextUtils.isEmpty(article.getPublishTime())) {
					article.setPublishTime(articale.getPublishTime());
				}
				if (!TextUtils.isEmpty(articale.getUpdateTime())) {
					article.setUpdateTime(articale.getUpdateTime());
				}
				if (TextUtils.isEmpty(article.getCatName())) {
					article.setCatName(articale.getCatName());
				}
				article.setId(articale.getId());
				article.setContent(articale.getContent());
				article.setLink(articale.getLink());
				article.setRelations(articale.getRelations());
				// 作者
				article.setAuthor(articale.getAuthor());
				article.setCopyFrom(articale.getCopyFrom());
				article.setLocation(articale.getLocation());
				// 描述
				article.setDescription(articale.getDescription());
				// 标题图片
				article.setPhoto(articale.getPhoto());
				// 视频
				article.setVideo(articale.getVideo());
				// 音频
				article.setAudio(articale.getAudio());
				article.setBackNumber(articale.getBackNumber());
				// 视频缩略图
				article.setVideoThumb(articale.getVideoThumb());

				// The merged article is written to the cache before rendering, so a later
				// loadArticle can find it and compare update times.
				AppCache.getInstance().save(article);
				renderArticle(article);
			} else {
				// Parsed nothing. Pushed articles close instead of showing a retry prompt.
				loadState = 2;
				// 从通知栏进来时加载失败直接返回
				if (fromPush) {
					goBack();
				} else {
					showReload();
					showToast("加载文章失败");
				}
			}
		} else {
			// Same handling as a parse failure, except that the state is 3 instead of 2.
			loadState = 3;
			if (fromPush) {
				goBack();
			} else {
				showReload();
				showToast("加载文章失败");
			}
		}
	}

	/**
	 * Each String.replace swaps every occurrence of a token. Because htmlTemplate is reassigned
	 * step by step, it ends up as the finished page and no longer as a template.
	 */
	private void renderArticle(TextArticle articale) {
		if (articale != null) {
			// The history record is added before rendering, and again on every render, including
			// renders from the cache.
			HistoryRecords.addRecord(articale);
			// A fresh template is taken only when htmlTemplate is null or templateStale is set.
			// The article-switch handlers null htmlTemplate for this reason, since the previous
			// render has already used up every token. Night mode picks the night template.
			if (htmlTemplate == null || templateStale) {
				// 模板为空或已失效时重新获取模板
				htmlTemplate = app.isNightStyle() ? MyApplication.newsNightHtml : MyApplication.newsHtml;
			}

			// 标题替换
			htmlTemplate = htmlTemplate.replace("|title|", articale.getTitle());

			// 正文替换，图片加上点击查看大图，链接里的图片除外
			String content = articale.getContent();
			// Every <img> gets a click handler that opens it in the photo viewer. The anchor loop
			// then removes that handler again inside <a>…</a> blocks, so images wrapped in links
			// keep their link behaviour.
			if (!TextUtils.isEmpty(content)) {
				content = content.replaceAll("<img",
						"<img onClick=\"javascript:window.article.displayLargePhoto(this.src);\"");
				// The pattern is non-greedy and '.' does not match line breaks. So each match runs
				// from one "<a" to the nearest "</a>" on the same line, and anchors split across
				// lines are not matched.
				Pattern pa = Pattern.compile("<a.*?</a>");
				Matcher ma = pa.matcher(content);
				// The matcher scans the original content while content itself is rewritten. For
				// example, <a href="x"><img onClick=… src="p.jpg"></a> goes back to <a
				// href="x"><img src="p.jpg"></a>. String.replace rewrites every identical copy of
				// that anchor at once.
				while (ma.find()) {
					String tempStr = ma.group().replace(
							"<img onClick=\"javascript:window.article.displayLargePhoto(this.src);\"", "<img");
					content = content.replace(ma.group(), tempStr);
				}
			}

			// html内容替换
			htmlTemplate = htmlTemplate.replace("|content|", content != null ? content : "");

			// 时间替换
			if ((articale.getCatName() != null) && "抢鲜报".equals(articale.getCatName())
					&& !TextUtils.isEmpty(articale.getPublishTime())) {
				// Articles in the 抢鲜报 category with a publish time show that time. All others, or
				// one without a publish time, show newsDate.
				htmlTemplate = htmlTemplate.replace("|newsDate|", articale.getPublishTime());
			} else {
				htmlTemplate = htmlTemplate.replace("|newsDate|", articale.getNewsDate());
			}

			// 作者替换，没有作者为空字符串
			String author = articale.getAuthor();
			String authorStr = "";
			// An empty or null author gives an empty |author| token. Full-width commas are turned
			// into ASCII commas first, so both separators split the name list.
			if ((author != null) && (author.length() > 0)) {
				// 中文逗号转为英文逗号
				author = author.replace("，", ",");
				// With several names, each becomes its own link that calls authorArticleList,
				// joined by commas. For example "A，B" becomes "A,B", then two links "A" and "B"
				// with one comma between them once the trailing comma is cut.
				if (author.indexOf(",") != -1) {
					String[] authorArray = author.split(",");
					for (int i = 0; i < authorArray.length; i++) {
						authorStr += "<a onClick=\"window.article.authorArticleList('" + authorArray[i] + "');\">"
								+ authorArray[i] + "</a>" + ",";
					}
					// Removes the comma added after the last author link.
					if (authorStr.length() > 0) {
						authorStr = authorStr.substring(0, authorStr.length() - 1);
					}
				} else {
					// A single author becomes one link with no separators.
					authorStr = "<a onClick=\"window.article.authorArticleList('" + author + "');\">" + author
							+ "</a>";
				}
				htmlTemplate = htmlTemplate.replace("|author|", authorStr);
			} else {
				htmlTemplate = htmlTemplate.replace("|author|", "");
			}

			// 来源替换
			if (articale.getCopyFrom() != null) {
				htmlTemplate = htmlTemplate.replace("|copyfrom|", articale.getCopyFrom());
			} else {
				htmlTemplate = htmlTemplate.replace("|copyfrom|", "");
			}

			// 城市替换
			if (articale.getLocation() != null) {
				htmlTemplate = htmlTemplate.replace("|location|", articale.getLocation());
			} else {
				htmlTemplate = htmlTemplate.replace("|location|", "");
			}

			// 描述替换
			if (!TextUtils.isEmpty(articale.getDescription())) {
				String desc = "<div class=\"description\">" + articale.getDescription() + "</div>";
				htmlTemplate = htmlTemplate.replace("|desc|", desc);
			} else {
				htmlTemplate = htmlTemplate.replace("|desc|", "");
			}

			// 标题图片替换
			if (!TextUtils.isEmpty(articale.getPhoto())) {
				// 大图地址
				String titlePic = articale.getPhoto();
				// 根据大图路径拼接小图路径
				String littlePic = titlePic.substring(0, titlePic.lastIndexOf(".")) + "_small"
						+ titlePic.substring(titlePic.lastIndexOf("."));
				// littlePic inserts "_small" before the last dot, so "p/x.jpg" shows
				// "p/x_small.jpg" while a tap opens the full "p/x.jpg". The photo URL must contain
				// a dot for the substring calls above.
				String image = "<div class=\"news_photo\">" + "<a onClick=\"window.article.displayLargePhoto('"
						+ titlePic + "');\">" + "<img src=\"" + littlePic + "\" />" + "</a>" + "</div>";
				htmlTemplate = htmlTemplate.replace("|newsPhoto|", image);
			} else {
				htmlTemplate = htmlTemplate.replace("|newsPhoto|", "");
			}

			// 视频播放
			if (!TextUtils.isEmpty(articale.getVideo())) {
				// An inline <video> element is used only when the TBS player is usable and the TBS
				// WebView is active. Otherwise a thumbnail with a play button is shown, and a tap
				// hands the URL to playVideo, which opens an external player.
				if (TbsVideo.canUseTbsPlayer(context) && useTbsWebView) {
					String video = "<div class=\"news_video_x5\"><video src=\"" + articale.getVideo()
							+ "\" controls=\"controls\"></video></div>";
					htmlTemplate = htmlTemplate.replace("|video|", video);
				} else {
					// 视频缩略图路径
					String img = ((!TextUtils.isEmpty(articale.getVideoThumb())) ? articale.getVideoThumb()
							: "video_thumb.png");
					// The thumbnail falls back to "video_thumb.png". Like "icon_videoplay.png", it
					// resolves against the asset base URL used when the page is loaded.
					String video = "<div class=\"news_video_android\">" + "<a onClick=\"window.article.playVideo('"
							+ articale.getVideo() + "');\">" + "<img class=\"play_button\" src=\"icon_videoplay.png\" />" // 缩略图添加按钮
							+ "<img src=\"" + img + "\" width=\"100%\" />" + "</a>" + "</div>";
					htmlTemplate = htmlTemplate.replace("|video|", video);
				}
			} else {
				htmlTemplate = htmlTemplate.replace("|video|", "");
			}

			// 音频
			if (!TextUtils.isEmpty(articale.getAudio())) {
				// The audio element gets the id audioPlayer. onPause tries to stop playback
				// through the page's stopPlayAudio function.
				String audio = "<div class=\"news_audio\"><audio id=\"audioPlayer\" src=\"" + articale.getAudio()
						+ "\" controls=\"controls\">您的系统不支持音频播放。</audio></div>";
				htmlTemplate = htmlTemplate.replace("|audio|", audio);
			} else {
				htmlTemplate = htmlTemplate.replace("|audio|", "");
			}

			// 广告
			if (articleAd != null) {
				// The article ad links through adClick, which opens WebLink in ad mode. Each
				// render records an impression with the ad id and the current time.
				String outLink = articleAd.getLink();
				String imageLink = articleAd.getImageUrl();
				String image = "<div class=\"ad\">" + "<a onClick=\"window.article.adClick('" + outLink + "');\">"
						+ "<img src=\"" + imageLink + "\" />" + "</a>" + "</div>";
				htmlTemplate = htmlTemplate.replace("|articleAd|", image);
				// 记录广告展示
				ImageLoader.getInstance(this).record(articleAd.getId(), System.currentTimeMillis());
			} else {
				htmlTemplate = htmlTemplate.replace("|articleAd|", "");
			}
			// 栏目广告，从网页链接打开的文章不显示
			if (!fromWebLink && columAds != null && columAds.size() > 0) {
				boolean hasColumAd = false;
				for (ColumAd ad : columAds) {
					// 根据当前分类名称取第一个匹配的栏目广告
					if (ad != null && ad.getCatName().equals((categoryName != null) ? categoryName : "")) {
						hasColumAd = true;
						String outLink = ad.getLink();
						String imageLink = ad.getImageUrl();
						String image = "<div class=\"ad\">" + "<a onClick=\"window.article.adClick('" + outLink
								+ "');\">" + "<img src=\"" + imageLink + "\" />" + "</a>" + "</div>";
						htmlTemplate = htmlTemplate.replace("|columAd|", image);
						// 记录广告展示
						ImageLoader.getInstance(this).record(ad.getId(), System.currentTimeMillis());
						break;
					}
				}
				// No matching column ad still clears the token, so the literal |columAd| never
				// reaches the page.
				if (!hasColumAd) {
					htmlTemplate = htmlTemplate.replace("|columAd|", "");
				}
			} else {
				htmlTemplate = htmlTemplate.replace("|columAd|", "");
			}

			// 文字广告
			if (textAd != null) {
				// The text ad's title is inserted as raw HTML inside the link, and each render
				// records an impression.
				String outLink = textAd.getLink();
				String text = textAd.getTitle();
				String str = "<div class=\"text_ad\">" + "<a onClick=\"window.article.adClick('" + outLink + "');\">"
						+ text + "</a>" + "</div>";
				htmlTemplate = htmlTemplate.replace("|textAd|", str);
				// 记录广告展示
				ImageLoader.getInstance(this).record(textAd.getId(), System.currentTimeMillis());
			} else {
				htmlTemplate = htmlTemplate.replace("|textAd|", "");
			}

			// 页面广告
			List<ImageAd> imageAdList = articale.getPageAds();
			// Page ads come from the article itself, which is why a cached article first takes the
			// current listing's ads. The divs are concatenated in list order.
			if (imageAdList != null && imageAdList.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < imageAdList.size(); i++) {
					ImageAd imageAd = imageAdList.get(i);
					// 有链接的广告可点击
					if ((imageAd.getLink() != null) && (imageAd.getLink().length() > 0)) {
						// Only ads with a non-empty link are clickable and record an impression.
						String str = "<div class=\"page_ad\">" + "<a onClick=\"window.article.adClick('"
								+ imageAd.getLink() + "');\">" + "<img src=\"" + imageAd.getImageUrl() + "\" />"
								+ "</a>" + "</div>";
						builder.append(str);
						// 记录广告展示
						ImageLoader.getInstance(this).record(imageAd.getId(), System.currentTimeMillis());

					} else {
						// 无链接，仅显示图片
						String str = "<div class=\"page_ad\">" + "<img src=\"" + imageAd.getImageUrl() + "\" />"
								+ "</div>";
						// Ads without a link show just the image, and no impression is recorded
						// for them.
						builder.append(str);
					}
				}
				String htmlStr = builder.toString();
				htmlTemplate = htmlTemplate.replace("|pageAd|", htmlStr);
			} else {
				htmlTemplate = htmlTemplate.replace("|pageAd|", "");
			}

			// 打赏
			setGratuity();

			// 分享
			setShareArea();

			// 相关阅读
			if (articale.getRelations() != null && articale.getRelations().size() > 0) {
				// Each related item's link passes its list index to getRelatedArticle. The bridge
				// reads article.getRelations() again when tapped, so the list must still be the
				// same when the user taps.
				int relate = articale.getRelations().size();
				StringBuilder builder = new StringBuilder();
				builder.append("<div class=\"morenews\">");
				builder.append("<div class=\"morenewsh6\"><span>相关阅读</span></div>");
				builder.append("<ul>");
				for (int index = 0; index < relate; index++) {
					// Each entry shows the related article's news date in a span, followed by its
					// title.
					builder.append("<li>" + "<a onClick=\"window.article.getRelatedArticle(" + index + ");\">"
							+ "<span>");
					builder.append(articale.getRelations().get(index).getNewsDate());
					builder.append("</span>");
					builder.append(articale.getRelations().get(index).getTitle());
					builder.append("</a>" + "</li>");
				}
				builder.append("</ul>").append("</div>");
				htmlTemplate = htmlTemplate.replace("|relations|", builder.toString());

			} else {
				htmlTemplate = htmlTemplate.replace("|relations|", "");
			}

			// Loading the data fires onPageFinished in the active client, and that is what starts
			// loadComments. Comments are fetched again after every render.
			if (useTbsWebView) {
				// baseUrl为file:///android_asset/，模板中可用相对路径引用本地资源
				tbsWebView.loadDataWithBaseURL("file:///android_asset/", htmlTemplate, "text/html", "utf-8", null);
				tbsWebView.requestFocus(View.FOCUS_DOWN);
			} else {
				systemWebView.loadDataWithBaseURL("file:///android_asset/", htmlTemplate, "text/html", "utf-8", null);
				systemWebView.requestFocus(View.FOCUS_DOWN);
			}

			// Hides the loading spinner that showLoading or an earlier failure left visible.
			loadingContainer.setVisibility(View.GONE);
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.GONE);

			// 文章加载成功，发送阅读统计
			sendReadStat();
			// Set only after a successful render. onClick allows sharing only in state 1 and
			// blocks commenting in states 0 and 2.
			loadState = 1;
			// The operation type depends on the category name: 名家, 优选, or anything else. A null
			// categoryName records nothing.
			if (categoryName != null) {
				if (categoryName.equals("名家")) {
					AdManager.recordOperation(ContentTest.this, OperationType.READ_INVESTMENTAUTHORNEWS, true);

				} else if (categoryName.equals("优选")) {
					AdManager.recordOperation(ContentTest.this, OperationType.READ_INVESTMENTNEWS, true);
				} else {
					AdManager.recordOperation(ContentTest.this, OperationType.READ_NEWS, true);
				}
			}
		} else {
			// A null article reaching renderArticle is handled like a parse failure: state 2,
			// reload prompt and toast.
			loadState = 2;
			// 文章为空
			showReload();
			showToast("加载文章失败");
		}
	}

	/**
	 * Picks the night or day button image and points it at assets through an absolute file URL.
	 * Tapping it calls the bridge's gratuity method.
	 */
	private void setGratuity() {
		String image = app.isNightStyle() ? "article_gratuity_btn_night.png" : "article_gratuity_btn.png";
		String button = "<div class=\"gratuity\"><img src=\"file:///android_asset/" + image + "\" "
				+ "onClick=\"window.article.gratuity();\"" + " ></div>";
		htmlTemplate = htmlTemplate.replace("|gratuity|", button.toString());
	}

	/**
	 * Four share icons. Each calls the bridge method of the same name: WeChat friend, WeChat
	 * Moments, Sina Weibo, or the general share sheet.
	 */
	private void setShareArea() {
		htmlTemplate = htmlTemplate
				.replace(
						"|shareArea|",
						"<div class=\"sharebox\">"
								+ "<div class=\"shareboxh6\">马上分享</div>"
								+ "<ul>"
								+ "<li><a><img src=\"file:///android_asset/share_wechat.png\" "
								+ "onClick=\"window.article.shareWechat();\""
								+ "/><span>微信好友</span></a></li>"
								+ "<li><a><img src=\"file:///android_asset/share_wechatfriend.png\" "
								+ "onClick=\"window.article.shareWechatfriend();\""
								+ "/><span>微信朋友圈</span></a></li>"
								+ "<li><a><img src=\"file:///android_asset/share_sina.png\" "
								+ "onClick=\"window.article.shareSina();\"" + "/><span>新浪微博</span></a></li>"
								+ "<li><a><img src=\"file:///android_asset/share_more.png\" "
								+ "onClick=\"window.article.shareMore();\"" + "/><span>更多分享</span></a></li>" + "</ul>"
								+ "</div>");
	}

	/**
	 * Also used as the onStart hook of network loads. The optional animation is the in animation
	 * chosen by an article switch.
	 */
	private void showLoading(Animation animation) {
		loadingContainer.setVisibility(View.VISIBLE);
		// The container is made non-clickable so taps during a load cannot start another one.
		// showReload makes it clickable again.
		loadingContainer.setClickable(false);
		progressWheel.setVisibility(View.VISIBLE);
		progressWheel.spin();
		reloadTextView.setVisibility(View.GONE);

		// Null for the initial load and for retries; set only when an article switch misses the
		// cache.
		if (animation != null) {
			loadingContainer.startAnimation(animation);
		}
	}

	/**
	 * Makes the whole loading container the retry button. onClick's loadingContainer case reloads
	 * either by id or through the cache-first path.
	 */
	final void showReload() {
		loadingContainer.setVisibility(View.VISIBLE);
		// The listener is set on every failure; setting it again just replaces the same listener.
		loadingContainer.setOnClickListener(this);
		loadingContainer.setClickable(true);
		progressWheel.stopSpinning();
		progressWheel.setVisibility(View.GONE);
		reloadTextView.setVisibility(View.VISIBLE);
	}

	// 发送阅读统计
	private void sendReadStat() {
		// Sends the read event for the current article to ArticleTracker, using the article's own
		// id, category, rank and back number.
		int newspaperId = article.getId();
		int catId = article.getCatId();
		String backNumber = article.getBackNumber();
		// A missing back number is sent as "0".
		if (backNumber == null) {
			backNumber = "0";
		}
		int articleRank = article.getRank();

		// 没有catid时按栏目名使用预设catid
		if (catId == 0) {
			// When catId is 0, the category name picks a preset catid: 抢鲜报 → 750, 数字报 → 48. Any
			// other name keeps 0.
			if ((article.getCatName() != null) && "抢鲜报".equals(article.getCatName())) {
				catId = 750;
			} else if ((article.getCatName() != null) && "数字报".equals(article.getCatName())) {
				catId = 48;
			}
		}
		// Unlike sendArticleStat, this is sent even when catId or the id is 0.
		ArticleTracker.track(this, catId, newspaperId, null, null, false, articleRank, backNumber);

		// The StatService event label has the form "(newsDate)(catName)title" and is sent only
		// when WRITE_SETTINGS is granted.
		if (!PermissionUtil.lacksPermission(this, Manifest.permission.WRITE_SETTINGS)) {
			StatService.onEvent(this, "readArticle", "(" + article.getNewsDate() + ")" + "(" + article.getCatName() + ")"
					+ article.getTitle());
		}
	}

	// 加载评论数据
	private void loadComments() {
		// Without a network nothing is requested, and the page keeps whatever comment area the
		// template has.
		if (NetworkUtil.isNetworkAvailable(this)) {
			RequestParams requestParams = new RequestParams();
			// The catid parameter is chosen in order: 750 for 抢鲜报, 751 for 昨日回放, otherwise the
			// article's own catId when positive. If none applies, no catid is sent.
			requestParams.put("newspaperid", "" + article.getId());
			if ((article.getCatName() != null) && "抢鲜报".equals(article.getCatName())) {
				requestParams.put("catid", "750");
			} else if ((article.getCatName() != null) && "昨日回放".equals(article.getCatName())) {
				requestParams.put("catid", "751");
			} else if (article.getCatId() > 0) {
				requestParams.put("catid", "" + article.getCatId());
			}
			// The article link is URL-encoded and sent as url_long only when present.
			if (!TextUtils.isEmpty(article.getLink())) {
				requestParams.put("url_long", URLEncoder.encode(article.getLink()));
			}

			// Both outcomes go to onPostExecute, so a failed request with an error body still gets
			// parsed as a comment list.
			HttpClient.post("https://apis.epaper.example/comment/getList", requestParams,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							onPostExecute(responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							onPostExecute(responseString);
						}

						// Replaces the shared comments list even when the parse returns null.
						// showComments then compares the article id read at callback time.
						void onPostExecute(String jsonStr) {
							List<Comment> mlist = JsonParser.parseComments(jsonStr);
							comments = mlist;
							showComments(mlist, article.getId());
						}
					});
		}
	}

	/**
	 * Builds at most 20 comment blocks and calls the page's showComment function with them. A null
	 * or empty list inserts nothing.
	 */
	private void showComments(List<Comment> mlist, int articleId) {
		// 回调的不是当前显示的文章则不显示
		if (articleId == article.getId()) {
			// Null and empty lists both skip the rendering.
			if (mlist != null && mlist.size() > 0) {
				StringBuilder commentHtmlStr = new StringBuilder();
				// size is the full list length. Only the first 20 entries are rendered, but the
				// "view all" button below depends on size.
				int size = mlist.size();
				// 最多显示20条评论
				int len = size < 20 ? size : 20;
				for (int i = 0; i < len; i++) {
					Comment comment = mlist.get(i);
					// 用户头像
					String userFace = "<img src=\"face.jpg\" width=\"35px\" height=\"35px\" />";
					// Comments without an avatar keep the default face.jpg from the assets.
					String face = comment.getAvatar();
					if (!TextUtils.isEmpty(face)) {
						// The avatar URL is HTML-escaped before it goes into the src attribute.
						userFace = "<img src=\"" + escapeHtml(face) + "\" width=\"35px\" height=\"35px\" />";
					}

					// Time, user name and content are HTML-escaped before insertion. Smiley tags
					// are replaced after escaping, so the smiley markup itself stays unescaped.
					String str = "<div class=\"message_list\"><div class=\"face\">|faceImg|</div><div class=\"message_con\"><div class=\"name\"><span>|publishTime|</span>|userName|</div><div class=\"txt\">|content|</div></div><div class=\"clb\"></div></div>"
							.replace("|publishTime|", escapeHtml(comment.getPublishTime()))
							.replace("|userName|", escapeHtml(comment.getUserName()))
							.replace("|content|", MyApplication.getInstance().replaceSmileyTags(escapeHtml(comment.getContent())))
							.replace("|faceImg|", userFace);
					commentHtmlStr.append(str);
				}

				// Escapes the HTML for a single-quoted JavaScript string literal. Backslashes are
				// doubled first, so the backslashes added for quotes and line breaks are not
				// doubled again. For example, it's becomes it\'s and a newline becomes \n.
				String string = commentHtmlStr.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
				// This copy escapes only single quotes; it is what CommentList receives.
				commentHtml = commentHtmlStr.toString().replace("'", "\\'");
				// With 20 or more comments, a "view all" link is appended that calls
				// displayAllComment. It is added after escaping and contains no single quotes.
				if (size >= 20) {
					string += "<div class=\"allmessage_bt\"><a onClick=\"window.article.displayAllComment();\" class=\"btn\">查看全部评论</a></div>";
				}
				// 按皮肤颜色设置写评论按钮的背景和文字颜色
				String theme = app.getSkinColorName();
				// The icon and text colour of the write-comment link follow the skin: green, red,
				// or blue for anything else.
				String background;
				String color;
				if (colorGreen.equals(theme)) {
					background = "background:url(file:///android_asset/button_addcomment_green.png) no-repeat 0 center;";
					color = "color:#19BF80";
				} else if (colorRed.equals(theme)) {
					background = "background:url(file:///android_asset/button_addcomment_red.png) no-repeat 0 center;";
					color = "color:#de6262";
				} else {
					background = "background:url(file:///android_asset/button_addcomment_blue.png) no-repeat 0 center;";
					color = "color:#4ea6ed";
				}
				// The header and list are sent to the page as one string literal. The literal
				// markup here contains only double quotes, so it needs no escaping.
				String addComment = "<div class=\"gentieh6\">"
						+ "<span>"
						+ "<a style=\"" + background + "display:block; text-indent:22px; background-size:18px 18px; line-height:34px; height:34px;\" "
						+ "onClick=\"window.article.addComment();\"><font style=\"" + color
						+ ";padding-top:2px;\">写评论</font></a>"
						+ "</span>"
						+ "评论"
						+ "</div>"
						+ "<div class=\"message\">" + string + "</div>";

				// The comment markup goes into the active WebView through a javascript: URL.
				if (useTbsWebView) {
					tbsWebView.loadUrl("javascript:showComment('" + addComment + "')");
				} else {
					systemWebView.loadUrl("javascript:showComment('" + addComment + "')");
				}
			} else {
				htmlTemplate.replace("|comment|", "");
			}
		}
	}

	/**
	 * Passes null through unchanged. Otherwise TextUtils.htmlEncode escapes the characters that
	 * are special in HTML.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * 提交评论
	 * 
	 * @param content
	 */
	final void submitComment(String content) {
		// 读取上次发表评论的时间
		long lastCommentTime = loadCommentTime("commentTime");
		// Checks run in this order: empty text, fewer than 6 UTF-8 bytes, the rate limit, a
		// submission already running, no network. "hello" (5 bytes) is rejected, while two CJK
		// characters (3 bytes each) pass.
		if (TextUtils.isEmpty(content)) {
			showToast("评论内容不能为空");
		} else {

			try {

				// The length is counted in UTF-8 bytes, not characters.
				if (content.getBytes("utf-8").length < 6) {
					showToast("评论内容过少");
					return;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				showToast("发表失败");
				return;
			}
			// A stored time of 0 means no comment has been sent yet, so the rate limit is skipped.
			// saveCommentTime writes the time only after a successful submit.
			if (lastCommentTime != 0 && ToastUtil.elapsedSince(lastCommentTime) < 1) {
				showToast("您发送评论过于频繁");

			} else if (submitting) {
				showToast("正在提交数据，请稍候");
			} else if (!NetworkUtil.isNetworkAvailable(ContentTest.this)) {
				showToast("没有可用的网络链接");

			} else {

				// Turns swipe-back on again, except for pushed articles, where it stays off.
				if (!fromPush) {
					swipeBackLayout.setCanDragBack(true);
				}
				// The keyboard is hidden and the progress dialog shown before the request.
				// onCommentSubmitted closes the dialog on every branch for the current article.
				hideKeyboard();
				showProgressDialog("提交评论...");
				// This flag blocks overlapping submits until the response arrives. It is cleared
				// first thing in onPostExecute, whether the submit succeeded or failed.
				submitting = true;
				// Anonymous submissions use this fixed reader name and no photo.
				String username = "数字报Android读者";
				String photo = null;
				RequestParams requestParams = new RequestParams();

				// A logged-in user's name, photo and sid replace the defaults. The sid is sent
				// only in this case.
				if (MyApplication.getInstance().isLogin() && MyApplication.getInstance().getLoginUser() != null) {
					username = MyApplication.getInstance().getLoginUser().getUserName();
					photo = MyApplication.getInstance().getLoginUser().getPhotoUrl();
					requestParams.put("sid", MyApplication.getInstance().getLoginUser().getSid());
				}

				// The pending comment is built before the request. On success it is put at the
				// front of the local list, so it shows without refetching.
				pendingComment = new Comment(username, content, ToastUtil.getCurrentTime(), photo);

				// The catid choice is like loadComments, but 昨日回放 has no preset here.
				requestParams.put("newspaperid", "" + article.getId());
				requestParams.put("content", content);
				requestParams.put("username", username);
				if ((article.getCatName() != null) && "抢鲜报".equals(article.getCatName())) {
					requestParams.put("catid", "750");
				} else if (article.getCatId() > 0) {
					requestParams.put("catid", "" + article.getCatId());
				}
				// Both callbacks pass the raw response to the same handler.
				HttpClient.post("https://apis.epaper.example/comment/add", requestParams,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								onPostExecute(responseString);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								onPostExecute(responseString);
							}

							// The my-comments cache is updated before the UI. Both steps parse the
							// same status map on their own.
							void onPostExecute(String jsonStr) {
								// Cleared before anything else so a later submit is possible even
								// if the steps below throw.
								submitting = false;
								// 将新发表评论的文章保存到我的评论缓存中
								saveCommentedArticle(jsonStr);
								onCommentSubmitted(jsonStr, article.getId());
							}
						});
			}
		}

	}

	/**
	 * 评论发表成功后，把当前文章加入我的评论缓存
	 * 
	 * @param jsonStr
	 */
	final void saveCommentedArticle(String jsonStr) {
		// The cache key is CACHE_KEY_PREFIX plus the hash of the Comments class name, the same
		// expression used for the save below.
		Comments comments = (Comments) AppCache.getInstance().read(
				AppConfig.CACHE_KEY_PREFIX + String.valueOf(Comments.class.getName().hashCode()));
		// If no my-comments cache exists yet, nothing is recorded. Only an existing list is
		// extended.
		if (comments != null && comments.getArticles() != null) {
			Map<String, String> map = JsonParser.parseStatus(jsonStr);
			// Status "1" is the success code, checked the same way as in onCommentSubmitted.
			if (map != null && "1".equals(map.get("status"))) {
				// Copies listing fields of the current article and adds the comment's time and
				// text.
				MyCommentedArticle article1 = new MyCommentedArticle();
				article1.setSubtitle(article.getSubtitle());
				article1.setCatName(article.getCatName());
				article1.setCatId(article.getCatId());
				article1.setContent(article.getContent());
				article1.setThumbUrl(article.getThumbUrl());
				article1.setNewsDate(article.getNewsDate());
				article1.setColumnName(article.getColumnName());
				article1.setTitle(article.getTitle());
				article1.setCommentTime(System.currentTimeMillis());
				article1.setCommentContent(pendingComment.getContent());
				// The newest commented article goes to the front of the cached list.
				comments.getArticles().add(0, article1);
				AppCache.getInstance().save(comments,
						AppConfig.CACHE_KEY_PREFIX + String.valueOf(Comments.class.getName().hashCode()));
			}
		}
	}

	// 发表评论的回调处理
	private void onCommentSubmitted(String jsonStr, int articleId) {
		// 不是当前文章的回调则不处理
		if (articleId == article.getId()) {
			// A null or empty response closes the dialog and reports failure.
			if (jsonStr != null && jsonStr.length() > 0) {
				Map<String, String> map = JsonParser.parseStatus(jsonStr);
				// Status "1" means success and "6" makes the app log out. For any other status the
				// server's msg is shown, or a generic failure if nothing parsed.
				if (map != null && "1".equals(map.get("status"))) {

					closeProgressDialog();
					// The stored time feeds the rate limit in submitComment the next time the user
					// comments.
					saveCommentTime(System.currentTimeMillis());
					if (comments == null) {
						comments = new ArrayList<Comment>();
					}
					// The list is created when no comments had loaded, so the first comment on an
					// article still shows.
					comments.add(0, pendingComment);
					// 调用html的评论显示函数
					if (useTbsWebView) {
						// displayComment is called on the page before the list is rebuilt through
						// showComment.
						tbsWebView.loadUrl("javascript:displayComment()");
					} else {
						systemWebView.loadUrl("javascript:displayComment()");
					}

					// 刷新评论列表
					showComments(comments, articleId);

					// A successful submit shows the server's message text, not a fixed string.
					showToast(map.get("msg"));
					// 提交评论成功
					AdManager.recordOperation(this, OperationType.ADD_COMMENT, true);
				} else if (map != null && "6".equals(map.get("status"))) {
					// 自动登录失败，清除登录信息
					MyApplication.getInstance().logout();
					// After the logout, the dialog closes with a generic failure toast.
					closeProgressDialog();
					showToast("发表失败");
				} else {
					// Covers both a status map with another status and a response that did not
					// parse.
					closeProgressDialog();
					if (map != null) {
						// 服务器返回的错误信息
						showToast(map.get("msg"));
					} else {
						showToast("发表失败");
					}
				}
			} else {
				closeProgressDialog();
				showToast("发表失败");
			}
		}
	}

	/**
	 * Binds the top bar, the loading views and the night-mode styling. It must run after
	 * setContentView and before any load.
	 */
	private void initViews() {

		// 夜间模式的遮罩
		nightOverlay = findViewById(R.id.nightLayout);
		// The overlay alpha comes from the application's night-style setting.
		nightOverlay.getBackground().setAlpha(app.getNightStyleColor());

		backBt = (ImageView) findViewById(R.id.backBt);
		shareBt = (ImageView) findViewById(R.id.shareBt);
		commentBt = (ImageView) findViewById(R.id.commentBt);
		collectionBt = (ImageView) findViewById(R.id.collectionBt);

		contentBg = findViewById(R.id.ContentBg);
		backBt.setOnClickListener(this);
		shareBt.setOnClickListener(this);
		commentBt.setOnClickListener(this);
		collectionBt.setOnClickListener(this);

		// Each themed view gets a night or day resource depending on app.isNightStyle(), decided
		// once when the views are set up.
		backBt.setBackgroundResource(app.isNightStyle() ? R.drawable.comment_web_nav_btn_back_night_selector : R.drawable.comment_web_nav_btn_back_selector);
		shareBt.setBackgroundResource(app.isNightStyle() ? R.drawable.comment_web_nav_btn_share_night_selector : R.drawable.comment_web_nav_btn_share_selector);
		commentBt.setBackgroundResource(app.isNightStyle() ? R.drawable.comment_web_nav_btn_commenttxt_night_selector : R.drawable.comment_web_nav_btn_commenttxt_selector);

		findViewById(R.id.bottom_divider).setBackgroundResource(app.isNightStyle() ? R.color.article_top_divider_night : R.color.article_top_divider_day);

		((RelativeLayout) findViewById(R.id.top_nav)).setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);

		contentLayoutBg = (LinearLayout) findViewById(R.id.content_layout_bg);
		contentLayoutBg.setBackgroundResource(app.isNightStyle() ? R.color.article_comment_input_night : R.color.article_comment_input_day);

		// These three views are shared by showLoading, showReload, renderArticle and the pull
		// handlers.
		loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
		reloadTextView = (TextView) findViewById(R.id.reloadTextView);
		// 评论弹框高度为屏幕高度的四分之一
		popupHeight = ToastUtil.getDisplayMetrics(this).heightPixels / 4;

		// 初始化webview和添加接口
		initWebView();
	}

	/**
	 * The layout holds both WebViews; one is shown and configured while the other is hidden.
	 * useTbsWebView records the choice, and every later script call and load checks it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		// API 19以下使用系统WebView，19及以上使用TbsWebView
		if (Build.VERSION.SDK_INT < 19) {
			// Below API 19, the framework WebView is used and the TBS view stays hidden.
			useTbsWebView = false;
			tbsWebView = (com.tencent.smtt.sdk.WebView) findViewById(R.id.pull_refresh_webview);
			tbsWebView.setVisibility(View.GONE);

			systemWebView = (android.webkit.WebView) findViewById(R.id.wk_webview);
			systemWebView.setVisibility(View.VISIBLE);
			systemWebView.setFocusable(true);
			systemWebView.setFocusableInTouchMode(true);
			systemWebView.setClickable(true);
			systemWebView.setWebViewClient(new ViewClientSystem());
			systemWebView.setWebChromeClient(new ChromeClientSystem());
			// JavaScript is enabled because every click handler in the rendered HTML calls
			// window.article. File access is enabled so the asset images load.
			systemWebView.getSettings().setJavaScriptEnabled(true);
			systemWebView.getSettings().setAllowFileAccess(true);
			systemWebView.setOverScrollMode(android.webkit.WebView.OVER_SCROLL_NEVER);
			systemWebView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_INSIDE_OVERLAY);
			// The bridge name "article" is the window.article object that the generated HTML
			// calls.
			systemWebView.addJavascriptInterface(new ArticleJsBridge(), "article");
		} else {
			// API 19 and above use the TBS WebView, with the same settings and bridge.
			useTbsWebView = true;
			systemWebView = (android.webkit.WebView) findViewById(R.id.wk_webview);
			systemWebView.setVisibility(View.GONE);

			tbsWebView = (com.tencent.smtt.sdk.WebView) findViewById(R.id.pull_refresh_webview);
			tbsWebView.setVisibility(View.VISIBLE);

			tbsWebView.setFocusable(true);
			tbsWebView.setFocusableInTouchMode(true);
			tbsWebView.setClickable(true);
			tbsWebView.setWebViewClient(new ViewClientTbs());
			tbsWebView.setWebChromeClient(new ChromeClientTbs());
			tbsWebView.getSettings().setJavaScriptEnabled(true);
			tbsWebView.getSettings().setAllowFileAccess(true);
			tbsWebView.setOverScrollMode(android.webkit.WebView.OVER_SCROLL_NEVER);
			tbsWebView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_INSIDE_OVERLAY);
			tbsWebView.addJavascriptInterface(new ArticleJsBridge(), "article");
		}
	}

	/**
	 * 发送文章统计
	 * 
	 * @param context
	 * @param url
	 * @param article
	 */
	private void sendArticleStat(Context context, String url, Article article) {
		// Sends an article statistic only when both ids are positive. A zero catId first falls
		// back to 750 for 抢鲜报 or 751 for 昨日回放.
		int newspaperId = article.getId();
		int catId = article.getCatId();
		// 没有catid时按栏目名使用预设catid
		if (catId == 0) {
			if ((article.getCatName() != null) && "抢鲜报".equals(article.getCatName())) {
				catId = 750;
			} else if ((article.getCatName() != null) && "昨日回放".equals(article.getCatName())) {
				catId = 751;
			}
		}
		// 只有存在catId和newspaperId才进行文章统计
		if (newspaperId > 0 && catId > 0) {
			// Passes the given URL, with rank -1 and no back number.
			ArticleTracker.track(context, catId, newspaperId, url, null, false, -1, null);
		}

	}

	/**
	 * 点击文章视频播放
	 * 
	 * @param videoPath
	 */
	@SuppressLint("DefaultLocale")
	final void playVideo(String videoPath) {
		// The MIME type is chosen from the file ending, which is matched case-insensitively;
		// anything that is not .3gp, .mov or .wmv is sent as video/mp4.
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		String extend = "mp4";
		if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
			extend = "3gp";
		} else if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
			extend = "mov";
		} else if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
			extend = "wmv";
		}

		Uri uri = Uri.parse(videoPath);
		videoIntent.setDataAndType(uri, "video/" + extend);
		startActivity(videoIntent);
	}

	/**
	 * 点击文章图片打开图片
	 * 
	 * @param imgUrl
	 */
	final void openPhoto(String imgUrl) {
		// Wraps a single image URL in a PhotoArticle with a fixed title, so the Photo screen can
		// show it together with the article's news date.
		PhotoArticle photoArticle = new PhotoArticle();
		photoArticle.setImageUrl(imgUrl);
		photoArticle.setTitle("图片");
		Intent intent = new Intent(this, Photo.class);
		intent.putExtra("photoArticle", photoArticle);
		intent.putExtra("newsDate", article.getNewsDate());
		startActivity(intent);
	}

	/**
	 * 打开文章广告链接
	 * 
	 * @param lastLink
	 */
	private void openWebLink(String lastLink) {
		// Null or empty ad links are ignored. The openAD extra marks the WebLink launch as an ad,
		// unlike openUrl.
		if (lastLink != null && 0 != lastLink.length()) {
			Intent intent = new Intent(this, WebLink.class);
			intent.putExtra("link", lastLink);
			intent.putExtra("openAD", true);
			startActivity(intent);
		}
	}

	/**
	 * 文章作者点击
	 * 
	 * @param author
	 */
	private void openAuthorArticles(String author) {
		Intent intent = new Intent(this, AuthorsArticle.class);
		intent.putExtra("author", author);
		startActivity(intent);
	}

	/**
	 * Receives every navigation the WebView tries, because both clients return true from
	 * shouldOverrideUrlLoading.
	 */
	private void openUrl(String lastLink) {
		Intent intent = new Intent(this, WebLink.class);
		intent.putExtra("link", lastLink);
		startActivity(intent);
	}

	/**
	 * Passes the article id, the resolved category id, the cached comment HTML and the article
	 * link to CommentList. A catId of 0 uses the same name fallback as sendArticleStat.
	 */
	final void openCommentList() {
		Intent intent = new Intent(this, CommentList.class);

		int catId = article.getCatId();
		// 没有catid时按栏目名使用预设catid
		if (catId == 0) {
			if ((article.getCatName() != null) && "抢鲜报".equals(article.getCatName())) {
				catId = 750;
			} else if ((article.getCatName() != null) && "昨日回放".equals(article.getCatName())) {
				catId = 751;
			}
		}
		intent.putExtra("articleId", article.getId());
		intent.putExtra("categoryId", catId);

		// This is null if no comments had been shown yet.
		intent.putExtra("commentHtml", commentHtml);

		// 将文章链接传给评论页面
		intent.putExtra("articleLink", article.getLink());

		startActivity(intent);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideKeyboard() {
		// The keyboard is hidden using the window token of whatever view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Clicks from the top bar and the retry container arrive here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			goBack();
			break;
		// 重新加载
		case R.id.loadingContainer:
			// The retry uses the same choice as onCreate: by id for web-JS launches, cache-first
			// otherwise.
			if (fromWebJs) {
				loadArticleById(webCatId, webArticleId);
			} else {
				loadArticle(null, null);
			}
			break;
		case R.id.shareBt:
			// 防止重复点击
			if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
				// Taps within 1000 ms of the last one are ignored. Math.abs also lets a tap
				// through if the clock went backwards. The timestamp is shared with the login
				// redirect in toggleCollection.
				lastClickTime = System.currentTimeMillis();
				// Only a rendered article (state 1) can be shared; the other states show why not.
				switch (loadState) {
				case 0:
					showToast("文章正在加载，请稍后");
					break;
				case 1:
					// 文章已加载，分享当前文章
					ShareManager.getInstance(context).share(article, ShareType.TEXTARTICLE_SHARE, shareUrl);
					break;
				case 2:
					showToast("加载文章失败");
					break;
				case 3:
					showToast("网络不可用，请稍后重试");
					break;
				default:
					break;
				}
			}
			break;
		case R.id.commentBt:// 评论
			// A network check comes first. After that, states 0 and 2 block commenting, while
			// state 3 (no network at load time) is allowed once the network is back.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				ToastUtil.show(context, "网络不可用，请稍后重试");
				return;
			}

			if (loadState == 0) {
				showToast("文章正在加载，请稍后");
			} else if (loadState == 2) {
				showToast("加载文章失败");
			} else {
				showCommentInput();
			}
			break;
		// Passes the current article; a null article does nothing unless a login is still needed.
		case R.id.collectionBt:
			toggleCollection(article);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds or removes the article from the user's collection. The icon, the local cache and the
	 * UserSession flag change first, then the server is told. Failure callbacks reset the icon and
	 * the session flag, and the toast shows without waiting for the server.
	 */
	private void toggleCollection(final Article info) {

		// 本地保存的sid
		String sid = PrefsManager.getInstance(this).getString("sid");
		// Logged-out users go to LoginManage instead, at most once per second. On RESULT_OK,
		// onActivityResult calls this method again.
		if (!app.isLogin()) {
			if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
				// 防止多次跳转到登录
				lastClickTime = System.currentTimeMillis();
				showToast(getString(R.string.msg_unlogin));
				Intent intent = new Intent(this, LoginManage.class);
				intent.putExtra("fromContent", true);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		} else if (info != null) {
			// The local collection list is stored under the prefix plus the hash of the
			// Collections class name.
			Collections collections = (Collections) AppCache.getInstance().read(
					AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode()));

			// The collected state comes from UserSession ids, not from the cached list.
			boolean isCollection = UserSession.getInstance(ContentTest.this).isCollected("" + info.getId());

			if (isCollection) { // 取消收藏
				// Removing: the icon switches before any request is sent.
				collectionBt.setBackgroundResource(R.drawable.web_nav_uncollection);
				if (collections != null && collections.getArticles() != null && collections.getArticles().size() > 0) {
					// 从本地缓存的收藏夹中删除该文章
					ArrayList<Article> articles = collections.getArticles();
					// Only the first cached entry with the same id is removed.
					for (int i = 0; i < articles.size(); i++) {
						if (articles.get(i).getId() == info.getId()) {
							collections.getArticles().remove(i);
							break;
						}
					}
					AppCache.getInstance().save(collections,
							AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode()));
				}

				// 本地仅存储id作为收藏标志
				UserSession.getInstance(ContentTest.this).removeCollection("" + info.getId());
				// Without a network, only the local removal happens and the server is not told.
				if (NetworkUtil.isNetworkAvailable(this)) {
					Map<String, String> params = new HashMap<>();
					params.put("id", "" + info.getId());
					params.put("sid", sid);
					params.put("dosubmit", "1");
					// On failure, the session flag and the collected icon come back. The cached
					// list entry removed above does not.
					CollectionApi.remove(params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							// 取消收藏失败，恢复收藏标志
							UserSession.getInstance(ContentTest.this).addCollection("" + info.getId(), "" + info.getCatId());
							collectionBt.setBackgroundResource(R.drawable.web_nav_collectioned);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
						}
					});
				}
				showToast(getString(R.string.msg_collection_del));

			} else {
				// 收藏，本地存储收藏标志，并提交到后台
				collectionBt.setBackgroundResource(R.drawable.web_nav_collectioned);
				// Adding: the article goes to the front of the cached list only if that list
				// already exists.
				if (collections != null && collections.getArticles() != null) {
					// 缓存中已有收藏夹时直接添加
					collections.getArticles().add(0, info);
					AppCache.getInstance().save(collections,
							AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode()));
				}

				// The session stores the article id and category id as strings.
				UserSession.getInstance(ContentTest.this).addCollection("" + info.getId(), "" + info.getCatId());
				// Without a network, only the local add happens.
				if (NetworkUtil.isNetworkAvailable(this)) {
					Map<String, String> params = new HashMap<>();
					params.put("id", "" + info.getId());
					params.put("sid", sid);
					params.put("dosubmit", "1");
					params.put("catid", "" + info.getCatId());
					// On failure, the icon and the session flag go back to uncollected. The cached
					// list keeps the entry added above.
					CollectionApi.add(params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							// 收藏失败，删除本地收藏标志
							collectionBt.setBackgroundResource(R.drawable.web_nav_uncollection);
							UserSession.getInstance(ContentTest.this).removeCollection("" + info.getId());
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
						}
					});
				}
				showToast(getString(R.string.msg_collection_success));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the login screen repeats the toggle, and it uses the
		// article shown now.
		if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN) {
			toggleCollection((Article) article);
		}
	}

	/**
	 * Pull-down shows the previous article that MyApplication supplies; without a network, the
	 * pull simply ends.
	 */
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<WebView> refreshView) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast("网络不可用，请稍后重试");
			refreshView.onRefreshComplete();
		} else {
			// A null previous article means this is the first article. Only a toast is shown.
			final TextArticle perviousArticle = (TextArticle) MyApplication.getInstance().getPreviousTextArticle();
			if (perviousArticle != null) {
				// 切换文章时清除当前评论列表
				comments = null;
				// comments is cleared and templateStale reset so the next article starts with no
				// old comment list.
				templateStale = false;
				// 隐藏加载提示
				loadingContainer.setVisibility(View.GONE);
				progressWheel.stopSpinning();
				progressWheel.setVisibility(View.GONE);
				// The outgoing animation plays first. The switch runs 400 ms later, so the
				// animation has time before the new content loads.
				refreshView.startAnimation(outToBottomAnim);
				// 延迟去加载前一篇文章
				refreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The article is replaced only inside the delayed task. Until then, clicks
						// and callbacks still see the old article.
						article = perviousArticle;
						// htmlTemplate is set to null so renderArticle takes a fresh template. The
						// previous render has already used up every placeholder.
						htmlTemplate = null;
						loadArticle(refreshView, inFromTopAnim);
					}
				}, 400);
			} else {
				showToast("已经是第一篇文章了");
			}
			// The refresh indicator ends at once, not when the delayed load finishes.
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * Mirror of onPullDownToRefresh for the next article, with the opposite animations and the
	 * last-article toast.
	 */
	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<WebView> refreshView) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast("网络不可用，请稍后重试");
			refreshView.onRefreshComplete();
		} else {
			final TextArticle nextArticle = (TextArticle) MyApplication.getInstance().getNextArticle();
			if (nextArticle != null) {
				// 切换文章时清除当前评论列表
				comments = null;
				templateStale = false;
				// 隐藏加载提示
				loadingContainer.setVisibility(View.GONE);
				progressWheel.stopSpinning();
				progressWheel.setVisibility(View.GONE);
				refreshView.startAnimation(outToTopAnim);
				// 延迟去加载后一篇文章
				refreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						article = nextArticle;
						htmlTemplate = null;
						loadArticle(refreshView, inFromBottomAnim);
					}
				}, 400);
			} else {
				showToast("已经是最后一篇文章了");
			}
			refreshView.onRefreshComplete();
		}
	}

	@Override
	public void onCommentInput(String content) {
	}

	@Override
	public void onBackPressed() {
		// Swipe-back is turned on again only for articles not opened from a push.
		if (!fromPush) {
			swipeBackLayout.setCanDragBack(true);
		}
		super.onBackPressed();
	}

	/**
	 * 返回，从推送打开时回到主页
	 */
	final void goBack() {
		// Pushed articles open MainActivity before finishing.
		if (fromPush) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	/**
	 * Client for the framework WebView, used below API 19.
	 */
	private class ViewClientSystem extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

			// Every link the page tries to follow opens in WebLink, and returning true keeps the
			// article page loaded.
			openUrl(url);

			// Because of this, only loadDataWithBaseURL calls change the page content.
			return true;
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			// 页面加载完毕后加载评论列表
			loadComments();
			super.onPageFinished(view, url);
		}

	}

	private class ChromeClientSystem extends WebChromeClient {
		@Override
		public void onProgressChanged(android.webkit.WebView view, int newProgress) {
		}

	}

	/**
	 * Client for the TBS WebView; it behaves the same as ViewClientSystem.
	 */
	private class ViewClientTbs extends com.tencent.smtt.sdk.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			openUrl(url);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 页面加载完毕后加载评论列表
			loadComments();
			super.onPageFinished(view, url);
		}

	}

	private class ChromeClientTbs extends com.tencent.smtt.sdk.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

	}

	/**
	 * Methods the page calls as window.article.*. Calls that open screens through the main thread
	 * post to handler first. adClick, authorArticleList, the share methods, search and gratuity
	 * run directly on the calling thread.
	 */
	public class ArticleJsBridge {

		@JavascriptInterface
		public void getRelatedArticle(final int index) {
			// The index is the position written into the related-reading HTML. The entry is cast
			// to TextArticle and opened in a new instance of this activity.
			ContentTest.this.handler.post(new Runnable() {
				@Override
				public void run() {
					// 打开相关阅读中对应位置的文章
					TextArticle related = (TextArticle) article.getRelations().get(index);
					// Only the article is passed, so the new screen has no category name, push
					// flag or type flag.
					Intent intent = new Intent(ContentTest.this, ContentTest.class);
					intent.putExtra("article", related);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void displayLargePhoto(final String imgUrl) {
			ContentTest.this.handler.post(new Runnable() {
				@Override
				public void run() {
					openPhoto(imgUrl);
				}
			});
		}

		@JavascriptInterface
		public void playVideo(final String videoPath) {
			ContentTest.this.handler.post(new Runnable() {
				@Override
				public void run() {
					ContentTest.this.playVideo(videoPath);
				}
			});
		}

		@JavascriptInterface
		public void adClick(String link) {
			// Opens WebLink in ad mode; empty links are ignored.
			openWebLink(link);
		}

		@JavascriptInterface
		public void authorArticleList(String author) {
			openAuthorArticles(author);
		}

		@JavascriptInterface
		public void addComment() {
			ContentTest.this.handler.post(new Runnable() {
				@Override
				public void run() {
					showCommentInput();
				}
			});
		}

		@JavascriptInterface
		public void shareWechat() {
			// WeChat friend, WeChat Moments and Sina Weibo each go through ShareManager with the
			// platform name from ShareSDK.
			ShareManager.getInstance().share(ContentTest.this.context, article, Wechat.NAME, true);
		}

		@JavascriptInterface
		public void shareWechatfriend() {
			ShareManager.getInstance().share(ContentTest.this.context, article, WechatMoments.NAME, true);
		}

		@JavascriptInterface
		public void shareSina() {
			ShareManager.getInstance().share(ContentTest.this.context, article, SinaWeibo.NAME, false);
		}

		@JavascriptInterface
		public void shareMore() {
			// Same call as the top-bar share button, but without the loadState check.
			ShareManager.getInstance(context).share(article, ShareType.TEXTARTICLE_SHARE, shareUrl);
		}

		@JavascriptInterface
		public void displayAllComment() {
			// Message 0 reaches the handler, which runs openCommentList on the main thread.
			ContentTest.this.handler.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public void search(String key) {
			// Starts the search screen using the application context.
			Intent intent = new Intent(app, Search.class);
			intent.putExtra("search_keyword", key);
			startActivity(intent);
		}

		@JavascriptInterface
		public void checkLogin(int flag) {
			if (app.isLogin()) {
			}
		}

		@JavascriptInterface
		public void gratuity() {
			RechargeNavigator.start(ContentTest.this, article, 0);
		}
	}

	/**
	 * 显示评论输入框
	 */
	final void showCommentInput() {
		// Builds and shows a new popup pinned to the bottom centre of the content layout, one
		// quarter of the screen high.
		commentPopup = new CommentPopup(this);
		commentPopup.setHeight(popupHeight);
		// This activity is the popup's listener.
		commentPopup.setListener(this);
		commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				contentBg.setVisibility(View.GONE);
			}
		});
		// The dim layer shows together with the popup and hides when it is dismissed.
		commentPopup.showAtLocation(contentLayoutBg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		contentBg.setVisibility(View.VISIBLE);
	}

	/**
	 * 保存评论时间
	 * 
	 * @param commentTime
	 */
	private void saveCommentTime(long commentTime) {
		// The last comment time lives in the private "Comment" preferences file under
		// "commentTime".
		SharedPreferences preferences = getSharedPreferences("Comment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("commentTime", commentTime);
		// commit writes synchronously, so the rate limit sees the new value at once.
		editor.commit();
	}

	/**
	 * 获取评论时间
	 * 
	 * @param key
	 * @return
	 */
	private long loadCommentTime(String key) {
		// Returns 0 when nothing is stored; submitComment reads that as "never commented".
		SharedPreferences preferences = getSharedPreferences("Comment", Context.MODE_PRIVATE);
		return preferences.getLong(key, 0);
	}

	@Override
	protected void onDestroy() {
		// Both WebViews were found in initWebView, so both are destroyed even though only one was
		// ever shown.
		if (tbsWebView != null) {
			tbsWebView.destroy();
		}
		if (systemWebView != null) {
			systemWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Connects the popup's send control and input field. The field is stored so each tap reads its
	 * current text.
	 */
	@Override
	public void bindInput(TextView commentTextView, EditText easyEdit) {
		// 评论弹框的发送按钮和输入框
		commentInput = easyEdit;
		// Each tap submits the current text. submitComment's checks block empty, too short, too
		// frequent and overlapping submits.
		commentTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitComment(commentInput.getText().toString());
			}
		});
	}
}
