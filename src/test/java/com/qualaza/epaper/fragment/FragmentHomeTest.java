/*
 * Attaches FragmentHome to a bare FragmentActivity and checks that its pager turns each sub-menu
 * of the home menu into one page. Both columns carry the time-flow type code, so the page built
 * for either is a PreemptiveTimeFlowListFragment. The test also checks that the static instance is
 * this fragment and that the pager starts on its first page.
 */
package com.qualaza.epaper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.qualaza.epaper.object.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CategoryPagerAdapter;

/** The home tab shows one page per column of the home menu, each made by its column type. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

	/**
	 * Every column gets the same type code, so the page class checked below does not depend on
	 * which column is asked for.
	 */
	private static Menu column(String name) {
		Menu menu = new Menu();
		menu.setName(name);
		menu.setTypeCode(CategoryPagerAdapter.TYPE_TIME_FLOW);
		return menu;
	}

	@Test
	public void theColumnsBecomePagesOfTheirType() {
		Menu home = new Menu();
		List<Menu> columns = new ArrayList<Menu>();
		columns.add(column("快讯"));
		columns.add(column("要闻"));
		home.setSubMenus(columns);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentHome fragment = FragmentHome.newInstance(home, 0);
		// commitNow runs the transaction synchronously, so the fragment's view and pager adapter
		// exist before the assertions read them.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		assertSame(fragment, FragmentHome.getInstance());
		assertEquals(2, fragment.pagerAdapter.getCount());
		assertTrue(fragment.pagerAdapter.getFragmentForPage(1) instanceof PreemptiveTimeFlowListFragment);
		assertTrue(fragment.isFirstPage());
	}
}
