/*
 * Shows a web page inside the app, using the X5 engine on API 19 and above and the platform
 * WebView below it. onCreate builds the top bar and calls initWebView, which inflates one engine
 * and sets useX5; every later method branches on that flag and touches only the engine that
 * exists. Links tapped in the page pass through the web view client, which starts login, opens an
 * article screen, or reloads through resolveUrl with a sid parameter. After each load, injected
 * scripts read meta tags and report them through the AppJS2Native bridge into the share fields
 * that share() reads. Back walks the web history before leaving.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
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
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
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
import com.qualaza.epaper.enums.OperationType;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.widget.CBProgressBar;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import unnamed.AdManager;
import unnamed.AppConfig;
import com.qualaza.epaper.widget.LongClickMenu;
import unnamed.ImageSaveTask;
import unnamed.JsBridge;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.PrefsManager;
import unnamed.ShareManager;
import unnamed.ToastUtil;
import unnamed.DialogUtil;
import unnamed.DialogListeners;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class HelpLink extends BaseLinkActivity implements View.OnClickListener, JsBridge {

	public static final int REQUEST_SAVE_PATH = 1;
	/**
	 * Has the same value, -1, as Activity.RESULT_OK, so a login screen that finishes normally
	 * matches it in onActivityResult.
	 */
	public static final int RESULT_OK_CODE = -1;
	/**
	 * Used both as the request code when FileActivity is started and as the result code checked in
	 * onActivityResult; both uses rely on the value being 1.
	 */
	public static final int RESULT_SAVE_PATH = 1;
	/**
	 * 文件保存路径参数
	 */
	private TextView savePathView;
	private Dialog dialog;
	private TextView dialogHintView;
	private String pendingText;
	private FilePathClickListener filePathClickListener;

	/**
	 * After initWebView only one of these two views is non-null, and useX5 decides which one; code
	 * that reads the other one without checking the flag gets null.
	 */
	private WebView x5WebView;
	private android.webkit.WebView systemWebView;
	private ImageView backButton;
	private ImageView shareButton;
	private ImageView closeButton;
	private TextView titleView;

	/**
	 * Starts as the "title" extra and is replaced by every title the chrome client receives;
	 * setTitle only writes to the bar while this is empty.
	 */
	private String pageTitle;
	/**
	 * Starts as the "link" extra, but share() overwrites it with the page currently shown, so a
	 * later refresh reloads that page and not the first link.
	 */
	private String pageLink;

	private ViewGroup.LayoutParams layoutParams;

	/**
	 * Non-null only while a full-screen video view is attached to videoContainer; both chrome
	 * clients test it before showing or hiding one.
	 */
	private View customView;
	private IX5WebChromeClient.CustomViewCallback x5CustomViewCallback;
	private android.webkit.WebChromeClient.CustomViewCallback systemCustomViewCallback;
	private FrameLayout videoContainer;
	private CBProgressBar progressBar;
	private LongClickMenu imageLongClickPopup;
	private ImageLongClickListener imageLongClickListener;
	private GestureDetector gestureDetector;
	/**
	 * Records where the last long press happened so that WebLongClickListener can place its popup
	 * there.
	 */
	private LongPressTracker gestureTracker;
	private WebChromeClient x5ChromeClient;
	private android.webkit.WebChromeClient systemChromeClient;
	/**
	 * Follows the orientation reported to onConfigurationChanged; the chrome clients set
	 * orientation directly, whatever this holds.
	 */
	private Boolean portrait = true;
	/**
	 * When true, leaving through Back or Close starts MainActivity so the user does not land
	 * outside the app.
	 */
	private boolean fromPush = false;
	private boolean openAd = false;
	private String clickCatName;
	/**
	 * Ensures the ad-open operation is recorded only on the first finished page, even though
	 * onPageFinished runs for every load.
	 */
	private boolean adOpened = false;
	/**
	 * When present, it is passed back to MainActivity on exit as the "menuData" extra.
	 */
	private MenuList menuList;

	/**
	 * 分享链接地址
	 */
	private String shareUrl;
	/**
	 * 当前显示页面的链接地址
	 */
	private String shareLink;
	/**
	 * 分享标题
	 */
	private String shareTitle;
	/**
	 * 分享摘要
	 */
	private String shareDesc;
	/**
	 * 分享图标
	 */
	private String shareIcon;
	private MenuPopup menuPopup;
	/**
	 * Holds the last URL routed through resolveUrl, including any sid that was added;
	 * open-in-browser, copy-link and reloadWithSid all use it.
	 */
	private String currentUrl;

	private int themeIndex;
	private View nightLayout;
	private FrameLayout webContainer = null;
	private LinearLayout topBar;

	/**
	 * Set from the "share_gone" extra; it changes the top bar styling in onCreate and triggers a
	 * broadcast in onDestroy.
	 */
	private boolean shareGone = false;
	private String emptyText = "";

	/**
	 * X5 wrapper
	 */
	private ViewStub x5Stub;

	/**
	 * System wrapper
	 */
	private ViewStub systemStub;

	/**
	 * Fixed once by initWebView from the API level and never changed afterwards.
	 */
	private boolean useX5;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window format is set before setContentView so that it applies to the whole window.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Keeps the keyboard hidden when the screen opens and resizes the layout when it appears,
		// so that page input fields stay visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.weblink);
		themeIndex = ((MyApplication) getApplication()).getSkinColorIndex();
		nightLayout = findViewById(R.id.nightLayout);
		// Dims the night-mode overlay by the alpha value the application stores.
		nightLayout.getBackground()
				.setAlpha(
						((MyApplication) getApplication()).getNightStyleColor());
		webContainer = (FrameLayout) findViewById(R.id.weblink);

		topBar = (LinearLayout) findViewById(R.id.top_weblink_bar);
		backButton = (ImageView) findViewById(R.id.backBt);
		shareButton = (ImageView) findViewById(R.id.shareBt);
		closeButton = (ImageView) findViewById(R.id.closeBt);

		titleView = (TextView) findViewById(R.id.title);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		progressBar = (CBProgressBar) findViewById(R.id.progresslayout);
		videoContainer = (FrameLayout) findViewById(R.id.video_view);

		// Must run before the extras are read, because loadUrl below depends on useX5 and on the
		// inflated web view.
		initWebView();

		Bundle extras = getIntent().getExtras();
		// With no extras, no URL is loaded and the screen shows an empty web view.
		if (extras != null) {
			pageTitle = extras.getString("title");
			pageLink = extras.getString("link");
			shareGone = extras.getBoolean("share_gone", false);
			// In this mode the bar uses the skin accent colour with white text and icons, and the
			// share button is made invisible but keeps its space.
			if (shareGone) {
				if (android.os.Build.VERSION.SDK_INT >= 19) {
					webContainer.setFitsSystemWindows(false);
				}
				String accent = ((MyApplication) getApplication())
						.getSkinAccent();
				topBar.setBackgroundColor(Color.parseColor(accent));
				titleView.setTextColor(ContextCompat.getColor(this,R.color.white));
				backButton.setImageBitmap(null);
				backButton.setImageResource(R.drawable.top_bar_big_back_color);
				closeButton
						.setImageResource(R.drawable.comment_web_nav_btn_delete_selector_color);
				shareButton.setVisibility(View.INVISIBLE);
			} else {
				setImmersiveStatusBar(true);
			}

			// Pages whose link contains "album" turn off swipe-back, so horizontal swipes inside
			// the page do not close the screen.
			if (pageLink != null && !pageLink.isEmpty()
					&& pageLink.contains("album")) {
				swipeBackLayout.setCanDragBack(false);
			}
			openAd = extras.getBoolean("openAD", false);
			clickCatName = extras.getString("clickCatName");
			fromPush = extras.getBoolean("fromPush");
			menuList = (MenuList) extras.getSerializable("menuData");

			// shareLink and currentUrl start equal to the first link; later steps change them
			// separately.
			shareLink = pageLink;
			currentUrl = pageLink;
			titleView.setText(pageTitle);
			loadUrl(pageLink);
		}
	}

	private void loadUrl(String url) {
		// Only URLs that isTrustedUrl accepts get the auth header map filled by putAuthHeaders.
		// Links the user opens later go through the web view clients and resolveUrl instead, so
		// they load without these headers.
		if (isTrustedUrl(url)) {
			putAuthHeaders();
			if (useX5) {
				x5WebView.loadUrl(url, headers);
			} else {
				systemWebView.loadUrl(url, headers);
			}
		} else {
			if (useX5) {
				x5WebView.loadUrl(url);
			} else {
				systemWebView.loadUrl(url);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		// Devices below API 19 get the platform WebView and the rest get X5; the two branches
		// apply the same settings to different classes, so a setting changed in one usually has to
		// be changed in the other.
		if (Build.VERSION.SDK_INT < 19) {
			useX5 = false;
			// below 4.4
			systemStub = (ViewStub) findViewById(R.id.wv_stub);
			systemStub.inflate();
			systemChromeClient = new NativeChromeClient();
			systemWebView = (android.webkit.WebView) findViewById(R.id.wk_webview);
			systemWebView.setWebChromeClient(systemChromeClient);
			systemWebView.setWebViewClient(new NativeWebViewClient());
			systemWebView.setOnTouchListener(new WebTouchListener());
			systemWebView.setOnLongClickListener(new WebLongClickListener());
			// Pinch zoom stays on while the on-screen zoom buttons are hidden; together with wide
			// viewport and overview mode, pages open scaled to the screen width.
			systemWebView.getSettings().setSupportZoom(true);
			systemWebView.getSettings().setDisplayZoomControls(false);
			systemWebView.getSettings().setBuiltInZoomControls(true);
			systemWebView.getSettings().setUseWideViewPort(true);
			systemWebView.getSettings().setLoadWithOverviewMode(true);
			systemWebView.getSettings().setJavaScriptEnabled(true);
			systemWebView.getSettings().setDomStorageEnabled(true);
			systemWebView.getSettings().setAppCacheEnabled(true);

			String appCacheDir = this.getApplicationContext()
					.getDir("cache", Context.MODE_PRIVATE).getPath();
			systemWebView.getSettings().setAppCachePath(appCacheDir);
			// Online, the normal cache rules apply; offline, cached copies are used even when they
			// are stale, so pages seen before can still open. The mode is chosen once, when the
			// view is set up.
			if (NetworkUtil.isNetworkAvailable(this)) {
				systemWebView.getSettings().setCacheMode(
						android.webkit.WebSettings.LOAD_DEFAULT);
			} else {
				systemWebView.getSettings().setCacheMode(
						android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			// 10 * 1024 * 1024 gives an app cache limit of 10,485,760 bytes.
			systemWebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
			systemWebView.getSettings().setAllowFileAccess(true);
			systemWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			systemWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// 设置User-Agent
			String userAgentOld = systemWebView.getSettings()
					.getUserAgentString();
			// The app tag and version are appended to the engine's own user agent, so servers can
			// detect the app and still see the normal browser string.
			String userAgentNew = userAgentOld + " 21epaper/"
					+ MyApplication.versionName;
			systemWebView.getSettings().setUserAgentString(userAgentNew);

			// 开启使用数据库（HTML5 web storage）
			systemWebView.getSettings().setDatabaseEnabled(true);
			// The same private directory holds both the web database and the geolocation
			// permission store.
			String databasePath = this.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath();
			systemWebView.getSettings().setDatabasePath(databasePath);
			// 开启Geolocation
			systemWebView.getSettings().setGeolocationEnabled(true);
			systemWebView.getSettings().setGeolocationDatabasePath(databasePath);

			systemWebView.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			systemWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			gestureTracker = new LongPressTracker();
			gestureDetector = new GestureDetector(this, gestureTracker);
			filePathClickListener = new FilePathClickListener();
			systemWebView.setDownloadListener(new NativeDownloadListener());
			// This branch runs only below API 19, so the bridge is registered only on API 17 and
			// 18. On older devices the share callbacks never run, and share() falls back to
			// pageTitle and the current URL.
			if (Build.VERSION.SDK_INT >= 17) {
				systemWebView.addJavascriptInterface(this, "AppJS2Native");
			}
		} else {
			useX5 = true;
			x5Stub = (ViewStub) findViewById(R.id.x5_stub);
			x5Stub.inflate();
			x5ChromeClient = new X5ChromeClient();
			x5WebView = (WebView) findViewById(R.id.webview);
			// Made visible explicitly after the stub inflates.
			x5WebView.setVisibility(View.VISIBLE);
			x5WebView.setWebChromeClient(x5ChromeClient);
			x5WebView.setWebViewClient(new X5WebViewClient());
			x5WebView.setOnTouchListener(new WebTouchListener());
			x5WebView.setOnLongClickListener(new WebLongClickListener());
			x5WebView.getSettings().setSupportZoom(true);
			x5WebView.getSettings().setDisplayZoomControls(false);
			x5WebView.getSettings().setBuiltInZoomControls(true);
			x5WebView.getSettings().setUseWideViewPort(true);
			x5WebView.getSettings().setLoadWithOverviewMode(true);
			x5WebView.getSettings()
					.setJavaScriptEnabled(true);
			x5WebView.getSettings().setDomStorageEnabled(true);
			x5WebView.getSettings().setAppCacheEnabled(true);

			String appCacheDir = this.getApplicationContext()
					.getDir("cache", Context.MODE_PRIVATE).getPath();
			x5WebView.getSettings().setAppCachePath(appCacheDir);
			if (NetworkUtil.isNetworkAvailable(this)) {
				x5WebView.getSettings().setCacheMode(
						com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);
			} else {
				x5WebView.getSettings().setCacheMode(
						com.tencent.smtt.sdk.WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			x5WebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
			x5WebView.getSettings().setAllowFileAccess(true);
			x5WebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			x5WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// 设置User-Agent
			String userAgentOld = x5WebView.getSettings().getUserAgentString();
			String userAgentNew = userAgentOld + " 21epaper/"
					+ MyApplication.versionName;
			x5WebView.getSettings().setUserAgentString(userAgentNew);

			// 开启使用数据库（HTML5 web storage）
			x5WebView.getSettings().setDatabaseEnabled(true);
			String databasePath = this.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath();
			x5WebView.getSettings().setDatabasePath(databasePath);
			// 开启Geolocation
			x5WebView.getSettings().setGeolocationEnabled(true);
			x5WebView.getSettings().setGeolocationDatabasePath(databasePath);

			x5WebView.getSettings().setRenderPriority(
					com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);
			x5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			gestureTracker = new LongPressTracker();
			gestureDetector = new GestureDetector(this, gestureTracker);
			filePathClickListener = new FilePathClickListener();
			x5WebView.setDownloadListener(new X5DownloadListener());
			// The X5 branch registers the bridge on every device it runs on.
			x5WebView.addJavascriptInterface(this, "AppJS2Native");
		}
	}

	@Override
	public void appWebRefresh() {
		// Reloads pageLink, which may already be the URL that share() stored, and clears the
		// history right after the load starts.
		loadUrl(pageLink);
		if (useX5) {
			x5WebView.clearHistory();
		} else {
			systemWebView.clearHistory();
		}
	}

	@Override
	public void appRetryLoadUrl(String url) {
		// The url argument is not used; the method reloads pageLink exactly as appWebRefresh does.
		loadUrl(pageLink);
		if (useX5) {
			x5WebView.clearHistory();
		} else {
			systemWebView.clearHistory();
		}
	}

	@Override
	@JavascriptInterface
	public void OnGetShareDesc(String desc) {
		// All four callbacks keep the old value when they get null or an empty string. The fields
		// are not reset between pages, so a page without the meta tag still shares the previous
		// page's value.
		if (desc != null && desc.length() > 0) {
			shareDesc = desc;
		}
	}

	@Override
	@JavascriptInterface
	public void OnGetShareIcon(String icon) {
		if (icon != null && icon.length() > 0) {
			shareIcon = icon;
		}
	}

	@Override
	@JavascriptInterface
	public void OnGetShareTitle(String title) {
		if (title != null && title.length() > 0) {
			shareTitle = title;
		}
	}

	@Override
	@JavascriptInterface
	public void OnGetShareUrl(String url) {

		if (url != null && url.length() > 0) {
			shareUrl = url;
		}
	}

	@SuppressLint("NewApi")
	private void syncCookies() {
		// Runs only for plain http links to two fixed hosts; any other link leaves the cookie
		// store untouched.
		Uri pageUri = Uri.parse(pageLink);
		String pageHost = pageUri.getHost();
		if ("http".equalsIgnoreCase(pageUri.getScheme())
				&& ("app.papersite.example".equalsIgnoreCase(pageHost)
				|| "apps.papersite.example".equalsIgnoreCase(pageHost))) {
			PrefsManager prefsManager = PrefsManager.getInstance(this);
			String cookie = prefsManager.getString("headerSession");
			// Drops everything before the first "Set-Cookie" in the stored session text; for
			// example, "x Set-Cookie: a=1" becomes "Set-Cookie: a=1".
			if (cookie.contains("Set-Cookie")) {
				cookie = cookie.substring(cookie.indexOf("Set-Cookie"));
			}
			// 同步Cookie
			if (android.os.Build.VERSION.SDK_INT < 21) {
				if (useX5) {
					CookieSyncManager.createInstance(this);
				} else {
					android.webkit.CookieSyncManager.createInstance(this);
				}
			}
			if (useX5) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					// Removes every cookie for every site, then sets the single session cookie for
					// pageLink.
					cookieManager.removeSessionCookie();
					cookieManager.removeAllCookie();
				} else {
					cookieManager.removeSessionCookie();
					cookieManager.removeAllCookie();
				}
				cookieManager.setCookie(pageLink, cookie);
				if (android.os.Build.VERSION.SDK_INT < 21) {
					CookieSyncManager.getInstance().sync();
				}
				Log.i("mytag", "url的cookie已设置");
			} else {
				android.webkit.CookieManager cookieManager = android.webkit.CookieManager
						.getInstance();
				cookieManager.setAcceptCookie(true);
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					cookieManager.removeSessionCookie();
					cookieManager.removeAllCookie();
				} else {
					cookieManager.removeSessionCookie();
					cookieManager.removeAllCookie();
				}
				cookieManager.setCookie(pageLink, cookie);
				if (android.os.Build.VERSION.SDK_INT < 21) {
					android.webkit.CookieSyncManager.getInstance().sync();
				}
				Log.i("mytag", "url的cookie已设置");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the login screen reloads the page with the new sid. Any result
		// with code 1, such as the one from FileActivity, writes the chosen path into
		// savePathView.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK_CODE) {
			reloadWithSid();
		} else if (resultCode == RESULT_SAVE_PATH) {
			savePathView.setText(data.getStringExtra("savePath"));
		}
	}

	/**
	 * 带sid重新加载页面
	 */
	private void reloadWithSid() {
		// The sid is added only when one is stored, when currentUrl has no "sid=" yet, and when
		// its host passes isSidHost. The separator depends on the URL: "/a" becomes "/a?sid=S" and
		// "/a?b=1" becomes "/a?b=1&sid=S".
		String sid = PrefsManager.getInstance(this).getString("sid");
		// 携带sid参数
		if (!(sid == null || sid.isEmpty()) && !currentUrl.contains("sid=")
				&& isSidHost(Uri.parse(currentUrl).getHost())) {
			if (currentUrl.contains("?")) {
				currentUrl += ("&sid=" + PrefsManager.getInstance(this)
						.getString("sid"));
			} else {
				currentUrl += ("?sid=" + PrefsManager.getInstance(this)
						.getString("sid"));
			}
		}
		// The page loads directly, without auth headers. Clearing history 1000 ms later gives the
		// reload time to become the current entry, so Back does not return to the page shown
		// before login.
		if (useX5) {
			x5WebView.loadUrl(currentUrl);
			x5WebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					x5WebView.clearHistory();
				}
			}, 1000l);
		} else {
			systemWebView.loadUrl(currentUrl);
			systemWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					systemWebView.clearHistory();
				}
			}, 1000l);
		}
	}

	@Override
	protected void onPause() {
		// Baidu statistics are paused only when the app lacks the WRITE_SETTINGS permission;
		// onResume uses the same test, so the pause and resume calls stay paired.
		if (!PermissionUtil.hasPermission(this,
				Manifest.permission.WRITE_SETTINGS)) {
			StatService.onPause(this);
		}
		if (useX5) {
			// Pauses every video and audio element on the page, checking that the element has a
			// play method first, so that media stops when the screen leaves the foreground.
			x5WebView
					.loadUrl("javascript:var video = document.getElementsByTagName('video');var audio = document.getElementsByTagName('audio');for (var i = 0; i < video.length; i++) {if (video[i].play) video[i].pause();}for (var i = 0; i < audio.length; i++) {if (audio[i].play) audio[i].pause();}");
		} else {
			systemWebView
					.loadUrl("javascript:var video = document.getElementsByTagName('video');var audio = document.getElementsByTagName('audio');for (var i = 0; i < video.length; i++) {if (video[i].play) video[i].pause();}for (var i = 0; i < audio.length; i++) {if (audio[i].play) audio[i].pause();}");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (useX5) {
			// Turns scripts back on after onStop turned them off; onResume always follows a
			// restart, so the page is scriptable again before the user can touch it.
			x5WebView.getSettings().setJavaScriptEnabled(true);
		} else {
			systemWebView.getSettings().setJavaScriptEnabled(true);
		}
		if (!PermissionUtil.hasPermission(this,
				Manifest.permission.WRITE_SETTINGS)) {
			StatService.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (useX5) {
			// Turns off page scripts while the screen is not visible; onResume turns them back on.
			x5WebView.getSettings().setJavaScriptEnabled(false);
		} else {
			systemWebView.getSettings().setJavaScriptEnabled(false);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (useX5) {
			if (x5WebView != null) {
				// The view is hidden before destroy() so that it is not drawn while it is being
				// torn down.
				x5WebView.setVisibility(View.GONE);
				x5WebView.destroy();
			}
		} else {
			if (systemWebView != null) {
				systemWebView.setVisibility(View.GONE);
				systemWebView.destroy();
			}
		}
		// Screens opened with "share_gone" send a broadcast when they close.
		if (shareGone) {
			Intent intent = new Intent();
			intent.setAction("com.21sq.epaper.updateusergold");
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	private void openInBrowser() {
		// Opens the last URL routed through resolveUrl, sid included, in an outside app.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
		menuPopup.dismiss();
	}

	private void copyLink() {
		// Uses the older text-only clipboard API, which copies the URL as plain text.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(currentUrl);
		menuPopup.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		}
	}

	public boolean inCustomView() {
		return customView != null;
	}

	/**
	 * Hands off to the chrome client of the active engine; that client does nothing when no custom
	 * view is showing.
	 */
	public void hideCustomView() {
		if (useX5) {
			x5ChromeClient.onHideCustomView();
		} else {
			systemChromeClient.onHideCustomView();
		}
	}

	private static boolean isSidHost(String host) {
		if (host == null) {
			return false;
		}
		// The match ignores case. It accepts a host equal to either domain or ending in a dot plus
		// that domain, so a host whose name only ends with the same letters, without the dot, is
		// rejected.
		String h = host.toLowerCase(Locale.US);
		return h.equals("papersite.example") || h.endsWith(".papersite.example")
				|| h.equals("econnews.example") || h.endsWith(".econnews.example");
	}

	private String resolveUrl(String url) {
		URL link;
		try {
			// A URL that java.net.URL cannot parse throws MalformedURLException, a kind of
			// IOException; the URL is then returned unchanged but is still stored in currentUrl.
			link = new URL(url);
			// 携带sid参数
			if (isSidHost(link.getHost())) {
				String sid = PrefsManager.getInstance(this)
						.getString("sid");
				// A sid is added only if neither "?sid=" nor "&sid=" is already present, so a
				// second pass over the same URL leaves it unchanged.
				if (!(sid == null || sid.isEmpty()) && !url.contains("?sid=")
						&& !url.contains("&sid=")) {
					if (url.contains("?")) {
						url += ("&sid=" + sid);
					} else {
						url += ("?sid=" + sid);
					}
				} else if (url.contains("&sid=") && !url.contains("?")) {
					// 检查携带sid的链接是否正常
					url = url.replace("&", "?");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 保存当前链接用来在浏览器中打开
		currentUrl = url;
		return url;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			goBack();
			break;
		case R.id.shareBt:
			share();
			break;
		case R.id.closeBt:
			exitToMain();
			break;
		case R.id.openInBrowser:
			openInBrowser();
			break;
		case R.id.copyLink:
			copyLink();
			break;
		case R.id.cancel:
			menuPopup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The Back key is always consumed and sent to goBack, so the base class never handles it
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void setTitle(String title) {
		// Only fills the bar when no title came from the extras or from the page; once
		// onReceivedTitle has set pageTitle, this does nothing.
		if (title != null && title.length() != 0
				&& (pageTitle == null || pageTitle.length() == 0)) {
			titleView.setText(title);
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}

	private void share() {
		// Without a network, a toast is shown and the page URL is not read.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "网络不可用，请稍后重试");
		} else {
			if (useX5) {
				// Stores the engine's current URL in both fields, so a later appWebRefresh reloads
				// this page.
				shareLink = pageLink = x5WebView.getUrl();
			} else {
				shareLink = pageLink = systemWebView.getUrl();
			}
			LinkArticle change = new LinkArticle();
			// The title taken from the page meta tag wins over the page title; if both are empty,
			// nothing is shared and nothing is shown.
			if (shareTitle != null && shareTitle.length() > 0) {
				change.setTitle(shareTitle);
			} else if (pageTitle != null && pageTitle.length() > 0) {
				change.setTitle(pageTitle);
			} else {
				return;
			}

			// The share URL from the meta tag wins over the current page URL; if both are empty,
			// share() returns silently.
			if (shareUrl != null && shareUrl.length() > 0) {
				change.setUrl(shareUrl);
			} else if (shareLink != null && shareLink.length() > 0) {
				change.setUrl(shareLink);
			} else {
				return;
			}
			change.setSummary(shareDesc);
			change.setSource(shareIcon);
			ShareManager.getInstance(this).share(change, ShareType.WEB_LINK_SHARE, pageLink);
		}
	}

	@Override
	protected void goBack() {
		// Steps back in the web history while it has entries, and only leaves the screen when it
		// is empty.
		if ((useX5 ? x5WebView : systemWebView) != null
				&& (useX5 ? x5WebView.canGoBack() : systemWebView.canGoBack())) {
			if (useX5) {
				x5WebView.goBack();
			} else {
				systemWebView.goBack();
			}
			// Once the user has gone back a page, the close button appears and the title is placed
			// between it and the right-hand button, so that the two do not overlap.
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
			// When both menuList and fromPush are set, MainActivity is started twice before
			// finish().
			if (menuList != null) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("menuData", menuList);
				startActivity(intent);
			}
			if (fromPush) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		}
	}

	private void exitToMain() {
		if (menuList != null) {
			// Sends the finish broadcast before MainActivity is started with the menu data; the
			// base class then closes this screen using fromPush.
			Intent intent1 = new Intent("action_recevier_finish");
			sendBroadcast(intent1);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("menuData", menuList);
			startActivity(intent);
		}
		super.closeActivity(fromPush);
	}

	/**
	 * 参数保存路径对话框点击跳转事件处理器
	 */
	class FilePathClickListener implements View.OnClickListener {

		private FilePathClickListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens FileActivity with the path currently shown. Its result comes back to
			// onActivityResult under request code RESULT_SAVE_PATH, which writes the new path into
			// savePathView.
			case R.id.dialog_savePath_enter:
				Intent intent = new Intent(HelpLink.this, FileActivity.class);
				intent.putExtra("savePath", savePathView.getText().toString());
				startActivityForResult(intent, RESULT_SAVE_PATH);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only onLongPress does anything, saving the touch point. Every other callback returns false,
	 * so the detector does not claim the gesture and the web view still scrolls, zooms and follows
	 * links.
	 */
	class LongPressTracker implements GestureDetector.OnGestureListener {

		private LongPressTracker() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LongPressPosition.lastX = (int) e.getX();
			LongPressPosition.lastY = (int) e.getY();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	class WebTouchListener implements View.OnTouchListener {

		private WebTouchListener() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns whatever the detector reports; because LongPressTracker returns false, the
			// touch goes on to the web view's own handling.
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * The coordinates are static, so they are shared by every instance. They are relative to the
	 * web view and are written only on a long press.
	 */
	static class LongPressPosition {
		public static int lastX;
		public static int lastY;

		private LongPressPosition() {

		}

		public static int getLastX() {
			return lastX;
		}

		public static int getLastY() {
			return lastY;
		}

	}

	class WebLongClickListener implements View.OnLongClickListener {

		private WebLongClickListener() {
		}

		@Override
		public boolean onLongClick(View v) {
			// A null or unknown hit returns false so the view's default long-press handling runs.
			// A hit on a text field is consumed with no menu. Every other type also returns true,
			// but only images get a menu.
			boolean ret = false;
			if (useX5) {
				WebView.HitTestResult hr = x5WebView.getHitTestResult();
				if (hr == null)
					return ret;
				int type = hr.getType();
				if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
					return ret;
				} else if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
					return true;
				}
				// A new menu is created on each long press, even when it is not shown; its three
				// numbers are arguments to LongClickMenu.
				imageLongClickPopup = new LongClickMenu(HelpLink.this, 5, 240, 230);
				switch (type) {
				case WebView.HitTestResult.IMAGE_TYPE:
					// The popup opens at the stored long-press point, moved 100 pixels down, and
					// the listener is given the URL of the pressed image.
					imageLongClickPopup.showAtLocation(v, Gravity.LEFT
							| Gravity.TOP, LongPressPosition.getLastX(),
							LongPressPosition.getLastY() + 100);
					TextView saveImage = (TextView) imageLongClickPopup
							.findView(R.id.item_longclicked_saveImage);
					TextView viewImageAttributes = (TextView) imageLongClickPopup
							.findView(R.id.item_longclicked_viewImageAttributes);
					imageLongClickListener = new ImageLongClickListener(
							hr.getType(), hr.getExtra());
					saveImage.setOnClickListener(imageLongClickListener);
					viewImageAttributes.setOnClickListener(imageLongClickListener);
					break;
				default:
					break;
				}
			} else {
				android.webkit.WebView.HitTestResult hr = systemWebView
						.getHitTestResult();
				if (hr == null)
					return ret;
				int type = hr.getType();
				if (type == android.webkit.WebView.HitTestResult.UNKNOWN_TYPE) {
					return ret;
				} else if (type == android.webkit.WebView.HitTestResult.EDIT_TEXT_TYPE) {
					return true;
				}
				imageLongClickPopup = new LongClickMenu(HelpLink.this, 5, 240, 230);
				switch (type) {
				case android.webkit.WebView.HitTestResult.IMAGE_TYPE:
					imageLongClickPopup.showAtLocation(v, Gravity.LEFT
							| Gravity.TOP, LongPressPosition.getLastX(),
							LongPressPosition.getLastY() + 100);
					TextView saveImage = (TextView) imageLongClickPopup
							.findView(R.id.item_longclicked_saveImage);
					TextView viewImageAttributes = (TextView) imageLongClickPopup
							.findView(R.id.item_longclicked_viewImageAttributes);
					imageLongClickListener = new ImageLongClickListener(
							hr.getType(), hr.getExtra());
					saveImage.setOnClickListener(imageLongClickListener);
					viewImageAttributes.setOnClickListener(imageLongClickListener);
					break;
				default:
					break;
				}
			}
			return true;
		}
	}

	class ImageLongClickListener implements View.OnClickListener {

		/**
		 * Stored but not read; only the URL decides what the buttons do.
		 */
		private int hitType;
		private String hitUrl;

		public ImageLongClickListener(int hitType, String hitUrl) {
			this.hitType = hitType;
			this.hitUrl = hitUrl;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_longclicked_saveImage) {
				// The file name is everything after the last "/", so ".../img/photo.jpg" becomes
				// "photo.jpg". The name, the URL and the image directory are passed to
				// ImageSaveTask in that order.
				String saveFileName = hitUrl.substring(hitUrl.lastIndexOf("/") + 1);
				ImageSaveTask imageSaveTask = new ImageSaveTask(HelpLink.this);
				imageSaveTask.execute(new String[] {
					saveFileName,
					hitUrl,
					AppConfig.imageDir,
				});
				if (imageLongClickPopup != null)
					imageLongClickPopup.dismiss();
			} else if (v.getId() == R.id.item_longclicked_viewImageAttributes) {
				String imageUrl = hitUrl;
				if (imageUrl != null && imageUrl.length() > 0) {
					try {
						int sdkVersion = Build.VERSION.SDK_INT;
						// Above Honeycomb, the image URL is copied as a raw URI clip; older
						// devices copy it as plain text. Either path shows a toast for success or
						// failure.
						if (sdkVersion > Build.VERSION_CODES.HONEYCOMB) {
							android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipData = ClipData.newRawUri("webview_img", Uri.parse(imageUrl));
							clipboardManager.setPrimaryClip(clipData);
						} else {
							ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardManager.setText(imageUrl);
						}
						ToastUtil.show(HelpLink.this, "复制成功");
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(HelpLink.this, "复制失败");
					}
				} else {
					ToastUtil.show(HelpLink.this, "没有可以复制的链接");
				}

				if (imageLongClickPopup != null)
					imageLongClickPopup.dismiss();
			}
		}
	}

	public class MenuPopup extends PopupWindow {

		private TextView openInBrowserView;
		private TextView copyLinkView;
		private TextView cancelView;
		private View contentView;

		@SuppressLint("InflateParams")
		public MenuPopup(Activity context, View.OnClickListener onClickListener) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.webview_menu, null);
			openInBrowserView = (TextView) contentView
					.findViewById(R.id.openInBrowser);
			copyLinkView = (TextView) contentView.findViewById(R.id.copyLink);
			cancelView = (TextView) contentView.findViewById(R.id.cancel);

			openInBrowserView.setOnClickListener(onClickListener);
			copyLinkView.setOnClickListener(onClickListener);
			cancelView.setOnClickListener(onClickListener);

			// 设置弹出窗体的View
			this.setContentView(contentView);

			// The popup fills the screen width and only takes the height its content needs; being
			// focusable lets it receive key events such as Back.
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);

			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);

			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
		}
	}

	class NativeDownloadListener implements DownloadListener {

		private NativeDownloadListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// Downloads are not handled inside the app; the URL is handed to any app that can view
			// it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	class X5DownloadListener implements com.tencent.smtt.sdk.DownloadListener {

		private X5DownloadListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// Same hand-off as NativeDownloadListener, for the X5 engine.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	class NativeWebViewClient extends WebViewClient {

		private NativeWebViewClient() {
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
				String url) {
			// The query must start with "[id]="; that marker is stripped and the rest becomes the
			// article id.
			String portalId = null;
			if (url.contains("?")) {
				String parameters = url.substring(url.indexOf("?") + 1);
				if (parameters.startsWith("[id]=")) {
					portalId = parameters.replace("[id]=", "");
				}
			}
			// A URL containing "[applogin]" starts the login flow instead of loading.
			if (url.contains("[applogin]")) {
				launchLogin();
			} else if (!TextUtils.isEmpty(portalId)) {
				String publishDate = null;
				if (portalId.contains("/")) {
					// The date is the text before the first "/" in the id. An eight-digit value
					// such as "12345678" becomes "1234-56-78"; any other length is passed on
					// unchanged.
					publishDate = portalId.substring(0, portalId.indexOf("/"));
					if (!TextUtils.isEmpty(publishDate)
							&& publishDate.length() == 8) {
						publishDate = publishDate.substring(0, 4) + "-"
								+ publishDate.substring(4, 6) + "-"
								+ publishDate.substring(6, 8);
					}
				}
				// An id with no "/" leaves the date null, so nothing opens, yet the method still
				// returns true and the navigation is dropped.
				if (publishDate != null) {
					TextArticle article = new TextArticle();
					article.setPublishDate(publishDate);
					article.setSourceId(portalId);
					Intent intent = new Intent(HelpLink.this, ContentTest.class);
					intent.putExtra("article", article);
					intent.putExtra("catname", clickCatName);
					intent.putExtra("fromWebLink", true);
					startActivity(intent);
				}
			} else {
				// Every other link loads in this same view through resolveUrl, which may add a sid
				// and records the URL for the menu actions.
				view.loadUrl(resolveUrl(url));
			}

			// Always returns true, so the view never navigates by itself; every load goes through
			// the branches above.
			return true;
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			super.onPageFinished(view, url);
			// 加载结束后，图片也一起加载
			view.getSettings().setBlockNetworkImage(false);
			titleView.setText(view.getTitle());
			// The ad-open operation is recorded once for screens opened with the "openAD" extra.
			if (openAd && !adOpened) {
				adOpened = true;
				AdManager.recordOperation(HelpLink.this, OperationType.OPEN_AD, true);
			}
			// Each script reads one meta tag and passes its content to the bridge. If the tag is
			// missing, querySelector returns null, the script fails before the call, and the share
			// field keeps its old value.
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageStarted(android.webkit.WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 网页开始加载时不显示图片，能够加快网页的加载速度
			view.getSettings().setBlockNetworkImage(true);
		}

		@Override
		public void onReceivedSslError(android.webkit.WebView view,
									   final SslErrorHandler handler, SslError error) {
			// Both buttons call handler.cancel(), so the page with the certificate error does not
			// load whichever the user picks.
			AlertDialog.Builder alert = new AlertDialog.Builder(HelpLink.this);
			alert.setMessage(R.string.notification_error_ssl_cert_invalid);
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handler.cancel();
				}
			});
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = alert.create();
			dialog.show();
		}
	}

	class X5WebViewClient extends com.tencent.smtt.sdk.WebViewClient {

		private X5WebViewClient() {
		}

		/**
		 * Same link handling as NativeWebViewClient, for the X5 engine; change both together so
		 * the engines behave the same.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String portalId = null;
			if (url.contains("?")) {
				String parameters = url.substring(url.indexOf("?") + 1);
				if (parameters.startsWith("[id]=")) {
					portalId = parameters.replace("[id]=", "");
				}
			}
			if (url.contains("[applogin]")) {
				launchLogin();
			} else if (!TextUtils.isEmpty(portalId)) {
				String publishDate = null;
				if (portalId.contains("/")) {
					publishDate = portalId.substring(0, portalId.indexOf("/"));
					if (!TextUtils.isEmpty(publishDate)
							&& publishDate.length() == 8) {
						publishDate = publishDate.substring(0, 4) + "-"
								+ publishDate.substring(4, 6) + "-"
								+ publishDate.substring(6, 8);
					}
				}
				if (publishDate != null) {
					TextArticle article = new TextArticle();
					article.setPublishDate(publishDate);
					article.setSourceId(portalId);
					Intent intent = new Intent(HelpLink.this, ContentTest.class);
					intent.putExtra("article", article);
					intent.putExtra("catname", clickCatName);
					intent.putExtra("fromWebLink", true);
					startActivity(intent);
				}
			} else {
				view.loadUrl(resolveUrl(url));
			}

			return true;
		}

		/**
		 * Same as the platform client: it lets images load again, sets the title, records the ad
		 * once and runs the four meta-tag scripts.
		 */
		@Override
		public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
			super.onPageFinished(view, url);
			// 加载结束后，图片也一起加载
			view.getSettings().setBlockNetworkImage(false);
			titleView.setText(view.getTitle());
			if (openAd && !adOpened) {
				adOpened = true;
				AdManager.recordOperation(HelpLink.this, OperationType.OPEN_AD, true);
			}
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
			view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
		}

		@Override
		public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 网页开始加载时不显示图片，能够加快网页的加载速度
			view.getSettings().setBlockNetworkImage(true);
		}

		/**
		 * As in the platform client, both buttons cancel the load.
		 */
		@Override
		public void onReceivedSslError(WebView view,
									   final com.tencent.smtt.export.external.interfaces.SslErrorHandler handler,
									   com.tencent.smtt.export.external.interfaces.SslError error) {
			AlertDialog.Builder alert = new AlertDialog.Builder(HelpLink.this);
			alert.setMessage(R.string.notification_error_ssl_cert_invalid);
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handler.cancel();
				}
			});
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = alert.create();
			dialog.show();
		}
	}

	class NativeChromeClient extends android.webkit.WebChromeClient {

		private Bitmap defaultPoster;
		private View loadingView;

		private NativeChromeClient() {
		}

		@Override
		public void onProgressChanged(android.webkit.WebView view, int newProgress) {
			// 加载超过80%时隐藏进度条
			if (newProgress > 80) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgress(newProgress);
			}
			// Window progress runs from 0 to 10000, so multiplying by 100 maps 45 percent to 4500.
			getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
					newProgress * 100);
		}

		@Override
		public void onReceivedTitle(android.webkit.WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Storing the page title in pageTitle also stops setTitle from changing the bar later.
			titleView.setText(title);
			pageTitle = title;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
													   final GeolocationPermissions.Callback callback) {
			DialogUtil.showDialog(HelpLink.this, false, null, origin + " 请求获取您的位置信息",
					R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
						public void onButtonClick(Context context, Dialog dialog, int index) {
							// Button index 0 grants access for this origin; the final false means
							// the choice is not remembered, so the prompt appears again next time.
							callback.invoke(origin, index == 0, false);
						}
					});
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is twice the size the page asks for; an estimate of 5 MB gives a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
											 WebStorage.QuotaUpdater quotaUpdater) {
			// The cache quota is likewise set to twice the storage the page asks for.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (portrait) {
			}
			// Forces landscape and hides the page before checking for an existing custom view. If
			// one is already showing, the new view is rejected through its callback and the page
			// stays hidden behind the current video.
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
			if (customView == null)
				return;
			// Returns to portrait, detaches the video view, clears customView, and only then tells
			// the engine the view is gone and shows the page again.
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
			// The poster is decoded once and reused for every video on this client.
			if (defaultPoster == null) {
				defaultPoster = BitmapFactory.decodeResource(getResources(),R.drawable.play_viedo_box);
			}
			return defaultPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			// The loading view is inflated once and returned on every call.
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(HelpLink.this);
				loadingView = inflater.inflate(R.layout.video_loading_progress,
						null);
			}
			return loadingView;
		}
	}

	/**
	 * Same behaviour as NativeChromeClient, for the X5 engine, with the X5 callback and storage
	 * types.
	 */
	class X5ChromeClient extends WebChromeClient {

		private Bitmap defaultPoster;
		private View loadingView;

		private X5ChromeClient() {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 加载超过80%时隐藏进度条
			if (newProgress > 80) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgress(newProgress);
			}
			getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, newProgress * 100);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
			pageTitle = title;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
			DialogUtil.showDialog(HelpLink.this, false, null, origin + " 请求获取您的位置信息",
					R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
						public void onButtonClick(Context context, Dialog dialog, int index) {
							callback.invoke(origin, index == 0, false);
						}
					});
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota,
											com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
											 com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onShowCustomView(View view,
				IX5WebChromeClient.CustomViewCallback callback) {
			if (portrait) {
			}
			// As in the platform client, orientation changes and the page is hidden before an
			// already-showing view is checked.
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
			if (customView == null)
				return;
			// Same teardown order as the platform client, using the X5 callback.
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
			if (defaultPoster == null) {
				defaultPoster = BitmapFactory.decodeResource(getResources(),R.drawable.play_viedo_box);
			}
			return defaultPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(HelpLink.this);
				loadingView = inflater.inflate(R.layout.video_loading_progress,
						null);
			}
			return loadingView;
		}
	}

	public interface PromotionJsInterface {
		@JavascriptInterface
		public void OnGetShareDesc(String desc);

		@JavascriptInterface
		public void OnGetShareIcon(String icon);

		@JavascriptInterface
		public void OnGetShareTitle(String title);

		@JavascriptInterface
		public void OnGetShareUrl(String url);

		@JavascriptInterface
		public void onLoginCallback();
	}
}
