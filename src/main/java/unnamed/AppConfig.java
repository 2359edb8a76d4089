/*
 * Collects the file paths, cache keys, font size options and skin tables used by the newer
 * screens, most of them taken from Constant; several fields are aliases of one value under
 * different names.
 */
package unnamed;

import com.qualaza.epaper.R;
import com.qualaza.epaper.util.Constant;

import java.io.File;

/**
 * 新界面使用的路径、缓存键和选项（util.Constant 是旧界面的同类常量）
 */
public class AppConfig {

	// 缓存目录
	public static final String CACHE_PATH = Constant.CACHE_PATH;
	/**
	 * CACHE_DIR and cacheDir are the same path as CACHE_PATH.
	 */
	public static final String CACHE_DIR = CACHE_PATH;
	public static final String cacheDir = CACHE_PATH;

	// 图片缓存目录
	public static final String IMAGE_CACHE_PATH = Constant.IMG_CACHE_PATH;

	// 保存图片的目录
	public static final String imageDir = Constant.APP_PATH + "images" + File.separator;

	// 报纸目录
	public static final String NEWSPAPER_DIR = Constant.DOWNLOAD_PATH;

	// 文章缓存目录：与下载的报纸同一目录（年/月-日/文件名），阅读时可找到离线下载的文章
	public static final String ARTICLE_CACHE_DIR = NEWSPAPER_DIR;

	// 用户数据（收藏、评论、记录等）缓存目录，退出登录时随缓存目录一起清除
	public static final String CACHE_KEY_PREFIX = CACHE_PATH + "userdata" + File.separator;
	/**
	 * CACHE_PREFIX, cachePrefix and COLLECTION_CACHE_DIR all equal the userdata folder path.
	 */
	public static final String CACHE_PREFIX = CACHE_KEY_PREFIX;
	public static final String cachePrefix = CACHE_KEY_PREFIX;
	public static final String COLLECTION_CACHE_DIR = CACHE_KEY_PREFIX;

	public static final String HISTORY_RECORDS_KEY = CACHE_KEY_PREFIX + "history_records";
	/**
	 * These two keys sit directly in the cache folder, outside the userdata folder.
	 */
	public static final String ARTICLE_LIST_KEY = CACHE_PATH + "article_list";
	public static final String userOptionsKey = CACHE_PATH + "user_options";

	// 字体大小
	public static final int[] FONT_SIZES = Constant.FONT_SIZE_OPTION_VALUE;
	public static final String[] fontSizeLabels = Constant.FONT_SIZE_OPTION_NAME;

	// 皮肤：名称用于显示，偏好与换肤都使用颜色值（资源后缀），各数组下标一一对应
	public static final String[] skinNames = new String[]{"经典蓝", "中国红", "清新绿"};
	public static final String[] skinColors = new String[]{"blue", "red", "green"};
	public static final String[] SKIN_COLORS = skinColors;
	public static final String[] SKIN_COLOR_NAMES = skinColors;
	/**
	 * SKIN_ACCENTS and SKIN_COLOR_RES are indexed like skinColors, so index 1 pairs red with
	 * R.color.red.
	 */
	public static final String[] SKIN_ACCENTS = new String[]{"#1E6FD9", "#D7262C", "#1EA05A"};
	public static final int[] SKIN_COLOR_RES = new int[]{R.color.blue, R.color.red, R.color.green};
}
