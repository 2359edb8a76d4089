package com.qualaza.epaper.listener;

/**
 * PagerChangeListener的回调接口
 */
public interface PagerChangeListener {

    /**
     * 页面切换的时候被调用
     * 
     * @param position
     *            被切换的页码
     * @param name
     *            标题
     */
    public void onPageSelected(int position, String name);
}
