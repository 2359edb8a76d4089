/*
 * Builds an outlined rounded rectangle in code; stroke width and corner radius are raw pixel
 * values, and no fill colour is set.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

/**
 * 代码生成的形状
 */
public class ShapeUtil {

	/**
	 * 透明底、color色边框的圆角矩形
	 */
	public static GradientDrawable createRoundRect(int strokeWidth, int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setStroke(strokeWidth, color);
		return drawable;
	}
}
