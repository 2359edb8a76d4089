/*
 * Converts dp and sp to pixels and reads screen, status bar and text sizes from the context's
 * display metrics. The dp conversion is handed to PublicFunction.dip2px, and dip2px is only
 * another name for dp2px.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.qualaza.epaper.util.PublicFunction;

/**
 * dp、sp与px的换算，屏幕尺寸和状态栏高度
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, float dpValue) {
		return PublicFunction.dip2px(context, dpValue);
	}

	public static int dip2px(Context context, float dpValue) {
		return dp2px(context, dpValue);
	}

	public static int spToPx(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel: 15sp at scale 1.5 gives 22.5 +
		// 0.5, so 23.
		return (int) (spValue * fontScale + 0.5f);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 屏幕的宽和高（像素）
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context)[0];
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns zero when the platform has no status_bar_height dimension.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 文字按字号（像素）显示时的宽度
	 */
	public static int textWidth(String text, float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		// Rounds the measured width up; null text counts as empty and measures 0.
		return (int) Math.ceil(paint.measureText(text == null ? "" : text));
	}
}
