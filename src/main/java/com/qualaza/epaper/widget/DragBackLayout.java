/*
 * Swipe-to-go-back container that wraps an activity's content and finishes the activity when that
 * content is dragged right far enough or flicked. attachToActivity moves the decor view's content
 * into this layout. From then on, onInterceptTouchEvent records each press and claims a mostly
 * horizontal rightward move. onTouchEvent then scrolls the content with the finger and, on
 * release, chooses between sliding out and snapping back. The Scroller drives that slide through
 * computeScroll, which finishes the activity when a slide-out completes. Child ViewPagers and
 * swipe-menu list views are gathered on layout so drags over them can be left to them.
 */
package com.qualaza.epaper.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Scroller;

import com.qualaza.epaper.R;
import com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView;

import java.util.LinkedList;
import java.util.List;

public class DragBackLayout extends FrameLayout {
    private View contentContainer;
    private Activity activity;
    private Scroller scroller;

    private Drawable shadowDrawable;
    private int layoutWidth;

    /**
     * Finger travel from press to release, read on ACTION_UP to decide a quick-flick finish.
     */
    private float dragOffset;

    private int touchSlop;
    private int downX;
    private int downY;
    private long downTime;
    private boolean dragging;

    /**
     * Raw x of the previous event, used to turn each move into an incremental scroll.
     */
    private int lastX;

    /**
     * Set when a release starts the slide-out, so computeScroll finishes the activity once the
     * slide ends.
     */
    private boolean finishPending;

    private boolean canDragBack = true;

    private List<ViewPager> viewPagers = new LinkedList<ViewPager>();

    private List<PullToRefreshSwipeMenuListView> listViews = new LinkedList<>();

    private List<GridView> gridViews = new LinkedList<GridView>();

