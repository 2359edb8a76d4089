/*
 * Holds a named list of Article items, a list of clicked-article strings and the time the data was
 * last refreshed. Callers record a refresh with setDataUpdated and ask dataNeed2Update whether
 * more than ten minutes have passed since then. Static accessors expose a fixed cache path and
 * file name, and getLastUpdateTimeStr formats the stored time through PublicFunction.
 */
package com.qualaza.epaper.object;

import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.List;

/**
 * 特刊信息
 */
public class SpecialArticleList implements Serializable{

	public final static String CACHE_FILE_NAME = "special";
	public final static String CACHE_PATH = Constant.CACHE_PATH;
	
	private static final long serialVersionUID = -4715614825270601889L;
	private List<Article> articleList;
	private String specialName;
	/**
	 * Milliseconds since the epoch, as set by setDataUpdated; it stays 0 until a refresh is
	 * recorded, so a new object reports that it needs an update.
	 */
	private long lastUpdateTime;
	private List<String> clicksArticle;
	

	private final static long UPDATE_INTERVAL = 1000 * 60 * 10; //数据更新间隔 10分钟
	
	/**
	 * 得到特刊名称
	 * @return 特刊名称
	 */
	public String getSpecialName() {
		return specialName;
	}

	/**
	 * 设置特刊名称
	 * @param specialName 特刊名称
	 */
	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}

	/**
	 * 得到文章列表
	 * @return 文章列表
	 */
	public List<Article> getArticleList() {
		return articleList;
	}

	/**
	 * 设置文章列表
	 * @param articleList 文章列表
	 */
	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}
	
	/**
	 * 返回数据最后一次更新的时间
	 * 
	 * @return: long 数据最后一次更新的时间
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	/**
	 * 设置数据更新时间
	 * 
	 * @param : lastUpdateTime
	 *            数据更新时间
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * 得到点击过的文章列表
	 * @return
	 */
	public List<String> getClicksArticle(){
		return clicksArticle;
	}
	
	/**
	 * 设置点击过的文章列表
	 * @param clicksArticle
	 */
	public void setClicksArticle(List<String> clicksArticle){
		this.clicksArticle=clicksArticle;
	}
	
	public static long getUpdateInterval()
	{
		return UPDATE_INTERVAL;
	}
	
	public static String getCachePath()
	{
		return SpecialArticleList.CACHE_PATH;
	}
	
	public static String getCacheFileName()
	{
		return SpecialArticleList.CACHE_FILE_NAME;
	}
	
	/**
	 * 将数据设置为已更新(设置数据更新当前时间)
	 */
	public void setDataUpdated() {
		this.setLastUpdateTime(System.currentTimeMillis());
	}

	/**
	 * 判断数据是否需要更新
	 * 
	 * @return true 数据需要更新 false 数据不需要更新
	 */
	public boolean dataNeed2Update() {
		// The comparison is strictly greater than: updated at t, this is false at t+600000 ms and
		// true at t+600001 ms.
		return (System.currentTimeMillis() - lastUpdateTime> UPDATE_INTERVAL);
	}
	
	/**
	 * 返回最后一次更新时间的时间字符串
	 * 
	 * @return: String 最后一次更新的时间字符串
	 */
	public String getLastUpdateTimeStr() {
		return PublicFunction.getLastUpdateTimeStr(lastUpdateTime);
	}
	
}
