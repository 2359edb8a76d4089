/*
 * Shows a stock-related web page in one of two web views and lets the user add or remove that
 * stock from a favourites list. It also links page scripts to native code. onCreate reads the
 * title, link and stock code from the intent extras, colours the top bar and the favourites button
 * for the current skin, and shortly afterwards calls loadPage. setupWebView uses the system
 * WebView below API 19 and the TBS WebView from 19 up, and the useTbsWebView flag it sets decides
 * which view the code outside the client classes works with. The two client pairs share the same
 * logic: they route article, login and app-launch links, serve bundled scripts, and show a local
 * 404 page on errors. After each page finishes they reset the share fields and inject scripts that
 * refill them through the AppJS2Native bridge methods. Favourites live in UserSession and are also
 * reported to the server when the user is logged in.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.app.Dialog;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.widget.CBProgressBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import unnamed.PrefsManager;
import unnamed.ShareManager;
import unnamed.ArticleRouter;
import okhttp3.Call;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.ApiClient;
import unnamed.UserSession;
import unnamed.DialogUtil;
import unnamed.DialogListeners;

public class WebLinkStock extends BaseLinkActivity implements View.OnClickListener {
    
    /**
     * Set once in setupWebView: false below API 19 (system WebView), true otherwise (TBS WebView).
     * Only the matching web view field is assigned, so code outside the client classes checks this
     * flag before touching a web view.
     */
    private boolean useTbsWebView;
    
    /**
     * Exactly one of these two fields is assigned; the other stays null for the life of the
     * activity.
     */
    private WebView sysWebView;
    private com.tencent.smtt.sdk.WebView tbsWebView;
    /**
     * Address loaded at start and again by appWebRefresh and appRetryLoadUrl. It comes from the
     * "link" extra, and a saved "link" value replaces it when the activity is recreated.
     */
    private String linkUrl;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private FrameLayout webContainer;
    /**
     * True while the bundled 404 page is the last finished page. The next finished page clears
     * history once and resets the flag.
     */
    private boolean isErrorPage;
    private String pageTitle;
    /**
     * Last finished address other than the 404 page. It starts as linkUrl.
     */
    private String currentUrl;
    private String categoryName;
    /**
     * Share metadata read from the page's title21, desc21, url21 and icon21 meta tags by the
     * bridge callbacks. clearShareInfo sets all four to null each time a page finishes.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareDesc;
    /**
     * Limits OnGetShareDesc to one retry: after an empty answer it asks for the description meta
     * tag at most once more.
     */
    private boolean shareDescAskedAgain;
    private String shareIcon;
    private TextView handleStockButton;
    private CBProgressBar progressBar;
    private String subtitle;
    private LinearLayout nightLayout;
    /**
     * Comes from the "code" extra and may be null. In that case the favourites button is invisible
     * and the code label is hidden when a title arrives.
     */
    private String stockCode;
    private TextView stockCodeView;
    private LinearLayout topWebLinkBar;
    
    /**
     * Reads the "title", "link", "code" and "clickCatName" extras, styles the top bar for the
     * skin, and schedules the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weblink_stock);
        
        initViews();
        
        // All setup below, including the page load, runs only when the intent has extras. Without
        // them the web view stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageTitle = bundle.getString("title");
            linkUrl = bundle.getString("link");
            stockCode = bundle.getString("code");
            
            // INVISIBLE rather than GONE keeps the button's space in the top bar layout.
            if (stockCode != null) {
                handleStockButton.setVisibility(View.VISIBLE);
            } else {
                handleStockButton.setVisibility(View.INVISIBLE);
            }
            
            // The button shows what a tap would do. For a stock already in favourites it shows 删自选
            // with the pressed background; otherwise it shows 加自选. On the blue skin both states
            // use the dark background and #424242 text, so only the label changes.
            if (UserSession.getInstance(this).isFavorite(stockCode)) {
                handleStockButton.setText("删自选");
                
                handleStockButton.setTextColor(app.getSkinColorName().equals("blue") ? Color.parseColor("#424242") : Color.parseColor("#A8C1DB"));
                handleStockButton.setBackgroundResource(app.getSkinColorName().equals("blue") ? 
                        R.drawable.top_handle_stock_dark : R.drawable.top_handle_stock_pre);
            } else {
                handleStockButton.setText("加自选");
                
                handleStockButton.setTextColor(app.getSkinColorName().equals("blue") ? Color.parseColor("#424242") : Color.WHITE);
                handleStockButton.setBackgroundResource(app.getSkinColorName().equals("blue") ?
                        R.drawable.top_handle_stock_dark : R.drawable.top_handle_stock);
            }
            
            // From API 19 the web container no longer applies system window insets as padding.
            if (Build.VERSION.SDK_INT >= 19) {
                webContainer.setFitsSystemWindows(false);
            }
            
            String skinColor = ((MyApplication)getApplication()).getSkinColor();
            String skin = ((MyApplication)getApplication()).getSkinColorName();
            View divider = findViewById(R.id.top_bar_divider);
            
            // Clears any earlier image before the skin-specific back icon is set.
            backButton.setImageBitmap(null);
            
            // Blue skin: white bar, dark text and back icon, divider shown. Other skins: the bar
            // takes the skin colour string, which Color.parseColor must accept (for example
            // "#RRGGBB") or it throws IllegalArgumentException; text is white and the divider is
            // hidden.
            if (skin.equals("blue")) {
                topWebLinkBar.setBackgroundColor(Color.WHITE);
                titleView.setTextColor(ContextCompat.getColor(this, R.color.top_bar_black));
                stockCodeView.setTextColor(ContextCompat.getColor(this, R.color.top_bar_black));
                backButton.setImageResource(R.drawable.button_top_back_dark);
                if (divider != null) divider.setVisibility(View.VISIBLE);
            } else {
                topWebLinkBar.setBackgroundColor(Color.parseColor(skinColor));
                titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
                stockCodeView.setTextColor(ContextCompat.getColor(this, R.color.white));
                backButton.setImageResource(R.drawable.button_top_back);
                if (divider != null) divider.setVisibility(View.GONE);
            }
            
            closeButton.setImageResource(R.drawable.comment_web_nav_btn_delete_selector_color);
            
            categoryName = bundle.getString("clickCatName");
            // A "link" saved by an earlier instance overrides the intent's link, so a recreated
            // activity reloads the stored address.
            if (savedInstanceState != null) {
                String link = savedInstanceState.getString("link");
                if (link != null) {
                    linkUrl = link;
                }
            }
            
            currentUrl = linkUrl;
            
            // The Handler is bound to the main looper, so the load runs about 100 ms after
            // onCreate returns and reads linkUrl at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(linkUrl);
                }
            }, 100);
        }
    }
    
    /**
     * Finds the views and wires the click listeners, then builds the web view. It must run before
     * onCreate uses handleStockButton, the bar views or webContainer. The night overlay's alpha
     * comes from the application's night style value, which Drawable.setAlpha reads as 0 to 255.
     */
    private void initViews() {
        nightLayout = (LinearLayout) this.findViewById(R.id.nightLayout);
        nightLayout.getBackground().setAlpha(((MyApplication)getApplication()).getNightStyleColor());
        
        webContainer = (FrameLayout) this.findViewById(R.id.weblink);
        
        topWebLinkBar = (LinearLayout) findViewById(R.id.top_weblink_bar);
        
        backButton = (ImageView) this.findViewById(R.id.backBt);
        closeButton = (ImageView) this.findViewById(R.id.closeBt);
        
        titleView = (TextView) this.findViewById(R.id.title);
        stockCodeView = (TextView) this.findViewById(R.id.stock_code);
        
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        
        progressBar = (CBProgressBar) findViewById(R.id.progresslayout);
        handleStockButton = (TextView) this.findViewById(R.id.top_handle_stock);
        handleStockButton.setOnClickListener(this);
        
        // Runs last; the first load and every lifecycle method rely on the useTbsWebView flag this
        // sets.
        setupWebView();
    }
    
    /**
     * For addresses that isTrustedUrl accepts, putAuthHeaders fills the inherited headers map and
     * the stock code is added under "stockCode"; the page then loads with that map. Other
     * addresses load with no extra headers.
     */
    private void loadPage(String url) {
        if (isTrustedUrl(url)) {
            putAuthHeaders();
            headers.put("stockCode", stockCode);
            if (useTbsWebView) {
                tbsWebView.loadUrl(url, headers);
            } else {
                sysWebView.loadUrl(url, headers);
            }
        } else {
            if (useTbsWebView) {
                tbsWebView.loadUrl(url);
            } else {
                sysWebView.loadUrl(url);
            }
        }
    }
    
    /**
     * Both branches apply the same settings: zoom without on-screen controls, wide viewport,
     * JavaScript, DOM storage, an app cache in the private "cache" directory, web databases and
     * geolocation data in the private "database" directory, and a user agent extended with the app
     * version.
     */
    private void setupWebView() {
        // Below API 19 the system WebView in R.id.wk_webview is used, and tbsWebView stays null.
        if (Build.VERSION.SDK_INT < 19) {
            useTbsWebView = false;
            
            sysWebView = (WebView) this.findViewById(R.id.wk_webview);
            sysWebView.setVisibility(View.VISIBLE);
            
            sysWebView.setWebChromeClient(new SystemChromeClient());
            sysWebView.setWebViewClient(new SystemWebViewClient());
            
            sysWebView.getSettings().setSupportZoom(true);
            sysWebView.getSettings().setDisplayZoomControls(false);
            sysWebView.getSettings().setBuiltInZoomControls(true);
            sysWebView.getSettings().setUseWideViewPort(true);
            sysWebView.getSettings().setLoadWithOverviewMode(true);
            sysWebView.getSettings().setJavaScriptEnabled(true);
            
            sysWebView.getSettings().setDomStorageEnabled(true);
            sysWebView.getSettings().setAppCacheEnabled(true);
            String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            sysWebView.getSettings().setAppCachePath(cacheDirPath);
            
            // The cache mode is chosen once, here. When online, loading is normal. When offline,
            // cached copies are used whenever present, even if expired.
            if (NetworkUtil.isNetworkAvailable(this)) {
                sysWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                sysWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            
            // 1024 * 1024 * 10 = 10,485,760 bytes (10 MB) for the app cache.
            sysWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
            sysWebView.getSettings().setAllowFileAccess(true);
            sysWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            sysWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            
            String ua = sysWebView.getSettings().getUserAgentString();
            // For example, with versionName 3.2 the agent string ends in " 21epaper/3.2".
            String ua2 = ua + " 21epaper/" + MyApplication.versionName;
            sysWebView.getSettings().setUserAgentString(ua2);
            
            sysWebView.getSettings().setDatabaseEnabled(true);
            String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            sysWebView.getSettings().setDatabasePath(dir);
            
            sysWebView.getSettings().setGeolocationEnabled(true);
            sysWebView.getSettings().setGeolocationDatabasePath(dir);
            
            sysWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            
            sysWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // This branch runs only below API 19, so the bridge object is attached only on API 17
            // and 18. On lower levels, page calls to AppJS2Native find no object.
            if (Build.VERSION.SDK_INT >= 17) {
                sysWebView.addJavascriptInterface(this, "AppJS2Native");
            }
            
        } else {
            // From API 19 the TBS WebView in R.id.tbs_webview is used, and sysWebView stays null.
            useTbsWebView = true;
            
            tbsWebView = (com.tencent.smtt.sdk.WebView) this.findViewById(R.id.tbs_webview);
            tbsWebView.setVisibility(View.VISIBLE);
            
            tbsWebView.setWebChromeClient(new TbsChromeClient());
            tbsWebView.setWebViewClient(new TbsWebViewClient());
            
            tbsWebView.getSettings().setSupportZoom(true);
            tbsWebView.getSettings().setDisplayZoomControls(false);
            tbsWebView.getSettings().setBuiltInZoomControls(true);
            tbsWebView.getSettings().setUseWideViewPort(true);
            tbsWebView.getSettings().setLoadWithOverviewMode(true);
            tbsWebView.getSettings().setJavaScriptEnabled(true);
            
            // Mixed content is allowed from API 22 up, because the test is > 21.
            if (Build.VERSION.SDK_INT > 21) {
                tbsWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            
            tbsWebView.getSettings().setDomStorageEnabled(true);
            tbsWebView.getSettings().setAppCacheEnabled(true);
            String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            tbsWebView.getSettings().setAppCachePath(cacheDirPath);
            
            if (NetworkUtil.isNetworkAvailable(this)) {
                tbsWebView.getSettings().setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);
            } else {
                tbsWebView.getSettings().setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            
            tbsWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
            tbsWebView.getSettings().setAllowFileAccess(true);
            tbsWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            tbsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            String ua = tbsWebView.getSettings().getUserAgentString();
            String ua2 = ua + " 21epaper/" + MyApplication.versionName;
            tbsWebView.getSettings().setUserAgentString(ua2);
            
            tbsWebView.getSettings().setDatabaseEnabled(true);
            String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            tbsWebView.getSettings().setDatabasePath(dir);
            
            tbsWebView.getSettings().setGeolocationEnabled(true);
            tbsWebView.getSettings().setGeolocationDatabasePath(dir);
            
            tbsWebView.getSettings().setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);
            
            tbsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Here the bridge is attached unconditionally, exposing this activity's
            // @JavascriptInterface methods to page scripts as window.AppJS2Native.
            tbsWebView.addJavascriptInterface(this, "AppJS2Native");
        }
    }
    
    /**
     * Routes the three clickable views wired in initViews; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBt:
            goBack();
            break;
        case R.id.closeBt:
            closeActivity(false);
            break;
        case R.id.top_handle_stock:
            toggleStockWatch();
            break;
        }
    }
    
    /**
     * Decides from the stored favourites, not from the button text. It switches the button to the
     * opposite state, updates UserSession, reports "add" or "del" to the server, and shows a
     * toast. The styling matches the two branches in onCreate.
     */
    private void toggleStockWatch() {
        if (!UserSession.getInstance(this).isFavorite(stockCode)) {
            handleStockButton.setText("删自选");
            handleStockButton.setTextColor(app.getSkinColorName().equals("blue") ? Color.parseColor("#424242") : Color.parseColor("#A8C1DB"));
            handleStockButton.setBackgroundResource(app.getSkinColorName().equals("blue") ?
                    R.drawable.top_handle_stock_dark : R.drawable.top_handle_stock_pre);
            UserSession.getInstance(this).addFavorite(stockCode);
            
            reportStockAction("add", stockCode);
            showToast("已添加到自选");
        } else {
            handleStockButton.setText("加自选");
            handleStockButton.setTextColor(app.getSkinColorName().equals("blue") ? Color.parseColor("#424242") : Color.WHITE);
            handleStockButton.setBackgroundResource(app.getSkinColorName().equals("blue") ?
                    R.drawable.top_handle_stock_dark : R.drawable.top_handle_stock);
            UserSession.getInstance(this).removeFavorite(stockCode);
            
            reportStockAction("del", stockCode);
            showToast("已删除自选");
        }
    }
    
    /**
     * Posts a favourites change only when action and code are non-null and the user is logged in;
     * otherwise nothing is sent. The code is wrapped in a one-element JSON array, so "600000" is
     * sent as stockCodes=["600000"], together with the sid stored in preferences. Both callbacks
     * ignore the outcome.
     */
    private void reportStockAction(String action, String stockCode) {
        if (stockCode != null && action != null) {
            if (app.isLoggedIn()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                
                JSONArray array = new JSONArray();
                array.put(stockCode);
                params.put("stockCodes", array.toString());
                params.put("sid", PrefsManager.getInstance(this).getString("sid"));
                
                ApiClient.post(params, new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        
                        handleResponse(response, id);
                    }
                    
                    public void handleResponse(String response, int id) {
                        
                    }
                });
            }
        }
    }
    
    /**
     * Same request as reportStockAction, but for several codes: a list of "a" and "b" becomes
     * stockCodes=["a","b"]. An empty list still posts "[]".
     */
    private void reportStockList(String action, List<String> stockCodes) {
        if (stockCodes != null && action != null) {
            if (app.isLoggedIn()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                
                JSONArray array = new JSONArray();
                for (String code : stockCodes) {
                    array.put(code);
                }
                params.put("stockCodes", array.toString());
                params.put("sid", PrefsManager.getInstance(this).getString("sid"));
                
                ApiClient.post(params, new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        
                        handleResponse(response, id);
                    }
                    
                    public void handleResponse(String response, int id) {
                        
                    }
                });
            }
        }
    }
    
    /**
     * Steps back through the active web view's history and shows the close button. When there is
     * no history left, it closes the activity instead.
     */
    @Override
    protected void goBack() {
        if (useTbsWebView) {
            if (tbsWebView.canGoBack()) {
                tbsWebView.goBack();
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeActivity(false);
            }
        } else {
            if (sysWebView.canGoBack()) {
                sysWebView.goBack();
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeActivity(false);
            }
        }
    }
    
    /**
     * Called from onPageFinished before the meta tag scripts run. A page without those tags
     * therefore leaves the fields null instead of keeping the previous page's values.
     * shareDescAskedAgain is not touched here.
     */
    private void clearShareInfo() {
        shareTitle = null;
        shareUrl = null;
        shareDesc = null;
        shareIcon = null;
    }
    
    /**
     * Bridge callback for the title21 meta content. A null or empty value keeps the current field.
     */
    @Override
    @JavascriptInterface
    public void OnGetShareTitle(String title) {
        if (title != null && title.length() > 0) shareTitle = title;
    }
    
    /**
     * A non-empty value is stored and the retry flag is cleared. The first empty value starts one
     * more query for the standard description meta tag. That query is posted to the UI thread
     * because bridge calls arrive on a background thread.
     */
    @Override
    @JavascriptInterface
    public void OnGetShareDesc(String desc) {
        if (desc != null && desc.length() > 0) {
            shareDesc = desc;
            shareDescAskedAgain = false;
        } else if (!shareDescAskedAgain) {
            // asked once more, from the description; an empty answer to that ends it
            shareDescAskedAgain = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (useTbsWebView) {
                        tbsWebView.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"description\"]').getAttribute('content'));");
                    } else {
                        sysWebView.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"description\"]').getAttribute('content'));");
                    }
                }
            });
        } else {
            // A second empty answer in a row only resets the flag, so the next empty answer starts
            // a fresh retry.
            shareDescAskedAgain = false;
        }
    }
    
    /**
     * A null or empty value keeps the current shareUrl.
     */
    @Override
    @JavascriptInterface
    public void OnGetShareUrl(String url) {
        if (url != null && url.length() > 0) shareUrl = url;
    }
    
    /**
     * A null or empty value keeps the current shareIcon.
     */
    @Override
    @JavascriptInterface
    public void OnGetShareIcon(String icon) {
        if (icon != null && icon.length() > 0) shareIcon = icon;
    }
    
    /**
     * Called from page script. On the UI thread it reloads linkUrl, the starting address rather
     * than the current page, and then clears the web view's back history.
     */
    @Override
    @JavascriptInterface
    public void appWebRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPage(linkUrl);
                if (useTbsWebView) tbsWebView.clearHistory();
                else sysWebView.clearHistory();
            }
        });
    }
    
    /**
     * Does the same work as appWebRefresh: reloads linkUrl on the UI thread and clears history.
     */
    @Override
    @JavascriptInterface
    public void appRetryLoadUrl(String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPage(linkUrl);
                if (useTbsWebView) tbsWebView.clearHistory();
                else sysWebView.clearHistory();
            }
        });
    }
    
    /**
     * Runs on the bridge thread. syncStockOption applies the page's action and code, then the
     * whole favourites list is sent back to the page as a JSON array string. For favourites
     * "600000" and "000001" the script run is appGetOptionalStocks('["600000","000001"]'). When
     * the list is null or empty the page is not called.
     */
    @Override
    @JavascriptInterface
    public void appStockAction(String action, String code) {
        syncStockOption(action, code);
        ArrayList<String> favorites = UserSession.getInstance(app).getFavorites();
        if (favorites != null && favorites.size() > 0) {
            JSONArray array = new JSONArray();
            for (String stock : favorites) {
                array.put(stock);
            }
            final String stockCodes = array.toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (useTbsWebView) {
                        tbsWebView.loadUrl("javascript:appGetOptionalStocks('" + stockCodes + "')");
                    } else {
                        sysWebView.loadUrl("javascript:appGetOptionalStocks('" + stockCodes + "')");
                    }
                }
            });
        }
    }
    
    /**
     * Handles only the "share" action; other actions do nothing. On the UI thread it reads the
     * address now shown, asks the page again for desc21, and opens sharing with pageTitle, the
     * stored shareDesc and shareIcon, and that address. The injected query answers later through
     * OnGetShareDesc, so shareLink receives the description stored before this call. On confirm,
     * targetLink opens through ArticleRouter and this activity finishes.
     */
    @Override
    @JavascriptInterface
    public void appDoActionWithTargetLink(String action, final String targetLink) {
        if (action.equals("share")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This local variable shadows the currentUrl field and is never written back
                    // to it.
                    String currentUrl;
                    if (useTbsWebView) currentUrl = tbsWebView.getUrl();
                    else currentUrl = sysWebView.getUrl();
                    if (useTbsWebView) {
                        tbsWebView.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
                    } else {
                        sysWebView.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
                    }
                    shareLink(pageTitle, shareDesc, shareIcon, currentUrl, new ShareManager.ShareCallback() {
                        @Override
                        public void onConfirm() {
                            ArticleRouter.openLink(WebLinkStock.this, targetLink, pageTitle, false, true);
                            finish();
                        }
                    });
                }
            });
        }
    }
    
    /**
     * Chrome client for the system WebView; TbsChromeClient repeats the same logic for the TBS
     * view.
     */
    class SystemChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Above 80 the bar hides; at 80 or below it shows the value out of 100, so 50 fills
            // half and 81 hides it. The window feature value is scaled by 100 to the 0..10000
            // window progress range, so 50 becomes 5000.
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
            // The page title becomes both the bar title and pageTitle, which
            // appDoActionWithTargetLink later shares. The stock code label appears beside it only
            // when a code was given.
            super.onReceivedTitle(view, title);
            titleView.setText(title);
            pageTitle = title;
            
            if (stockCode != null) {
                stockCodeView.setText(stockCode);
                stockCodeView.setVisibility(View.VISIBLE);
            } else {
                stockCodeView.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Asks the user, showing the requesting origin in the message. Button index 0
            // (confirm) grants access and any other index denies it. Retain is false, so the
            // answer is not remembered.
            DialogUtil.showDialog(WebLinkStock.this, false, null, origin + " 请求获取您的位置信息",
                    R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
                        public void onButtonClick(Context context, Dialog dialog, int index) {
                            callback.invoke(origin, index == 0, false);
                        }
                    });
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size: an estimate of 3 MB raises the quota to 6 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
        
        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the required storage: 2 MB required gives a 4 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }
    }
    
    /**
     * Navigation, lifecycle, error, asset and SSL handling for the system WebView.
     * TbsWebViewClient repeats it step for step, so a change to one usually needs the same change
     * in the other.
     */
    class SystemWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String subtitle = null;
            boolean handled;
            
            if (!url.startsWith("http") && !url.startsWith("https")) {
                handled = false;
            } else {
                // A "[id]=" query carries an article id that starts with its date
                if (url.contains("?")) {
                    // Everything after the first '?' is the query. Only a query starting with
                    // [id]= counts, and the marker is removed, so ?[id]=12345678/9 gives the id
                    // 12345678/9.
                    String query = url.substring(url.indexOf("?") + 1);
                    if (query.startsWith("[id]=")) {
                        subtitle = query.replace("[id]=", "");
                    }
                }
                
                if (url.contains("[applogin]")) {
                    launchLogin();
                    handled = true;
                } else {
                    if (!TextUtils.isEmpty(subtitle)) {
                        String date = null;
                        // The part before the first '/' becomes the date. Eight characters are
                        // split 4-2-2, so 12345678 becomes 1234-56-78, and a prefix of any other
                        // length is kept as is. An id with no '/' leaves date null, so no screen
                        // opens, but the navigation is still consumed.
                        if (subtitle.contains("/")) {
                            date = subtitle.substring(0, subtitle.indexOf("/"));
                            if (!TextUtils.isEmpty(date) && date.length() == 8) {
                                date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
                            }
                        }
                        
                        if (date != null) {
                            TextArticle article = new TextArticle();
                            article.setDate(date);
                            article.setArticleId(subtitle);
                            
                            // The full id, slash included, is passed as the article id, together
                            // with the category from the "clickCatName" extra.
                            Intent intent = new Intent(WebLinkStock.this, ContentTest.class);
                            intent.putExtra("article", article);
                            intent.putExtra("catname", categoryName);
                            intent.putExtra("fromWebLink", true);
                            startActivity(intent);
                        }
                    } else if (url.contains("platformapi/startApp")) {
                        openIntentUrl(url);
                    } else if (Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startApp")) {
                        openIntentUrl(url);
                    } else if (isTrustedUrl(url)) {
                        putAuthHeaders();
                        view.loadUrl(url, headers);
                    } else {
                        view.loadUrl(url);
                    }
                    handled = true;
                }
            }
            
            return handled;
        }
        
        /**
         * Order matters here: images are unblocked, the error flag is settled, share fields are
         * cleared, favourites are pushed to stock search pages, and only then do the four meta tag
         * queries run, so their answers land in freshly cleared fields.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            view.getSettings().setBlockNetworkImage(false);
            titleView.setText(view.getTitle());
            
            // The first page to finish after the 404 page clears history, removing the error page
            // from the back stack, and then drops the flag.
            if (isErrorPage) {
                view.clearHistory();
                isErrorPage = false;
            }
            
            // When the 404 asset itself finishes, history is cleared and the flag is set, which
            // leaves currentUrl pointing at the last good page.
            if (url.equals("file:///android_asset/404.html")) {
                view.clearHistory();
                isErrorPage = true;
            }

            clearShareInfo();

            if (!isErrorPage) currentUrl = url;
            
            // Search pages on either path receive the favourites list, built the same way as in
            // appStockAction.
            if (url.contains("/dynamic/stock/search") || url.contains("/dynamic/stockv3/search")) {
                ArrayList<String> stockCodes = UserSession.getInstance(app).getFavorites();
                
                if (stockCodes != null && stockCodes.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (String stock : stockCodes) {
                        array.put(stock);
                    }
                    String favorites = array.toString();
                    
                    view.loadUrl("javascript:appGetOptionalStocks('" + favorites + "')");
                }
            }
            
            // Each script reads one meta tag and passes its content to the matching bridge method.
            // If a tag is missing, querySelector returns null and getAttribute throws in the page,
            // so that callback never fires and the field stays null.
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            // Network images are blocked from the start of each load and unblocked in
            // onPageFinished, so images are fetched only after the page finishes.
            view.getSettings().setBlockNetworkImage(true);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A main-page error replaces the content with the bundled 404 asset and clears
            // history. onPageFinished then sets isErrorPage for that asset.
            sysWebView.loadUrl("file:///android_asset/404.html");
            sysWebView.clearHistory();
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("jquery.min.js")) {
                try {
                    return new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("jquery-1.9.1.min.js"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (url.contains("echarts.3.72.min.js")) {
                try {
                    return new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("echarts.3.72.min.js"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same asset substitution as the string overload, limited by this check to API 21 and
            // up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.getUrl().toString().contains("jquery.min.js")) {
                    try {
                        return new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("jquery-1.9.1.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (request.getUrl().toString().contains("echarts.3.72.min.js")) {
                    try {
                        return new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("echarts.3.72.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
        
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebLinkStock.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }
    
    /**
     * Chrome client for the TBS WebView, with the same title, geolocation and quota handling as
     * SystemChromeClient.
     */
    class TbsChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
        // Not an override of the TBS progress callback
        public void updateProgress(WebView view, int newProgress) {
            // Same thresholds as the system client: hidden above 80, otherwise shown as a value
            // out of 100, with the window feature scaled by 100.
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
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
            pageTitle = title;
            
            if (stockCode != null) {
                stockCodeView.setText(stockCode);
                stockCodeView.setVisibility(View.VISIBLE);
            } else {
                stockCodeView.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback callback) {
            // Button index 0 grants location access and any other index denies it; the answer is
            // not retained.
            DialogUtil.showDialog(WebLinkStock.this, false, null, origin + " 请求获取您的位置信息",
                    R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
                        public void onButtonClick(Context context, Dialog dialog, int index) {
                            callback.invoke(origin, index == 0, false);
                        }
                    });
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the estimated size, as the system client does.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
        
        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the required storage, as the system client does.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }
    }
    
    class TbsWebViewClient extends com.tencent.smtt.sdk.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            String subtitle = null;
            boolean handled;
            
            if (!url.startsWith("http") && !url.startsWith("https")) {
                handled = false;
            } else {
                // A "[id]=" query carries an article id that starts with its date
                if (url.contains("?")) {
                    String query = url.substring(url.indexOf("?") + 1);
                    if (query.startsWith("[id]=")) {
                        subtitle = query.replace("[id]=", "");
                    }
                }
                
                if (url.contains("[applogin]")) {
                    launchLogin();
                    handled = true;
                } else {
                    if (!TextUtils.isEmpty(subtitle)) {
                        String date = null;
                        if (subtitle.contains("/")) {
                            date = subtitle.substring(0, subtitle.indexOf("/"));
                            // An eight-character prefix is split 4-2-2, so 12345678 becomes
                            // 1234-56-78.
                            if (!TextUtils.isEmpty(date) && date.length() == 8) {
                                date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
                            }
                        }
                        
                        if (date != null) {
                            TextArticle article = new TextArticle();
                            article.setDate(date);
                            article.setArticleId(subtitle);
                            
                            Intent intent = new Intent(WebLinkStock.this, ContentTest.class);
                            intent.putExtra("article", article);
                            intent.putExtra("catname", categoryName);
                            intent.putExtra("fromWebLink", true);
                            startActivity(intent);
                        }
                    } else if (url.contains("platformapi/startApp")) {
                        openIntentUrl(url);
                    } else if (Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startApp")) {
                        openIntentUrl(url);
                    } else if (isTrustedUrl(url)) {
                        putAuthHeaders();
                        view.loadUrl(url, headers);
                    } else {
                        view.loadUrl(url);
                    }
                    handled = true;
                }
            }
            
            return handled;
        }
        
        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            super.onPageFinished(view, url);
            
            view.getSettings().setBlockNetworkImage(false);
            titleView.setText(view.getTitle());
            
            if (isErrorPage) {
                view.clearHistory();
                isErrorPage = false;
            }
            
            if (url.equals("file:///android_asset/404.html")) {
                view.clearHistory();
                isErrorPage = true;
            }

            clearShareInfo();

            if (!isErrorPage) currentUrl = url;
            
            if (url.contains("/dynamic/stock/search") || url.contains("/dynamic/stockv3/search")) {
                ArrayList<String> stockCodes = UserSession.getInstance(app).getFavorites();
                
                if (stockCodes != null && stockCodes.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (String stock : stockCodes) {
                        array.put(stock);
                    }
                    String favorites = array.toString();
                    
                    view.loadUrl("javascript:appGetOptionalStocks('" + favorites + "')");
                }
            }
            
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
        }
        
        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            view.getSettings().setBlockNetworkImage(true);
        }
        
        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            // Unlike the system client, this uses the view passed in, which is tbsWebView.
            view.loadUrl("file:///android_asset/404.html");
            view.clearHistory();
        }
        
        @Override
        public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
            if (request.getUrl().toString().contains("jquery.min.js")) {
                try {
                    return new com.tencent.smtt.export.external.interfaces.WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("jquery-1.9.1.min.js"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (request.getUrl().toString().contains("echarts.3.72.min.js")) {
                try {
                    return new com.tencent.smtt.export.external.interfaces.WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("echarts.3.72.min.js"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
        
        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, final com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebLinkStock.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }
    
    @Override
    protected void onPause() {
        // The statistics pause is reported only when WRITE_SETTINGS is not granted, the same
        // condition onResume uses.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS)) {
            StatService.onPause(this);
        }
        
        if (useTbsWebView) {
            // The script pauses every video and audio element on the page, skipping elements that
            // have no play function.
            tbsWebView.loadUrl("javascript:var video = document.getElementsByTagName('video');" +
                    "var audio = document.getElementsByTagName('audio');" +
                    "for (var i = 0; i < video.length; i++) {" +
                    "if (video[i].play) video[i].pause();" +
                    "}" +
                    "for (var i = 0; i < audio.length; i++) {" +
                    "if (audio[i].play) audio[i].pause();" +
                    "}");
        } else {
            sysWebView.loadUrl("javascript:var video = document.getElementsByTagName('video');" +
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
        // JavaScript is turned back on here because onStop turns it off; setupWebView enables it
        // for the first start.
        if (useTbsWebView) tbsWebView.getSettings().setJavaScriptEnabled(true);
        else sysWebView.getSettings().setJavaScriptEnabled(true);
        
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS)) {
            StatService.onResume(this);
        }
        
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        // Disables page scripts while the activity is not visible; onResume restores them.
        if (useTbsWebView) tbsWebView.getSettings().setJavaScriptEnabled(false);
        else sysWebView.getSettings().setJavaScriptEnabled(false);
        
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Only the web view chosen in setupWebView is hidden and destroyed. The null check skips
        // the destroy when that view was never found.
        if (useTbsWebView) {
            if (tbsWebView != null) {
                tbsWebView.setVisibility(View.GONE);
                tbsWebView.destroy();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setVisibility(View.GONE);
                sysWebView.destroy();
            }
        }
        
        super.onDestroy();
    }
    
}
