/*
 * Stand-in for the pull-to-refresh library's PullToRefreshGridView
 * (com.handmark.pulltorefresh.library.PullToRefreshGridView): PullToRefreshBase around a GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshGridView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain GridView with no id, unlike the library, which builds its own GridView subclass.
        return new GridView(context, attrs);
    }
}
