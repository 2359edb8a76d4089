/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif.GifDrawable). The real one
 * decodes through native libraries that do not load on a JVM. This one decodes the picture's first
 * frame with BitmapFactory and shows it still; a file that does not decode throws IOException, as
 * the real constructors do.
 */
package pl.droidsonroids.gif;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * The library's GifDrawable extends Drawable and is Animatable. This one is a BitmapDrawable that
 * cannot start or stop.
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		super(decode(new FileInputStream(filePath)));
	}

	public GifDrawable(AssetFileDescriptor afd) throws IOException {
		super(decode(afd.createInputStream()));
	}

	private static Bitmap decode(InputStream in) throws IOException {
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not a picture");
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
