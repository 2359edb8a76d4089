/*
 * Reads the display metrics of the given context once, in create, so the limits are those of the
 * orientation at that moment.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 图片显示的最大尺寸：屏幕的宽和高
 */
public class ImageDisplayConfig {

	private int maxWidth;
	private int maxHeight;

	public static ImageDisplayConfig create(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ImageDisplayConfig config = new ImageDisplayConfig();
		config.maxWidth = dm.widthPixels;
		config.maxHeight = dm.heightPixels;
		return config;
	}
}
