/*
 * AsyncTask whose doInBackground downloads one url into dir/fileName and returns the absolute
 * path, or null on failure. onPostExecute turns that result into a toast on the main thread.
 * execute must get three strings in that order, or the background step throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网页中的图片保存到目录，参数依次为：文件名、图片地址、目录；完成后提示保存的位置
 */
public class ImageSaveTask extends AsyncTask<String, Void, String> {

	private Context context;

	public ImageSaveTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String fileName = params[0];
		String imageUrl = params[1];
		String dir = params[2];
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		File file = new File(dir, fileName);
		try {
			File folder = new File(dir);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				return null;
			}
			connection = (HttpURLConnection) new URL(imageUrl).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			// Any status but 200 returns null before the file is opened, so nothing is left
			// behind.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file; the streams are still closed afterwards in finally.
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		ToastUtil.show(context, path != null ? "图片已保存到 " + path : "图片保存失败");
	}
}
