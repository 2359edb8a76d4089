/*
 * Works with any context: the bind check and startWork use the application context, while the
 * api_key meta value is read through the given context.
 */
package unnamed;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.qualaza.epaper.push.Utils;

/**
 * 百度推送：未绑定时用清单中的api_key开始推送
 */
public class PushHelper {

	public static void init(Context context) {
		if (!Utils.hasBind(context.getApplicationContext())) {
			PushManager.startWork(context.getApplicationContext(), 0, Utils.getMetaValue(context, "api_key"));
		}
	}
}
