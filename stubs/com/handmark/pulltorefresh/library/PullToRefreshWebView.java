/*
 * Stand-in for the pull-to-refresh library's PullToRefreshWebView
 * (com.handmark.pulltorefresh.library.PullToRefreshWebView): PullToRefreshBase around a WebView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // Unlike the library, no id is set and no client ends the refresh at full load.
        return new WebView(context, attrs);
    }
}
