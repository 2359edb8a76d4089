/*
 * Measures itself as tall as all its rows together, so every item shows and none is hidden behind
 * the list's own scrolling.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 这个 ListView 无论有多少 item, 都能全部显示.
 */
public class ScrollerListView extends ListView {

    public ScrollerListView(Context context) {
        super(context);
    }

    public ScrollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 取消默认的测量, 修改ListView的测量方式, 使之不出现滚动条
        // 让 ListView 根据所有的孩子的高度来测量自己的总高度, 就可以把所有item显示出来
        // 用很大的高度值和 AT_MOST 模式测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec
          .AT_MOST);
        // Shifting MAX_VALUE right by 2 keeps the size within the 30 bits a MeasureSpec has for
        // it. The top two bits hold the mode, and an unshifted value would spill into them.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
