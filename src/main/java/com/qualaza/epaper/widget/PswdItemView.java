/*
 * Draws one password cell whose look follows an integer state. In the normal state it is a white
 * box with a light grey border. In the filled state it is the same box with a centred black dot.
 * In the checked state the box has a light blue rounded outline. setState stores the state and
 * posts a redraw, and the row container reads the stroke width to size the overlaps between cells.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 *密码输入框内层小方块的控件
 *
 **/
public class PswdItemView extends View {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FILLED = 1;//显示圆点
    public static final int STATE_CHECKED = 2;  //显示框

    /**
     * Index within the row, set by the two-argument constructor; drawing never reads it.
     */
    private int position; //用来标记在整个部分控件的中的位置
    /**
     * Border width in pixels, used for the stroke and by the container to compute negative
     * margins.
     */
    private int tabStrokeWidth = 5;
    private int state = STATE_NORMAL;
    /**
     * One paint is shared by all draw steps, so each step sets the colour and style it needs
     * before drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PswdItemView(Context context) {
        this(context, null);
    }

    public PswdItemView(Context context, int position) {
        this(context);
        this.position = position;
    }

    public PswdItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PswdItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTabStrokeWidth() {
        return tabStrokeWidth;
    }

    public void setTabStrokeWidth(int tabStrokeWidth) {
        this.tabStrokeWidth = tabStrokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A state value outside the three constants matches no case and draws nothing.
        switch (state) {
            case STATE_NORMAL://显示边框
                drawBackground(canvas);
                break;
            case STATE_FILLED:
                drawFilledDot(canvas);
                break;
            case STATE_CHECKED:
                drawChecked(canvas);
                break;
        }
    }

    //画边框
    private void drawBackground(Canvas canvas) {
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        // The border stroke is centred on the rectangle's edge, so about half of it falls outside
        // the view and is clipped. Neighbours overlap by half a stroke because of this.
        canvas.drawRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);

        paint.setColor(Color.parseColor("#EAEAEA"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(tabStrokeWidth);
        canvas.drawRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
    }

    //画黑圆点
    private void drawFilledDot(Canvas canvas) {
        drawBackground(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#000000"));
        // The dot radius is a tenth of the width. For a 100-pixel cell, the dot has a 10-pixel
        // radius centred at (50, 50), computed by integer division.
        canvas.drawCircle(getMeasuredWidth() / 2,
                          getMeasuredHeight() / 2,
                          getMeasuredWidth() / 10,
                          paint);
    }

    //画选中框
    private void drawChecked(Canvas canvas) {
        drawBackground(canvas);
        // The style is left as STROKE with tabStrokeWidth from drawBackground, so this rounded
        // rectangle is drawn as an outline, not a filled area.
        paint.setColor(Color.parseColor("#C5E0F5"));
        canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), 5, 5, paint);
    }

    public void setState(int state) {
        this.state = state;
        // postInvalidate schedules onDraw and does not draw immediately.
        postInvalidate();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean isSelected() {
        return state == STATE_CHECKED;
    }
}
