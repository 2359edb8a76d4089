/*
 * Wipes a logged-out user's local data. The collection rows (pending unsynced operations included)
 * and the favorite stock codes are deleted directly. UserSession then empties the channel table,
 * resets its change flag and drops the cached stock list.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 退出登录时清除本地的用户数据：收藏、自选股、订阅的频道
 */
public class SessionManager {

	public static void clearSession(Context context) {
		UserSession session = UserSession.getInstance(context);
		SQLiteDatabase db = session.getWritableDatabase();
		db.delete("collection", null, null);
		db.delete("favorite", null, null);
		session.clearChannels();
		session.clearStocks();
	}
}
