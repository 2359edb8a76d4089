/*
 * Static helpers used across the app: fire-and-forget statistics requests, input checks,
 * relative-time and date text, dp/px conversion, byte-aware string truncation, an overlay progress
 * view and category lookups. Most methods are independent, but the progress helpers form a
 * sequence. showProgressDialog creates or reuses an overlay view and returns it,
 * setProgressDialogDone switches it to a done state, and closeProgressDialog hides it. The
 * category lookups share the parallel arrays in Constant, where the same index selects a name, a
 * colour and an English name.
 */
package com.qualaza.epaper.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.twentyfirstsq.sdk.device.Device;
import unnamed.HttpClient;

public class PublicFunction {
	/**
	 * Sends a GET with the article and category ids as strings plus a user-agent built from the
	 * Device platform and IMEI; the response is ignored, so failures go unnoticed by callers.
	 */
	public static void articleViewStat(Context context, int categoryId, int articleId) {
		RequestParams params = new RequestParams();
		params.put("id", "" + articleId);
		params.put("catid", "" + categoryId);
		params.put("platform", "Android");
		params.put("user_agent", "Android " + Device.getPlatform() + "|IMEI " + Device.getIMEI(context));
		String url = "http://stats.newsapp.example/article/view";
		HttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}

	/**
	 * Same request shape as articleViewStat plus a target field naming where the article was
	 * shared.
	 */
	public static void articleShareStat(Context context, int categoryId, int articleId, String platformName) {
		RequestParams params = new RequestParams();
		params.put("id", "" + articleId);
		params.put("catid", "" + categoryId);
		params.put("platform", "Android");
		params.put("user_agent", "Android " + Device.getPlatform() + "|IMEI " + Device.getIMEI(context));
		params.put("target", platformName);
		String url = "http://stats.newsapp.example/article/forward";
		HttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}

	/**
	 * 判断是否是邮箱的正则表达式
	 */
	public static boolean isEmail(String email) {
		String regular = "\\w+@(\\w+\\.){1,3}\\w+";
		Pattern pattern = Pattern.compile(regular);
		boolean flag = false;
		if (email != null) {
			Matcher matcher = pattern.matcher(email);
			flag = matcher.matches();
		}
		return flag;
	}

