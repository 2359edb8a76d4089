package com.qualaza.epaper.listener;

/**
 * SlidingMenu的回调接口
 */
public interface SlidingMenuListener {

	/**
	 * 用于选择当前是否允许左滑或右滑
	 * 
	 * @param canSlideLeft
	 *            是否可以左滑
	 * @param canSlideRight
	 *            是否可以右滑
	 */
	public void setCanSliding(boolean canSlideLeft, boolean canSlideRight);
}
