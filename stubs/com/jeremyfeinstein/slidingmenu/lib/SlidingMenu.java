/*
 * Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib
 * .SlidingMenu). Not served; this is a small replacement on a FrameLayout: the menu (left), the
 * secondary menu (right) and the content above them. Showing a menu slides the content aside by
 * the menu's width (the view's width less the behind offset) and shows that menu; showContent
 * slides it back, hides the menus and tells the OnClosedListener.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryMenuFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private int shadowDrawable;
    private int secondaryShadowDrawable;
    private int shadowWidth;
    /** 0: content shown, 1: menu shown, 2: secondary menu shown. */
    private int showing;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuFrame = new FrameLayout(context);
        secondaryMenuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        menuFrame.setVisibility(GONE);
        secondaryMenuFrame.setVisibility(GONE);
        super.addView(menuFrame, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(secondaryMenuFrame, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(contentFrame, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void setChild(FrameLayout frame, View view) {
        frame.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        setChild(contentFrame, view);
    }

    public View getContent() {
        return contentFrame.getChildCount() > 0 ? contentFrame.getChildAt(0) : null;
    }

    public void setMenu(View view) {
        setChild(menuFrame, view);
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, menuFrame, false));
    }

    public View getMenu() {
        return menuFrame.getChildCount() > 0 ? menuFrame.getChildAt(0) : null;
    }

    public void setSecondaryMenu(View view) {
        setChild(secondaryMenuFrame, view);
    }

    public void setSecondaryMenu(int res) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, secondaryMenuFrame, false));
    }

    public View getSecondaryMenu() {
        return secondaryMenuFrame.getChildCount() > 0 ? secondaryMenuFrame.getChildAt(0) : null;
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setFadeDegree(float degree) {
        // The fade degree is only stored and never read in this stub, unlike the SlidingMenu
        // library, which fades the menu as the content slides over it.
        fadeDegree = degree;
    }

    public void setShadowDrawable(int resId) {
        // The shadow here is only stored, as is the width set by setShadowWidthRes; nothing draws
        // it, unlike the library, which draws a shadow along the content's edge.
        shadowDrawable = resId;
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadowDrawable = resId;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** How much of the content stays in view while a menu is shown, in pixels. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
    }

    public void setTouchModeAbove(int mode) {
        // Only stored: this stub handles no touch at all, so a menu opens only through showMenu,
        // showSecondaryMenu or toggle, unlike the library, where a swipe can open it.
        touchModeAbove = mode;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return showing != 0;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == 2;
    }

    public void showMenu() {
        if (mode == RIGHT) {
            showSecondaryMenu();
            return;
        }
        show(1);
    }

    public void showSecondaryMenu() {
        if (mode == LEFT) {
            showMenu();
            return;
        }
        show(2);
    }

    public void showContent() {
        boolean wasShowing = isMenuShowing();
        showing = 0;
        contentFrame.setTranslationX(0);
        menuFrame.setVisibility(GONE);
        secondaryMenuFrame.setVisibility(GONE);
        if (wasShowing && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void show(int which) {
        showing = which;
        int menuWidth = Math.max(0, (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels)
                - behindOffset);
        menuFrame.setVisibility(which == 1 ? VISIBLE : GONE);
        secondaryMenuFrame.setVisibility(which == 2 ? VISIBLE : GONE);
        setMenuWidth(which == 1 ? menuFrame : secondaryMenuFrame, menuWidth, which == 1 ? android.view.Gravity.LEFT
                : android.view.Gravity.RIGHT);
        // The content moves at once here; the library animates the slide.
        contentFrame.setTranslationX(which == 1 ? menuWidth : -menuWidth);
    }

    private static void setMenuWidth(FrameLayout frame, int width, int gravity) {
        LayoutParams lp = (LayoutParams) frame.getLayoutParams();
        lp.width = width;
        lp.gravity = gravity;
        frame.setLayoutParams(lp);
    }

    /** Told when the content is shown again after a menu. */
    public interface OnClosedListener {
        void onClosed();
    }
}
