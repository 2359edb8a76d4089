package com.qualaza.epaper.listener;

/**
 * WebViewFragment的回调接口
 */
public interface WebViewListener {

	/**
	 * 设置文章标题
	 * 
	 * @param title
	 *            文章标题
	 */
	public void setTitle(String title);
}
