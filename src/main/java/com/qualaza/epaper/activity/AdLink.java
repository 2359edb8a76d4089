/*
 * Shows one web page, in the Tencent X5 WebView on API 19 and above or the platform WebView below
 * that. initWebView makes the choice once and stores it in usingX5, and later methods branch on
 * that flag. onCreate reads the title, link and display flags from the Intent extras and loads the
 * link 100 ms later through loadPage. The inner client classes intercept navigation for article
 * deep links and login markers, read share metadata from page meta tags through the AppJS2Native
 * bridge setters, host full-screen video in videoContainer and offer a long-press image menu.
 * share, goBack and closePage use that shared state to share the current page or leave, sometimes
 * reopening MainActivity with the menu data.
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
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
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

/**
 * 广告详情页
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdLink extends BaseLinkActivity implements android.view.View.OnClickListener, JsBridge {
    /**
     * Request code that SavePathListener passes to startActivityForResult when it opens
     * FileActivity.
     */
    public static final int REQUEST_SAVE_PATH = 1;
    /**
     * onActivityResult treats any result code equal to 1 as a save-path reply, whatever the
     * request code was.
     */
    public static final int RESULT_SAVE_PATH = 1;
    /**
     * Same value as Activity.RESULT_OK (-1); it is paired with REQUEST_LOGIN to detect a
     * successful login.
     */
    public static final int RESULT_OK_CODE = -1;
    /**
     * link is what refresh, retry and reload load; share() overwrites it with the WebView's
     * current URL, so a later reload opens that page rather than the first one.
     */
    private String link, title;
    private WebView x5WebView;
    private android.webkit.WebView systemWebView;
    private CBProgressBar progressBar;
    /**
     * Updated only when onConfigurationChanged reports landscape or portrait; any other
     * orientation value leaves the previous state.
     */
    private Boolean isPortrait = true;
    private WebChromeClient x5ChromeClient;
    private android.webkit.WebChromeClient chromeClient;
    /**
     * videoContainer receives the full-screen view handed to onShowCustomView and is shown only
     * while that view is attached.
     */
    private FrameLayout videoContainer, rootLayout = null;
    private TextView titleView;
    /**
     * customView is non-null exactly while a full-screen view sits in videoContainer; both chrome
     * clients use it to refuse a second show and to ignore a hide when nothing is shown.
     */
    private View customView, nightLayout;
    private LinearLayout topBar;
    /**
     * shareGone restyles the top bar in onCreate and triggers a broadcast in onDestroy; openAd
     * together with adOpened makes onPageFinished record OPEN_AD at most once per activity
     * instance.
     */
    private boolean shareGone, openAd = false, adOpened = false;
    private ImageView backButton, shareButton, closeButton;
    /**
     * Only one of these two callbacks is set, matching the engine in use; onHideCustomView calls
     * it back to end full-screen mode.
     */
    private IX5WebChromeClient.CustomViewCallback x5CustomViewCallback;
    private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
    private GestureDetector gestureDetector;
    private GestureListener gestureListener;
    /**
     * The share fields are filled from page meta tags by the JS bridge setters, which ignore empty
     * values, so a value read from an earlier page stays until a later page supplies a new one.
     */
    private String currentUrl, shareLink, shareUrl, shareTitle, shareDesc, shareIcon, unusedString, clickCatName;
    private TextView savePathView, unusedTextView;
    private String pendingTitle = "";
    private MenuPopup menuPopup;
    private boolean fromPush = false;
    private ImageMenuListener imageMenuListener;
    private LongClickMenu imageMenu;
    private Dialog dialog;
    private SavePathListener savePathListener;
    /**
     * Set once in initWebView; only the WebView and chrome client of the chosen engine are
     * created, and the other pair stays null.
     */
    private boolean usingX5;
    private ViewGroup.LayoutParams layoutParams;
    private ViewStub x5Stub, systemStub;
    /**
     * When present, goBack and closePage start MainActivity with this menu data before leaving.
     */
    private MenuList menuList;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent window format, set before setContentView so the window is created with it.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The window resizes for the soft keyboard, which starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.weblink);
        // Views must be bound before the extras are applied, since the shareGone branch restyles
        // topBar, titleView and the buttons.
        initViews();
        initWebView();
        // With no extras nothing is loaded and the page stays blank.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            link = bundle.getString("link");
            shareGone = bundle.getBoolean("share_gone", false);
            // The shareGone style paints the top bar with the skin accent colour (Color.parseColor
            // throws IllegalArgumentException on a malformed colour string), switches icons to
            // their coloured variants and hides share with INVISIBLE, so the bar keeps its layout.
            if (shareGone) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    rootLayout.setFitsSystemWindows(false);
                }
                String accentColor = ((MyApplication) getApplication()).getSkinAccent();
                topBar.setBackgroundColor(Color.parseColor(accentColor));
                titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
                backButton.setImageBitmap(null);
                backButton.setImageResource(R.drawable.top_bar_big_back_color);
                closeButton.setImageResource(R.drawable.comment_web_nav_btn_delete_selector_color);
                shareButton.setVisibility(View.INVISIBLE);
            } else {
                // Other pages use the base activity's immersive status bar.
                setImmersiveStatusBar(true);
            }
            // The swipe-back drag is disabled for any link containing "album" anywhere, in the
            // path or the query.
            if (link != null && !link.isEmpty() && link.contains("album")) {
                swipeBackLayout.setCanDragBack(false);
            }
            openAd = bundle.getBoolean("openAD", false);
            clickCatName = bundle.getString("clickCatName");
            fromPush = bundle.getBoolean("fromPush");
            // getSerializable returns null when the extra is missing, which leaves menuList null
            // and skips the MainActivity restarts.
            menuList = (MenuList) bundle.getSerializable("menuData");
            // currentUrl and shareLink start as the Intent link; share() and appendSessionId
            // replace them later.
            currentUrl = link;
            shareLink = link;
            titleView.setText(title);
            // A Handler created in onCreate posts to the main looper, so loadPage runs on the UI
            // thread 100 ms after setup finishes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(link);
                }
            }, 100);
        }
    }

    /**
     * Sends the headers map, filled by putAuthHeaders, only when isTrustedUrl accepts the link;
     * otherwise it does a plain load on whichever WebView usingX5 selects.
     */
    private void loadPage(String pageLink) {
        boolean isTrustedUrl = isTrustedUrl(pageLink);
        if (isTrustedUrl) {
            putAuthHeaders();
            if (usingX5) {
                x5WebView.loadUrl(pageLink, headers);
            } else {
                systemWebView.loadUrl(pageLink, headers);
            }
        } else {
            if (usingX5) {
                x5WebView.loadUrl(pageLink);
            } else {
                systemWebView.loadUrl(pageLink);
            }
        }

    }

    private void initViews() {
        nightLayout = findViewById(R.id.nightLayout);
        // The night overlay's background alpha comes from the application's night-style value.
        nightLayout.getBackground().setAlpha(((MyApplication) getApplication()).getNightStyleColor());
        rootLayout = (FrameLayout) findViewById(R.id.weblink);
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
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        // Below KitKat the platform WebView is configured; from API 19 the X5 view is. Both
        // branches apply the same settings to their own engine.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            usingX5 = false;
            chromeClient = new ChromeClient();
            // Only the chosen ViewStub is inflated, so the other engine's view never exists in the
            // hierarchy.
            systemStub = (ViewStub) findViewById(R.id.wv_stub);
            systemStub.inflate();
            systemWebView = (android.webkit.WebView) findViewById(R.id.wk_webview);
            systemWebView.setVisibility(View.VISIBLE);
            systemWebView.setWebChromeClient(chromeClient);
            systemWebView.setWebViewClient(new WebClient());
            // TouchListener reads gestureDetector when a touch arrives, so assigning the detector
            // a few lines later still works; touches only come after onCreate.
            systemWebView.setOnTouchListener(new TouchListener());
            systemWebView.setOnLongClickListener(new LongClickListener());
            systemWebView.getSettings().setSupportZoom(true);
            systemWebView.getSettings().setDisplayZoomControls(false);
            systemWebView.getSettings().setBuiltInZoomControls(true);
            systemWebView.getSettings().setUseWideViewPort(true);
            systemWebView.getSettings().setLoadWithOverviewMode(true);
            systemWebView.getSettings().setJavaScriptEnabled(true);// 启用js;
            systemWebView.getSettings().setDomStorageEnabled(true);// 启用本地存储;
            // The app cache lives in the private directory returned by getDir("cache"), which the
            // platform names app_cache.
            systemWebView.getSettings().setAppCacheEnabled(true);// 启用缓存,

            String appCachePath = getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            systemWebView.getSettings().setAppCachePath(appCachePath);// 设置缓存地址,

            // The cache mode is chosen once at setup: default loading when a network is available,
            // cache first otherwise. It does not follow later connectivity changes.
            if (NetworkUtil.isNetworkAvailable(this)) {
                systemWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_DEFAULT);
            } else {
                systemWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            // 10 * 1024 * 1024 = 10,485,760 bytes of app cache.
            systemWebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
            systemWebView.getSettings().setAllowFileAccess(true);
            systemWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            systemWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The user agent becomes the engine default plus " 21epaper/" and the app's version
            // name, so pages can tell they run in the app.
            String userAgent = systemWebView.getSettings().getUserAgentString() + " 21epaper/" + MyApplication.versionName;
            systemWebView.getSettings().setUserAgentString(userAgent);
            systemWebView.getSettings().setDatabaseEnabled(true);//数据库
            // The same private database directory also serves as the geolocation database path.
            String dbPath = getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            systemWebView.getSettings().setDatabasePath(dbPath);
            systemWebView.getSettings().setGeolocationEnabled(true);//地理
            systemWebView.getSettings().setGeolocationDatabasePath(dbPath);
            systemWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//加快HTML网页加载完成速度
            systemWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            gestureListener = new GestureListener();
            gestureDetector = new GestureDetector(this, gestureListener);
            savePathListener = new SavePathListener();
            systemWebView.setDownloadListener(new DownloadListener2());
            // On API 16 and below the bridge is not registered, so the meta-tag scripts in
            // onPageFinished find no AppJS2Native object, the share fields stay null and share()
            // falls back to title and currentUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                systemWebView.addJavascriptInterface(this, "AppJS2Native");
            }
        } else {
            usingX5 = true;
            x5ChromeClient = new X5ChromeClient();
            x5Stub = (ViewStub) findViewById(R.id.x5_stub);
            x5Stub.inflate();
            x5WebView = (WebView) findViewById(R.id.webview);
            x5WebView.setVisibility(View.VISIBLE);//显示
            x5WebView.setWebChromeClient(x5ChromeClient);//客户端
            x5WebView.setWebViewClient(new X5WebClient());
            x5WebView.setOnTouchListener(new TouchListener());
            x5WebView.setOnLongClickListener(new LongClickListener());
            x5WebView.getSettings().setSupportZoom(true);
            x5WebView.getSettings().setDisplayZoomControls(false);
            x5WebView.getSettings().setBuiltInZoomControls(true);
            x5WebView.getSettings().setUseWideViewPort(true);
            x5WebView.getSettings().setLoadWithOverviewMode(true);
            x5WebView.getSettings().setJavaScriptEnabled(true);// 启用js;
            x5WebView.getSettings().setDomStorageEnabled(true);// 启用本地存储;
            x5WebView.getSettings().setAppCacheEnabled(true);// 启用缓存,
            String appCachePath = getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            x5WebView.getSettings().setAppCachePath(appCachePath);// 设置缓存地址,
            if (NetworkUtil.isNetworkAvailable(this)) {
                x5WebView.getSettings()
                        .setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                x5WebView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            x5WebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
            x5WebView.getSettings().setAllowFileAccess(true);
            x5WebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            x5WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            String userAgent = x5WebView.getSettings().getUserAgentString() + " 21epaper/" + MyApplication.versionName;
            x5WebView.getSettings().setUserAgentString(userAgent);
            x5WebView.getSettings().setDatabaseEnabled(true);//数据库
            String dbPath = getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            x5WebView.getSettings().setDatabasePath(dbPath);
            x5WebView.getSettings().setGeolocationEnabled(true);//地理
            x5WebView.getSettings().setGeolocationDatabasePath(dbPath);
            x5WebView.getSettings().setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);//加快HTML网页加载完成速度
            x5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
            gestureListener = new GestureListener();
            gestureDetector = new GestureDetector(this, gestureListener);
            savePathListener = new SavePathListener();
            x5WebView.setDownloadListener(new X5DownloadListener());
            // The X5 branch registers the bridge with no API check, since it only runs on API 19
            // and above.
            x5WebView.addJavascriptInterface(this, "AppJS2Native");
        }

    }

    /**
     * JsBridge callback: reloads the stored link and clears history at once, so back does not
     * return to the pages seen before the refresh.
     */
    @Override
    public void appWebRefresh() {
        loadPage(link);
        if (usingX5) {
            x5WebView.clearHistory();
        } else {
            systemWebView.clearHistory();
        }
    }

    /**
     * Reloads the stored link and clears history, the same as appWebRefresh.
     */
    @Override
    public void appRetryLoadUrl(String url) {
        loadPage(link);
        if (usingX5) {
            x5WebView.clearHistory();
        } else {
            systemWebView.clearHistory();
        }
    }


    /**
     * Called from injected page JavaScript through AppJS2Native; on the platform WebView these
     * methods run on a background thread, not the UI thread. A null or empty value leaves the
     * previous field value in place.
     */
    @Override
    @JavascriptInterface
    public void OnGetShareDesc(String desc) {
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

    /**
     * Applies only when link contains either of the two listed app host prefixes. The stored
     * "headerSession" preference becomes the cookie for link, after every existing cookie is
     * removed.
     */
    @SuppressLint("NewApi")
    private void syncCookies() {
        if (link.contains("http://app.newsapp.example") || link.contains("http://apps.newsapp.example")) {
            String ssesion = PrefsManager.getInstance(AdLink.this).getString("headerSession");
            // Keeps the text from "Set-Cookie" onward, for example "abc Set-Cookie: k=v" becomes
            // "Set-Cookie: k=v".
            if (ssesion.contains("Set-Cookie")) {
                String subSession = ssesion.substring(ssesion.indexOf("Set-Cookie"));
                ssesion = subSession;
            }
            //强制同步cookie
            if (Build.VERSION.SDK_INT < 21) {
                if (usingX5) {
                    CookieSyncManager.createInstance(this);
                } else {
                    android.webkit.CookieSyncManager.createInstance(this);
                }
            }
            if (usingX5) {
                // removeAllCookie clears cookies for every site, so after setCookie this session
                // is the only cookie the engine holds.
                CookieManager cookieManager = CookieManager.getInstance();
                //必须设置为true才能传递cookies
                cookieManager.setAcceptCookie(true);
                //判断保存cookie的sdk版本API,并移除所有Cookie
                if (Build.VERSION.SDK_INT >= 21) {
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                } else {
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                }
                cookieManager.setCookie(link, ssesion);
                if (Build.VERSION.SDK_INT < 21) {
                    CookieSyncManager.getInstance().sync();
                }
            } else {
                android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                //必须设置为true才能传递cookies
                cookieManager.setAcceptCookie(true);
                //判断保存cookie的sdk版本API,并移除所有Cookie
                if (Build.VERSION.SDK_INT >= 21) {
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                } else {
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                }
                cookieManager.setCookie(link, ssesion);
                if (Build.VERSION.SDK_INT < 21) {
                    android.webkit.CookieSyncManager.getInstance().sync();
                }
            }
        }
    }


    /**
     * A successful login (REQUEST_LOGIN with result -1) reloads the page so the new session
     * applies; any other reply with result code 1 is read as a chosen save path and written into
     * savePathView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK_CODE) {
            reloadPage();
        }else if(resultCode == RESULT_SAVE_PATH){
            savePathView.setText(data.getStringExtra("savePath"));

        }
    }

    /**
     * History is cleared 1000 ms after the load is issued, posted on the view's queue. If the new
     * page has committed by then, canGoBack is false and goBack leaves the activity instead of
     * returning to the page seen before login.
     */
    private void reloadPage() {
        if (usingX5) {
            loadPage(link);
            x5WebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    x5WebView.clearHistory();
                }
            }, 1000);
        } else {
            loadPage(link);
            systemWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    systemWebView.clearHistory();
                }
            }, 1000);
        }

    }


    @Override
    protected void onPause() {
        // The statistics pause runs under the same permission check as the resume in onResume, so
        // the two calls stay paired.
        if (!PermissionUtil.hasPermission(AdLink.this, Manifest.permission.WRITE_SETTINGS)) {
            StatService.onPause(this);
        }
        if (usingX5) {
            // The injected script pauses every video and audio element on the page so playback
            // stops while the activity is not in front; the play check skips elements without
            // media methods.
            x5WebView.loadUrl("javascript:" +
                    "var video = document.getElementsByTagName('video');" +
                    "var audio = document.getElementsByTagName('audio');" +
                    "for (var i = 0; i < video.length; i++) {" +
                    "if (video[i].play) video[i].pause();" +
                    "}" +
                    "for (var i = 0; i < audio.length; i++) {" +
                    "if (audio[i].play) audio[i].pause();" +
                    "}");
        } else {
            systemWebView.loadUrl("javascript:" +
                    "var video = document.getElementsByTagName('video');" +
                    "var audio = document.getElementsByTagName('audio');" +
                    "for (var i = 0; i < video.length; i++) {" +
                    "if (video[i].play) video[i].pause();" +
                    "}" +
                    "for (var i = 0; i < audio.length; i++) {" +
                    "if (audio[i].play) audio[i].pause();" +
                    "}");
        }


        super.onPause();
    }

    @Override
    protected void onResume() {
        if (usingX5) {
            // Turns JavaScript back on after onStop turned it off; the settings were made while it
            // was off, so the page only resumes scripting here.
            x5WebView.getSettings().setJavaScriptEnabled(true);
        } else {
            systemWebView.getSettings().setJavaScriptEnabled(true);
        }
        if (!PermissionUtil.hasPermission(AdLink.this, Manifest.permission.WRITE_SETTINGS)) {
            StatService.onResume(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (usingX5) {
            // JavaScript is switched off while the activity is stopped; onResume must keep
            // re-enabling it, or a page returned to would run without scripts.
            x5WebView.getSettings().setJavaScriptEnabled(false);
        } else {
            systemWebView.getSettings().setJavaScriptEnabled(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only the engine in use is hidden and destroyed; the null check covers an activity
        // destroyed before initWebView finished.
        if (usingX5) {
            if (x5WebView != null) {
                x5WebView.setVisibility(View.GONE);
                x5WebView.destroy();
            }
        } else {
            if (systemWebView != null) {
                systemWebView.setVisibility(View.GONE);
                systemWebView.destroy();
            }
        }
        // Activities opened with share_gone send this broadcast action each time they are
        // destroyed.
        if (shareGone) {
            Intent intent = new Intent();
            intent.setAction("com.21sq.epaper.updateusergold");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    /**
     * Opens shareLink, which is the initial link or appendSessionId's output, not the WebView's
     * current URL. startActivity throws ActivityNotFoundException if no app handles ACTION_VIEW
     * for it.
     */
    private void openInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareLink));
        startActivity(intent);
        menuPopup.dismiss();
    }

    @SuppressWarnings("deprecation")
    private void copyLink() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(shareLink);
        menuPopup.dismiss();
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
     * True while a full-screen video view is attached to videoContainer.
     */
    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * Delegates to the active engine's chrome client, whose onHideCustomView returns at once when
     * nothing is shown.
     */
    public void hideCustomView() {
        if (usingX5) {
            x5ChromeClient.onHideCustomView();
        } else {
            chromeClient.onHideCustomView();
        }
    }

    private String appendSessionId(String url) {
        try {
            URL result = new URL(url);
            if (result.getHost().contains("newsapp.example") || result.getHost().contains("newsportal.example")) {
                String sid = PrefsManager.getInstance(this).getString("sid");
                // 如果sid为空或url包含sid时不再添加
                if ((sid == null) || sid.isEmpty() || url.contains("?sid=") || url.contains("&sid=")) {
                    if (url.contains("&sid=") && !url.contains("?")) {
                        url = url.replace("&", "?");
                    }
                } else {
                    if (url.contains("?")) {
                        url += "&sid=" + sid;
                    } else {
                        url += "?sid=" + sid;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every path, including the exception path, stores the result as shareLink, which the
        // browser and copy actions use.
        shareLink = url;
        return url;
    }

    /**
     * Each call builds a new popup and replaces menuPopup; the popup's rows report clicks to this
     * activity's onClick.
     */
    private void showMenu() {
        menuPopup = new MenuPopup(this, this);
        menuPopup.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    public class MenuPopup extends PopupWindow {
        private View popupView;
        private TextView openInBrowserView, copyLinkView, cancelView;

        /**
         * The listener passed in receives all three row clicks; onClick tells them apart by view
         * id.
         */
        public MenuPopup(Activity context, View.OnClickListener onClick) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.webview_menu, null);
            openInBrowserView = (TextView) popupView.findViewById(R.id.openInBrowser);
            copyLinkView = (TextView) popupView.findViewById(R.id.copyLink);
            cancelView = (TextView) popupView.findViewById(R.id.cancel);
            openInBrowserView.setOnClickListener(onClick);
            copyLinkView.setOnClickListener(onClick);
            cancelView.setOnClickListener(onClick);
            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable popup with a background drawable is dismissed by an outside touch or the
            // back key.
            setFocusable(true);
            setAnimationStyle(R.style.AnimBottom);
            // 0xb0000000 is black at alpha 176 of 255, about 69 percent opacity, behind the popup
            // rows.
            setBackgroundDrawable(new ColorDrawable(0xb0000000));
        }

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
                closePage();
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
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; goBack decides between going back in web history and
        // leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(String title) {
        if (title != null && title.length() != 0) {
            if (this.title == null || this.title.length() == 0) {
                titleView.setText(title);
            }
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

    /**
     * Stops with a toast when offline. It then snapshots the current page URL into both currentUrl
     * and the link field, so later refreshes load this page.
     */
    private void share() {
        if (!NetworkUtil.isNetworkAvailable(AdLink.this)) {
            ToastUtil.show(this, "网络不可用，请稍后重试");
            return;
        }
        if (usingX5) {
            currentUrl = x5WebView.getUrl();
        } else {
            currentUrl = systemWebView.getUrl();

        }
        link = currentUrl;
        // This local LinkArticle shadows the link field; this.link below is the field holding the
        // current URL.
        LinkArticle link = new LinkArticle();
        // The title falls back from the page's title21 meta value to the stored title. If neither
        // is set, share silently does nothing.
        if (shareTitle != null && shareTitle.length() > 0) {
            link.setTitle(shareTitle);
        } else if (title != null && title.length() > 0) {
            link.setTitle(title);
        } else {
            return;
        }
        // The URL falls back from the page's url21 meta value to the current URL; with neither
        // there is nothing to share.
        if (shareUrl != null && shareUrl.length() > 0) {
            link.setUrl(shareUrl);
        } else if (currentUrl != null && currentUrl.length() > 0) {
            link.setUrl(currentUrl);
        } else {
            return;
        }
        // Description and icon may be null when the page has no matching meta tags; they are
        // passed as they are.
        link.setSummary(shareDesc);
        link.setSource(shareIcon);
        ShareManager.getInstance(this).share(link, ShareType.WEB_LINK_SHARE, this.link);
    }

    @Override
    protected void goBack() {
        // hasWebView guards the engine in use, so canGoBack is never called on a null view.
        boolean hasWebView = usingX5 ? x5WebView != null : systemWebView != null;

        if (hasWebView && (usingX5 ? x5WebView.canGoBack() : systemWebView.canGoBack())) {
            if (usingX5) {
                x5WebView.goBack();
            } else {
                systemWebView.goBack();
            }
            // After a step back through history the close button is shown, so the user can leave
            // from any depth in one tap.
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // With no web history left, MainActivity is started with the menu data when present;
            // then the base class closes this activity, taking fromPush into account.
            if (menuList != null) {
                Intent intent = new Intent(AdLink.this, MainActivity.class);
                intent.putExtra("menuData", menuList);
                startActivity(intent);
            }
            super.closeActivity(fromPush);
        }
    }

    /**
     * With menu data it sends the "action_recevier_finish" broadcast and reopens MainActivity with
     * that data. A push launch also starts MainActivity, so both starts happen when both
     * conditions hold. Then the activity finishes regardless of web history.
     */
    private void closePage() {
        if (menuList != null) {
            Intent modifyIntent = new Intent("action_recevier_finish");
            sendBroadcast(modifyIntent);
            Intent intent = new Intent(AdLink.this, MainActivity.class);
            intent.putExtra("menuData", menuList);
            startActivity(intent);
        }
        if (fromPush) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Returns the detector's result. Since GestureListener.onDown returns false, the down event is
     * not consumed and the WebView keeps its normal scrolling and clicking.
     */
    class TouchListener implements View.OnTouchListener {

        private TouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Only onLongPress does work: it stores view-relative touch coordinates in TouchPoint, where
     * LongClickListener reads them to place the image menu.
     */
    class GestureListener implements GestureDetector.OnGestureListener {

        private GestureListener() {
        }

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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Stored in static fields shared across instances, so the menu uses whatever
            // coordinates were stored last.
            TouchPoint.touchX = (int) e.getX();
            TouchPoint.touchY = (int) e.getY();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            return false;
        }
    }

    class LongClickListener implements View.OnLongClickListener {

        private LongClickListener() {
        }

        /**
         * Uses the engine's hit test. A null or UNKNOWN result returns false so default handling
         * runs; an editable field is consumed with no menu. Any other type builds a LongClickMenu
         * but shows it only for IMAGE_TYPE, and the click is consumed in every such case.
         */
        @Override
        public boolean onLongClick(View v) {
            if (usingX5) {
                WebView.HitTestResult result = null;
                result = x5WebView.getHitTestResult();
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
                imageMenu = new LongClickMenu(AdLink.this, 5, 240, 230);
                // 弹出保存图片的对话框
                switch (type) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                        // The menu is placed at the recorded touch point, 100 px below it, with
                        // top-left gravity relative to the window.
                        imageMenu.showAtLocation(v, Gravity.TOP | Gravity.LEFT, TouchPoint.getTouchX(), TouchPoint.getTouchY() + 100);
                        TextView saveImageView = (TextView) imageMenu.findView(R.id.item_longclicked_saveImage);
                        TextView viewImageAttributes = (TextView) imageMenu.findView(R.id.item_longclicked_viewImageAttributes);
                        // For an image hit, getExtra holds the image URL; the listener keeps it
                        // and the hit type for the menu actions.
                        imageMenuListener = new ImageMenuListener(result.getType(), result.getExtra());
                        saveImageView.setOnClickListener(imageMenuListener);
                        viewImageAttributes.setOnClickListener(imageMenuListener);
                        break;

                    default:
                        break;
                }
            } else {
                android.webkit.WebView.HitTestResult result = null;

                result = systemWebView.getHitTestResult();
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
                imageMenu = new LongClickMenu(AdLink.this, 5, 240, 230);
                // 弹出保存图片的对话框
                switch (type) {
                    case android.webkit.WebView.HitTestResult.IMAGE_TYPE:
                        imageMenu.showAtLocation(v, Gravity.TOP | Gravity.LEFT, TouchPoint.getTouchX(), TouchPoint.getTouchY() + 100);
                        TextView saveImageView = (TextView) imageMenu.findView(R.id.item_longclicked_saveImage);
                        TextView viewImageAttributes = (TextView) imageMenu.findView(R.id.item_longclicked_viewImageAttributes);
                        imageMenuListener = new ImageMenuListener(result.getType(), result.getExtra());
                        saveImageView.setOnClickListener(imageMenuListener);
                        viewImageAttributes.setOnClickListener(imageMenuListener);
                        break;

                    default:
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Handles the two image-menu rows for one long-pressed image URL; both rows dismiss the menu
     * after acting.
     */
    class ImageMenuListener implements View.OnClickListener {
        private int hitType;
        private String hitUrl;

        public ImageMenuListener(int hittype, String hitUrl) {
            this.hitType = hittype;
            this.hitUrl = hitUrl;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_longclicked_saveImage) {
                String fe = hitUrl.substring(hitUrl.lastIndexOf("/") + 1);
                //启动任务保存图片
                new ImageSaveTask(AdLink.this).execute(fe, hitUrl, AppConfig.imageDir);
                if (imageMenu != null) imageMenu.dismiss();
            } else if (v.getId() == R.id.item_longclicked_viewImageAttributes) {
                // The attributes row copies the image URL to the clipboard. Above API 11 it is
                // stored as a raw URI clip, otherwise as text through the deprecated clipboard.
                if (hitUrl != null && hitUrl.length() > 0) {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                            android.content.ClipboardManager cmb = (android.content.ClipboardManager) AdLink.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newRawUri("webview_img", Uri.parse(hitUrl));
                            cmb.setPrimaryClip(clip);
                        } else {
                            ClipboardManager cmb = (ClipboardManager) AdLink.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(hitUrl);
                        }
                        ToastUtil.show(AdLink.this, "复制成功");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.show(AdLink.this, "复制失败");
                    }
                } else {
                    ToastUtil.show(AdLink.this, "没有可以复制的链接");
                }
                if (imageMenu != null) imageMenu.dismiss();
            }

        }

    }

    /**
     * Chrome client for the X5 engine; ChromeClient repeats the same logic for the platform
     * WebView.
     */
    class X5ChromeClient extends WebChromeClient {

        private Bitmap xdefaltvideo;
        private View xprogressvideo;

        private X5ChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView arg0, int arg1) {
            // The progress bar shows only at 80 or below. For example, 45 shows 45/100 and 81
            // hides it, so the bar disappears before the load completes.
            if (arg1 > 80) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(arg1);
            }
            // Progress is scaled by 100, for example 50 becomes 5000, matching the 0 to 10000
            // range of the window progress features.
            AdLink.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, arg1 * 100);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // The page title replaces the header and the stored title, so share() and setTitle see
            // the page's own title.
            super.onReceivedTitle(webView, title);
            titleView.setText(title);
            AdLink.this.title = title;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
            // The dialog reports button index 0 (confirm) as a grant and any other index as a
            // denial; retain is false, so the answer is not remembered for the origin.
            DialogUtil.showDialog(AdLink.this, false, null, origin + " 请求获取您的位置信息",
                    R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
                        public void onButtonClick(Context context, Dialog dialog, int index) {
                            callback.invoke(origin, index == 0, false);
                        }
                    });
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
            // Each request is granted twice the estimated size, for example a 5 MB estimate gives
            // a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
            // The app cache quota becomes twice the required storage, for example 4 MB required
            // gives 8 MB.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            if (isPortrait) {

            }
            // Full-screen video forces landscape and hides the WebView before the duplicate check,
            // so both happen even when the request is then refused.
            AdLink.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            x5WebView.setVisibility(View.GONE);
            // Only one full-screen view can be shown; a second request is ended at once through
            // its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.addView(view);
            customView = view;
            // The callback is kept so onHideCustomView can tell the engine full-screen mode ended.
            x5CustomViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            // Restores portrait, detaches the video view and clears customView before notifying
            // the engine, so a show triggered by that notification is not refused.
            AdLink.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            x5CustomViewCallback.onCustomViewHidden();
            x5WebView.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // The poster bitmap is decoded once, on first request, and reused for the life of this
            // client.
            if (xdefaltvideo == null) {
                xdefaltvideo = BitmapFactory.decodeResource(AdLink.this.getResources(), R.drawable.play_viedo_box);
            }
            return xdefaltvideo;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once and reused, with no parent, so the engine can
            // attach it.
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(AdLink.this);
                xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }
    }

    /**
     * Platform WebView counterpart of X5ChromeClient, with the same progress, title, geolocation,
     * quota and full-screen rules.
     */
    class ChromeClient extends android.webkit.WebChromeClient {

        private Bitmap defaltvideo;
        private View progressvideo;

        private ChromeClient() {
        }

        @Override
        public void onProgressChanged(android.webkit.WebView arg0, int arg1) {
            if (arg1 > 80) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(arg1);
            }
            AdLink.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, arg1 * 100);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            titleView.setText(title);
            AdLink.this.title = title;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            DialogUtil.showDialog(AdLink.this, false, null, origin + " 请求获取您的位置信息",
                    R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
                        public void onButtonClick(Context context, Dialog dialog, int index) {
                            callback.invoke(origin, index == 0, false);
                        }
                    });
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
            if (isPortrait) {

            }
            AdLink.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            systemWebView.setVisibility(View.GONE);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            AdLink.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            systemWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (defaltvideo == null) {
                defaltvideo = BitmapFactory.decodeResource(AdLink.this.getResources(), R.drawable.play_viedo_box);
            }
            return defaltvideo;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (progressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(AdLink.this);
                progressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return progressvideo;
        }
    }

    /**
     * Navigation client for the platform WebView; X5WebClient holds the same logic for the X5
     * engine.
     */
    class WebClient extends WebViewClient {

        private WebClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Only http and https URLs are intercepted; other schemes return false so the WebView
            // handles them itself.
            if (url.startsWith("http") || url.startsWith("https")) {
                //链接带[id]=参数时，取出稿件地址，进入文章内容页
                String fromLinkUrl = null;
                if (url.contains("?")) {
                    String urlBuffer = url.substring(url.indexOf("?") + 1);
                    if (urlBuffer.startsWith("[id]=")) {
                        fromLinkUrl = urlBuffer.replace("[id]=", "");
                    }
                }
                // A "[applogin]" marker anywhere in the URL starts login instead of loading it;
                // the reply comes back through onActivityResult.
                if (url.contains("[applogin]")) {
                    launchLogin();
                } else {
                    if (!TextUtils.isEmpty(fromLinkUrl)) {
                        String date = null;
                        //检测稿件地址有效性，获取日期
                        if (fromLinkUrl.contains("/")) {
                            String dateUrl = fromLinkUrl.substring(0, fromLinkUrl.indexOf("/"));
                            date = dateUrl;
                            //把20180119格式的日期转换成2018-01-19
                            if (!TextUtils.isEmpty(dateUrl) && dateUrl.length() == 8) {
                                date = dateUrl.substring(0, 4) + "-" + dateUrl.substring(4, 6) + "-" + dateUrl.substring(6, 8);
                            }
                        }
                        if (date != null) {
                            TextArticle textArticle = new TextArticle();
                            textArticle.setDate(date);
                            textArticle.setArticleId(fromLinkUrl);
                            // The article opens in ContentTest with the category name from the
                            // Intent and a flag marking the web-link origin.
                            Intent intent = new Intent(AdLink.this, ContentTest.class);
                            intent.putExtra("article", textArticle);
                            intent.putExtra("catname", clickCatName);
                            intent.putExtra("fromWebLink", true);
                            startActivity(intent);
                        }
                    } else {
                        // Other links load in this view, with the auth headers only when
                        // isTrustedUrl accepts them.
                        if (isTrustedUrl(url)) {
                            putAuthHeaders();
                            view.loadUrl(url, headers);
                        } else {
                            view.loadUrl(url);
                        }
                    }
                }
                // Returning true tells the WebView the URL was handled here, since every branch
                // above loads, redirects or drops it itself.
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // Network images blocked at page start are allowed again once the page finishes.
            view.getSettings().setBlockNetworkImage(false);
            titleView.setText(view.getTitle());
            // An ad opened with openAD is recorded as OPEN_AD once, on the first finished page,
            // not on later navigations.
            if (openAd && !adOpened) {
                adOpened = true;
                AdManager.recordOperation(AdLink.this, OperationType.OPEN_AD, true);
            }
            // Each script reads one meta tag (title21, desc21, url21, icon21) into its bridge
            // setter. If a tag is missing, querySelector returns null, the script throws in the
            // page, and that share field keeps its earlier value.
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Network images stay blocked from page start until onPageFinished unblocks them.
            view.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler handler, SslError error) {
            // Both dialog buttons call handler.cancel(), so the page with the certificate error
            // does not load whichever button is chosen.
            AlertDialog.Builder builder = new AlertDialog.Builder(AdLink.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * X5 engine counterpart of WebClient, with the same deep-link, login, header and meta-tag
     * logic.
     */
    class X5WebClient extends com.tencent.smtt.sdk.WebViewClient {

        private X5WebClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                String fromLinkUrl = null;
                if (url.contains("?")) {
                    String urlBuffer = url.substring(url.indexOf("?") + 1);
                    if (urlBuffer.startsWith("[id]=")) {
                        fromLinkUrl = urlBuffer.replace("[id]=", "");
                    }
                }
                if (url.contains("[applogin]")) {
                    launchLogin();
                } else {
                    if (!TextUtils.isEmpty(fromLinkUrl)) {
                        String date = null;
                        //检测稿件地址有效性，获取日期
                        if (fromLinkUrl.contains("/")) {
                            String dateUrl = fromLinkUrl.substring(0, fromLinkUrl.indexOf("/"));
                            date = dateUrl;
                            //把20180119格式的日期转换成2018-01-19
                            if (!TextUtils.isEmpty(dateUrl) && dateUrl.length() == 8) {
                                date = dateUrl.substring(0, 4) + "-" + dateUrl.substring(4, 6) + "-" + dateUrl.substring(6, 8);
                            }
                        }
                        if (date != null) {
                            TextArticle textArticle = new TextArticle();
                            textArticle.setDate(date);
                            textArticle.setArticleId(fromLinkUrl);
                            Intent intent = new Intent(AdLink.this, ContentTest.class);
                            intent.putExtra("article", textArticle);
                            intent.putExtra("catname", clickCatName);
                            intent.putExtra("fromWebLink", true);
                            startActivity(intent);
                        }
                    } else {
                        if (isTrustedUrl(url)) {
                            putAuthHeaders();
                            view.loadUrl(url, headers);
                        } else {
                            view.loadUrl(url);
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.getSettings().setBlockNetworkImage(false);
            titleView.setText(view.getTitle());
            if (openAd && !adOpened) {
                adOpened = true;
                AdManager.recordOperation(AdLink.this, OperationType.OPEN_AD, true);
            }
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            webView.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onReceivedSslError(WebView webView, final com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, com.tencent.smtt.export.external.interfaces.SslError sslError) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdLink.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslErrorHandler.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslErrorHandler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Downloads are handed to an external app through ACTION_VIEW on the URL; startActivity throws
     * ActivityNotFoundException when no app can open it.
     */
    class DownloadListener2 implements DownloadListener {

        private DownloadListener2() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * X5 counterpart of DownloadListener2, with the same hand-off to an external viewer.
     */
    class X5DownloadListener implements com.tencent.smtt.sdk.DownloadListener {

        private X5DownloadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Static storage for the last long-press position, written by GestureListener and read by
     * LongClickListener when placing the image menu.
     */
    static class TouchPoint {
        public static int touchX;
        public static int touchY;

        private TouchPoint() {

        }

        public static int getTouchX() {
            return touchX;
        }

        public static int getTouchY() {
            return touchY;
        }

    }

    /**
     * Declares the bridge methods that the injected meta-tag scripts call by name, plus
     * onLoginCallback.
     */
    public interface ShareJsCallback {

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

    /**
     * On the save-path row it opens FileActivity with the currently shown path; the chosen path
     * returns through onActivityResult under result code 1.
     */
    class SavePathListener implements View.OnClickListener{

        private SavePathListener() {
        }

        @Override
        public void onClick(View v) {
            if(v.getId() ==R.id.dialog_savePath_enter){
                Intent intent = new Intent(AdLink.this,FileActivity.class);
                intent.putExtra("savePath",savePathView.getText().toString());
                startActivityForResult(intent, REQUEST_SAVE_PATH);
            }
        }
    }

}
