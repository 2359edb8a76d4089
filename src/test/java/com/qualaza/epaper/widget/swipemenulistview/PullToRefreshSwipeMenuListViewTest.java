/*
 * Builds a PullToRefreshSwipeMenuListView whose menu creator gives every row one button, lays it
 * out, and clicks the second row's button directly. The listener records the row position and
 * button index it gets. The test expects row 1 and button 0, so positions count data items, not
 * the view's children, where the pull header comes first.
 */
package com.qualaza.epaper.widget.swipemenulistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A button of a row's swipe menu tells the listener the row and the button. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshSwipeMenuListViewTest {

	@Test
	public void aMenuButtonReportsItsRowAndIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshSwipeMenuListView listView = new PullToRefreshSwipeMenuListView(activity);
		final Activity context = activity;
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem delete = new SwipeMenuItem(context);
				delete.setTitle("删除");
				delete.setWidth(120);
				menu.addMenuItem(delete);
			}
		});
		// Starts at -1 so an untouched listener differs from a click on row 0 or button 0; the
		// array lets the anonymous listener write back.
		final int[] clicked = {-1, -1};
		listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
			}
		});
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		activity.setContentView(listView);
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);

		// Child 0 is the pull header; child 2 is the row of item 1: its content, then its menu.
		ViewGroup row = (ViewGroup) listView.getChildAt(2);
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		// Clicking the button view directly skips the swipe gesture, so only the reported position
		// and index are under test.
		menu.getChildAt(0).performClick();
		assertEquals(1, clicked[0]);
		assertEquals(0, clicked[1]);
	}
}
