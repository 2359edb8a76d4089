/*
 * Two static helpers for push setup. One reads the bind flag from the default shared preferences.
 * The other reads an application meta-data value from the manifest.
 */
package com.qualaza.epaper.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 推送用到的方法：是否已绑定、读取清单中的meta-data
 */
public class Utils {

	public static final String BIND_FLAG = "bind_flag";

	/**
	 * 推送是否已绑定（绑定成功时在默认Preference中记下）
	 */
	public static boolean hasBind(Context context) {
		// False when the flag was never written, so a fresh install counts as unbound.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIND_FLAG, false);
	}

	/**
	 * 读取AndroidManifest中application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// A value of any type is returned in its String.valueOf form, e.g. an integer entry 42
			// comes back as "42".
			if (metaData != null && metaData.get(metaKey) != null) {
				return String.valueOf(metaData.get(metaKey));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is only logged, and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
}
