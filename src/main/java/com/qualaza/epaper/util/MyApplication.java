/*
 * Serves as the process-wide application object: it builds shared state at startup and hands it to
 * the rest of the app through the static getInstance. onCreate stores the singleton and creates
 * the preference and database helpers. It then configures the image loader and loads the HTML
 * templates from assets with the saved font size filled in. Last, it fills the static smiley and
 * category tables from resources and restores the login. Session, auto-download, night style, font
 * size and refresh times live in one PreferenceUtil. The signed-in User, the current ads and an
 * article list with a position cursor are held in memory.
 */
package com.qualaza.epaper.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qualaza.epaper.R;
import com.qualaza.epaper.database.DBManager;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MyApplication extends FrontiaApplication {
	/** 是否以开发者模式运行 */
	public static final boolean DEVELOPER_MODE = false;
	
	/**
	 * Preference key for a boolean that other screens set and read through
	 * setMainActivityCreatedFlag and mainActivityCreated.
	 */
	private static final String MAIN_ACTIVITY_CREATED_KEY = "main_activity_created";
	
	/**
	 * Session keys: isLogin treats the user as signed in only while SID_KEY holds a non-empty
	 * string and the value under EXPIRES is later than the current time in milliseconds.
	 */
	private static final String USER_NAME_KEY = "user_name";
	private static final String SID_KEY = "sid";
	private static final String EXPIRES = "expires";
	private static final String AUTO_DOWNLOAD_KEY = "auto_download";
	private static final String STYLE_LEY = "nightStyle";
	private static final String FONT_SIZE = "fontSize";
	/**
	 * 10 * 60 * 1000 = 600000 milliseconds between refreshes of the newspaper list.
	 */
	private static final int NEWSPAPER_LIST_UPDATE_INTERVAL = 10 * 60 * 1000;
	private static final String NEWSPAPER_LIST_LAST_UPDATE = "last_get_paper_list_time";
	private static final int EXT_CATEGORY_UPDATE_INTERVAL = 10 * 60 * 1000;
	private static final String EXT_CATEGORY_LAST_UPDATE = "last_get_extCategory_time";
	public static final int SMILIES_NUM_PERPAGE = 8;


	/**
	 * Assigned at the start of onCreate, so getInstance returns null only before the application
	 * has been created.
	 */
	private static MyApplication myApplication;
	private PreferenceUtil preference;
	private DBManager dbManager;
	private User user;
	private ImageAd articleImageAd;
	private TextAd articleTextAd;
	
	/**栏目名称*/
	public static String[] categoryNames;
	/**目录icon ids*/
	public static int[] categoryResids;
	/**
	 * Kept parallel to categoryNames and categoryResids: index i of each array describes the same
	 * category.
	 */
	public static int[] categorySelectedResids;
	
	private List<ImageAd> categoryAdList;

	/**表情文字*/
	public static String[] smiliesNames;
	/**表情图片名称资源**/
	public static String[] smiliesSrc;
	/**表情图片id资源*/
	public static int[] smiliesResids;
	
	/**
	 * Each template is the asset file's text with the font size already substituted, filled in
	 * onCreate; saveFontSize reloads only textArticleTemplateHtml.
	 */
	public static String photoArticleTemplateHtml;
	public static String commentListTemplateHtml ;

	public static String textArticleTemplateHtml;
	public static String videoArticleTemplateHtml;
	
	/**
	 * The list and cursor are set together by setArticleList and walked by the next and previous
	 * article methods.
	 */
	private List<Article> articleList;	
	private int currentArticlePosition;
	
	 public void onCreate() {
		 super.onCreate();
		 myApplication = this;
		 // The preference helper must exist before the templates load, because
		 // getArticleTemplateHtml calls getFontSize, which reads it.
		 preference = new PreferenceUtil(this);
		 dbManager = new DBManager(this);
		 
		 initImageLoader(getApplicationContext());
		 
		 photoArticleTemplateHtml =getArticleTemplateHtml("photo.html");
		 textArticleTemplateHtml =getArticleTemplateHtml("news.html");
		 videoArticleTemplateHtml =getArticleTemplateHtml("video.html");
		 commentListTemplateHtml=getArticleTemplateHtml("comment.html");
		 
		 initSmilies();
		 initUserData();
		 initCategorys();
	  }

	/**
	 * Restores the user only while isLogin holds; the user is read from the object cached in a
	 * file when one exists, or else rebuilt from the saved name and sid.
	 */
	private void initUserData() {
		if (isLogin()) {
			if (preference == null) {
				preference = new PreferenceUtil(this);
			}
		if (FileIOUtil.fileISExists(Constant.CACHE_PATH + "user")) {
			user = (User) FileIOUtil.readObjectFromFile(Constant.CACHE_PATH + "user");
			// The sid is always taken from preferences, overriding whatever the cached object
			// held.
			user.setSid(preference.getPreferenceStr(SID_KEY));
		} else {
			user = new User();
			user.setUserName(preference.getPreferenceStr(USER_NAME_KEY));
			user.setSid(preference.getPreferenceStr(SID_KEY));
		}
		} else {
			// An expired or missing session removes the cached user file; the in-memory user stays
			// null.
			FileIOUtil.deleteFile(Constant.CACHE_PATH + "user");
		}
	}

	public void logout() {
		if (preference == null) {
			preference = new PreferenceUtil(this);
		}
		// Saving an expiry of 0 makes isLogin false from now on, even if the sid were not cleared.
		preference.savePreferenceStr(USER_NAME_KEY, "");
		preference.savePreferenceStr(SID_KEY, "");
		preference.savePreferenceLong(EXPIRES, 0);

		user = null;
		FileIOUtil.deleteFile(Constant.CACHE_PATH + "user");
	}
	
	
	public User getUserInfo(){
		// Refills a missing sid from preferences on demand; a null user is returned as null.
		if(user != null && user.getSid() == null){
			if(preference == null){
				preference = new PreferenceUtil(this);
			}
			user.setSid(preference.getPreferenceStr(SID_KEY));
		}
		return user;
	}
	
	/**
	 * Persists name, sid and expiry so the session survives a restart; updateUserInfo below only
	 * replaces the in-memory object.
	 */
	public void setLoginInfo(User user){
		this.user = user;
		if(preference == null){
			preference = new PreferenceUtil(this);
		}
		preference.savePreferenceStr(USER_NAME_KEY, user.getUserName());
		preference.savePreferenceStr(SID_KEY, user.getSid());
		preference.savePreferenceLong(EXPIRES, user.getExpires());
	}
	
	public void updateUserInfo(User user){
		this.user = user;
	}
	
	public boolean isLogin(){
		if(preference == null){
			preference = new PreferenceUtil(this);
		}
		
		long expires = preference.getPreferenceLong(EXPIRES);
		long nowTime = System.currentTimeMillis();
		
		// Example: sid "abc" with expires of now + 3600000 gives true; an empty sid, or expires of
		// 0 after logout, gives false.
		return !TextUtils.isEmpty(preference.getPreferenceStr(SID_KEY)) && expires > nowTime;
	}
	
	
	public void setAutoDownload(boolean autoDownload){
		if(preference == null){
			preference = new PreferenceUtil(this);
		}
		preference.savePreferenceBoolean(AUTO_DOWNLOAD_KEY, autoDownload);
	}
	
	public boolean isAutoDownload(){
		if(preference == null){
			preference = new PreferenceUtil(this);
		}
		return preference.getPreferenceBoolean(AUTO_DOWNLOAD_KEY);
	}
	
	
	public void setArticleImageAd(ImageAd ad){
		articleImageAd = ad;
	}
	
	public ImageAd getArticleImageAd(){
		return articleImageAd;
	}
	
	public void setArticleTextAd(TextAd ad){
		articleTextAd = ad;
	}
	
	public TextAd getArticleTextAd(){
		return articleTextAd;
	}
	
	/**
	 * smiliesSrc and smiliesResids come from the same resource array, as its string form and as
	 * resource ids, so they line up index by index with smiliesNames.
	 */
	private void initSmilies(){
		smiliesNames = getResources().getStringArray(R.array.smilies_names);
		smiliesSrc = getResources().getStringArray(R.array.smilies_ids);
		TypedArray typedArray = getResources().obtainTypedArray(R.array.smilies_ids);
		int length = typedArray.length();
		smiliesResids = new int[length];
		 for (int i = 0; i < length; i++) {
			 smiliesResids[i] = typedArray.getResourceId(i, 0);
		 }
		 typedArray.recycle();       // 回收
	}
	
	/**
	 * category_press_ids is read for the same number of items as category_ids, so it needs at
	 * least that many entries.
	 */
	private void initCategorys(){
		categoryNames =getResources().getStringArray(R.array.category_names);
		TypedArray typedArray =getResources().obtainTypedArray(R.array.category_ids);
		TypedArray typedArray2 =getResources().obtainTypedArray(R.array.category_press_ids);
		int length =typedArray.length();
		categoryResids =new int[length];
		categorySelectedResids =new int[length];

		 for (int i = 0; i < length; i++) {
			 categoryResids[i] = typedArray.getResourceId(i, 0);
			 categorySelectedResids[i] = typedArray2.getResourceId(i, 0);
		 }
		 typedArray.recycle(); 
		 typedArray2.recycle(); 
	}
	
	/**
	 * 根据栏目名称得到该栏目资源ID
	 * @param category
	 * @return 资源ID，如果找不到，返回0
	 */
	public int getCategoryResId(String category) {
		if(TextUtils.isEmpty(category) || categoryNames == null || categoryNames.length == 0 || categoryResids == null || categoryResids.length == 0) {
			return 0;
		}
		int iconResId = 0;
		int categoryLength = categoryNames.length;
		// On duplicate names the first match wins; an unknown name leaves the result at 0.
		for(int i = 0; i < categoryLength; i++) {
			if(category.equals(categoryNames[i])) {
				iconResId = categoryResids[i];
				break;
			}
		}

		return iconResId;
	}
	
	
	/**
	 * 根据栏目名称得到该栏目选中时资源ID
	 * @param category
	 * @return 资源ID，如果找不到，返回0
	 */
	public int getCategorySelectedResId(String category) {
		if(TextUtils.isEmpty(category) || categoryNames == null || categoryNames.length == 0 || categorySelectedResids == null || categorySelectedResids.length == 0) {
			return 0;
		}
		int iconResId = 0;
		int categoryLength = categoryNames.length;
		for(int i = 0; i < categoryLength; i++) {
			if(category.equals(categoryNames[i])) {
				iconResId = categorySelectedResids[i];
				break;
			}
		}

		return iconResId;
	}
	
	
	
	
	/**
	 * 把评论中的表情的文字替换成图片，为了显示
	 * @param content
	 * @return
	 */
	public String replaceCommentsmilies(String content){
		if(!TextUtils.isEmpty(content)){
			if(smiliesNames != null && smiliesNames.length > 0){
				for(int i = 0; i < smiliesNames.length; i++){
					String face = smiliesNames[i];
					if(!TextUtils.isEmpty(face)){
						// smiliesSrc is indexed in step with smiliesNames, so it needs at least as
						// many entries.
						String showSmilies = smiliesSrc[i];
						// Keeps only the part after the last slash; for example "a/b/smile.png"
						// becomes "smile.png".
						showSmilies = showSmilies.substring(showSmilies.lastIndexOf("/")+1);
						StringBuilder img = new StringBuilder("");
						img.append("<img src =");
						img.append("\""+showSmilies+"\"");
						img.append(" width=\"60\" height=\"60\""+" />");
						// Every "png" in the tag becomes "gif", so the example yields <img src
						// ="smile.gif" width="60" height="60" />, and each occurrence of the face
						// text is swapped for it.
						String imgString = img.toString().replace("png", "gif");
						
						content = content.replace(face, imgString);
					}
				}
			}
		}else{
			// Null or empty input returns an empty string, never null.
			content = "";
		}
		return content;
	}
	
	public int getSmiliesPageCount(){
		int count;
		// Ceiling division: 16 smilies give 16 / 8 = 2 pages; 17 give 17 / 8 + 1 = 3.
		if(smiliesResids.length % SMILIES_NUM_PERPAGE == 0){
			count = smiliesResids.length / SMILIES_NUM_PERPAGE;
		}else{
			count = smiliesResids.length / SMILIES_NUM_PERPAGE + 1;
		}
		return count;
	}
	
	/**
	 * 保存文章列表和当前正显示的文章位置，用于文章间的跳转
	 * @param articleList
	 * @param currentPosition
	 */
	public void setArticleList(List<Article> articleList, int currentPosition) {
		this.articleList = articleList;
		this.currentArticlePosition = currentPosition;
	}

	
	/**
	 * 返回下一篇文章，如果没有返回null
	 * @return
	 */
	public Article getNextArticle() {
		Article nextArticle = null;
		
		// Moves the cursor forward before reading; getNextArticle1 below returns the same article
		// without moving it.
		if(articleList != null && articleList.size() > 0 && currentArticlePosition + 1 < articleList.size()) {
			currentArticlePosition++;
			nextArticle = articleList.get(currentArticlePosition);
		}
		
		return nextArticle;
	}
	
	public Article getNextArticle1() {
		Article nextArticle = null;
		
		if(articleList != null && articleList.size() > 0 && currentArticlePosition + 1 < articleList.size()) {
			nextArticle = articleList.get(currentArticlePosition+1);
		}
		
		return nextArticle;
	}
	
	/**
	 * 返回上一篇文章，如果没有返回null
	 * @return
	 */
	public Article getPrevArticle() {
		Article prevArticle = null;
		
		// Requires the cursor to be at least 1; the call moves it back, while getPrevArticle1 only
		// looks.
		if(articleList != null && articleList.size() > 0 && currentArticlePosition - 1 > -1 && currentArticlePosition - 1 < articleList.size()) {
			currentArticlePosition--;
			prevArticle = articleList.get(currentArticlePosition);
		}
		
		return prevArticle;
	}
	
	public Article getPrevArticle1() {
		Article prevArticle = null;
		
		if(articleList != null && articleList.size() > 0 && currentArticlePosition - 1 > -1 && currentArticlePosition - 1 < articleList.size()) {
			prevArticle = articleList.get(currentArticlePosition-1);
		}
		
		return prevArticle;
	}
	
	public PreferenceUtil getPreferenceUtil(){
		return preference;
	}
	
	public DBManager getDBManager(){
		return dbManager;
	}
	 
	 public static MyApplication getInstance(){
		 return myApplication;
	 }
	 
	 public void setMainActivityCreatedFlag(boolean created){
		 preference.savePreferenceBoolean(MAIN_ACTIVITY_CREATED_KEY, created);
	 }
	 
	 public boolean mainActivityCreated(){
		 return preference.getPreferenceBoolean(MAIN_ACTIVITY_CREATED_KEY);
	 }
	 
	 
	 public int getNightStyleAlpha(){
		 boolean nightStyle = preference.getPreferenceBoolean(STYLE_LEY);
		 // Returns an alpha of 200 when night style is on and 0 otherwise.
		 return nightStyle ? 200 : 0; 
	 }
	 
	 public boolean isNightStyle(){
		 return preference.getPreferenceBoolean(STYLE_LEY);
	 }
	 
	 
	 public int getFontSize(){
		 int fontSize = preference.getPreferenceInt(FONT_SIZE);
		 // A stored 0 also stands for "never set", because getPreferenceInt returns 0 for a
		 // missing key, so the default becomes 17.
		 return fontSize == 0 ? 17 : fontSize;
	 }
	 
	 /**
	  * Returns the index of the current size in Constant.FONT_SIZE_OPTION_VALUE, or -1 when that
	  * size is not one of the options.
	  */
	 public int getFontSizeCheckedItem(){
		 int checkedItem = -1;
		 int textSize = getFontSize();
		 for(int i = 0;i<Constant.FONT_SIZE_OPTION_VALUE.length;i++){
			 if(textSize == Constant.FONT_SIZE_OPTION_VALUE[i]){
				 checkedItem = i;
				 break;
			 }
		 }
		 return checkedItem;
	 }
	 
	 public void saveFontSize(int fontSize){
		 preference.savePreferenceInt(FONT_SIZE, fontSize);
		 // The font size is baked into the template text at load time, so the news template is
		 // rebuilt to pick up the new value.
		 textArticleTemplateHtml = getArticleTemplateHtml("news.html");
	 }
	 
	 public List<ImageAd> getCategoryAdList(){
		 return categoryAdList;
	 }
	 
	 public void updateGetNewspaperListTime(){
		 long nowTime = System.currentTimeMillis();
		 preference.savePreferenceLong(NEWSPAPER_LIST_LAST_UPDATE, nowTime);
	 }
	 
	 public boolean newspaperListNeed2Update(){
		 long lastUpdateTime = preference.getPreferenceLong(NEWSPAPER_LIST_LAST_UPDATE);
		 // Example: if the list was never fetched, the stored time is 0 and the difference exceeds
		 // 600000, so it reports true.
		 return System.currentTimeMillis() - lastUpdateTime > NEWSPAPER_LIST_UPDATE_INTERVAL ;
	 }
	 
	 public void updateGetExtCategoryDataTime(){
		 long nowTime = System.currentTimeMillis();
		 preference.savePreferenceLong(EXT_CATEGORY_LAST_UPDATE, nowTime);
	 }
	 
	 public boolean extCategoryNeed2Update(){
		 long lastUpdateTime = preference.getPreferenceLong(EXT_CATEGORY_LAST_UPDATE);
		 return System.currentTimeMillis() - lastUpdateTime > EXT_CATEGORY_UPDATE_INTERVAL ;
	 }
	 
	 public static void initImageLoader(Context context) {
		 
		 // Disk cache location under the app's own cache directory on the device storage.
		 File cacheDir = StorageUtils.getOwnCacheDirectory(context, "21epaper/cache/images");
		
		// Loads newest requests first (LIFO) and caches only one size per image in memory. Disk
		// files are named by MD5 and kept without a size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		
		ImageLoader.getInstance().init(config);
	}
	 
	 private String getArticleTemplateHtml(String filestring){
			String html = null;
			
			try {
				InputStream is = getResources().getAssets().open(filestring);
				int size = is.available();
				
				byte[] buffer = new byte[size];
				is.read(buffer);
				html = EncodingUtils.getString(buffer,"utf-8");
				// Replaces every "|fontSize|" placeholder in the asset with the current
				// getFontSize value.
				html =  html.replace("|fontSize|", "" + getFontSize());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			// Returns null when opening or reading the asset throws.
			return html;
		} 
}
