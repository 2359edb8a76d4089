/*
 * Displays an image that can be pinched, dragged and double-tapped. One Matrix holds the full
 * transform and is pushed to ImageView through the MATRIX scale type. fitImage rebuilds it to
 * centre the whole image whenever the size or the drawable changes. zoom and the scroll handler
 * then apply relative changes on top of it, and the scale field counts zoom relative to that
 * fitted state, so 1 means fitted. Both gesture detectors receive every touch event.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView: the image is fitted to the view; pinching zooms it (1x to 4x), dragging
 * moves it, and a double tap toggles between fitted and 2x.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * Scale from the image's own pixels to the fitted size; the limits in zoom are measured
     * relative to this, not absolute.
     */
    private float fitScale = 1f;
    /**
     * Current zoom relative to the fitted image, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fitted is reset to fitted. At fitted size the image is doubled
                // around the tapped point.
                if (scale > 1f) {
                    fitImage();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning only happens while zoomed in. The distances are the previous position
                // minus the current one, so they are negated to move the image with the finger.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the resulting total rather than the step. From scale 3, a factor of 2 aims at 6,
        // is capped at 4, and the step actually applied becomes 4/3.
        float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        factor = target / scale;
        scale = target;
        // Post-scaling around the focus point keeps the pixel under the fingers in place.
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        scale = 1f;
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0) {
            // Picks the smaller ratio so the whole image fits. A 2000x3000 image in a 1080x1920
            // view gets min(0.54, 0.64) = 0.54, becoming 1080x1620.
            fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            matrix.setScale(fitScale, fitScale);
            // Centres the leftover space. In that example the offset is (0, 150).
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fitScale) / 2,
                    (getHeight() - drawable.getIntrinsicHeight() * fitScale) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets the src drawable before this class's fields exist.
        if (scaleDetector != null) {
            fitImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the following moves and the lift coming to this view, so the
        // detectors see whole gestures.
        return true;
    }
}
