/*
 * Supplies the values sent with every request and a trading-hours check. buildCommonParams builds
 * the four shared fields once, and createRequestParams copies that map into a loopj RequestParams,
 * so both forms always carry the same keys. isRefreshTime stands apart and needs only the
 * server-minus-local clock offset.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 请求的公共参数：登录的sid、客户端、版本和设备号
 */
public class RequestParams2 {

	/**
	 * sid and device code are read from PrefsManager; client is always Android, and version is the
	 * app's version name.
	 */
	public static HashMap<String, String> buildCommonParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		PrefsManager prefs = PrefsManager.getInstance(context);
		params.put("sid", prefs.getString("sid"));
		params.put("client", "Android");
		params.put("version", ToastUtil.getVersionName(context));
		params.put("device_code", prefs.getString("phone_deviceid"));
		return params;
	}

	public static RequestParams createRequestParams(Context context) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : buildCommonParams(context).entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		return params;
	}

	/**
	 * 是否在行情刷新时间内：按服务器时间（本机时间加上时间差），周一至周五 9:15-11:30、13:00-15:00（北京时间）
	 */
	public static boolean isRefreshTime(long timeDiff) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		// timeDiff is added to the local clock so the check follows the server's time rather than
		// the device's.
		calendar.setTimeInMillis(System.currentTimeMillis() + timeDiff);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
			return false;
		}
		// Minutes since midnight in GMT+8, with both ends of each window included. For example
		// 9:15 gives 555 and 15:00 gives 900, so both are inside, while 12:00 (720) and 15:01
		// (901) are outside.
		int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		return (minutes >= 9 * 60 + 15 && minutes <= 11 * 60 + 30) || (minutes >= 13 * 60 && minutes <= 15 * 60);
	}
}
