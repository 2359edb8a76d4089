/*
 * Wraps the SQLite database that DBHelper creates and gives the rest of the app read and write
 * calls for three tables: newspaper issues keyed by their date text, daily display counts per ad,
 * and cached news articles. One writable database is opened in the constructor and kept in a field
 * that every method uses, so closeDB must come last, after all other calls. Issues are found by
 * newsDate, ad counts by adId plus displayDate, and articles by newsId plus categoryId. Batch
 * saves run inside one transaction, while single-row changes run as one statement each.
 */
package com.qualaza.epaper.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualaza.epaper.object.AdStatData;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Newspaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库访问类
 * 
 * 
 */
public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	/**
	 * getWritableDatabase runs DBHelper's onCreate or onUpgrade here when needed, so the tables
	 * exist before any method below runs.
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context);
		// helper.getWritableDatabase()如果数据库文件不存在，Android会自动生成一个数据库文件。
		db = helper.getWritableDatabase();
	}

	public void closeDB() {
		db.close();
	}

	/**
	 * 保存报纸
	 * 
	 * @param newspaperList
	 */
	public void saveNewspaper(List<Newspaper> newspaperList) {
		// A null or empty list does nothing, and no transaction is opened.
		if (newspaperList != null && newspaperList.size() > 0) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				int count = newspaperList.size();
				for (int i = 0; i < count; i++) {
					String date = newspaperList.get(i).getDate();
					String coverUrl = newspaperList.get(i).getCoverUrl();
					int downloaded = newspaperList.get(i).isDownloaded() ? 1
							: 0;
					int pageCount = newspaperList.get(i).getPageCount();
					// downloaded and pageCount are ints, so they are joined straight into the SQL,
					// while the two strings go through ? bindings. Each call inserts new rows,
					// even for a date already stored, so saving the same list twice gives two rows
					// per date.
					String sql = "insert into " + DBHelper.TABLE_NEWSPAPER
							+ " (newsDate, coverUrl, downloaded, read, pageCount) values (?, ?, "
							+ downloaded + ", 0, " + pageCount + ")";
					db.execSQL(sql, new Object[] { String.valueOf(date), String.valueOf(coverUrl) });
				}
				// If any insert throws, this line is skipped and the rollback in finally drops
				// every row of the list, so a list is stored whole or not at all.
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}

	/**
	 * 获得报纸列表
	 * @return
	 */
	 
	public List<Newspaper> getNewspaperList(){
		List<Newspaper> list = new ArrayList<Newspaper>();
		// Rows are sorted by the newsDate text, newest first in text order.
		String sql = "select * from " + DBHelper.TABLE_NEWSPAPER + " order by newsDate desc";
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()){
			// Any stored value other than 1 reads as false.
			boolean downloaded = c.getInt(c.getColumnIndex("downloaded")) == 1 ? true : false;
			boolean read = c.getInt(c.getColumnIndex("read")) == 1 ? true : false;
			Newspaper newspaper = new Newspaper();
			newspaper.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
			newspaper.setDate(c.getString(c.getColumnIndex("newsDate")));
			newspaper.setDownloaded(downloaded);
			newspaper.setPageCount(c.getInt(c.getColumnIndex("pageCount")));
			newspaper.setRead(read);
			list.add(newspaper);
		}
		c.close();
		return list;
	}
	
	public Newspaper getTheLatestNewspaper() {
		Newspaper newspaper = null;
		// limit 0,1 takes the first row of the same order getNewspaperList uses. With no rows the
		// method returns null. Unlike the list, the read flag is not filled in here.
		String sql = "select * from " + DBHelper.TABLE_NEWSPAPER + " order by newsDate desc limit 0,1";
		Cursor c = db.rawQuery(sql, null);
		if(c.moveToNext()){
			boolean downloaded = c.getInt(c.getColumnIndex("downloaded")) == 1 ? true : false;
			newspaper = new Newspaper();
			newspaper.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
			newspaper.setDate(c.getString(c.getColumnIndex("newsDate")));
			newspaper.setDownloaded(downloaded);
			newspaper.setPageCount(c.getInt(c.getColumnIndex("pageCount")));
		}
		c.close();
		return newspaper;
	}

	public String getTheLatestNewspaperDate() {
		String newsDate = null;
		String sql = "select newsDate from " + DBHelper.TABLE_NEWSPAPER
				+ " order by newsDate desc limit 0,1";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToNext()) {
			// Column 0 is newsDate, the only selected column. The result stays null when the table
			// is empty.
			newsDate = c.getString(0);
		}
		c.close();
		return newsDate;
	}
	
	public int getNewspaperPageCount(String newsDate) {
		int pageCount = 0;
		String sql = "select pageCount from " + DBHelper.TABLE_NEWSPAPER
				+ " where newsDate=? order by newsDate desc limit 0,1";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(newsDate) });
		if (c.moveToNext()) {
			pageCount = c.getInt(0);
		}
		c.close();
		return pageCount;
	}
	
	/**
	 * 设置某天的报纸的下载状态
	 * @param newsDate
	 * @param flag
	 */
	public void setNewspaperDownloaded(String newsDate, boolean flag){
		// A null date skips the update entirely.
		if(newsDate != null){
			String sql = "update " + DBHelper.TABLE_NEWSPAPER + " set downloaded=" 
				+ (flag ? 1 : 0) + " where newsDate=?";
			db.execSQL(sql, new Object[] { newsDate });
		}
	}

	/**
	 * 设置所有数据的状态
	 * @param flag
	 */
	public void setNewspaperDownloaded(boolean flag){
		// There is no where clause, so every issue row gets the same flag.
		String sql = "update " + DBHelper.TABLE_NEWSPAPER + " set downloaded=" 
				+ (flag ? 1 : 0);
		db.execSQL(sql);
	}

	public void setNewspaperPageCount(String newsDate, int pageCount) {
		if (newsDate != null) {
			// Every row with that date gets the new count.
			String sql = "update " + DBHelper.TABLE_NEWSPAPER
					+ " set pageCount=" + pageCount + " where newsDate=?";
			db.execSQL(sql, new Object[] { newsDate });
		}
	}
	
	/**
	 * 获取报纸条数
	 * @return
	 */
	public int getNewspaperCount(){
		String sql = "select count(*) from " + DBHelper.TABLE_NEWSPAPER;
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
	
	/**
	 * 设置报纸的阅读状态
	 * @param newsDate
	 */
	public void setNewspaperRead(String newsDate){
		String sql = "update " + DBHelper.TABLE_NEWSPAPER + " set read=1 where newsDate=?";
		// String.valueOf turns a null date into the text "null". No date row matches that text, so
		// nothing changes.
		db.execSQL(sql, new Object[] { String.valueOf(newsDate) });
	}
	
	/**
	 * 判断某天的报纸是否阅读
	 * @param newsDate
	 * @return
	 */
	public boolean isRead(String newsDate){
		boolean read = false;
		// Returns false when no row has that date.
		String sql = "select read from " + DBHelper.TABLE_NEWSPAPER
		+ " where newsDate=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(newsDate) });
		if(c.moveToNext()){
			read = c.getInt(0) == 1 ? true : false;
		}
		c.close();
		return read;
	}
	
	public boolean isDownloaded(String newsDate) {
		boolean downloaded = false;
		String sql = "select downloaded from " + DBHelper.TABLE_NEWSPAPER
				+ " where newsDate=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(newsDate) });
		if (c.moveToNext()) {
			downloaded = c.getInt(0) == 1 ? true : false;
		}
		c.close();
		return downloaded;
	}
	
	/**
	 * 保存一个广告的展示记录
	 * @param adId
	 * @param displayDate
	 */
	public void saveAdDisplayCount(int adId, String displayDate){
		// adId is an int joined into the SQL, and the date is bound. The count picks insert or
		// update. For ad 7 on one date, the first call inserts displayCount 1. The second call
		// finds count 1 and raises it to 2.
		String sql = "select count(*) from " + DBHelper.TABLE_AD_STAT + " where adId=" + adId + " and displayDate=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(displayDate) });
		int count = 0;
		if(c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		
		if(count == 0){
			sql = "insert into " + DBHelper.TABLE_AD_STAT +"(adId, displayDate, displayCount) values (" + adId + ", ?, 1)";
		}else{
			sql = "update " + DBHelper.TABLE_AD_STAT + " set displayCount=displayCount+1 where adId=" + adId + " and displayDate=?";
		}
		
		// Both statements have exactly one ? for the date, so one binding serves either branch.
		db.execSQL(sql, new Object[] { String.valueOf(displayDate) });
	}
	
	/**
	 * 获取本地保存的所有广告的展示统计数据
	 * @return
	 */
	public List<AdStatData> getAdStatData(){
		List<AdStatData> list = new ArrayList<AdStatData>();
		// Reads every row, in no set order.
		String sql = "select * from " + DBHelper.TABLE_AD_STAT;
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()){
			AdStatData adStatData = new AdStatData();
			adStatData.setAdId(c.getInt(c.getColumnIndex("adId")));
			adStatData.setDisplayCount(c.getInt(c.getColumnIndex("displayCount")));
			adStatData.setDisplayDate(c.getString(c.getColumnIndex("displayDate")));
			list.add(adStatData);
		}
		c.close();
		return list;
	}
	
	/**
	 * 删除列表中对应的广告展示统计数据
	 */
	public void deleteAdStatData(List<AdStatData> adStatDatas){
		// Each entry deletes all rows with its adId and date. An empty list does nothing.
		if(adStatDatas != null){
			int count = adStatDatas.size();
			for(int i = 0; i < count; i++){
				String sql = "delete from " + DBHelper.TABLE_AD_STAT + " where adId=" + adStatDatas.get(i).getAdId()
				+ " and displayDate=?";
				db.execSQL(sql, new Object[] { String.valueOf(adStatDatas.get(i).getDisplayDate()) });
			}
		}
	}
	
	/**
	 * 保存新闻列表
	 * @param articleList
	 */
	public void saveArticleList(List<Article> articleList){
		// Unlike saveNewspaper, an empty list still opens and commits an empty transaction.
		if(articleList != null){
			db.beginTransaction(); // 手动设置开始事务
			try {
				int count = articleList.size();
				for (int i = 0; i < count; i++) {
					int newsId = articleList.get(i).getId();
					int categoryId = articleList.get(i).getCategoryId();
					String title = articleList.get(i).getTitle();
					String desc = articleList.get(i).getDesc();
					String author = articleList.get(i).getAuthor();
					String publishTime = articleList.get(i).getPublishTime();
					String hash = articleList.get(i).getHash();
					String fileName = articleList.get(i).getFileName();
					String thumbUrl = articleList.get(i).getThumbUrl();
					
					// An article is identified by newsId and categoryId together. The same newsId
					// under two categories makes two rows.
					String sql = "select hash from " + DBHelper.TABLE_NEWS + " where newsid="
						+ newsId + " and categoryId=" + categoryId;
					Cursor c = db.rawQuery(sql, null);
					//判断哈希值，如果哈希值变化则更新数据
					if(c.moveToNext()){
						String oldHash = c.getString(0);
						// Only a changed hash triggers the update. It rewrites title, desc,
						// author, publishTime, hash and thumbUrl, while fileName and the read flag
						// keep their stored values.
						if(!oldHash.equals(hash)){
							sql = "update " + DBHelper.TABLE_NEWS + " set title=?, desc=?, author=?, publishTime=?, hash=?, thumbUrl=?"
								+ " where newsId=" + newsId + " and categoryId=" + categoryId;
							db.execSQL(sql, new Object[] { String.valueOf(title), String.valueOf(desc),
									String.valueOf(author), String.valueOf(publishTime), String.valueOf(hash),
									String.valueOf(thumbUrl) });
						}
					}
					//如果不存在，则添加新的数据
					else{
						// New rows start with read=0. The seven bound values follow the column
						// order from title to thumbUrl, skipping read.
						sql = "insert into " + DBHelper.TABLE_NEWS + 
						" (" +
						"newsId, categoryId, title, desc, author, publishTime, fileName, hash, read, thumbUrl" +
						")" +
						" values (" + newsId + "," + categoryId + ", ?, ?, ?, ?, ?, ?, 0 , ?)";
						db.execSQL(sql, new Object[] { String.valueOf(title), String.valueOf(desc),
								String.valueOf(author), String.valueOf(publishTime), String.valueOf(fileName),
								String.valueOf(hash), String.valueOf(thumbUrl) });
					}
					// The cursor is closed once per article, after either branch.
					c.close();
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
}
