/*
 * Serves as the shared base for screens that show web pages and expose JsBridge to them: each
 * @JavascriptInterface method the page calls forwards to a protected helper that shares through
 * ShareManager, opens another screen through ArticleRouter, posts to the server, or opens login.
 * onCreate reads the login extras from the launching Intent, and putAuthHeaders reads them later,
 * so onCreate must run before any headers are built. The four upload callback fields are filled by
 * subclasses; this class answers them with null when the photo dialog is cancelled or the camera
 * permission must be requested. Many bridge methods are empty here so that subclasses can override
 * only what their page needs.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.igexin.sdk.PushManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.PayType;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.object.Course;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.object.User;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UserSession;
import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.JsBridge;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.CryptoUtil;
import unnamed.DialogUtil;
import unnamed.JsonParser;
import unnamed.PayManager;
import unnamed.PermissionUtil;
import unnamed.ShareManager;
import unnamed.CollectionApi;
import unnamed.ArticleRouter;
import unnamed.DialogListeners;
import okhttp3.Call;
import unnamed.NetworkUtil;

public class BaseLinkActivity extends BaseActivity implements JsBridge {

    /**
     * Extra request headers for the page. putAuthHeaders creates the map on first use and reuses
     * it, so each later call overwrites the same USERAUTH, PUSHTOKEN and WECHATINSTALLED keys.
     */
    protected HashMap<String, String> headers;

    /**
     * Request codes given to startActivityForResult: REQUEST_LOGIN by launchLogin,
     * REQUEST_PICK_IMAGE by pickFromGallery and REQUEST_CAMERA by takePhoto.
     */
    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_PICK_IMAGE = 1002;
    public static final int REQUEST_CAMERA = 1008;

    private static final String photoPath = AppConfig.imageDir + "myPhoto.jpg";
    /**
     * Item 0 means take a photo with the camera and item 1 means choose from the album; the switch
     * in showPhotoDialog depends on this order.
     */
    private static final String[] photoDialogItems = new String[]{ "相机拍照","从相册选择"};

    /**
     * Set only in onCreate; when fromLogin is true, putAuthHeaders sends loginSid instead of the
     * sid stored in PrefsManager.
     */
    private boolean fromLogin;
    private String loginSid;

    // 上传文件
    protected ValueCallback<Uri[]> filePathCallback;
    protected ValueCallback<Uri> uploadCallback;
    protected android.webkit.ValueCallback<Uri[]> webkitFilePathCallback;
    protected android.webkit.ValueCallback<Uri> webkitUploadCallback;
    /**
     * FileProvider content URI of the temp file that takePhoto tells the camera to write into; it
     * is kept in a field so it is still available when the capture result returns.
     */
    protected Uri cameraImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getExtras returns null when the Intent carries no extras; fromLogin then stays false and
        // loginSid stays null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ){
            fromLogin = bundle.getBoolean("fromlogin",false);
            if(fromLogin ){
                // Defaults to null if the key is absent, so a login launch without a sid sends a
                // null sid.
                loginSid = bundle.getString("loginSid",null);
            }
        }
    }

    /**
     * Returns true only when the string parses as a URL and its host is one of three domains or a
     * subdomain of one. A malformed string throws MalformedURLException, which is an IOException,
     * so it is caught and the result stays false.
     */
    protected boolean isTrustedUrl(String urlStr){
        boolean res = false;
        try{
            URL url = new URL(urlStr);
            String host = url.getHost();
            if( isHostOf(host, "paper-portal.example") || isHostOf(host, "business-news.example") || isHostOf(host, "fund-api.example")){
                res = true;
            }
        }catch(IOException e){
            e.printStackTrace();
        }

        return res;
    }

    private static boolean isHostOf(String host, String domain) {
        // The leading dot makes the test strict: "m.fund-api.example" matches, but
        // "xfund-api.example" does not. A null host gives false.
        return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }


    /**
     * Builds {"sid", "ts"} as JSON and encrypts it with CryptoUtil into USERAUTH. It also encrypts
     * the push client id into PUSHTOKEN and sets WECHATINSTALLED to "1" or "0". If any step
     * throws, the headers put before it remain and the later ones are skipped.
     */
    protected void putAuthHeaders() {

        if (headers == null) {
            headers = new HashMap<>();
        }
        JSONObject loginData = new JSONObject();
        try {
            if (fromLogin) {
                loginData.put("sid", loginSid);
            } else {
                loginData.put("sid", PrefsManager.getInstance(this).getString("sid"));
            }
            loginData.put("ts", getTimestamp());
            String auth = CryptoUtil.encrypt(loginData.toString(), this);
            headers.put("USERAUTH", auth);
            String pushToken = CryptoUtil.encrypt(PushManager.getInstance().getClientid(this), this);
            headers.put("PUSHTOKEN", pushToken);
            headers.put("WECHATINSTALLED", PayManager.getInstance(this).isWechatInstalled(this) ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This bridge callback and the other empty ones below accept the page's call and ignore it;
     * subclasses override the ones they use.
     */
    @Override
    @JavascriptInterface
    public void OnGetShareTitle(String shareTitle) {

    }

    @Override
    @JavascriptInterface
    public void OnGetShareDesc(String shareDesc) {

    }

    @Override
    @JavascriptInterface
    public void OnGetShareUrl(String shareUrl) {

    }

    @Override
    @JavascriptInterface
    public void OnGetShareIcon(String shareIcon) {

    }

    @Override
    @JavascriptInterface
    public void setAudioSrc(String audioUrl) {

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
        launchLogin();
    }

    /**
     * The id-based share methods build a TextArticle from articleId and catId. The *Link variants
     * build a LinkArticle from the title, description, icon and URL the page supplies. The third
     * argument selects the target platform's ShareSDK name.
     */
    @Override
    @JavascriptInterface
    public void appShareWX(int articleId, int catId) {
        shareImage(articleId, catId, Wechat.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareWXLink(String title, String desc,
                               String icon, String url) {
        shareLink(title, desc, icon, url,
                Wechat.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareWB(int articleId, int catId) {

        shareImage(articleId, catId, SinaWeibo.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareWBLink(String title, String desc,
                               String icon, String url) {
        shareLink(title, desc, icon, url,
                SinaWeibo.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareMoments(int articleId, int catId) {

        shareImage(articleId, catId, WechatMoments.NAME);
    }

    @Override
    @JavascriptInterface
    public void appShareMomentsLink(String title, String desc,
                                    String icon, String url) {

        shareLink(title, desc, icon, url,
                WechatMoments.NAME);
    }

    /**
     * Unlike the single-platform methods, the "More" variants open the share panel instead of
     * sharing to one platform.
     */
    @Override
    @JavascriptInterface
    public void appShareMore(int articleId, int catId) {
        shareMore(articleId, catId);
    }

    @Override
    @JavascriptInterface
    public void appShareMoreLink(String title, String desc,
                                 String icon, String url) {
        shareLinkMore(title, desc, icon, url);
    }

    @Override
    @JavascriptInterface
    public void appGratuity(int articleId, int catId) {
        gratuity(articleId, catId);

    }

    @Override
    @JavascriptInterface
    public void appOpenArticle(int articleId, int catId) {

        openArticle(articleId, catId);
    }

    @Override
    @JavascriptInterface
    public void appOpenSearch(String searchKey) {
        ArticleRouter.openSearch(this, searchKey);
    }

    @Override
    @JavascriptInterface
    public void appOpenList(String api, String name) {

        openList(api, name);
    }

    @Override
    @JavascriptInterface
    public void appOpenAblumn(int albumId, int catId) {

        openAlbum(albumId, catId);
    }

    @Override
    @JavascriptInterface
    public void appOpenFocus(String authorId) {

        openFocus(authorId);
    }

    @Override
    @JavascriptInterface
    public void appOpenLive(int type, int liveId, int catId) {

        openLive(type, liveId, catId);
    }

    @Override
    @JavascriptInterface
    public void appAddOrDelCollection(int articleId, int catId) {

        // The page passes (articleId, catId), but addOrDelCollection takes catId first, so the
        // order is swapped here. A null callback makes it fall back to CollectionCallback.
        addOrDelCollection(catId, articleId, null, null);
    }

    @Override
    @JavascriptInterface
    public void appComment(int articleId, int catId) {
        comment(articleId, catId);
    }

    @Override
    @JavascriptInterface
    public void appCloseWindow() {
        finish();
    }

    /**
     * A successful registration and a password retrieval both return a login JSON, so both go
     * through handleLoginResult, which stores the user and closes this screen.
     */
    @Override
    @JavascriptInterface
    public void appRegiestSuccess(String json) {

        handleLoginResult(json);

    }

    /**
     * The parameter is ignored; the screen simply closes.
     */
    @Override
    @JavascriptInterface
    public void appUpdateUserInfo(String paramString) {

        finish();

    }

    @Override
    @JavascriptInterface
    public void appRetrievePassword(String json) {

        handleLoginResult(json);
    }

    @Override
    @JavascriptInterface
    public void appCompleteRiskLevel(String paramString) {

    }

    @Override
    @JavascriptInterface
    public void appFundSubscribe(String paramString) {


    }

    @Override
    @JavascriptInterface
    public void appFundRedeem(String paramString) {


    }

    @Override
    @JavascriptInterface
    public void appFundDetails(String paramString) {


    }

    @Override
    @JavascriptInterface
    public void appRetryLoadUrl(String paramString) {


    }

    @Override
    @JavascriptInterface
    public void appShowKeyboard(String paramString) {

    }

    @Override
    @JavascriptInterface
    public void appSearchAuthorArticles(String authorId) {

        searchAuthorArticles(authorId);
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
    public void appOpenVchannels(String channelApi) {
        // Reuses the stock list screen in its channel mode; the page's API string is passed
        // through unchanged as vchannelApi.
        Intent intent = new Intent(this, StockMarketCommonListActivity.class);
        intent.putExtra("isVchannel", true);
        intent.putExtra("vchannelApi", channelApi);
        startActivity(intent);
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
    public void appModifyMobile(String paramString) {

    }

    @Override
    @JavascriptInterface
    public void appModifyMailBox(String paramString) {

    }

    @Override
    @JavascriptInterface
    public void appOpenWebLink(String url) {
        // The URL goes to ArticleRouter with an empty title and fixed flags; this class does not
        // check the URL with isTrustedUrl first.
        ArticleRouter.openWebLink(this, url, "", false, true, false);
    }

    @Override
    @JavascriptInterface
    public void app21Pay(String serviceId, float amount) {

        pay21(serviceId, amount);

    }

    @Override
    @JavascriptInterface
    public void appGetOptionalStocks(String param) {

    }

    @Override
    @JavascriptInterface
    public void appStockAction(String op, String stockCode) {
        syncStockOption(op, stockCode);

    }

    @Override
    @JavascriptInterface
    public void appOpenCategoryWebPage(String param) {
        // The page sends an encrypted string. After decryption it becomes the "json" extra that
        // CategoryWebPageActivity parses into its tab menus. If decryption fails, the exception is
        // caught and no screen opens; a null param is ignored.
        if (param != null) {
            try {
                Intent intent = new Intent(this, CategoryWebPageActivity.class);
                String json = CryptoUtil.decrypt(param, this);
                intent.putExtra("json", json);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    @JavascriptInterface
    public void appDoActionWithTargetLink(String imgUrl, String targetLink) {

    }

    @Override
    @JavascriptInterface
    public void appToPlayerList(String data, String pos) {
        try {
            // The data is decrypted and parsed into a Course, and pos is passed on as a string.
            // Any failure is caught, and in that case the playlist does not open.
            String courseString = CryptoUtil.decrypt(data, this);
            Course course = JsonParser.parseCourse(courseString);
            Intent intent = new Intent(this, KingVPlaylistActivity.class);
            intent.putExtra("bundle_data_course", course);
            intent.putExtra("bundle_data_curpos", pos);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void appWebviewBannerTouch(int id, int type) {

    }

    @Override
    public void appReleaseFloatPlayer() {

    }

    @Override
    public void appGenerateCardShareImage(String param) {

    }

    @Override
    @JavascriptInterface
    public void appOpenStockLink(String url, String title) {
        ArticleRouter.openStockLink(this, url, title, null);
    }

    private void pay21(String serviceId, float amount) {

        // The consultation payment starts only when app exists and reports a logged-in user.
        // Otherwise the login screen opens, and the payment is not resumed here after login.
        if (app != null && app.isLoggedIn()) {
            PayManager.getInstance(this).pay(serviceId, amount, PayType.PAY_CONSULTATION);
        } else {
            launchLogin();
        }
    }

    /**
     * Parses the login JSON into a User, saves it through MyApplication, syncs collections on a
     * new thread, puts the user in AppCache, and returns result code 1 with the user name and
     * photo URL before finishing.
     */
    protected void handleLoginResult(String json) {

        User user = (User) JsonParser.parseLogin(json);

        MyApplication.getInstance().saveUserInfo(user);

        // 密码不进行保存
        user.setPassword(null);

        // refreshUserData runs on its own thread, so this method can go on to set the result and
        // finish without waiting for the sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshUserData();
            }
        }).start();

        // 最新的用户信息写入缓存
        AppCache.getInstance().put(user, User.CACHE_KEY);

        Intent data = new Intent();
        data.putExtra("userName", user.getUserName());
        data.putExtra("photoUrl", user.getPhotoUrl());
        // The result code is the literal 1, not RESULT_OK (-1), so the caller must compare against
        // 1.
        setResult(1, data);
        finish();
    }

    /**
     * 启动登录窗口
     */
    protected void launchLogin() {

        // The fromWeblink extra tells the login screen that a web page opened it; its result
        // returns with REQUEST_LOGIN.
        Intent intent = new Intent(this, LoginManage.class);
        intent.putExtra("fromWeblink", true);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onExit() {
        finish();
    }

    /**
     * 分享H5页面
     */
    protected void shareArticle(LinkArticle linkArticle, String channelName) {
        // A null article is still handed to ShareManager; only a non-null one is marked as a web
        // link.
        if (linkArticle != null) {
            linkArticle.setWebLink(true);
        }
        ShareManager.getInstance(this).share(linkArticle, ShareType.WEB_LINK_SHARE, channelName);
    }


    protected void closeActivity(boolean flag) {
        if (flag)
            finish();
        else {
            finish();
        }
    }

    protected void  openIntentUrl(String s) {
        try {
            // Flag 1 is Intent.URI_INTENT_SCHEME, which parses "intent:" URIs. The BROWSABLE
            // category is added and the component is cleared, so the URI cannot name a specific
            // activity class; the system resolves it like a browser link. Parse errors and a
            // missing handler are both caught.
            Intent intent = Intent.parseUri(s, 1);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local favourite list is updated whether or not the network is available; the server is
     * only told when it is. Any op other than "add" is treated as a removal, and op must not be
     * null. For example, "add" with "600000" posts action=add, stockCodes=["600000"] and the
     * stored sid.
     */
    protected void syncStockOption(String op, String stockCode) {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(BaseLinkActivity.this);
        if (!isNetworkAvailable) {
            if(op.equals("add")) {
                UserSession.getInstance(BaseLinkActivity.this).addFavorite(stockCode);
            } else {
                UserSession.getInstance(BaseLinkActivity.this).removeFavorite(stockCode);
            }
        } else {
            if(op.equals("add")) {
                UserSession.getInstance(BaseLinkActivity.this).addFavorite(stockCode);
            } else {
                UserSession.getInstance(BaseLinkActivity.this).removeFavorite(stockCode);
            }
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("action",op);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(stockCode);
            params.put("stockCodes",jsonArray.toString());
            params.put("sid", PrefsManager.getInstance(BaseLinkActivity.this).getString("sid"));
            // The server reply and errors are only logged; the local change is not rolled back if
            // the post fails.
            ApiClient.post(params,new StringCallback(){

                @Override
                public void onError(Call request, Exception e, int id) {
                    Log.d("mytag","syncstock_error=" + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    handleSyncResponse(response, id);
                }

                public void handleSyncResponse(String responseString, int id) {
                    Log.d("mytag","syncstock_onResponse=" + responseString);
                }


            });
        }
    }

    /**
     * 弹出用户头像设置对话框
     */
    protected void showPhotoDialog() {

        // Choosing an item only dismisses the dialog and leaves the upload callbacks pending for
        // the camera or picker result. Cancelling answers all of them with null.
        DialogUtil.showListDialog(this, R.string.dialog_title_set_usericon,
                null, true, false, photoDialogItems,
                new DialogListeners.OnDialogClick() {

                    @Override
                    public void onItemClick(DialogListeners.Holder holder, Context ctx,
                                            DialogListeners listener, Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;

                            case 1:
                                pickFromGallery();
                                break;

                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }, -1).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A web file chooser waits for exactly one answer per request; null reports a
                // cancel, and clearing the field lets the next chooser request be stored.
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (webkitUploadCallback != null) {
                    webkitUploadCallback.onReceiveValue(null);
                    webkitUploadCallback = null;
                }
                if (webkitFilePathCallback != null) {
                    webkitFilePathCallback.onReceiveValue(null);
                    webkitFilePathCallback = null;
                }
            }
        });
    }

    /**
     * 拍照获取图片
     */
    private void takePhoto() {

        // If the image directory cannot be used, a toast is shown and the method returns; no
        // callback is answered on this path.
        if (!AppCache.getInstance().checkDir(AppConfig.imageDir, false)) {
            showToast("照片存储目录不可用，不能进行拍照");
            return;
        }
        // The file name is "JPEG_yyyyMMdd_HHmmss_" followed by the digits that createTempFile adds
        // and ".jpg", so repeated photos do not overwrite each other.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File photoFile = null;
        try {
            photoFile = File.createTempFile(imageFileName, ".jpg", new File(AppConfig.imageDir));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // If createTempFile failed, photoFile is null and no camera starts.
        if(photoFile != null){
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            cameraImageUri = FileProvider.getUriForFile(this, "com.qualaza.epaper.fileprovider", photoFile);
            // When PermissionUtil reports the camera permission as lacking, the capture starts
            // only if hasPermission also returns true. Otherwise the permission is requested and
            // every pending callback is answered with null, so the page can ask again after the
            // user responds.
            if (PermissionUtil.lacksPermission(this, Manifest.permission.CAMERA)) {
                if (PermissionUtil.hasPermission((Context) this, Manifest.permission.CAMERA)) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                } else {
                    PermissionUtil.requestPermission(this, Manifest.permission.CAMERA);
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (webkitUploadCallback != null) {
                        webkitUploadCallback.onReceiveValue(null);
                        webkitUploadCallback = null;
                    }
                    if (webkitFilePathCallback != null) {
                        webkitFilePathCallback.onReceiveValue(null);
                        webkitFilePathCallback = null;
                    }
                }
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }


    }

    /**
     * 从图库选取图片
     */
    private void pickFromGallery() {

        // GET_CONTENT with CATEGORY_OPENABLE limits the choice to image content that can be opened
        // as a stream; the chooser lets the user pick which app supplies it.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent, "Image Chooser"),
                REQUEST_PICK_IMAGE);
    }


    /**
     * 网页文章 known by id, for sharing (BaseLinkFragment shares through it too).
     */
    public static TextArticle webArticle(int articleId, int catId) {
        // Only the id and category are set; ShareManager needs nothing else to share an article by
        // id.
        TextArticle article = new TextArticle();
        article.setId(articleId);
        article.setCategoryId(catId);
        return article;
    }

    public static LinkArticle webLink(String title, String desc, String icon, String url) {
        // Marked as a web link here, so callers of webLink need not call setWebLink themselves.
        LinkArticle link = new LinkArticle();
        link.setTitle(title);
        link.setSummary(desc);
        link.setUrl(url);
        link.setIcon(icon);
        link.setWebLink(true);
        return link;
    }

    /**
     * 分享文章到平台 (Wechat, SinaWeibo or WechatMoments name).
     */
    protected void shareImage(int articleId, int catId, String platformName) {
        // Shares straight to the named platform through the activity-aware ShareManager overload,
        // passing true for its final flag.
        ShareManager.getInstance(this).share(this, webArticle(articleId, catId), platformName, true);
    }

    protected void shareLink(String title, String desc, String icon, String url, String platformName) {
        ShareManager.getInstance(this).share(this, webLink(title, desc, icon, url), platformName, true);
    }

    protected void shareMore(int articleId, int catId) {
        // Opens the share panel as a text-article share with no fixed channel.
        ShareManager.getInstance(this).share(webArticle(articleId, catId), ShareType.TEXTARTICLE_SHARE, null);
    }

    protected void shareLinkMore(String title, String desc, String icon, String url) {
        // The link's own URL is passed as the third argument, where shareArticle passes a channel
        // name.
        ShareManager.getInstance(this).share(webLink(title, desc, icon, url), ShareType.WEB_LINK_SHARE, url);
    }

    /**
     * 分享面板；打开后回调callback（WebLinkStock的分享后跳转）
     */
    protected void shareLink(String title, String desc, String icon, String url, ShareManager.ShareCallback callback) {
        // The callback fires as soon as the panel is requested, not after the user finishes
        // sharing.
        shareLinkMore(title, desc, icon, url);
        if (callback != null) {
            callback.onConfirm();
        }
    }

    /**
     * 打赏: a logged-in user picks the amount; others log in first.
     */
    protected void gratuity(int articleId, int catId) {
        // Login is checked with UserSession here, while pay21 checks app.isLoggedIn.
        if (UserSession.getInstance(this).isLoggedIn()) {
            ArticleRouter.openGratuity(this, articleId, catId);
        } else {
            launchLogin();
        }
    }

    protected void openArticle(int articleId, int catId) {
        ArticleRouter.openArticle(this, catId, articleId);
    }

    protected void openList(String api, String name) {
        ArticleRouter.openList(this, api, name);
    }

    protected void openAlbum(int albumId, int catId) {
        ArticleRouter.openAlbum(this, catId, albumId);
    }

    protected void openFocus(String api) {
        ArticleRouter.openFocus(this, api);
    }

    protected void openLive(int type, int liveId, int catId) {
        ArticleRouter.openLive(this, type, liveId, catId);
    }

    protected void comment(int articleId, int catId) {
        ArticleRouter.openComments(this, articleId, catId);
    }

    protected void searchAuthorArticles(String author) {
        ArticleRouter.openAuthor(this, author);
    }

    /**
     * 收藏或取消收藏: toggles the article in the local collection and tells the server (a
     * logged-in user only; others log in first).
     */
    protected void addOrDelCollection(int catId, int articleId, String title, StringCallback callback) {
        if (!UserSession.getInstance(this).isLoggedIn()) {
            launchLogin();
            return;
        }
        // The local collection and the toast change before the request is sent, so the screen
        // shows the new state even if the request later fails; the default CollectionCallback
        // ignores the outcome.
        String id = String.valueOf(articleId);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("sid", PrefsManager.getInstance(this).getString("sid"));
        params.put("dosubmit", "1");
        params.put("catid", String.valueOf(catId));
        if (UserSession.getInstance(this).isCollected(id)) {
            UserSession.getInstance(this).removeCollection(id);
            showToast("已取消收藏");
            CollectionApi.remove(params, callback != null ? callback : new CollectionCallback());
        } else {
            UserSession.getInstance(this).addCollection(id, String.valueOf(catId));
            showToast("收藏成功");
            CollectionApi.add(params, callback != null ? callback : new CollectionCallback());
        }
    }

    /**
     * Ignores both the response and errors; it exists only so that CollectionApi always receives a
     * non-null callback.
     */
    private static class CollectionCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
        }
    }

    /**
     * After a login: the user's collections are synced with the server.
     */
    protected void refreshUserData() {
        MyApplication.getInstance().syncCollections();
    }

    /**
     * 网页标题: the page's title is shown as the screen's title.
     */
    public void setTitle(String title) {
        // The cast selects Activity.setTitle(CharSequence); without it this overload would call
        // itself forever.
        setTitle((CharSequence) title);
    }

    /**
     * 返回: the web screens go back in their page history first; here the screen closes.
     */
    protected void goBack() {
        finish();
    }
}
