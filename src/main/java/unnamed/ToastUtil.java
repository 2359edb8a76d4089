/*
 * Static helpers with no shared state. Toasts and loading views delegate to PublicFunction, and
 * version and screen queries read the context. The time helpers chain together: parseTime turns
 * numeric or dated text into milliseconds, with 0 meaning unreadable, and formatTime and
 * formatDate build on it. Relative FROMNOW text is produced by formatting the time and reading it
 * back through formatDate.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.qualaza.epaper.BuildConfig;
import com.qualaza.epaper.enums.TimeType;
import com.qualaza.epaper.util.PublicFunction;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * 常用方法：吐丝、屏幕和版本信息、时间和数字的格式化
 */
public class ToastUtil {

	// 续期检查的间隔（一天）
	private static final long RENEWAL_INTERVAL = 24 * 60 * 60 * 1000L;

	/**
	 * 显示吐丝
	 */
	public static void show(Context context, String msg) {
		PublicFunction.showMsg(context, msg);
	}

	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	/**
	 * 显示加载中的提示（同 PublicFunction.showProgressDialog）
	 */
	public static View showLoadingView(Context context, String msg, View loadingView) {
		return PublicFunction.showProgressDialog(context, msg, loadingView);
	}

	/**
	 * 加载完成，显示完成的提示后关闭
	 */
	public static void updateLoadingView(View loadingView, String msg) {
		PublicFunction.setProgressDialogDone(loadingView, msg);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 获取应用程序的版本名称
	 */
	public static String getVersionName(Context context) {
		return PublicFunction.getVersionName(context);
	}

	/**
	 * Maps each TimeType to a SimpleDateFormat pattern; types not listed, DEFAULT among them, get
	 * yyyy-MM-dd HH:mm.
	 */
	private static String pattern(TimeType type) {
		switch (type) {
			case DEFAULT_CHINESS:
				return "yyyy年MM月dd日 HH:mm";
			case DEFAULT_SHORT:
				return "MM-dd HH:mm";
			case DEFAULT_CHINESS_SHORT:
				return "MM月dd日 HH:mm";
			case DEFAULT_YEAR:
				return "yyyy-MM-dd";
			case YEARTIME:
				return "yyyy-MM-dd HH:mm:ss";
			case DEFAULT_MONTH:
				return "MM-dd";
			case DEFAULT_DAY:
				return "dd";
			case DEFAULT_CHINESE_TWO:
				return "yyyy年MM月dd日";
			case DEFAULT_NORMAL_TIME:
				return "HH:mm";
			case YEAR_CHINESE:
				return "yyyy年";
			default:
				return "yyyy-MM-dd HH:mm";
		}
	}

	/**
	 * 按格式显示时间（毫秒）；FROMNOW 显示为多久之前
	 */
	public static String formatTime(TimeType type, long time) {
		if (type == TimeType.FROMNOW) {
			// The time is formatted with seconds and then parsed back, so the relative text
			// measures the same instant with milliseconds dropped.
			return formatDate(formatTime(TimeType.YEARTIME, time));
		}
		// A new formatter is made for each call, using the China locale and the device's default
		// time zone.
		return new SimpleDateFormat(pattern(type), Locale.CHINA).format(new Date(time));
	}

	/**
	 * 时间为数字（秒或毫秒）或日期文字
	 */
	public static String formatTime(TimeType type, String time) {
		long millis = parseTime(time);
		// Text that parseTime cannot read (result 0) is returned unchanged, so a bad value is
		// shown as it was given.
		return millis > 0 ? formatTime(type, millis) : time;
	}

	public static String formatTime(long time) {
		return formatTime(TimeType.DEFAULT, time);
	}

	/**
	 * 当前时间，如刷新时间
	 */
	public static String getCurrentTime() {
		return formatTime(System.currentTimeMillis());
	}

	public static String formatDate(long time) {
		return formatTime(TimeType.YEARTIME, time);
	}

	/**
	 * 日期文字显示为多久之前：一小时内为分钟，一天内为小时，三天内为天，更早的显示日期
	 */
	public static String formatDate(String date) {
		long time = parseTime(date);
		// Unreadable text is returned as it is.
		if (time <= 0) {
			return date;
		}
		long minutes = elapsedSince(time);
		// A time in the future gives a negative count, so it also reads as just now.
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Integer division rounds down. For example, 90 minutes gives 1 hour, 3179 minutes (2
			// days 4 h 59 min) gives 2 days, and from 4320 minutes on the date is shown.
			return minutes / 60 + "小时前";
		} else if (minutes < 3 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return formatTime(TimeType.DEFAULT_YEAR, time);
	}

	/**
	 * 时间文字转为毫秒：数字按秒（10位）或毫秒，文字按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd；
	 * 无法识别时返回0
	 */
	public static long parseTime(String time) {
		if (time == null || time.trim().length() == 0) {
			return 0;
		}
		time = time.trim();
		// A value of up to 10 digits is taken as seconds; a longer value is taken as milliseconds.
		// For example, 1500000000 becomes 1500000000000, while a 13-digit value is kept as it is.
		// A value of 0 still yields 0, which callers read as unreadable.
		if (time.matches("\\d+")) {
			long value = Long.parseLong(time);
			return time.length() <= 10 ? value * 1000L : value;
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		// Patterns are tried longest first. DateFormat.parse reads from the start of the text and
		// ignores what follows, so a yyyy-MM-dd HH:mm text fails the first pattern and matches the
		// second, rather than losing its time to the third.
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(time).getTime();
			} catch (ParseException e) {
			}
		}
		return 0;
	}

	/**
	 * 距离time（毫秒）过去的分钟数
	 */
	public static long elapsedSince(long time) {
		// Whole minutes, truncated toward zero; a future time gives zero or a negative count.
		return (System.currentTimeMillis() - time) / (60 * 1000);
	}

	/**
	 * 两位小数
	 */
	public static String formatValue(float value) {
		// DecimalFormat rounds half-even and uses the default locale's symbols; for example, 3.1
		// gives 3.10.
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * 最多两位小数，去掉末尾的0
	 */
	public static String formatNumber(float value) {
		// For example, 3.10 gives 3.1 and 2.0 gives 2.
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * 金额：千分位，两位小数
	 */
	public static String formatAmount(float value) {
		// For example, 1234.5 gives 1,234.50, with the default locale's separators.
		return new DecimalFormat("#,##0.00").format(value);
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static boolean isPhoneNumber(String text) {
		return LiveUrlBuilder.isPhoneNumber(text);
	}

	/**
	 * 包名与本应用不同的（定制）版本
	 */
	public static boolean isSpecialBuild(Context context) {
		// Compares the package BuildConfig was generated into with the installed package name, so
		// a build with a changed application id counts as special.
		return !BuildConfig.class.getPackage().getName().equals(context.getPackageName());
	}

	/**
	 * 距上次续期（保存在名为prefName的Preference的time中）已超过一天
	 */
	public static boolean isRenewalDue(Context context, String prefName) {
		SharedPreferences settings = context.getSharedPreferences(prefName, 0);
		// A missing time reads as 0, so the first check is always due. The interval is 86,400,000
		// ms.
		return System.currentTimeMillis() - settings.getLong("time", 0) >= RENEWAL_INTERVAL;
	}

	/**
	 * 没有设备号时用的前缀，后面接当前的毫秒数
	 */
	public static String getDeviceIdPrefix() {
		return "android_";
	}

	/**
	 * 记录设备信息（第一次时保存user_agent）
	 */
	public static void initDeviceInfo(Context context) {
		PrefsManager prefs = PrefsManager.getInstance(context);
		String userAgent = System.getProperty("http.agent");
		// The agent is stored only when none is saved yet and the system property has a value, so
		// a saved agent is never overwritten.
		if ((prefs.getString("user_agent") == null || prefs.getString("user_agent").isEmpty()) && userAgent != null
				&& !userAgent.isEmpty()) {
			prefs.putString("user_agent", userAgent);
		}
	}

	public static String getWechatBindInfo(Context context) {
		return PrefsManager.getInstance(context).getString("wechat_bind_info");
	}

	/**
	 * 屏幕尺寸如 {1080, 1920} 转为 "1080x1920"
	 */
	public static String toSizeString(int[] size) {
		// The array must hold at least two values; the first and second are joined with x.
		return size[0] + "x" + size[1];
	}

	/**
	 * 按采样率读取图片，失败时返回null
	 */
	public static Bitmap loadBitmap(Context context, String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes every second pixel in each direction, using about a quarter
		// of the memory. decodeFile also returns null when the file cannot be decoded.
		options.inSampleSize = inSampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding is reported as null, the same as any other
			// failure.
			return null;
		}
	}

	/**
	 * 个推消息的回执
	 */
	public static boolean sendFeedback(Context context, String taskId, String messageId, int actionId) {
		return PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, actionId);
	}
}
