/*
 * Streams one URL to a file in the image cache on a worker thread and reports each stage to a
 * Handler as a Message whose what is one of the public codes. downloadFile checks connectivity,
 * the URL scheme and the cache directory, then copies the body in 1024-byte chunks and sends
 * DOWNLOADING after each one. At the end it either renames the partial file or deletes it.
 * fileSize, downLoadFileSize and filename are shared with sendMsg, which reads them to fill arg1,
 * arg2 and obj, so they must be set before the matching message is sent.
 */
package com.qualaza.epaper.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.FileIOUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * Downloads sourceUrl into IMG_CACHE_PATH through a "_temp" file, reporting through what codes.
 * Negative codes are sent before anything is written, except ERROR_DOWNLOAD_EXCEPTION after an IOException.
 */
public class DownloadFileThread extends Thread implements Runnable {
	public static final int START_DOWNLOAD = 0;
	public static final int DOWNLOADING = 1;
	public static final int CANCEL_DOWNLOAD = 3;
	public static final int DWONLOAD_COMPLETE = 2;

	public static final int ERROR_URL_IS_NOT_VALID = -1;
	public static final int ERROR_CREATE_DIRECTORY_FAILED = -2;
	public static final int ERROR_NETWORK_UNAVAILABLE = -3;
	public static final int ERROR_DOWNLOAD_EXCEPTION = -4;

	private Handler handler;
	private int fileSize;
	private int downLoadFileSize;
	private String sourceUrl;
	private String filename;
	/**
	 * Set from another thread to stop the copy. It is checked only after a chunk is written, so
	 * the chunk just read still lands before the loop ends.
	 */
	public boolean cancelDownload = false;
	private Context context;

	public DownloadFileThread(Context context, Handler handler, String sourceUrl) {
		this.context = context;
		this.handler = handler;
		this.sourceUrl = sourceUrl;
	}

	@Override
	public void run() {
		try {
			downloadFile();
		} catch (IOException e) {
			e.printStackTrace();
			sendMsg(ERROR_DOWNLOAD_EXCEPTION);
		}
	}

	public void downloadFile() throws IOException {
		if (!WebUtil.isConnected(context)) {
			sendMsg(ERROR_NETWORK_UNAVAILABLE);
			return;
		}
		if (!sourceUrl.startsWith("http")) {
			sendMsg(ERROR_URL_IS_NOT_VALID);
			return;
		}
		if (!FileIOUtil.createImgCachePath()) {
			sendMsg(ERROR_CREATE_DIRECTORY_FAILED);
			return;
		}

		// The temp name is the last path segment plus _temp: for example, .../b.png gives
		// b.png_temp. The 5-character suffix is stripped again on success.
		filename = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1)
				+ "_temp";
		URL myURL = new URL(sourceUrl);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// A length of zero, or -1 when the server sends none, falls to the else branch and reports
		// ERROR_DOWNLOAD_EXCEPTION without creating a file.
		fileSize = conn.getContentLength();
		if (fileSize > 0 && is != null) {
			FileOutputStream fos = new FileOutputStream(Constant.IMG_CACHE_PATH
					+ filename);
			int numread;
			byte buf[] = new byte[1024];

			downLoadFileSize = 0;
			sendMsg(START_DOWNLOAD);
			while (true) {
				numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				sendMsg(DOWNLOADING);
				if (cancelDownload) {
					break;
				}
			}
			// A cancelled copy, or a stream that ended short, leaves the counts unequal, so the
			// partial temp file is deleted and CANCEL_DOWNLOAD carries the percent reached.
			if (downLoadFileSize == fileSize) {
				String newName = filename.substring(0, filename.length() - 5);
				FileIOUtil
						.renameFile(Constant.IMG_CACHE_PATH, filename, newName);
				filename = newName;
				sendMsg(DWONLOAD_COMPLETE);
			} else {
				FileIOUtil.deleteFile(Constant.IMG_CACHE_PATH + filename);
				sendMsg(CANCEL_DOWNLOAD);
			}
			try {
				fos.close();
				is.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
		} else {
			sendMsg(ERROR_DOWNLOAD_EXCEPTION);
		}
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		switch (flag) {
		case START_DOWNLOAD:
			msg.what = START_DOWNLOAD;
			// START_DOWNLOAD reports the total byte count in arg1 so the receiver can size its
			// progress display.
			msg.arg1 = fileSize;
			msg.arg2 = 0;
			break;
		case DOWNLOADING:
			msg.what = DOWNLOADING;
			msg.arg1 = downLoadFileSize;
			// Integer percent: for example, 512 of 2048 bytes gives 25.
			msg.arg2 = (downLoadFileSize * 100) / fileSize;
			break;
		case DWONLOAD_COMPLETE:
			msg.what = DWONLOAD_COMPLETE;
			msg.arg1 = downLoadFileSize;
			msg.arg2 = 100;
			// obj holds the bare file name, without IMG_CACHE_PATH.
			msg.obj = filename;
			break;
		case CANCEL_DOWNLOAD:
			msg.what = CANCEL_DOWNLOAD;
			msg.arg1 = downLoadFileSize;
			msg.arg2 = (downLoadFileSize * 100) / fileSize;
			msg.obj = filename;
			break;
		// Error codes carry only what; arg1, arg2 and obj stay at their defaults.
		default:
			break;
		}
		handler.sendMessage(msg);
	}
}
