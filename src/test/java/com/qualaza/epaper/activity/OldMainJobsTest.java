/*
 * Drives the older main screens, Main and Main1, under Robolectric against a local stub server,
 * and asserts what they show, which screens they start and which requests reach the server. Every
 * test starts from the state oldMenusKept builds: the user is logged out, the menu config is
 * fetched and cached at MenuList.CACHE_FILE_PATH, and today's issue file is deleted. Loads run off
 * the main thread, so the helpers poll: they sleep, idle the main looper and repeat until the
 * expected text, toast or request appears. Requests are matched only in the part of the server log
 * written after logStart, so requests from earlier tests never count.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.CommonNewsFragment;
import com.qualaza.epaper.fragment.HomeFragment;
import com.qualaza.epaper.fragment.LeftFragment;
import com.qualaza.epaper.fragment.NewspaperListFragment;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.HomeData;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.User;
import com.qualaza.epaper.service.DownloadService;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The older main screen: Main, which DownloadService's notification opens, and Main1, with their
 * sliding menus (the columns on the left, the user's entries on the right), the home page and the column
 * lists of the older menu config, against the backend stand-in (OldMainRoutes).
 */
@RunWith(RobolectricTestRunner.class)
public class OldMainJobsTest {

	private Application app;
	/** Today as the paper's titles write it, and as its issues are named. */
	private String day;
	/**
	 * Used as the issue's newsDate extra; with its dashes removed it also forms the issue's path
	 * on the server.
	 */
	private String today;
	/** The lines of the stand-in's request log before the test. */
	private int logStart;

