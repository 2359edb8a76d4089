/*
 * A Category subtype that also carries its own list of PhotoArticle items, kept in a separate
 * field and null until set.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 多媒體分類
 */
public class PhotoCategory extends Category implements Serializable{
	
	private static final long serialVersionUID = -6794901131139958866L;
	private List<PhotoArticle> photoArticlelist;
	
	public List<PhotoArticle> getPhotoArticlelist() {
		return photoArticlelist;
	}
	public void setPhotoArticlelist(List<PhotoArticle> photoArticlelist) {
		this.photoArticlelist = photoArticlelist;
	}

}
