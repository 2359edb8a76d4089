/*
 * Keeps a SQLite database with two tables: record, with one row per read or clicked key, and
 * channel, with the ordered channel lists of each column. One shared helper serves the app. isRead
 * and markRead work on record, while getChannels, saveChannels and deleteChannels work on channel,
 * where a channel's status field carries its column id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualaza.epaper.object.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：已读（已点击）记录，以及各栏目下用户排列的频道
 */
public class ChannelDataManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "channel_data.db";
	private static final int DB_VERSION = 1;

	private static ChannelDataManager instance;

	private Context context;

	private ChannelDataManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized ChannelDataManager getInstance(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different context closes the old helper and opens a new one on the same database file.
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new ChannelDataManager(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE record (record_key TEXT PRIMARY KEY, type INTEGER, info TEXT, time INTEGER)");
		// channel has no key, so saving the same channel twice keeps both rows.
		db.execSQL("CREATE TABLE channel (channel_id INTEGER, channel_name TEXT, type INTEGER, menu_id INTEGER, sort_order INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 是否已有记录（文章id、链接或频道id）
	 */
	public boolean isRead(Object key) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT record_key FROM record WHERE record_key = ?",
				new String[]{String.valueOf(key)});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 记下一条（已读、已点击）记录
	 */
	public void markRead(Object key, int type, Object info) {
		ContentValues values = new ContentValues();
		values.put("record_key", String.valueOf(key));
		values.put("type", type);
		values.put("info", info == null ? null : String.valueOf(info));
		values.put("time", System.currentTimeMillis());
		// Marking a key again replaces its row, updating type, info and time (in milliseconds).
		getWritableDatabase().insertWithOnConflict("record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 栏目下保存的频道，按顺序
	 */
	public List<ChannelItem> getChannels(int menuId) {
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT channel_id, channel_name, type, menu_id, sort_order FROM channel WHERE menu_id = ? ORDER BY sort_order",
				new String[]{String.valueOf(menuId)});
		try {
			while (cursor.moveToNext()) {
				ChannelItem item = new ChannelItem();
				item.channelId = cursor.getInt(0);
				item.channelName = cursor.getString(1);
				item.type = cursor.getInt(2);
				item.status = cursor.getInt(3);
				item.sortOrder = cursor.getInt(4);
				list.add(item);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 保存频道；频道的status是所属栏目的id
	 */
	public void saveChannels(List<ChannelItem> channels) {
		if (channels == null) {
			return;
		}
		// Rows are only added here. To replace a column's channels, deleteChannels must run first
		// for that menu, or getChannels returns the old and new rows together.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < channels.size(); i++) {
				ChannelItem item = channels.get(i);
				ContentValues values = new ContentValues();
				values.put("channel_id", item.channelId);
				values.put("channel_name", item.channelName);
				values.put("type", item.type);
				values.put("menu_id", item.status);
				// The list position becomes sort_order, so the first channel gets 0 and
				// getChannels returns the channels in list order.
				values.put("sort_order", i);
				db.insert("channel", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			// If anything throws before setTransactionSuccessful, endTransaction rolls back all
			// inserts of this call.
			db.endTransaction();
		}
	}

	public void deleteChannels(int menuId) {
		getWritableDatabase().delete("channel", "menu_id = ?", new String[]{String.valueOf(menuId)});
	}
}
