/*
 * Shows one web page, usually the URL of a Menu passed as an argument, in a fragment that hosts
 * either the platform WebView or the X5 WebView and links the page to native screens. onCreate
 * reads the arguments. onCreateView inflates the layout once, and initViews builds the optional
 * local banner, the optional pull-to-refresh header and the web view. onActivityCreated then loads
 * pageUrl. The useX5WebView flag, set in initWebView, decides which web view field every later
 * load, pause script and history clear uses, so initWebView must run before any of them. The
 * client classes either hand links to other activities or load them in place, and the page calls
 * back through the AppJS2Native interface, with reloads posted to handler.
 */
package com.qualaza.epaper.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.app.Dialog;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.AuthorsArticle;
import com.qualaza.epaper.activity.CommentList;
import com.qualaza.epaper.activity.Content;
import com.qualaza.epaper.activity.ContentTest;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.activity.StockMarketCommonListActivity;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.object.KnowledgeBanner;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.widget.CBProgressBar;
import com.qualaza.epaper.widget.ConvenientBanner;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ArticleRouter;
import unnamed.BannerHolder;
import unnamed.HolderCreator;
import okhttp3.Call;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.OnBannerClickListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.PermissionUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.UserSession;
import unnamed.DialogUtil;
import unnamed.DialogListeners;

/**
 * The members used below but not declared here (app, context, loading, requestHeaders,
 * touchBounds, LOGIN_REQUEST_CODE, goToLogin, fillRequestHeaders, isWhitelistedUrl and the share
 * and open helpers) come from BaseLinkFragment.
 */
public class CategoryContentWebFragment extends BaseLinkFragment{
    /**
     * Inflated view tree kept across onCreateView calls, so a recreated fragment view reuses the
     * same web view and page instead of building and loading a new one.
     */
    private View contentView;

    private PtrFrameLayout ptrFrame;
    private CBProgressBar progressBar;
    private Menu menu;
    /**
     * Set from the "localBanner" argument; when true, onCreate fetches banner data from
     * localBannerApi and initViews inflates the banner stub.
     */
    private boolean localBanner = false;
    private String localBannerApi;
    private ConvenientBanner convenientBanner;
    /**
     * The banner widget is handed this same list instance in setPages, so parseBanners fills it in
     * place and then only notifies the widget; bannerList is filled in the same order, so a
     * clicked position indexes both lists alike.
     */
    private ArrayList<String> bannerTitles = new ArrayList<>();
    private ArrayList<KnowledgeBanner> bannerList = new ArrayList<>();
    /**
     * Overwritten in onCreate by the "pullrefresh" argument, which reads as false when the key is
     * absent, so the initial true holds only until onCreate.
     */
    private boolean pullRefreshEnabled = true;
    private SmartRefreshLayout refreshLayout;
    private ViewStub stubWebView;
    private ViewStub stubX5WebView;
    /**
     * Only one of sysWebView and x5WebView is assigned, matching useX5WebView; the other stays
     * null.
     */
    private android.webkit.WebView sysWebView;
    private WebView x5WebView;
    private WebChromeClient x5ChromeClient;
    private android.webkit.WebChromeClient sysChromeClient;
    /**
     * Message code that makes handler reload pageUrl and then clear the history of the active web
     * view.
     */
    private static final int MSG_RELOAD = 0;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment.
     * JavaScript interface calls run on a WebView background thread, so appRetryLoadUrl and
     * appWebRefresh send MSG_RELOAD here instead of touching the web view directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_RELOAD:
                    // Clearing history right after starting the load keeps the back stack from
                    // returning to pages visited before the reload.
                    loadUrl(pageUrl);
                    if(useX5WebView){
                        x5WebView.clearHistory();
                    }else {
                        sysWebView.clearHistory();
                    }

