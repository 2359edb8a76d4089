/*
 * Draws a circular progress ring with the percentage in its centre. A dark full circle is the
 * track, and a white arc drawn over it starts at the top and sweeps clockwise in proportion to
 * progress / max. setMax and setProgress are synchronized and post a redraw, so they can be called
 * from any thread; onDraw then reads the stored values.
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
 * 圆形进度条: an arc that grows with progress / max, the percentage written in its middle.
 */
public class RoundProgressBar extends View {

    private int max = 100;
    private int progress;
    /**
     * Stroke width in pixels, 4dp. onDraw also uses half of it to inset the oval so the stroke is
     * not clipped at the view's edges.
     */
    private float paintWidth;
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintWidth = 4 * getResources().getDisplayMetrics().density;
        bottomPaint.setStyle(Paint.Style.STROKE);
        bottomPaint.setStrokeWidth(paintWidth);
        bottomPaint.setColor(Color.DKGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(paintWidth);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public synchronized void setMax(int max) {
        // A max of zero or less becomes 1, so the divisions in onDraw never divide by zero.
        this.max = max > 0 ? max : 1;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * May be called from a download thread, so the redraw is posted.
     */
    public synchronized void setProgress(int progress) {
        // Clamped to 0..max: with max 100, setProgress(130) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paintWidth / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, bottomPaint);
        // -90 degrees is the top of the circle. The sweep is 360 * progress / max, so progress 50
        // of max 200 draws a quarter arc, 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
        // The ascent is negative, so subtracting half of (descent + ascent) moves the baseline
        // down until the glyphs are centred vertically.
        float y = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // Integer division truncates: progress 1 of max 3 shows "33%".
        canvas.drawText(progress * 100 / max + "%", getWidth() / 2, y, textPaint);
    }
}
