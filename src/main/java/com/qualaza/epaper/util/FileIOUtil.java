/*
 * Static file helpers for the app's local storage: Java serialization of objects to and from
 * paths, per-day newspaper folders, recursive deletion, private text files, and writing image
 * bytes or bitmaps as JPEG. The date-based overloads only build a path through getNewspaperPath
 * and then delegate to the path-based ones. Failures come back as false, null or 0 and are not
 * thrown, and every stream is closed through close, which swallows errors.
 */
package com.qualaza.epaper.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 文件读写：对象序列化到文件、报纸目录、图片和广告文件
 */
public class FileIOUtil {

	/**
	 * 报纸某一天的目录：下载目录/年/月-日/，如 "2015-03-02" 对应 2015/03-02/
	 */
	public static String getNewspaperPath(String newsDate) {
		// A null date throws NullPointerException, and a date shorter than five characters throws
		// StringIndexOutOfBoundsException. The format is never checked.
		return Constant.DOWNLOAD_PATH + newsDate.substring(0, 4) + File.separator + newsDate.substring(5)
				+ File.separator;
	}

	/**
	 * 将对象序列化保存到文件，目录不存在时创建
	 */
	public static boolean saveObject2File(Object object, String filePath) {
		if (object == null || filePath == null) {
			return false;
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		// mkdirs can fail, e.g. on storage that cannot be written, and then nothing is written at
		// all.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return false;
		}
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so a save replaces any earlier object
			// at that path.
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so that a later read does not meet a truncated stream.
			file.delete();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 保存到某天报纸的目录下
	 */
	public static boolean saveObject2File(Object object, String fileName, String newsDate) {
		return saveObject2File(object, getNewspaperPath(newsDate) + fileName);
	}

	/**
	 * 从文件读取对象，文件不存在或读取失败时返回null
	 */
	public static Object readObjectFromFile(String filePath) {
		// Directories and missing paths both return null without opening a stream.
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(filePath));
			// The caller casts the result. A stored class whose serialVersionUID has changed since
			// saving makes readObject throw, and that becomes null here.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public static Object readObjectFromFile(String fileName, String newsDate) {
		return readObjectFromFile(getNewspaperPath(newsDate) + fileName);
	}

	public static boolean fileISExists(String filePath) {
		return filePath != null && new File(filePath).exists();
	}

	public static boolean fileIsExists(String fileName, String newsDate) {
		return fileISExists(getNewspaperPath(newsDate) + fileName);
	}

	/**
	 * 删除文件或目录（含其中的文件）
	 */
	public static boolean deleteFile(String filePath) {
		return filePath != null && deleteFile(new File(filePath));
	}

	public static boolean deleteFile(File file) {
		// A missing path returns false, so deleting something that is already gone reports
		// failure.
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are removed first because File.delete only removes empty
					// directories. Their results are ignored, and the final delete reports whether
					// the top entry went.
					deleteFile(f);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 删除某天的报纸
	 */
	public static boolean deleteNewspaper(String newsDate) {
		return deleteFile(getNewspaperPath(newsDate));
	}

	public static boolean renameFile(String path, String oldName, String newName) {
		File file = new File(path + oldName);
		// Returns false when the old file is missing. Otherwise renameTo's own result is returned,
		// and it is false whenever the rename cannot be done.
		return file.exists() && file.renameTo(new File(path + newName));
	}

	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		// Missing files and directories both give 0, so a 0 cannot tell an empty file from no
		// file.
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * 保存文本到应用私有目录
	 */
	public static boolean saveFile(Context context, String fileName, String content) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Null content writes an empty file. MODE_PRIVATE replaces any earlier content of the
			// file.
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 读取应用私有目录中的文本，不存在时返回null
	 */
	public static String loadLocalFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			// Decoded as UTF-8 to match how saveFile encodes.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			// Any failure returns null, a missing file included, and unlike the other readers no
			// stack trace is printed.
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean createADPath() {
		// && skips the second folder once the first one fails, so false can mean that neither
		// exists.
		return createPath(Constant.AD_PATH) && createPath(Constant.AD_NOMEDIA_PATH);
	}

	public static boolean createImgCachePath() {
		return createPath(Constant.IMG_CACHE_PATH) && createPath(Constant.IMG_CACHE_NOMEDIA_PATH);
	}

	private static boolean createPath(String path) {
		File dir = new File(path);
		// An existing directory counts as success, and mkdirs also creates any missing parents.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean saveByteData2jpg(byte[] data, String filePath) {
		if (data == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				// The mkdirs result is ignored. If the folder is still missing, opening the stream
				// throws and the method returns false.
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean saveBitmap2jpg(String filePath, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Writes JPEG at quality 100, and the result is compress's own success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				// Close errors are ignored because the write or read has already settled the
				// result.
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
