package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.CategoryContentWebFragment;
import com.qualaza.epaper.fragment.YouzanFragment;
import com.qualaza.epaper.object.MenuList;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBrowser;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppConfig;
import unnamed.CryptoUtil;
import unnamed.JsBridge;
import unnamed.JsonParser;
import unnamed.PrefsManager;
import unnamed.UserSession;

/**
 * The in-app web pages against the backend stand-in. A WebView runs no script here: a page loads when the
 * screen gives its web view the right link, headers and session, and the page's calls are the bridge
 * methods, called as the page would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	private MyApplication app;

	@Before
	public void theApp() {
		app = MyApplication.getInstance();
	}

	/** The system web view an X5 web view shows the page in (no X5 core on this host). */
	static WebView pageOf(Activity activity, int id) {
		return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(id)).getView();
	}

	static String logIn() throws Exception {
		MyApplication app = MyApplication.getInstance();
		app.logout();
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		assertTrue(app.isLoggedIn());
		return PrefsManager.getInstance(app).getString("sid");
	}

	/** The sid the page's session header (USER_AUTH or USERAUTH) seals. */
	static String sidOf(String header) throws Exception {
		return new JSONObject(CryptoUtil.decrypt(header, MyApplication.getInstance())).getString("sid");
	}

	/** Forgets the activities started so far. */
	static void drain() {
		while (shadowOf(MyApplication.getInstance()).getNextStartedActivity() != null) {
		}
	}

	/** The class name of the activity started last, null if none. */
	static String started() {
		Intent next = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName().replace("com.qualaza.epaper.activity.", "");
	}

	static void idle(int millis) throws Exception {
		for (int i = 0; i < millis / 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
	}

	/** Waits (at most 10 s) until the stand-in got a request that holds part. */
	static String awaitRequest(String part) throws Exception {
		String requests = AccountJobsTest.stubRequests();
		for (int i = 0; i < 200 && !requests.contains(part); i++) {
			idle(50);
			requests = AccountJobsTest.stubRequests();
		}
		return requests;
	}

	/** The text a share offers (the system share sheet of the share stand-in). */
	static String shared() {
		Intent chooser = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void theBrowserLoadsTheLinkWithTheSessionAndTheOpeningAdEndsOnTheMainScreen() throws Exception {
		String sid = logIn();
		MenuList menuData = new MenuList();
		menuData.setList(JsonParser.parseMenus(StockJobsTest.get("/epaper/json/Android_v5.1.1.json")));
		// the opening ad, as ArticleRouter.openWebLink opens it, with the menus the main screen is to show
		Intent intent = new Intent(app, WebLink.class);
		intent.putExtra("link", "https://m.news.example/ad/spring.html");
		intent.putExtra("title", "春季特刊");
		intent.putExtra("openAD", true);
		intent.putExtra("menuData", menuData);
		WebLink web = Robolectric.buildActivity(WebLink.class, intent).setup().get();
		assertEquals("春季特刊", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebView page = pageOf(web, R.id.webview);
		assertEquals("https://m.news.example/ad/spring.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(sid, sidOf(shadowOf(page).getLastAdditionalHttpHeaders().get("USER_AUTH")));

		// the loaded ad counts for the user's points
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.news.example/ad/spring.html");
		assertTrue(awaitRequest("operation=open_ad").matches("(?s).*/point/userOperation \\{[^\n]*operation=open_ad[^\n]*sid=" + sid + ".*"));

		// closing it goes on to the main screen with the menus
		drain();
		web.findViewById(R.id.closeBt).performClick();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(menuData.getList().size(), ((MenuList) main.getSerializableExtra("menuData")).getList().size());
		assertTrue(web.isFinishing());
	}

	/** Launcher -> Start -> MainActivity -> the me tab, then a tap on its options row of that title: what it opens. */
	static Intent openMeTabRow(String title) throws Exception {
		MyApplication app = MyApplication.getInstance();
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).finish();
		Activity main = StartApp.launch(StartApp.awaitStartedActivity(app));
		StartApp.awaitTexts(main, "我的");
		StartApp.openTab(main, 4, com.qualaza.epaper.fragment.FragmentUser.class);
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView options = (android.widget.ListView) main.findViewById(R.id.settings_options_grid);
		drain();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (title.equals(((com.qualaza.epaper.object.OptionBean) options.getAdapter().getItem(i)).getTitle())) {
				options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
			}
		}
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theBrowserSharesThePageSavesALongPressedImageAndPlaysAVideoFullScreen() throws Exception {
		app.logout();
		WebLink web = (WebLink) StartApp.launch(openMeTabRow("订阅中心"));
		WebView page = pageOf(web, R.id.webview);
		assertEquals("https://m.newspaper.example/mall/000001.html", shadowOf(page).getLastLoadedUrl());
		// a page of another site gets no session header
		assertTrue(shadowOf(page).getLastAdditionalHttpHeaders() == null || shadowOf(page).getLastAdditionalHttpHeaders().isEmpty());

		// the page names what is shared, then shares
		WebLinkTest.JsBridge bridge = (WebLinkTest.JsBridge) shadowOf(page).getJavascriptInterface("AppJS2Native");
		bridge.setShareTitle("订阅中心");
		drain();
		bridge.share();
		shadowOf(Looper.getMainLooper()).idle();
		// the panel offers the page's own link under the page's share title, or the link the page names
		assertEquals("订阅中心 订阅中心 https://m.newspaper.example/mall/000001.html", shared());
		bridge.setShareUrl("https://m.newspaper.example/mall/share.html");
		drain();
		bridge.share();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订阅中心 订阅中心 https://m.newspaper.example/mall/share.html", shared());

		// the page's audio plays in the app's player, and the page is told so
		bridge.playAudio();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:show_play()", shadowOf(page).getLastLoadedUrl());

		// a long press on an image offers to save it; saved, it is in the app's image folder
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
				"https://res.newspaper.example/download/ad/spring-cover.png"));
		new File(AppConfig.imageDir, "spring-cover.png").delete();
		// (the web view's long press, as the view system delivers it)
		shadowOf(page).getOnLongClickListener().onLongClick(page);
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ShadowToast.reset();
		menu.getContentView().findViewById(R.id.item_longclicked_saveImage).performClick();
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
			idle(25);
		}
		File saved = new File(AppConfig.imageDir, "spring-cover.png");
		assertEquals("图片已保存到 " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);

		// the page's video goes full screen in landscape and back
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		View video = new View(web);
		final boolean[] hidden = {false};
		chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		FrameLayout container = (FrameLayout) web.findViewById(R.id.video_view);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(video, container.getChildAt(0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
		chrome.onHideCustomView();
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getRequestedOrientation());
		assertTrue(hidden[0]);

		// a logged-out reader logs in from the page: the page loads again with the new session
		drain();
		bridge.login();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(LoginManage.class.getName(), login.intent.getComponent().getClassName());
		LoginManage manage = AccountJobsTest.logInThrough(login.intent, "reader", "reader123");
		shadowOf(web).receiveResult(login.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		String sid = PrefsManager.getInstance(app).getString("sid");
		assertEquals("https://m.newspaper.example/mall/000001.html?sid=" + sid, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void thePageOfAnAdOpensArticlesAlbumsLivesListsAndSearchesAndKeepsStocks() throws Exception {
		String sid = logIn();
		UserSession.getInstance(app).removeFavorite("300005");
		AdLink ad = openAd();
		idle(200);
		WebView page = pageOf(ad, R.id.webview);
		assertEquals("https://a.paper-portal.example/fund/special.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(sid, sidOf(shadowOf(page).getLastAdditionalHttpHeaders().get("USERAUTH")));

		JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("AppJS2Native");
		drain();
		bridge.appOpenArticle(1203, 7);
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(ContentTest.class.getName(), article.getComponent().getClassName());
		assertEquals(1203, article.getIntExtra("articleid", 0));
		assertEquals(7, article.getIntExtra("catid", 0));
		bridge.appOpenAblumn(88, 7);
		assertEquals("Album", started());
		bridge.appOpenLive(1, 301, 7);
		assertEquals("LiveVideoActivity", started());
		bridge.appOpenList("https://app.newsportal.example/epaper/json/column/market.json", "市场要闻");
		assertEquals("StockMarketCommonListActivity", started());
		bridge.appOpenSearch("光伏");
		assertEquals("Search", started());

		// a stock added on the page is in the user's list on the server, and removed again
		bridge.appStockAction("add", "300005");
		assertTrue(UserSession.getInstance(app).isFavorite("300005"));
		assertTrue(StockJobsTest.awaitServer("/stockapi/optionalStockList?sid=" + sid, "300005").contains("星桥科技"));
		bridge.appStockAction("del", "300005");
		assertFalse(UserSession.getInstance(app).isFavorite("300005"));
		for (int i = 0; i < 100 && StockJobsTest.get("/stockapi/optionalStockList?sid=" + sid).contains("300005"); i++) {
			idle(50);
		}
		assertFalse(StockJobsTest.get("/stockapi/optionalStockList?sid=" + sid).contains("300005"));

		// the page shares a link, pays (no WeChat here: the user is told) and reloads itself
		bridge.appShareMoreLink("基金专题", "精选基金", "https://a.paper-portal.example/fund/icon.png", "https://a.paper-portal.example/fund/special.html");
		assertEquals("基金专题 精选基金 https://a.paper-portal.example/fund/special.html", shared());
		ShadowToast.reset();
		bridge.app21Pay("consult-1", 9.9f);
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		bridge.appWebRefresh();
		assertEquals("https://a.paper-portal.example/fund/special.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).wasClearHistoryCalled());

		bridge.appCloseWindow();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void anAdPageLoadsAgainWithTheSessionOfTheLoginItAskedFor() throws Exception {
		app.logout();
		AdLink ad = openAd();
		WebView page = pageOf(ad, R.id.webview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drain();
		((JsBridge) shadowOf(page).getJavascriptInterface("AppJS2Native")).appLogin();
		ShadowActivity.IntentForResult login = shadowOf(ad).getNextStartedActivityForResult();
		LoginManage manage = AccountJobsTest.logInThrough(login.intent, "reader", "reader123");
		shadowOf(ad).receiveResult(login.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertEquals(PrefsManager.getInstance(app).getString("sid"), sidOf(shadowOf(page).getLastAdditionalHttpHeaders().get("USERAUTH")));
	}

	@Test
	public void anUnknownStockActionOfAPageIsRefusedAndTheListKept() throws Exception {
		String sid = logIn();
		AdLink ad = openAd();
		JsBridge bridge = (JsBridge) shadowOf(pageOf(ad, R.id.webview)).getJavascriptInterface("AppJS2Native");
		bridge.appStockAction("add", "600002");
		StockJobsTest.awaitServer("/stockapi/optionalStockList?sid=" + sid, "600002");
		bridge.appStockAction("top", "600002");
		awaitRequest("action=top");
		assertTrue(StockJobsTest.get("/stockapi/optionalStockList?sid=" + sid).contains("600002"));
	}

	@Test
	public void aHelpPageSendsALoggedOutUserToTheLoginAndTakesTheLoginItMade() throws Exception {
		app.logout();
		// the tip screen's help, as CostSelecteActivity opens it
		Intent intent = new Intent(app, HelpLink.class);
		intent.putExtra("link", "https://app.epaper.example/epaper/html/help_award.html");
		HelpLink help = Robolectric.buildActivity(HelpLink.class, intent).setup().get();
		WebView page = pageOf(help, R.id.webview);
		assertEquals("https://app.epaper.example/epaper/html/help_award.html", shadowOf(page).getLastLoadedUrl());
		JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("AppJS2Native");

		// logging in, paying and tipping all ask a logged-out user to log in first
		drain();
		bridge.appLogin();
		bridge.app21Pay("consult-1", 9.9f);
		bridge.appGratuity(1203, 7);
		ShadowActivity.IntentForResult login = null;
		for (int i = 0; i < 3; i++) {
			login = shadowOf(help).getNextStartedActivityForResult();
			assertEquals(LoginManage.class.getName(), login.intent.getComponent().getClassName());
			assertTrue(login.intent.getBooleanExtra("fromWeblink", false));
			assertEquals(BaseLinkActivity.REQUEST_LOGIN, login.requestCode);
		}
		// the login comes back to the page, which loads again (and forgets the page before)
		LoginManage manage = AccountJobsTest.logInThrough(login.intent, "reader", "reader123");
		shadowOf(help).receiveResult(login.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(page).wasClearHistoryCalled());

		// the page's own login form: the user it logged in is the app's user, and the page closes
		bridge.appRegiestSuccess(StockJobsTest.get("/user/loginV2?username=reader&password=reader123"));
		assertTrue(app.isLoggedIn());
		assertEquals("reader", app.getLoginUser().getUserName());
		assertEquals(1, shadowOf(help).getResultCode());
		assertEquals("reader", shadowOf(help).getResultIntent().getStringExtra("userName"));
		assertTrue(help.isFinishing());

		// logged in, a tip opens the amounts for the article
		HelpLink again = Robolectric.buildActivity(HelpLink.class, intent).setup().get();
		drain();
		((JsBridge) shadowOf(pageOf(again, R.id.webview)).getJavascriptInterface("AppJS2Native")).appGratuity(1203, 7);
		assertEquals("CostSelecteActivity", started());
	}

	/** An ad on the app's own site, as the fund list's banner opens it. */
	private AdLink openAd() {
		Intent intent = new Intent(app, AdLink.class);
		intent.putExtra("link", "https://a.paper-portal.example/fund/special.html");
		return Robolectric.buildActivity(AdLink.class, intent).setup().get();
	}

	/** The shop (WebLinkYZ) as the me tab opens it, with its fragment's browser. */
	static YouzanBrowser openShop() {
		Intent intent = new Intent(MyApplication.getInstance(), WebLinkYZ.class);
		intent.putExtra("url", "https://m.newspaper.example/mall/000001.html");
		WebLinkYZ shop = Robolectric.buildActivity(WebLinkYZ.class, intent).setup().get();
		YouzanFragment fragment = (YouzanFragment) shop.getSupportFragmentManager().findFragmentById(R.id.placeholder);
		return fragment.getBrowser();
	}

	static YouzanBrowser.PageBridge shopPage(YouzanBrowser browser) {
		return (YouzanBrowser.PageBridge) shadowOf(browser).getJavascriptInterface("YouzanJSBridge");
	}

	static String awaitToken(YouzanBrowser browser) throws Exception {
		for (int i = 0; i < 400 && browser.getToken() == null; i++) {
			idle(25);
		}
		assertNotNull(browser.getToken());
		return browser.getToken().getAccessToken();
	}

	@Test
	public void theShopSignsTheAppsUserInWithTheServersTokenAndHearsBuyAndCart() throws Exception {
		String sid = logIn();
		YouzanBrowser browser = openShop();
		assertEquals("https://m.newspaper.example/mall/000001.html", shadowOf(browser).getLastLoadedUrl());

		// the shop asks for the user: the app's user signs in with the token the server keeps for the user
		shopPage(browser).authorize(true);
		String token = awaitToken(browser);
		assertTrue(awaitRequest("/youpin/login").matches("(?s).*GET api.news.example/youpin/login \\{[^\n]*sid=" + sid + ".*"));
		assertEquals(new JSONObject(StockJobsTest.get("/youpin/login?sid=" + sid)).getJSONObject("data").getString("access_token"), token);
		assertEquals(token, YouzanSDK.getToken().getAccessToken());

		// buying and the cart reach the screen; the shared page is the shop's
		shopPage(browser).buyNow();
		shopPage(browser).addUp();
		shopPage(browser).paymentFinished();
		((JsBridge) shadowOf(browser).getJavascriptInterface("AppJS2Native")).OnGetShareTitle("21优品");
		drain();
		((Activity) browser.getContext()).findViewById(R.id.shareBt).performClick();
		assertEquals("21优品 21优品 https://m.newspaper.example/mall/000001.html", shared());
		assertFalse(((Activity) browser.getContext()).isFinishing());
	}

	@Test
	public void aLoggedOutShopperLogsInOrBrowsesAsAGuestAndAFailedPageShowsTheNoNetworkPage() throws Exception {
		app.logout();
		YouzanBrowser browser = openShop();
		drain();
		shopPage(browser).authorize(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LoginManage", started());

		shopPage(browser).authorize(false);
		assertTrue(awaitToken(browser).startsWith("guest"));

		shadowOf(browser).getWebViewClient().onReceivedError(browser, -2, "net::ERR_INTERNET_DISCONNECTED",
				"https://m.newspaper.example/mall/000001.html");
		assertEquals("file:///android_asset/404.html", shadowOf(browser).getLastLoadedUrl());
		assertTrue(shadowOf(browser).wasClearHistoryCalled());

		// a page whose certificate is not valid stays closed, even when the notice is confirmed
		final boolean[] proceeded = new boolean[1];
		shadowOf(browser).getWebViewClient().onReceivedSslError(browser, new SslErrorHandler() {
			@Override
			public void proceed() {
				proceeded[0] = true;
			}
		}, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(proceeded[0]);
	}

	@Test
	public void aPageOpensTabbedPagesFromItsMenuAndTheirPagesCallTheApp() throws Exception {
		String sid = logIn();
		AdLink ad = openAd();
		String menu = "{\"menus\":[{\"id\":71,\"name\":\"识库\",\"type\":\"link\",\"url\":\"https://a.paper-portal.example/knowledge/\"},"
				+ "{\"id\":72,\"name\":\"研报\",\"type\":\"link\",\"url\":\"https://a.paper-portal.example/report/\"}]}";
		drain();
		((JsBridge) shadowOf(pageOf(ad, R.id.webview)).getJavascriptInterface("AppJS2Native")).appOpenCategoryWebPage(CryptoUtil.encrypt(menu, app));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CategoryWebPageActivity.class.getName(), next.getComponent().getClassName());

		CategoryWebPageActivity tabs = Robolectric.buildActivity(CategoryWebPageActivity.class, next).setup().get();
		List<String> texts = StartApp.awaitTexts(tabs, "研报");
		assertTrue(texts.toString(), texts.contains("识库") && texts.contains("研报"));
		CategoryContentWebFragment first = null;
		for (Fragment fragment : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CategoryContentWebFragment && first == null) {
				first = (CategoryContentWebFragment) fragment;
			}
		}
		WebView page = (WebView) first.getView().findViewById(R.id.webview);
		for (int i = 0; i < 100 && shadowOf(page).getLastLoadedUrl() == null; i++) {
			idle(25);
		}
		assertEquals("https://a.paper-portal.example/knowledge/", shadowOf(page).getLastLoadedUrl());
		assertEquals(sid, sidOf(shadowOf(page).getLastAdditionalHttpHeaders().get("USERAUTH")));

		// the tab's page opens an article; without the network it shows the no-network page, and its retry
		// loads the tab's page again
		drain();
		first.appOpenArticle(1203, 7);
		assertEquals("ContentTest", started());
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_INTERNET_DISCONNECTED", "https://a.paper-portal.example/knowledge/");
		assertEquals("file:///android_asset/404.html", shadowOf(page).getLastLoadedUrl());
		first.appRetryLoadUrl(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://a.paper-portal.example/knowledge/", shadowOf(page).getLastLoadedUrl());

		// a stock the tab's page adds is in the user's list, and one it removes is not
		first.appStockAction("add", "300006");
		assertTrue(UserSession.getInstance(app).getStockCodes().contains("300006"));
		first.appStockAction("del", "300006");
		assertFalse(UserSession.getInstance(app).getStockCodes().contains("300006"));

		// a logged-out user is sent to the login
		app.logout();
		first.appLogin();
		assertEquals("LoginManage", started());
	}
}
