package com.qualaza.epaper.listener;

/**
 * 新闻列表的数据加载停止回调接口
 */
public interface CommonNewsListListener {

	/**
	 * 数据加载停止时调用
	 * @param responseCode 获取到的响应码
	 */
	public void stopLoad(int responseCode);
}
