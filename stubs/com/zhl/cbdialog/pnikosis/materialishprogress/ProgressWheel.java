/*
 * Stand-in for the ProgressWheel of the CBDialog library (com.zhl.cbdialog.pnikosis
 * .materialishprogress.ProgressWheel). Not served; this small replacement is a view that draws a
 * turning arc while it spins.
 */
package com.zhl.cbdialog.pnikosis.materialishprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

    private static final int BAR_LENGTH = 60;
    /** Degrees turned per second. */
    private static final float SPIN_SPEED = 230;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private boolean spinning;
    private float angle;
    private long lastTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        barPaint.setColor(0xAA000000);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void spin() {
        lastTime = System.currentTimeMillis();
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        float inset = barPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        circleBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getPaddingLeft() + size - inset,
                getPaddingTop() + size - inset);
        long now = System.currentTimeMillis();
        angle = (angle + SPIN_SPEED * (now - lastTime) / 1000f) % 360;
        lastTime = now;
        // The arc keeps a fixed length of BAR_LENGTH degrees in this stub, whereas the library's
        // wheel grows and shrinks its bar while spinning.
        canvas.drawArc(circleBounds, angle - 90, BAR_LENGTH, false, barPaint);
        postInvalidateOnAnimation();
    }
}