	@Before
	public void oldMenusKept() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Taken before the config fetch below, so requests() also includes that fetch.
		logStart = lines(StartApp.stubRequests());
		day = new SimpleDateFormat("M月d日").format(Calendar.getInstance().getTime());
		today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		// logged out (which clears the cache), then the older menu config as the splash keeps it (Start.getMenu)
		MyApplication.getInstance().logout();
		MenuList menus = new MenuList();
		// The config is served over HTTP by the stub and parsed by JsonUtil; the list is set and
		// marked updated before it is saved, so Main reads the cached, updated list instead of
		// fetching its own.
		menus.setList(JsonUtil.getMenuList(get("/iPaper/config/Android_v2.json")));
		menus.setDataUpdated();
		FileIOUtil.saveObject2File(menus, MenuList.CACHE_FILE_PATH);
		// today's issue not read yet
		FileIOUtil.deleteFile(FileIOUtil.getNewspaperPath(today));
	}

	@Test
	public void downloadNotificationOpensMainOnTheHomePageAndColumns() throws Exception {
		// A blank Newspaper is enough for DownloadService to post its notification; only the
		// notification's content intent is used here.
		Intent download = new Intent(app, DownloadService.class);
		download.putExtra("newspaper", new Newspaper());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// Notification id 0 is the one the service posted.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		Intent older = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), older.getComponent().getClassName());

		// The saved intent itself is launched, so Main opens exactly as the notification would
		// open it.
		Activity main = StartApp.launch(older);
		// the home page: three top photos, then the headlines and the news
		List<String> texts = StartApp.awaitTexts(main, day + "时论第1篇");
		assertTrue(texts.toString(), texts.contains(day + "头版第1篇"));
		assertTrue(texts.toString(), texts.contains(day + "国际第2篇"));
		assertTrue(requests().contains("app.newsroom.example/iPaper/api/column/news.json"));
		// the left menu lists the columns
		main.findViewById(R.id.head_layout_showLeft).performClick();
		texts = StartApp.visibleTexts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("要闻", "电子报", "图片", "财经", "订阅")));
	}

	@Test
	public void leftMenuSwitchesTheColumnOrOpensItsScreen() throws Exception {
		Activity main = openMain();
		main.findViewById(R.id.head_layout_showLeft).performClick();
		// Position 0 of this grid is 要闻 and position 6 is the 订阅 link; the clicks below depend on
		// this order of the cached config.
		AdapterView<?> columns = (AdapterView<?>) main.findViewById(R.id.gridView);
		// 财经: the fifth page of the center, its list from the column's api
		click(columns, 5);
		String texts = awaitShown(main, day + "财经第1篇");
		assertTrue(texts, texts.contains(day + "财经第3篇"));
		// Grid position 5 lands on pager page 4: the grid counts every column, but not every
		// column has a center page.
		assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_list)).getCurrentItem());
		// The log writes each request's parameters after its path in braces, so this checks that
		// the first page was requested.
		assertTrue(requests().contains("app.newsroom.example/iPaper/api/column/finance.json {page=1}"));
		// an article of the list opens in the reader
		AdapterView<?> list = listOf(main, day + "财经第1篇");
		// Position 1 is the first article; the list has one extra row before its articles, as the
		// 20 + 2 count in the load-more test also shows.
		click(list, 1);
		// Each call takes the next started intent off the queue, so the checks must follow the
		// order of the clicks.
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals(Content.class.getName(), reader.getComponent().getClassName());
		assertEquals(day + "财经第1篇", ((Article) reader.getSerializableExtra("article")).getTitle());
		assertEquals("财经", reader.getStringExtra("categoryName"));

		// the special, the link and the paper open their screens
		click(columns, 3);
		Intent special = shadowOf(app).getNextStartedActivity();
		assertEquals(Special.class.getName(), special.getComponent().getClassName());
		assertEquals("专题", ((Menu) special.getSerializableExtra("menu")).getName());
		click(columns, 6);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(WebLink.class.getName(), link.getComponent().getClassName());
		assertEquals("http://m.news.example/subscribe/", link.getStringExtra("link"));
		// the paper: the user picks an issue in the past issues, which then shows page by page
		click(columns, 1);
		// The paper's issue list is started for a result, so its intent is read from the
		// for-result queue and not from getNextStartedActivity.
		Intent issues = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(NewspaperList.class.getName(), issues.getComponent().getClassName());
		// Answers as NewspaperList would with READ and today's date; Main then loads that issue
		// and shows it page by page.
		shadowOf(main).receiveResult(issues, NewspaperListFragment.READ, new Intent().putExtra("newsDate", today));
		List<String> pages = StartApp.awaitTexts(main, "头版");
		assertTrue(pages.toString(), pages.contains(day + "头版第2篇"));
		assertTrue(requests().contains("app.epaper.example/iPaper/api/" + today.replace("-", "") + "/epaper.json"));
	}

	@Test
	public void rightMenuEntriesReachTheirScreensAndSwitchNightMode() throws Exception {
		Activity main = openMain();
		main.findViewById(R.id.head_layout_showRight).performClick();
		assertTrue(StartApp.visibleTexts(main.getWindow().getDecorView()).contains("点击登录"));
		main.findViewById(R.id.loginLayout).performClick();
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		AdapterView<?> entries = (AdapterView<?>) main.findViewById(R.id.right_listview);
		click(entries, 0);
		assertEquals(Search.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(entries, 1);
		assertEquals("http://mkt.news.example/wap/", shadowOf(app).getNextStartedActivity().getStringExtra("link"));
		click(entries, 3);
		assertEquals(Setting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(entries, 4);
		Intent copyright = shadowOf(app).getNextStartedActivity();
		assertEquals(WebLink.class.getName(), copyright.getComponent().getClassName());
		assertEquals("版权声明", copyright.getStringExtra("title"));

		// night mode: kept, the screen darkened, the entry offers the day mode; and back
		boolean night = MyApplication.getInstance().isNightStyle();
		click(entries, 2);
		assertEquals(!night, MyApplication.getInstance().isNightStyle());
		// Starting in day mode, the first tap gives an overlay alpha of 200 and the entry then
		// offers 日间模式; starting in night mode, the overlay alpha is 0.
		assertEquals(night ? 0 : 200, main.findViewById(R.id.nightLayout).getBackground().getAlpha());
		assertTrue(StartApp.visibleTexts(entries).contains(night ? "夜间模式" : "日间模式"));
		// The second tap restores the stored mode, so the test leaves the mode as it found it.
		click(entries, 2);
		assertEquals(night, MyApplication.getInstance().isNightStyle());
		assertTrue(StartApp.visibleTexts(entries).contains(night ? "日间模式" : "夜间模式"));
	}

	@Test
	public void main1OpensOnItsColumnsAndReadsThePickedIssue() throws Exception {
		// the intent the splash built for it (Start: "menuData")
		Intent intent = new Intent(app, Main1.class);
		// The MenuList cached by the setup is passed as the extra, as the splash does it.
		intent.putExtra("menuData", (MenuList) FileIOUtil.readObjectFromFile(MenuList.CACHE_FILE_PATH));
		Activity main1 = StartApp.launch(intent);
		// it opens with its left menu out, on the home page
		List<String> texts = StartApp.awaitTexts(main1, day + "时论第1篇");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("要闻", "电子报", "图片", "财经")));
		AdapterView<?> columns = (AdapterView<?>) main1.findViewById(R.id.gridView);
		// 图片: the second page of the center (the paper and the links have none)
		click(columns, 2);
		// Position 2 is page 1, because the paper at position 1 has no center page.
		assertEquals(1, ((ViewPager) main1.findViewById(R.id.vp_list)).getCurrentItem());
		assertTrue(awaitShown(main1, "城市夜景").contains("春耕时节"));

		// 电子报 lets the user pick an issue, and the picked one shows page by page
		click(columns, 1);
		// As in Main, the paper is picked through a for-result start and answered with READ and
		// today's date.
		Intent list = shadowOf(main1).getNextStartedActivityForResult().intent;
		assertEquals(NewspaperList.class.getName(), list.getComponent().getClassName());
		shadowOf(main1).receiveResult(list, NewspaperListFragment.READ, new Intent().putExtra("newsDate", today));
		texts = StartApp.awaitTexts(main1, "头版");
		assertTrue(texts.toString(), texts.contains(day + "头版第2篇"));
		assertTrue(requests().contains("app.epaper.example/iPaper/api/" + today.replace("-", "") + "/epaper.json"));
	}

	@Test
	public void aColumnLoadsMoreAndTheKeptPagesShowOffline() throws Exception {
		// offline with nothing kept: the home page says so
		setNetwork(false);
		StartApp.launch(new Intent(app, Main.class));
		awaitToast("没有可用的网络连接");
		setNetwork(true);

		Activity main = openMain();
		main.findViewById(R.id.head_layout_showLeft).performClick();
		click((AdapterView<?>) main.findViewById(R.id.gridView), 5);
		awaitShown(main, day + "财经第1篇");
		// 30 articles: a first page of 20, then "查看更多" loads the last 10 and is gone
		AdapterView<?> list = listOf(main, day + "财经第1篇");
		// 20 articles plus the extra row before them and the 查看更多 footer.
		assertEquals(20 + 2, list.getCount());
		// The footer is the adapter's last row; the view is built from the adapter, so a click on
		// it runs the adapter's own listener.
		View more = ((ListView) list).getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("查看更多", ((TextView) more).getText().toString());
		more.performClick();
		// Polls for up to 400 × 25 ms = 10 s until the second page's 10 articles are in.
		for (int i = 0; i < 400 && list.getCount() != 30 + 2; i++) {
			idle(25);
		}
		assertEquals(30 + 2, list.getCount());
		assertTrue(requests().contains("app.newsroom.example/iPaper/api/column/finance.json {page=2}"));
		// With all 30 of the 30 articles loaded there is no further page, so the footer is hidden.
		assertEquals(View.GONE, more.getVisibility());

		// offline, another Main shows the kept home page and column without asking the server
		for (int i = 0; i < 400 && !FileIOUtil.fileISExists(HomeData.CACHE_FILE_PATH); i++) {
			idle(25);
		}
		// the first screen's loads (a load-more the list starts itself) are all in before it goes offline
		String log = StartApp.stubRequests();
		// Waits at least four rounds of 250 ms, then until the log stays the same for one round,
		// for at most 40 rounds (10 s), so late loads are not counted as offline requests.
		for (int i = 0; i < 40 && (i < 4 || !log.equals(StartApp.stubRequests())); i++) {
			log = StartApp.stubRequests();
			idle(250);
		}
		setNetwork(false);
		// From here on requests() returns only what the offline screen asks for.
		logStart = lines(StartApp.stubRequests());
		Activity offline = openMain();
		assertTrue(StartApp.visibleTexts(offline.getWindow().getDecorView()).contains(day + "时论第1篇"));
		offline.findViewById(R.id.head_layout_showLeft).performClick();
		click((AdapterView<?>) offline.findViewById(R.id.gridView), 5);
		assertTrue(awaitShown(offline, day + "财经第1篇").contains(day + "财经第3篇"));
		String after = requests();
		// Offline, the column came from its kept pages; any column request would prove otherwise.
		assertFalse(after, after.contains("/iPaper/api/column/"));
	}

	@Test
	public void rightMenuShowsTheUserAndAnExpiredSessionLogsOut() throws Exception {
		// logged in as Login does it
		User user = (User) JsonUtil.getUserInfo(post("/user/loginV2", "username=reader&password=reader123&dosubmit=1"));
		MyApplication.getInstance().setLoginInfo(user);
		Activity main = openMain();
		main.findViewById(R.id.head_layout_showRight).performClick();
		// Opening the right menu starts the user-info request; waiting for it in the log lets its
		// answer arrive before the texts are read.
		for (int i = 0; i < 400 && !requests().contains("apps.epaper.example/user/userinfo"); i++) {
			idle(25);
		}
		List<String> texts = StartApp.visibleTexts(main.findViewById(R.id.right_frame));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("reader", "点击查看详情")));
		assertTrue(MyApplication.getInstance().isLogin());
		main.findViewById(R.id.loginLayout).performClick();
		// A logged-in user's entry opens UserCenter instead of Login.
		assertEquals(UserCenter.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a session the server does not know any more: the next start logs the user out
		user.setSid("0123456789abcdef0123456789abcdef");
		MyApplication.getInstance().setLoginInfo(user);
		Activity again = openMain();
		// The logout happens when the server's answer to the new Main arrives, so the login state
		// is polled for up to 10 s.
		for (int i = 0; i < 400 && MyApplication.getInstance().isLogin(); i++) {
			idle(25);
		}
		assertFalse(MyApplication.getInstance().isLogin());
		// The right menu falls back to its logged-out label.
		assertEquals("点击登录", ((TextView) again.findViewById(R.id.userNameView)).getText().toString());
	}

	/**
	 * The older fragments that no screen creates any more (CenterFragment and LeftFragment1 took their places),
	 * hosted in Main's frames as their listeners say: they show the same served columns.
	 */
	@Test
	public void theOlderHomeColumnAndLeftFragmentsShowTheServedColumns() throws Exception {
		// Main hosts the fragments, and is passed to them as their listener.
		Main main = (Main) openMain();
		MenuList menus = (MenuList) FileIOUtil.readObjectFromFile(MenuList.CACHE_FILE_PATH);
		// nothing kept: the home page comes from the server
		FileIOUtil.deleteFile(HomeData.CACHE_FILE_PATH);
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, HomeFragment.newInstance(main, menus.getList().get(0).getLink())).commitNow();
		String home = awaitShown(main, day + "国际第2篇");
		assertTrue(home, home.contains(day + "时论第1篇"));

		// 财经 with its two children, opened on 公司
		CommonNewsFragment column = CommonNewsFragment.newInstance(menus.getList().get(5), "公司");
		column.setCenterFragmentListener(main);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.center_frame, column).commitNow();
		String company = awaitShown(main, day + "产业公司第1篇");
		assertTrue(company + requests() + ShadowToast.getTextOfLatestToast(), company.contains(day + "产业公司第3篇"));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_list)).getCurrentItem());
		// The 公司 child's own api is requested for its first page.
		assertTrue(requests().contains("app.newsroom.example/iPaper/api/column/company.json {page=1}"));

		// the left menu with the paper's cover and date; its button opens the past issues
		LeftFragment left = LeftFragment.newInstance(menus.getList(), "2026-12-15", "星期二",
				"http://app.epaper.example/download/ipadPaper/20261215/01_340_half-0.png", 0, 0);
		// Main receives the left menu's clicks, such as the issue-list button.
		left.setChangeFragmentListener(main);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.left_frame, left).commitNow();
		main.showLeft();
		List<String> texts = StartApp.visibleTexts(main.findViewById(R.id.left_frame));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2026-12-15", "星期二")));
		ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.left_listview);
		// One group for each of the seven config menus; 财经 is the only one whose two children are
		// checked.
		assertEquals(7, groups.getExpandableListAdapter().getGroupCount());
		assertTrue(StartApp.visibleTexts(groups.getExpandableListAdapter().getGroupView(5, false, null, groups)).contains("财经"));
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(5));
		main.findViewById(R.id.manageBt).performClick();
		assertEquals(NewspaperList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Main after the notification, its home page shown. */
	private Activity openMain() throws Exception {
		// Returns only once the first home article is visible, so callers start from a loaded home
		// page.
		Activity main = StartApp.launch(new Intent(app, Main.class));
		StartApp.awaitTexts(main, day + "时论第1篇");
		return main;
	}

	/** The screen's visible texts, once one of them holds the text (at most 30 s). */
	private static String awaitShown(Activity activity, String text) throws InterruptedException {
		// Polls for up to 1200 × 25 ms = 30 s and returns the texts even when the wanted one never
		// appears, so the caller's assert shows what was on screen.
		String texts = StartApp.visibleTexts(activity.getWindow().getDecorView()).toString();
		for (int i = 0; i < 1200 && !texts.contains(text); i++) {
			idle(25);
			texts = StartApp.visibleTexts(activity.getWindow().getDecorView()).toString();
		}
		return texts;
	}

	/** The requests the stand-in got since logStart. */
	private String requests() throws Exception {
		// Skips the first logStart lines by moving past that many newline characters and returns
		// the rest of the log.
		String all = StartApp.stubRequests();
		int at = 0;
		for (int i = 0; i < logStart && at >= 0; i++) {
			at = all.indexOf('\n', at) + 1;
		}
		return all.substring(Math.max(0, at));
	}

	private static int lines(String text) {
		// The -1 limit keeps the trailing empty piece, so this counts newlines: "a\nb\n" splits
		// into 3 pieces and gives 2 lines.
		return text.split("\n", -1).length - 1;
	}

	private void setNetwork(boolean on) {
		// On, the app sees a connected mobile network; off, the active network is null.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Polls for up to 10 s, then asserts, so a failure reports the last toast that was shown.
		for (int i = 0; i < 400 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(25);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Taps an item of a list or grid as the user does. */
	private static void click(AdapterView<?> view, int position) throws InterruptedException {
		// performItemClick needs a row view, so one is built from the adapter; idle(0) then runs
		// whatever the click posted to the main thread.
		View item = view.getAdapter().getView(position, null, (ViewGroup) view);
		view.performItemClick(item, position, view.getAdapter().getItemId(position));
		idle(0);
	}

	/** The list of the center page whose first article has the title. */
	private static AdapterView<?> listOf(Activity main, String title) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_list);
		// Only the pages the pager has laid out are its children, so the wanted page must be the
		// current page or next to it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			AdapterView<?> list = (AdapterView<?>) pager.getChildAt(i).findViewById(R.id.listView);
			// Row 1 is the first article, because row 0 is the extra row before the articles.
			if (list != null && list.getCount() > 1
					&& StartApp.visibleTexts(list.getAdapter().getView(1, null, list)).toString().contains(title)) {
				return list;
			}
		}
		throw new AssertionError("no list of " + title);
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		InputStream in = connection.getInputStream();
		try {
			// The \A delimiter makes the Scanner return the whole body as one token; an empty body
			// would make next() throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	private static String get(String path) throws Exception {
		// The GET counterpart of post, read in the same way.
		InputStream in = new URL("http://127.0.0.1" + path).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	private static void idle(long millis) throws InterruptedException {
		// The sleep lets background loads move on, then idle runs every task they posted to the
		// main looper.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
