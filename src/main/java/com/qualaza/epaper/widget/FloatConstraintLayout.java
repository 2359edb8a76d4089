/*
 * ConstraintLayout that the user can drag with a finger, moved through its translation and kept
 * inside a box of boundWidth by boundHeight pixels (1080 by 1800 until setMaxSize changes it).
 * Every touch event is consumed. A release less than 6 pixels from where the drag began on each
 * axis fires the click listener through callOnClick.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FloatConstraintLayout extends ConstraintLayout {

    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private int boundWidth = 1080;
    private int boundHeight = 1800;

    public FloatConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatConstraintLayout(Context context) {
        this(context, null);
    }

    public FloatConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startX = getX();
                startY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the view, which moves with its translation, so
                // this is the finger's movement away from the original grab point.
                float offsetX = event.getX() - downX;
                float offsetY = event.getY() - downY;
                float updx = getX() + offsetX;
                float updy = getY() + offsetY;
                // Clamps to the box. For example, with width 200, boundWidth 1080 and updx 950,
                // 950 + 200 >= 1080, so updx becomes 880.
                updx = updx > 0 ? updx : 0;
                if (updx + getWidth() >= boundWidth) {
                    updx = boundWidth - getWidth();
                }
                updy = updy > 0 ? updy : 0;
                if (updy + getHeight() >= boundHeight) {
                    updy = boundHeight - getHeight();
                }
                // getX() already includes the current translation, so the new value replaces the
                // translation rather than being added to it.
                setTranslationX(updx);
                setTranslationY(updy);
                break;
            case MotionEvent.ACTION_UP:
                // Compares the final position to the one saved on DOWN; up to 5 pixels on both
                // axes still counts as a click.
                float translationX = getX() - startX;
                float translationY = getY() - startY;
                if (Math.abs(translationX) <= 5 && Math.abs(translationY) <= 5) {
                    callOnClick();
                }
                break;
        }
        return true;
    }

    /**
     * A negative argument leaves that bound unchanged, so one dimension can be updated alone.
     */
    public void setMaxSize(int width, int height) {
        if (width >= 0) {
            boundWidth = width;
        }
        if (height >= 0) {
            boundHeight = height;
        }
    }

    /**
     * The max-size getters report the drag bounds instead of ConstraintLayout's own limits.
     */
    @Override
    public int getMaxHeight() {
        return this.boundHeight;
    }

    @Override
    public int getMaxWidth() {
        return this.boundWidth;
    }
}
