/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view.SimpleDraweeView). Fresco's
 * image pipeline needs native libraries that do not load on a JVM, so this is a plain ImageView:
 * setImageURI loads network pictures through the app's Universal-Image-Loader (set up in
 * MyApplication) and anything else the way ImageView does.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageURI(Uri uri) {
		String scheme = uri == null ? null : uri.getScheme();
		// If Universal-Image-Loader is not initialised, an http(s) link falls through to
		// ImageView, which cannot fetch it, unlike Fresco's view.
		if (("http".equals(scheme) || "https".equals(scheme)) && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(uri.toString(), this);
		} else {
			super.setImageURI(uri);
		}
	}
}
