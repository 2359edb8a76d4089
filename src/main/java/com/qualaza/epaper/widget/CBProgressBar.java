/*
 * A custom View that paints a grey track and a blue fill whose width is progress / max of the
 * view's width. Each setter calls invalidate so the next draw shows the new value.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条: a thin horizontal bar filled in proportion to progress / max.
 */
public class CBProgressBar extends View {

    private int max = 100;
    private int progress;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CBProgressBar(Context context) {
        this(context, null);
    }

    public CBProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CBProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setColor(Color.parseColor("#3A8EE6"));
    }

    public void setMax(int max) {
        // Max is kept at least 1 so onDraw never divides by zero. Progress is not clamped again
        // when max shrinks below it.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, e.g. with max 100, 150 → 100 and −5 → 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // The float cast keeps fractions, e.g. width 250, progress 33 and max 100 give a fill of
        // 82.5 px where integer maths would give 82.
        canvas.drawRect(0, 0, width * (float) progress / max, height, progressPaint);
    }
}
