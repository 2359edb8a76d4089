/*
 * Stand-in for the ViewPagerIndicator library's ColorGradient (com.shizhefei.view.utils
 * .ColorGradient): the colours between a start and an end colour, in a number of steps.
 */
package com.shizhefei.view.utils;

import android.graphics.Color;

public class ColorGradient {

    private final int startColor;
    private final int endColor;
    private final int steps;

    public ColorGradient(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.steps = steps;
    }

    /** The colour at this step: step 0 is the start colour, step == steps the end colour. */
    public int getColor(int step) {
        float fraction = steps <= 0 ? 1 : Math.max(0, Math.min(steps, step)) / (float) steps;
        return Color.argb(mix(Color.alpha(startColor), Color.alpha(endColor), fraction),
                mix(Color.red(startColor), Color.red(endColor), fraction),
                mix(Color.green(startColor), Color.green(endColor), fraction),
                mix(Color.blue(startColor), Color.blue(endColor), fraction));
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
