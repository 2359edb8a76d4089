/*
 * Acts as the app-wide singleton and startup hub, running its full setup only in the process named
 * "com.qualaza.epaper". onCreate stores itself in the static instance and compares version codes.
 * A pool thread then loads the user, configures Universal Image Loader and Fresco, installs the
 * crash handler, builds the OkHttp client and reads the HTML templates. The main thread meanwhile
 * starts collection sync, the red-dot fetches, WeChat registration and X5 initialisation; activity
 * tracking and a new device id follow one second later. Login state lives in PrefsManager under
 * the sid, expires and user_name keys and is mirrored in the user field and AppCache, where
 * isLoggedIn, saveUserInfo and logout read and write it. The remaining methods keep settings, ad,
 * video and course state, replace smiley tags, look up skin values by index, and step through an
 * article list skipping entries that are not TextArticle.
 */
package com.qualaza.epaper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.facebook.common.memory.MemoryTrimType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.qualaza.epaper.enums.PayType;
import com.qualaza.epaper.object.AppStatus;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.AwardInfo;
import com.qualaza.epaper.object.ColumAd;
import com.qualaza.epaper.object.Course;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Periods;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.object.User;
import com.qualaza.epaper.service.FirstLoadingX5Service;
import com.qualaza.epaper.widget.CustomUIJZPlayer;
import com.qualaza.epaper.widget.FloatImageView;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;
import com.zhy.changeskin.SkinManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import unnamed.StatsHelper;
import unnamed.UserSession;
import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.CollectionApi;
import unnamed.AppConfig;
import unnamed.HttpClient;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.RedDotManager;
import unnamed.ThreadPool;
import unnamed.ActivityTracker;
import unnamed.RequestParams2;
import unnamed.AdDisplayHelper;
import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import unnamed.DeviceInfo;
import unnamed.NetworkUtil;

/**
 * The application of the manifest. It extends the older screens' util.MyApplication, so that both getInstance()
 * answer this one live application; MultiDex is installed as MultiDexApplication did.
 */
public class MyApplication extends com.qualaza.epaper.util.MyApplication implements Thread.UncaughtExceptionHandler {
	/**
	 * Assigned only inside the main-process branch of onCreate, so getInstance and the background
	 * tasks that use it see null in any other process or before onCreate runs.
	 */
	private static MyApplication instance;

