package com.qualaza.epaper.listener;

/**
 * RightMenuFragment的回调接口
 */
public interface RightMenuListener {

	/**
	 * 通知父Activity文章的内容的新样式，类似夜间模式
	 */
	public void setStyle();
}
