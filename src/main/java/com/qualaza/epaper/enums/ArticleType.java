package com.qualaza.epaper.enums;

/**
 * 新闻类型(0:文字新闻 1:图片新闻 2:链接新闻)
 * 
 * 
 */

public enum ArticleType {
	/**
	 * Declaration order sets ordinal(): TEXT 0, PHOTO 1, LINK 2, matching the type codes above.
	 */
	TEXT, PHOTO, LINK
}
