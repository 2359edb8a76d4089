/*
 * Hosts an inflated search bar whose visible height the caller sets. The bar starts at zero
 * height, so it stays hidden until setHeight grows it.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualaza.epaper.R;

public class Pull2refreshTopSearchView extends LinearLayout {

    private LinearLayout searchView;

    public Pull2refreshTopSearchView(Context context) {
        super(context);
        initView(context);
    }

    public Pull2refreshTopSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // A zero starting height keeps the bar collapsed until setHeight is called.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, 0);
        //通过XML加载布局
        searchView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout
                .pull2refrsh_topsearch_view, null);
        // The bar is added with LinearLayout params, which is why setHeight can later cast its
        // layout params to that type.
        addView(searchView, params);
    }

    /**
     * 设置可见高度
     *
     * @param height 高度
     */
    public void setHeight(int height) {
        // Negative heights clamp to 0, so a pull offset of -30 still shows nothing.
        height = height < 0 ? 0 : height;
        // 获取控件的布局参数
        LayoutParams layoutParams = (LayoutParams) searchView.getLayoutParams();
        // 将新的高度设置给控件
        layoutParams.height = height;
        // 设置控件
        searchView.setLayoutParams(layoutParams);
    }

    /**
     * 获取当前可见高度
     *
     * @return 高度
     */
    public int getVisiableHeight() {
        // Reads the laid-out height, so after a setHeight call the new value appears only after
        // the next layout pass.
        return searchView.getHeight();
    }
}