                    break;
            }
        }
    } ;
    /**
     * Root page of this fragment, taken from menu in onCreate and stays null without a menu, in
     * which case loadUrl does nothing. The URL-routing logic compares every navigated URL with it.
     */
    private String pageUrl;
    /**
     * lastUrl and currentUrl are written only when a link is loaded inside this web view, not when
     * it is handed to another activity.
     */
    private String lastUrl;
    private String currentUrl;
    /**
     * Set after the bundled 404 page finishes, so that the next page to finish also wipes history
     * and back navigation cannot land on the error page.
     */
    private boolean needClearHistory;
    private ClassicsHeader classicsHeader;
    private boolean useX5WebView;
    /**
     * Builds the fragment for a menu entry with pull-to-refresh on; the local banner stays off
     * because its argument keys are not set.
     */
    public static CategoryContentWebFragment newInstanceWithMenu(Menu menu) {
        CategoryContentWebFragment fragment = new CategoryContentWebFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stockMenu", menu);
        bundle.putBoolean("pullrefresh", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The caller's bundle must supply the keys onCreate reads: "stockMenu", "pullrefresh",
     * "localBanner" and "localBannerResourceApi". Missing booleans read as false and a missing
     * menu leaves pageUrl null.
     */
    public static CategoryContentWebFragment newInstance(Bundle bundle) {
        CategoryContentWebFragment fragment = new CategoryContentWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; both factory methods guarantee this by always
        // setting a bundle.
        menu = (Menu) getArguments().getSerializable("stockMenu");
        pullRefreshEnabled = getArguments().getBoolean("pullrefresh");
        localBanner = getArguments().getBoolean("localBanner");
        localBannerApi = getArguments().getString("localBannerResourceApi");
        if(menu != null){
            pageUrl = menu.getUrl();
        }
        // The banner request starts before any view exists; its response handler uses
        // convenientBanner, which initViews creates during onCreateView.
        if(localBanner) {
            loadKnowledgeBanner();
        }
    }

    @Override
    protected void onUserLogout() {
        loadUrl(pageUrl);
    }

    private void loadKnowledgeBanner(){
        // Fetches banner JSON asynchronously with the "knowledgebanner" tag; a failed request is
        // only logged and the existing banner data is kept.
        HttpHelper.get(localBannerApi, "knowledgebanner", new StringCallback(){
            @Override
            public void onResponse(String response, int id) {
                parseBanners(response,id);
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("21epaper", "error_msg=" + e.getMessage());
            }
            public void parseBanners(String response, int id) {
                ArrayList<KnowledgeBanner> locals;
                locals = (ArrayList<KnowledgeBanner>)JsonParser.parseKnowledgeBanners(response);
                // A null or empty parse result leaves the current banner lists untouched, so a bad
                // response never blanks a banner that already has pages.
                if(locals != null && locals.size() > 0){
                    bannerList.clear();
                    bannerTitles.clear();
                    bannerList.addAll(locals);
                    for(KnowledgeBanner knowledgeBanner : bannerList){
                        bannerTitles.add(knowledgeBanner.title);
                    }
                    // banner处理结束
                    convenientBanner.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copies the application's loading flag into the inherited field each time the view is
        // requested.
        loading = app.isLoading;
        // Inflating only when contentView is null makes initViews, and so initWebView, run once
        // per fragment instance.
        if (contentView == null) {
            // The pull-refresh layout has the web view built in under R.id.webview, while the
            // plain layout carries ViewStubs that initWebView inflates.
            if(pullRefreshEnabled){
                contentView = inflater.inflate(R.layout.fm_layout_category_content_web_pullrefresh,
                        container, false);
            }else {
                contentView = inflater.inflate(R.layout.fm_layout_category_content_web,
                        container, false);
            }
            initViews(contentView);
        }
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        if(useX5WebView){
            x5WebView.loadUrl("javascript:var video = document.getElementsByTagName('video');var audio = document.getElementsByTagName('audio');" +
                    "for (var i = 0; i < video.length; i++) {" +
                    "if (video[i].play) video[i].pause();" +
                    "}" +
                    "for (var i = 0; i < audio.length; i++) {" +
                    "if (audio[i].play) audio[i].pause();" +
                    "}");
        }else {
            sysWebView.loadUrl("javascript:var video = document.getElementsByTagName('video');var audio = document.getElementsByTagName('audio');" +
                    "for (var i = 0; i < video.length; i++) {" +
                    "if (video[i].play) video[i].pause();" +
                    "}" +
                    "for (var i = 0; i < audio.length; i++) {" +
                    "if (audio[i].play) audio[i].pause();" +
                    "}");
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (!PermissionUtil.checkPermission(getActivity(),
                    "android.permission.WRITE_SETTINGS")) {
                StatService.onPageStart(getContext(), CategoryContentWebFragment.class.getSimpleName());
            }
        } else {
            if (!PermissionUtil.checkPermission(getActivity(),
                    "android.permission.WRITE_SETTINGS")) {
                StatService.onPageEnd(getContext(), CategoryContentWebFragment.class.getSimpleName());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load of pageUrl happens here, after onCreateView has built the web view that
        // loadUrl requires.
        loadUrl(pageUrl);
    }

    /**
     * Sets up the progress bar, then the optional banner and the optional refresh header, then the
     * web view. With pull-refresh enabled, autoRefresh is requested before initWebView assigns
     * sysWebView.
     */
    private void initViews(View contentView) {
        progressBar = (CBProgressBar) contentView.findViewById(R.id.progresslayout);
        // The banner stub is inflated only for localBanner, so convenientBanner stays null
        // otherwise.
        if(localBanner){

            ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.top_banner_local);
            viewStub.inflate();

            convenientBanner = (ConvenientBanner) contentView.findViewById(R.id.convenientBanner);
            // Each page gets a new BannerHolder; the titles list passed here is the same instance
            // loadKnowledgeBanner refills.
            convenientBanner.setPages(new HolderCreator() {
                @Override
                public Object createHolder() {
                    return new BannerHolder();
                }
            }, bannerTitles);
            convenientBanner.setCanLoop(true);
            convenientBanner.setPageIndicator(new int[]{R.drawable.topnews_point, R.drawable.topnews_point_hover});
            convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // Auto-advances the banner every 3000 milliseconds, that is every 3 seconds.
            convenientBanner.startTurning(3000L);
            convenientBanner.setOnItemClickListener(new OnBannerClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A banner tap opens the entry's link in the WebLink activity with sharing
                    // left visible.
                    Intent intent = new Intent(getActivity(), WebLink.class);
                    intent.putExtra("share_gone", false);
                    intent.putExtra("link", bannerList.get(position).link);
                    startActivity(intent);
                }
            });
            convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
        if(pullRefreshEnabled){
            // These header texts are static fields on ClassicsHeader, so they are assigned before
            // the header instance is created and apply to every ClassicsHeader built after this.
            ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.xlistview_header_hint_normal);
            ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.xlistview_header_hint_ready);

            refreshLayout = contentView.findViewById(R.id.refresh_view);
            classicsHeader = new ClassicsHeader(getContext());
            refreshLayout.setRefreshHeader((RefreshHeader) classicsHeader);

            classicsHeader.setEnableLastTime(false);
            classicsHeader.setArrowResource(R.drawable.header_rotate_arrow);
            classicsHeader.setFinishDuration(300);
            classicsHeader.setTextSizeTitle(12f);
            // A pull gesture reloads the root page; SysWebViewClient.onPageFinished then calls
            // finishRefresh to close the header.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    loadUrl(pageUrl);
                }
            });
            // Starts a refresh without a gesture, which runs the listener above and loads pageUrl.
            refreshLayout.autoRefresh();
        }
        if(contentView != null){
            initWebView(contentView);
        }
    }

    @SuppressLint({"JavascriptInterface", "NewApi"})
    private void initWebView(View contentView) {
        // Three cases: pull-refresh always uses the platform WebView already in the layout, a
        // device below API 19 gets the platform WebView from stub_webview, and every other device
        // gets the X5 WebView from stub_x5webview. X5 is therefore only used without pull-refresh.
        if(pullRefreshEnabled){// 带下拉刷新的重用默认布局
            useX5WebView = false;
            sysChromeClient = new SysWebChromeClient();
            sysWebView = contentView.findViewById(R.id.webview);
            sysWebView.setVisibility(View.VISIBLE);
            sysWebView.setWebChromeClient(sysChromeClient);
            sysWebView.setWebViewClient(new SysWebViewClient());
            sysWebView.getSettings().setSupportZoom(true);
            sysWebView.getSettings().setDisplayZoomControls(false);
            sysWebView.getSettings().setBuiltInZoomControls(true);
            sysWebView.getSettings().setUseWideViewPort(true);
            sysWebView.getSettings().setLoadWithOverviewMode(true);
            sysWebView.getSettings().setJavaScriptEnabled(true);
            sysWebView.getSettings().setDomStorageEnabled(true);
            // The app cache goes in the app's private "cache" directory and is capped below at
            // 1024 * 1024 * 10 bytes, which is 10 MiB.
            sysWebView.getSettings().setAppCacheEnabled(true);
            String appCacheDir = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            sysWebView.getSettings().setAppCachePath(appCacheDir);
            // The cache mode is picked once, at setup: with no network the web view prefers cached
            // copies over the network, and it does not switch back when connectivity changes.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                sysWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                sysWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            sysWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
            sysWebView.getSettings().setAllowFileAccess(true);
            sysWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            sysWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Adds " 21epaper/" plus the app version to the default user agent and stores the
            // result in MyApplication for use elsewhere in the app.
            String mUA = sysWebView.getSettings().getUserAgentString() + " 21epaper/" + MyApplication.versionName;
            sysWebView.getSettings().setUserAgentString(mUA);
            MyApplication.getInstance().setUserAgent(mUA);

            sysWebView.getSettings().setDatabaseEnabled(true);
            String dbCacheDir = getActivity().getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            sysWebView.getSettings().setDatabasePath(dbCacheDir);
            sysWebView.getSettings().setGeolocationEnabled(true);
            // Mixed-content mode is set only above API 21, so API 22 and later.
            if(android.os.Build.VERSION.SDK_INT>21){
                sysWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            sysWebView.getSettings().setGeolocationDatabasePath(dbCacheDir);
            sysWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            sysWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The bridge object is this fragment, reachable from page script as
            // window.AppJS2Native; on the platform WebView it is registered only from API 17,
            // where methods need @JavascriptInterface.
            if (Build.VERSION.SDK_INT >= 17) {
                sysWebView.addJavascriptInterface(this, "AppJS2Native");
            }
            // On touch down, the raw Y coordinate is tested against the open range between
            // touchBounds.top and touchBounds.bottom; inside it, the refresh layout's parent is
            // told not to intercept the gesture, and outside it interception is allowed again.
            sysWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (x < touchBounds.bottom && x > touchBounds.top) {
                                Log.d("mytag", "点击了banner区域");
                                refreshLayout.getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                refreshLayout.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            break;
                    }
                    // Returning false leaves the event to the web view's own handling, so
                    // scrolling and taps still work.
                    return false;
                }
            });
        }else{
            // This branch repeats the pull-refresh setup for a stub-inflated platform WebView,
            // except that there is no mixed-content call and the touch handler changes
            // interception on the web view itself.
            if(Build.VERSION.SDK_INT<19){// 低于19用系统webview
                useX5WebView = false;
                sysChromeClient = new SysWebChromeClient();
                stubWebView = (ViewStub) contentView.findViewById(R.id.stub_webview);
                stubWebView.inflate();
                sysWebView = contentView.findViewById(R.id.wk_webview);
                sysWebView.setVisibility(View.VISIBLE);
                sysWebView.setWebChromeClient(sysChromeClient);
                sysWebView.setWebViewClient(new SysWebViewClient());
                sysWebView.getSettings().setSupportZoom(true);
                sysWebView.getSettings().setDisplayZoomControls(false);
                sysWebView.getSettings().setBuiltInZoomControls(true);
                sysWebView.getSettings().setUseWideViewPort(true);
                sysWebView.getSettings().setLoadWithOverviewMode(true);
                sysWebView.getSettings().setJavaScriptEnabled(true);
                sysWebView.getSettings().setDomStorageEnabled(true);
                sysWebView.getSettings().setAppCacheEnabled(true);
                String appCacheDir = getActivity().getApplicationContext().getDir("cache",
                        Context.MODE_PRIVATE).getPath();
                sysWebView.getSettings().setAppCachePath(appCacheDir);
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    sysWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    sysWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                sysWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
                sysWebView.getSettings().setAllowFileAccess(true);
                sysWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
                sysWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                String mUA = sysWebView.getSettings().getUserAgentString() + " 21epaper/" + MyApplication.versionName;
                sysWebView.getSettings().setUserAgentString(mUA);
                MyApplication.getInstance().setUserAgent(mUA);

                sysWebView.getSettings().setDatabaseEnabled(true);
                String dbCacheDir = getActivity().getApplicationContext().getDir("database",
                        Context.MODE_PRIVATE).getPath();
                sysWebView.getSettings().setDatabasePath(dbCacheDir);
                sysWebView.getSettings().setGeolocationEnabled(true);
                sysWebView.getSettings().setGeolocationDatabasePath(dbCacheDir);
                sysWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                sysWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                if (Build.VERSION.SDK_INT >= 17) {
                    sysWebView.addJavascriptInterface(this, "AppJS2Native");
                }
                sysWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getRawY();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (x < touchBounds.bottom && x > touchBounds.top) {
                                    Log.d("mytag", "点击了banner区域");
                                    sysWebView.requestDisallowInterceptTouchEvent(true);
                                } else {
                                    sysWebView.requestDisallowInterceptTouchEvent(false);
                                }
                                break;
                        }
                        return false;
                    }
                });
            }else {
                // X5 setup mirrors the platform WebView settings, with the render priority taken
                // from the X5 settings class.
                useX5WebView = true;
                x5ChromeClient = new X5WebChromeClient();
                stubX5WebView = (ViewStub) contentView.findViewById(R.id.stub_x5webview);
                stubX5WebView.inflate();
                x5WebView = contentView.findViewById(R.id.webview);
                x5WebView.setWebChromeClient(x5ChromeClient);
                x5WebView.setWebViewClient(new X5WebViewClient());
                x5WebView.getSettings().setSupportZoom(true);
                x5WebView.getSettings().setDisplayZoomControls(false);
                x5WebView.getSettings().setBuiltInZoomControls(true);
                x5WebView.getSettings().setUseWideViewPort(true);
                x5WebView.getSettings().setLoadWithOverviewMode(true);
                x5WebView.getSettings().setJavaScriptEnabled(true);
                x5WebView.getSettings().setDomStorageEnabled(true);
                x5WebView.getSettings().setAppCacheEnabled(true);
                String appCacheDir = getActivity().getApplicationContext().getDir("cache",
                        Context.MODE_PRIVATE).getPath();
                x5WebView.getSettings().setAppCachePath(appCacheDir);
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    x5WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    x5WebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                x5WebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
                x5WebView.getSettings().setAllowFileAccess(true);
                x5WebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
                x5WebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                String mUA = x5WebView.getSettings().getUserAgentString() + " 21epaper/" + MyApplication.versionName;
                x5WebView.getSettings().setUserAgentString(mUA);
                MyApplication.getInstance().setUserAgent(mUA);

                x5WebView.getSettings().setDatabaseEnabled(true);
                String dbCacheDir = getContext().getDir("database",
                        Context.MODE_PRIVATE).getPath();
                x5WebView.getSettings().setDatabasePath(dbCacheDir);
                x5WebView.getSettings().setGeolocationEnabled(true);
                x5WebView.getSettings().setGeolocationDatabasePath(dbCacheDir);
                x5WebView.getSettings().setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);
                x5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                if(android.os.Build.VERSION.SDK_INT>21){
                    x5WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                // The bridge is added on X5 without an API-level check, unlike the platform
                // WebView branches.
                x5WebView.addJavascriptInterface(this, "AppJS2Native");
                x5WebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getRawY();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (x < touchBounds.bottom && x > touchBounds.top) {
                                    Log.d("mytag", "点击了banner区域");
                                    x5WebView.requestDisallowInterceptTouchEvent(true);
                                } else {
                                    x5WebView.requestDisallowInterceptTouchEvent(false);
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Chrome client for the platform WebView that drives the progress bar, asks the user before
     * sharing location, grows storage quotas and supplies video placeholders; X5WebChromeClient is
     * the same logic for the X5 types.
     */
    class SysWebChromeClient extends android.webkit.WebChromeClient{
        private Bitmap defaultVideoPoster;
        private View videoLoadingView;
        /**
         * Above 80 percent the bar is hidden and network images, blocked in onPageStarted, are let
         * through. The window progress feature uses a 0 to 10000 scale, so a progress of 45 is
         * sent as 4500.
         */
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            if (newProgress > 80) {
                progressBar.setVisibility(View.GONE);
                view.getSettings().setBlockNetworkImage(false);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(newProgress);
            }
            // Activities and WebViews measure progress
            // differently.
            getActivity().getWindow().setFeatureInt(
                    Window.FEATURE_INDETERMINATE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The dialog's first button, index 0, grants location to the origin and any other
            // button denies it; the third argument false means the choice is not retained.
            DialogUtil.showDialog(getActivity(), false, null, origin + " 请求获取您的位置信息",
                    R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
                        public void onButtonClick(Context context, Dialog dialog, int index) {
                            callback.invoke(origin, index == 0, false);
                        }
                    });
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long quota,
                                            long estimatedDatabaseSize, long totalQuota,
                                            android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size, so a 5 MB estimate gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                             android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double what the app cache needs, so a 3 MB requirement gets a 6 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decoded on first request and reused afterwards, so the drawable is decoded at most
            // once per client.
            if (defaultVideoPoster == null) {
                defaultVideoPoster = BitmapFactory.decodeResource(getResources(),
                        R.drawable.play_viedo_box);
            }

            return defaultVideoPoster;
        }
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once without a parent and returned on every later call.
            if (videoLoadingView == null) {
                videoLoadingView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }
    }
    /**
     * Same behaviour as SysWebChromeClient, written against the X5 client and callback types.
     */
    class X5WebChromeClient extends WebChromeClient{
        private Bitmap defaultVideoPoster;
        private View videoLoadingView;
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress > 80) {
                progressBar.setVisibility(View.GONE);
                view.getSettings().setBlockNetworkImage(false);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(newProgress);
            }
            // Activities and WebViews measure progress
            // differently.
            getActivity().getWindow().setFeatureInt(
                    Window.FEATURE_INDETERMINATE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissionsCallback callback) {
            DialogUtil.showDialog(getActivity(), false, null, origin + " 请求获取您的位置信息",
                    R.string.dialog_btn_confirm, R.string.dialog_btn_cancel, new DialogListeners.OnButtonClickListener() {
                        public void onButtonClick(Context context, Dialog dialog, int index) {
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
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                             com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }
        @Override
        public Bitmap getDefaultVideoPoster() {
            if (defaultVideoPoster == null) {
                defaultVideoPoster = BitmapFactory.decodeResource(getResources(),
                        R.drawable.play_viedo_box);
            }

            return defaultVideoPoster;
        }
        @Override
        public View getVideoLoadingProgressView() {
            if (videoLoadingView == null) {
                videoLoadingView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }
    }

    /**
     * Decides, for each link in the platform WebView, whether to log in, open another activity or
     * load in place; it always returns true, so the web view never navigates on its own.
     */
    class SysWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView webview, String url) {
            // Extracts an article id only when the query string starts with "[id]=", for example
            // "page?[id]=20190315/88" gives "20190315/88". Any other query leaves id null.
            String id = null;
            if(url.contains("?")){ // 如果连接有?查找查询参数中有没有[id]
                String param = url.substring(url.indexOf("?") + 1);
                if(param.startsWith("[id]=")){
                    id = param.replace("[id]=", "");
                }
            }
            // Checks run in this order: a login marker anywhere in the URL, then any URL other
            // than pageUrl opens in WebLink, so only a URL equal to pageUrl reaches the id and
            // in-place branches.
            if (url.contains("[applogin]")) {
                goToLogin();
            } else if (!url.equals(pageUrl)) {
                Intent intent =  new Intent(getActivity(), WebLink.class);
                intent.putExtra("share_gone", false);
                intent.putExtra("link", url);
                startActivity(intent);
            } else if (!TextUtils.isEmpty(id)) {
                String date = null;
                // 判断id是否带日期文件夹
                if(id.contains("/")){
                    // The part before the first "/" is taken as the date, and eight characters are
                    // reformatted: "20190315" becomes "2019-03-15". A prefix of any other length
                    // is passed on unchanged.
                    date = id.substring(0, id.indexOf("/"));
                    // 验证date是否可以正常格式化
                    if(!TextUtils.isEmpty(date) && date.length() == 8){
                        date = date.substring(0,4) + "-" + date.substring(4,6) + "-" + date.substring(6,8);
                    }
                }
                if(date != null){
                    TextArticle textObject = new TextArticle();
                    textObject.setDate(date);
                    textObject.setArticleId(id);

                    Intent intent = new Intent(getActivity(), ContentTest.class);
                    intent.putExtra("article", textObject);
                    intent.putExtra("catname", "");
                    intent.putExtra("fromWebLink", true);
                    startActivity(intent);
                }
            }else{
                // Reached only for pageUrl itself with no usable id; both URL fields record it
                // before it is opened.
                currentUrl = url;
                lastUrl = url;
                // URLs containing "platformapi/startApp" are launched as intents on every API
                // level; above API 23 the two words may also appear apart.
                if (url.contains("platformapi/startApp")) {
                    openIntentUri(url);
                } else if(android.os.Build.VERSION.SDK_INT>23&&url.contains("platformapi")&& url.contains("startApp")){
                    openIntentUri(url);
                }else {
                    // Whitelisted URLs are loaded with the inherited requestHeaders refreshed by
                    // fillRequestHeaders; all others are loaded without extra headers.
                    if(isWhitelistedUrl(url)){
                        fillRequestHeaders();
                        webview.loadUrl(url, requestHeaders);
                    }else {
                        webview.loadUrl(url);
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // Unblocks images in case progress never passed 80, and ends both possible refresh
            // indicators.
            view.getSettings().setBlockNetworkImage(false);
            if (ptrFrame != null) {
                ptrFrame.refreshComplete();
            }
            if(refreshLayout != null){
                refreshLayout.finishRefresh();
            }
            // The flag is checked before the 404 test, so finishing the error page clears history
            // now and arms one more clear for the next page that finishes.
            if (needClearHistory) {
                view.clearHistory();
                needClearHistory = false;
            }
            if (url.equals("file:///android_asset/404.html")) {
                view.clearHistory();
                needClearHistory = true;
            }
            // Reads the title21, desc21, url21 and icon21 meta tags and passes each content value
            // to the matching bridge callback. When a tag is absent, querySelector returns null
            // and that script throws in the page, so that callback is not called.
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Blocking network images while the page starts lets text render first;
            // onProgressChanged and onPageFinished lift the block.
            view.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the page with the bundled 404 asset; onPageFinished then
            // handles history for it.
            sysWebView.loadUrl("file:///android_asset/404.html");
            sysWebView.clearHistory();
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler handler, SslError error) {
            // Both dialog buttons call cancel on the handler, so a page with a certificate error
            // is never loaded whichever button is chosen.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    /**
     * Same routing, page-finish, error and certificate handling as SysWebViewClient, written for
     * the X5 types. onPageFinished has no refreshLayout call because X5 is only chosen when
     * pull-refresh is off.
     */
    class X5WebViewClient extends com.tencent.smtt.sdk.WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            String id = null;
            if(url.contains("?")){ // 如果连接有?查找查询参数中有没有[id]
                String param = url.substring(url.indexOf("?") + 1);
                if(param.startsWith("[id]=")){
                    id = param.replace("[id]=", "");
                }
            }
            if (url.contains("[applogin]")) {
                goToLogin();
            } else if (!url.equals(pageUrl)) {
                Intent intent =  new Intent(getActivity(), WebLink.class);
                intent.putExtra("share_gone", false);
                intent.putExtra("link", url);
                startActivity(intent);
            } else if (!TextUtils.isEmpty(id)) {
                String date = null;
                // 判断id是否带日期文件夹
                if(id.contains("/")){
                    date = id.substring(0, id.indexOf("/"));
                    // 验证date是否可以正常格式化
                    if(!TextUtils.isEmpty(date) && date.length() == 8){
                        date = date.substring(0,4) + "-" + date.substring(4,6) + "-" + date.substring(6,8);
                    }
                }
                if(date != null){
                    TextArticle textObject = new TextArticle();
                    textObject.setDate(date);
                    textObject.setArticleId(id);

                    Intent intent = new Intent(getActivity(), ContentTest.class);
                    intent.putExtra("article", textObject);
                    intent.putExtra("catname", "");
                    intent.putExtra("fromWebLink", true);
                    startActivity(intent);
                }
            }else{
                currentUrl = url;
                lastUrl = url;
                if (url.contains("platformapi/startApp")) {
                    openIntentUri(url);
                } else if(android.os.Build.VERSION.SDK_INT>23&&url.contains("platformapi")&& url.contains("startApp")){
                    openIntentUri(url);
                }else {
                    if(isWhitelistedUrl(url)){
                        fillRequestHeaders();
                        webview.loadUrl(url, requestHeaders);
                    }else {
                        webview.loadUrl(url);
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.getSettings().setBlockNetworkImage(false);
            if (ptrFrame != null) {
                ptrFrame.refreshComplete();
            }
            if (needClearHistory) {
                view.clearHistory();
                needClearHistory = false;
            }
            if (url.equals("file:///android_asset/404.html")) {
                view.clearHistory();
                needClearHistory = true;
            }
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            view.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Unlike the platform client, this loads the error page into the view passed in rather
            // than into a field.
            view.loadUrl("file:///android_asset/404.html");
            view.clearHistory();
        }

        @Override
        public void onReceivedSslError(WebView view, final com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
    /**
     * Central loader for the active web view; a null URL is ignored, which covers a fragment built
     * without a menu.
     */
    private void loadUrl(String url){
        if(url != null){
            // Whitelisted URLs receive the headers that fillRequestHeaders just filled; the
            // whitelist check comes first and the web view choice second.
            if(isWhitelistedUrl(url)){
                fillRequestHeaders();
                if(useX5WebView){
                    x5WebView.loadUrl(url, requestHeaders);
                }else {
                    sysWebView.loadUrl(url, requestHeaders);
                }
            } else if(useX5WebView){
                x5WebView.loadUrl(url);
            }else {
                sysWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from login with either result code reloads the root page so it is fetched
        // again, with headers refreshed for whitelisted URLs.
        if (requestCode == LOGIN_REQUEST_CODE && (resultCode == LoginManage.RESULT_LOGIN || resultCode == Activity.RESULT_OK)) {
            loadUrl(pageUrl);
        }else if(requestCode == 10001 && resultCode == 20001){
            reloadWebView();
        }
    }

    /**
     * Reloads the current page and clears history 1000 milliseconds later, a delay meant to let
     * the reload's entry arrive before the back stack is emptied.
     */
    private void reloadWebView(){
        if(useX5WebView){
            x5WebView.reload();
            x5WebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    x5WebView.clearHistory();
                }
            }, 1000);

        }else {
            sysWebView.reload();
            sysWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sysWebView.clearHistory();
                }
            }, 1000);
        }

    }
    /**
     * Turns an intent-scheme URL into an Intent, restricts it to browsable targets and drops any
     * explicit component so the system resolves the handler. Parse errors and a missing target
     * activity are printed and ignored.
     */
    private void openIntentUri(String url) {
        try {
            Intent intent;
            intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onContentChanged(String id) {
        super.onContentChanged(id);
    }
    @Override
    protected void setLoadingFlag(boolean value) {
        loading = value;
    }
    /**
     * Destroys whichever web views were created; the null checks matter because only one of the
     * two fields is assigned.
     */
    @Override
    public void onDestroy() {
        if(x5WebView != null){
            x5WebView.destroy();
        }
        if(sysWebView != null){
            sysWebView.destroy();
        }

        super.onDestroy();
    }


    /**
     * Bridge methods below are called from page script on a background thread; the ones that only
     * start activities or call share helpers run there directly, and reloads go through handler.
     */
    @Override
    @JavascriptInterface
    public void appLogin() {
        goToLogin();
    }
    /**
     * Shares an article by id and channel to the platform named by Wechat.NAME; the WB and Moments
     * variants differ only in the platform constant.
     */
    @Override
    @JavascriptInterface
    public void appShareWX(int articleId,int channelId){
        shareArticleTo(articleId,channelId, Wechat.NAME);
    }

    /**
     * Link-sharing variants pass title, description, icon URL and link to shareLinkTo instead of
     * an article id.
     */
    @Override
    @JavascriptInterface
    public void appShareWXLink(String title,String desc, String iconUrl,String link){
        shareLinkTo(title,desc,iconUrl,link, Wechat.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareWB(int articleId,int channelId){
        shareArticleTo(articleId, channelId, SinaWeibo.NAME);

    }

    @Override
    @JavascriptInterface
    public void appShareWBLink(String title,String desc, String iconUrl,String link){
        shareLinkTo(title,desc,iconUrl,link, SinaWeibo.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareMoments(int articleId,int channelId) {
        shareArticleTo(articleId,channelId, WechatMoments.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareMomentsLink(String title,String desc, String iconUrl,String link){
        shareLinkTo(title,desc,iconUrl,link, WechatMoments.NAME);
    }

    /**
     * The "More" variants open the general share path rather than one fixed platform.
     */
    @Override
    @JavascriptInterface
    public void appShareMore(int articleId,int channelId) {
        shareArticleMore(articleId, channelId);
    }

    @Override
    @JavascriptInterface
    public void appShareMoreLink(String title,String desc, String iconUrl,String link){
        shareLinkMore(title,desc,iconUrl,link);
    }

    @Override
    @JavascriptInterface
    public void appGratuity(int articleId,int channelId) {
        openGratuity(articleId, channelId);
    }
    @Override
    @JavascriptInterface
    public void appOpenArticle(int articleId,int channelId){
        openArticle(articleId, channelId);
    }
    @Override
    @JavascriptInterface
    public void appOpenSearch(String searchText){
        ArticleRouter.openSearch(getActivity(), searchText);
    }
    @Override
    @JavascriptInterface
    public void appOpenList(String listApi,String listName){
        openList(listApi, listName);
    }
    @Override
    @JavascriptInterface
    public void appOpenAblumn(int ablumnId,int channelId){
        openAlbum(ablumnId, channelId);
    }
    @Override
    @JavascriptInterface
    public void appOpenFocus(String focusApi){
        openFocus(focusApi);
    }
    @Override
    @JavascriptInterface
    public void appOpenLive(int liveId,int channelId,int called){
        openLive(liveId,channelId,called);
    }
    /**
     * toggleCollection takes the channel id first, so the two ids are passed in the reverse of
     * this method's own parameter order.
     */
    @Override
    @JavascriptInterface
    public void appAddOrDelCollection(int articleId,int channelId){
        toggleCollection(channelId,articleId,null,null);
    }
    /**
     * Opens the comment list for an article; the HTML and link extras are sent as empty strings.
     */
    @Override
    @JavascriptInterface
    public void appComment(int articleId,int channelId){
        Intent intent = new Intent(getActivity(), CommentList.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("categoryId", channelId);
        intent.putExtra("commentHtml", "");
        intent.putExtra("articleLink", "");
        startActivity(intent);
    }
    /**
     * The url argument is not used; the reload always targets pageUrl through MSG_RELOAD.
     */
    @Override
    @JavascriptInterface
    public void appRetryLoadUrl(String url){
        handler.sendEmptyMessage(MSG_RELOAD);
    }
    @Override
    @JavascriptInterface
    public void appSearchAuthorArticles(String authorName){
        Intent intent = new Intent(getActivity(), AuthorsArticle.class);
        intent.putExtra("author", authorName);
        startActivity(intent);
    }
    /**
     * Same as appRetryLoadUrl: posts MSG_RELOAD so the reload and history clear run on the
     * handler's thread.
     */
    @Override
    @JavascriptInterface
    public void appWebRefresh(){
        handler.sendEmptyMessage(MSG_RELOAD);
    }
    @Override
    @JavascriptInterface
    public void appSubscribeVchannel(String vchannels){
        subscribeVchannels(vchannels);
    }
    @Override
    @JavascriptInterface
    public void appOpenVchannels(String listToken){
        openVchannelList(listToken);
    }

    /**
     * Passes the banner touch coordinates straight to the base class.
     */
    @java.lang.Override
    @JavascriptInterface
    public void appWebviewBannerTouch(int x, int y) {
        super.appWebviewBannerTouch(x, y);
    }

    /**
     * Opened for a result with request code 10001, which onActivityResult matches to reload the
     * web view on result 20001.
     */
    private void openVchannelList(String listToken){
        Intent intent = new Intent(getActivity(), StockMarketCommonListActivity.class);
        intent.putExtra("isVchannel", true);
        intent.putExtra("vchannelApi", listToken);
        intent.putExtra("fromAddWeb", true);
        startActivityForResult(intent, 10001);
    }

    /**
     * Expects a JSON array string; malformed input throws JSONException, which is printed, and
     * then no subscription happens and no broadcast is sent.
     */
    private void  subscribeVchannels(String vchannels){
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(vchannels);
            if(!app.isLoggedIn()){
                UserSession.getInstance(getContext()).subscribe(jsonArray);// 未登陆
            }else {
                UserSession.getInstance(getContext()).subscribe(jsonArray);// 已登录
            }
            // After subscribing, broadcasts the "com.21sq.epaper.get_user_vchannel" action so
            // receivers can fetch the updated channel list.
            getActivity().sendBroadcast(new Intent("com.21sq.epaper.get_user_vchannel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
