/*
 * Drives PullToRefreshListView with synthetic touch sequences and footer clicks, counting each
 * listener call. setUp attaches a two-row list to an activity and lays it out at 480 by 800 before
 * any gesture. The tests check three things. Refresh fires only after a long enough pull, and not
 * again until stopRefresh. Load-more fires once per load and only when enabled. startRefresh shows
 * the header without calling onRefresh, while autoRefresh calls it.
 */
package com.qualaza.epaper.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-to-refresh list calls its listener on a pull past the header and on load-more. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView listView;
	/**
	 * Listener call counters; they start at zero in each test because JUnit builds a new instance
	 * per test.
	 */
	private int refreshed;
	private int loaded;
	private int timeShown;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new PullToRefreshListView(activity);
		listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {
			@Override
			public void onRefresh() {
				refreshed++;
			}

			@Override
			public void onLoadMore() {
				loaded++;
			}

			@Override
			public void setUpdateTime() {
				timeShown++;
			}
		});
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		activity.setContentView(listView);
		// Measured and laid out by hand since nothing draws a frame here, so the header, rows and
		// footer exist as sized children before the tests touch them.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
	}

	/**
	 * Sends a down at y 100, ten moves stepping evenly toward distance pixels lower, then an up at
	 * the end, all at x 100; a 600 pull moves 60 pixels per step.
	 */
	private void pull(float distance) {
		long t = SystemClock.uptimeMillis();
		listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			listView.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 100 + distance * i / 10, 0));
		}
		listView.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
	}

	@Test
	public void pullingPastTheHeaderRefreshesAndAShortPullDoesNot() {
		// A 20-pixel pull is expected to fall short of the header and so not refresh.
		pull(20);
		assertEquals(0, refreshed);
		pull(600);
		assertEquals(1, refreshed);
		// The update-time callback is expected twice across the two pulls, while onRefresh ran
		// only once.
		assertEquals(2, timeShown);
		// While refreshing, a second pull does not ask again; after stopRefresh it does.
		pull(600);
		assertEquals(1, refreshed);
		listView.stopRefresh();
		pull(600);
		assertEquals(2, refreshed);
	}

	@Test
	public void loadMoreOnlyWhenEnabledAndOncePerLoad() {
		// After layout the footer is the list's last child; clicking it is how load-more is
		// triggered here.
		View footer = listView.getChildAt(listView.getChildCount() - 1);
		listView.setPullLoadMoreEnable(false);
		footer.performClick();
		assertEquals(0, loaded);
		listView.setPullLoadMoreEnable(true);
		footer.performClick();
		// The second click comes while the first load is still open, so the count stays at one
		// until stopLoadMore.
		footer.performClick();
		assertEquals(1, loaded);
		listView.stopLoadMore();
		footer.performClick();
		assertEquals(2, loaded);
	}

	@Test
	public void startRefreshOnlyShowsTheHeaderAndAutoRefreshAsks() {
		listView.startRefresh();
		assertEquals(0, refreshed);
		listView.stopRefresh();
		listView.autoRefresh();
		assertEquals(1, refreshed);
	}
}
