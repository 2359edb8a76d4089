/*
 * A one-shot thread that writes its object through FileIOUtil.saveObject2File once started, and
 * discards the result of that write.
 */
package com.qualaza.epaper.thread;

import com.qualaza.epaper.util.FileIOUtil;

/**
 * Saves an object to the file cache off the caller's thread.
 */
public class SaveDataThread extends Thread {
	private Object data;

	private String filePath;

	public SaveDataThread(Object data, String filePath) {
		this.data = data;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		FileIOUtil.saveObject2File(data, filePath);
	}

}
