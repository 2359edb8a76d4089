/*
 * Extends the pull-to-refresh list so that each row can slide left to reveal a strip of buttons.
 * When a menu creator is set, setAdapter wraps the caller's adapter in SwipeMenuAdapter, which
 * puts each item view into a horizontally scrolling SwipeRow with its buttons to the right.
 * onTouchEvent watches each gesture: a horizontal move on a row cancels the list's own handling
 * and scrolls that row, and lifting the finger snaps the row open or shut. At most one row is
 * tracked as open, and touching any other row closes it. setMenuCreator must be called before
 * setAdapter, or the adapter is used unwrapped.
 */
package com.qualaza.epaper.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.qualaza.epaper.widget.PullToRefreshListView;

/**
 * 可侧滑菜单的下拉刷新列表: the pull-to-refresh, load-more list whose rows, when a menu creator is
 * set, open a menu of buttons by a swipe to the left. A tap on a button calls the menu item
 * listener with the row's position, its menu and the button's index.
 */
public class PullToRefreshSwipeMenuListView extends PullToRefreshListView {

    /**
     * 刷新、加载更多的监听
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Fills each new SwipeMenu with items. When it is null, rows are plain item views and cannot
     * swipe.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Minimum horizontal travel, in pixels, before a move counts as a swipe rather than a tap or
     * scroll.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The SwipeRow under the finger when the gesture began, or null over a header, footer or empty
     * space.
     */
    private SwipeRow touchedRow;
    /**
     * The row last snapped open, closed again when another row is touched.
     */
    private SwipeRow openRow;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXListViewListener(final IXListViewListener listener) {
        // Adapts the two-method interface to the parent's listener. The parent's setUpdateTime
        // callback is left empty.
        setMyListViewListener(new MyListViewListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }

            @Override
            public void setUpdateTime() {
            }
        });
    }

    public void setPullLoadEnable(boolean enable) {
        setPullLoadMoreEnable(enable);
    }

    public void setPullRefreshEnable(boolean enable) {
        // Writes the refresh flag inherited from PullToRefreshListView.
        pullRefreshEnable = enable;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    /**
     * A row's menu is open (the list keeps the touch for it).
     */
    public boolean isMenuOpen() {
        return openRow != null && openRow.isOpen();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter, or any adapter set while no creator exists, is passed through unchanged.
        super.setAdapter(menuCreator != null && adapter != null ? new SwipeMenuAdapter(adapter) : adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // pointToPosition gives an absolute item position, so the first visible position is
            // subtracted to get the child index. For a point outside any row the index is out of
            // range and getChildAt returns null.
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
            if (openRow != null && openRow != touchedRow) {
                openRow.close();
                openRow = null;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // A swipe starts only on a row, once the horizontal travel passes the slop and exceeds
            // the vertical travel. After that it stays a swipe until the finger lifts.
            if (touchedRow != null && !swiping && Math.abs(dx) > touchSlop
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                // The list stops handling this gesture (no click, no pull).
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                // An open row starts from its full menu width, so with a 240-pixel menu a
                // 100-pixel drag to the right scrolls it to 140. A closed row scrolls by the
                // leftward distance, and swipeTo clamps the value to 0..menu width.
                touchedRow.swipeTo(touchedRow.isOpen() ? touchedRow.getMenuWidth() - dx : -dx);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // Snaps at the halfway point: with a 240-pixel menu, a scroll of 121 or more opens
                // the row and anything less closes it. Either way the event is consumed so the
                // list does not treat it as a click.
                if (touchedRow.getScrollX() > touchedRow.getMenuWidth() / 2) {
                    touchedRow.open();
                    openRow = touchedRow;
                } else {
                    touchedRow.close();
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A row: the adapter's view at full width, and the menu to its right, shown by scrolling.
     */
    private class SwipeRow extends LinearLayout {
        private final View contentView;
        private final LinearLayout menuView;
        private SwipeMenu menu;
        /**
         * Adapter position of the item shown now, refreshed on every getView, so a recycled row
         * reports its current item when a button is clicked.
         */
        private int position;

        SwipeRow(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.contentView = contentView;
            setOrientation(HORIZONTAL);
            addView(contentView);
            menuView = new LinearLayout(getContext());
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            setMenu(menu);
        }

        /**
         * Rebuilds all buttons from the menu's items. A title colour of 0 falls back to white, and
         * a size of 0 or less keeps the TextView's default.
         */
        void setMenu(SwipeMenu swipeMenu) {
            menu = swipeMenu;
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor() != 0 ? item.getTitleColor() : Color.WHITE);
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.getIcon() != null) {
                    button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                }
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            // Reports the row's current position and the button's index, then
                            // closes the row whether or not a listener is set.
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        close();
                    }
                });
                menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Sum of the item widths, which is the row's maximum scroll. It is recomputed on every
         * call from the current menu.
         */
        int getMenuWidth() {
            int width = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                width += menu.getMenuItem(i).getWidth();
            }
            return width;
        }

        void swipeTo(float x) {
            scrollTo((int) Math.max(0, Math.min(x, getMenuWidth())), 0);
        }

        boolean isOpen() {
            // Any scroll above 0 counts as open, including a partly swiped row.
            return getScrollX() > 0;
        }

        void open() {
            scrollTo(getMenuWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content takes the whole width; the menu lies beyond it.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            contentView.getLayoutParams().width = width;
            // Measures children within the row's width plus the menu width so the menu keeps its
            // full size off to the right, then reports only the visible width to the list.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width + getMenuWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
            setMeasuredDimension(width, getMeasuredHeight());
        }
    }

    /**
     * Wraps the caller's adapter: each row gets the menu the creator makes for its view type.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            View content = adapter.getView(position, convertView instanceof SwipeRow ? ((SwipeRow) convertView).contentView : null, parent);
            if (convertView instanceof SwipeRow && ((SwipeRow) convertView).contentView == content) {
                row = (SwipeRow) convertView;
                row.close();
            } else {
                content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                row = new SwipeRow(getContext(), content, createMenu(position));
            }
            row.position = position;
            // Rows are recycled by the wrapped adapter's view types, but a row built before the
            // view types changed could still hold a menu for another type, so its buttons are
            // rebuilt.
            if (row.menu.getViewType() != adapter.getItemViewType(position)) {
                row.setMenu(createMenu(position));
            }
            return row;
        }

        private SwipeMenu createMenu(int position) {
            // Tags the menu with the item's view type before calling the creator, so the creator
            // can choose buttons per type.
            SwipeMenu menu = new SwipeMenu(getContext());
            menu.setViewType(adapter.getItemViewType(position));
            menuCreator.create(menu);
            return menu;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types and counts come straight from the wrapped adapter, so the list recycles
            // rows only between items of the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
