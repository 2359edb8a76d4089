/*
 * Stores serialized objects as files and reads them back through FileIOUtil, turning each key into
 * a file path with pathOf. Articles get a path from their own date and name, and newspapers are
 * handled by date. Helpers create directories and clear a cache folder.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.util.FileIOUtil;

import java.io.File;

/**
 * 对象缓存：对象序列化后保存为文件。键是完整路径，或缓存目录下的文件名
 */
public class AppCache {

	private static AppCache instance;

	public static synchronized AppCache getInstance() {
		if (instance == null) {
			instance = new AppCache();
		}
		return instance;
	}

	/**
	 * The context is not used; this returns the same lazily made instance.
	 */
	public static AppCache getInstance(Context context) {
		return getInstance();
	}

	private String pathOf(String key) {
		// A key that starts with the separator is used as a path as it stands; any other key is a
		// file name under CACHE_PATH, so user_options becomes CACHE_PATH followed by user_options.
		return key.startsWith(File.separator) ? key : AppConfig.CACHE_PATH + key;
	}

	/**
	 * 读取缓存的对象，没有时返回null
	 */
	public Object get(String key) {
		return key == null ? null : FileIOUtil.readObjectFromFile(pathOf(key));
	}

	public Object read(String key) {
		return get(key);
	}

	public boolean put(Object object, String key) {
		return key != null && FileIOUtil.saveObject2File(object, pathOf(key));
	}

	public boolean save(Object object, String key) {
		return put(object, key);
	}

	/**
	 * 按文章自身的日期和文件名保存在文章目录下：目录/年/月-日/文件名
	 */
	public boolean save(Article article) {
		if (article == null) {
			return false;
		}
		// The first non-empty date and the first non-empty name win; without a date of at least
		// ten characters, nothing is saved.
		String date = firstNotEmpty(article.getPublishDate(), article.getNewsDate(), article.getUpdateTime());
		String name = firstNotEmpty(article.getFileName(), article.getArticleId(), String.valueOf(article.getId()));
		if (date == null || date.length() < 10) {
			return false;
		}
		// For a date shaped YYYY-MM-DD..., characters 0 to 3 give the year folder and characters 5
		// to 9 give the MM-DD folder.
		return put(article, AppConfig.ARTICLE_CACHE_DIR + date.substring(0, 4) + File.separator + date.substring(5, 10)
				+ File.separator + name);
	}

	private static String firstNotEmpty(String... values) {
		for (String value : values) {
			if (value != null && value.length() > 0) {
				return value;
			}
		}
		return null;
	}

	public boolean remove(String key) {
		return key != null && FileIOUtil.deleteFile(pathOf(key));
	}

	public boolean exists(String key) {
		return key != null && FileIOUtil.fileISExists(pathOf(key));
	}

	/**
	 * 报纸保存在 报纸目录/年/月-日/日期
	 */
	public boolean saveNewspaper(Newspaper newspaper) {
		return FileIOUtil.saveObject2File(newspaper, newspaper.getDate(), newspaper.getDate());
	}

	public boolean hasNewspaper(String date) {
		return date != null && date.length() >= 10 && FileIOUtil.fileIsExists(date, date);
	}

	public boolean removeNewspaper(String date) {
		return FileIOUtil.deleteNewspaper(date);
	}

	/**
	 * 目录不存在时创建；noMedia为true时在目录中放一个.nomedia文件，使图库不扫描
	 */
	public boolean checkDir(String dir, boolean noMedia) {
		File file = new File(dir);
		if (!file.isDirectory() && !file.mkdirs()) {
			return false;
		}
		if (noMedia) {
			try {
				// A failure here is only printed; the method still returns true, since the
				// directory exists.
				new File(file, ".nomedia").createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 删除缓存目录中的文件
	 */
	public void deleteCache(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a readable directory, and then nothing is
		// deleted.
		if (files != null) {
			for (File file : files) {
				FileIOUtil.deleteFile(file);
			}
		}
	}
}
