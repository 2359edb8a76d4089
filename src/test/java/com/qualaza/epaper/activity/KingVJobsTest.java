/*
 * Robolectric tests for the KingV screens: a course playlist, a columnist's column page, the
 * experts grid and the main screen's KingV tab. Each test builds activities from intents and then
 * polls the main looper with short sleeps until background loads show up in the views. They share
 * state through the MyApplication singleton (login, current course index and period) and
 * UserSession (followed column ids, last course). Because that state outlives a single activity,
 * each test first clears the follow it checks. Several tests read the stub server's request log
 * through StockJobsTest to see what was sent.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Course;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.widget.NavTabIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import unnamed.JsonParser;
import unnamed.UserSession;

/**
 * A KingV course's playlist: opened with the course a column page hands over (appToPlayerList), it plays
 * the chosen period, switches on a tap in the list, and the floating player opens the course last played.
 */
@RunWith(RobolectricTestRunner.class)
public class KingVJobsTest {

	/**
	 * Three periods out of ten, with playIndex 0; the test still expects index 1, because the p2
	 * passed in the intent overrides it.
	 */
	static final String COURSE = "{\"title\":\"王策的十堂复盘课\",\"coverUrl\":\"https://res.newsportal.example/kingv/c1.png\","
			+ "\"type\":2,\"totalCount\":10,\"updatedCount\":3,\"playIndex\":0,\"periods\":["
			+ "{\"id\":\"p1\",\"title\":\"第一课 看懂成交量\",\"date\":\"12-01\",\"url\":\"https://res.newsportal.example/kingv/c1/1.mp3\",\"type\":2},"
			+ "{\"id\":\"p2\",\"title\":\"第二课 均线与趋势\",\"date\":\"12-08\",\"url\":\"https://res.newsportal.example/kingv/c1/2.mp3\",\"type\":2},"
			+ "{\"id\":\"p3\",\"title\":\"第三课 板块轮动\",\"date\":\"12-15\",\"url\":\"https://res.newsportal.example/kingv/c1/3.mp3\",\"type\":2}]}";

	/**
	 * A RecyclerView creates child rows only after measure and layout, so a fixed 480x1600 size is
	 * forced; it must be tall enough for every row to be bound, or rows would be missing from the
	 * result.
	 */
	private static List<String> rows(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every row is assumed to hold an R.id.title TextView; a row without one would throw a
			// NullPointerException here.
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return rows;
	}

	@Test
	public void thePlaylistPlaysTheChosenPeriodAndTheFloatingPlayerReopensIt() throws Exception {
		MyApplication app = MyApplication.getInstance();
		Course course = JsonParser.parseCourse(COURSE);
		Intent intent = new Intent(app, KingVPlaylistActivity.class);
		intent.putExtra("bundle_data_course", course);
		// The period is chosen by its id, not its position: p2 is the second entry, so the
		// expected course index is 1 (zero-based).
		intent.putExtra("bundle_data_curpos", "p2");
		ActivityController<KingVPlaylistActivity> controller = Robolectric.buildActivity(KingVPlaylistActivity.class, intent).setup();
		KingVPlaylistActivity playlist = controller.get();

		assertEquals("王策的十堂复盘课", ((TextView) playlist.findViewById(R.id.course_title)).getText().toString());
		assertTrue(((TextView) playlist.findViewById(R.id.info)).getText().toString().contains("到第 3 期"));
		RecyclerView list = (RecyclerView) playlist.findViewById(R.id.list);
		assertEquals("[第一课 看懂成交量, 第二课 均线与趋势, 第三课 板块轮动]", rows(list).toString());
		assertEquals(1, app.getCourseIndex());
		assertEquals("https://res.newsportal.example/kingv/c1/2.mp3", app.getCurrentPeriods().url);

		// a tap on the third period plays it
		list.getChildAt(2).performClick();
		// Idling the main looper runs whatever the click posted before the index and URL are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, app.getCourseIndex());
		assertEquals("https://res.newsportal.example/kingv/c1/3.mp3", app.getCurrentPeriods().url);

		// leaving keeps the course; the floating player (no course in the intent) opens it where it was
		controller.pause().stop().destroy();
		// The last course is saved off the main thread, so this waits up to 100 x 50 ms = 5 s for
		// it to record playIndex 2; on timeout the loop just ends and the assertions below fail.
		for (int i = 0; i < 100 && (UserSession.getInstance(app).getLastCourse() == null
				|| UserSession.getInstance(app).getLastCourse().playIndex != 2); i++) {
			Thread.sleep(50);
		}
		// The intent carries no course extra, so the screen can only get its title from the course
		// UserSession kept.
		KingVPlaylistActivity again = Robolectric.buildActivity(KingVPlaylistActivity.class,
				new Intent(app, KingVPlaylistActivity.class)).setup().get();
		assertEquals("王策的十堂复盘课", ((TextView) again.findViewById(R.id.course_title)).getText().toString());
		assertEquals(2, app.getCourseIndex());
	}

