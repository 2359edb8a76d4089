/*
 * Caches the latest news article list together with the time it was last refreshed. dataUpdated()
 * stamps the current time, and isNeedToUpdate() reports whether more than ten minutes have passed,
 * so callers can reuse the cached list until then.
 */
package com.qualaza.epaper.object;

import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻列表对象
 */
public class LatestNews implements Serializable {

	private static final long serialVersionUID = 2024042694102075575L;

	public static final String CACHE_PATH = Constant.CACHE_PATH;

	public static final String CACHE_FILE_NAME = "latestNews";

	private List<Article> data;

	private long lastUpdateTime;

	/**
	 * 数据更新的时间间隔，单位毫秒
	 */
	private static final long DATA_UPDATE_INTERVAL = 10 * 60 * 1000;

	public LatestNews() {
	}

	public List<Article> getData() {
		return data;
	}

	public void setData(List<Article> articleList) {
		this.data = articleList;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getLastUpdateTimeStr() {
		return PublicFunction.getLastUpdateTimeStr(lastUpdateTime);
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void dataUpdated() {
		this.setLastUpdateTime(System.currentTimeMillis());
	}

	/**
	 * 判断数据是否需要更新
	 * 
	 * @return 是否需要更新
	 */
	public boolean isNeedToUpdate() {
		// A list that was never stamped has lastUpdateTime 0, so it needs an update. Exactly
		// 600000 ms after the stamp, the data still counts as fresh.
		return System.currentTimeMillis() - this.lastUpdateTime > DATA_UPDATE_INTERVAL;
	}

}
