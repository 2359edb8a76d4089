/*
 * Lays a left menu and a right menu behind a full-size centre view, then reveals one of them by
 * animating the centre view sideways by 75% of the width. showLeftView, showRightView and drags
 * all end in show(), which sets the showLeft and showRight flags, each menu's visibility and the
 * centre view's target offset together. Touch handling works in two stages: onInterceptTouchEvent
 * takes over a gesture when it is a tap on the shifted centre view or a horizontal drag in a
 * permitted direction, and onTouchEvent then decides the new state when the finger is lifted. Add
 * the menus and the centre view before they are used, because show() skips any that are null.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.qualaza.epaper.listener.SlidingMenuListener;

/**
 * 左右滑动菜单: a centre view over a left and a right menu. showLeftView/showRightView open the
 * menu on that side, or close it when it is already open; a horizontal drag on the centre view
 * does the same where setCanSliding allows it.
 */
public class SlidingMenu extends RelativeLayout implements SlidingMenuListener {

    /**
     * Fraction of the layout's width that each menu takes, and the distance the centre view moves
     * to reveal it.
     */
    private static final float MENU_WIDTH_RATIO = 0.75f;
    private View leftView;
    private View rightView;
    private View centerView;
    private boolean canSlideLeft = true;
    private boolean canSlideRight = true;
    private boolean showLeft;
    private boolean showRight;
    private float downX;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Before layout getWidth() is 0, so the screen width is used instead. On a 1080-pixel screen
     * the menu is 810 pixels wide.
     */
    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (width * MENU_WIDTH_RATIO);
    }

    public void setLeftView(View view) {
        leftView = view;
        addMenuView(view, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    public void setRightView(View view) {
        rightView = view;
        addMenuView(view, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private void addMenuView(View view, int rule) {
        LayoutParams params = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        // Menus start hidden and become visible only through show().
        view.setVisibility(View.INVISIBLE);
        // Menus lie behind the centre view, which is added last.
        addView(view, centerView == null ? getChildCount() : indexOfChild(centerView), params);
    }

    public void setCenterView(View view) {
        centerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCanSliding(boolean canSlideLeft, boolean canSlideRight) {
        this.canSlideLeft = canSlideLeft;
        this.canSlideRight = canSlideRight;
    }

    public boolean isShowLeftView() {
        return showLeft;
    }

    public boolean isShowRightView() {
        return showRight;
    }

    /**
     * 显示左侧菜单, or hide it when it is shown.
     */
    public void showLeftView() {
        // Toggles the left menu and always closes the right one. When no left view was set, show()
        // leaves both closed.
        show(!showLeft, false);
    }

    /**
     * 显示右侧菜单, or hide it when it is shown.
     */
    public void showRightView() {
        show(false, !showRight);
    }

    private void show(boolean left, boolean right) {
        // A side counts as shown only if its view exists, so isShowLeftView and isShowRightView
        // never report a missing menu as open.
        showLeft = left && leftView != null;
        showRight = right && rightView != null;
        if (leftView != null) {
            leftView.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
        }
        if (rightView != null) {
            rightView.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);
        }
        if (centerView != null) {
            // Positive x slides the centre view right to uncover the left menu; negative x
            // uncovers the right menu; 0 returns it to rest.
            float x = showLeft ? menuWidth() : showRight ? -menuWidth() : 0;
            centerView.animate().translationX(x).setDuration(250).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // A tap on the uncovered part of the centre view closes the open menu.
            return (showLeft || showRight) && centerView != null
                    && ev.getX() >= centerView.getLeft() + centerView.getTranslationX()
                    && ev.getX() <= centerView.getRight() + centerView.getTranslationX();
        // Claims the gesture only once the horizontal travel passes the touch slop and exceeds the
        // vertical travel. A rightward drag qualifies when it would close the right menu or open
        // the left one, and a leftward drag likewise for the other side.
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                    && (dx > 0 ? showRight || canSlideLeft : showLeft || canSlideRight)) {
                dragging = true;
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Always returns true so that the rest of the gesture keeps coming here once it has been
     * intercepted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Catches drags that were not flagged during interception, such as when the gesture began
        // with a tap on the shifted centre view.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop
                && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            dragging = true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            float dx = ev.getX() - downX;
            if (!dragging) {
                // A tap without a drag closes whichever menu is open.
                show(false, false);
            } else if (dx > 0) {
                // Dragging right closes the right menu or opens the left one.
                if (showRight) {
                    show(false, false);
                } else if (canSlideLeft) {
                    show(true, false);
                }
            } else {
                if (showLeft) {
                    show(false, false);
                } else if (canSlideRight) {
                    show(false, true);
                }
            }
            dragging = false;
        }
        return true;
    }
}
