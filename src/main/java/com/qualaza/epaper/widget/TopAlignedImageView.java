/*
 * Shows an image scaled to the view's width and anchored at its top-left corner, so any part that
 * does not fit is cut off at the bottom. The MATRIX scale type makes ImageView use the matrix
 * built in setFrame, which runs on every layout. setImageDrawable repeats that step when the view
 * is already laid out, because a new image does not by itself trigger a layout with new bounds.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 顶部对齐的ImageView: scales its image to the view's width and shows it from the top, so the
 * cover's head (title, date) stays visible when the view is shorter than the image.
 */
public class TopAlignedImageView extends ImageView {

    public TopAlignedImageView(Context context) {
        this(context, null);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            // Width-only scaling: a 1440-pixel-wide image in a 720-pixel-wide view gets scale 0.5
            // on both axes. No translation is added, so the top edge stays at y = 0.
            float scale = (float) (r - l) / drawable.getIntrinsicWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (getWidth() > 0) {
            // Reapplies the current bounds so the new drawable's width sets the matrix right away.
            setFrame(getLeft(), getTop(), getRight(), getBottom());
        }
    }
}
