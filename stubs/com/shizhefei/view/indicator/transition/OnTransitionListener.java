/*
 * Stand-in for the ViewPagerIndicator library's OnTransitionListener (com.shizhefei.view.indicator
 * .transition.OnTransitionListener): restyles the tabs as the selection moves.
 */
package com.shizhefei.view.indicator.transition;

import android.view.View;

public interface OnTransitionListener {

    /** selectPercent is 1 for the selected tab and 0 for the others, and in between while paging. */
    void onTransition(View view, int position, float selectPercent);
}
