/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview.XRecyclerView), a modified copy in the
 * app's build. Not served; this is a small replacement on a plain RecyclerView. The adapter is
 * wrapped with a pull-down refresh header at position 0 and a load-more footer at the end (so
 * adapter positions count the header). Pulling the list down at its top past the header's height
 * and letting go calls LoadingListener.onRefresh; scrolling to the end calls onLoadMore.
 * refreshComplete and loadMoreComplete end them.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings({"rawtypes", "unchecked"})
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = 300000;
    private static final int TYPE_FOOTER = 300001;
    private static final float DRAG_RATE = 3;
    /** Time the header takes to close after a refresh, in milliseconds. */
    private static final int HIDE_DELAY = 200;

    private final RefreshHeader refreshHeader;
    private final TextView footerView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private FullSpanListener fullSpanListener;
    private OnRefreshListener onRefreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private float lastY = -1;
    private boolean pulling;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A text-only header in this stub, unlike the library's, which also shows an arrow, a
        // progress indicator and the last refresh time.
        refreshHeader = new RefreshHeader(context);
        // Text only in this stub; the library's load-more footer also shows a progress indicator.
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setText("正在加载...");
        footerView.setVisibility(GONE);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            footerView.setVisibility(GONE);
        }
    }

    public void setRefreshProgressStyle(int style) {
        // Only stored in this stub and never read, since the header and footer show text; the
        // library applies the style to their progress indicators.
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        // Only stored in this stub and never read, unlike the library, which styles the footer's
        // progress indicator with it.
        loadingMoreProgressStyle = style;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setFullSpanListener(FullSpanListener listener) {
        fullSpanListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        footerView.setText(noMore ? "没有更多了" : "正在加载...");
        footerView.setVisibility(noMore ? VISIBLE : GONE);
    }

    /** Ends a refresh: the header closes. */
    public void refreshComplete() {
        if (refreshHeader.state != RefreshHeader.STATE_NORMAL) {
            refreshHeader.refreshComplete();
            if (onRefreshListener != null) {
                onRefreshListener.onHeaderHide(HIDE_DELAY);
            }
        }
        setNoMore(false);
    }

    /** Ends a load-more: the footer hides. */
    public void loadMoreComplete() {
        isLoadingData = false;
        footerView.setVisibility(GONE);
    }

    public boolean isRefreshing() {
        return refreshHeader.state == RefreshHeader.STATE_REFRESHING;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = wrapAdapter != null ? wrapAdapter.adapter : null;
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (wrapAdapter == null || wrapAdapter.isHeader(position) || wrapAdapter.isFooter(position)) {
                        return grid.getSpanCount();
                    }
                    if (fullSpanListener != null && fullSpanListener.isFullSpan(position - 1)) {
                        return grid.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    private boolean isOnTop() {
        return refreshHeader.getParent() != null && refreshHeader.getTop() >= 0 && !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (isOnTop() && pullRefreshEnabled && refreshHeader.state != RefreshHeader.STATE_REFRESHING) {
                    if (!pulling && deltaY > 0) {
                        pulling = true;
                        if (onRefreshListener != null) {
                            onRefreshListener.onPullStart();
                        }
                    }
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pulling) {
                    pulling = false;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRelease();
                    }
                    if (refreshHeader.releaseAction() && loadingListener != null) {
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || refreshHeader.state == RefreshHeader.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // A staggered grid never triggers onLoadMore in this stub, unlike the library, which also
        // finds the last visible item of a StaggeredGridLayoutManager.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            isLoadingData = true;
            footerView.setText("正在加载...");
            footerView.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    /** The pull-down header: its height follows the finger; past its content height it refreshes. */
    static class RefreshHeader extends LinearLayout {

        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        private final TextView statusView;
        private final int refreshHeight;
        int state = STATE_NORMAL;

        RefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            statusView = new TextView(context);
            statusView.setText("下拉刷新");
            addView(statusView);
            refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        int getVisibleHeight() {
            return getLayoutParams() == null ? 0 : getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void setState(int state) {
            this.state = state;
            switch (state) {
                case STATE_RELEASE_TO_REFRESH:
                    statusView.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    statusView.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    statusView.setText("刷新完成");
                    break;
                default:
                    statusView.setText("下拉刷新");
                    break;
            }
        }

        void onMove(float delta) {
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight(getVisibleHeight() + (int) delta);
                if (state <= STATE_RELEASE_TO_REFRESH) {
                    setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        /** On letting go: true when the pull went far enough to refresh. */
        boolean releaseAction() {
            boolean refresh = false;
            if (getVisibleHeight() > refreshHeight && state < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                refresh = true;
            }
            setVisibleHeight(state == STATE_REFRESHING ? refreshHeight : 0);
            return refresh;
        }

        void refreshComplete() {
            setState(STATE_DONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibleHeight(0);
                    setState(STATE_NORMAL);
                }
            }, HIDE_DELAY);
        }
    }

    /** The adapter with the header in front and the load-more footer after it. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        boolean isHeader(int position) {
            return position == 0;
        }

        boolean isFooter(int position) {
            return position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // The footer row counts even with load-more turned off, when it is only hidden; the
            // library leaves that row out.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position) || isFooter(position)) {
                return NO_ID;
            }
            return adapter.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                if (footerView.getLayoutParams() == null) {
                    footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new SimpleViewHolder(footerView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isHeader(position) || isFooter(position)) {
                return;
            }
            adapter.onBindViewHolder(holder, position - 1);
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Told when the list is pulled to refresh or scrolled to its end. */
    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    /** Says which rows of a grid take a whole line (positions in the wrapped adapter). */
    public interface FullSpanListener {

        boolean isFullSpan(int adapterPosition);
    }

    /** Follows the pull-down header: a pull starts, the finger lets go, the header closes. */
    public interface OnRefreshListener {

        void onPullStart();

        void onRelease();

        void onHeaderHide(int duration);
    }
}
