package com.qualaza.epaper.object;

import android.annotation.SuppressLint;

import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 报纸信息类
 *
 */
public class Newspaper implements Serializable{

	/**
	 * Changing this ID stops older serialized copies from deserializing. Newspaper objects are
	 * passed through an Intent Bundle as Serializable.
	 */
	private static final long serialVersionUID = 376429980303464029L;
	/**
	 * Every date helper below splits this on "-" and reads parts 1 and 2, so it must hold three
	 * parts.
	 */
	private String date; //格式:yyyy-MM-dd
	private String coverUrl;
	private int pageCount;
	private List<Category> categoryList;
	private boolean downloaded;  //是否下载到本地
	private boolean read;  //是否读过
	
	/**
	 * 最后一次取得数据的时间
	 */
	private long dataLastUpdateTime;
	
	/**
	 * 数据更新间隔 10分钟
	 */
	private static final long DATA_UPDATE_INTERVAL = 1000 * 60 * 10;
	
	/**
	 * 最后一次取得广告信息的时间
	 */
	private long lastUpdateAdTime;
	
	/**
	 * 广告更新间隔 10分钟
	 */
	private static final long AD_UPDATE_INTERVAL = 1000 * 60 * 10;
	
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
	/**
	 * 得到数据最后一次更新的时间
	 */
	public long getDataLastUpdateTime() {
		return dataLastUpdateTime;
	}

	/**
	 * 设置数据更新时间
	 */
	public void setDataLastUpdateTime(long dataLastUpdateTime) {
		this.dataLastUpdateTime = dataLastUpdateTime;
	}

	/**
	 * 将数据设置为已更新(设置数据更新当前时间) 
	 */
	public void setDataUpdated()
	{
		this.setDataLastUpdateTime(System.currentTimeMillis());
	}
	
	/**
	 * 判断数据是否需要更新
	 * @return true 数据需要更新  false 数据不需要更新
	 */
	public boolean dataNeed2Update()
	{
		// 10 minutes is 600000 ms. With the time still at 0, as on a new object, this returns
		// true, so the first check always asks for fresh data.
		return (System.currentTimeMillis()-dataLastUpdateTime>DATA_UPDATE_INTERVAL);
	}

	/**
	 * 得到广告最后一次更新的时间
	 */
	public long getLastUpdateAdTime() {
		return lastUpdateAdTime;
	}

	/**
	 * 设置广告更新时间
	 */
	public void setLastUpdateAdTime(long lastUpdateAdTime) {
		this.lastUpdateAdTime = lastUpdateAdTime;
	}
	
	/**
	 * 将广告设置为已更新(设置广告更新当前时间) 
	 */
	public void setAdUpdated()
	{
		this.setLastUpdateAdTime(System.currentTimeMillis());
	}
	
	/**
	 * 判断广告数据是否需要更新
	 * @return true 数据需要更新  false 数据不需要更新
	 */
	public boolean adNeed2Update()
	{
		// This works like dataNeed2Update but uses its own timestamp, so ads and data go stale
		// separately.
		return (System.currentTimeMillis()-lastUpdateAdTime>AD_UPDATE_INTERVAL);
	}
	
	/**
	 * 得到报纸的日期
	 * @return 报纸的日期
	 */
	public String getDate() {
		return date;
	}

	/**
	 * 设置报纸的日期
	 * @param date 报纸的日期
	 */
	public void setDate(String date) {
		this.date = date;
	}
	
	/**
	 * 得到完整的报纸封面图片的地址
	 * @return 报纸封面图片的地址
	 */
	public String getCompleteCoverUrl() {
		if(coverUrl!=null)
		{
			// Removing "_half-0" from the stored URL gives the full-size image address.
			return coverUrl.replace("_half-0", "");
		}else
		{
			// With no cover URL, the address is built from the date with dashes removed, e.g.
			// "2014-03-05" becomes "20140305".
			return "http://app.newspaper.example/download/ipadPaper/"+date.replace("-", "")+"/01_340.png";
		}
		
	}

	/**
	 * 获得报纸封面图片的地址
	 * @return 报纸封面图片的地址
	 */
	public String getCoverUrl() {
		return coverUrl;
	}
	
