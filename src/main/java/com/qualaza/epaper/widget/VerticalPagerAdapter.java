package com.qualaza.epaper.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a {@link VerticalViewPager}: the pages are built as for a ViewPager; the pager lays
 * them out top to bottom.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
