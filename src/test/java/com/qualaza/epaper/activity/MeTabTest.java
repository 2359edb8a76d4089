/*
 * Robolectric tests of the main screen's fifth tab, each starting logged out. openMeTab runs the
 * launcher through to the main screen, waits for the stored market link and opens the tab; the
 * tests then follow its rows into login, collections, orders, shop, messages and history. Results
 * between screens are passed on by hand with receiveResult, since Robolectric does not deliver
 * activity results on its own. Server state is checked through the recorded requests or, for
 * collections, by reading the favourite list from the local server directly.
 */
package com.qualaza.epaper.activity;

import static com.qualaza.epaper.activity.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.widget.NavTabIndicator;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The "me" tab of the main screen, reached from the launcher: the login entry for a logged-out user,
 * the login through LoginManage and Login, the user's name and points, and the lists below it
 * (collections with delete by swiping, orders).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	private Application app;

	@Before
	public void loggedOut() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts logged out, whatever the previous test left behind.
		MyApplication.getInstance().logout();
	}

	/** Launcher -> Start -> MainActivity, then the "me" tab (the fifth). */
	private Activity openMeTab() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity start = launch(launcher);
		Intent main = StartApp.awaitStartedActivity(app);
		start.finish();
		Activity mainActivity = launch(main);
		// Waiting for the tab's label ensures the main screen has drawn its tabs.
		StartApp.awaitTexts(mainActivity, "我的");
		// the tab's shop and forum rows follow the links the main screen stores from its start-up config
		for (int i = 0; i < 400 && unnamed.PrefsManager.getInstance(app).getString("market").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Index 4 is the fifth tab, and openTab is told to expect FragmentUser there.
		StartApp.openTab(mainActivity, 4, com.qualaza.epaper.fragment.FragmentUser.class);
		shadowOf(Looper.getMainLooper()).idle();
		return mainActivity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same depth-first, whole-text search as in LiveJobsTest, but returning a plain View.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list's rows as drawn (the pull header left out), once the server's answer is in. */
	private static ListAdapter awaitRows(ListView list) throws Exception {
		// The returned adapter is the live one, so later counts see deletions. It waits up to 10 s
		// and may still return an empty adapter.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < 400 && adapter.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return adapter;
	}

	@Test
	public void aLoggedOutUserLogsInFromTheMeTabAndSeesNameAndPoints() throws Exception {
		Activity main = openMeTab();
		// Logged out, the name row shows the login prompt.
		assertEquals(app.getString(R.string.my_text_login), text(main, R.id.userNameView));

		main.findViewById(R.id.loginLayout).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The chooser is started with fromFragmentUser set to true.
		assertEquals(LoginManage_NAME, chooser.getComponent().getClassName());
		assertTrue(chooser.getBooleanExtra("fromFragmentUser", false));
		Activity loginManage = launch(chooser);

		// WeChat and Sina go through their stand-ins, which sign nobody in
		loginManage.findViewById(R.id.ll_wechat).performClick();
		assertEquals("目前您的微信版本过低或未安装微信，需要安装微信才能使用", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100);
		loginManage.findViewById(R.id.ll_sina).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您取消了登录", ShadowToast.getTextOfLatestToast());
		// Neither of the two outside login paths signs anyone in.
		assertFalse(MyApplication.getInstance().isLoggedIn());

		// the app's own account goes to Login
		loginManage.findViewById(R.id.ll_21).performClick();
		Intent loginIntent = shadowOf(loginManage).getNextStartedActivity();
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		Login login = (Login) launch(loginIntent);
		AccountJobsTest.logIn(login, "reader", "reader123");
		// Login's result is handed to LoginManage by hand, which finishes; its own result then
		// goes to the main screen, whose tab shows the name.
		shadowOf(loginManage).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(loginManage.isFinishing());
		shadowOf(main).receiveResult(chooser, shadowOf(loginManage).getResultCode(), shadowOf(loginManage).getResultIntent());
		assertEquals("reader", text(main, R.id.userNameView));

		// a logged-in user opening the app sees the points the server keeps
		Activity again = openMeTab();
		// The points come from /point/userPoint on the second open; the request log is appended to
		// the failure message.
		List<String> texts = StartApp.awaitTexts(again, "120 分");
		assertTrue(texts.toString() + StartApp.stubRequests(), texts.contains("120 分"));
		assertTrue(texts.toString(), texts.contains("reader"));
		assertTrue(StartApp.stubRequests().contains("/point/userPoint"));

		// logged in, the header opens the profile, whose logout the tab shows
		again.findViewById(R.id.loginLayout).performClick();
		Intent profile = shadowOf(again).getNextStartedActivity();
		assertEquals(UserCenter.class.getName(), profile.getComponent().getClassName());
		Activity center = launch(profile);
		center.findViewById(R.id.logoutBt).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The logout runs after the dialog's positive button is clicked and the looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the result code goes back to the tab, which falls back to the login prompt.
		shadowOf(again).receiveResult(profile, shadowOf(center).getResultCode(), null);
		assertFalse(MyApplication.getInstance().isLoggedIn());
		assertEquals(app.getString(R.string.my_text_login), text(again, R.id.userNameView));
	}

	@Test
	public void theMeTabListsCollectionsToDeleteBySwipingAndOrders() throws Exception {
		// Logged in before the tab opens, so the collections row opens the list instead of login.
		Login login = AccountJobsTest.openLogin();
		AccountJobsTest.logIn(login, "reader", "reader123");
		Activity main = openMeTab();

		main.findViewById(R.id.setting_item_collection).performClick();
		Activity collections = launch(shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) collections.findViewById(R.id.pull2listview);
		ListAdapter rows = awaitRows(list);
		int count = rows.getCount();
		assertTrue(count > 0);
		View first = null;
		String title = "";
		// Takes the first row whose title is not empty; rows without a title are skipped.
		for (int i = 0; i < count && title.length() == 0; i++) {
			first = rows.getView(i, null, list);
			title = ((TextView) first.findViewById(R.id.titleView)).getText().toString();
		}
		assertTrue(title.length() > 0);
		// the row's menu, shown by swiping, deletes it here and on the server
		find(first, "删除").performClick();
		// The row disappears from the same adapter at once.
		assertEquals(count - 1, rows.getCount());
		String sid = unnamed.PrefsManager.getInstance(app).getString("sid");
		String kept = "";
		// Reads the server's list with the user's sid until the title is gone, up to 200 rounds of
		// 25 ms; i == 0 forces the first read, since kept starts empty and cannot contain the
		// title.
		for (int i = 0; i < 200 && (i == 0 || kept.contains(title)); i++) {
			Thread.sleep(25);
			kept = new java.util.Scanner(new java.net.URL("http://127.0.0.1/favourite/index?sid=" + sid).openStream(),
					"UTF-8").useDelimiter("\\A").next();
		}
		assertFalse(kept, kept.contains(title));

		// the orders are behind the first entry of the options list
		ListView options = (ListView) main.findViewById(R.id.settings_options_grid);
		// Row 0 of the options list opens the orders.
		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
		Activity orders = launch(shadowOf(main).getNextStartedActivity());
		ListView orderList = (ListView) orders.findViewById(R.id.pulltolistview);
		ListAdapter orderRows = awaitRows(orderList);
		View order = orderRows.getView(0, null, orderList);
		assertTrue(find(order, "数字报年度订阅") != null);
		// a tapped order opens its page
		orderList.performItemClick(order, 1, 1);
		Intent page = shadowOf(orders).getNextStartedActivity();
		assertEquals(WebLink.class.getName(), page.getComponent().getClassName());
		// The page link ends with the order detail path and the order's number.
		assertTrue(page.getStringExtra("link").endsWith("/order/detail.html?orderNo=202612010001"));
	}

	@Test
	public void theMeTabShowsTheShopAndForumRowsAndTheShopOpens() throws Exception {
		Activity main = openMeTab();
		ListView options = (ListView) main.findViewById(R.id.settings_options_grid);
		List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Items are OptionBeans, whose titles are gathered so the shop row is found by title
			// rather than by a fixed index.
			titles.add(((com.qualaza.epaper.object.OptionBean) options.getAdapter().getItem(i)).getTitle());
		}
		assertTrue(titles.toString(), titles.contains("品牌论坛"));
		int shop = titles.indexOf("21优品");
		options.performItemClick(options.getAdapter().getView(shop, null, options), shop, shop);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WebLinkYZ.class.getName(), opened.getComponent().getClassName());
		// The shop row opens WebLinkYZ with the stored market link as its url extra.
		assertEquals("https://m.newspaper.example/mall/000001.html", opened.getStringExtra("url"));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLogsTheUserOutOfTheMeTab() throws Exception {
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		// The sid is replaced with one the server does not know; the tab's start-up request sends
		// it, and the answer logs the user out.
		unnamed.PrefsManager.getInstance(app).putString("sid", "0000expired0000");
		Activity main = openMeTab();
		for (int i = 0; i < 400 && MyApplication.getInstance().isLoggedIn(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertFalse(MyApplication.getInstance().isLoggedIn());
		assertTrue(StartApp.stubRequests().contains("sid=0000expired0000"));
		main.findViewById(R.id.setting_item_collection).performClick();
		// Logged out, the collections row leads to LoginManage instead.
		assertEquals(LoginManage_NAME, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMessageEntryKeepsItsUnreadMarkUntilTheMessagesAreOpened() throws Exception {
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		// what the app's start leaves when the server says a message is unread (MyApplication.fetchMessageReddot)
		unnamed.RedDotManager.showMessageRedDot(app);
		Activity main = openMeTab();
		cn.bingoogolapple.badgeview.BGABadgeTextView messages =
				(cn.bingoogolapple.badgeview.BGABadgeTextView) main.findViewById(R.id.setting_item_qa);
		assertTrue(messages.isShowBadge());

		// Opening the message center clears the badge and the stored dot and informs the server;
		// the badge is polled for up to 10 s.
		messages.performClick();
		assertEquals(MessageCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		for (int i = 0; i < 400 && messages.isShowBadge(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertFalse(messages.isShowBadge());
		assertFalse(unnamed.RedDotManager.hasRedDot(app, "myMessage"));
		assertTrue(StartApp.stubRequests().contains("/message/updateUserMessageTips"));
	}

	@Test
	public void historyShowsTheReadArticlesOfTheLocalStoreOrItsTip() throws Exception {
		Activity main = openMeTab();
		main.findViewById(R.id.setting_item_history).performClick();
		Intent history = shadowOf(main).getNextStartedActivity();
		// No history is stored yet, so the empty tip shows.
		Activity empty = launch(history);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tip_comment).getVisibility());
		assertEquals("暂无浏览记录", text(empty, R.id.tipView));

		java.util.ArrayList<com.qualaza.epaper.object.Article> read = new java.util.ArrayList<com.qualaza.epaper.object.Article>();
		com.qualaza.epaper.object.TextArticle article = new com.qualaza.epaper.object.TextArticle();
		article.setId(1002);
		article.setTitle("港口吞吐量连续三月回升");
		read.add(article);
		// Stored under the history key the screen reads; launching the same intent again then
		// lists the article.
		unnamed.AppCache.getInstance().put(read, unnamed.AppConfig.HISTORY_RECORDS_KEY);
		Activity listed = launch(history);
		ListView list = (ListView) listed.findViewById(R.id.pulltolistview);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(find(row, "港口吞吐量连续三月回升") != null);
		// Row 0 is the stored article, and the tap passes it on as the article extra.
		list.performItemClick(row, 0, 0);
		Intent opened = shadowOf(listed).getNextStartedActivity();
		assertEquals(1002, ((com.qualaza.epaper.object.Article) opened.getSerializableExtra("article")).getId());
	}

	/**
	 * The class name is kept as a string and compared with the started components' class names.
	 */
	private static final String LoginManage_NAME = "com.qualaza.epaper.activity.LoginManage";
}
