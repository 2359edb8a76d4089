/*
 * Shows one web page inside the app, using the platform WebView below API 19 and the X5 WebView
 * from API 19 up. initWebViews picks one engine, and every later method checks useX5Core to reach
 * the matching view. onCreate reads the title, link and flags from the intent extras and loads the
 * link, adding an encrypted USER_AUTH header when the host is one of the site hosts. The view
 * clients intercept every navigation: "[applogin]" URLs open the login screen, "?[id]=" URLs open
 * ContentTest, and all other URLs are reloaded in place. Fullscreen video is moved into
 * videoContainer, and the lifecycle methods pause page media, switch JavaScript off and on, and
 * destroy the view.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.callback.TitleCallback;
import com.qualaza.epaper.enums.OperationType;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.object.User;
import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.AppConfig;
import unnamed.CryptoUtil;
import unnamed.DensityUtil;
import unnamed.ToastUtil;
import unnamed.ImageSaveTask;
import unnamed.JsonParser;
import unnamed.AdManager;
import unnamed.PermissionUtil;
import unnamed.ShareManager;
import unnamed.DialogUtil;
import unnamed.DialogListeners;
import com.qualaza.epaper.widget.CBProgressBar;
import com.qualaza.epaper.widget.LongClickMenu;
import com.qualaza.epaper.widget.QkVideoView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 单页视图界面
 */

