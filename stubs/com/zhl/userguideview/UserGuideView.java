/*
 * Stand-in for UserGuideView (com.zhl.userguideview.UserGuideView). Not served; this small
 * replacement is a view that dims the screen except for the highlighted views, one at a time,
 * and shows each one's tip image (with the down arrow) above it. A tap moves to the next view;
 * after the last it hides itself and tells the OnDismissListener.
 */
package com.zhl.userguideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserGuideView extends View {

    private static final int MASK_COLOR = 0xCC000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> highlightViews = new ArrayList<View>();
    private final Map<View, Integer> tipImages = new HashMap<View, Integer>();
    private final Map<View, Integer> tipMoveX = new HashMap<View, Integer>();
    private int current;
    private int offsetMargin;
    private int margin;
    private int statusBarHeight;
    private int arrowDownCenterRes;
    private int arrowDownCenterMoveX;
    private OnDismissListener onDismissListener;

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Space between a highlighted view and its tip. */
    public void setOffestMargin(int offsetMargin) {
        this.offsetMargin = offsetMargin;
    }

    /** Space left around a highlighted view's hole. */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setArrowDownCenter(int resId) {
        arrowDownCenterRes = resId;
    }

    public void setArrowDownCenterMoveX(int moveX) {
        arrowDownCenterMoveX = moveX;
    }

    /** Moves the tip of this highlighted view sideways by moveX pixels. */
    public void setTipViewMoveX(View view, int moveX) {
        tipMoveX.put(view, moveX);
    }

    /** The views to highlight, in order, each with its tip image. */
    public void setHighLightView(LinkedHashMap<View, Integer> views) {
        highlightViews.clear();
        tipImages.clear();
        for (Map.Entry<View, Integer> entry : views.entrySet()) {
            highlightViews.add(entry.getKey());
            tipImages.put(entry.getKey(), entry.getValue());
        }
        current = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            current++;
            if (current >= highlightViews.size()) {
                setVisibility(GONE);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(this);
                }
            } else {
                invalidate();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MASK_COLOR);
        if (current >= highlightViews.size()) {
            return;
        }
        View target = highlightViews.get(current);
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        getLocationOnScreen(ownLocation);
        float left = targetLocation[0] - ownLocation[0] - margin;
        float top = targetLocation[1] - ownLocation[1] - margin;
        if (ownLocation[1] == 0) {
            top -= statusBarHeight;
        }
        RectF hole = new RectF(left, top, left + target.getWidth() + 2 * margin, top + target.getHeight() + 2 * margin);
        canvas.drawRect(hole, clearPaint);
        float bottom = hole.top - offsetMargin;
        if (arrowDownCenterRes != 0) {
            Bitmap arrow = BitmapFactory.decodeResource(getResources(), arrowDownCenterRes);
            if (arrow != null) {
                bottom -= arrow.getHeight();
                canvas.drawBitmap(arrow, hole.centerX() - arrow.getWidth() / 2f + arrowDownCenterMoveX, bottom, paint);
            }
        }
        Integer tipRes = tipImages.get(target);
        if (tipRes != null) {
            Bitmap tip = BitmapFactory.decodeResource(getResources(), tipRes);
            if (tip != null) {
                Integer moveX = tipMoveX.get(target);
                canvas.drawBitmap(tip, hole.centerX() - tip.getWidth() / 2f + (moveX == null ? 0 : moveX),
                        bottom - tip.getHeight(), paint);
            }
        }
    }

    public interface OnDismissListener {
        void onDismiss(UserGuideView userGuideView);
    }
}