	/**
	 * 设置报纸封面图片的地址
	 * @param coverUrl 报纸封面图片的地址
	 */
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	/**
	 * 得到报纸的分类列表
	 * @return 报纸的分类列表
	 */
	public List<Category> getCategoryList() {
		return categoryList;
	}
	
	/**
	 * 设置报纸的分类列表
	 * @param categoryList 报纸的分类列表
	 */
	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	/**
	 * 得到报纸是否下载到本地
	 * @return 报纸是否下载到本地(true:下载到本地  false:未下载到本地)
	 */
	public boolean isDownloaded() {
		return downloaded;
	}

	/**
	 * 设置报纸是否下载到本地
	 * @param downloaded 报纸是否下载到本地(true:下载到本地  false:未下载到本地)
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * 得到页数
	 * @return 报纸的页数
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * 设置报纸的页数
	 * @param pageCount 报纸的页数
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * 得到报纸分类名称的列表
	 * @return 分类名称的列表
	 */
	public List<String> getCategoryNamesList(){
		// Returns null when there is no category list, but an empty list when every category is an
		// ad.
		if(categoryList == null)
		{
			return null;
		}
		else
		{
			List<String> list=new ArrayList<String>();
	    	int lists=categoryList.size();
	    	for(int i=0;i<lists;i++)
	    	{
	    		// Ad categories are left out, so list positions may not match categoryList
	    		// indexes.
	    		if(categoryList.get(i) instanceof AdCategory)
				{
					continue;
				}
				list.add(categoryList.get(i).getName());
	    	}
	    	return list;
		}
		
	}
	
	/**
	 * 得到左侧菜单的分类列表(不包含广告分类)
	 * @return 左侧菜单的分类列表
	 */
	public List<Menu> getChildMenu() {
		List<Menu> childMenu = new ArrayList<Menu>();
		if(categoryList == null)
		{
			return childMenu;
		}
		int lists = categoryList.size();
		for(int i=0;i<lists;i++)
		{	
			// Ad categories get no menu entry, as in getCategoryNamesList.
			if(categoryList.get(i) instanceof AdCategory)
			{
				continue;
			}
			//未设置菜单类型时使用默认类型
			MenuType type;
			if(categoryList.get(i).getMenuType() != null)
			{
				type = categoryList.get(i).getMenuType();
			}
			else
			{
				type = MenuType.DEFAULT;
			}
			
			Menu menu = new Menu();
			menu.setName(categoryList.get(i).getName());
			menu.setType(type);
			menu.setLink(categoryList.get(i).getLink());
			childMenu.add(menu);
		}
		return childMenu;
	}


	/**
	 * 得到日期和星期,中间用空格分隔
	 * @return 如:yyyy年M月d日 星期X
	 */
	public String getDateAndWeek(){
		String week = this.getWeek();
		String[] temp = date.split("-");
		String month = temp[1];
		// Only a leading zero is dropped. "03" becomes "3", and "10" is left alone because it does
		// not start with "0".
		if(month.startsWith("0"))
		{
			month = month.replace("0", "");
		}
		String day = temp[2];
		if(day.startsWith("0"))
		{
			day = day.replace("0", "");
		}
		// For example, "2014-03-05" gives "2014年3月5日 " followed by the weekday.
		String dateStr = temp[0] + "年" + month + "月"+ day + 
				"日 "  +week;
		return dateStr;
	}
	
	/**
	 * 得到星期几
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public String getWeek(){
		Date date = null;
		// The pattern must match the yyyy-MM-dd format of the date field.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date=df.parse(this.date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String week=PublicFunction.getWeekOfDate(date);
		return week;
	}

	/**
	 * 得到年和月
	 * @return 如:yyyy年M月
	 */
	public String getYearAndMonth() {
		String[] temp=date.split("-");
		String year=temp[0];
		String month=temp[1];
		if(month.startsWith("0"))
		{
			month=month.replace("0", "");
		}
		return (year+"年"+month+"月");
	}
	
	/**
	 * 得到年、月、日
	 * @return 如:yyyy年M月d日
	 */
	public String getYearMonthDay() {
		String[] temp = date.split("-");
		String year = temp[0];
		String month = temp[1];
		String day = temp[2];
		if(month.startsWith("0"))
		{
			month = month.replace("0", "");
		}
		if(day.startsWith("0"))
		{
			day = day.replace("0", "");
		}
		// For example, "2014-03-05" gives "2014年3月5日".
		return year+"年"+month+"月"+day+"日";
	}