	/** Opens a column's page as a column page's JS call does (BaseLinkActivity.appOpenVchannels). */
	static StockMarketCommonListActivity openColumn(int id) throws Exception {
		Intent intent = new Intent(MyApplication.getInstance(), StockMarketCommonListActivity.class);
		intent.putExtra("isVchannel", true);
		// The column id goes into the API query, so each column reads its own stubbed data.
		intent.putExtra("vchannelApi", "https://api.newsapp.example/author/channel?id=" + id);
		StockMarketCommonListActivity column = Robolectric.buildActivity(StockMarketCommonListActivity.class, intent).setup().get();
		TextView name = (TextView) column.findViewById(R.id.vchannel_name);
		// Polls up to 200 x 50 ms = 10 s until the column name arrives; the activity is returned
		// even if it never does, leaving the caller's assertion to fail.
		for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return column;
	}

	@Test
	public void aLoggedInUserFollowsAndUnfollowsAColumn() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// Logging out first and unsubscribing 502 gives a known start: a logged-in user who does
		// not yet follow this column.
		app.logout();
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		UserSession session = UserSession.getInstance(app);
		session.unsubscribe(502);
		StockMarketCommonListActivity column = openColumn(502);
		assertEquals("林舒", ((TextView) column.findViewById(R.id.vchannel_name)).getText().toString());

		column.findViewById(R.id.vchannel_order_btn).performClick();
		// A logged-in follow completes only after a network round trip, so the test waits for the
		// session to flip instead of checking right after the click.
		for (int i = 0; i < 200 && !session.isSubscribed(502); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(session.isSubscribed(502));
		// The stub server's request log proves the follow reached the server with this column's
		// id.
		assertTrue(StockJobsTest.get("/__stub/requests").contains("subscribeId=502"));

		column.findViewById(R.id.vchannel_order_btn).performClick();
		for (int i = 0; i < 200 && session.isSubscribed(502); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(session.isSubscribed(502));
	}

	@Test
	public void aGuestFollowsOnTheDeviceOnly() throws Exception {
		MyApplication app = MyApplication.getInstance();
		app.logout();
		UserSession session = UserSession.getInstance(app);
		session.unsubscribe(503);
		StockMarketCommonListActivity column = openColumn(503);
		// The subscribe request count is taken before the click and compared after it; the guest's
		// follow is checked with no looper idling, so it must land in the session synchronously
		// and send nothing.
		int sent = StockJobsTest.count(StockJobsTest.get("/__stub/requests"), "/author/subscribe");
		column.findViewById(R.id.vchannel_order_btn).performClick();
		assertTrue(session.isSubscribed(503));
		assertEquals(sent, StockJobsTest.count(StockJobsTest.get("/__stub/requests"), "/author/subscribe"));
	}

	@Test
	public void aColumnOpenedASecondTimeLoadsAndFollows() throws Exception {
		MyApplication.getInstance().logout();
		UserSession session = UserSession.getInstance(MyApplication.getInstance());
		session.unsubscribe(501);
		// The first page is finished before the second opens, so the reopened page must load its
		// name and follow button again on its own.
		openColumn(501).finish();
		StockMarketCommonListActivity again = openColumn(501);
		assertEquals("王策", ((TextView) again.findViewById(R.id.vchannel_name)).getText().toString());
		again.findViewById(R.id.vchannel_order_btn).performClick();
		assertTrue(session.isSubscribed(501));
	}

	/** The sub menu id of the stock menu (the stock tab's columns). */
	static Menu stockColumn(int id) throws Exception {
		// Searches the stock menu's sub menus by id; an unknown id fails the test with an
		// AssertionError instead of returning null.
		for (Menu menu : StockJobsTest.stockMenu().getSubMenus()) {
			if (menu.getId() == id) {
				return menu;
			}
		}
		throw new AssertionError("no column " + id);
	}

	/** The titles a list of articles shows, once it has some. */
	static List<String> titles(ListView list) throws Exception {
		List<String> titles = new ArrayList<String>();
		// Polls until at least one title is found, rebuilding the list each pass, for up to 200
		// passes.
		for (int i = 0; i < 200 && titles.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Adapter adapter = list.getAdapter();
			// With headers or footers the ListView wraps its adapter, so the inner adapter is used
			// and header rows are not counted.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
				// A null convertView makes the adapter inflate a fresh row; rows without a
				// titleView are skipped rather than failing.
				TextView title = (TextView) adapter.getView(row, null, list).findViewById(R.id.titleView);
				if (title != null) {
					titles.add(title.getText().toString());
				}
			}
			Thread.sleep(50);
		}
		return titles;
	}

