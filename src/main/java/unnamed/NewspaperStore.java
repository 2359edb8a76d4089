/*
 * Singleton that passes every newspaper query and update straight to one DBManager, so all screens
 * share a single database helper tied to the application context. getAutoDownload is the only
 * method that combines two sources: a preference read through PrefsManager and the downloaded flag
 * from the database.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.database.DBManager;
import com.qualaza.epaper.object.Newspaper;

import java.util.List;

/**
 * 报纸列表和各期的下载、阅读状态（数据库由 DBManager 读写）
 */
public class NewspaperStore {

	private static NewspaperStore instance;

	private Context context;

	private DBManager dbManager;

	private NewspaperStore(Context context) {
		this.context = context;
		dbManager = new DBManager(context);
	}

	public static synchronized NewspaperStore getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different context replaces the instance. This can happen when a context has no
		// application context and is used as is. The old DBManager is closed first so its
		// connection is not left open.
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.dbManager.closeDB();
			}
			instance = new NewspaperStore(appContext);
		}
		return instance;
	}

	public List<Newspaper> getNewspapers() {
		return dbManager.getNewspaperList();
	}

	/**
	 * 最新一期的日期，没有时为null
	 */
	public String getLatestDate() {
		return dbManager.getTheLatestNewspaperDate();
	}

	public void saveNewspapers(List<Newspaper> newspapers) {
		dbManager.saveNewspaper(newspapers);
	}

	public boolean isDownloaded(String date) {
		return dbManager.isDownloaded(date);
	}

	public void setDownloaded(String date, boolean downloaded) {
		dbManager.setNewspaperDownloaded(date, downloaded);
	}

	public void updateReading(String date) {
		dbManager.setNewspaperRead(date);
	}

	/**
	 * 打开了自动下载且这一期还没有下载时为1，否则为0
	 */
	public int getAutoDownload(String date) {
		// Example: with auto_download on and the issue not downloaded, the result is 1. If the
		// preference is off or the issue is already downloaded, the result is 0. Because &&
		// short-circuits, isDownloaded is queried only when the preference is on.
		return PrefsManager.getInstance(context).getBoolean("auto_download") && !isDownloaded(date) ? 1 : 0;
	}

	/**
	 * 数据库的修改已立即写入，这里不需要再做什么
	 */
	public void save() {
	}
}
