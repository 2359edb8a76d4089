/*
 * Fixes the names, parameter counts and Java parameter types that page scripts depend on, so
 * renaming or retyping a method breaks every page that calls it. The four share methods are
 * abstract and must be implemented; the rest have default bodies a screen overrides only for the
 * calls it handles.
 */
package unnamed;

import android.webkit.JavascriptInterface;

/**
 * 网页调用原生功能的接口: the methods a web page calls through the "AppJS2Native" object that
 * the web screens (BaseLinkActivity and its subclasses, BaseLinkFragment, YouzanFragment) add to
 * their WebView. Every screen takes the share data of its page; the other calls do nothing on a
 * screen that does not implement them.
 */
public interface JsBridge {

    @JavascriptInterface
    void OnGetShareTitle(String shareTitle);

    @JavascriptInterface
    void OnGetShareDesc(String shareDesc);

    @JavascriptInterface
    void OnGetShareUrl(String shareUrl);

    @JavascriptInterface
    void OnGetShareIcon(String shareIcon);

    /**
     * WebView calls these on its own background thread, not the main thread, so an override that
     * touches views must post its work to the main thread.
     */
    @JavascriptInterface
    default void setAudioSrc(String param) {
    }

    @JavascriptInterface
    default void appAudioPlay(String param) {
    }

    @JavascriptInterface
    default void appAudioPause(String param) {
    }

    /**
     * The default bodies return at once, so a page calling an action the hosting screen lacks sees
     * neither an effect nor an error.
     */
    @JavascriptInterface
    default void appLogin() {
    }

    /**
     * Script numbers arrive converted to the declared int parameters.
     */
    @JavascriptInterface
    default void appShareWX(int type, int atricleId) {
    }

    @JavascriptInterface
    default void appShareWXLink(String title, String desc, String icon, String url) {
    }

    @JavascriptInterface
    default void appShareWB(int type, int atricleId) {
    }

    @JavascriptInterface
    default void appShareWBLink(String title, String desc, String icon, String url) {
    }

    @JavascriptInterface
    default void appShareMoments(int type, int atricleId) {
    }

    @JavascriptInterface
    default void appShareMomentsLink(String title, String desc, String icon, String url) {
    }

    @JavascriptInterface
    default void appShareMore(int type, int atricleId) {
    }

    @JavascriptInterface
    default void appShareMoreLink(String title, String desc, String icon, String url) {
    }

    @JavascriptInterface
    default void appGratuity(int authorId, int newsId) {
    }

    @JavascriptInterface
    default void appOpenArticle(int articleId, int channelId) {
    }

    @JavascriptInterface
    default void appOpenSearch(String keyword) {
    }

    @JavascriptInterface
    default void appOpenList(String listId, String listName) {
    }

    @JavascriptInterface
    default void appOpenAblumn(int albumId, int channelId) {
    }

    @JavascriptInterface
    default void appOpenFocus(String focusId) {
    }

    @JavascriptInterface
    default void appOpenLive(int type, int hcoId, int vendorId) {
    }

    @JavascriptInterface
    default void appAddOrDelCollection(int type, int newsId) {
    }

    @JavascriptInterface
    default void appComment(int updown, int newsId) {
    }

    @JavascriptInterface
    default void appCloseWindow() {
    }

    /**
     * Many calls take a single String param whose content the page defines; the default bodies do
     * not read it.
     */
    @JavascriptInterface
    default void appRegiestSuccess(String param) {
    }

    @JavascriptInterface
    default void appUpdateUserInfo(String param) {
    }

    @JavascriptInterface
    default void appRetrievePassword(String param) {
    }

    @JavascriptInterface
    default void appCompleteRiskLevel(String param) {
    }

    @JavascriptInterface
    default void appFundSubscribe(String param) {
    }

    @JavascriptInterface
    default void appFundRedeem(String param) {
    }

    @JavascriptInterface
    default void appFundDetails(String param) {
    }

    @JavascriptInterface
    default void appRetryLoadUrl(String param) {
    }

    @JavascriptInterface
    default void appShowKeyboard(String param) {
    }

    @JavascriptInterface
    default void appSearchAuthorArticles(String key) {
    }

    @JavascriptInterface
    default void appWebRefresh() {
    }

    @JavascriptInterface
    default void appClickImg() {
    }

    @JavascriptInterface
    default void appSubscribeVchannel(String id) {
    }

    @JavascriptInterface
    default void appOpenVchannels(String id) {
    }

    @JavascriptInterface
    default void appFollow(int id) {
    }

    @JavascriptInterface
    default void appGetAuthorId(int id, String name) {
    }

    @JavascriptInterface
    default void appMoreComment(int type, int articleId) {
    }

    @JavascriptInterface
    default void appVerifyMobile(Object callBack, String phoneNumber) {
    }

    @JavascriptInterface
    default void appModifyMobile(String userName) {
    }

    @JavascriptInterface
    default void appModifyMailBox(String appModifyMailBox) {
    }

    @JavascriptInterface
    default void appOpenWebLink(String link) {
    }

    /**
     * amount arrives as a float, so a script value with more precision than a float holds is
     * rounded.
     */
    @JavascriptInterface
    default void app21Pay(String serviceId, float amount) {
    }

    @JavascriptInterface
    default void appOpenStockLink(String stockCode, String stockName) {
    }

    @JavascriptInterface
    default void appGetOptionalStocks(String stocksJsonString) {
    }

    @JavascriptInterface
    default void appStockAction(String action, String stockCode) {
    }

    @JavascriptInterface
    default void appOpenCategoryWebPage(String param) {
    }

    @JavascriptInterface
    default void appDoActionWithTargetLink(String action, String targetLink) {
    }

    @JavascriptInterface
    default void appToPlayerList(String channelId, String articleId) {
    }

    @JavascriptInterface
    default void appWebviewBannerTouch(int top, int bottom) {
    }

    @JavascriptInterface
    default void appReleaseFloatPlayer() {
    }

    @JavascriptInterface
    default void appGenerateCardShareImage(String param) {
    }
}