@SuppressLint("SetJavaScriptEnabled")
public class WebLinkTest extends BaseActivity implements View.OnClickListener,
		TitleCallback {

	/**
	 * Serializable menu taken from the extras. When it is not null, both ways of leaving the page
	 * (back with no history, or close) start MainActivity again with this menu.
	 */
	private MenuList menuData;
	private LongClickMenu longClickMenu;
	/**
	 * Replaced on every image long press, so it always holds the hit type and URL of the most
	 * recent image.
	 */
	private ImageMenuClickListener longClickListener;
	/**
	 * Taken from the extras and passed on unchanged as "catname" when an article link opens
	 * ContentTest.
	 */
	private String clickCatName;
	private FileSelectClickListener fileSelectListener;
	/**
	 * When true, leaving the page also starts MainActivity with no extras.
	 */
	private boolean fromPush = false;
	/**
	 * Updated only by onConfigurationChanged; an orientation that is neither portrait nor
	 * landscape leaves it unchanged.
	 */
	private Boolean isPortrait = true;
	/**
	 * Comes from the "openAD" extra. Together with adOpened it makes the OPEN_AD operation be
	 * recorded on the first finished page only, not on every later page.
	 */
	private boolean openAd = false;
	private boolean adOpened = false;
	/**
	 * Comes from the "share_gone" extra. It restyles the top bar and hides the share button in
	 * onCreate, and it makes onDestroy send the update broadcast.
	 */
	private boolean shareGone = false;
	private String emptyText = "";
	/**
	 * Defaults to true, also when there are no extras. It controls both initVideo in onCreate and
	 * releaseVideo in onDestroy, so the two stay paired.
	 */
	private boolean initAudio = true;
	String videoUrl;
	private Dialog saveDialog;
	/**
	 * Shows a save path; onActivityResult fills it from the "savePath" extra that FileActivity
	 * returns.
	 */
	private TextView savePathView;
	private TextView unusedLabel;
	/**
	 * Created lazily and reused by every authenticated load. Only the USER_AUTH key is ever put,
	 * so each call to addAuthHeader replaces the previous value.
	 */
	private HashMap<String, String> extraHeaders;


	/**
	 * Builds the JSON {"sid": saved sid, "ts": getTimestamp()}, encrypts its text with CryptoUtil
	 * and stores the result as USER_AUTH. If any step throws, the exception is printed and the map
	 * keeps whatever it held before, possibly no header at all.
	 */
	private void addAuthHeader() {
		if (extraHeaders == null) {
			extraHeaders = new HashMap<>();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", PrefsManager.getInstance(this).getString("sid"));
			jsonObject.put("ts", getTimestamp());
			String authHeader = CryptoUtil.encrypt(jsonObject.toString(), this);
			extraHeaders.put("USER_AUTH", authHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadLink(String link) {
		if (isSiteUrl(link)) {
			addAuthHeader();
			if (useX5Core) {
				x5WebView.loadUrl(link, extraHeaders);
			}
			else {
				systemWebView.loadUrl(link, extraHeaders);
			}
		}
		else {
			if (useX5Core) {
				x5WebView.loadUrl(link);
			}
			else {
				systemWebView.loadUrl(link);
			}
		}
	}

	/**
	 * Static, so a single coordinate pair is shared by everything in the process.
	 * GestureListener.onLongPress writes it and WebLongClickListener reads it to place the image
	 * menu.
	 */
	private static class TouchPoint {
		public static int touchX;
		public static int touchY;
		public static int getTouchX() {
			return touchX;
		}
		public static int getTouchY() {
			return touchY;
		}
	}

	/**
	 * Both web views exist in the layout. Each branch shows one view and hides the other, then
	 * attaches clients, touch and long-click listeners, settings, a download listener and the JS
	 * bridge to the visible one.
	 */
	private void initWebViews() {
		// 在Android 4.4以下使用标准webView
		if (Build.VERSION.SDK_INT < 19) {
			useX5Core = false;
			x5WebView = (WebView) findViewById(R.id.webview);
			x5WebView.setVisibility(View.GONE);
			systemChromeClient = new SystemChromeClient();
			systemWebView = (android.webkit.WebView) findViewById(R.id.wk_webview);
			systemWebView.setVisibility(View.VISIBLE);
			systemWebView.setWebChromeClient(systemChromeClient);

			systemWebView.setWebViewClient(new SystemWebViewClient());
			// The touch listener uses gestureDetector, which is created further down in this
			// branch; it is only used once touches arrive, so the order works.
			systemWebView.setOnTouchListener(new TouchListener());
			systemWebView.setOnLongClickListener(new WebLongClickListener());
			// 实现对网页中缩放按钮的响应方法
			systemWebView.getSettings().setSupportZoom(true);
			systemWebView.getSettings().setDisplayZoomControls(false);
			systemWebView.getSettings().setBuiltInZoomControls(true);
			systemWebView.getSettings().setUseWideViewPort(true);
			systemWebView.getSettings().setLoadWithOverviewMode(true);
			systemWebView.getSettings().setJavaScriptEnabled(true); // 启用Javascript
			systemWebView.getSettings().setDomStorageEnabled(true);
			systemWebView.getSettings().setAppCacheEnabled(true);
			// The app cache lives in the app-private "cache" directory that getDir creates.
			String appCacheDir = getApplicationContext()
					.getDir("cache", MODE_PRIVATE).getPath();
			systemWebView.getSettings().setAppCachePath(appCacheDir);
			// The cache mode is picked only once, here, from the network state at setup; a later
			// change in the network does not change it.
			if (org.app.base.net.NetworkUtil.isNetworkAvailable(this)) { //有网络
				systemWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
			else { //无网络使用缓存
				systemWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			// 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MiB limit for the app cache.
			systemWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
			systemWebView.getSettings().setAllowFileAccess(true);
			systemWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			systemWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// Adds " 21epaper/" and MyApplication.versionName to the engine's default user agent,
			// so every request carries the app marker.
			String ua = systemWebView.getSettings().getUserAgentString() + " 21epaper/"
					+ MyApplication.versionName;
			systemWebView.getSettings().setUserAgentString(ua);
			systemWebView.getSettings().setDatabaseEnabled(true);
			// One app-private "database" directory holds both the web database and the geolocation
			// permission database.
			String dir = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
			systemWebView.getSettings().setDatabasePath(dir);
			systemWebView.getSettings().setGeolocationEnabled(true);
			systemWebView.getSettings().setGeolocationDatabasePath(dir);
			systemWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
			systemWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			gestureListener = new GestureListener();
			gestureDetector = new GestureDetector(this, gestureListener);
			fileSelectListener = new FileSelectClickListener();
			systemWebView.setDownloadListener(new SystemDownloadListener());
			// On API 17 and later, only methods annotated with @JavascriptInterface are exposed.
			// Here the bridge is registered as "promotion", the name the onPageFinished scripts of
			// SystemWebViewClient call.
			if (Build.VERSION.SDK_INT >= 17) {
				systemWebView.addJavascriptInterface(createJsBridge(),"promotion");
			}
		}
		// Android 4.4及以上系统使用X5内核
		else {
			// Mirrors the platform branch for the X5 view. The bridge is added as "AppJS2Native"
			// with no API check, since this branch only runs on API 19 and later.
			useX5Core = true;
			systemWebView = (android.webkit.WebView) findViewById(R.id.wk_webview);
			systemWebView.setVisibility(View.GONE);
			x5ChromeClient = new X5ChromeClient();
			x5WebView = (WebView) findViewById(R.id.webview);
			x5WebView.setVisibility(View.VISIBLE);
			x5WebView.setWebChromeClient(x5ChromeClient);
			x5WebView.setWebViewClient(new X5WebViewClient());
			x5WebView.setOnTouchListener(new TouchListener());
			x5WebView.setOnLongClickListener(new WebLongClickListener());
			// 实现对网页中缩放按钮的响应方法
			x5WebView.getSettings().setSupportZoom(true);
			x5WebView.getSettings().setDisplayZoomControls(false);
			x5WebView.getSettings().setBuiltInZoomControls(true);
			x5WebView.getSettings().setUseWideViewPort(true);
			x5WebView.getSettings().setLoadWithOverviewMode(true);
			x5WebView.getSettings().setJavaScriptEnabled(true); // 启用Javascript
			x5WebView.getSettings().setDomStorageEnabled(true);
			x5WebView.getSettings().setAppCacheEnabled(true);
			String appCacheDir = getApplicationContext()
					.getDir("cache", MODE_PRIVATE).getPath();
			x5WebView.getSettings().setAppCachePath(appCacheDir);
			//判断有无网络
			if (org.app.base.net.NetworkUtil.isNetworkAvailable(this)) { //有网络
				x5WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
			else { //无网络使用缓存
				x5WebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			x5WebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
			x5WebView.getSettings().setAllowFileAccess(true);
			x5WebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			x5WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			String ua = x5WebView.getSettings().getUserAgentString() + " 21epaper/"
					+ MyApplication.versionName;
			x5WebView.getSettings().setUserAgentString(ua);
			x5WebView.getSettings().setDatabaseEnabled(true);
			String dir = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
			x5WebView.getSettings().setDatabasePath(dir);
			x5WebView.getSettings().setGeolocationEnabled(true);
			x5WebView.getSettings().setGeolocationDatabasePath(dir);
			x5WebView.getSettings().setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
			x5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			gestureListener = new GestureListener();
			gestureDetector = new GestureDetector(this, gestureListener);
			fileSelectListener = new FileSelectClickListener();
			x5WebView.setDownloadListener(new X5DownloadListener());
			x5WebView.addJavascriptInterface(createJsBridge(),"AppJS2Native");
		}
	}

	/**
	 * Skin colour index read from MyApplication when the page is created.
	 */
	private int themeMode;



	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Keeps the soft keyboard hidden when the page opens and resizes the window when the
		// keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.weblink_test);
		swipeBackLayout.setCanDragBack(false);
		themeMode = ((MyApplication) getApplication()).getSkinColorIndex();
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Sets the alpha of the night overlay's background to the night style value from
		// MyApplication, which dims the page.
		nightLayout.getBackground().setAlpha(
				((MyApplication) getApplication()).getNightStyleColor());

		FrameLayout layout = (FrameLayout) findViewById(R.id.weblink);
		topBar = (RelativeLayout) findViewById(R.id.top_weblink_bar);
		backButton = (ImageView) findViewById(R.id.backBt);
		shareButton = (ImageView) findViewById(R.id.shareBt);
		closeButton = (ImageButton) findViewById(R.id.closeBt);
		titleView = (TextView) findViewById(R.id.title);
		// 设置所有这种视图的点击监听器
		shareButton.setOnClickListener(this);

		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		progressBar = (CBProgressBar) findViewById(R.id.progresslayout);
		videoContainer = (FrameLayout) findViewById(R.id.video_view);

		// Must run before loadLink below, because it sets useX5Core and the view fields that
		// loadLink uses.
		initWebViews();

		// 获取传递的值，如标题：title、链接：link
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			link = extras.getString("link");
			shareGone = extras.getBoolean("share_gone", false);
			// Turning off fitsSystemWindows lets the top bar extend under the status bar, and the
			// 24 dp top padding keeps its content below it. Color.parseColor throws
			// IllegalArgumentException if the skin accent string is not a valid colour.
			if (shareGone) {
				layout.setFitsSystemWindows(false);
				topBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				topBar.setPadding(0, DensityUtil.dip2px(this, 24), 0, 0);
				String s = ((MyApplication) getApplication()).getSkinAccent();
				topBar.setBackgroundColor(Color.parseColor(s));
				titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
				backButton.setImageBitmap(null);
				backButton.setBackgroundResource(R.drawable.top_bar_big_back_color);
				closeButton.setBackgroundResource(R.drawable.comment_web_nav_btn_delete_selector_color);
				shareButton.setVisibility(View.INVISIBLE);
			}
			if(null!=link&&!link.isEmpty())
			{
				if(link.contains("album"))
					swipeBackLayout.setCanDragBack(false);
			}
			openAd = extras.getBoolean("openAD", false);
			clickCatName = extras.getString("clickCatName");
			fromPush = extras.getBoolean("fromPush");
			menuData = (MenuList) extras.getSerializable("menuData");
			// Both start as the intent link. currentUrl is later rewritten by appendSid and
			// reloadWithSid, and pageUrl by shareArticle.
			pageUrl = link;
			currentUrl = link;
			titleView.setText(this.title);
			loadLink(link);
			// Read after the page load has already started. With no extras the default of true
			// stays in place.
			initAudio = extras.getBoolean("isInitAudio", true);
		}
		if (initAudio) {
			initVideo();
		}
	}


	/**
	 * 保存用户登录信息
	 */
	final void saveLoginUser(String body) {
		// Parses the login JSON and stores the user in the application. The password is cleared on
		// the same object after setUser, so the cached copy and the copy held by the application
		// both lose it.
		User u = (User) JsonParser.parseLogin(body);
		MyApplication.getInstance().setUser(u);
		u.setPassword(null);
		AppCache.getInstance().save(u, User.CACHE_KEY);
		Intent intent = new Intent();
		intent.putExtra("userName", u.getUserName());
		intent.putExtra("photoUrl", u.getPhotoUrl());
		// Returns LOGIN_REQUEST_CODE (1) as the result code, along with the user name and photo
		// URL, and then closes the page.
		setResult(LOGIN_REQUEST_CODE, intent);
		this.finish();
	}

	/**
	 * Runs only once, guarded by the null check. It loads the ijk native libraries and starts the
	 * native profile that releaseVideo ends later.
	 */
	private void initVideo() {
		if (videoView == null) {
			videoView = (QkVideoView) findView(R.id.pldroid_textureview);
			videoView.setVisibility(View.VISIBLE);
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");
			videoView.init("live");
		}
	}

	final void resumeVideo() {
		if (videoView != null) {
			videoView.start();
			// Tells the page through its show_play() function so the page's player controls match
			// the native player.
			x5WebView.loadUrl("javascript:show_play()");
		}
	}

	final void pauseVideo() {
		// Does nothing unless a player exists and is playing, so a second pause is a no-op.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			x5WebView.loadUrl("javascript:show_pause()");
		}
	}

	private void releaseVideo() {
		if (videoView != null || videoView.isPlaying()) {
			// Tears down in this order: stop playback, stop background play, release, then end the
			// native profile that initVideo began.
			videoView.stopPlayback();
			videoView.stopBackgroundPlay();
			videoView.release(true);
			IjkMediaPlayer.native_profileEnd();
		}
	}

	/**
	 * The object the pages get as "AppJS2Native" ("promotion" in the system web view).
	 */
	AppJsBridge createJsBridge() {
		return new AppJsBridge(this);
	}

	/**
	 * 引导到登录界面
	 */
	final void openLogin() {
		// The result comes back in onActivityResult; a result code of RESULT_OK_CODE there
		// triggers reloadWithSid.
		Intent i = new Intent(WebLinkTest.this, LoginManage.class);
		i.putExtra("fromWeblink", true);
		startActivityForResult(i, LOGIN_REQUEST_CODE);
	}

	/**
	 * 设置cookie
	 */
	@SuppressLint("NewApi")
	private void syncCookies() {
		try {
			// A null or malformed link throws MalformedURLException, which is caught, so no cookie
			// is changed.
			URL url = new URL(link);
			if (isSiteHost(url.getHost())) {
				PrefsManager ph = PrefsManager.getInstance(this);
				String headerSession = ph.getString("headerSession");
				int posOfSid = headerSession.indexOf("Set-Cookie");
				if(headerSession.contains("Set-Cookie")){
					headerSession = headerSession.substring(posOfSid);
				}
				// Below API 21 the CookieSyncManager must be created before the cookie manager is
				// used, and sync() is called after setCookie so the cookie is written.
				if (Build.VERSION.SDK_INT < 21) {
					if (useX5Core) {
						CookieSyncManager.createInstance(this);
					}
					else {
						android.webkit.CookieSyncManager.createInstance(this);
					}
				}
				if (useX5Core) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					if (Build.VERSION.SDK_INT >= 21) {
						cookieManager.removeSessionCookie();
						cookieManager.removeAllCookie();
					} else {
						cookieManager.removeSessionCookie();
						cookieManager.removeAllCookie();
					}
					//使用保存的sessionStr
					cookieManager.setCookie(link, headerSession);
					if (Build.VERSION.SDK_INT < 21) {
						CookieSyncManager.getInstance().sync();
					}
					String newCookie = cookieManager.getCookie(link);
					// Logs only whether a cookie is now present, never its value.
					Log.i("mytag", "url的cookie值======" + (newCookie != null ? "已设置" : "null"));
				}
				else {
					android.webkit.CookieManager cookieManager = android.webkit.CookieManager
							.getInstance();
					cookieManager.setAcceptCookie(true);
					if (Build.VERSION.SDK_INT >= 21) {
						cookieManager.removeSessionCookie();
						cookieManager.removeAllCookie();
					} else {
						cookieManager.removeSessionCookie();
						cookieManager.removeAllCookie();
					}
					//使用保存的sessionStr
					cookieManager.setCookie(link, headerSession);
					if (Build.VERSION.SDK_INT < 21) {
						android.webkit.CookieSyncManager.getInstance().sync();
					}
					String newCookie = cookieManager.getCookie(link);
					Log.i("mytag", "url的cookie值======" + (newCookie != null ? "已设置" : "null"));
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// A login result with -1 reloads the page with the sid. The file branch checks only the
		// result code, whatever the request was.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK_CODE) {
			// 重新加载页面
			reloadWithSid();
		} else if (resultCode == RESULT_FROM_FILE_CODE) {
			savePathView.setText(data.getStringExtra("savePath"));
		}
	}

	private void reloadWithSid() {
		// 重新加载链接
		PrefsManager ph = PrefsManager.getInstance(this);
		String sid = ph.getString("sid");
		if (sid != null && !sid.isEmpty()) { // sid存在
			if (!currentUrl.contains("sid=")) { // 当前链接没有sid
				if (currentUrl.contains("?")) {
					currentUrl = currentUrl
							+ "&sid="
							+ PrefsManager.getInstance(WebLinkTest.this).getString("sid");
				} else {
					currentUrl = currentUrl
							+ "?sid="
							+ PrefsManager.getInstance(WebLinkTest.this).getString("sid");
				}
			}
		}
		if (useX5Core) {
			x5WebView.loadUrl(currentUrl);
			// After loading, SidReloadTask is posted to the view so it runs 1000 ms later.
			x5WebView.postDelayed(new SidReloadTask(this), 1000);
		} else {
			systemWebView.loadUrl(currentUrl);
			systemWebView.postDelayed(new SidReloadTask(this), 1000);
		}
	}

	@Override
	protected void onPause() {
		// Statistics are paused only when the WRITE_SETTINGS permission is not granted; onResume
		// uses the same condition, so the two calls stay paired.
		if (!PermissionUtil.hasPermission(this,"android.permission.WRITE_SETTINGS"))
			StatService.onPause(this);
		if (useX5Core) {
			// The script pauses every <video> and <audio> element on the page that has a play
			// method, so page media does not keep playing after the activity leaves the
			// foreground.
			x5WebView
					.loadUrl("javascript:"
							+ "var video = document.getElementsByTagName('video');"
							+ "var audio = document.getElementsByTagName('audio');"
							+ "for (var i = 0; i < video.length; i++) {"
							+ "if (video[i].play) video[i].pause();" + "}" + ""
							+ "for (var i = 0; i < audio.length; i++) {"
							+ "if (audio[i].play) audio[i].pause();" + "}" + "");
		}
		else {
			systemWebView
					.loadUrl("javascript:"
							+ "var video = document.getElementsByTagName('video');"
							+ "var audio = document.getElementsByTagName('audio');"
							+ "for (var i = 0; i < video.length; i++) {"
							+ "if (video[i].play) video[i].pause();" + "}" + ""
							+ "for (var i = 0; i < audio.length; i++) {"
							+ "if (audio[i].play) audio[i].pause();" + "}" + "");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (useX5Core) {
			// Switches JavaScript back on, because onStop turned it off.
			x5WebView.getSettings().setJavaScriptEnabled(true); // 启用Javascript
		}
		else {
			systemWebView.getSettings().setJavaScriptEnabled(true); // 启用Javascript
		}
		if (!PermissionUtil.hasPermission(this,"android.permission.WRITE_SETTINGS"))
			StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (useX5Core) {
			x5WebView.getSettings().setJavaScriptEnabled(false); //关闭Javascript，防止后台运行
		}
		else {
			systemWebView.getSettings().setJavaScriptEnabled(false); //关闭Javascript，防止后台运行
		}
		// A playing native video is moved to background playback instead of being stopped;
		// releaseVideo later ends the background play.
		if (videoView != null && videoView.isPlaying()) {
			videoView.enterBackground();
		}
		super.onStop();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onDestroy() {
		// Only the view of the active engine is destroyed; the hidden one was never configured.
		if (useX5Core) {
			if (x5WebView != null) {
				x5WebView.setVisibility(View.GONE);
				x5WebView.destroy(); // 销毁WebView，防止内存溢出
			}
		} else {
			if (systemWebView != null) {
				systemWebView.setVisibility(View.GONE);
				systemWebView.destroy(); // 销毁WebView，防止内存溢出
			}
		}
		// Sends the "com.21sq.epaper.updateusergold" broadcast only for pages opened with
		// "share_gone".
		if(shareGone){
			Intent intent=new Intent();
			intent.setAction("com.21sq.epaper.updateusergold");
			sendBroadcast(intent);
		}
		if (initAudio) {
			releaseVideo();
		}
		super.onDestroy(); // 调用销毁方法
	}

	/**
	 * 在浏览器中打开链接
	 */
	private void openInBrowser() {
		// Runs from a button of the share popup, so shareMenu has been created by then. The URL
		// opened is currentUrl, which may already contain an appended sid.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(currentUrl));
		startActivity(intent);
		shareMenu.dismiss();
	}

	/**
	 * 复制链接
	 */
	@SuppressWarnings("deprecation")
	private void copyLink() {
		// Uses the older text ClipboardManager, which only copies plain text.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(currentUrl);
		shareMenu.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
	}


	/**
	 * customView is set only while a fullscreen video view sits in videoContainer.
	 */
	public boolean isCustomViewShown() {
		return customView != null;
	}

	/**
	 * Hides the view through whichever chrome client is active, so the same cleanup runs as when
	 * the page exits fullscreen itself.
	 */
	public void hideCustomView() {
		if (useX5Core) {
			x5ChromeClient.onHideCustomView();
		} else {
			systemChromeClient.onHideCustomView();
		}
	}

	private String appendSid(String link) {
		try {
			URL url = new URL(link);
			if (isSiteHost(url.getHost())) {
				PrefsManager ph = PrefsManager.getInstance(this);
				String sid = ph.getString("sid");
				if (sid != null && !sid.isEmpty()
						&& !link.contains("?sid=") && !link.contains("&sid=")) {
					if (link.contains("?")) {
						link += "&sid=" + sid;
					} else {
						link += "?sid=" + sid;
					}
				}
				else if (link.contains("&sid=") && !link.contains("?")) {
					link = link.replace("&", "?");
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		currentUrl = link;
		return link;
	}

	/**
	 * A null or malformed link raises MalformedURLException, which is an IOException, so the
	 * method returns false.
	 */
	private boolean isSiteUrl(String link) {
		try {
			URL url = new URL(link);
			if (isSiteHost(url.getHost())) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Compares in lower case using Locale.US. Matches the exact host or any subdomain:
	 * "M.News.Example" becomes "m.news.example", which ends with ".news.example", so it matches.
	 * "xnews.example" does not match, because the suffix check needs the leading dot.
	 */
	private static boolean isSiteHost(String host) {
		if (host == null) {
			return false;
		}
		String h = host.toLowerCase(Locale.US);
		return h.equals("portal.example") || h.endsWith(".portal.example")
				|| h.equals("news.example") || h.endsWith(".news.example");
	}

	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Passes every touch to the shared detector; its listener only records long-press
			// coordinates.
			return gestureDetector.onTouchEvent(event);
		}
	}

	private class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Stores the press position in local view pixels, which is the offset that
			// showAtLocation gets for the image menu.
			TouchPoint.touchX = (int) e.getX();
			TouchPoint.touchY = (int) e.getY();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			return false;
		}
	}

	private class SystemDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			// Hands the download URL to any app that handles ACTION_VIEW instead of downloading
			// inside the page.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private class X5DownloadListener implements com.tencent.smtt.sdk.DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			// Same hand-off as the platform listener, for the X5 view.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * 标准版webview设置
	 *
	 */
	private class SystemChromeClient extends android.webkit.WebChromeClient {

		/**
		 * Both are created on first use and then reused for every video.
		 */
		private View loadingView;
		private Bitmap defaultPoster;

		public void onProgressChanged(android.webkit.WebView view, int newProgress) {
			// Above 80 the bar is hidden early, so it disappears before the load completes. For
			// example, 50 shows 50 of 100 and 85 hides the bar.
			if (newProgress > 80) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgress(newProgress);
			}
			// Multiplies the 0–100 progress by 100 to get the window progress value; for example,
			// 50 becomes 5000.
			WebLinkTest.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
					newProgress * 100);
		}

		public void onReceivedTitle(android.webkit.WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
			// Also stored as the activity title, which shareArticle and onTitleChanged read.
			WebLinkTest.this.title = title;
		}

		// 配置权限
		public void onGeolocationPermissionsShowPrompt(final String origin,
													   final GeolocationPermissions.Callback callback) {
			DialogUtil.showDialog(WebLinkTest.this, false, null, origin + " 请求获取您的位置信息",
					R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
						public void onButtonClick(Context context, Dialog dialog, int index) {
							// Button index 0 (confirm) grants access. The last argument, false,
							// means the choice is not remembered for the origin.
							callback.invoke(origin, index == 0, false);
						}
					});
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier, long quota,
											long estimatedDatabaseSize, long totalQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; for example, an estimate of 5 MB gets a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage,
											 long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the required size, the same rule as the database quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (isPortrait) {
			}

			// Switches to landscape and hides the web view before checking for an existing custom
			// view. If one is already shown, the new view is refused through its callback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			systemWebView.setVisibility(View.GONE);
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoContainer.addView(view);
			customView = view;
			systemCustomViewCallback = callback;
			videoContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			// Always returns to portrait, whatever the orientation was before fullscreen. The
			// callback is told only after the container is cleared.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			customView.setVisibility(View.GONE);
			videoContainer.removeView(customView);
			customView = null;
			videoContainer.setVisibility(View.GONE);
			systemCustomViewCallback.onCustomViewHidden();
			systemWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			if (defaultPoster == null) {
				// play_viedo_box is decoded only once and reused as the poster for every video.
				defaultPoster = BitmapFactory.decodeResource(
						getResources(), R.drawable.play_viedo_box);
			}
			return defaultPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(WebLinkTest.this);
				loadingView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return loadingView;
		}
	}

	private class SystemWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			String newUrl = null;
			String dateStr = null;
			if (url.contains("?")) {
				String query = url.substring(url.indexOf("?") + 1);
				// The query must start with "[id]=" right after the first '?'. replace removes
				// every occurrence of "[id]=", not just the first.
				if (query.startsWith("[id]=")) {
					newUrl = query.replace("[id]=", "");
				}
			}
			// Checked first, so a login URL that also carries "[id]=" still goes to the login
			// screen.
			if (url.contains("[applogin]")) {
				// 跳转到登录页面
				openLogin();
			}
			else if (!TextUtils.isEmpty(newUrl)) {
				if (newUrl != null && newUrl.contains("/")) {
					dateStr = newUrl.substring(0, newUrl.indexOf("/"));
					// A date part that is not 8 characters long is passed on as it is, without
					// dashes.
					if (!TextUtils.isEmpty(dateStr) && dateStr.length() == 8) {
						dateStr = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8);
					}
				}
				if (dateStr != null) {
					// 加载单页面
					TextArticle textArticle = new TextArticle();
					textArticle.setDate(dateStr);
					textArticle.setArticleId(newUrl);
					Intent intent = new Intent(WebLinkTest.this, ContentTest.class);
					intent.putExtra("article", textArticle);
					intent.putExtra("catname", clickCatName);
					intent.putExtra("fromWebLink", true);
					startActivity(intent);
				}
			}
			else {
				// All other URLs are reloaded with the sid appended for site hosts, which also
				// updates currentUrl.
				view.loadUrl(appendSid(url));
			}
			// Always returns true, so the view never navigates on its own; every case above
			// decides what happens.
			return true;
		}

		@Override
		public void onPageStarted(android.webkit.WebView webView, String s, Bitmap bitmap) {
			super.onPageStarted(webView, s, bitmap);
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String s) {
			super.onPageFinished(view, s);
			// Uses the title of the finished document, which can replace the one set from the
			// extras.
			titleView.setText(view.getTitle());
			if (openAd && !adOpened) {
				adOpened = true;
				AdManager.recordOperation(WebLinkTest.this, OperationType.OPEN_AD, true);
			}
			// 分享使用数据
			view.loadUrl("javascript:window.promotion.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.promotion.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.promotion.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.promotion.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
		}
	}

	private class X5ChromeClient extends com.tencent.smtt.sdk.WebChromeClient {

		private View loadingView;
		private Bitmap defaultPoster;

		/**
		 * Same progress rule as the platform client: hidden above 80, otherwise shown as a value
		 * out of 100.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress > 80) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgress(newProgress);
			}
			WebLinkTest.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
					newProgress * 100);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
			// Also stored as the activity title for sharing and onTitleChanged.
			WebLinkTest.this.title = title;
		}

		// 配置权限
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissionsCallback callback) {
			DialogUtil.showDialog(WebLinkTest.this, false, null, origin + " 请求获取您的位置信息",
					R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
						public void onButtonClick(Context context, Dialog dialog, int index) {
							// Index 0 grants; the last argument, false, means the choice is not
							// kept for the origin.
							callback.invoke(origin, index == 0, false);
						}
					});
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier, long quota,
											long estimatedDatabaseSize, long totalQuota,
											com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated database size.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage,
				long quota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the required app cache size.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			if (isPortrait) {
			}

			// Same flow as the platform client: landscape, web view hidden, and a second custom
			// view is refused through its callback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			x5WebView.setVisibility(View.GONE);
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoContainer.addView(view);
			customView = view;
			x5CustomViewCallback = callback;
			videoContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			// Returns to portrait and shows the X5 view again after telling the callback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			customView.setVisibility(View.GONE);
			videoContainer.removeView(customView);
			customView = null;
			videoContainer.setVisibility(View.GONE);
			x5CustomViewCallback.onCustomViewHidden();
			x5WebView.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once and reused.
			if (defaultPoster == null) {
				defaultPoster = BitmapFactory.decodeResource(
						getResources(), R.drawable.play_viedo_box);
			}
			return defaultPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(WebLinkTest.this);
				loadingView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return loadingView;
		}
	}

	private class X5WebViewClient extends com.tencent.smtt.sdk.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String newUrl = null;
			String dateStr = null;
			// Parses the "?[id]=" pattern the same way as the platform client.
			if (url.contains("?")) {
				String query = url.substring(url.indexOf("?") + 1);
				if (query.startsWith("[id]=")) {
					newUrl = query.replace("[id]=", "");
				}
			}
			if (url.contains("[applogin]")) {
				// 跳转到登录页面
				openLogin();
			}
			else if (!TextUtils.isEmpty(newUrl)) {
				if (newUrl != null && newUrl.contains("/")) {
					dateStr = newUrl.substring(0, newUrl.indexOf("/"));
					if (!TextUtils.isEmpty(dateStr) && dateStr.length() == 8) {
						dateStr = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8);
					}
				}
				if (dateStr != null) {
					// 加载单页面
					TextArticle textArticle = new TextArticle();
					textArticle.setDate(dateStr);
					textArticle.setArticleId(newUrl);
					Intent intent = new Intent(WebLinkTest.this, ContentTest.class);
					intent.putExtra("article", textArticle);
					intent.putExtra("catname", clickCatName);
					intent.putExtra("fromWebLink", true);
					startActivity(intent);
				}
			}
			else if (isSiteUrl(url)) {
				addAuthHeader();
				view.loadUrl(url, extraHeaders);
			}
			else {
				view.loadUrl(url);
			}
			// Always returns true, so every navigation goes through the branches above.
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			super.onPageStarted(webView, s, bitmap);
		}

		@Override
		public void onPageFinished(WebView view, String s) {
			super.onPageFinished(view, s);
			titleView.setText(view.getTitle());
			if (openAd && !adOpened) {
				adOpened = true;
				AdManager.recordOperation(WebLinkTest.this, OperationType.OPEN_AD, true);
			}
		}
	}

	private class WebLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// A null or unknown hit returns false and leaves the long press unconsumed. Editable
			// text returns true without a menu. Every other type returns true, and only images
			// show the menu.
			if (useX5Core) {
				WebView.HitTestResult result = x5WebView.getHitTestResult();
				if (null == result) {
					return false;
				}
				int type = result.getType();
				if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
					return false;
				}
				if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
					return true;
				}
				longClickMenu = new LongClickMenu(WebLinkTest.this, 5, 240, 230);
				switch (type) {
					// The menu is placed at the recorded touch point, 100 px lower. For an image
					// hit, getExtra holds the image URL.
					case WebView.HitTestResult.IMAGE_TYPE:
						//处理长按事件需要的数据
						longClickMenu.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
								TouchPoint.getTouchX(), TouchPoint.getTouchY()+100);
						TextView tv = (TextView) longClickMenu.findView(R.id.item_longclicked_saveImage);
						TextView tv1 = (TextView) longClickMenu.findView(R.id.item_longclicked_viewImageAttributes);
						// result.getType() is called again and gives the same type as the stored
						// type.
						longClickListener = new ImageMenuClickListener(result.getType(), result.getExtra());
						tv.setOnClickListener(longClickListener);
						tv1.setOnClickListener(longClickListener);
						break;
					default:
						break;
				}
				return true;
			} else {
				// Same flow for the platform view.
				android.webkit.WebView.HitTestResult result = systemWebView.getHitTestResult();
				if (null == result) {
					return false;
				}
				int type = result.getType();
				if (type == android.webkit.WebView.HitTestResult.UNKNOWN_TYPE) {
					return false;
				}
				if (type == android.webkit.WebView.HitTestResult.EDIT_TEXT_TYPE) {
					return true;
				}
				longClickMenu = new LongClickMenu(WebLinkTest.this, 5, 240, 230);
				switch (type) {
					// Places the platform view's image menu the same way, 100 px below the
					// recorded touch point.
					case android.webkit.WebView.HitTestResult.IMAGE_TYPE:
						//处理长按事件需要的数据
						longClickMenu.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
								TouchPoint.getTouchX(), TouchPoint.getTouchY()+100);
						TextView tv = (TextView) longClickMenu.findView(R.id.item_longclicked_saveImage);
						TextView tv1 = (TextView) longClickMenu.findView(R.id.item_longclicked_viewImageAttributes);
						longClickListener = new ImageMenuClickListener(result.getType(), result.getExtra());
						tv.setOnClickListener(longClickListener);
						tv1.setOnClickListener(longClickListener);
						break;
					default:
						break;
				}
				return true;
			}
		}

	}

	private class ImageMenuClickListener implements View.OnClickListener {
		/**
		 * The hit type and URL are captured when the menu opens; the buttons use these values, not
		 * the current hit test.
		 */
		private int hitType;
		private String hitExtra;

		public ImageMenuClickListener(int type, String extra) {
			this.hitType = type;
			this.hitExtra = extra;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_longclicked_saveImage) {
				// 保存图片
				String imgName = hitExtra.substring(hitExtra.lastIndexOf("/") + 1);
				new ImageSaveTask(WebLinkTest.this).execute(imgName, hitExtra, AppConfig.imageDir);
				if (longClickMenu != null) {
					longClickMenu.dismiss();
				}
			} else if (v.getId() == R.id.item_longclicked_viewImageAttributes) {
				// 复制图片链接
				if (hitExtra != null && hitExtra.length() > 0) {
					try {
						// Above API 11, the content ClipboardManager stores the URL as a raw URI
						// clip; older systems copy plain text.
						if (Build.VERSION.SDK_INT > 11) {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clipboard.setPrimaryClip(ClipData.newRawUri("webview_img", Uri.parse(hitExtra)));
						}
						else {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clipboard.setText(hitExtra);
						}
						ToastUtil.showToast(WebLinkTest.this, "复制成功");
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(WebLinkTest.this, "复制失败");
					}
				}
				else {
					ToastUtil.showToast(WebLinkTest.this, "没有可以复制的链接");
				}
				// The menu is dismissed whether the copy worked or not.
				if (longClickMenu != null) {
					longClickMenu.dismiss();
				}
			}
		}

	}

	private class FileSelectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_savePath_enter) {
				Intent i = new Intent(WebLinkTest.this, FileActivity.class);
				// Passes the current path so FileActivity starts there. The chosen path comes back
				// in onActivityResult.
				i.putExtra("savePath", savePathView.getText().toString());
				startActivityForResult(i, RESULT_FROM_FILE_CODE);
			}
		}
	}

	/**
	 * 显示分享界面
	 */
	private void showShareMenu() {
		// A new popup is made for every show. This activity is its listener, so onClick handles
		// the popup's buttons.
		shareMenu = new SharePopup(this, this);
		shareMenu.showAtLocation(
				(View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// One handler serves both the top bar buttons and the share popup buttons, told apart by
		// view id.
		switch (v.getId()) {
			case R.id.backBt:
				goBackOrExit();
				break;
			case R.id.shareBt:
				shareArticle();
				break;
			case R.id.closeBt:
				closeActivity();
				break;
			case R.id.openInBrowser:
				openInBrowser();
				break;
			case R.id.copyLink:
				copyLink();
				break;
			case R.id.cancel:
				shareMenu.dismiss();
				break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, and page history is used before the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTitleChanged(String title) {
		// Applies only when the incoming title is not empty and the activity has no title.
		// Example: title null and "News" coming in shows "News"; title "A" ignores it.
		if ((title != null && title.length() != 0)
				&& (!(this.title != null && this.title.length() != 0))) {
			titleView.setText(title);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#setRequestedOrientation(int)
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#getRequestedOrientation()
	 */
	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}

	private void shareArticle() {
		// Without a network the share stops before any field changes.
		if (!org.app.base.net.NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.showToast(this, "网络不可用，请稍后重试");
			return;
		}
		if (useX5Core) {
			// Updates both link and pageUrl from the URL now shown, so the share points to the
			// current page and not the starting link.
			pageUrl = link = x5WebView.getUrl();
		} else {
			pageUrl = link = systemWebView.getUrl();
		}
		LinkArticle article = new LinkArticle();
		// The title comes from shareTitle, then from the page title. The URL comes from shareLink,
		// then from pageUrl. If both sources are empty for either one, nothing is shared.
		if (shareTitle != null && shareTitle.length() > 0) {
			article.setTitle(shareTitle);
		} else if (title != null && title.length() > 0) {
			article.setTitle(title);
		} else {
			return;
		}
		if (shareLink != null && shareLink.length() > 0) {
			article.setUrl(shareLink);
		} else if (pageUrl != null && pageUrl.length() > 0) {
			article.setUrl(pageUrl);
		} else {
			return;
		}
		// Summary and icon are passed even when null or empty.
		article.setSummary(shareSummary);
		article.setIcon(shareIcon);

		ShareManager.getInstance(this).share(article,
				ShareType.WEB_LINK_SHARE, link);
	}

	private void goBackOrExit() {
		// Goes back in page history while the active view has any. Once history is empty, the
		// activity finishes.
		if ((useX5Core ? x5WebView : systemWebView) != null &&
				(useX5Core ? x5WebView.canGoBack() : systemWebView.canGoBack())) {
			if (useX5Core) {
				x5WebView.goBack();
			} else {
				systemWebView.goBack();
			}
			// After going back, the close button is shown and the title is laid out between
			// closeBt and top_nav_btn_right, so it does not overlap the buttons.
			closeButton.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.closeBt);
			params.addRule(RelativeLayout.LEFT_OF, R.id.top_nav_btn_right);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView.setLayoutParams(params);
		} else {
			// menuData and fromPush are checked separately, so both can start MainActivity before
			// finish.
			if (menuData != null) {
				Intent i = new Intent(WebLinkTest.this, MainActivity.class);
				i.putExtra("menuData", menuData);
				startActivity(i);
			}

			if (fromPush) {
				Intent i = new Intent(WebLinkTest.this, MainActivity.class);
				startActivity(i);
			}

			finish();
		}
	}

	/**
	 * Skips page history entirely. With menuData it also broadcasts "action_recevier_finish"
	 * before starting MainActivity.
	 */
	private void closeActivity() {
		if (menuData != null) {
			Intent intent = new Intent("action_recevier_finish");
			sendBroadcast(intent);
			Intent i = new Intent(WebLinkTest.this, MainActivity.class);
			i.putExtra("menuData", menuData);
			startActivity(i);
		}
		if (fromPush) {
			Intent i = new Intent(WebLinkTest.this, MainActivity.class);
			startActivity(i);
		}
		finish();
	}

	public class SharePopup extends PopupWindow {
		/**
		 * Bottom popup with open-in-browser, copy-link and cancel buttons, all sent to the
		 * listener given.
		 */
		private View contentView;
		private TextView openInBrowserView;
		private TextView copyLinkView;
		private TextView cancelView;

		public SharePopup(Activity context, View.OnClickListener lis) {
			super(context);
			LayoutInflater lay = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = lay.inflate(R.layout.webview_menu, null);
			// 加载组件
			openInBrowserView = (TextView) contentView.findViewById(R.id.openInBrowser);
			copyLinkView = (TextView) contentView.findViewById(R.id.copyLink);
			cancelView = (TextView) contentView.findViewById(R.id.cancel);
			// 绑定组件监听
			openInBrowserView.setOnClickListener(lis);
			copyLinkView.setOnClickListener(lis);
			cancelView.setOnClickListener(lis);
			setContentView(contentView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable, with a background drawable set, so the popup takes key input and closes
			// on an outside touch.
			setFocusable(true);
			// 设置动画
			setAnimationStyle(R.style.AnimBottom);
			// 设置透明背景
			setBackgroundDrawable(new ColorDrawable(0xb0000000));
		}
	}

	public interface JsBridge {
		@JavascriptInterface
		void playAudio();
		@JavascriptInterface
		void pauseAudio();
		@JavascriptInterface
		void login();
		@JavascriptInterface
		void share();
		@JavascriptInterface
		void close();
		@JavascriptInterface
		void goBack();
		@JavascriptInterface
		void reload();
		@JavascriptInterface
		void openInBrowser();
		@JavascriptInterface
		void copyLink();
		@JavascriptInterface
		void setShareTitle(String value);
		@JavascriptInterface
		void setShareDesc(String value);
		@JavascriptInterface
		void setShareUrl(String value);
		@JavascriptInterface
		void setShareIcon(String value);
		@JavascriptInterface
		void saveLoginUser(String value);
		@JavascriptInterface
		void openUrl(String value);
		@JavascriptInterface
		void setTitle(String value);
	}

	/**
	 * Read by shareArticle. An empty title or link falls back to the page title or URL, while
	 * summary and icon are passed on as they are.
	 */
	String shareIcon;
	String shareTitle;
	String shareSummary;
	String shareLink;

	private TextView titleView;
	private ImageView backButton;
	private ImageView shareButton;
	private ImageView closeButton;
	/**
	 * Set from the extras, then replaced by titles that the chrome clients receive.
	 */
	private String title;
	/**
	 * Starts as the intent link; shareArticle replaces it with the URL currently shown.
	 */
	private String link;
	QkVideoView videoView;

	// 分享菜单
	private SharePopup shareMenu;
	/**
	 * -1, the same value as Activity.RESULT_OK.
	 */
	public static final int RESULT_OK_CODE = -1;
	public static final int LOGIN_REQUEST_CODE = 1;
	// 进度条
	private CBProgressBar progressBar;

	// 全屏播放容器
	private FrameLayout videoContainer;
	// 播放器视图
	private View customView;

	/**
	 * Kept only while a platform custom view is shown, and called when it is hidden.
	 */
	private android.webkit.WebChromeClient.CustomViewCallback systemCustomViewCallback;
	/**
	 * The X5 counterpart, used in the same way.
	 */
	private IX5WebChromeClient.CustomViewCallback x5CustomViewCallback;
	private android.webkit.WebChromeClient systemChromeClient;
	private WebChromeClient x5ChromeClient;
	private GestureDetector gestureDetector;
	private GestureListener gestureListener;

	/**
	 * pageUrl is the URL shared as a fallback; currentUrl is the one opened in a browser, copied,
	 * or reloaded with the sid.
	 */
	private String pageUrl;
	private String currentUrl;

	// 夜间模式遮罩层
	private LinearLayout nightLayout;
	private RelativeLayout topBar;
	private android.view.ViewGroup.LayoutParams titleLayoutParams;
	/**
	 * Set once in initWebViews. It selects the engine for every later call and must not change
	 * while the views are in use.
	 */
	private boolean useX5Core;

	android.webkit.WebView systemWebView;
	WebView x5WebView;
	/**
	 * Used by FileSelectClickListener as the request code and checked in onActivityResult as the
	 * result code.
	 */
	public static final int RESULT_FROM_FILE_CODE = 1;
}
