/*
 * Keeps per-user data in one SQLite database with three tables (collection, favorite and channel),
 * through one instance per application context. Collections change locally first: adding or
 * removing writes a row marked unsynced, getPendingCollections hands those rows to the sync code,
 * and confirmAdded, confirmRemoved or rollbackCollection settle each one by article id. Channel
 * changes raise channelsChanged, and saveChannels or clearChannels lowers it again. The stock list
 * lives in AppCache, and saveStocks rewrites the favorite table to the list's codes in list order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qualaza.epaper.object.Course;
import com.qualaza.epaper.object.Stock;
import com.qualaza.epaper.object.VchannelID;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用户数据的本地存储（SQLite）：收藏（含待同步的添加、删除）、自选股、订阅的频道；自选股列表和最近的课程
 * 保存在文件缓存中
 */
public class UserSession extends SQLiteOpenHelper {

	private static final String DB_NAME = "user_session.db";
	private static final int DB_VERSION = 1;

	private static final String OPERATION_ADD = "ADD";
	private static final String OPERATION_DEL = "DEL";

	private static final String STOCKS_KEY = "user_stocks";
	private static final String COURSE_KEY = "last_course";

	/**
	 * Shared instance; it is replaced when it is asked for with a different application context.
	 */
	private static UserSession instance;

	private Context context;

	// 订阅的频道在本地改变后、未从服务器重新取回前为true
	private boolean channelsChanged;

