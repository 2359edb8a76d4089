/*
 * Hosts a shop page in an embedded YouzanBrowser and connects it to the app's login, title bar and
 * sharing. onViewCreated wires the WebView clients, the JavaScript bridge and the SDK event
 * subscriptions, then loads the URL passed in the arguments. An auth event from the page goes
 * through messageHandler, which either fetches a token or opens the login screen; the token is
 * then synced into both the browser and the SDK. After each page finishes loading, injected
 * scripts read meta tags back through the AppJS2Native bridge into the share fields, and share()
 * builds a LinkArticle from those fields with page values as fallback.
 */
package com.qualaza.epaper.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.object.LinkArticle;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAddUpEvent;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsBuyNowEvent;
import com.youzan.androidsdk.event.AbsPaymentFinishedEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsOfCartModel;
import com.youzan.androidsdk.model.goods.GoodsOfSettleModel;
import com.youzan.androidsdk.model.trade.TradePayFinishedModel;

import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;
import android.support.annotation.Nullable;
import com.qualaza.epaper.listener.WebViewListener;
import unnamed.JsBridge;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.ToastUtil;
import unnamed.ShareManager;
import unnamed.RequestParams2;
import org.apache.http.Header;
import unnamed.NetworkUtil;

public class YouzanFragment extends WebViewFragment implements View.OnClickListener, WebViewListener, JsBridge {
    private MyApplication app;
    private String currentUrl;
    private LinearLayout topWeblinkBar;
    private CoordinatorLayout weblinkLayout = null;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private ImageView shareButton;
    private String pageTitle;
    private String pageUrl;
    private String shareTitle;
    private String shareUrl;
    private String shareDesc;
    /**
     * True while one repeat query for the share description is pending. It makes OnGetShareDesc
     * retry only once after an empty answer instead of looping.
     */
    private boolean shareDescAskedAgain;
    private String shareIcon;
    private View nightLayout; //用来作为夜间模式颜色控制

    /**
     * Passed to startActivityForResult when opening the login screen and matched again in
     * onActivityResult to trigger the token request.
     */
    static final int LOGIN_REQUEST_CODE = 17;

    private YouzanBrowser youzanBrowser;

    /**
     * The order matters. initViews assigns youzanBrowser, which subscribeEvents uses. The URL is
     * loaded last, so the clients, bridge and event handlers are already in place for the first
     * page. The arguments must hold a "url" entry.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = MyApplication.getInstance();
        initViews(view);
        subscribeEvents();

        String url = getArguments().getString("url");
        youzanBrowser.loadUrl(url);
    }

    private void initViews(View view) {
        // The base class supplies the browser, located through getBrowserViewId, so this field and
        // getBrowser() refer to the same view.
        youzanBrowser = getBrowser();
        youzanBrowser.setWebChromeClient(new ChromeClient());
        youzanBrowser.setWebViewClient(new PageClient());

        // 开启 WebView Javascript 权限
        youzanBrowser.getSettings().setJavaScriptEnabled(true);
        // 添加 JavaScript 接口
        youzanBrowser.addJavascriptInterface(this, "AppJS2Native");

        nightLayout = view.findViewById(R.id.nightLayout);
        // The overlay's background alpha comes from the app-wide night style value, so the page is
        // dimmed by that amount.
        nightLayout.getBackground().setAlpha(app.getNightStyleColor());
        weblinkLayout = (CoordinatorLayout) view.findViewById(R.id.weblink);
        topWeblinkBar = (LinearLayout) view.findViewById(R.id.top_weblink_bar);
        backButton = (ImageView) view.findViewById(R.id.backBt);
        closeButton = (ImageView) view.findViewById(R.id.closeBt);
        titleView = (TextView) view.findViewById(R.id.title);
        shareButton = (ImageView) view.findViewById(R.id.shareBt);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Tells the base fragment which view in fragment_youzan is the browser.
     */
    @Override
    protected int getBrowserViewId() {
        return R.id.yz_webview;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_youzan;
    }

    /**
     * Returns whatever pageGoBack reports, so the caller keeps this view only when in-page back
     * navigation happened. When history exists, the close button is shown first so the user can
     * still leave in one tap.
     */
    @Override
    public boolean shouldRetainView() {
        if (getBrowser().pageCanGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        }
        return getBrowser().pageGoBack();
    }

    /**
     * Handles the browser's title, geolocation and web storage quota callbacks.
     */
    class ChromeClient extends WebChromeClient {

        private Bitmap defaultVideoPoster;
        private View videoProgressView;

