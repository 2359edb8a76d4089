/*
 * Stand-in for the ViewPagerIndicator library's ScrollBar (com.shizhefei.view.indicator.slidebar
 * .ScrollBar): what is drawn under the selected tab.
 */
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {

    /** Draws the bar for the tab whose bounds are given, in the indicator's content coordinates. */
    void draw(Canvas canvas, int tabLeft, int tabRight, int bottom, int tabPosition, float offset);
}
