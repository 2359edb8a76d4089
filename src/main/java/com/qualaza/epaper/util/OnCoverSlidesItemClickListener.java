package com.qualaza.epaper.util;

public interface OnCoverSlidesItemClickListener {
	/** 
	 * 封面幻灯片项目被选取时调用
	 * @param position 位置
	 */
	void onCoverSlidesItemSelected(int position, int total);
	
	/** 
	 * 封面幻灯片项目被单击时调用
	 * @param position 位置
	 */
	void onCoverSlidesItemClick(int position);
}
