/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader (com.scwang.smartrefresh.layout.api
 * .RefreshHeader): the view shown above the content while it is pulled down and refreshing.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** The pull went this far, as a fraction of the distance that starts a refresh. */
    void onPulling(float percent);

    void onRefreshing();

    /** The refresh ended; returns how long, in milliseconds, the header stays before it closes. */
    int onFinish(boolean success);
}
