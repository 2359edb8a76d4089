/*
 * Stand-in for the ViewPagerIndicator library's TextWidthColorBar (com.shizhefei.view.indicator
 * .slidebar.TextWidthColorBar): a colour bar under the selected tab, as wide as the tab's text
 * plus an additional width, sliding with the pager.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class TextWidthColorBar implements ScrollBar {

    private final Indicator indicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int widthAdditional;

    public TextWidthColorBar(Context context, Indicator indicator, int color, int height) {
        this.indicator = indicator;
        this.height = height;
        paint.setColor(color);
    }

    public TextWidthColorBar withWidthAddtional(int widthAdditional) {
        this.widthAdditional = widthAdditional;
        return this;
    }

    private int textWidth(int position) {
        View view = indicator.getItemView(position);
        TextView textView = findTextView(view);
        if (textView == null) {
            return view == null ? 0 : view.getWidth();
        }
        return (int) textView.getPaint().measureText(textView.getText().toString());
    }

    static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the library's ScrollBar, which hands the indicator a slide view with a width and
     * height to place and move, this stub paints the bar straight onto the canvas from the tab
     * bounds it is given.
     */
    @Override
    public void draw(Canvas canvas, int tabLeft, int tabRight, int bottom, int tabPosition, float offset) {
        int width = textWidth(tabPosition);
        View next = indicator.getItemView(tabPosition + 1);
        if (offset > 0 && next != null) {
            width += Math.round((textWidth(tabPosition + 1) - width) * offset);
        }
        width += widthAdditional;
        int center = (tabLeft + tabRight) / 2;
        canvas.drawRect(center - width / 2, bottom - height, center + width / 2, bottom, paint);
    }
}