	/**
	 * 是否是数字字符串
	 */
	public static boolean isNumeric(String str) {
		// The star also accepts zero digits, so an empty string counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 获取最后的更新时间的字符串
	 */
	public static String getLastUpdateTimeStr(long last) {
		long now = System.currentTimeMillis();
		// Whole minutes elapsed; anything under a minute is shown as 1 minute. Example: 90 minutes
		// fails the first test, becomes 1 hour and returns "1小时之前"; 1800 minutes becomes 30 hours
		// and then 1 day.
		long cont = (now - last) / (60 * 1000);
		if (cont < 60) {
			if (cont == 0) {
				cont = 1;
			}
			return cont + "分钟之前";
		}
		cont = cont / 60;
		if (cont == 0) {
			cont = 1;
		}
		if (cont < 24) {
			return cont + "小时之前";
		}
		cont = cont / 24;
		if (cont == 0) {
			cont = 1;
		}
		return cont + "日之前";
	}

	/**
	 * 显示吐丝
	 */
	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel, e.g. 5dp
		// at density 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNowDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 发表评论时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPublishCommentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 获得星号几
	 */
	public static String getWeekOfDate(Date date) {
		String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// that starts with 星期日.
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDaysName[intWeek];
	}

	/**
	 * 取得指定长度的字节串
	 */
	public static String subStr(String subjectString, int subSLength) {
		if (subjectString == null) {
			return "";
		}
		int tempSubLength = subSLength;// 截取字节数
		// First cut to at most subSLength characters, then drop one character at a time until the
		// GBK byte length fits the limit.
		subjectString = subjectString.substring(0, subjectString.length() < subSLength ? subjectString.length()
				: subSLength);
		String resultStr = subjectString;

		try {
			int subStrByetsL = subjectString.getBytes("GBK").length;// 截取子串的字节长度
			// 说明截取的字符串中包含有汉字
			while (subStrByetsL > tempSubLength) {
				subSLength--;
				int subSLengthTemp = subSLength > subjectString.length() ? subjectString.length() : subSLength;
				resultStr = subjectString.substring(0, subSLengthTemp);
				subStrByetsL = resultStr.getBytes("GBK").length;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * 新闻标题截取
	 */
	public static String substring(String subject, int toCount, String more) throws Exception {
		int reInt = 0;
		String reStr = "";
		if (subject == null) {
			return "";
		}
		char[] tempChar = subject.toCharArray();
		// Stops as soon as the running byte count reaches toCount, so the last character added may
		// overshoot it.
		for (int kk = 0; (kk < tempChar.length && toCount > reInt); kk++) {
			String s1 = String.valueOf(tempChar[kk]);
			// getBytes() uses the platform default charset, so a character's width here depends on
			// that charset and not on GBK.
			byte[] b = s1.getBytes();
			reInt += b.length;
			reStr += tempChar[kk];
		}
		// The suffix is added only when the count landed exactly on toCount or one past it, and
		// that includes a string that ends exactly there.
		if (toCount == reInt || (toCount == reInt - 1)) {
			reStr += more;
		}
		return reStr;
	}

	/**
	 * 按字节数截取字符串（非单字节字符计为2），超长时追加省略号
	 */
	public static String substring(String target, int byteSize) {
		if (target != null) {
			int len = 0;
			int i = 0;
			int str_byte_length = 0;
			for (i = 0; i < target.length(); i++) {
				char ch = target.charAt(i);
				// Any char above 0xFF counts as 2 bytes and the rest as 1; the first loop totals
				// the whole string, and that total decides whether "..." is appended.
				int highByte = ch & 0xff00;
				if (highByte > 0) {
					str_byte_length = str_byte_length + 2;
				} else {
					str_byte_length = str_byte_length + 1;
				}
			}
			for (i = 0; i < target.length(); i++) {
				char ch = target.charAt(i);
				int highByte = ch & 0xff00;
				if (highByte > 0) {
					len = len + 2;
				} else {
					len = len + 1;
				}
				// Finds the cut index: a character that makes len equal byteSize is kept, one that
				// pushes len past it is dropped, and if neither happens i ends at the string
				// length.
				if (len < byteSize) {
					continue;
				} else if (len == byteSize) {
					i = i + 1;
					break;
				} else {
					break;
				}
			}
			// Example with "ab中文": byteSize 4 stops after 中 at exactly 4 and gives "ab中...";
			// byteSize 3 overshoots on 中 and gives "ab...".
			return str_byte_length > byteSize ? target.substring(0, i) + "..." : target.substring(0, i);
		} else {
			return "";
		}
	}

	public static int getStringCount(String str) {
		if (str == null || "".equals(str)) {
			return 0;
		}
		// Each character outside 0x00–0xFF is replaced with two asterisks, so the length counts it
		// twice; for example "中a" gives 3.
		String chName = "[^\\x00-\\xff]";
		str = str.replaceAll(chName, "**");
		int length = str.length();
		return length;
	}

	public static String getDpiStr(int densityDpi) {
		// Boundaries: below 160 is ldpi, 160–239 is mdpi, 240–319 keeps the hdpi default, and 320
		// or more is xhdpi.
		String dpiStr = "hdpi";
		if (densityDpi < 160) {
			dpiStr = "ldpi";
		} else if (densityDpi >= 160 && densityDpi < 240) {
			dpiStr = "mdpi";
		} else if (densityDpi >= 320) {
			dpiStr = "xhdpi";
		}
		return dpiStr;
	}

	/**
	 * 获取应用程序的版本名称
	 */
	public static String getVersionName(Context context) {
		// "unknown" is returned for a null context and when the package lookup fails.
		String version = "unknown";
		try {
			if (null == context) {
				return version;
			}
			String pName = context.getPackageName();
			version = context.getPackageManager().getPackageInfo(pName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 显示加载dialog
	 */
	public static View showProgressDialog(Context context, String msg, View dialogView) {
		boolean faluse = false;
		// A null view means first use: inflate the layout, make its background partly transparent
		// (alpha 200 of 255) and attach it to the Activity content later; otherwise the view the
		// caller kept is just shown again.
		if (dialogView == null) {
			faluse = true;
			dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
			LinearLayout parentLayout = (LinearLayout) dialogView.findViewById(R.id.parentLayout);
			parentLayout.getBackground().setAlpha(200);
		} else {
			dialogView.setVisibility(View.VISIBLE);
		}
		TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
		ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
		ImageView done = (ImageView) dialogView.findViewById(R.id.done);
		msgTextView.setText(msg);
		progressBar.setVisibility(View.VISIBLE);
		done.setVisibility(View.GONE);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Only a newly inflated view is added, so callers must pass back the view returned earlier
		// to avoid stacking overlays; context must be an Activity for the cast.
		if (faluse) {
			((Activity) context).addContentView(dialogView, mLayoutParams);
		}
		return dialogView;
	}

	public static void setProgressDialogDone(final View view, String msg) {
		if (view != null) {
			ImageView done = (ImageView) view.findViewById(R.id.done);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			TextView msgTextView = (TextView) view.findViewById(R.id.msgTextView);
			progressBar.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			msgTextView.setText(msg);
			// The Handler binds to the calling thread's looper, so this must be called on the UI
			// thread; the timer thread uses it to hide the view there.
			final Handler handler = new Handler();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							closeProgressDialog(view);
						}
					});
					// Both cancels run after the first firing at 2 seconds, so the 3-second period
					// never repeats.
					cancel();
					timer.cancel();
				}
			}, 2 * 1000, 3 * 1000);
		}
	}

	/**
	 * 关闭dialog
	 */
	public static void closeProgressDialog(View view) {
		view.setVisibility(View.GONE);
	}

	public static String getCategoryColor(String categoryName) {
		if (categoryName != null && categoryName.length() > 0) {
			// Only the text before the first "/" is matched, e.g. "A/B" looks up "A"; the found
			// index is read from the colour array parallel to CATEGORYS, with "#187E56" used for
			// no match or empty input.
			if (categoryName.contains("/")) {
				categoryName = categoryName.split("/")[0];
			}
			int categorySize = Constant.CATEGORYS.length;
			int selIndex = -1;
			for (int i = 0; i < categorySize; i++) {
				if (categoryName.equals(Constant.CATEGORYS[i])) {
					selIndex = i;
					break;
				}
			}
			return selIndex != -1 ? Constant.CATEGORYS_COLOR[selIndex] : "#187E56";
		}
		return "#187E56";
	}

	public static String getCategoryEnName(String categoryName) {
		if (categoryName != null && categoryName.length() > 0) {
			// Same lookup as getCategoryColor but reads the parallel English-name array, falling
			// back to "Special".
			if (categoryName.contains("/")) {
				categoryName = categoryName.split("/")[0];
			}
			int categorySize = Constant.CATEGORYS.length;
			int selIndex = -1;
			for (int i = 0; i < categorySize; i++) {
				if (categoryName.equals(Constant.CATEGORYS[i])) {
					selIndex = i;
					break;
				}
			}
			return selIndex != -1 ? Constant.CATEGORYS_EN_NAME[selIndex] : "Special";
		}
		return "Special";
	}
}
