/*
 * Lets the user drag the image around with a finger inside a rectangle and treats a gesture that
 * barely moves it as a click. ACTION_DOWN saves where the finger landed inside the view and where
 * the view was. Each ACTION_MOVE shifts the view by the finger's offset and clamps it to
 * 0..maxWidth and 0..maxHeight. ACTION_UP compares the final position with the saved start.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.annotation.Nullable;

/**
 * 可拖拽图片控件
 *
 */
public class FloatImageView extends AppCompatImageView {

    private float touchDownX; //记录手指按下时在控件内的横坐标
    private float touchDownY; //记录手指按下时在控件内的纵坐标
    private float viewStartX; //记录手指按下时控件的横坐标
    private float viewStartY; //记录手指按下时控件的纵坐标

    /**
     * Drag bounds in pixels. The whole view is kept within 0..maxWidth by 0..maxHeight, and
     * setMaxSize replaces these defaults.
     */
    private int maxWidth = 1080;
    private int maxHeight = 1800;

    public FloatImageView(Context context) {
        this(context, null);
    }

    public FloatImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FloatImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true for every event, so the view keeps receiving the gesture after ACTION_DOWN and
     * consumes it. Clicks come only from the ACTION_UP check below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据
                touchDownX = event.getX();
                touchDownY = event.getY();
                viewStartX = getX();
                viewStartY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The event coordinates are relative to the view, which follows the finger. This
                // offset from the original touch point is therefore only the movement since the
                // last event, and it is added to the current position.
                float moveX = event.getX() - touchDownX;
                float moveY = event.getY() - touchDownY;

                float viewX =  moveX + getX();
                float viewY = moveY + getY();
                if (viewX <= 0) {
                    viewX = 0;
                }
                // The right and bottom clamps run after the left and top ones, so a view larger
                // than the bound ends up at a negative position. Example: width 100, maxWidth 1080
                // and viewX 1000 give 980.
                if ((viewX + getWidth()) >= maxWidth) {
                    viewX = maxWidth - getWidth();
                }
                if (viewY <= 0) {
                    viewY = 0;
                }
                if (viewY + getHeight() >= maxHeight) {
                    viewY = maxHeight - getHeight();
                }
                // 将移动过程中的移动距离附加在ImageView上
                setTranslationX(viewX);
                setTranslationY(viewY);
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起时如果偏移很小，则视为点击事件
                if (Math.abs(getX() - viewStartX) <= 5 && Math.abs(getY() - viewStartY) <= 5) {
                    // Up to 5 px of view movement on each axis still counts as a tap and runs any
                    // listener set with setOnClickListener.
                    callOnClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setMaxSize(int width, int height) {
        // Negative values are ignored, so each bound can be changed alone; zero is accepted.
        if (width >= 0) {
            maxWidth = width;
        }
        if (height >= 0) {
            maxHeight = height;
        }
    }

    /**
     * Overridden to report the drag bound above.
     */
    @Override
    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getMaxHeight() {
        return maxHeight;
    }
}
