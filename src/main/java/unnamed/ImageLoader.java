/*
 * Keeps the context from construction and the resource id from setLoadingImage, which replaces any
 * earlier one.
 */
package unnamed;

import android.content.Context;

/**
 * 相册图片加载器的设置：加载中显示的图片（AlbumAdapter 只做设置，图片本身由 ImageDownloader 下载）
 */
public class ImageLoader {

	private Context context;
	private int loadingImage;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}
}
