package com.qualaza.epaper.callback;

/**
 * 网页标题的回调接口: the web view reports the title of the page it loaded.
 */
public interface TitleCallback {

    /**
     * @param title the page's title
     */
    public void onTitleChanged(String title);
}