	private static final String FONT_SIZE_KEY = "fontSize";
    private static final String NEWS_AWARD_KEY = "newsAward";
    private static final String LIVE_AWARD_KEY = "liveAward";
	private static final String LAST_PAPER_LIST_TIME_KEY = "last_get_paper_list_time";
	/**
	 * 1000 * 60 * 10 = 600000 ms, ten minutes; isPaperListExpired compares elapsed time against
	 * it.
	 */
	private static final int PAPER_LIST_EXPIRE_MS = 1000 * 60 *10;
	private static final String LAST_EXT_CATEGORY_TIME_KEY = "last_get_extCategory_time";
	/**
	 * Also 600000 ms; isExtCategoryExpired uses it the same way for the ext-category timestamp.
	 */
	private static final int EXT_CATEGORY_EXPIRE_MS = 1000 * 60 *10;
	public static final boolean DEBUG = false;
	private static final String AUTO_DOWNLOAD_KEY = "auto_download";
	private static final String USER_NAME_KEY = "user_name";
	private static final String SID_KEY = "sid";
	private static final String EXPIRES_KEY = "expires";
	private static final String AUTO_PUSH_KEY = "auto_push";
	private static final String REFRESH_TIME_KEY = "refresh_time";
	private static final String LOAD_IMG_STATE_KEY = "load_img_state";
	private static final String IS_READ_PHONE_KEY = "is_read_phone";
	private static final String PHONE_DEVICE_ID_KEY = "phone_deviceid";
	private static final String STOCK_INDEX_INFO_KEY = "stock_index_info";
	/**
	 * The template fields are null until the pool task started in onCreate has read the assets;
	 * "|fontSize|" is replaced with the font size at load time, so the stored text carries a fixed
	 * size.
	 */
	public static String photoHtml;
	public static String newsHtml;
	public static String newsNightHtml;
	public static String videoHtml;
	public static String commentHtml;
	public static String commentNightHtml;
	/**
	 * faceNames is searched by getFaceCode and getFaceCodeAlt, which return the entry at the same
	 * index of faceCodes or faceCodesAlt.
	 */
	public static int[] faceCodes;
	public static int[] faceCodesAlt;
	public static String[] faceNames;
	/**
	 * Filled by loadSmileys; getSmileyPageCount needs smileyResIds to be non-null.
	 */
	public static int[] smileyResIds;
	public static String[] smileyNames;
	public static String[] smileyIds;
	/**
	 * Number of smileys per page; getSmileyPageCount divides the smiley count by it, rounding up.
	 */
	public static final int smileyPageSize = 8;
   public static String versionName;
	public Course course;
	public TextArticle textArticle;
	public int courseIndex;
	public CustomUIJZPlayer videoPlayer;
	public boolean isLoading;
	public boolean isSearching;
	public boolean isUpgraded;
	public boolean isFirstInstall;
	public String deviceToken;
	public String userId;
	public PayType payType;
	public Article article;
	public boolean isOffline;
	private List<ImageAd> imageAds;
	private ImageAd splashAd;
	private ImageAd bannerAd;
	private ImageAd floatAd;
	private ImageAd popupAd;
	private FloatImageView floatImageView;
	private List<ColumAd> columnAds;
	private TextAd textAd;
	private User user;
	private List<Article> articles;
	private int articleIndex;
	private MenuList menuList;
	private StatsHelper statsHelper;
	private String packageName;
	private PendingIntent pendingIntent;
	/**
	 * Written by tbsCallback when the X5 view init finishes; volatile so the write is visible to
	 * threads other than the one running the callback.
	 */
	private volatile boolean tbsInited = false;//标识x5启动线程是否完成
	public boolean adShown = false;
	/**
	 * -1 means not read yet; getCurrentVersionCode fills it from the package info on first call.
	 */
	public int currentVersionCode = -1;
	/**
	 * Version code stored at the last saveVersionCode; checkVersionChanged treats 0 as "nothing
	 * stored", meaning a first install.
	 */
	public int lastVersionCode = 0;
	public boolean isSplashShown = false;
	/**
	 * Created empty in onCreate; finishAllActivities finishes every non-null entry when an
	 * uncaught exception arrives.
	 */
	public List<Activity> activities;
	public OkHttpClient httpClient;
	public UserSession collectionStore;
	public int processId;
	public boolean fullScreen;
	public boolean videoReady;
	public boolean inVideoMode;
	public int selectedTab = 0;
	public Periods periods;
	/**
	 * Handed to QbSdk.preInit by preInitX5; it reaches tbsInited through the static instance
	 * rather than an outer reference.
	 */
	private QbSdk.PreInitCallback tbsCallback = new QbSdk.PreInitCallback() {
		/**
		 * @praam arg0 is x5内核初始化的结果
		 */
		@Override
		public void onViewInitFinished(boolean arg0) {
			instance.tbsInited = true;
		}

		@Override
		public void onCoreInitFinished() {
		}
	};


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached and before onCreate, so classes from
		// secondary dex files can load during startup.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("MyTag", "android.os.Process.myPid()=="+processId);
		// Secondary processes skip every step in this block; only the YouzanSDK.init below runs in
		// every process.
		if(isMainProcess(android.os.Process.myPid())) {
			processId = android.os.Process.myPid();
			instance = this;
			packageName = this.getPackageName();
			activities = new ArrayList<Activity>();
			// Runs before the pool task so isUpgraded, isFirstInstall and the "firstLauch"
			// preference are set before the rest of startup.
			checkVersionChanged();
			// Creates the shared pool (5, 10, 60 s, 5) only if nothing has initialised it yet; the
			// tasks below depend on it.
			if(!ThreadPool.isInitialized()) {
				ThreadPool.init(5, 10, 60, TimeUnit.SECONDS, 5);
			}
			// Until this task ends, user, httpClient and the HTML template fields may still be
			// null; loadUser runs first so the login state is ready before the image and HTTP
			// setup.
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					loadUser();
					initImageLoader(getApplicationContext());
					initFresco();
					// From here on any uncaught exception reaches uncaughtException, which
					// finishes activities and kills the process.
					Thread.setDefaultUncaughtExceptionHandler(instance);
					CrashReport.initCrashReport(MyApplication.this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
					// 15 * 1000 = 15000 ms, used for both the connect and the read timeout.
					initHttpClient(15 * 1000);
					photoHtml = loadHtmlAsset("photo.html");
					newsHtml = loadHtmlAsset("news.html");
					newsNightHtml = loadHtmlAsset("news_night.html");
					videoHtml = loadHtmlAsset("video.html");
					commentHtml = loadHtmlAsset("comment.html");
					commentNightHtml = loadHtmlAsset("comment_night.html");
				}
			});
			SkinManager.getInstance().init(this);
			collectionStore = UserSession.getInstance(this);
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				versionName =packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Only queues work on the pool; the check for login and network happens on the pool
			// thread.
			syncCollections();
			fetchRedDot();
			// Issues the request without a connectivity check, unlike fetchRedDot.
			fetchMessageReddot();
			initWeChatApi();

         //x5内核初始化接口
			TbsDownloader.needDownload(this,false);

			// onCoreInitFinished finds this process's name and writes 0 for the click-image-scan
			// switch into a per-process TBS preferences file; any exception is caught and ignored
			// so startup goes on.
			QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {

				@Override
				public void onViewInitFinished(boolean b) {
					Log.e("app", " onViewInitFinished is " + b);

				}

				@Override
				public void onCoreInitFinished() {

					try {
						int currentPid = android.os.Process.myPid();
						ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						String currentProcessName = "";
						// Every entry is visited, and the name of an entry whose pid matches
						// replaces the previous value.
						for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
							currentProcessName = (processInfo.pid == currentPid) ? processInfo.processName : currentProcessName;
						}
						// The process name with ":" turned into "_" picks the preferences file,
						// e.g. "com.qualaza.epaper:web" gives
						// "com.qualaza.epaper_web_tbs_public_settings". If no running
						// process has this pid, the name stays "" and the file is
						// "_tbs_public_settings".
						String prefsFileName = currentProcessName.replace(":", "_") + "_tbs_public_settings";
						SharedPreferences sp = getSharedPreferences(prefsFileName, MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("key_tbs_general_feature_switch_click_image_scan", 0);
						edit.commit();

					} catch (Exception e) {

					}

				}
			};
			// The listener is set before initX5Environment so that download and install progress
			// from that call is logged.
			QbSdk.setTbsListener(new TbsListener() {
				@Override
				public void onDownloadFinish(int i) {
					Log.d("app", "onDownloadFinish");
				}

				@Override
				public void onInstallFinish(int i) {
					Log.d("app", "onInstallFinish");
				}

				@Override
				public void onDownloadProgress(int i) {
					Log.d("app", "onDownloadProgress:" + i);
				}
			});

			QbSdk.initX5Environment(getApplicationContext(), preInitCallback);

			// Posted 1000 ms after onCreate on a Handler created on the calling thread;
			// initDeviceId(false) writes a fresh generated id on every start of the main process.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					registerActivityLifecycle();
					initDeviceId(false);
				}
			}, 1000);
		}

		//注册有赞开发者插件。
		try {
			// Runs in every process, outside the main-process check; an exception is printed and
			// startup continues.
			YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化微信API
	 */
	private void initWeChatApi() {
		WXAPIFactory.createWXAPI(this, null).registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Only onActivityResumed does work, so ActivityTracker always holds the most recently resumed
	 * activity.
	 */
	private void registerActivityLifecycle() {
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
				ActivityTracker.getInstance().setCurrentActivity(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	/**
	 * True only when a running-process entry has this pid and exactly the name
	 * "com.qualaza.epaper"; any other name, such as one with a ":" suffix, gives false.
	 */
	private boolean isMainProcess(int myPid) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && info.processName.equals("com.qualaza.epaper")) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 比较存储的版本和当前app的版本是否有更新
	 * @return 版本已变化返回true,否则返回false
	 */
	public boolean checkVersionChanged(){
		boolean isChanged = false;

		lastVersionCode = PrefsManager.getInstance(this).getInt("versioncode");
		// Called for its side effect of filling currentVersionCode; its return value is not used.
		getCurrentVersionCode();
		boolean firstLauch = false;
		if(currentVersionCode==lastVersionCode){
			firstLauch = false;
		}else {
			firstLauch = true;
		}
		PrefsManager.getInstance(this).putBoolean("firstLauch", firstLauch);

		//版本升级
		if(currentVersionCode != lastVersionCode && lastVersionCode != 0){
			isUpgraded = true;
		}else{
			isUpgraded = false;
		}
		//首次安装
		if(currentVersionCode != lastVersionCode && lastVersionCode == 0) {
			isFirstInstall = true;
		}else {
			isFirstInstall = false;
		}
		Log.d("MyTag", "currentver=" +currentVersionCode+"------lastver==" +
				   lastVersionCode);
		if (currentVersionCode != lastVersionCode) {
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * 初始化版本更新时间
	 */
	public void initCheckVersionTime(){
		// Records the current time only when the stored value is 0; once a time is stored, later
		// calls leave it unchanged.
		long checkversiontime = PrefsManager.getInstance(this).getLong(getString(R.string.check_version_time));
		long currentTime = System.currentTimeMillis();
		if(checkversiontime == 0){
			PrefsManager.getInstance(this).putLong(getString(R.string.check_version_time), currentTime);
		}
	}

	/**
	 * If the package lookup fails the field stays -1, and the next call tries again.
	 */
	public int getCurrentVersionCode() {
		if (currentVersionCode == -1) {
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				currentVersionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return currentVersionCode;
	}

	// as new lastVersionCode
	public void saveVersionCode() {
		// The value written here is what checkVersionChanged reads as lastVersionCode on the next
		// launch.
		PrefsManager.getInstance(this).putInt("versioncode", getCurrentVersionCode());
	}

	private void fetchRedDot() {
		// Skips the request entirely when offline, leaving the saved red dots as they were.
		if(NetworkUtil.isConnected(this)) {
			HttpHelper.request("https://app.newspaper.example/epaper/json/reddot.json", "red_dot",
					new StringCallback() {
						@Override
						public void onResponse(String t, int id) {
							if (t != null) {
								final List dots = JsonParser.parseRedDots(t);
								// An empty or unparsable list saves nothing; saving happens on a
								// pool thread, and afterwards one specific named dot is removed if
								// present.
								if (dots != null && dots.size() > 0) {
									ThreadPool.getInstance().execute(new Runnable() {
										@Override
										public void run() {
											RedDotManager.saveRedDots(getApplicationContext(), dots);
											if (RedDotManager.hasRedDot(MyApplication.this, "\u6211\u7684\u91d1\u5e01")) {
												RedDotManager.removeRedDot(MyApplication.this, "\u6211\u7684\u91d1\u5e01");
											}
										}
									});

								}
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
						}
					});
		}
	}

	/**
	 * 获取我的消息红点提示
	 */
	private void fetchMessageReddot() {
		Map<String, String > params = RequestParams2.buildCommonParams(getApplicationContext());
		HttpHelper.request("https://api.newspaper.example/message/getUserMessageTips", "checkMyMessageReddot", params,
				new StringCallback() {
					@Override
					public void onResponse(String t, int id) {
						// A null parse result, or any code or status other than 1, removes the
						// "myMessage" dot; onError leaves the dot state unchanged.
						AppStatus appStatus = JsonParser.parseAppStatus(t);
						if (appStatus != null && appStatus.getCode() == 1 && appStatus.getStatus() == 1) {
							RedDotManager.showMessageRedDot(getApplicationContext());
						} else {
							RedDotManager.removeRedDot(getApplicationContext(), "myMessage");
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
					}
				});
	}


	private void initFresco () {
		// Disk cache in the "fresco" directory under AppConfig.CACHE_PATH, capped at
		// DISK_CACHE_SIZE, which is 100 * 1024 * 1024 = 104857600 bytes.
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
				.setBaseDirectoryName("fresco")
				.setBaseDirectoryPath(new File(AppConfig.CACHE_PATH))
				.setMaxCacheSize(DISK_CACHE_SIZE)
				.build();
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setMainDiskCacheConfig(diskCacheConfig)
				.setMemoryTrimmableRegistry(new MemoryTrimmableRegistry() {
					@Override
					public void registerMemoryTrimmable(MemoryTrimmable registry) {
					}

					@Override
					public void unregisterMemoryTrimmable(MemoryTrimmable registry) {
						registry.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
					}
				})
				.setBitmapsConfig(Bitmap.Config.ARGB_8888)
				.build();
		Fresco.initialize(this, config);
	}

	public void initHttpClient(long timeout) {
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS)
				.build();
		// Handing the client to OkHttpUtils makes HttpHelper-style OkHttpUtils requests use these
		// timeouts.
		OkHttpUtils.initClient(httpClient);
	}

	public void updateHttpTimeout(long timeout) {
		if(OkHttpUtils.getInstance()!=null) {
			OkHttpClient okHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
			okHttpClient = okHttpClient.newBuilder()
					.connectTimeout(timeout, TimeUnit.MILLISECONDS)
					.readTimeout(timeout, TimeUnit.MILLISECONDS)
					.build();
		}
	}

	/**
	 * On a pool thread, replays pending collection changes only when logged in, with a non-empty
	 * sid and a network connection, then refreshes the collection list.
	 */
	public void syncCollections(){
		ThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String sid = PrefsManager.getInstance(instance).getString(SID_KEY);
				if(isLoggedIn() && sid != null && !sid.isEmpty()){
					if(NetworkUtil.isConnected(instance)){
						ArrayList<HashMap<String,String>> collections = UserSession.getInstance(instance).getPendingCollections();
						if(collections != null && collections.size()>0){
							// Each pending item becomes one asynchronous request; on success
							// UserSession confirms it by article id, so unconfirmed items stay
							// pending for a later sync.
							for(HashMap<String, String> item:collections){
								Map<String, String > params = new HashMap<String, String>();
								final String articleId = item.get("article_id");
								params.put("id", articleId); 
								params.put("sid", sid);
								params.put("dosubmit", "1");
								// A missing catid is sent as an empty string.
								params.put("catid", item.get("catid") == null ? "" : item.get("catid"));
								String operation = item.get("operation");
								// Only the exact value "ADD" adds; every other operation value is
								// sent as a remove.
								if(operation.equals("ADD")){
									CollectionApi.add(params, new StringCallback() {
										
										@Override
										public void onResponse(String t, int id) {
											if(JsonParser.isSuccess(t)){
												UserSession.getInstance(instance).confirmAdded(articleId);
											}else{
												if(JsonParser.isLoginExpired(t)){
													Log.i("mytag", "---------sysncCollections logout---------");
													// A login-expired response clears the whole login
													// state via logout, and other pending items may also
													// trigger it.
													logout();
												}
											}
										}

										@Override
										public void onError(Call call, Exception e, int id) {
										}
									});
								}else{								
									CollectionApi.remove(params, new StringCallback() {
										@Override
										public void onResponse(String t, int id) {
											if(JsonParser.isSuccess(t)){
												UserSession.getInstance(instance).confirmRemoved(articleId);
											}else{
												if(JsonParser.isLoginExpired(t)){
													logout();
													Log.i("mytag", "---------sysncCollections logout---------");
												}
											}
										}

										@Override
										public void onError(Call call, Exception e, int id) {
										}
									});
								}
							}
						}
						
						try {
							// The 5000 ms pause occupies a pool thread and runs even when no items
							// were pending; the refresh request is sent after it.
							Thread.sleep(5000);
							Map<String, String > params = new HashMap<String, String>();
							params.put("sid", sid);
							params.put("dosubmit", "1");
		    	           	
							CollectionApi.refreshCollections(instance, params);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
	    	           	
					}
					
					
				}
			}
		});
	}

	/**
	 * When logged in, the cached User is reused and its sid restored from preferences, since
	 * saveUser caches it without one; otherwise a User is rebuilt from the stored fields. When not
	 * logged in, only the cache entry is removed and the user field is left as it is.
	 */
	private void loadUser() {
		if (isLoggedIn()) {
			user = (User)AppCache.getInstance().get(User.CACHE_KEY);
			if(user != null){
				user.setSid(PrefsManager.getInstance(this).getString(SID_KEY));
			}else{
				user = new User();
				user.setUserName(PrefsManager.getInstance(this).getString(USER_NAME_KEY));
				user.setSid(PrefsManager.getInstance(this).getString(SID_KEY));
				user.setPhotoUrl(PrefsManager.getInstance(this).getString("user_photo"));
				user.setPhone(PrefsManager.getInstance(this).getString("user_phone"));
				user.setEmail(PrefsManager.getInstance(this).getString("user_email"));
				user.setWechatBindInfo(ToastUtil.getWechatBindInfo(this));
			}
		} else {
			AppCache.getInstance().remove(User.CACHE_KEY);
		}
	}

	/**
	 * saveUserInfo makes this object the current user and stores the sid in preferences; the sid
	 * is then cleared on the same object before caching, so getLoginUser must refill it from
	 * preferences.
	 */
	public void saveUser(User user) {
		MyApplication.getInstance().saveUserInfo(user);
		user.setSid(null);
		AppCache.getInstance().put(user, User.CACHE_KEY);
	}

	/**
	 * Clearing the sid and writing an expiry of 0 makes isLoggedIn false at once. The deleted
	 * cache directory at AppConfig.CACHE_PATH is also the Fresco disk cache base.
	 */
	public void logout() {
		super.logout();
		// 清除sharedPreference里面存储的用户信息
		PrefsManager.getInstance(this).putString(USER_NAME_KEY, "");
		PrefsManager.getInstance(this).putString(SID_KEY, "");
		PrefsManager.getInstance(this).putLong(EXPIRES_KEY, 0L);
		PrefsManager.getInstance(this).putString("headerSession", "");
		PrefsManager.getInstance(this).putString("user_phone", "");
		PrefsManager.getInstance(this).putString("user_email", "");
		user = null;

      //清除缓存中存储的用户信息
		AppCache.getInstance().remove(User.CACHE_KEY);
		File file = new File(AppConfig.CACHE_PATH);
		AppCache.getInstance().deleteCache(file);

		//清除绑定微信
		removePreference(getApplicationContext(), "wechat_bind_info");
		removePreference(getApplicationContext(), "sina_bind_info");

		//清除有赞登录信息
		YouzanSDK.userLogout(this);
		// The logout request's outcome is ignored; local state is already cleared whether or not
		// it succeeds.
		HttpClient.post("https://api.newspaper.example/youpin/logout", RequestParams2.createRequestParams(this), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
		Log.i("mytag", "---------logout---------");

	}

	/**
	 * Returns null when no user has been loaded or saved; otherwise restores a sid cleared by
	 * saveUser.
	 */
	public User getLoginUser() {
		if (user != null && user.getSid() == null) {
			user.setSid(PrefsManager.getInstance(this).getString(SID_KEY));
		}
		
		return user;
	}

	/**
	 * user must be non-null. The field is set, then updateUserInfo passes it to the superclass,
	 * and only afterwards are the preference keys written.
	 */
	public void saveUserInfo(User user) {
		this.user = user;
		updateUserInfo(user);
		PrefsManager.getInstance(this).putString(USER_NAME_KEY, user.getUserName());
		PrefsManager.getInstance(this).putString(SID_KEY, user.getSid());
		PrefsManager.getInstance(this).putLong(EXPIRES_KEY, user.getExpires());
		PrefsManager.getInstance(this).putString("user_phone", user.getPhone());
		PrefsManager.getInstance(this).putString("user_email", user.getEmail());
		PrefsManager.getInstance(this).putString("user_photo", user.getPhotoUrl());
		PrefsManager.getInstance(this).putString("wechat_bind_info", user.getWechatBindInfo());
		PrefsManager.getInstance(this).putString("sina_bind_info", user.getSinaBindInfo());
	}

	/**
	 * A login of the older screens (Login) is this application's login too.
	 */
	@Override
	public void setLoginInfo(User user) {
		super.setLoginInfo(user);
		this.user = user;
	}

	/**
	 * The signed-in user's id from UserSession (FragmentKingV copies it here).
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setExpireTime(long t) {
		PrefsManager.getInstance(this).putLong(EXPIRES_KEY, t);
	}

	public void setUser(User user){
		this.user = user;
	}

	/**
	 * A profile edit of the older screens (UserCenter, EditUserInfo) is this application's user too.
	 */
	@Override
	public void updateUserInfo(User user) {
		super.updateUserInfo(user);
		this.user = user;
	}

	/**
	 * Example: an expiry of 1000, a device clock of 900 and a key_time_diff of 50 give now = 950,
	 * so the user is logged in; a diff of 150 gives 1050, so they are not. An empty sid means
	 * logged out whatever the expiry.
	 */
	public boolean isLoggedIn() {
		long e = PrefsManager.getInstance(this).getLong(EXPIRES_KEY);
		long now = System.currentTimeMillis() + PrefsManager.getInstance(this).getLong("key_time_diff");

		if(TextUtils.isEmpty(PrefsManager.getInstance(this).getString(SID_KEY)) || e <= now){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Writes only when nothing is stored yet and the new value is non-empty, so the first user
	 * agent seen is kept and later ones are ignored.
	 */
	public void setUserAgent(String userAgent){
		if((instance.getUserAgent() == null || instance.getUserAgent().isEmpty())  && userAgent!=null && !userAgent.isEmpty()){
			PrefsManager.getInstance(this).putString("user_agent", userAgent);
		}
	}
	
	public String getUserAgent(){
		return PrefsManager.getInstance(this).getString("user_agent");
	}

	/**
	 * The hardware id is kept only when readPhoneState is true, the permission is granted and the
	 * id is non-empty; every other path stores the prefix plus the current milliseconds. Each call
	 * overwrites the stored value.
	 */
	public void initDeviceId(boolean readPhoneState) {
		String photoDeviceId = null;
		if(readPhoneState) {
			if (PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
				photoDeviceId = DeviceInfo.getDeviceId(this);
				if (photoDeviceId != null && photoDeviceId.length() > 0) {
					PrefsManager.getInstance(this).putString(PHONE_DEVICE_ID_KEY, photoDeviceId);
				} else {
					photoDeviceId = ToastUtil.getDeviceIdPrefix() + System.currentTimeMillis();
					PrefsManager.getInstance(this).putString(PHONE_DEVICE_ID_KEY, photoDeviceId);
				}
			} else {
				photoDeviceId = ToastUtil.getDeviceIdPrefix() + System.currentTimeMillis();
				PrefsManager.getInstance(this).putString(PHONE_DEVICE_ID_KEY, photoDeviceId);
			}
		} else {
			photoDeviceId = ToastUtil.getDeviceIdPrefix() + System.currentTimeMillis();
			PrefsManager.getInstance(this).putString(PHONE_DEVICE_ID_KEY, photoDeviceId);
		}
	}

	public String getDeviceCode() {
		return PrefsManager.getInstance(this).getString(PHONE_DEVICE_ID_KEY);
	}

	public void setReadPhoneState(boolean readPhoneState) {
		PrefsManager.getInstance(this).putBoolean(IS_READ_PHONE_KEY, readPhoneState);
	}

	public boolean isReadPhoneState() {
		return PrefsManager.getInstance(this).getBoolean(IS_READ_PHONE_KEY);
	}

	public void setLoadImageState(boolean loadImgState){
		PrefsManager.getInstance(this).putBoolean(LOAD_IMG_STATE_KEY,loadImgState);
	}
	
	public boolean isLoadImageState(){
		return  PrefsManager.getInstance(this).getBoolean(LOAD_IMG_STATE_KEY);
	}
	
	/**
	 * load_img_state true means images load only on Wi-Fi: setting on with mobile data gives
	 * false, setting off gives true on any network.
	 */
	public boolean shouldLoadImage(){
		boolean loadImageSetting = PrefsManager.getInstance(this).getBoolean(LOAD_IMG_STATE_KEY);
		boolean isWifi = NetworkUtil.isWifi(this);
		return !loadImageSetting || isWifi;
	}

	/**
	 * Complete only when logged in and a preference whose key is the stored user name itself holds
	 * a non-empty value.
	 */
	public boolean isLoginInfoComplete(){
		boolean isComplete = false;
		if(isLoggedIn()){
			String userName = PrefsManager.getInstance(this).getString(USER_NAME_KEY);
			if(userName!=null && !userName.isEmpty()){
				String user = PrefsManager.getInstance(this).getString(userName);
				if(user!=null && !user.isEmpty()){
					isComplete = true;
				}
			}
		}
		return isComplete;
	}
	
	public long getExpireTime(){
		return PrefsManager.getInstance(this).getLong(EXPIRES_KEY);
	}
	
	public String getUserName(){
		return PrefsManager.getInstance(this).getString(USER_NAME_KEY);
	}
	
	public void setRefreshTime(long refreshTime) {
		PrefsManager.getInstance(this).putLong(REFRESH_TIME_KEY, refreshTime);
	}

	public long getRefreshTime() {
		return PrefsManager.getInstance(this).getLong(REFRESH_TIME_KEY);
	}

	public void setAutoDownload(boolean autoDownload) {
		PrefsManager.getInstance(this).putBoolean(AUTO_DOWNLOAD_KEY, autoDownload);
	}

	public boolean isAutoDownload() {
		return PrefsManager.getInstance(this).getBoolean(AUTO_DOWNLOAD_KEY);
	}
	
	public void setAutoPush(boolean autoPush) {
		PrefsManager.getInstance(this).putBoolean(AUTO_PUSH_KEY, autoPush);
	}

	public boolean isAutoPush() {
		return PrefsManager.getInstance(this).getBoolean(AUTO_PUSH_KEY);
	}
	
	public void setStockIndexInfo(boolean stockIndexInfo){
		PrefsManager.getInstance(this).putBoolean(STOCK_INDEX_INFO_KEY, stockIndexInfo);
	}
	
	public boolean isStockIndexInfo(){
		return PrefsManager.getInstance(this).getBoolean(STOCK_INDEX_INFO_KEY);
	}
	public void setIndexStockDigit(int digit){
		PrefsManager.getInstance(this).putInt("index_stock_digit", digit);
	}
	public int getIndexStockDigit(){
		return PrefsManager.getInstance(this).getInt("index_stock_digit");
	}
	
	public void setSplashAd(ImageAd splashAd){
		this.splashAd = splashAd;
	}
	
	public ImageAd getSplashAd(){
		return splashAd;
	}

	public void setColumnAds(List<ColumAd> list){
		this.columnAds = list;
	}

	public ImageAd getFloatAd() {
		return floatAd;
	}

	public void setFloatAd(ImageAd floatAd) {
		this.floatAd = floatAd;
	}

	public void setFloatImageView(FloatImageView floatImageView) {
		this.floatImageView = floatImageView;
	}

	public ImageAd getBannerAd() {
		return bannerAd;
	}

	public void setBannerAd(ImageAd bannerAd) {
		this.bannerAd = bannerAd;
	}

	public List<ColumAd> getColumnAds(){
		return this.columnAds;
	}

	public void setTextAd(TextAd textAd) {
		this.textAd = textAd;
	}

	public TextAd getTextAd() {
		return textAd;
	}


	/**
	 * Shared by the Fresco disk cache config; the Universal Image Loader disk cache below has no
	 * size limit.
	 */
	private static final long DISK_CACHE_SIZE = 100 * 1024 * 1024;
	/**
	 * Static so it can be called with any context; here it runs on the pool thread in onCreate.
	 * The memory cache is capped at 10485760 bytes (10 MiB), queued loads run newest first, and
	 * disk file names are MD5 hashes.
	 */
	public static void initImageLoader(Context context) {
		
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, AppConfig.IMAGE_CACHE_PATH);
		

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCacheSize(10485760)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * smilies_ids is read twice: as strings for the file paths used by replaceSmileyTags, and as a
	 * TypedArray for the resource ids; the TypedArray is recycled after use.
	 */
	private void loadSmileys(){
		smileyNames = this.getResources().getStringArray(R.array.smilies_names);
		smileyIds = this.getResources().getStringArray(R.array.smilies_ids);
		TypedArray faces_array = getResources().obtainTypedArray(R.array.smilies_ids);
		int length = faces_array.length();
		smileyResIds = new int[length];
		for(int i=0;i<length;i++){
			smileyResIds[i] = faces_array.getResourceId(i, 0);
		}
		faces_array.recycle();
	}
	
	private void reserved(){
	}
	
	/**
	 * 根据表情名字获取表情代码
	 */
	public int getFaceCode(String name){
		int i = 0;
		if(!TextUtils.isEmpty(name) && faceNames != null && faceNames.length != 0 && faceCodes != null && faceCodes.length != 0){
			int len = faceNames.length;
			for(i=0;i<len;i++){
				if(name.equals(faceNames[i])){
					return faceCodes[i];
				}
			}
		}
		return 0;
	}

	/**
	 * 根据表情名字获取表情代码
	 */
	public int getFaceCodeAlt(String name){
		int i = 0;
		if(!TextUtils.isEmpty(name) && faceNames != null && faceNames.length != 0 && faceCodesAlt != null && faceCodesAlt.length != 0){
			int len = faceNames.length;
			for(i=0;i<len;i++){
				if(name.equals(faceNames[i])){
					return faceCodesAlt[i];
				}
			}
		}
		return 0;
	}

	/**
	 * Each smiley name in the body becomes a 60x60 img tag naming the file after the last "/" of
	 * the matching smileyIds entry, with "png" turned into "gif". For example,
	 * "res/drawable/a.png" gives src "a.gif". A null or empty body returns "".
	 */
	public String replaceSmileyTags(String body){
		String html = "";
		if(!TextUtils.isEmpty(body)){
			if(smileyNames!=null && smileyNames.length >0){
				String name = "";
				for(int i = 0;i<smileyNames.length;i++){
					name = smileyNames[i];
					if(!TextUtils.isEmpty(name)){
						html = "<img src =\""+ smileyIds[i].substring(smileyIds[i].lastIndexOf("/")+1) +"\" width=\"60\" height=\"60\" />";
						html = html.replace("png", "gif");
						body = body.replace(name, html);
					}
				}
			}
		}else{
			body = "";
		}
		return  body;
	}
	
	public int getSmileyPageCount(){
		// Rounds up: 20 smileys give 20 / 8 = 2 remainder 4, so 3 pages; 16 give exactly 2.
		return smileyResIds.length % smileyPageSize == 0 ? smileyResIds.length / smileyPageSize : smileyResIds.length / smileyPageSize + 1;
	}
	/**
	 * Keeps its own copy of the list and index for the navigation methods below, after passing
	 * them to the superclass.
	 */
	public void setArticleList(List<Article> articles,int index){
		super.setArticleList(articles, index);
		this.articles = articles;
		this.articleIndex = index;
	}
	/**
	 * Moves articleIndex forward, recursing past entries that are not TextArticle. The index moves
	 * even when nothing is found: for [Text, Image, Image] from index 0 it ends at 2 and returns
	 * null.
	 */
	public Article getNextTextArticle(){
		Article textArticle = null;
		if(articles != null && articles.size() >0){
			if(articleIndex+1<articles.size()){
				articleIndex ++;
				textArticle = articles.get(articleIndex) instanceof TextArticle ? articles.get(articleIndex) : getNextTextArticle();
			}
		}
		return textArticle;
	}
	/**
	 * Searches forward without changing articleIndex, starting from n or from articleIndex when n
	 * is null. For [T0, I1, T2] with n = 0, item 1 is skipped by recursion and item 2 is returned.
	 */
	public Article getNextArticle(Integer n){
		Article textArticle = null;
		int index = (n ==null?articleIndex:n);
		if(articles != null && articles.size() >0){
			if(index+1<articles.size()){
				textArticle = articles.get(index+1) instanceof TextArticle ? articles.get(index+1) : getNextArticle(index+1);
			}
		}
		return textArticle;
	}
	/**
	 * Backward counterpart of getNextTextArticle: it moves articleIndex down past entries that are
	 * not TextArticle and returns null at index 0 with the index left wherever the search stopped.
	 */
	public Article getPreviousTextArticle(){
		Article textArticle = null;
		if(articles != null && articles.size() >0 && (articleIndex-1)>-1){
			if(articleIndex -1 < articles.size()){
				articleIndex --;
				textArticle = articles.get(articleIndex) instanceof TextArticle ? articles.get(articleIndex) : getPreviousTextArticle();
			}
		}
		return textArticle;
	}
	/**
	 * Backward search that leaves articleIndex unchanged; for [T0, I1, T2] with n = 2 it skips
	 * item 1 and returns item 0, and index 0 gives null.
	 */
	public Article getPreviousArticle(Integer n){
		Article textArticle = null;
		int index = (n ==null?articleIndex:n);
		if(articles != null && articles.size() >0 && (index-1)>-1){
			if(index -1 < articles.size()){
				textArticle = articles.get(index-1) instanceof TextArticle ? articles.get(index-1) : getPreviousArticle(index-1);
			}
		}
		return textArticle;
	}

	/**
	 * Null in non-main processes and before onCreate, since only the main-process branch assigns
	 * it.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Returns 0xaa when the nightStyle preference is set and 0 otherwise, the same flag
	 * isNightStyle and getThemeName read.
	 */
	public int getNightStyleColor(){
		int color = 0x00;
		boolean isNight = PrefsManager.getInstance(this).getBoolean("nightStyle");
		if(isNight){
			color = 0xaa;
		}
		return color;
	}
	public boolean isNightStyle(){
		return PrefsManager.getInstance(this).getBoolean("nightStyle");
	}
	public int getFontSize(){
		// A stored 0, meaning nothing saved, becomes 17.
		int size =PrefsManager.getInstance(this).getInt(FONT_SIZE_KEY);
		if(size ==0){
			size = 17;
		}
		return size;
	}

	/**
	 * Position of the current size in AppConfig.FONT_SIZES, or -1 when the size is not in that
	 * array.
	 */
	public int getFontSizeIndex(){
		int size = getFontSize();
		int index = -1;
		for(int i=0;i<AppConfig.FONT_SIZES.length;i++){
			if(size==AppConfig.FONT_SIZES[i]){
				index = i;
				break;
			}
		}
		return index;
	}

	public void setFontSize(int size){
		saveFontSize(size);
		// Only the news template is reloaded with the new size; photo, video, comment and the
		// night templates keep the size they were loaded with.
		newsHtml = loadHtmlAsset("news.html");
	}

	public List<ImageAd> getImageAds() {
		return imageAds;
	}

	public void saveLastPaperListTime() {
		long t = System.currentTimeMillis();
		PrefsManager.getInstance(this).putLong(LAST_PAPER_LIST_TIME_KEY, t);
	}
	
	public boolean isPaperListExpired() {
		boolean expired = false;
		
		long lastTime = PrefsManager.getInstance(this).getLong(LAST_PAPER_LIST_TIME_KEY);
		
		// Example: saved at T and checked at T + 600001 ms means expired, while T + 600000 means
		// not. A stored 0 counts as expired on any normal clock.
		if (System.currentTimeMillis() - lastTime > PAPER_LIST_EXPIRE_MS) {
			expired = true;
		}
		
		return expired;
	}

	public void saveLastExtCategoryTime() {
		long t = System.currentTimeMillis();
		PrefsManager.getInstance(this).putLong(LAST_EXT_CATEGORY_TIME_KEY, t);
	}

	public boolean isExtCategoryExpired() {
		boolean expired = false;

		long lastTime = PrefsManager.getInstance(this).getLong(LAST_EXT_CATEGORY_TIME_KEY);

		if (System.currentTimeMillis() - lastTime > EXT_CATEGORY_EXPIRE_MS) {
			expired = true;
		}

		return expired;
	}

	/**
	 * Reads available() bytes in one read, decodes them as UTF-8 and substitutes the current font
	 * size for "|fontSize|". Any exception is printed and null is returned.
	 */
	private String loadHtmlAsset(String file){
		InputStream is = null;
		String html = null;
		try{
			is = MyApplication.this.getResources().getAssets().open(file);
			byte[] data  = new byte[is.available()];
			is.read(data);
			html = EncodingUtils.getString(data,"utf-8");
			html = html.replace("|fontSize|", "" + getFontSize());
		
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return html;
	}
	
	public boolean isAdShown() {
		return adShown;
	}

	public void setAdShown(boolean adShown) {
		this.adShown = adShown;
	}

	public void setMenuList(MenuList menuList){
		this.menuList = menuList;
	}
	
	public MenuList getMenuList(){
		return menuList;
	}

	/**
	 * Falls back to the first entry of AppConfig.SKIN_COLORS when nothing is stored.
	 */
	public String getSkinColor() {
		String color = PrefsManager.getInstance(this).getString("skin_color");
		if(color == null || color.isEmpty()){
			color = AppConfig.SKIN_COLORS[0];
		}
		return color;
	}

	/**
	 * An unknown color gives index 0; SKIN_COLOR_NAMES, SKIN_ACCENTS and SKIN_COLOR_RES are read
	 * at this index, so they must line up with SKIN_COLORS.
	 */
	public int getSkinColorIndex() {
		String color = getSkinColor();
		int index = 0;
		for(int i=0;i<AppConfig.SKIN_COLORS.length;i++){
			if(color.equals(AppConfig.SKIN_COLORS[i])){
				index = i;
				break;
			}
		}
		return index;
	}

	public String getSkinColorName() {
		int index = getSkinColorIndex();
		return AppConfig.SKIN_COLOR_NAMES[index];
	}

	public String  getSkinAccent() {
		int index = getSkinColorIndex();
		return AppConfig.SKIN_ACCENTS[index];
	}

	public int getSkinColorRes() {
		int index = getSkinColorIndex();
		return AppConfig.SKIN_COLOR_RES[index];
	}

	/**
	 * Loops over SKIN_ACCENTS.length while reading SKIN_COLOR_NAMES at the same index; an unknown
	 * name returns the first accent.
	 */
	public String getSkinAccentByName(String colorName) {
		int index = 0;
		for(int i=0;i<AppConfig.SKIN_ACCENTS.length;i++){
			if(AppConfig.SKIN_COLOR_NAMES[i].equals(colorName)){
				index = i;
				break;
			}
		}
		return AppConfig.SKIN_ACCENTS[index];
	}

	/**
	 * Set as the default handler in onCreate; it finishes tracked activities and kills its own
	 * process without passing the exception on.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		finishAllActivities();
		killApp();
	}

	public void finishAllActivities(){
		for(Activity activity:activities){
			if(activity!=null){
				activity.finish();
			}
		}
	}
	
	public void killApp(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getThemeName() {
		return isNightStyle()?"night":"day";
	}

	/**
	 * True when the device reports a permanent menu key or a home key.
	 */
	public boolean hasHardwareKeys() {
		boolean ret=false;
		ViewConfiguration config = ViewConfiguration.get(this);
		boolean hasHardwareMenuKey = config.hasPermanentMenuKey();
		boolean hasHardwareBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHardwareHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if(hasHardwareMenuKey||hasHardwareHomeKey){
			ret=true;
		}
		return ret;
	}

	private void startFirstLoadingService() {
		Intent intent = new Intent(getInstance(), FirstLoadingX5Service.class);
		startService(intent);
	}

	/**
	 * Calls preInit only when the X5 core is not initialised yet; completion is reported through
	 * tbsCallback.
	 */
	private void preInitX5() {
		if (!QbSdk.isTbsCoreInited()) {
			QbSdk.preInit(getInstance(), tbsCallback);
		}
	}

	public AwardInfo getAwardInfo(){
		return (AwardInfo)AppCache.getInstance().get(AwardInfo.CACHE_KEY);
	}

	/**
	 * Does nothing without a float ad; floatImageView is passed as held, which is null after
	 * clearAds.
	 */
	public void showFloatAd(Context context){
		if(this.floatAd!=null){
			AdDisplayHelper.show(context, this.floatImageView, this.floatAd );
		}
	}

	public void setPopupAd(ImageAd popupAd) {
		this.popupAd = popupAd;
	}

	public ImageAd getPopupAd() {
		return popupAd;
	}

	/**
	 * 清空广告数据
	 */
	public void clearAds(){
		if(this.floatAd!=null){
			this.floatAd = null;
		}
		if(this.floatImageView!=null){
			this.floatImageView = null;
		}
	}

	/**
	 * These helpers use the PrefsManager of the given context, so callers may pass any context.
	 */
	public void savePreference(Context context, String key, String value) {
		PrefsManager.getInstance(context).putString(key, value);
	}

	public void removePreference(Context context, String key) {
		PrefsManager.getInstance(context).remove(key);
	}

	public String getPreference(Context context, String key) {
		return PrefsManager.getInstance(context).getString(key);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public CustomUIJZPlayer getVideoPlayer() {
		return videoPlayer;
	}

	public void setVideoPlayer(CustomUIJZPlayer videoPlayer) {
		this.videoPlayer = videoPlayer;
	}

	public boolean isInVideoMode() {
		return inVideoMode;
	}

	public void setInVideoMode(boolean inVideoMode) {
		this.inVideoMode = inVideoMode;
	}

	/**
	 * The static user action on the player class is cleared only while a player is held;
	 * courseIndex is not reset.
	 */
	public void resetVideoState() {
		if(this.videoPlayer!=null) {
			CustomUIJZPlayer.setJzUserAction(null);
			this.videoPlayer = null;
		}
		this.videoReady = false;
		this.textArticle = null;
		setFullScreen(false);
		setPeriods(null);
		setCourse(null);
	}

	/**
	 * An explicit periods value wins; otherwise the course's list entry at courseIndex is
	 * returned, so that index must be in range. Returns null when both are null.
	 */
	public Periods getCurrentPeriods() {
		if(periods == null && course!= null){
			return course.getPeriodsList().get(courseIndex);
		}
		return periods;
	}

	public void setPeriods(Periods periods) {
		this.periods = periods;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public int getCourseIndex() {
		return courseIndex;
	}

	/**
	 * course must be non-null, because the index is copied into course.currentIndex as well.
	 */
	public void setCourseIndex(int courseIndex) {
		this.courseIndex = courseIndex;
		course.currentIndex = courseIndex;
	}
}
