/*
 * Tests the stock features: the watch-list manager, the stock tab, the quote page, the hot-spot
 * and experts columns and the market-column editor, each driven through Robolectric against the
 * test backend. A logged-in user's list is checked both in UserSession and in what the backend
 * returns for the session id; a guest's list is checked only in UserSession, with the request log
 * showing that no upload went out. Static helpers load the stock menu from the served config, open
 * screens, lay out RecyclerViews at a fixed size so their rows exist, wait for fragments or server
 * answers and replay touch sequences that drag columns.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.FragmentStock;
import com.qualaza.epaper.fragment.FragmentStockmarket;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.Stock;
import com.qualaza.epaper.widget.NavTabIndicator;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelDataManager;
import unnamed.JsonParser;
import unnamed.PrefsManager;
import unnamed.UserSession;

/**
 * The stock watch list: edited in StockListManagerActivity (move to the top, delete) and kept on the
 * backend stand-in for a logged-in user, locally only for a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

	/** The answer of the backend stand-in to a GET of path. */
	static String get(String path) throws Exception {
		// The path carries its own query; the body is read whole as one token through the \A
		// delimiter, and next() is called without hasNext, so an empty body throws.
		InputStream in = new URL("http://127.0.0.1" + path).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** The stock menu of the app's menu config (the stock tab's menu, as MainActivity gives it). */
	static Menu stockMenu() throws Exception {
		// Parses the same config file the main screen loads and takes the menu whose id is 3; if
		// there is none the AssertionError fails the calling test.
		for (Menu menu : JsonParser.parseMenus(get("/epaper/json/Android_v5.1.1.json"))) {
			if (menu.getId() == 3) {
				return menu;
			}
		}
		throw new AssertionError("no stock menu");
	}

	/** Waits until the text the server answers for path contains part. */
	static String awaitServer(String path, String part) throws Exception {
		String answer = "";
		// Up to 200 rounds of 50 ms, about 10 s; the main looper is idled first so that uploads
		// posted from the screen can start.
		for (int i = 0; i < 200 && !answer.contains(part); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			answer = get(path);
		}
		// The last answer is returned even when part never appeared, so callers still assert on
		// it.
		return answer;
	}

	static List<Stock> stocks(String... codeAndName) {
		List<Stock> stocks = new ArrayList<Stock>();
		// Arguments come in pairs, code then name; an odd count throws on the last unpaired
		// element.
		for (int i = 0; i < codeAndName.length; i += 2) {
			// the screens show getCode() as the name and use getName() as the code
			stocks.add(new Stock(codeAndName[i + 1], codeAndName[i]));
		}
		return stocks;
	}

	/** The rows the manager shows (name and code of each), laid out as on a screen. */
	private static List<String> rows(RecyclerView list) {
		// A RecyclerView creates row views only during layout, so it is measured and laid out by
		// hand at 480 × 1600; only rows that fit in that height are listed.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.item_stock_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.item_stock_code)).getText());
		}
		return rows;
	}

	@Test
	public void theManagerReordersDeletesAndUploadsTheListOfALoggedInUser() throws Exception {
		// Logging out first drops any session left by another test before this user logs in.
		MyApplication.getInstance().logout();
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		assertTrue(MyApplication.getInstance().isLoggedIn());
		String sid = PrefsManager.getInstance(MyApplication.getInstance()).getString("sid");
		// Clearing then saving makes these three stocks the entire starting list.
		UserSession.getInstance(MyApplication.getInstance()).clearStocks();
		UserSession.getInstance(MyApplication.getInstance()).saveStocks(stocks("600001", "东海银行", "600002", "华岳钢铁", "000004", "长河电力"));

		ActivityController<StockListManagerActivity> controller = Robolectric.buildActivity(StockListManagerActivity.class).setup();
		StockListManagerActivity manager = controller.get();
		RecyclerView list = (RecyclerView) manager.findViewById(R.id.stock_list_manager_recyclerview);
		// Rows are listed in the saved order, each as name then code.
		assertEquals("[东海银行 600001, 华岳钢铁 600002, 长河电力 000004]", rows(list).toString());

		// the third to the top, then the (now) second one selected and deleted
		list.getChildAt(2).findViewById(R.id.item_stock_top).performClick();
		// Idling lets the move to the top finish before the rows are laid out again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[长河电力 000004, 东海银行 600001, 华岳钢铁 600002]", rows(list).toString());
		((CheckBox) list.getChildAt(1).findViewById(R.id.item_stock_checkbox)).setChecked(true);
		// Delete acts on the checked rows at once; the next layout already shows them gone.
		manager.findViewById(R.id.btn_delete).performClick();
		assertEquals("[长河电力 000004, 华岳钢铁 600002]", rows(list).toString());

		// leaving saves the list and uploads it in its order
		manager.onBackPressed();
		// The session id from the preferences selects this user's list on the backend; the poll
		// waits until the upload carrying the kept stock has arrived.
		String answer = awaitServer("/stockapi/optionalStockList?sid=" + sid, "长河电力");
		// The server keeps the list's order, so 000004 must appear before 600002, and the deleted
		// stock must be gone.
		assertTrue(answer, answer.indexOf("\"000004\"") < answer.indexOf("\"600002\""));
		assertFalse(answer, answer.contains("600001"));
		// (?s) lets .* cross lines, while [^\n]* keeps action=edit on the same log line as the
		// editOptionalStock request.
		assertTrue(AccountJobsTest.stubRequests().matches("(?s).*/stockapi/editOptionalStock \\{[^\n]*action=edit.*"));
		// The local copy holds the codes in the new order too.
		assertEquals("[000004, 600002]", UserSession.getInstance(manager).getStockCodes().toString());
	}

	@Test
	public void aGuestsListIsKeptOnTheDeviceOnly() throws Exception {
		MyApplication.getInstance().logout();
		UserSession.getInstance(MyApplication.getInstance()).saveStocks(stocks("600006", "青山药业", "300005", "星桥科技"));
		StockListManagerActivity manager = Robolectric.buildActivity(StockListManagerActivity.class).setup().get();
		RecyclerView list = (RecyclerView) manager.findViewById(R.id.stock_list_manager_recyclerview);
		assertEquals(2, rows(list).size());

		// select all, delete all: the empty list is kept, nothing is sent
		manager.findViewById(R.id.btn_selectall).performClick();
		manager.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, rows(list).size());
		// The edit requests are counted before leaving; an equal count afterwards shows that
		// leaving sent nothing for a guest.
		int sent = count(AccountJobsTest.stubRequests(), "editOptionalStock");
		manager.onBackPressed();
		// Polls up to 100 × 50 ms, 5 s, for the local list to become empty after leaving.
		for (int i = 0; i < 100 && !UserSession.getInstance(manager).getStockCodes().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(UserSession.getInstance(manager).getStockCodes().isEmpty());
		assertEquals(sent, count(AccountJobsTest.stubRequests(), "editOptionalStock"));
	}

	@Test
	public void selectAllAfterADeleteSelectsTheRowsLeft() throws Exception {
		MyApplication.getInstance().logout();
		UserSession.getInstance(MyApplication.getInstance()).clearStocks();
		UserSession.getInstance(MyApplication.getInstance()).saveStocks(stocks("600001", "东海银行", "600002", "华岳钢铁", "000004", "长河电力"));
		StockListManagerActivity manager = Robolectric.buildActivity(StockListManagerActivity.class).setup().get();
		RecyclerView list = (RecyclerView) manager.findViewById(R.id.stock_list_manager_recyclerview);
		((CheckBox) list.getChildAt(0).findViewById(R.id.item_stock_checkbox)).setChecked(true);
		((CheckBox) list.getChildAt(1).findViewById(R.id.item_stock_checkbox)).setChecked(true);
		manager.findViewById(R.id.btn_delete).performClick();
		// Rows 0 and 1 were checked and deleted, so only the third stock is left.
		assertEquals("[长河电力 000004]", rows(list).toString());

		// Select all must cover the row left after the earlier delete, so deleting again empties
		// the list.
		manager.findViewById(R.id.btn_selectall).performClick();
		manager.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, rows(list).size());
	}

	static int count(String text, String part) {
		int n = 0;
		// Each search restarts one character after the previous match, so overlapping occurrences
		// are counted too.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	/** The rows FragmentMyStock shows (name, code, price of each), once the list has n rows. */
	static List<String> stockRows(StockActivity activity, int n) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Polls up to 200 × 50 ms and stops once exactly n rows are seen; otherwise the last rows
		// collected are returned.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView list = (RecyclerView) activity.findViewById(R.id.stock_recyclerview);
			rows.clear();
			// The list can be missing while the fragment is still being created, which counts as
			// zero rows for that round.
			if (list != null) {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 1600);
				for (int c = 0; c < list.getChildCount(); c++) {
					View row = list.getChildAt(c);
					TextView name = (TextView) row.findViewById(R.id.item_stock_name);
					if (name != null) {
						rows.add(name.getText() + " " + ((TextView) row.findViewById(R.id.item_stock_code)).getText());
					} else if (row.findViewById(R.id.item_stock_loadmore) != null) {
						rows.add("+");
					}
				}
			}
			if (rows.size() == n) {
				break;
			}
			Thread.sleep(50);
		}
		return rows;
	}

	/** StockActivity with the stock menu's "my stocks" and experts columns (the market tabs need MainActivity). */
	static StockActivity openStockTab() throws Exception {
		Menu menu = stockMenu();
		List<Menu> columns = new ArrayList<Menu>();
		for (Menu column : menu.getSubMenus()) {
			// Only the sub-menus with ids 31 and 33 are kept; the menu is then passed whole as the
			// intent's "menu" extra.
			if (column.getId() == 31 || column.getId() == 33) {
				columns.add(column);
			}
		}
		menu.setSubMenus(columns);
		Intent intent = new Intent(MyApplication.getInstance(), StockActivity.class);
		intent.putExtra("menu", menu);
		return Robolectric.buildActivity(StockActivity.class, intent).setup().get();
	}

	@Test
	public void theStockTabShowsAGuestsStocksWithTheirQuotes() throws Exception {
		MyApplication.getInstance().logout();
		UserSession session = UserSession.getInstance(MyApplication.getInstance());
		session.clearStocks();
		// Clearing and then saving an empty list leaves the guest with no stocks, so only the add
		// row shows.
		session.saveStocks(new ArrayList<Stock>());
		StockActivity empty = openStockTab();
		assertEquals("[+]", stockRows(empty, 1).toString());

		// "+ 添加自选股" opens the search page, which adds a stock; another is added on its quote page
		((View) empty.findViewById(R.id.item_stock_loadmore).getParent()).performClick();
		// The intent the add row started builds the search page, and the page's add action is
		// called directly with a code.
		Robolectric.buildActivity(WebLinkStock.class, shadowOf(empty).getNextStartedActivity()).setup().get().appStockAction("add", "600002");
		session.addFavorite("000004");
		// A new tab is opened so that its list is read after both additions.
		StockActivity tab = openStockTab();
		assertEquals("[华岳钢铁 600002, 长河电力 000004, +]", stockRows(tab, 3).toString());
		// The request log must show both codes sent as a JSON array in list order.
		assertTrue(AccountJobsTest.stubRequests().contains("stockCodes=[\"600002\",\"000004\"]"));

		// the search button opens the stock search page
		tab.findViewById(R.id.topbar_btn_right).performClick();
		Intent search = shadowOf(tab).getNextStartedActivity();
		assertEquals(WebLinkStock.class.getName(), search.getComponent().getClassName());
		// The search page is opened through the "link" extra, whose path must end in the search
		// page's path.
		assertTrue(search.getStringExtra("link").endsWith("/dynamic/stockv3/search/"));
	}

	@Test
	public void theQuotePageAddsAndRemovesTheStock() throws Exception {
		MyApplication.getInstance().logout();
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		String sid = PrefsManager.getInstance(MyApplication.getInstance()).getString("sid");
		UserSession session = UserSession.getInstance(MyApplication.getInstance());
		// The logged-in user starts with an empty local list, so the quote page first offers to
		// add.
		session.saveStocks(new ArrayList<Stock>());

		Intent intent = new Intent(MyApplication.getInstance(), WebLinkStock.class);
		intent.putExtra("link", "https://m.news.example/dynamic/stockv3/quote/?code=300005");
		intent.putExtra("code", "300005");
		// The "link" and "code" extras tell the quote page which stock its button acts on.
		WebLinkStock quote = Robolectric.buildActivity(WebLinkStock.class, intent).setup().get();
		TextView button = (TextView) quote.findViewById(R.id.top_handle_stock);
		assertEquals("加自选", button.getText().toString());
		// A click switches the label and the stored favourite at once; the upload is then checked
		// by polling the server.
		button.performClick();
		assertEquals("删自选", button.getText().toString());
		assertTrue(session.isFavorite("300005"));
		// The server's list for this session must carry the stock's name as well as its code.
		assertTrue(awaitServer("/stockapi/optionalStockList?sid=" + sid, "300005").contains("星桥科技"));
		// the logged-in user's stock tab shows the list the server keeps
		assertEquals("[星桥科技 300005, +]", stockRows(openStockTab(), 2).toString());

		// the stock is in the list: the page offers to remove it
		WebLinkStock again = Robolectric.buildActivity(WebLinkStock.class, intent).setup().get();
		TextView button2 = (TextView) again.findViewById(R.id.top_handle_stock);
		assertEquals("删自选", button2.getText().toString());
		// With the stock on the list, a second page offers removal and the click drops it locally.
		button2.performClick();
		assertFalse(session.isFavorite("300005"));
		// Polls up to 100 × 50 ms, 5 s, until the server's list no longer names the stock.
		for (int i = 0; i < 100 && get("/stockapi/optionalStockList?sid=" + sid).contains("300005"); i++) {
			Thread.sleep(50);
		}
		assertFalse(get("/stockapi/optionalStockList?sid=" + sid).contains("300005"));
	}

	@Test
	public void theMainScreensStockTabShowsMyStocksAndTheMarketColumns() throws Exception {
		MyApplication app = MyApplication.getInstance();
		app.logout();
		UserSession session = UserSession.getInstance(app);
		session.clearStocks();
		// A guest with exactly one stock, so that name can be awaited on screen.
		session.saveStocks(stocks("600001", "东海银行"));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StartApp.launch(launcher);
		// The splash is launched only so it hands over; the main screen is built from the intent
		// it started.
		Activity main = StartApp.launch(StartApp.awaitStartedActivity(app));
		// Waits for the stock tab's label, then opens tab index 2, whose fragment must be
		// FragmentStock.
		StartApp.awaitTexts(main, "行情");
		StartApp.openTab(main, 2, com.qualaza.epaper.fragment.FragmentStock.class);
		// The list loads after the tab opens, so this waits up to 30 s for the stock's name.
		List<String> texts = StartApp.awaitTexts(main, "东海银行");
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("自选", "市场", "名家", "热点", "东海银行", "600001")));
	}

	@Test
	public void aHotSpotOpensItsColumnsArticles() throws Exception {
		Menu menu = stockMenu();
		// Only the column stockColumn(34) returns is kept, so the tab shows just the hot-spot
		// grid.
		menu.setSubMenus(java.util.Collections.singletonList(KingVJobsTest.stockColumn(34)));
		Intent intent = new Intent(MyApplication.getInstance(), StockActivity.class);
		intent.putExtra("menu", menu);
		StockActivity tab = Robolectric.buildActivity(StockActivity.class, intent).setup().get();
		// Idling lets the grid receive its items before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) tab.findViewById(R.id.hostpot_grid);
		// Four hot spots must be served; tapping the first must open the column list screen, built
		// here from the recorded intent.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(StockMarketCommonListActivity.class.getName(), next.getComponent().getClassName());
		StockMarketCommonListActivity column = Robolectric.buildActivity(StockMarketCommonListActivity.class, next).setup().get();
		assertEquals("[储能订单排至明年二季度, 光伏组件价格企稳]",
				KingVJobsTest.titles((android.widget.ListView) column.findViewById(R.id.pull2listview)).toString());
	}

	/** The shown fragment of the type among the fragments the manager holds (and theirs), once one is there. */
	static <T> T shownFragment(android.support.v4.app.FragmentManager manager, Class<T> type) throws Exception {
		// Polls up to 200 × 50 ms; only a visible fragment counts, and the failure message lists
		// what the manager held.
		for (int i = 0; i < 200; i++) {
			for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
				if (type.isInstance(fragment) && fragment.isVisible()) {
					return type.cast(fragment);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + manager.getFragments());
	}

	/** The names of the channels an adapter of the column editor shows. */
	static List<String> channels(android.widget.ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item is cast to ChannelItem, so this works only on the column editor's
			// adapters.
			names.add(((com.qualaza.epaper.object.ChannelItem) adapter.getItem(i)).channelName);
		}
		return names;
	}

	/** The market columns (行情 → 市场) of a newly started main screen. */
	static View marketTab() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// Each call launches a fresh splash and main screen, so a second call acts as a restart
		// that reads the kept columns again.
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity main = StartApp.launch(StartApp.awaitStartedActivity(app));
		StartApp.awaitTexts(main, "行情");
		StartApp.openTab(main, 2, FragmentStock.class);
		FragmentStock stock = shownFragment(((FragmentActivity) main).getSupportFragmentManager(), FragmentStock.class);
		((ViewPager) stock.getView().findViewById(R.id.tab_pager)).setCurrentItem(1, false);
		// FragmentStockmarket lives in FragmentStock's child manager, so that manager is searched
		// instead of the activity's.
		return shownFragment(stock.getChildFragmentManager(), FragmentStockmarket.class).getView();
	}

	/** A finger's action on the grid's item at index, then a second passes (a long press, a slide). */
	static void touch(View grid, int action, int index) {
		// The index counts the grid's child views, and the point 5 px inside the item's top-left
		// corner is in grid coordinates, so the grid must already be laid out.
		View item = ((ViewGroup) grid).getChildAt(index);
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, item.getLeft() + 5, item.getTop() + 5, 0));
		// Moving the clock on a second after each event turns a held DOWN into a long press and
		// lets a move's animation end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens or closes (and so keeps) the market columns' editor. */
	static void toggleEditor(View market) {
		market.findViewById(R.id.ic_category_expand).performClick();
		// 500 ms of looper time cover the editor's open or close animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void theMarketTabsColumnsAreEditedAndKept() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// Deleting the kept channels of menu 32 brings back the default columns, so edits from
		// earlier tests do not carry over.
		ChannelDataManager.getInstance(app).deleteChannels(32);
		View root = marketTab();

		// eight market columns: six are tabs, the other two wait in the editor
		List<String> texts = StartApp.visibleTexts(root);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("沪深", "市场要闻", "债券")));
		// A column that waits in the editor is not among the visible texts until it is added.
		assertFalse(texts.toString(), texts.contains("期货"));
		root.findViewById(R.id.ic_category_expand).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		GridView others = (GridView) root.findViewById(R.id.otherGridView);
		GridView mine = (GridView) root.findViewById(R.id.userGridView);
		assertEquals("[期货, 外汇]", channels(others.getAdapter()).toString());

		// a tap adds a column to the user's; closing the editor keeps the order and shows the tab
		others.performItemClick(others.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("[外汇]", channels(others.getAdapter()).toString());
		assertEquals("[沪深, 港股, 美股, 市场要闻, 基金, 债券, 期货]", channels(mine.getAdapter()).toString());
		// The new seventh item, at position 6, must be visible once the move has finished.
		assertEquals(View.VISIBLE, mine.getAdapter().getView(6, null, mine).getVisibility());
		// Closing the editor stores the order under menu 32, which is read back from
		// ChannelDataManager.
		root.findViewById(R.id.ic_category_expand).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		List<String> kept = new ArrayList<String>();
		for (com.qualaza.epaper.object.ChannelItem channel : ChannelDataManager.getInstance(app).getChannels(32)) {
			kept.add(channel.channelName);
		}
		assertEquals("[沪深, 港股, 美股, 市场要闻, 基金, 债券, 期货]", kept.toString());
		// The added column now shows as a tab.
		assertTrue(StartApp.visibleTexts(root).contains("期货"));
	}

	@Test
	public void aDraggedColumnStaysAfterARestartAndOneAddedBackComesLast() throws Exception {
		ChannelDataManager.getInstance(MyApplication.getInstance()).deleteChannels(32);
		View root = marketTab();
		toggleEditor(root);
		// a long press on 债券, moved over 美股, then over the fixed 沪深, and let go there
		View mine = root.findViewById(R.id.userGridView);
		// Held on index 5, the drag passes over index 2 and then index 0; since the first column
		// is fixed, the item ends at index 2, as the check after the restart shows.
		touch(mine, MotionEvent.ACTION_DOWN, 5);
		touch(mine, MotionEvent.ACTION_MOVE, 2);
		touch(mine, MotionEvent.ACTION_MOVE, 0);
		touch(mine, MotionEvent.ACTION_UP, 0);
		toggleEditor(root);

		// after a restart: the order kept; 外汇, added back, comes last after the next one
		root = marketTab();
		GridView others = (GridView) root.findViewById(R.id.otherGridView);
		assertEquals("[沪深, 港股, 债券, 美股, 市场要闻, 基金]", channels(((GridView) root.findViewById(R.id.userGridView)).getAdapter()).toString());
		toggleEditor(root);
		// Index 1 among the other columns is the one added back; after the restart it must come
		// after the user's last column.
		others.performItemClick(others.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		toggleEditor(root);
		root = marketTab();
		assertEquals("[沪深, 港股, 债券, 美股, 市场要闻, 基金, 外汇]", channels(((GridView) root.findViewById(R.id.userGridView)).getAdapter()).toString());
	}

	@Test
	public void theExpertsColumnListsTheirLatestArticlesAndOpensTheExperts() throws Exception {
		Menu menu = stockMenu();
		menu.setSubMenus(java.util.Collections.singletonList(KingVJobsTest.stockColumn(33)));
		Intent intent = new Intent(MyApplication.getInstance(), StockActivity.class);
		intent.putExtra("menu", menu);
		StockActivity tab = Robolectric.buildActivity(StockActivity.class, intent).setup().get();
		// The experts column lists the latest articles; one known title must be among them.
		android.widget.ListView list = (android.widget.ListView) tab.findViewById(R.id.pull_refresh_listView);
		List<String> titles = KingVJobsTest.titles(list);
		assertTrue(titles.toString(), titles.contains("收评：指数缩量震荡，资金流向消费板块"));

		// the header row opens the experts
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(StockMarketGreatListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(33L, (long) ((Menu) next.getSerializableExtra("menu")).getId());
	}
}
