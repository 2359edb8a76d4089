/*
 * Plain view whose background comes from a color string, parsed with Color.parseColor and applied
 * through the int overload.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * 改变颜色的view，调用setBackgroundColor方法
 * 
 */
public class ColorChangeView extends View {

    private String backgroundColor;

    public ColorChangeView(Context context) {
        this(context, null);
    }

    public ColorChangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorChangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The string is stored before parsing, and parseColor throws IllegalArgumentException for an
     * unknown color.
     */
    public void setBackgroundColor(String color) {
        backgroundColor = color;
        setBackgroundColor(Color.parseColor(backgroundColor));
        invalidate();
    }

}
