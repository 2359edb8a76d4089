/*
 * Wraps one private SharedPreferences file, opened in the constructor, with typed save, remove and
 * get methods. Each save opens an editor, writes a single key and commits it synchronously. Each
 * get returns a fixed default (0, false or an empty string) when the key is absent or the read
 * throws, so callers cannot tell a stored default from a missing key.
 */
package com.qualaza.epaper.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * 读写Preference的实用类
 * @ClassName: PreferenceUtil 
 */
public class PreferenceUtil {
	
	
	private static final String PREF = "21epaperPreference";
	/**
	 * Zero is the value of Context.MODE_PRIVATE, so the file is private to this app.
	 */
	private static final int PRIVATE_MODE = 0;
	private  SharedPreferences preferences;
	private Context mContext;
	
	public PreferenceUtil(Context context) {
		this.mContext=context;
		ContextWrapper wrapper = new ContextWrapper(mContext);
		// Every instance opened with the same name reads and writes the same store, so the several
		// PreferenceUtil objects MyApplication may create see the same values.
		preferences =wrapper.getSharedPreferences(PREF,PRIVATE_MODE);
	}

	/**
	 * 保存Long数据
	 * @param PrefKey
	 * @param PrefValue
	 * @return 操作是否成功
	 */
	public boolean savePreferenceLong(String PrefKey,long PrefValue){
		try {
		SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(PrefKey, PrefValue);
				// commit writes before returning, so a following read through any instance sees
				// the new value.
				editor.commit();	
		} catch (Exception e) {
			// false is returned only when an exception is thrown; the boolean result of commit is
			// not examined.
			return false;
		}
		return true;
		}
	
	/**
	 * 保存Integer数据
	 * @param PrefKey
	 * @param PrefValue
	 * @return
	 */
	public boolean savePreferenceInt(String PrefKey,Integer PrefValue){
		try {
		SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(PrefKey, PrefValue);
				editor.commit();	
		} catch (Exception e) {
			return false;
		}
		return true;
		}
	
	/**
	 * 保存Boolean类型数据
	 * @param PrefKey
	 * @param PrefValue
	 * @return
	 */
	public boolean savePreferenceBoolean(String PrefKey,boolean PrefValue){
		try {
		SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(PrefKey, PrefValue);
				editor.commit();	
		} catch (Exception e) {
			return false;
		}
		return true;
		}
		
	/**
	 * 保存String类型数据
	 * @param PrefKey
	 * @param PrefValue
	 * @return
	 */
	
	public boolean savePreferenceStr(String PrefKey,String PrefValue){
		try {
		SharedPreferences.Editor editor = preferences.edit();
				editor.putString(PrefKey, PrefValue);
				editor.commit();	
		} catch (Exception e) {
			return false;
		}
		return true;
		}
	
	/**
	 * 删除Preference中保存的数据
	 * @param PrefKey
	 * @return 操作是否成功
	 */
	public boolean removePreference(String PrefKey){
		try {
		SharedPreferences.Editor editor = preferences.edit();
				editor.remove(PrefKey);
				editor.commit();
		} catch (Exception e) {
			return false;
		}
		return true;
		}

	/**
	 * 获取Preference中保存的Long类型数据
	 * @param RefKey
	 * @return
	 */
	public long getPreferenceLong(String RefKey){
		long value=0;
		try {
			value=preferences.getLong(RefKey, 0);
		} catch (Exception e) {
			return 0;
		}
		return value;
	}
	
	/**
	 * 获取Preference中保存的Int类型数据
	 * @param RefKey
	 * @return
	 */
	public Integer getPreferenceInt(String RefKey){
		Integer value;
		try {
			// A key saved under another type makes getInt throw ClassCastException, which is
			// caught and turned into 0.
			value=preferences.getInt(RefKey, 0);
		} catch (Exception e) {
			return 0;
		}
		return value;
	}
	
	/**
	 * 获取Preference中保存的Boolean类型数据
	 * @param RefKey
	 * @return
	 */
	public boolean getPreferenceBoolean(String RefKey){
		boolean value;
		try {
			value=preferences.getBoolean(RefKey, false);
		} catch (Exception e) {
			return false;
		}
		return value;
	}
	
	/**
	 * 获取Preference中保存的String类型数据
	 * @param RefKey
	 * @return
	 */
	public String getPreferenceStr(String RefKey){
		String value;
		try {
			// A missing key yields an empty string rather than null.
			value=preferences.getString(RefKey, "");
		} catch (Exception e) {
			return "";
		}
		return value;
	}
}
