/*
 * Serializable holder for a list of OpeningAd entries, read and replaced only through its getter
 * and setter; the list is null until set.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 开屏广告
 *
 */

public class OpeningAdList implements Serializable{

	private static final long serialVersionUID = -3844972141885877602L;

	private List<OpeningAd> list;

	public List<OpeningAd> getList() {
		return list;
	}

	public void setList(List<OpeningAd> list) {
		this.list = list;
	}
	
}
