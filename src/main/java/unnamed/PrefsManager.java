/*
 * Application-wide singleton that forwards typed reads and writes to one PreferenceUtil and adds a
 * put that dispatches on the value's type. Each put method returns PreferenceUtil's success flag.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.util.PreferenceUtil;

/**
 * 读写Preference的单例，与 PreferenceUtil 使用同一个文件，旧界面写入的值新界面也能读到
 */
public class PrefsManager {

	private static PrefsManager instance;

	private Context context;

	private PreferenceUtil preferenceUtil;

	private PrefsManager(Context context) {
		this.context = context;
		preferenceUtil = new PreferenceUtil(context);
	}

	public static synchronized PrefsManager getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new instance is made only for a different application context; otherwise the same
		// PreferenceUtil is reused.
		if (instance == null || instance.context != appContext) {
			instance = new PrefsManager(appContext);
		}
		return instance;
	}

	public String getString(String key) {
		return preferenceUtil.getPreferenceStr(key);
	}

	public boolean putString(String key, String value) {
		return preferenceUtil.savePreferenceStr(key, value);
	}

	public long getLong(String key) {
		return preferenceUtil.getPreferenceLong(key);
	}

	public boolean putLong(String key, long value) {
		return preferenceUtil.savePreferenceLong(key, value);
	}

	public int getInt(String key) {
		return preferenceUtil.getPreferenceInt(key);
	}

	public boolean putInt(String key, int value) {
		return preferenceUtil.savePreferenceInt(key, value);
	}

	public boolean getBoolean(String key) {
		return preferenceUtil.getPreferenceBoolean(key);
	}

	public boolean putBoolean(String key, boolean value) {
		return preferenceUtil.savePreferenceBoolean(key, value);
	}

	/**
	 * 按值的类型保存（Long、Integer、Boolean，其余按字符串）
	 */
	public boolean put(String key, Object value) {
		// Types are checked in the order Long, Integer, Boolean. For example, put("k", 5)
		// autoboxes to Integer and goes to putInt, while 5L goes to putLong.
		if (value instanceof Long) {
			return putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			return putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			return putBoolean(key, (Boolean) value);
		}
		// Any other type, such as Float or Double, is saved as its toString text, so reading it
		// back needs getString. A null value is passed on as a null string.
		return putString(key, value == null ? null : value.toString());
	}

	public boolean remove(String key) {
		return preferenceUtil.removePreference(key);
	}
}
