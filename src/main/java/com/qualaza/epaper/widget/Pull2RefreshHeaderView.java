/*
 * Abstract base for the header shown while a list is pulled to refresh. It is registered as the
 * list's pull listener, and its pull and release callbacks do nothing here, so subclasses override
 * only the ones they need. Each subclass must also supply a way to recolour the header's animated
 * text.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新的HeaderView
 *
 **/

public abstract class Pull2RefreshHeaderView extends LinearLayout implements PullToRefreshListView.PullListener {

    public Pull2RefreshHeaderView(Context context) {
        this(context, null);
    }

    public Pull2RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public Pull2RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置头部动画部分文字的颜色
     *
     * @param color
     */
    public abstract void setHeaderAnimTextColor(int color);

    @Override
    public void onPull() {

    }

    @Override
    public void onRelease() {

    }
}
