package com.qualaza.epaper.listener;

import com.qualaza.epaper.object.Menu;

/**
 * LeftMenuFragment的回调接口
 */
public interface LeftMenuListener {

    /**
     * 菜单被点击的时候调用此方法
     * 
     * @param menu
     *            菜单
     * @param position
     *            菜单位置
     */
    public void categoryClick(Menu menu, int position);

    /**
     * 启动报纸期数列表
     */
    public void startNewspaperListActivity();
}