	/**
	 * 得到月、日
	 * @return 如:M月d日
	 */
	public String getMonthAndDay() {
		String[] temp=date.split("-");
		String month=temp[1];
		if(month.startsWith("0"))
		{
			month=month.replace("0", "");
		}
		String day=temp[2];
		if(day.startsWith("0"))
		{
			day=day.replace("0", "");
		}
		// For example, "2014-03-05" gives "3月5日".
		return month+"月"+day+"日";
	}
	
	/**
	 * 得到报纸所有分类的文章数
	 * @return 报纸的文章数
	 */
	public int getArticleCount() {
		if(categoryList != null)
		{
			int count=0;
			int lists=categoryList.size();
			// Ad categories are counted too. A category with a null article list adds zero.
			for(int i=0;i<lists;i++)
			{
				if(categoryList.get(i).getArticleList() != null)
					count+=categoryList.get(i).getArticleList().size();
			}
			return count;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * 从list中移除指定名称的分类
	 * @param name 指定要移除的分类的名字
	 */
	public void removeCategory(String name) {
		if(categoryList != null)
		{
			int index=-1;
			int length=categoryList.size();
			for(int i=0;i<length;i++)
			{
				// Only the first category with a matching name is removed. name must not be null,
				// because equals is called on it.
				if(name.equals(categoryList.get(i).getName()))
				{
					index=i;
					break;
				}
			}
			if(index!=-1)
			{
				categoryList.remove(index);
			}
		}
	}
	
	/**
	 * @param adId 广告id
	 * 判断广告分类是否在列表中
	 * @return 若存在 则返回true 不存在返回false
	 */
	public boolean adCategoryInList(int adId)
	{
		if(categoryList != null)
		{
			int length = categoryList.size();
			for(int i=0;i<length;i++)
			{
				if(categoryList.get(i) instanceof AdCategory)
				{
					if(((AdCategory)categoryList.get(i)).getInsertAd().getId() == adId)
					{
						return true;
					}
				}
			}
			
			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 移除类列表中的插页广告分类
	 */
	public void removeInsertAd()
	{
		if(categoryList != null)
		{
			int index=-1;
			int length=categoryList.size();
			for(int i=0;i<length;i++)
			{
				// A category is removed only if it is an AdCategory and has this exact name. Only
				// the first match is removed.
				if(categoryList.get(i) instanceof AdCategory && "插页广告".equals(categoryList.get(i).getName()))
				{
					index=i;
					break;
				}
			}
			if(index!=-1)
			{
				categoryList.remove(index);
			}
		}
	}
	

	/**
	 * 判断第一个分类是否为抢鲜报
	 * @return
	 */
	public boolean hasHeraldCategory() {
		if(categoryList!=null&&categoryList.size()!=0){
			// Only the first category is checked. A herald category anywhere else is not found.
			if("抢鲜报".equals(categoryList.get(0).getName())){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/*
	 * The members below are used by the newer newspaper screens.
	 */

	/**
	 * The id on the server; the date when the server gives none.
	 */
	private String paperId;

	/**
	 * Whether the issue is downloaded on its own (the user's setting when it was opened).
	 */
	private int autoDownload;

	/**
	 * A month-header row in the list of issues, not an issue.
	 */
	private boolean header;

	public String getPaperId() {
		return paperId != null ? paperId : date;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public int getAutoDownload() {
		return autoDownload;
	}

	public void setAutoDownload(int autoDownload) {
		this.autoDownload = autoDownload;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	/**
	 * The same list as {@link #getCategoryList()}.
	 */
	public List<Category> getCategories() {
		return categoryList;
	}

	public void setCategories(List<Category> categories) {
		this.categoryList = categories;
	}

	/**
	 * @return true when the issue has a cover to load (a cover url, or pages to build it from)
	 */
	public boolean hasCover() {
		return (coverUrl != null && coverUrl.length() > 0) || pageCount > 0;
	}

	/**
	 * 移除所有广告分类 (every AdCategory, wherever it is in the list)
	 */
	public void removeAdCategories() {
		if (categoryList != null) {
			for (int i = categoryList.size() - 1; i >= 0; i--) {
				if (categoryList.get(i) instanceof AdCategory) {
					categoryList.remove(i);
				}
			}
		}
	}
}
