package com.qualaza.epaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DATABASE_NAME = "21epaper.db";

	// 数据库版本
	private static final int DATABASE_VERSION = 3;

	//新闻列表table表名
	public static final String TABLE_NEWS = "news";
	//当前期报纸列表
	public static final String TABLE_NEWSPAPER = "newspaper";
	//广告统计
	public static final String TABLE_AD_STAT = "adstat";
	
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
	}

	// 数据库更新时使用此方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step between the old and new version runs in order, so a version 1 database gets
		// the ad table and then pageCount, while version 2 gets only pageCount.
		int version = oldVersion;
		for (int i = version + 1; i <= newVersion; i++) {
			switch (i) {
			case 2:
				db.execSQL(CREATE_AD_STAT);
				break;
			case 3:
				db.execSQL("ALTER TABLE " + TABLE_NEWSPAPER + " ADD COLUMN pageCount INTEGER");
				break;
			}
		}
	}
}
