/*
 * Holds the bitmap format, ARGB_8888 unless changed, and an ImageDisplayConfig for image display,
 * each set through its own setter.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 图片显示设置：位图格式和显示尺寸
 */
public class DisplayOptions {

	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private ImageDisplayConfig displayer;

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public void setDisplayer(ImageDisplayConfig displayer) {
		this.displayer = displayer;
	}
}
