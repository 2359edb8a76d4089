/*
 * Stand-in for the ViewPagerIndicator library's ScrollIndicatorView (com.shizhefei.view.indicator
 * .ScrollIndicatorView). Not served; this is a small replacement on a HorizontalScrollView: a row
 * of the adapter's tab views; a tap selects a tab; the scroll bar is drawn under the selected tab
 * and follows the pager; the transition listener restyles the tabs. With split-auto on, tabs that
 * fit share the whole width.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionListener;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final LinearLayout tabsContainer;
    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private boolean splitAuto;
    private int currentItem;
    private int preSelectItem = -1;
    private int scrollPosition;
    private float scrollOffset;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateTabs();
        }
    };

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** Tabs that together are narrower than this view are stretched to fill it. */
    public void setSplitAuto(boolean splitAuto) {
        this.splitAuto = splitAuto;
        setFillViewport(splitAuto);
        updateTabWeights();
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        updateTabs();
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return adapter;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        onTransitionListener = listener;
        updateTransition();
    }

    private void updateTabs() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < tabsContainer.getChildCount() ? tabsContainer.getChildAt(i) : null;
            View tab = adapter.getView(i, convertView, tabsContainer);
            if (tab != convertView) {
                if (convertView != null) {
                    tabsContainer.removeViewAt(i);
                }
                if (tab.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tab.getParent()).removeView(tab);
                }
                tabsContainer.addView(tab, i);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(v, position, currentItem);
                    }
                    if (currentItem != position) {
                        setCurrentItem(position, true);
                    }
                }
            });
        }
        while (tabsContainer.getChildCount() > count) {
            tabsContainer.removeViewAt(tabsContainer.getChildCount() - 1);
        }
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        updateTabWeights();
        updateTransition();
        invalidate();
    }

    private void updateTabWeights() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    splitAuto ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    splitAuto ? 1 : 0);
            tab.setLayoutParams(lp);
        }
        ViewGroup.LayoutParams lp = tabsContainer.getLayoutParams();
        if (lp != null) {
            lp.width = splitAuto ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            tabsContainer.setLayoutParams(lp);
        }
    }

    private void updateTransition() {
        if (onTransitionListener == null) {
            return;
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            float percent = 0;
            if (i == scrollPosition) {
                percent = 1 - scrollOffset;
            } else if (i == scrollPosition + 1) {
                percent = scrollOffset;
            }
            onTransitionListener.onTransition(tabsContainer.getChildAt(i), i, percent);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = tabsContainer.getChildCount();
        if (item < 0 || (count > 0 && item >= count)) {
            return;
        }
        if (item != currentItem) {
            preSelectItem = currentItem;
        }
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        for (int i = 0; i < count; i++) {
            tabsContainer.getChildAt(i).setSelected(i == item);
        }
        updateTransition();
        View tab = getItemView(item);
        if (tab != null) {
            int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
            if (anim) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public View getItemView(int item) {
        if (item < 0 || item >= tabsContainer.getChildCount()) {
            return null;
        }
        return tabsContainer.getChildAt(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        updateTransition();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getItemView(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        int left = tab.getLeft();
        int right = tab.getRight();
        View next = getItemView(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            left += Math.round((next.getLeft() - left) * scrollOffset);
            right += Math.round((next.getRight() - right) * scrollOffset);
        }
        scrollBar.draw(canvas, left, right, getHeight(), scrollPosition, scrollOffset);
    }
}
