/*
 * Keeps one instance per application context and records each ad display as a per-day count in the
 * database. getInstance replaces the instance when a different context arrives, closing the old
 * DBManager first. record turns a millisecond time into a yyyy-MM-dd day key.
 */
package com.qualaza.epaper.ad.record;

import android.content.Context;

import com.qualaza.epaper.database.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录广告的展示：按广告和日期累计展示次数（数据库由 DBManager 读写）
 */
public class ImageLoader {

	private static ImageLoader instance;

	private Context context;

	private DBManager dbManager;

	private ImageLoader(Context context) {
		this.context = context;
		dbManager = new DBManager(context);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		// Prefers the application context so the singleton does not hold on to an activity. It
		// uses the given context only when getApplicationContext returns null.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.dbManager.closeDB();
			}
			instance = new ImageLoader(appContext);
		}
		return instance;
	}

	/**
	 * 记一次展示，time为展示时的毫秒数
	 */
	public void record(int adId, long time) {
		// The day follows the device's default time zone; Locale.CHINA only fixes the format's
		// symbols.
		dbManager.saveAdDisplayCount(adId, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time)));
	}
}
