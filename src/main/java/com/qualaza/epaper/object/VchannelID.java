/*
 * Serializable holder for a video channel's code, name, description, icon, URL and integer type,
 * kept as public mutable fields with no behavior.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

public class VchannelID  implements Serializable{
	/**
	 * 视频频道编号
	 */
	public String channelCode;
	/**
	 * 视频频道名称
	 */
	public String channelName;
	/**
	 * 视频频道描述
	 */
	public String channelDescription;
	/**
	 * 视频频道图标
	 */
	public String channelIcon;
	/**
	 * 视频频道url
	 */
	public String channelUrl;
	/**
	 * 视频频道类型
	 */
	public int channelType;
}
