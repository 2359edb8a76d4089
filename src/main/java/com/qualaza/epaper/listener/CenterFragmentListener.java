package com.qualaza.epaper.listener;

import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;

/**
 * CenterFragment的回调接口
 */
public interface CenterFragmentListener {
	/**
	 * 显示左菜单
	 */
	public void showLeftMenu();

	/**
	 * 显示右菜单
	 */
	public void showRightMenu();

	/**
	 * 用于处理特殊菜单，当特殊菜单被点击的时候调用此方法
	 * 
	 * @param menu
	 *            菜单
	 */
	public void specialClick(Menu menu);

	/**
	 * 显示广告
	 * 
	 * @param name
	 *            广告ID
	 */
	public void showAd(String name);

	/**
	 * 显示单篇新闻
	 * 
	 * @param article
	 *            文章对象
	 * @param absolutePath
	 *            文章xml文件的地址
	 * @param articleName
	 *            文章的名字
	 */
	public void showArticle(Article article, String absolutePath,
			String articleName);

	/**
	 * 广告图片的滑动
	 * 
	 * @param direction
	 *            方向
	 */
	public void showCoverSlides(int direction);

	/**
	 * 分享广告的方法
	 * 
	 * @param status
	 *            分享状态
	 */
	public void shareAd(int status);
}
