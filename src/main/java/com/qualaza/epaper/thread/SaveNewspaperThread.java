/*
 * Writes a list of newspapers to the database on a worker thread. The DBManager is created on the
 * calling thread when this object is built.
 */
package com.qualaza.epaper.thread;

import android.content.Context;

import com.qualaza.epaper.database.DBManager;
import com.qualaza.epaper.object.Newspaper;

import java.util.List;

public class SaveNewspaperThread extends Thread {
	private DBManager dbManager;

	private List<Newspaper> newspaperList;

	public SaveNewspaperThread(Context context, List<Newspaper> newspaperList) {
		this.newspaperList = newspaperList;
		this.dbManager = new DBManager(context);
	}

	@Override
	public void run() {
		dbManager.saveNewspaper(newspaperList);
	}

}