	private UserSession(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized UserSession getInstance(Context context) {
		// The application context is used when there is one, so the instance does not hold a
		// caller's activity; otherwise the given context is used.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different application context closes the old helper before a new one is made, so only
		// one helper stays open.
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new UserSession(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A collection row has operation ADD or DEL and synced 0 (waiting to be sent) or 1 (sent).
		db.execSQL("CREATE TABLE collection (article_id TEXT PRIMARY KEY, catid TEXT, operation TEXT, synced INTEGER)");
		db.execSQL("CREATE TABLE favorite (code TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE channel (channel_id INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 有sid且未过期（按服务器时间）
	 */
	public boolean isLoggedIn() {
		PrefsManager prefs = PrefsManager.getInstance(context);
		// key_time_diff moves the device clock to server time. For example, a device 5000 ms
		// behind stores a diff of 5000; the session counts only while expires is later than that
		// adjusted time.
		long now = System.currentTimeMillis() + prefs.getLong("key_time_diff");
		return !TextUtils.isEmpty(prefs.getString("sid")) && prefs.getLong("expires") > now;
	}

	/**
	 * 用户id（取得积分时保存在名为uid的Preference中）
	 */
	public String getUserId() {
		// Reads a separate preference file named "uid" in mode 0 (private); returns "" when
		// nothing is stored.
		return context.getSharedPreferences("uid", 0).getString("uid", "");
	}

	// ---------- 收藏 ----------

	private String operationOf(String articleId) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT operation FROM collection WHERE article_id = ?",
				new String[]{articleId});
		try {
			// Returns null when the article has no row, which isCollected reads as not collected.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private void putCollection(String articleId, String catid, String operation, int synced) {
		ContentValues values = new ContentValues();
		values.put("article_id", articleId);
		values.put("catid", catid);
		values.put("operation", operation);
		values.put("synced", synced);
		// CONFLICT_REPLACE keeps one row per article, and the newest operation wins. The whole row
		// is rewritten, so every column must be given.
		getWritableDatabase().insertWithOnConflict("collection", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean isCollected(String articleId) {
		// True for an ADD row, whether it is pending or synced; a DEL row or no row gives false.
		return OPERATION_ADD.equals(operationOf(articleId));
	}

	/**
	 * 本地收藏，等待提交
	 */
	public void addCollection(String articleId, String catid) {
		putCollection(articleId, catid, OPERATION_ADD, 0);
	}

	public void addCollection(String articleId) {
		addCollection(articleId, null);
	}

	/**
	 * 本地取消收藏，等待提交；提交成功后由confirmRemoved删除
	 */
	public void removeCollection(String articleId) {
		// The catid is read first because the replacing insert writes every column; without this
		// step the catid would be stored as null.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT catid FROM collection WHERE article_id = ?",
				new String[]{articleId});
		String catid = null;
		try {
			if (cursor.moveToFirst()) {
				catid = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		putCollection(articleId, catid, OPERATION_DEL, 0);
	}

	/**
	 * 取消收藏没有成功，恢复为已收藏
	 */
	public void rollbackCollection(String articleId) {
		ContentValues values = new ContentValues();
		values.put("operation", OPERATION_ADD);
		// Marked synced because the server still holds the article as collected.
		values.put("synced", 1);
		getWritableDatabase().update("collection", values, "article_id = ?", new String[]{articleId});
	}

	/**
	 * 添加已提交成功
	 */
	public void confirmAdded(String articleId) {
		ContentValues values = new ContentValues();
		values.put("synced", 1);
		// The operation condition means that, if the article was removed again meanwhile, the DEL
		// row stays pending.
		getWritableDatabase().update("collection", values, "article_id = ? AND operation = ?",
				new String[]{articleId, OPERATION_ADD});
	}

	/**
	 * 删除已提交成功
	 */
	public void confirmRemoved(String articleId) {
		// Only a DEL row is deleted, so an article added again after the removal keeps its row.
		getWritableDatabase().delete("collection", "article_id = ? AND operation = ?",
				new String[]{articleId, OPERATION_DEL});
	}

	/**
	 * 待提交的收藏操作，每项有 article_id、catid、operation（ADD或DEL）
	 */
	public ArrayList<HashMap<String, String>> getPendingCollections() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT article_id, catid, operation FROM collection WHERE synced = ?", new String[]{"0"});
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("article_id", cursor.getString(0));
				item.put("catid", cursor.getString(1));
				item.put("operation", cursor.getString(2));
				list.add(item);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ---------- 自选股代码 ----------

	public boolean isFavorite(String code) {
		if (code == null) {
			return false;
		}
		Cursor cursor = getReadableDatabase().rawQuery("SELECT code FROM favorite WHERE code = ?", new String[]{code});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void addFavorite(String code) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		// CONFLICT_IGNORE keeps the first row and its rowid, so adding a code again leaves the
		// order unchanged.
		getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeFavorite(String code) {
		getWritableDatabase().delete("favorite", "code = ?", new String[]{code});
	}

	public ArrayList<String> getFavorites() {
		ArrayList<String> list = new ArrayList<String>();
		// Ordering by rowid returns codes in the order they were inserted.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT code FROM favorite ORDER BY rowid", null);
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ---------- 订阅的频道 ----------

	public boolean isSubscribed(int channelId) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT channel_id FROM channel WHERE channel_id = ?",
				new String[]{String.valueOf(channelId)});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void subscribe(int channelId) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channelId);
		getWritableDatabase().insertWithOnConflict("channel", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		channelsChanged = true;
	}

	/**
	 * 订阅网页给出的频道id数组
	 */
	public void subscribe(JSONArray channelIds) {
		for (int i = 0; i < channelIds.length(); i++) {
			// Entries that are not numbers read as -1, and these and negative ids are skipped.
			int id = channelIds.optInt(i, -1);
			if (id >= 0) {
				subscribe(id);
			}
		}
	}

	public void unsubscribe(int channelId) {
		getWritableDatabase().delete("channel", "channel_id = ?", new String[]{String.valueOf(channelId)});
		channelsChanged = true;
	}

	public ArrayList<Integer> getVchannelIds() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT channel_id FROM channel", null);
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 保存服务器给出的订阅（频道编号为数字的）
	 */
	public void saveChannels(List<VchannelID> channels) {
		if (channels != null) {
			for (VchannelID channel : channels) {
				try {
					// Codes that are not numbers are skipped. Rows already stored are kept, so the
					// server's list is merged into the table rather than replacing it.
					subscribe(Integer.parseInt(channel.channelCode));
				} catch (NumberFormatException e) {
				}
			}
		}
		// Reset after the loop because each subscribe call sets the flag again, and these channels
		// already come from the server.
		channelsChanged = false;
	}

	public void clearChannels() {
		getWritableDatabase().delete("channel", null, null);
		channelsChanged = false;
	}

	/**
	 * 本地的订阅是否改变过，需要与网页、服务器重新同步
	 */
	public boolean needsSync() {
		return channelsChanged;
	}

	// ---------- 自选股列表、课程 ----------

	@SuppressWarnings("unchecked")
	public List<Stock> getStocks() {
		// Returns null when no list has been cached.
		return (List<Stock>) AppCache.getInstance().get(STOCKS_KEY);
	}

	/**
	 * 自选股代码（与行情页加减的自选股是同一份）
	 */
	public List<String> getStockCodes() {
		return getFavorites();
	}

	/**
	 * 保存自选股列表，自选股代码随之按列表的顺序更新（Stock的getName()是代码）
	 */
	public void saveStocks(List<Stock> stocks) {
		// A copy is cached, then the table is emptied and refilled in list order. For example, the
		// list [B, A] makes getFavorites return [B, A].
		AppCache.getInstance().put(new ArrayList<Stock>(stocks), STOCKS_KEY);
		getWritableDatabase().delete("favorite", null, null);
		for (Stock stock : stocks) {
			addFavorite(stock.getName());
		}
	}

	/**
	 * 加入一只自选股（已有时不变）
	 */
	public void addOptionalStock(String code) {
		List<Stock> stocks = getStocks();
		if (stocks == null) {
			stocks = new ArrayList<Stock>();
		}
		for (Stock stock : stocks) {
			if (code.equals(stock.getName())) {
				return;
			}
		}
		// The code is used for both of the new Stock's constructor arguments.
		Stock stock = new Stock(code, code);
		stocks.add(stock);
		saveStocks(stocks);
	}

	/**
	 * 删除一只自选股（列表和自选股代码中都删除）
	 */
	public void removeOptionalStock(String code) {
		List<Stock> stocks = getStocks();
		if (stocks != null) {
			for (Iterator<Stock> it = stocks.iterator(); it.hasNext(); ) {
				if (code.equals(it.next().getName())) {
					it.remove();
				}
			}
			// The shortened list is cached again; the code is removed from the favorite table even
			// when no list was cached.
			AppCache.getInstance().put(new ArrayList<Stock>(stocks), STOCKS_KEY);
		}
		removeFavorite(code);
	}

	public void clearStocks() {
		// Only the cached list goes; the favorite table and getStockCodes keep their codes.
		AppCache.getInstance().remove(STOCKS_KEY);
	}

	public void saveCourse(Course course) {
		AppCache.getInstance().put(course, COURSE_KEY);
	}

	public Course getLastCourse() {
		return (Course) AppCache.getInstance().get(COURSE_KEY);
	}
}