	@Test
	public void theExpertsListOpensAnExpertsColumn() throws Exception {
		Intent intent = new Intent(MyApplication.getInstance(), StockMarketGreatListActivity.class);
		intent.putExtra("menu", stockColumn(33));
		StockMarketGreatListActivity experts = Robolectric.buildActivity(StockMarketGreatListActivity.class, intent).setup().get();
		// The pull-to-refresh widget wraps the real GridView, which holds the adapter.
		GridView grid = ((PullToRefreshGridView) experts.findViewById(R.id.great_pull2refresh_grid)).getRefreshableView();
		for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(3, grid.getAdapter().getCount());
		// Clicks position 1, the second expert, whose column the next screen should open.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Robolectric records the started intent instead of launching it, so the column is built
		// from that intent further down.
		Intent next = shadowOf(experts).getNextStartedActivity();
		assertEquals(StockMarketCommonListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("林舒", ((Menu) next.getSerializableExtra("menu")).getName());

		StockMarketCommonListActivity column = Robolectric.buildActivity(StockMarketCommonListActivity.class, next).setup().get();
		assertEquals("[年末基金配置，股债比例怎么调, 定投三年，回头看哪些做对了]",
				titles((ListView) column.findViewById(R.id.pull2listview)).toString());
	}

	@Test
	public void theMainScreensKingVTabListsTheColumnistsLatestArticlesAndTheFollowedColumns() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// All follows are dropped and only 503 is followed, so the followed page shows that column
		// alone and the request carries only [503].
		for (int id : UserSession.getInstance(app).getVchannelIds()) {
			UserSession.getInstance(app).unsubscribe(id);
		}
		UserSession.getInstance(app).subscribe(503);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StartApp.launch(launcher);
		// The launcher activity is started first; the activity it starts in turn is then launched
		// and used as the main screen.
		Activity main = StartApp.launch(StartApp.awaitStartedActivity(app));
		StartApp.awaitTexts(main, "金V");
		// The tab at index 1 is opened, and it must host FragmentKingV.
		StartApp.openTab(main, 1, com.qualaza.epaper.fragment.FragmentKingV.class);
		List<String> texts = StartApp.awaitTexts(main, "收评：指数缩量震荡，资金流向消费板块");
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("推荐", "关注", "收评：指数缩量震荡，资金流向消费板块")));
		// the followed columns' page (beside it) lists the followed column's articles; a row opens in the reader
		RecyclerView followed = (RecyclerView) main.findViewById(R.id.recycler_view_vchannels);
		View row = null;
		// Waits up to 400 x 25 ms = 10 s for the followed column's article to be bound.
		for (int i = 0; i < 400 && row == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			row = StartApp.findText(followed, "十一月经济数据点评：内需回暖");
		}
		// findContainingItemView turns the matched text view into its whole row, which holds the
		// click handler; if the text never showed up, row is null and this fails.
		followed.findContainingItemView(row).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentTest.class.getName(), open.getComponent().getClassName());
		ContentTest content = Robolectric.buildActivity(ContentTest.class, open).setup().get();
		ArticleJobsTest.awaitLoaded(content);
		assertTrue(content.htmlTemplate, content.htmlTemplate.contains("十一月经济数据点评：内需回暖的正文"));
		// The followed column ids go to the server as a JSON object in the idList parameter.
		assertTrue(StockJobsTest.get("/__stub/requests").contains("idList={\"data\":[503]}"));
	}
}
