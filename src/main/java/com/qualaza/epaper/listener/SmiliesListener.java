package com.qualaza.epaper.listener;

/**
 * SmiliesListener的回调接口
 */
public interface SmiliesListener {

    /**
     * 当表情被点击的时候被调用
     * 
     * @param name
     *            表情名字
     */
    public void onClick(String name);
}
