package com.qualaza.epaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DATABASE_NAME = "21epaper.db";

	// 数据库版本
	private static final int DATABASE_VERSION = 4;

	//新闻列表table表名
	public static final String TABLE_NEWS = "news";
	//当前期报纸列表
	public static final String TABLE_NEWSPAPER = "newspaper";
	//广告统计
	public static final String TABLE_AD_STAT = "adstat";
	
	//新闻列表create table (DBManager.saveArticleList)
	private static final String CREATE_NEWS = "create table " + TABLE_NEWS + " (" +
		"_id INTEGER PRIMARY KEY AUTOINCREMENT, newsId INTEGER, categoryId INTEGER, title VARCHAR, desc VARCHAR, author VARCHAR, publishTime VARCHAR, fileName VARCHAR, hash VARCHAR, read INTEGER, thumbUrl VARCHAR)";

	//当前期报纸列表create table
	private static final String CREATE_NEWSPAPER ="create table " + TABLE_NEWSPAPER + " (" +
		"_id INTEGER PRIMARY KEY AUTOINCREMENT, newsDate VARCHAR, coverUrl VARCHAR, downloaded INTEGER, read INTEGER, pageCount INTEGER)";
	
	private static final String CREATE_AD_STAT = "create table " + TABLE_AD_STAT + "(" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, adId INTEGER, displayDate VARCHAR, displayCount INTEGER)";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库创建时使用此方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install is created directly at the latest schema, so these tables must match the
		// result of every upgrade step.
		db.execSQL(CREATE_NEWSPAPER);
		db.execSQL(CREATE_AD_STAT);
		db.execSQL(CREATE_NEWS);
	}

	// 数据库更新时使用此方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step between the old and new version runs in order, so a version 1 database gets
		// the ad table, pageCount and the news table, while version 3 gets only the news table.
		int version = oldVersion;
		for (int i = version + 1; i <= newVersion; i++) {
			switch (i) {
			case 2:
				db.execSQL(CREATE_AD_STAT);
				break;
			case 3:
				db.execSQL("ALTER TABLE " + TABLE_NEWSPAPER + " ADD COLUMN pageCount INTEGER");
				break;
			case 4:
				db.execSQL(CREATE_NEWS);
				break;
			}
		}
	}
}