    public DragBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scroller = new Scroller(context);
        shadowDrawable = getResources().getDrawable(R.drawable.swipeback_shadow);
    }

    /**
     * Expects the decor view to already hold a ViewGroup as its first child. That child gets the
     * theme's window background so it stays opaque while scrolled, and this layout takes its place
     * in the decor.
     */
    public void attachToActivity(Activity activity){
        this.activity = activity;
        TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground
        });
        int background = array.getResourceId(0, 0);
        array.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        // decorChild's parent is now this layout, so contentContainer is this layout itself and
        // dragging scrolls everything inside it.
        setContentView(decorChild);
        decor.addView(this);
    }

    private void setContentView(View view) {
        contentContainer = (View) view.getParent();
    }

    public void setCanDragBack(boolean canDragBack) {
        this.canDragBack = canDragBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canDragBack) {
            return super.onInterceptTouchEvent(event);
        }

        // The drag is left to a touched ViewPager that is past its first page, and to a touched
        // list view whose isMenuOpen() returns true.
        ViewPager touchViewPager = findHitViewPager(viewPagers, event);
        if (touchViewPager != null && touchViewPager.getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(event);
        }

        PullToRefreshSwipeMenuListView touchListView = findHitListView(listViews, event);
        if (touchListView != null && touchListView.isMenuOpen()) {
            return super.onInterceptTouchEvent(event);
        }

        // The press is recorded here because onTouchEvent never handles ACTION_DOWN.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = (int) event.getRawX();
            downY = (int) event.getRawY();
            downTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_MOVE:
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            // A move is claimed once it goes more than touchSlop to the right while staying within
            // touchSlop vertically. For example, with a 24 px slop, a move 30 px right and 10 px
            // down is intercepted, but a move 30 px left is not.
            if (eventX - downX > touchSlop && Math.abs(eventY - downY) < touchSlop) {
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns the first collected list view whose hit rectangle contains the event's coordinates
     * in this layout, or null when none is collected or touched.
     */
    private PullToRefreshSwipeMenuListView findHitListView(List<PullToRefreshSwipeMenuListView> listViews, MotionEvent event) {
        if (listViews == null || listViews.size() == 0) {
            return null;
        }
        Rect rect = new Rect();
        for (PullToRefreshSwipeMenuListView listView : listViews) {
            listView.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return listView;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            dragOffset = event.getX() - downX;
            dragging = false;
            // Past half the width the content slides out, and the activity finishes when the slide
            // ends; at 1080 px wide that means a scrollX of -540 or less. Otherwise the content
            // slides back, but a release at least a quarter width (270 px) from the press within 2
            // seconds still finishes the activity at once.
            if (contentContainer.getScrollX() <= -layoutWidth / 2) {
                finishPending = true;
                animateClose();
            } else {
                animateReset();
                finishPending = false;
                if (Math.abs(dragOffset) >= layoutWidth / 4
                        && (System.currentTimeMillis() - downTime) <= 2 * 1000) {
                    activity.finish();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            int eventX = (int) event.getRawX();
            // dx is negative when the finger moves right. From x 100 to 130 it is -30, which takes
            // scrollX from 0 to -30 and shifts the content 30 px right.
            int dx = lastX - eventX;
            lastX = eventX;
            if (eventX - downX > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop)
                dragging = true;
            if (dragging) {
                // Clamping at 0 keeps the content from moving left of its resting place.
                contentContainer.scrollTo(Math.min(0, contentContainer.getScrollX() + dx), 0);
            }
            break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * Depth-first walk that adds each ViewPager it finds and does not look inside a matched pager;
     * collectGridViews and collectListViews walk the tree the same way.
     */
    private void collectViewPagers(List<ViewPager> viewPagers, ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewPager) {
                viewPagers.add((ViewPager) childView);
            } else if (childView instanceof ViewGroup) {
                collectViewPagers(viewPagers, (ViewGroup) childView);
            }
        }
    }

    private void collectGridViews(List<GridView> gridViews, ViewGroup view) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = view.getChildAt(i);
            if (childView instanceof GridView) {
                gridViews.add((GridView) childView);
            } else if (childView instanceof ViewGroup) {
                collectGridViews(gridViews, (ViewGroup) childView);
            }
        }
    }

    private ViewPager findHitViewPager(List<ViewPager> viewPagers, MotionEvent event) {
        if (viewPagers == null || viewPagers.size() == 0)
            return null;
        Rect rect = new Rect();
        for (ViewPager viewPager : viewPagers) {
            viewPager.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return viewPager;
            }
        }
        return null;
    }

    private GridView findHitGridView(List<GridView> viewPagers, MotionEvent event) {
        if (viewPagers == null || viewPagers.size() == 0)
            return null;
        Rect rect = new Rect();
        for (GridView viewPager : viewPagers) {
            viewPager.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return viewPager;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width and the child lists are refreshed only when the bounds change.
        if (changed) {
            layoutWidth = getWidth();
            collectViewPagers(viewPagers, this);
            collectGridViews(gridViews, this);
            collectListViews(listViews, this);
        }
    }

    private void collectListViews(List<PullToRefreshSwipeMenuListView> listViews, ViewGroup view) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = view.getChildAt(i);
            if (childView instanceof PullToRefreshSwipeMenuListView) {
                listViews.add((PullToRefreshSwipeMenuListView) childView);
            } else if (childView instanceof ViewGroup) {
                collectListViews(listViews, (ViewGroup) childView);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && contentContainer != null) {
            // The shadow fills a strip its intrinsic width wide, ending at the content's left
            // edge. The canvas is offset by this layout's scroll, so the strip moves with the
            // content and shows as the content slides right.
            int left = contentContainer.getLeft() - shadowDrawable.getIntrinsicWidth();
            int right = left + shadowDrawable.getIntrinsicWidth();
            int top = contentContainer.getTop();
            int bottom = contentContainer.getBottom();
            shadowDrawable.setBounds(left, top, right, bottom);
            shadowDrawable.draw(canvas);
        }
    }

    private void animateClose() {
        // Slides from the current scroll to one pixel short of a full width at one millisecond per
        // pixel. For example, width 1080 and scrollX -600 give dx 480, a move of -479 to -1079
        // over 480 ms.
        int dx = layoutWidth + contentContainer.getScrollX();
        scroller.startScroll(contentContainer.getScrollX(), 0, -dx + 1, 0, Math.abs(dx));
        postInvalidate();

    }

    private void animateReset() {
        // Scrolls back to 0 at one millisecond per pixel, so a scrollX of -200 returns in 200 ms.
        int dx = contentContainer.getScrollX();
        scroller.startScroll(contentContainer.getScrollX(), 0, -dx, 0, Math.abs(dx));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Called during drawing. Each frame applies the scroller position and asks for another
        // frame until the scroll ends, then finishes the activity if a slide-out was pending.
        if (scroller.computeScrollOffset()) {
            contentContainer.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished()) {
                if (finishPending) {
                    activity.finish();
                }
            }
        }
    }

}
