/*
 * Robolectric tests of the main screen and of the home column pages. openMain runs the launcher
 * through to the main screen. showColumn builds one column fragment the way the home pager does,
 * hosted in a bare FragmentActivity, from a Menu that homeColumn parses out of the server's menu
 * JSON. forget removes a column's kept list so a test starts with a network load, and setNetwork
 * switches the shadow connectivity to exercise the cached and offline paths. Requests are checked
 * through the request logs of the other test classes, and every asynchronous step is polled with a
 * bounded loop of looper idles and sleeps.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.CategoryContentWebFragment;
import com.qualaza.epaper.fragment.FragmentHome;
import com.qualaza.epaper.fragment.FragmentStock;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.ChannelItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.widget.NavTabIndicator;
import com.qualaza.epaper.widget.NavTabView;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppCache;
import unnamed.CategoryPagerAdapter;
import unnamed.ChannelDataManager;
import unnamed.JsonParser;
import unnamed.PrefsManager;
import unnamed.RedDotManager;

/**
 * The main screen: its tabs in the skin's colours, the server's red dots, the deep link, the menus
 * failing to load and the day/night switch; the home tab's columns, whose article lists the backend stand-in
 * serves (stubs/server/MainRoutes: the paper's articles of the column's pages, 20 a page), with their cache and
 * an empty column; the time flow, the flash tabs' column editing, and a web column opening a focus list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/** Launcher -> Start -> MainActivity, once the home menu's columns show. */
	static Activity openMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Start is launched from the launcher intent and finished only after the intent it starts
		// for the main screen has been captured.
		Activity start = StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent main = StartApp.awaitStartedActivity(app);
		start.finish();
		Activity mainActivity = StartApp.launch(main);
		// Waiting for a column's name proves that the menus loaded and the home tab drew its
		// columns.
		StartApp.awaitTexts(mainActivity, "财经");
		return mainActivity;
	}

	/** The list of the home column shown. */
	static ListView shownColumnList() throws Exception {
		Fragment column = null;
		// Up to 200 rounds of 25 ms. The pager makes its current fragment, and that fragment its
		// view, only after the menus arrive, so both are awaited; on timeout the return line
		// throws.
		for (int i = 0; i < 200 && (column == null || column.getView() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// FragmentHome.getInstance is a static that stays null until the home tab exists.
			column = FragmentHome.getInstance() == null ? null : FragmentHome.getInstance().pagerAdapter.getCurFragment();
			Thread.sleep(25);
		}
		return (ListView) column.getView().findViewById(R.id.pull_refresh_listView);
	}

	/** The list's rows once it has more than the count (at most 10 s). */
	static List<String> awaitRows(ListView list, int count) throws Exception {
		List<String> titles = KingVJobsTest.titles(list);
		// The wait is for strictly more rows than count, so awaitRows(list, 20) waits for the
		// second page. It gives up after 200 rounds of 50 ms and returns whatever is there,
		// leaving the size assertion to fail.
		for (int i = 0; i < 200 && titles.size() <= count; i++) {
			Thread.sleep(50);
			titles = KingVJobsTest.titles(list);
		}
		return titles;
	}

	static String title(int page, int n) {
		// Expected title of article n on page page (1 to 4): today's month and day without leading
		// zeros, the page's name and the article number. Pages outside 1..4 throw
		// ArrayIndexOutOfBoundsException.
		return new SimpleDateFormat("M月d日").format(new Date()) + new String[] { "头版", "时论", "时局", "国际" }[page - 1]
				+ "第" + n + "篇";
	}

	@Test
	public void theHomeColumnListsItsArticlesPageByPageAndOpensOne() throws Exception {
		// Cleared first so that the list comes from a request, which the page=1 check depends on.
		forget("要闻");
		Activity main = openMain();
		ListView list = shownColumnList();
		List<String> titles = awaitRows(list, 0);
		// One page of the column is 20 rows.
		assertEquals(20, titles.size());
		assertEquals(title(1, 1), titles.get(0));
		// Row 11 being page 4's third article means the rows run page after page, with pages 1 to
		// 3 holding 11 articles between them.
		assertEquals(title(4, 3), titles.get(11));
		assertTrue(ArticleJobsTest.requested("/epaper/json/column/news.json", "page=1"));

		// the footer loads the next page
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertEquals(40, awaitRows(list, 20).size());
		assertTrue(ArticleJobsTest.requested("/epaper/json/column/news.json", "page=2"));

		// a tap on the first row opens its article in the reader
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentTest.class.getName(), open.getComponent().getClassName());
		// The reader gets the whole Article as the article extra; its id must be today's first
		// article.
		assertEquals(ArticleJobsTest.todaysFirstArticle(), ((Article) open.getSerializableExtra("article")).getId());
		ContentTest content = Robolectric.buildActivity(ContentTest.class, open).setup().get();
		ArticleJobsTest.awaitLoaded(content);
		// htmlTemplate is the page built for the article, so its body text proves that the right
		// article was fetched.
		assertTrue(content.htmlTemplate, content.htmlTemplate.contains(title(1, 1) + "的正文"));
	}

	@Test
	public void aColumnsLiveRowOpensTheLiveRoomAndAPictureInAnArticleOpensLarge() throws Exception {
		forget("公司");
		// The page is shown in a bare host, so clicks on the list start activities from that host.
		Fragment column = showColumn(homeColumn("公司"));
		ListView list = (ListView) column.getView().findViewById(R.id.pull_refresh_listView);
		List<String> titles = awaitRows(list, 0);
		// The live item is the first row of this column, ahead of the articles.
		assertEquals(titles.toString(), "年终经济形势访谈", titles.get(0));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent live = shadowOf(column.getActivity()).getNextStartedActivity();
		assertEquals(LiveVideoActivity.class.getName(), live.getComponent().getClassName());
		// The live screen gets an Article as liveItem, carrying the live id that the live tests
		// use.
		assertEquals(700001, ((Article) live.getSerializableExtra("liveItem")).getId());

		// the first article of a page has a picture in its body, which opens large
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// Position 2 is the first article after the live row.
		ContentTest content = Robolectric.buildActivity(ContentTest.class, shadowOf(column.getActivity()).getNextStartedActivity()).setup().get();
		ArticleJobsTest.awaitLoaded(content);
		String picture = "https://res.newspaper.example/upload/" + content.article.getId() + ".jpg";
		// The body's img carries an onclick that calls displayLargePhoto with the image's own src.
		assertTrue(content.htmlTemplate, content.htmlTemplate.contains("displayLargePhoto(this.src);\" src=\"" + picture));
		// The bridge is an inner class of ContentTest, called directly just as the page script
		// would call it.
		content.new ArticleJsBridge().displayLargePhoto(picture);
		shadowOf(Looper.getMainLooper()).idle();
		Intent photo = shadowOf(content).getNextStartedActivity();
		assertEquals(Photo.class.getName(), photo.getComponent().getClassName());
		// The photo screen receives an Article whose image url is the tapped picture.
		assertEquals(picture, ((Article) photo.getSerializableExtra("photoArticle")).getImageUrl());
	}

	/** Drops the list a column keeps (BaseActivity.saveMenuCache). */
	static void forget(String column) {
		// The key is the menu prefix plus the name's hashCode, so it has to match how the screen
		// saved the list, or the removal misses silently.
		AppCache.getInstance().remove(Menu.CACHE_KEY_PREFIX + column.hashCode());
	}

	/** A column of the home menu the stand-in serves, by name. */
	static Menu homeColumn(String name) throws Exception {
		// Parses the same menu JSON the app reads, so the Menu objects match the ones the home
		// pager gets.
		for (Menu menu : JsonParser.parseMenus(ArticleJobsTest.read("https://app.newsportal.example/epaper/json/Android_v5.1.1.json"))) {
			for (Menu column : menu.getSubMenus()) {
				// Only columns of the home group count; the same name in another group is skipped.
				if ("home".equals(menu.getGroup()) && column.getName().equals(name)) {
					return column;
				}
			}
		}
		// A missing column fails the test at once instead of returning null.
		throw new AssertionError("no column " + name);
	}

	/** A column page on its own (as the home pager makes it), in a plain host. */
	static Fragment showColumn(Menu column) {
		// A plain FragmentActivity is enough to host the page. commitNow attaches the fragment
		// synchronously, so getView is ready when this returns.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = CategoryPagerAdapter.createFragment(host, column);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static void setNetwork(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network when true; when false, no active network at all, which the app
		// reads as offline.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void aColumnLoadedOnceShowsItsKeptListOffline() throws Exception {
		forget("财经");
		Fragment online = showColumn(homeColumn("财经"));
		List<String> titles = awaitRows((ListView) online.getView().findViewById(R.id.pull_refresh_listView), 0);
		assertEquals(20, titles.size());
		// Counts the finance column's requests so far; the offline page must not add one.
		int sent = StockJobsTest.count(ArticleJobsTest.stubRequests(), "/epaper/json/column/finance.json");

		setNetwork(false);
		Fragment offline = showColumn(homeColumn("财经"));
		shadowOf(Looper.getMainLooper()).idle();
		// Same titles in the same order, read from the list the online load kept.
		assertEquals(titles, KingVJobsTest.titles((ListView) offline.getView().findViewById(R.id.pull_refresh_listView)));
		// The reload prompt stays hidden because there is a list to show.
		assertEquals(View.GONE, offline.getView().findViewById(R.id.click_reload).getVisibility());
		assertEquals(sent, StockJobsTest.count(ArticleJobsTest.stubRequests(), "/epaper/json/column/finance.json"));
	}

	@Test
	public void aColumnWhosePageIsMadeAgainShowsEachArticleOnce() throws Exception {
		forget("财经");
		Fragment column = showColumn(homeColumn("财经"));
		List<String> titles = awaitRows((ListView) column.getView().findViewById(R.id.pull_refresh_listView), 0);
		assertEquals(20, titles.size());

		// the pager takes the page away and back: its view is made again over the kept list
		setNetwork(false);
		// Offline first, so the rebuilt view cannot load again and must use its kept list. Detach
		// and attach destroy and recreate the view, and the check is that the kept titles are not
		// added a second time.
		column.getFragmentManager().beginTransaction().detach(column).commitNow();
		column.getFragmentManager().beginTransaction().attach(column).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(titles, KingVJobsTest.titles((ListView) column.getView().findViewById(R.id.pull_refresh_listView)));
	}

	@Test
	public void anEmptyColumnSaysSoAndOffersAReload() throws Exception {
		// The column is repointed at a link the server answers with no articles, and its new name
		// also gives it a cache key with no kept list.
		Menu empty = homeColumn("公司");
		empty.setName("视频");
		empty.setLink("https://app.newsportal.example/epaper/json/column/video.json");
		ShadowToast.reset();
		Fragment column = showColumn(empty);
		// The failure toast signals that the load has finished; it is polled for up to 10 s.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, column.getView().findViewById(R.id.click_reload).getVisibility());
		ListView list = (ListView) column.getView().findViewById(R.id.pull_refresh_listView);
		// The wrapped adapter, without the list's header and footer, holds no rows.
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void theMainScreenWearsTheSkinAndTheServersRedDot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The skin is stored before the main screen opens, because the screen reads it to colour
		// its tabs.
		PrefsManager.getInstance(app).putString("skin_color", "red");
		// the application asks for the red dots as it starts; the main screen shows those it has when it opens
		for (int i = 0; i < 200 && !RedDotManager.hasRedDot(app, "识库"); i++) {
			// Waits up to 10 s for the red dot to be stored before the screen opens.
			Thread.sleep(50);
		}
		Activity main = openMain();
		List<NavTabView> tabs = ((NavTabIndicator) main.findViewById(R.id.NavTabIndicator)).getNavTabViews();
		// Five tabs in this order; the market tab is at index 2.
		assertEquals("[首页, 金V, 行情, 数字报, 我的]", titlesOf(tabs));
		TypedArray red = app.getResources().obtainTypedArray(R.array.nav_tab_drawable_day_hover_red);
		// The checked icon of tab 0 must be the first entry of the red hover drawables array.
		assertEquals(red.getResourceId(0, 0), tabs.get(0).getCheckedDrawable());
		assertEquals(app.getResources().getColor(R.color.red), tabs.get(0).getTitleCheckedColor());

		// reddot.json names 识库: the market tab shows a dot until it is opened
		assertTrue(tabs.get(2).isShowBadge());
		// Opening the market tab clears the dot both on the tab and in RedDotManager, so it will
		// not show at the next start.
		StartApp.openTab(main, 2, FragmentStock.class);
		assertFalse(tabs.get(2).isShowBadge());
		assertFalse(RedDotManager.hasRedDot(app, "识库"));
	}

	private static String titlesOf(List<NavTabView> tabs) {
		List<String> titles = new ArrayList<String>();
		for (NavTabView tab : tabs) {
			titles.add(tab.getTitle());
		}
		return titles.toString();
	}

	@Test
	public void theDeepLinkOpensItsArticle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int id = ArticleJobsTest.todaysFirstArticle();
		// The link uses the epaper scheme with the package name as host, and articleid and catid
		// in the query.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("epaper://" + app.getPackageName() + "?articleid=" + id + "&catid=48"));
		// Resolving the link through the manifest proves that MainActivity declares the filter;
		// the intent is then aimed at it by name, since Robolectric launches only a named
		// component.
		ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		link.setClassName(app, target.activityInfo.name);
		Activity main = StartApp.launch(link);
		// Half a second of looper time lets the main screen act on the link.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentTest.class.getName(), open.getComponent().getClassName());
		ContentTest content = Robolectric.buildActivity(ContentTest.class, open).setup().get();
		ArticleJobsTest.awaitLoaded(content);
		// The reader must reach loadState 1 and show page 1's first article.
		assertEquals(1, content.loadState);
		assertEquals(title(1, 1), content.article.getTitle());
	}

	@Test
	public void withoutMenusTheMainScreenOffersAReload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no cached menus and no network, the main screen has nothing to show, hence the
		// toast and the reload button.
		AppCache.getInstance().remove(MenuList.CACHE_KEY);
		setNetwork(false);
		Activity main = StartApp.launch(new Intent(app, MainActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
		View reload = main.findViewById(R.id.click_to_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());

		// The network is restored before the click so that the reload can fetch the menus.
		setNetwork(true);
		reload.performClick();
		List<String> texts = StartApp.awaitTexts(main, "财经");
		assertTrue(texts.toString(), texts.contains("要闻"));
		// After the reload the home tab becomes visible.
		assertTrue(FragmentHome.getInstance().isVisible());
	}

	@Test
	public void theFlashColumnsTimeFlowListsTheNewsOfTheDay() throws Exception {
		// The time flow screen takes the flash column's Menu as the menu extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreemetiveTimeFlowActivity.class);
		intent.putExtra("menu", homeColumn("快讯"));
		PreemetiveTimeFlowActivity flow = Robolectric.buildActivity(PreemetiveTimeFlowActivity.class, intent).setup().get();
		ListView list = (ListView) flow.findViewById(R.id.pull_refresh_listView);
		// Polls the wrapped adapter's count, so the list's header is not counted.
		for (int i = 0; i < 200 && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(20, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		View first = list.getAdapter().getView(1, null, list);
		// Each row puts the page name in brackets before the title; the time shown is the one the
		// server gives the first item.
		assertEquals("【头版】" + title(1, 1), ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals("22:00", ((TextView) first.findViewById(R.id.time)).getText().toString());
		// The date header shows today's date.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
				((TextView) flow.findViewById(R.id.date)).getText().toString());
		assertTrue(ArticleJobsTest.requested("/epaper/json/column/herald.json", "page=1"));

		// a tap opens the item in place, with its share button
		list.performItemClick(first, 1, 1);
		// Only the tapped item expands: its share button shows, while the next row's stays gone.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn_share).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void theNightSwitchOfTheSettingsDarkensTheMainScreenAndItsColumn() throws Exception {
		Activity main = openMain();
		// Rows are loaded first so the column's page exists before the mode switches.
		awaitRows(shownColumnList(), 0);
		View dock = main.findViewById(R.id.bottom_nav_dock);
		// The day colour of the dock is the baseline.
		assertEquals(main.getResources().getColor(R.color.bottom_nav_bg_day), ((ColorDrawable) dock.getBackground()).getColor());

		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// The night row is the parent of its label, and its second child is the switch.
		ViewGroup nightRow = (ViewGroup) StartApp.findText(setting.findViewById(android.R.id.content), "夜间模式").getParent();
		((Switch) nightRow.getChildAt(1)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		// After a single idle, the dock already shows the night colour.
		assertEquals(main.getResources().getColor(R.color.bottom_nav_bg_night), ((ColorDrawable) dock.getBackground()).getColor());
		// the home tab makes its pages again, in the night colours
		assertEquals(main.getResources().getColor(R.color.night_bg), ((ColorDrawable) shownColumnList().getBackground()).getColor());

		((Switch) nightRow.getChildAt(1)).setChecked(false);
		// Switching back restores the day dock and the column list's white background.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getResources().getColor(R.color.bottom_nav_bg_day), ((ColorDrawable) dock.getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.white), ((ColorDrawable) shownColumnList().getBackground()).getColor());
	}

	@Test
	public void aWebColumnShowsItsPageAndBannerAndOpensAFocusListOfSpecials() throws Exception {
		// A web column, so the pager's factory makes a CategoryContentWebFragment.
		Fragment column = showColumn(homeColumn("订阅"));
		assertTrue(column instanceof CategoryContentWebFragment);
		WebView page = (WebView) column.getView().findViewById(R.id.webview);
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow records the last url handed to the web view without loading it.
		assertEquals("https://m.newsportal.example/subscribe/", shadowOf(page).getLastLoadedUrl());
		// its banner (the menu's "banner"), whose item opens its link
		View banner = null;
		// The banner has views only after layout, so each round measures the window again, up to
		// 200 rounds of 25 ms; a banner still null afterwards throws on the click.
		for (int i = 0; i < 200 && banner == null; i++) {
			laidOut(column);
			banner = StartApp.findText(column.getView(), "数字报年度订阅 限时八折");
			Thread.sleep(25);
		}
		banner.performClick();
		Intent link = shadowOf(column.getActivity()).getNextStartedActivity();
		assertEquals(WebLink.class.getName(), link.getComponent().getClassName());
		// The banner item opens WebLink with its target in the link extra.
		assertEquals("https://m.newspaper.example/mall/000001.html", link.getStringExtra("link"));

		// the page's script opens a focus list
		((CategoryContentWebFragment) column).appOpenFocus("https://m.newsportal.example/zhuanti/focus");
		// appOpenFocus is the page script's entry point, called directly here.
		Intent open = shadowOf(column.getActivity()).getNextStartedActivity();
		assertEquals(FocusingColumnActivity.class.getName(), open.getComponent().getClassName());
		FocusingColumnActivity focus = Robolectric.buildActivity(FocusingColumnActivity.class, open).setup().get();
		ListView list = (ListView) focus.findViewById(R.id.pull2listview);
		for (int i = 0; i < 200 && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The focus list's first page holds 8 rows.
		assertEquals(8, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertTrue(ArticleJobsTest.requested("/zhuanti/focus", "page=1"));

		// a special opens with its topic's list
		View third = list.getAdapter().getView(3, null, list);
		// The list's header takes position 0, so position 3 is the third special; its topic label
		// is what the special's link carries.
		assertEquals("时局", ((TextView) third.findViewById(R.id.specialTV)).getText().toString());
		list.performItemClick(third, 3, 3);
		Intent special = shadowOf(focus).getNextStartedActivity();
		assertEquals(Special.class.getName(), special.getComponent().getClassName());
		// The special screen gets an Article whose link ends with the topic as its zt parameter.
		assertEquals("http://m.news.example/zhuanti/list?zt=时局", ((Article) special.getSerializableExtra("specialArticle")).getLinkUrl());
	}

	@Test
	public void aWebColumnsPageOpensTheCommentsOfItsArticle() throws Exception {
		Fragment column = showColumn(homeColumn("订阅"));
		// the page's script passes the article's id, then its channel's
		((CategoryContentWebFragment) column).appComment(1203, 7);
		// Article id 1203 and channel 7 reach the comments screen as the articleId and categoryId
		// extras.
		Intent comments = shadowOf(column.getActivity()).getNextStartedActivity();
		assertEquals(CommentList.class.getName(), comments.getComponent().getClassName());
		assertEquals(1203, comments.getIntExtra("articleId", 0));
		assertEquals(7, comments.getIntExtra("categoryId", 0));
	}

	/** A flash tab (FragmentPreemptive) of eight time-flow columns. */
	private static Menu flashTabs() throws Exception {
		// Built from the flash column so it carries that menu's link. Id 90 keys the saved channel
		// order, and the type makes createFragment build the tab page.
		Menu flash = homeColumn("快讯");
		flash.setId(90);
		flash.setTypeCode(CategoryPagerAdapter.TYPE_PREEMPTIVE);
		List<Menu> columns = new ArrayList<Menu>();
		String[] names = { "全部", "A股", "港股", "美股", "基金", "债券", "外汇", "期货" };
		// Eight copies of the same column, with ids 900 to 907 and the names in the given order.
		for (int i = 0; i < names.length; i++) {
			Menu column = homeColumn("快讯");
			column.setId(900 + i);
			column.setName(names[i]);
			columns.add(column);
		}
		flash.setSubMenus(columns);
		return flash;
	}

	/**
	 * Drains the looper, then measures and lays out the whole window at exactly 480 by 1600, so
	 * the grids and the indicator have children to click and count; returns the fragment's view.
	 */
	private static View laidOut(Fragment fragment) {
		View root = fragment.getActivity().getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		return fragment.getView();
	}

	private static String names(android.widget.Adapter channels) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < channels.getCount(); i++) {
			// Assumes every item is a ChannelItem; any other item throws ClassCastException.
			names.add(((ChannelItem) channels.getItem(i)).channelName);
		}
		return names.toString();
	}

	@Test
	public void aChannelAddedToTheFlashTabsIsShownAndKept() throws Exception {
		// Deleting the saved channels of id 90 makes the default split apply: the first six in the
		// user's grid, the last two offered in the other.
		ChannelDataManager.getInstance(RuntimeEnvironment.getApplication()).deleteChannels(90);
		Fragment flash = showColumn(flashTabs());
		View view = laidOut(flash);
		GridView user = (GridView) view.findViewById(R.id.userGridView);
		GridView other = (GridView) view.findViewById(R.id.otherGridView);
		assertEquals("[全部, A股, 港股, 美股, 基金, 债券]", names(user.getAdapter()));
		assertEquals("[外汇, 期货]", names(other.getAdapter()));

		// the panel opens; a tap on 期货 adds it to the tabs; closing the panel keeps the order
		view.findViewById(R.id.ic_category_expand).performClick();
		// Laid out again so the opened panel's grid has child views for performItemClick to use.
		laidOut(flash);
		// Child 1 of the other grid is the second offered channel, the last of the eight.
		other.performItemClick(other.getChildAt(1), 1, 1);
		// Looper time is given after each step, 100 ms after the tap and 400 ms after closing, so
		// the move and the tab rebuild finish before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view.findViewById(R.id.ic_category_expand).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("[全部, A股, 港股, 美股, 基金, 债券, 期货]", names(user.getAdapter()));
		// The tab indicator now shows seven tabs.
		assertEquals(7, ((ScrollIndicatorView) view.findViewById(R.id.tab_indicator)).getIndicatorAdapter().getCount());

		// A new page built for the same menu id reads the saved order, so the added channel stays
		// and only one channel is left on offer.
		View again = laidOut(showColumn(flashTabs()));
		assertEquals("[全部, A股, 港股, 美股, 基金, 债券, 期货]", names(((GridView) again.findViewById(R.id.userGridView)).getAdapter()));
		assertEquals("[外汇]", names(((GridView) again.findViewById(R.id.otherGridView)).getAdapter()));
	}
}
