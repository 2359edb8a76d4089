/*
 * Fetches the image of each opening advertisement into AD_PATH in list order, without any progress
 * reporting. Each image goes through a _temp file that resumes from its current length via a Range
 * request. It is renamed to its final name once the byte count matches the server's content
 * length. When the first ad's image completes, that OpeningAd object is also saved as the file
 * named opening in AD_PATH. Exceptions are caught per ad, so one failed image does not stop the
 * rest.
 */
package com.qualaza.epaper.thread;

import android.content.Context;

import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.FileIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.twentyfirstsq.sdk.network.WebUtil;

public class DownloadOpeningAdListThread extends Thread {
	private Context mContext;
	private List<OpeningAd> adList;
	public boolean cancelDownload = false;

	public DownloadOpeningAdListThread(Context context, List<OpeningAd> adList) {
		mContext = context;
		this.adList = adList;
	}

	@Override
	public void run() {
		downloadAdList();
	}

	private void downloadAdList() {
		// An empty list, no connection or an ad directory that cannot be created ends the thread
		// silently before any request is made.
		if (adList == null || adList.size() == 0) {
			return;
		}
		if (!WebUtil.isConnected(mContext)) {
			return;
		}
		if (!FileIOUtil.createADPath()) {
			return;
		}
		int size = adList.size();
		for (int k = 0; k < size; k++) {
			String sourceUrl = adList.get(k).getImageUrl();
			String filename = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1)
					+ "_temp";
			String newName = filename.substring(0, filename.length() - 5);
			
			// An image already present under its final name is skipped with no request; for the
			// first ad, the opening record is then not rewritten either.
			boolean fileISExists = FileIOUtil.fileISExists(Constant.AD_PATH + newName);
			
			try {
				if(!fileISExists){
					URL myURL = new URL(sourceUrl);
					HttpURLConnection httpConnection = (HttpURLConnection) myURL
							.openConnection();

					httpConnection.setRequestMethod("GET");
					httpConnection.setReadTimeout(5000);
					long fileSize = httpConnection.getContentLength();
					
					httpConnection.disconnect();

					httpConnection = (HttpURLConnection) myURL.openConnection();
					httpConnection.setRequestMethod("GET");
					httpConnection.setReadTimeout(5000);

					// The length of a _temp file left by an earlier run serves as both the Range
					// start and the write offset.
					long downLoadFileSize = FileIOUtil.getFileSize(Constant.AD_PATH
							+ filename);
					if (downLoadFileSize > 0) {
						httpConnection.setRequestProperty("RANGE", "bytes="
								+ downLoadFileSize + "-" + fileSize);
					}
					InputStream is = httpConnection.getInputStream();

					if (fileSize > 0 && is != null) {
						RandomAccessFile oSavedFile = new RandomAccessFile(Constant.AD_PATH
								+ filename, "rw");
						if (downLoadFileSize > 0) {
							oSavedFile.seek(downLoadFileSize);
						}
						int numread;
						byte buf[] = new byte[1024];
						while (true) {
							numread = is.read(buf);
							if (numread == -1) {
								break;
							}
							oSavedFile.write(buf, 0, numread);
							downLoadFileSize += numread;
							// The flag only ends this ad's read loop; the outer loop goes on to
							// the next ad.
							if (cancelDownload) {
								break;
							}
						} 
						if (downLoadFileSize == fileSize) {
							FileIOUtil.renameFile(Constant.AD_PATH, filename, newName);
							// Only the ad at index 0 is recorded as the opening ad, and only after
							// its image is complete.
							if(k == 0){
								FileIOUtil.saveObject2File(adList.get(k), Constant.AD_PATH + "opening");
							}
						} 
						// An incomplete temp file is kept here, so the next run resumes it.
						oSavedFile.close();
						is.close();
						httpConnection.disconnect();
					}
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
