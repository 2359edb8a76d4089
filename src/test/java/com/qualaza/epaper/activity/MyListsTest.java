/*
 * Drives the account-bound list screens under Robolectric. Each test logs a user in through the
 * shared login helpers, then builds the screen. It polls the main looper until the list's adapter
 * fills or its empty tip appears, and reads each row as the texts found by walking the row's
 * views. Tapping a row is checked through the intent it starts and the page the reader renders
 * from that intent. The only order the tests need is that logIn runs before a list screen is
 * built, since the screens load for whoever is logged in.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.PrefsManager;

/**
 * The lists of the "me" tab: the articles I commented on and the message center, loaded for the
 * logged-in user from the backend stand-in; an empty list shows its tip and a session the server no
 * longer knows logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	/** Logs out first: the app's logout clears the lists the last user left in the cache. */
	private static void logIn(String name, String password) throws Exception {
		MyApplication.getInstance().logout();
		Login login = AccountJobsTest.openLogin();
		AccountJobsTest.logIn(login, name, password);
		// Failing here stops the test before a screen is built for a user who never got a session.
		assertTrue(MyApplication.getInstance().isLoggedIn());
	}

	/** The rows of the list's own adapter as they are drawn: each row's texts. */
	static List<String> rows(ListView list) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Polls at most 400 rounds, 25 ms apart (about 10 s). Each round drains the main looper so
		// that load results posted to it reach the adapter.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Adapter adapter = list.getAdapter();
			// A ListView with header views wraps its adapter in HeaderViewListAdapter. Unwrapping
			// keeps the header out of the count and the indices, so row 0 is the first data row.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			// Returns at the first round with any row. On the last round, i == 399, it returns
			// whatever is there, so an empty list gives an empty result instead of a wait without
			// end.
			if (adapter.getCount() > 0 || i == 399) {
				for (int row = 0; row < adapter.getCount(); row++) {
					// A null convertView makes the adapter build a fresh row. The row's texts join
					// through List.toString into one string shaped like "[a, b]", which callers
					// search with contains.
					rows.add(texts(adapter.getView(row, null, list)).toString());
				}
				return rows;
			}
			Thread.sleep(25);
		}
		return rows;
	}

	/** Waits until the answer came (the list's tip shows or the list has rows). */
	private static void await(Activity activity, ListView list) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Adapter adapter = list.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			// Either sign of a finished load ends the wait. After 400 rounds it returns without
			// failing, and the caller's assertions decide.
			if (adapter.getCount() > 0 || activity.findViewById(R.id.tip_comment).getVisibility() == View.VISIBLE) {
				return;
			}
			Thread.sleep(25);
		}
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A TextView is treated as a leaf and empty texts are skipped, so only non-empty texts are
		// collected, in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static List<ListView> lists(View view) {
		List<ListView> lists = new ArrayList<ListView>();
		// A ListView found is not searched inside, unlike NewspaperJobsTest.find, which keeps
		// descending into matches.
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists.addAll(lists(((ViewGroup) view).getChildAt(i)));
			}
		}
		return lists;
	}

	/** What the reader the intent opens shows once it has loaded its article. */
	private static String reader(Intent opened) throws Exception {
		// setup() takes the reader through create, start and resume. String.valueOf turns a
		// still-null htmlTemplate into "null", so a failed load makes the caller's contains check
		// fail instead of throwing.
		ContentTest content = Robolectric.buildActivity(ContentTest.class, opened).setup().get();
		ArticleJobsTest.awaitLoaded(content);
		return String.valueOf(content.htmlTemplate);
	}

	@Test
	public void myCommentsListTheArticlesICommentedOnAndOpenTheOneTapped() throws Exception {
		logIn("reader", "reader123");
		MyCommentsListActivity screen = Robolectric.buildActivity(MyCommentsListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.pull2listview);
		List<String> rows = rows(list);
		int row = 0;
		// Linear search for the row with the title. If the loop ends with row == rows.size(), the
		// title is absent, and the assertion message lists every row.
		while (row < rows.size() && !rows.get(row).contains("新能源车下乡活动启动")) {
			row++;
		}
		assertTrue(rows.toString(), row < rows.size());
		// the session travels sealed in "userauth"
		assertTrue(AccountJobsTest.stubRequests().matches("(?s).*/user/MyPosts \\{[^\n]*userauth=.*"));

		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// List positions count the header view, so adapter row r is list position r + 1. The same
		// value is passed as the id.
		list.performItemClick(adapter.getView(row, null, list), row + 1, row + 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(1003, ((com.qualaza.epaper.object.Article) opened.getSerializableExtra("article")).getId());
		assertTrue(reader(opened).contains("新能源车下乡活动启动"));
	}

	@Test
	public void anEmptyListShowsItsTipAndAnExpiredSessionLogsOut() throws Exception {
		logIn("newcomer", "newcomer1");
		MyCommentsListActivity empty = Robolectric.buildActivity(MyCommentsListActivity.class).setup().get();
		await(empty, (ListView) empty.findViewById(R.id.pull2listview));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tip_comment).getVisibility());
		assertEquals("暂无评论", ((TextView) empty.findViewById(R.id.tipView)).getText().toString());
		assertTrue(MyApplication.getInstance().isLoggedIn());

		// a session the server does not know (it expired there) logs the user out
		PrefsManager.getInstance(empty).putString("sid", "0000expired0000");
		MyCommentsListActivity expired = Robolectric.buildActivity(MyCommentsListActivity.class).setup().get();
		// Bounded wait: stops as soon as the logout happens, or after 400 rounds.
		for (int i = 0; i < 400 && MyApplication.getInstance().isLoggedIn(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertFalse(MyApplication.getInstance().isLoggedIn());
		// After the forced logout, the screen still ends on its tip rather than a list.
		assertEquals(View.VISIBLE, expired.findViewById(R.id.tip_comment).getVisibility());
	}

	@Test
	public void theMessageCenterListsPushMessagesAndMine() throws Exception {
		logIn("reader", "reader123");
		ActivityController<MessageCenter> controller = Robolectric.buildActivity(MessageCenter.class).setup();
		MessageCenter center = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		List<ListView> lists = lists(center.findViewById(R.id.viewpager));
		// Depth-first order gives the push list first and the user's own messages second.
		assertEquals(2, lists.size());
		List<String> push = rows(lists.get(0));
		List<String> mine = rows(lists.get(1));
		assertTrue(push.toString(), push.toString().contains("早报：今日要闻") && push.toString().contains("午间快讯"));
		assertTrue(mine.toString(), mine.toString().contains("您的评论收到了一条回复"));

		// a tapped message opens its article, and is marked read
		ListView list = lists.get(0);
		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		list.performItemClick(adapter.getView(0, null, list), 1, 1);
		Intent opened = shadowOf(center).getNextStartedActivity();
		com.qualaza.epaper.object.Article article = (com.qualaza.epaper.object.Article) opened.getSerializableExtra("article");
		assertEquals(6001, article.getId());
		assertTrue(reader(opened).contains("早报：今日要闻"));
		// The click sets the read flag on the adapter's Article itself.
		assertTrue(((com.qualaza.epaper.object.Article) adapter.getItem(0)).isRead());

		// the mark is kept: opened again, the message shows as read and the next one as unread
		controller.pause().stop().destroy();
		MessageCenter again = Robolectric.buildActivity(MessageCenter.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = lists(again.findViewById(R.id.viewpager)).get(0);
		// Called only to wait until the reloaded list has rows.
		rows(list);
		adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(((com.qualaza.epaper.object.Article) adapter.getItem(0)).isRead());
		assertFalse(((com.qualaza.epaper.object.Article) adapter.getItem(1)).isRead());
	}

	@Test
	public void theHistoryListsTheArticlesReadNewestFirstAndOpensOne() throws Exception {
		// Opening the two articles from web links records them in the history. Newest first means
		// the later one, first + 1, must be row 0.
		int first = ArticleJobsTest.todaysFirstArticle() + 1;
		for (int id : new int[] { first, first + 1 }) {
			ArticleJobsTest.awaitLoaded(Robolectric.buildActivity(ContentTest.class, ArticleJobsTest.fromWebLink(id)).setup().get());
		}
		HistoryRecords history = Robolectric.buildActivity(HistoryRecords.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.pulltolistview);
		List<String> rows = rows(list);
		assertTrue(rows.toString(), rows.get(0).contains(MainJobsTest.title(1, 3)) && rows.get(1).contains(MainJobsTest.title(1, 2)));
		// Position 1 is the first data row after the header, the most recent article; the view
		// argument is not needed here.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(ContentTest.class.getName(), open.getComponent().getClassName());
		ContentTest content = Robolectric.buildActivity(ContentTest.class, open).setup().get();
		ArticleJobsTest.awaitLoaded(content);
		assertTrue(content.htmlTemplate.contains(MainJobsTest.title(1, 2) + "的正文"));
	}
}