        private ChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title is shown in the bar and also kept as pageTitle, the fallback share() uses
            // when no share title is known.
            titleView.setText(title);
            pageTitle = title;
        }

        /**
         * Asks the user for each origin's location request. Confirm, cancel and dismissing the
         * dialog each invoke the callback exactly once. The third argument, false, means the
         * answer is not remembered, so the prompt appears again on the next request.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(origin + " 请求获取您的位置信息");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            // Without this listener, closing the dialog with the back key would never answer the
            // pending geolocation callback.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.create().show();
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated database size; for example, an estimate of 5 MB yields a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the space requested; for example, a need of 2 MB raises the app cache
            // quota to 4 MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }
    }

    class PageClient extends WebViewClient {

        private PageClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself rather than handing links to
            // another app.
            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title bar is refreshed from the finished page. This can later be replaced by
            // setTitle from script.
            titleView.setText(view.getTitle());
            //用JS获取标题，Url等分享内容
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareTitle(document.querySelector('meta[name=\"title21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareUrl(document.querySelector('meta[name=\"url21\"]').getAttribute('content'));");
            view.loadUrl("javascript:window.AppJS2Native.OnGetShareIcon(document.querySelector('meta[name=\"icon21\"]').getAttribute('content'));");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error, a bundled asset page replaces the content and the back/forward list
            // is then cleared.
            youzanBrowser.loadUrl("file:///android_asset/404.html");
            youzanBrowser.clearHistory();
        }

        /**
         * Both buttons call handler.cancel(), so a page with an invalid certificate is not loaded
         * whichever button is pressed.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Steps back in page history when possible and shows the close button; with no history, the
     * hosting activity is finished.
     */
    private void goBack() {
        if (getBrowser().pageCanGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
            getBrowser().pageGoBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the login request code triggers a token request, whatever the resultCode
        // is, so a cancelled login still asks the server.
        if (requestCode == LOGIN_REQUEST_CODE) {
            // 如果是登录结果回调，直接同步Token
            requestToken("https://api.news.example/youpin/login", RequestParams2.createRequestParams(getContext()));
        }
        // Every result, including login results, is also handed to the browser so a pending file
        // chooser can receive its data.
        youzanBrowser.receiveFile(requestCode, data);
    }

    private void subscribeEvents() {

        // The page's need-login flag is handed to messageHandler. Its handling runs on the looper
        // of the thread that created the fragment, not inside the SDK callback.
        youzanBrowser.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean needLogin) {
                Message message = messageHandler.obtainMessage();
                message.what = MESSAGE_TOKEN_SYNC;
                message.obj = needLogin;
                messageHandler.sendMessage(message);

            }
        });

        youzanBrowser.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                // On each state event, the browser's current title and URL overwrite the share
                // title and URL, including values read from meta tags.
                shareTitle = youzanBrowser.getTitle();
                shareUrl = youzanBrowser.getUrl();
            }
        });

        youzanBrowser.subscribe(new AbsAddUpEvent() {
            @Override
            public void call(Context context, List<GoodsOfSettleModel> list) {
            }

        });

        youzanBrowser.subscribe(new AbsBuyNowEvent() {
            @Override
            public void call(Context context, GoodsOfCartModel goodsOfCartModel) {
                // goodsOfCartModel参数表示立即购买的商品数据
            }

        });

        youzanBrowser.subscribe(new AbsPaymentFinishedEvent() {
            @Override
            public void call(Context context, TradePayFinishedModel tradePayFinishedModel) {
                // tradePayFinishedModel参数表示支付的订单详情
            }

        });
    }

    /**
     * Sends a GET request. On success, it parses the body into a YouzanToken and syncs it into
     * both this browser and the SDK globally. An empty body or a parse result of null leaves both
     * unchanged.
     */
    private void requestToken(String url, RequestParams params) {
        HttpClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset. The result of new
                // String is never null, so only the empty check can reject it.
                String result = new String(responseBody);
                if (result != null && !result.isEmpty()) {
                    YouzanToken token = JsonParser.parseToken(result);
                    if (token != null) {
                        youzanBrowser.sync(token);
                        YouzanSDK.sync(getContext(), token);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Values for Message.what that select the branch in messageHandler.
     */
    static final int MESSAGE_TOKEN_SYNC = 0;
    static final int MESSAGE_ORDER_LIST_NOTIFY = 1;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private android.os.Handler messageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MESSAGE_TOKEN_SYNC:
                        // Unboxes the Boolean that the auth event stored in msg.obj.
                        boolean needLogin = (Boolean) msg.obj;
                        // There are three outcomes. A logged-in user fetches a token from the
                        // login endpoint with the app's request parameters. A guest on a page that
                        // needs login is sent to LoginManage, and onActivityResult later fetches
                        // the token. Any other guest gets an init token with no parameters.
                        if (app.isLoggedIn()) {
                            RequestParams params = RequestParams2.createRequestParams(getContext());
                            requestToken("https://api.news.example/youpin/login", params);
                        } else if (needLogin) {
                            // 跳转到应用登录页面
                            Intent intent = new Intent(getContext(), LoginManage.class);
                            startActivityForResult(intent, LOGIN_REQUEST_CODE);
                        } else {
                            requestToken("https://api.news.example/youzan/initToken", null);
                        }
                        break;
                    case MESSAGE_ORDER_LIST_NOTIFY:
                        requestOrderInfo();
                        break;
                }
            }
        }
    };

    private void requestOrderInfo() {
        HttpClient.get("https://api.news.example/youpin/getOrderInfo", RequestParams2.createRequestParams(getContext()), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three title bar buttons by view id. Any other id is ignored.
        switch (v.getId()) {
            case R.id.backBt:
                goBack();
                break;
            case R.id.shareBt:
                share();
                break;
            case R.id.closeBt:
                getActivity().finish();
                break;
        }
    }

    /**
     * Without network access, it only shows a toast. Otherwise the title is chosen as shareTitle,
     * then pageTitle, and the URL as shareUrl, then the browser's current URL. If both options for
     * either value are null or empty, it returns without sharing. For example, with no share meta
     * tags and page title "Shop", it shares "Shop" with the current URL.
     */
    protected void share() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getContext(), "网络不可用，请稍后重试");
        } else {
            currentUrl = youzanBrowser.getUrl();
            pageUrl = currentUrl;
            LinkArticle link = new LinkArticle();
            if(shareTitle != null && shareTitle.length() > 0){
                link.setTitle(shareTitle);
            }
            else{
                if(pageTitle != null && pageTitle.length() > 0){
                    link.setTitle(pageTitle);
                }
                else{
                    return;
                }
            }
            if (shareUrl != null && shareUrl.length() > 0){
                link.setUrl(shareUrl);
            }
            else{
                if (pageUrl != null && pageUrl.length() > 0){
                    link.setUrl(pageUrl);
                }
                else{
                    return;
                }
            }
            // The description and icon may still be null here, since no fallback exists for them.
            link.setSummary(shareDesc);
            link.setSource(shareIcon);
            link.setVisible(true);
            shareArticle(link, currentUrl);
        }
    }

    /**
     * Shares the link article as a web link.
     *
     * @param linkArticle weblink article
     * @param suid        the current page url
     */
    protected void shareArticle(final LinkArticle linkArticle, String suid) {
        if (linkArticle != null) {
            linkArticle.setVisible(true);
        }
        ShareManager.getInstance(getContext()).share(linkArticle, ShareType.WEB_LINK_SHARE, suid);
    }

    //设置网页标题
    @Override
    @JavascriptInterface
    public void setTitle(final String s){
        if(s != null && s.length() != 0) {
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    if (shareTitle == null || shareTitle.length() == 0) {
                        titleView.setText(s);
                    }
                }
            });
        }
    }
    @Override
    @JavascriptInterface
    public void OnGetShareTitle(String t){
        if(t != null && t.length() > 0){
            shareTitle = t;
        }
    }
    @Override
    @JavascriptInterface
    public void OnGetShareDesc(String d){
        if(d != null && d.length() > 0){
            shareDesc = d;
            shareDescAskedAgain = false;
        }
        else if (!shareDescAskedAgain) {
            // asked once more; an empty answer to that ends it
            shareDescAskedAgain = true;
            // The repeat query is posted to the browser because loadUrl must run on its UI thread,
            // while this method runs on the bridge thread.
            youzanBrowser.post(new Runnable() {
                @Override
                public void run() {
                    youzanBrowser.loadUrl("javascript:window.AppJS2Native.OnGetShareDesc(document.querySelector('meta[name=\"desc21\"]').getAttribute('content'));");
                }
            });
        }
        else {
            shareDescAskedAgain = false;
        }
    }
    @Override
    @JavascriptInterface
    public void OnGetShareUrl(String u){
        if(u != null && u.length() > 0){
            shareUrl = u;
        }
    }
    @Override
    @JavascriptInterface
    public void OnGetShareIcon(String i){
        if(i != null && i.length() > 0){
            shareIcon = i;
        }
    }



    @Override
    public void setAudioSrc(String audioSrc) {
        return;
    }

    @Override
    public void appAudioPlay(String audioUrl) {
        return;
    }

    @Override
    public void appAudioPause(String audioUrl) {
        return;
    }

    @Override
    public void appLogin() {
        return;
    }

    @Override
    public void appShareWX(int articleId, int assetType) {
        return;
    }

    @Override
    public void appShareWXLink(String title, String articleUrl, String summary, String image) {
        return;
    }

    @Override
    public void appShareWB(int articleId, int assetType) {
        return;
    }

    @Override
    public void appShareWBLink(String title, String articleUrl, String summary, String image) {
        return;
    }

    @Override
    public void appShareMoments(int articleId, int assetType) {
        return;
    }

    @Override
    public void appShareMomentsLink(String title, String articleUrl, String summary, String image) {
        return;
    }

    @Override
    public void appShareMore(int articleId, int assetType) {
        return;
    }

    @Override
    public void appShareMoreLink(String title, String articleUrl, String summary, String image) {
        return;
    }

    @Override
    public void appGratuity(int articalId, int type) {
        return;
    }

    @Override
    public void appOpenArticle(int artcicleId, int assetType) {
        return;
    }

    @Override
    public void appOpenSearch(String keyword) {
        return;
    }

    @Override
    public void appOpenList(String tag, String id) {
        return;
    }

    @Override
    public void appOpenAblumn(int accoutid, int authroid) {
        return;
    }

    @Override
    public void appOpenFocus(String w) {
        return;
    }

    @Override
    public void appOpenLive(int video_id, int video_type, int video_status) {
        return;
    }

    @Override
    public void appAddOrDelCollection(int articleId, int assetType) {
        return;
    }

    @Override
    public void appComment(int articleId, int assetType) {
        return;
    }

    @Override
    public void appCloseWindow() {
        return;
    }

    @Override
    public void appRegiestSuccess(String userInfo) {
        return;
    }

    @Override
    public void appUpdateUserInfo(String userInfo) {
        return;
    }

    @Override
    public void appRetrievePassword(String userInfo) {
        return;
    }

    @Override
    public void appCompleteRiskLevel(String newFundInfo) {
        return;
    }

    @Override
    public void appFundSubscribe(String newFundInfo) {
        return;
    }

    @Override
    public void appFundRedeem(String newFundInfo) {
        return;
    }

    @Override
    public void appFundDetails(String newFundInfo) {
        return;
    }

    @Override
    public void appRetryLoadUrl(String newUrl) {
        return;
    }

    @Override
    public void appShowKeyboard(String nouse) {
        return;
    }

    @Override
    public void appSearchAuthorArticles(String authorName) {
        return;
    }

    @Override
    public void appWebRefresh() {
        return;
    }

    @Override
    public void appClickImg() {
        return;
    }

    @Override
    public void appSubscribeVchannel(String jsonData) {
        return;
    }

    @Override
    public void appOpenVchannels(String jsonData) {
        return;
    }

    @Override
    public void appFollow(int type) {
        return;
    }

    @Override
    public void appGetAuthorId(int type, String isJson) {
        return;
    }

    @Override
    public void appMoreComment(int articleId, int assetType) {
        return;
    }

    @Override
    public void appVerifyMobile(Object object, String typesName) {
        return;
    }

    @Override
    public void appModifyMobile(String userInfo) {
        return;
    }

    @Override
    public void appModifyMailBox(String userInfo) {
        return;
    }

    @Override
    public void appOpenWebLink(String url) {
        return;
    }

    @Override
    public void app21Pay(final String url, float sign) {
        return;
    }

    @Override
    public void appOpenStockLink(String stockName, String stockCode) {
        return;
    }

    @Override
    public void appGetOptionalStocks(String actionName) {
        return;
    }

    @Override
    public void appStockAction(String actionName, String jsonData) {
        return;
    }

    @Override
    public void appOpenCategoryWebPage(String detail) {
        return;
    }

    @Override
    public void appDoActionWithTargetLink(String type, String name) {
        return;
    }

    @Override
    public void appToPlayerList(String type, String name) {
        return;
    }

    @Override
    public void appWebviewBannerTouch(int tag, int tri) {
        return;
    }

    @Override
    public void appReleaseFloatPlayer() {
        return;
    }

    @Override
    public void appGenerateCardShareImage(String url) {
        return;
    }
}
