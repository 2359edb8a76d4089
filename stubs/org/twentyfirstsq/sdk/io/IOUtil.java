/*
 * Stand-in for the in-house SDK's IOUtil (org.twentyfirstsq.sdk.io.IOUtil), which is not in the
 * project or any registry: images saved to and read from local files.
 */
package org.twentyfirstsq.sdk.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtil {

    /** The image in this file, or null when there is none. */
    public static Bitmap loadLocalImage(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Saves the image to this file (PNG for a .png name, else JPEG), making its folder. */
    public static void saveImage2Local(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
