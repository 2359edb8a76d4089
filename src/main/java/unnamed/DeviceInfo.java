/*
 * Reads the telephony device id, turning a missing service, a null id or any exception, such as a
 * missing permission, into an empty string.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceInfo {

	/**
	 * 设备号（IMEI），需要READ_PHONE_STATE权限；取不到时返回空字符串
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
