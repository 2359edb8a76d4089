/*
 * A serializable wrapper around the list of image ads for a news list, with a plain getter and
 * setter.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 单篇新闻列表的广告数据
 */
public class CommonNewsListAdData implements Serializable{

	private static final long serialVersionUID = -7355208389663638140L;

	private List<ImageAd> adList;

	public List<ImageAd> getAdList() {
		return adList;
	}

	public void setAdList(List<ImageAd> adList) {
		this.adList = adList;
	}
}
