package com.qualaza.epaper.object;

/**
 * 广告统计信息
 */
public class AdStatData {

	/**
	 * 广告Id
	 */
	private int adId;

	/**
	 * 展示日期
	 */
	private String displayDate;

	/**
	 * 展示次数
	 */
	private int displayCount;

	/**
	 * 获取广告Id
	 * @return 广告Id
	 */
	public int getAdId() {
		return adId;
	}

	/**
	 * 设置广告Id
	 * @param adId 设置广告Id
	 */
	public void setAdId(int adId) {
		this.adId = adId;
	}

	/**
	 * 获取展示日期
	 * @return 展示日期
	 */
	public String getDisplayDate() {
		return displayDate;
	}

	/**
	 * 设置日期
	 * @param displayDate 设置日期
	 */
	public void setDisplayDate(String displayDate) {
		// Stored as given; no date format is checked here.
		this.displayDate = displayDate;
	}

	/**
	 * 获取展示次数
	 * @return 展示次数
	 */
	public int getDisplayCount() {
		return displayCount;
	}

	/**
	 * 设置展示次数
	 * @param displayCount 展示次数
	 */
	public void setDisplayCount(int displayCount) {
		// No range check, so zero or negative counts are stored unchanged.
		this.displayCount = displayCount;
	}
}
