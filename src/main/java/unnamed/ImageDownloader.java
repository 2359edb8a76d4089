/*
 * Thread that downloads one url into a directory and reports each stage to the given Handler. The
 * checks run in order (url, directory, network), and each failure sends its code and stops. Bytes
 * go to a temporary file beside the target, with a progress message after each read, and the file
 * gets its final name only after the stream ends. item and view are passed through untouched so
 * the handler can match the result to what asked for it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载线程: saves a picture into a directory under the last part of its url, telling the
 * handler how it goes: -1 the url is not valid, -2 the directory cannot be made, -3 no network,
 * -4 the download failed, 1 progress (arg1 bytes read, arg2 bytes in all), 2 done; with 2, obj is
 * {file path, the item, the view} as given.
 */
public class ImageDownloader extends Thread {

    public static final int ERROR_URL_IS_NOT_VALID = -1;
    public static final int ERROR_CREATE_DIRECTORY_FAILED = -2;
    public static final int ERROR_NETWORK_UNAVAILABLE = -3;
    public static final int ERROR_DOWNLOAD_EXCEPTION = -4;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_COMPLETE = 2;

    private final Context context;
    private final Handler handler;
    private final String url;
    private final String dir;
    private final Object item;
    private final Object view;

    public ImageDownloader(Context context, Handler handler, String url, String dir, Object item, Object view) {
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.dir = dir;
        this.item = item;
        this.view = view;
    }

    @Override
    public void run() {
        // startsWith("http") accepts both http and https urls.
        if (url == null || !url.startsWith("http")) {
            send(ERROR_URL_IS_NOT_VALID, 0, 0, null);
            return;
        }
        File directory = new File(dir);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            send(ERROR_CREATE_DIRECTORY_FAILED, 0, 0, null);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            send(ERROR_NETWORK_UNAVAILABLE, 0, 0, null);
            return;
        }
        // The name is the text after the last slash, e.g. a url ending in /pics/a.jpg gives a.jpg,
        // and the temporary file is a.jpg_temp.
        File file = new File(directory, url.substring(url.lastIndexOf('/') + 1));
        File temp = new File(directory, file.getName() + "_temp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the read has a timeout here; connecting uses the connection's default.
            connection.setReadTimeout(5000);
            // getContentLength gives -1 when the server sends no length, and then every progress
            // message carries arg2 = -1.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[4096];
                int read = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    read += count;
                    // One message per read of up to 4096 bytes, so a large file sends many
                    // messages to the handler.
                    send(DOWNLOADING, read, total, null);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            // Only a whole file takes the picture's name.
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp);
            }
            send(DOWNLOAD_COMPLETE, 0, 0, new Object[]{file.getPath(), item, view});
        } catch (IOException e) {
            // Any IOException, including a malformed url or a failed rename, ends here and removes
            // the partial temporary file.
            temp.delete();
            send(ERROR_DOWNLOAD_EXCEPTION, 0, 0, null);
        }
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessage(message);
    }
}
