/*
 * ListView whose first header is a collapsible row (arrow or spinner, hint and time) and whose
 * footer is a text row. onTouchEvent grows the header by a share of each finger move while the
 * list is at its top. Once the header reaches full height it is marked ready, and on release it
 * either starts a refresh or collapses. Load-more starts from a footer tap or when scrolling
 * settles with the last row visible, guarded by loadingMore. headerState and loadingMore stay set
 * until the caller ends the work with stopRefresh or stopLoadMore.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * Pulling the header down past its full height and releasing calls onRefresh; reaching the
 * footer (or tapping it) while load-more is enabled calls onLoadMore. The caller ends both with
 * stopRefresh/stopLoadMore.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新、加载更多的监听
     */
    public interface MyListViewListener {
        void onRefresh();

        void onLoadMore();

        /**
         * Called when the header starts to show, so the listener can set the refresh time.
         */
        void setUpdateTime();
    }

    /**
     * Implemented by header views that follow the pull.
     */
    public interface PullListener {
        void onPull();

        void onRelease();
    }

    /**
     * Each finger move is divided by this before it grows the header, so a 90 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private MyListViewListener listener;
    private LinearLayout headerView;
    private LinearLayout headerContent;
    private ImageView headerArrow;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Full header height, 60 dp. Once the header reaches it, a release triggers a refresh.
     */
    private int headerContentHeight;
    private int headerState = STATE_NORMAL;

    private TextView footerView;
    private boolean pullLoadMoreEnable;
    private boolean loadingMore;
    private boolean footerAdded;

    /**
     * -1 means there is no stored finger position; the MOVE branch then takes the current position
     * as its start.
     */
    private float lastY = -1;
    private boolean pulling;
    /**
     * Protected so a subclass can turn pulling off. A refresh can still be started from code with
     * startRefresh or autoRefresh.
     */
    protected boolean pullRefreshEnable = true;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerContentHeight = dp(60);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.BOTTOM);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerArrow = new ImageView(context);
        headerContent.addView(headerArrow, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerHint.setTextColor(Color.GRAY);
        headerTime = new TextView(context);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setTextColor(Color.GRAY);
        texts.addView(headerHint);
        texts.addView(headerTime);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(10);
        headerContent.addView(texts, textParams);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerContentHeight));
        // Starts collapsed; a height of 0 also sets the content to GONE.
        setHeaderHeight(0);
        // Added as not selectable, so taps on the header are not list item clicks.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setPadding(0, dp(12), 0, dp(12));
        footerView.setText("查看更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Registers the list itself as its scroll listener, so it can notice when scrolling stops
        // at the footer.
        super.setOnScrollListener(this);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, 60 dp at density 1.5 gives 90 + 0.5 = 90.5,
        // which is cast to 90.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter, so the list wraps it with the adapter.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
            // The footer stays hidden until setPullLoadMoreEnable(true) if load-more was off at
            // this point.
            footerView.setVisibility(pullLoadMoreEnable ? View.VISIBLE : View.GONE);
        }
        super.setAdapter(adapter);
    }

    public void setMyListViewListener(MyListViewListener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否可以上拉加载更多
     */
    public void setPullLoadMoreEnable(boolean enable) {
        pullLoadMoreEnable = enable;
        // Turning load-more off clears a pending load, so a later enable can start a new one at
        // once.
        if (!enable) {
            loadingMore = false;
        }
        footerView.setText("查看更多");
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setHeaderRefreshIcon(int resId) {
        headerArrow.setImageResource(resId);
    }

    public void setFooterBg(int resId) {
        footerView.setBackgroundResource(resId);
    }

    public boolean isRefreshing() {
        return headerState == STATE_REFRESHING;
    }

    /**
     * Shows the refreshing header without calling the listener (the caller loads itself).
     */
    public void startRefresh() {
        setHeaderState(STATE_REFRESHING);
        // Opens the header to full height and scrolls to the top so the spinner is visible.
        setHeaderHeight(headerContentHeight);
        setSelection(0);
    }

    /**
     * Shows the refreshing header and calls the listener's onRefresh.
     */
    public void autoRefresh() {
        if (listener != null) {
            // The time is set before the header shows, just as a manual pull does.
            listener.setUpdateTime();
        }
        startRefresh();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        setHeaderState(STATE_NORMAL);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("查看更多");
    }

    private void startLoadMore() {
        // Load-more is refused while disabled, while one is already running, or during a refresh,
        // so each onLoadMore is paired with one stopLoadMore.
        if (!pullLoadMoreEnable || loadingMore || headerState == STATE_REFRESHING) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0, which also hides the content.
        params.height = Math.max(height, 0);
        headerContent.setLayoutParams(params);
        headerContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    private int getHeaderHeight() {
        // A GONE header counts as 0, whatever height its params still hold.
        return headerContent.getVisibility() == View.GONE ? 0 : headerContent.getLayoutParams().height;
    }

    private void setHeaderState(int state) {
        headerState = state;
        headerArrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
        headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_REFRESHING) {
            headerHint.setText("正在刷新...");
        } else if (state == STATE_READY) {
            headerHint.setText("松开刷新数据");
            // The arrow is turned around while releasing would start a refresh.
            headerArrow.setRotation(180);
        } else {
            headerHint.setText("下拉刷新");
            headerArrow.setRotation(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // After the default branch resets lastY, a MOVE starts from this event with a delta of
            // 0.
            if (lastY == -1) {
                lastY = ev.getRawY();
            }
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Pulls only when the first row is visible. An open header follows moves in both
            // directions, while a closed one opens only on a downward move.
            if (pullRefreshEnable && headerState != STATE_REFRESHING && getFirstVisiblePosition() == 0
                    && (getHeaderHeight() > 0 || deltaY > 0)) {
                // setUpdateTime is called once per gesture, when the header first starts to follow
                // the finger.
                if (!pulling) {
                    pulling = true;
                    if (listener != null) {
                        listener.setUpdateTime();
                    }
                }
                setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                // For example, at density 3 the full height is 180 px: reaching 180 px shows the
                // release hint, and dropping below it shows the pull hint again.
                setHeaderState(getHeaderHeight() >= headerContentHeight ? STATE_READY : STATE_NORMAL);
                // Consumed so the list does not scroll while the header follows the finger.
                return true;
            }
            break;
        // UP, CANCEL and any other action, second-finger events included, end the gesture. A
        // cancel that arrives while the header is ready also starts a refresh.
        default:
            lastY = -1;
            if (pulling) {
                pulling = false;
                if (headerState == STATE_READY) {
                    setHeaderState(STATE_REFRESHING);
                    setHeaderHeight(headerContentHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    // A release short of full height collapses the header at once, with no
                    // animation.
                    setHeaderHeight(0);
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the footer by scrolling loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && footerAdded
                && getLastVisiblePosition() >= getCount() - 1) {
            // getCount includes the header and footer, so index getCount()-1 is the footer row.
            // startLoadMore returns at once if load-more is off or already running.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
