package com.qualaza.epaper.enums;

/**
 * 栏目类型
 * 
 * 
 */
public enum MenuType {
	/**
	 * Declaration order sets ordinal(), which makes VIDEO 6. Add new constants at the end to keep
	 * existing ordinals.
	 */
	DEFAULT, EPAPER, LINK,PHOTO,SPECIAL,INDEX,VIDEO // 视频 type6
}
