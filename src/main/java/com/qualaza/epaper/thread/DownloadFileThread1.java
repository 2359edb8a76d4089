/*
 * Downloads one URL into savePath on a worker thread with resume support, reporting stages to a
 * Handler with the same codes as the image-cache downloader. A first connection is opened only to
 * read the content length. A second one asks for the remaining byte range when a partial _temp
 * file already exists, and the body is written from that offset through a RandomAccessFile. A
 * finished file is renamed without its _temp suffix, while an incomplete one is kept so a later
 * run can continue it. Messages carry only the percent in arg2, plus the file name in obj on
 * completion and cancel.
 */
package com.qualaza.epaper.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualaza.epaper.util.FileIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.twentyfirstsq.sdk.network.WebUtil;

public class DownloadFileThread1 extends Thread implements Runnable {
	public static final int START_DOWNLOAD = 0;
	public static final int DOWNLOADING = 1;
	public static final int CANCEL_DOWNLOAD = 3;
	public static final int DWONLOAD_COMPLETE = 2;

	public static final int ERROR_URL_IS_NOT_VALID = -1;
	public static final int ERROR_CREATE_DIRECTORY_FAILED = -2;
	public static final int ERROR_NETWORK_UNAVAILABLE = -3;
	public static final int ERROR_DOWNLOAD_EXCEPTION = -4;

	private Handler handler;
	/**
	 * Kept as long, so the byte count times 100 in sendMsg is computed in long arithmetic before
	 * the cast to int.
	 */
	private long fileSize;
	private long downLoadFileSize;
	private String sourceUrl;
	private String filename;
	public boolean cancelDownload = false;
	private Context context;
	/**
	 * Prefixed directly to the file name, so it needs its own trailing separator.
	 */
	private String savePath;

	public DownloadFileThread1(Context context, Handler handler,
			String sourceUrl, String savePath) {
		this.context = context;
		this.handler = handler;
		this.sourceUrl = sourceUrl;
		this.savePath = savePath;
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

		filename = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1)
				+ "_temp";
		URL myURL = new URL(sourceUrl);
		HttpURLConnection httpConnection = (HttpURLConnection) myURL
				.openConnection();
		
		httpConnection.setRequestMethod("GET");
		httpConnection.setReadTimeout(5000);
		// getContentLength makes this first connection send its request just to learn the total
		// size. A result of -1 (unknown) or 0 leads to ERROR_DOWNLOAD_EXCEPTION below.
		fileSize = httpConnection.getContentLength();
		httpConnection.disconnect();

		httpConnection = (HttpURLConnection) myURL.openConnection();
		httpConnection.setRequestMethod("GET");
		httpConnection.setReadTimeout(5000);

		// resume from the already downloaded part of the temp file
		downLoadFileSize = FileIOUtil.getFileSize(savePath + filename);
		if (downLoadFileSize > 0) {
			// Example: with 4096 bytes already on disk and a 10000-byte file, the request asks for
			// bytes=4096-10000, and the write below seeks to offset 4096.
			httpConnection.setRequestProperty("RANGE", "bytes="
					+ downLoadFileSize + "-" + fileSize);
		}
		InputStream is = httpConnection.getInputStream();

		if (fileSize > 0 && is != null) {
			RandomAccessFile oSavedFile = new RandomAccessFile(savePath
					+ filename, "rw");
			if (downLoadFileSize > 0) {
				oSavedFile.seek(downLoadFileSize);
			}
			int numread;
			byte buf[] = new byte[1024];
			sendMsg(START_DOWNLOAD);
			while (true) {
				numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				oSavedFile.write(buf, 0, numread);
				
				downLoadFileSize += numread;
				
				sendMsg(DOWNLOADING);
				if (cancelDownload) {
					break;
				}
			}
			// downLoadFileSize started at the existing temp length, so this comparison also counts
			// bytes written by earlier runs.
			if (downLoadFileSize == fileSize) {
				String newName = filename.substring(0, filename.length() - 5);
				FileIOUtil.renameFile(savePath, filename, newName);
				filename = newName;
				sendMsg(DWONLOAD_COMPLETE);
			} else {
				// Unlike the image-cache downloader, the partial temp file is left in place, so
				// the next run resumes from its length.
				sendMsg(CANCEL_DOWNLOAD);
			}
			try {
				oSavedFile.close();
				is.close();
				httpConnection.disconnect();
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
			// arg1 is never set by this class, so it stays 0 in every message.
			msg.arg2 = 0;
			break;
		case DOWNLOADING:
			msg.what = DOWNLOADING;
			msg.arg2 = (int)(downLoadFileSize * 100 / fileSize);
			break;
		case DWONLOAD_COMPLETE:
			msg.what = DWONLOAD_COMPLETE;
			msg.arg2 = 100;
			msg.obj = filename;
			break;
		case CANCEL_DOWNLOAD:
			msg.what = CANCEL_DOWNLOAD;
			msg.arg2 = (int)(downLoadFileSize * 100 / fileSize);
			msg.obj = filename;
			break;
		default:
			break;
		}
		handler.sendMessage(msg);
	}
}
