/*
 * Main screen of the e-paper reader, built on a sliding menu with a left menu, a right user menu
 * and a centre frame. The centre frame holds either a CenterFragment pager over the common news
 * menus or a NewspaperFragment pager over one issue's categories. Menu data comes from the launch
 * extras, the cache file or the saved state, and init() must run before anything that touches the
 * fragments. An issue is loaded through readNewspaper → displayNewspaperData → resetNewspaperData.
 * Asynchronous HTTP callbacks later change the shared newspaper, insertAd and current-position
 * fields, splice ad pages into the category list and rebuild the pager.
 */
package com.qualaza.epaper.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.database.DBManager;
import com.qualaza.epaper.enums.ArticleType;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.fragment.CenterFragment;
import com.qualaza.epaper.fragment.LeftFragment1;
import com.qualaza.epaper.fragment.NewspaperFragment;
import com.qualaza.epaper.fragment.NewspaperListFragment;
import com.qualaza.epaper.fragment.RightFragment;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.listener.LeftMenuListener;
import com.qualaza.epaper.listener.PagerChangeListener;
import com.qualaza.epaper.listener.RightMenuListener;
import com.qualaza.epaper.listener.SlidingMenuListener;
import com.qualaza.epaper.object.AdCategory;
import com.qualaza.epaper.object.AdStatData;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.HasRead;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.InsertAd;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.PhotoCategory;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.User;
import com.qualaza.epaper.push.Utils;
import com.qualaza.epaper.service.DownloadService;
import com.qualaza.epaper.thread.DownloadOpeningAdListThread;
import com.qualaza.epaper.util.AppUpdate;
import com.qualaza.epaper.util.Constant;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.SlidingMenu;

import java.util.List;

import org.twentyfirstsq.sdk.device.Device;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 主界面，管理左右滑动菜单，以及中间显示普通新闻(CenterFragment)和分类报纸(NewspaperFragment)的Fragment
 */
public class Main extends BaseFragmentActivity implements LeftMenuListener,
		RightMenuListener, CenterFragmentListener, PagerChangeListener, SlidingMenuListener {

	/**
	 * Wraps the left, right and centre frames. setCanSliding(left, right) chooses which edge swipe
	 * may open a menu, and it is reset whenever the visible pager page changes.
	 */
	private SlidingMenu mSlidingMenu;

	// 显示内容的Fragment
	private CenterFragment centerFragment;

	// 显示左菜单的Fragment
	private LeftFragment1 leftFragment;

	// 显示右菜单的Fragment
	private RightFragment rightFragment;

	// 显示分类报纸的Fragment
	private NewspaperFragment newspaperFragment;

	// 当前显示内容的组目录位置
	private int currentGroupPosition;

	// 当前显示内容的子目录位置
	private int currentChildPosition;

	// 当前显示内容的类别名
	private String currentCategoryName;

	// 菜单数据
	private MenuList menuData;

	// 显示分类报纸的内容数据
	private Newspaper newspaper;

	// 显示分类报纸的已读文章内容数据
	private HasRead newspaperHasRead;

	// 数据库操作对象
	private DBManager dbManager;

	// 推送发过来的文章
	private Article pushArticle;

	// 推送文章的栏目名
	private String pushCatName;

	// 推送文章已读标记
	private boolean pushArticleReadFlag;

	/**
	 * Parsed from the ad response in adParse and passed to each Content activity started by
	 * startContentActivity.
	 */
	private ImageAd articleImageAd;

	/**
	 * Filled by adParse alongside articleImageAd and forwarded to Content the same way.
	 */
	private TextAd articleTextAd;

	// 插页广告
	private InsertAd insertAd;

	/**
	 * Order matters: menuData must be set before init(), and init() must create leftFragment and
	 * rightFragment before the tip check and the user-info callback use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		dbManager = MyApplication.getInstance().getDBManager();
		regReceiver();

		// 获得推送过来的数据
		Bundle bundle = getIntent().getExtras();
		// Extras mean a launch with data; an "article" extra marks a launch from a push
		// notification.
		if (bundle != null) {
			// 推送的文章数据
			pushArticle = (Article) bundle.getSerializable("article");
			pushCatName = bundle.getString("categoryName");
			// Without a pushed article the caller supplies the menu data. downloadArticle only
			// starts a service once an issue is loaded and Wi-Fi is on.
			if (pushArticle == null) {
				// 获得传入的菜单数据
				menuData = (MenuList) bundle
						.getSerializable("menuData");
				downloadArticle();
			} else {
				// 获得本地缓存的菜单数据
				menuData = (MenuList) FileIOUtil
						.readObjectFromFile(MenuList.CACHE_FILE_PATH);
				// Left false so that onResume opens the pushed article exactly once.
				pushArticleReadFlag = false;
			}

		} else {
			// 获得本地缓存的菜单数据
			menuData = (MenuList) FileIOUtil
					.readObjectFromFile(MenuList.CACHE_FILE_PATH);
		}

		// Values saved by onSaveInstanceState take priority over the extras or the cache, so a
		// recreated activity reopens the same group and category.
		if (savedInstanceState != null) {
			currentCategoryName = savedInstanceState
					.getString("currentCategoryName");
			currentGroupPosition = savedInstanceState
					.getInt("currentGroupPosition");
			currentChildPosition = savedInstanceState
					.getInt("currentChildPosition");
			menuData = (MenuList) savedInstanceState
					.getSerializable("menuData");
		}

		// 初始化fragment
		init();

		// 根据报纸列表是否进行过阅读来判断是否在左菜单的报纸listview的顶部显示小圆圈
		checkShowNewspaperNewTips();

		// 发送广告的浏览量数据
		sendAdStatDataToServer();

		// 启动推送服务
		startPushService();

		// 标记主界面已创建
		MyApplication.getInstance().setMainActivityCreatedFlag(true);

		// 检测更新
		AppUpdate.checkVersion(this);

		// 更新用户数据
		updateUserInfo();

		// Date sent with the ad request: the last issue read when the current group is the
		// e-paper, otherwise today.
		String newsDate = null;

		// currentGroupPosition must be a valid index into the menu list; a menu list with no item
		// at that index throws here.
		if (menuData != null && menuData.getList() != null) {
			if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER) {
				// 获取上次阅读的报纸信息
				newsDate = MyApplication.getInstance().getPreferenceUtil()
						.getPreferenceStr(
								getString(R.string.last_reading_newspaper));
			}
		}

		if (TextUtils.isEmpty(newsDate)) {
			newsDate = PublicFunction.getNowDate();
		}

		// 获取广告数据
		getAdData(newsDate);
	}

	/**
	 * Saves the four values that onCreate and onRestoreInstanceState read back under the same
	 * keys.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("currentCategoryName",
				currentCategoryName);
		savedInstanceState.putInt("currentGroupPosition", currentGroupPosition);
		savedInstanceState
				.putInt("currentChildPosition", currentChildPosition);
		savedInstanceState.putSerializable("menuData", menuData);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Runs after onCreate, so it only reapplies values that init() has already used.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentCategoryName = savedInstanceState
				.getString("currentCategoryName");
		currentGroupPosition = savedInstanceState
				.getInt("currentGroupPosition");
		currentChildPosition = savedInstanceState
				.getInt("currentChildPosition");
		menuData = (MenuList) savedInstanceState.getSerializable("menuData");
	}

	/**
	 * StatService page timing needs a matching onPause for every onResume.
	 */
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		StatService.onResume(this);

		// Opens the pushed article on the first resume only; the flag blocks it on later resumes.
		if (pushArticle != null && pushArticleReadFlag == false) {
			startContentActivity(pushArticle, pushCatName, null, false);
			pushArticleReadFlag = true;
		}
		// Runs on every resume; checkNewspaperList returns early when offline or when the refresh
		// interval has not yet passed.
		checkNewspaperList();
		super.onResume();
	}

	/**
	 * The receiver was registered in onCreate, so it is unregistered here. Clearing the flag
	 * records that no Main instance is alive.
	 */
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		unregisterReceiver(broadcastReceiver);
		MyApplication.getInstance().setMainActivityCreatedFlag(false);
		super.onDestroy();
	}

	/**
	 * Runs only for a logged-in user and posts the stored sid. A User object in the reply
	 * refreshes the account; any other parse result, a null result or an empty reply logs the user
	 * out and clears the right menu.
	 */
	private void updateUserInfo() {
		if (MyApplication.getInstance().isLogin()) {
			RequestParams params = new RequestParams();
			params.put("dosubmit", "1");
			params.put("sid", MyApplication.getInstance().getUserInfo()
					.getSid());
			HttpClient.post(
					"http://apps.epaper.example/user/userinfo",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							if (response != null && response.length() > 0) {
								Object obj = JsonUtil.getUserInfo(response);
								if (obj != null) {
									if (obj instanceof User) {// sid 有效
										saveUserInfo((User) obj);// 更新用户数据
									} else {// sid 无效
										MyApplication.getInstance().logout();
										rightFragment.userLogout();
									}
								} else {
									MyApplication.getInstance().logout();
									rightFragment.userLogout();
								}
							} else {
								MyApplication.getInstance().logout();
								rightFragment.userLogout();
							}
						}
					}

			);
		}
	}

	/**
	 * The sid is cleared on the object before it is written, so the cache file never holds it.
	 */
	private void saveUserInfo(User user) {
		// 设置登录数据
		MyApplication.getInstance().setLoginInfo(user);
		// 把账户信息保存到文件中
		user.setSid(null);
		FileIOUtil.saveObject2File(user, User.CACHE_FILE_PATH);
		// 在右菜单显示用户数据
		rightFragment.updateUserInfo(user.getUserName(), user.getPhotoUrl());
	}

	/**
	 * 动态注册广播
	 */
	private void regReceiver() {
		// Three actions are handled, and onReceive matches them against the same string resources.
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.read_newspaper_action));
		filter.addAction(getString(R.string.show_category_action));
		filter.addAction(getString(R.string.user_update_photo_action));
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// Every branch reads the extras bundle, so each of these broadcasts must carry extras.
			if (getString(R.string.read_newspaper_action).equals(action)) {
				String newsDate = bundle.getString("newsDate");
				// 显示报纸
				readNewspaper(newsDate);
			} else if (getString(R.string.show_category_action).equals(action)) {
				String categoryName = bundle.getString("categoryName");
				// An unknown category name resolves to position 0, the first page.
				newspaperFragment.setPage(getNewspaperPosition(categoryName));
			} else if (getString(R.string.user_update_photo_action).equals(
					action)) {
				String userName = bundle.getString("userName");
				String photoUrl = bundle.getString("photoUrl");
				// 在右菜单显示用户数据
				rightFragment.updateUserInfo(userName, photoUrl);
			}
		}
	};

	/**
	 * Starts the push service only when Utils reports it is not yet bound, so repeated launches do
	 * not register again.
	 */
	private void startPushService() {
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(this, "api_key"));
		}
	}

	/**
	 * 更新阅读报纸数据
	 */
	private void updateNewsPaperData(final String newsDate) {

		// 只有当前显示的报纸与指定日期一致且有网络时才更新
		if (newspaper == null || !newspaper.getDate().equals(newsDate)
				|| !WebUtil.isConnected(this)) {
			return;
		}

		// The API template holds the literal placeholder "newsDate", which is replaced by the date
		// with hyphens removed, so yyyy-MM-dd becomes yyyyMMdd.
		String url = menuData.getEpaperApi();
		url = url.replace("newsDate", newsDate.replace("-", ""));
		HttpClient.get(url, null,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						if (response != null && response.length() > 0) {
							List<Category> categoryList = JsonUtil
									.getCategoryList1(response, newsDate);
							if (categoryList != null && categoryList.size() > 0) {
								// Checked again inside the callback because another issue may have
								// been opened while the request was in flight.
								if (newsDate.equals(newspaper.getDate())) {
									// 保留原有的广告版面
									if (newspaper.getCategoryList() != null) {
										int size = newspaper.getCategoryList()
												.size();
										// Each AdCategory is reinserted at its old index, capped
										// at the new list's size. Example: an ad at index 3 with a
										// fresh list of 2 categories goes in at index 2, the end.
										// Scanning in ascending order keeps earlier ads ahead of
										// later ones.
										for (int i = 0; i < size; i++) {
											if (newspaper.getCategoryList()
													.get(i) instanceof AdCategory) {
												int index = i;
												if (index > categoryList.size()) {
													index = categoryList.size();
												}
												categoryList.add(index, newspaper
														.getCategoryList()
														.get(i));
											}
										}
									}

									// The page count comes from the newspaper list stored in the
									// database, not from this response.
									int pageCount = MyApplication.getInstance()
											.getDBManager()
											.getNewspaperPageCount(newsDate);
									Newspaper newspaper = new Newspaper();
									newspaper.setCategoryList(categoryList);
									newspaper.setDate(newsDate);

									// The cover image address uses the same "newsDate" placeholder
									// substitution as the issue API.
									String coverUrl = "http://app.epaper.example/download/ipadPaper/newsDate/01_340_half-0.png";
									coverUrl = coverUrl.replace("newsDate",
											newsDate.replace("-", ""));

									newspaper.setCoverUrl(coverUrl);
									newspaper.setPageCount(pageCount);
									// Marks the rebuilt issue as refreshed before it is written to
									// the file named by the date, inside the folder of the same
									// name.
									newspaper.setDataUpdated();
									FileIOUtil.saveObject2File(newspaper,
											newsDate, newsDate);
									// Replaces the shared field, so later callbacks and
									// getNewspaperPosition see the refreshed list.
									Main.this.newspaper = newspaper;
									if (menuData
											.getList()
											.get(currentGroupPosition)
											.getType() == MenuType.EPAPER) {
										// The pager is rebuilt only while the e-paper group is on
										// screen. The category is found by name because the list
										// order may have changed.
										resetNewspaperData(getNewspaperPosition(currentCategoryName));
									}

									// Ads are fetched again for the new list, because the rebuilt
									// list holds only the ad pages carried over above.
									getAdData(newsDate);
									downloadArticle();
								}
							}
						}
					}
				});
	}

	/**
	 * 检查报纸列表是否要更新是否已到要更新的期限
	 */
	private void checkNewspaperList() {

		// 没有连接网络直接退出
		if (!WebUtil.isConnected(this)) {
			return;
		}
		// 不包含报纸列表菜单直接退出
		if (menuData.getEpaperPosition() == -1) {
			return;
		}
		// 报纸列表未达到可更新的期限直接退出
		if (!MyApplication.getInstance().newspaperListNeed2Update()) {
			return;
		}

		// 本地存储中已有当天报纸列表将不会更新,直接退出
		final String latestNewspaperDate = dbManager.getTheLatestNewspaperDate();
		String nowDate = PublicFunction.getNowDate();
		if (latestNewspaperDate != null && nowDate.equals(latestNewspaperDate)) {
			return;
		}

		HttpClient.get(
				"http://app.epaper.example/json/ipadPaper/paperList_mobile.json",
				null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response != null && response.length() > 0) {
							List<Newspaper> newspaperList = JsonUtil
									.getNewspaperList(response,
											latestNewspaperDate);
							// The result is saved and the fetch time recorded even when the parsed
							// list is null or empty. Only a non-empty list turns on the red dot in
							// the left menu.
							dbManager.saveNewspaper(newspaperList);
							MyApplication.getInstance()
									.updateGetNewspaperListTime();

							if (newspaperList != null
									&& newspaperList.size() > 0) {
								leftFragment.setShowNewspaperNewTips(true);
							}
						}
					}

				});

	}

	/**
	 * 依据新闻的分类列表内容初始化NewspaperFragment
	 * 
	 * @param position
	 */
	private void resetNewspaperData(int position) {
		// position must index the current category list. A new NewspaperFragment is built on every
		// call, so read marks and ad pages are recomputed each time.
		if (newspaper != null) {
			currentCategoryName = newspaper.getCategoryList().get(position)
					.getName();
			newspaperFragment = getNewspaperFragment(currentCategoryName);
			android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.center_frame, newspaperFragment);
			// Called from network callbacks that can fire after the state is saved.
			// commitAllowingStateLoss avoids the exception a plain commit throws then.
			// Run at once: the pages on screen share the category list the ads have just changed, and
			// the new pager exists when its page is set.
			fragmentTransaction.commitNowAllowingStateLoss();
			// Safe only because commitNowAllowingStateLoss has already attached the new fragment.
			newspaperFragment.setPage(position);

			// With one page, both edges may open menus. On the first page only the left menu may
			// open, and on the last page only the right. A middle page leaves the previous setting
			// in place until the page listener updates it.
			if (newspaper.getCategoryList().size() == 1) {
				mSlidingMenu.setCanSliding(true, true);
			} else if (newspaper.getCategoryList().size() > 1) {
				if (position == 0) {
					mSlidingMenu.setCanSliding(true, false);
				} else if (position == newspaper.getCategoryList().size() - 1) {
					mSlidingMenu.setCanSliding(false, true);
				}
			}
		}
	}

	/**
	 * 发送广告的浏览数据
	 */
	private void sendAdStatDataToServer() {
		// Sends all stored view records as three comma-separated lists in the same order. Example:
		// records (a,3,d1) and (b,5,d2) become adsid "a,b", viewCount "3,5" and viewDate "d1,d2".
		if (WebUtil.isConnected(this)) {
			final List<AdStatData> statList = dbManager.getAdStatData();
			if (statList != null && statList.size() > 0) {

				StringBuilder adIds = new StringBuilder();
				StringBuilder displayCounts = new StringBuilder();
				StringBuilder displayDates = new StringBuilder();

				final int size = statList.size();
				for (int i = 0; i < size; i++) {
					if (i < size - 1) {
						adIds.append(statList.get(i).getAdId() + ",");
						displayCounts.append(statList.get(i).getDisplayCount()
								+ ",");
						displayDates.append(statList.get(i).getDisplayDate()
								+ ",");
					} else {
						adIds.append(statList.get(i).getAdId());
						displayCounts.append(statList.get(i).getDisplayCount());
						displayDates.append(statList.get(i).getDisplayDate());
					}
				}

				RequestParams params = new RequestParams();
				params.put("productCode", "epaper_android");
				params.put("version", PublicFunction.getVersionName(this));
				params.put("n", Device.getIMEI(this));
				params.put("adsid", adIds.toString());
				params.put("viewDate", displayDates.toString());
				params.put("viewCount", displayCounts.toString());

				HttpClient.get(
						"http://app.epaper.example/ad/adViewStat",
						params, new AsyncHttpResponseHandler() {
							public void onSuccess(String response) {
								if (response != null
										&& PublicFunction
												.isNumeric(response)) {
									// A positive numeric reply deletes exactly the records that
									// were sent. Records added while the request was pending stay
									// in the database for the next upload.
									if (Integer.parseInt(response) > 0) {
										// 数据发送成功删除数据库广告浏览的记录
										dbManager.deleteAdStatData(statList);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * 获取广告数据，无网络时读取本地缓存
	 */
	private void getAdData(final String newsDate) {

		// Online, the ad feed is fetched and cached; offline, the last cached reply is parsed
		// instead.
		if (WebUtil.isConnected(this)) {
			String version = PublicFunction.getVersionName(this);
			String IMEI = Device.getIMEI(this);
			// The template's literal placeholders IMEI, appVersion and newsDate are replaced in
			// that order with the device's values and the issue date.
			String adUrl = "http://apps.epaper.example/ad/getEpaperAd?os=android&n=IMEI&appCode=epaper_android&version=appVersion&date=newsDate";
			adUrl = adUrl.replace("IMEI", IMEI).replace("appVersion", version)
					.replace("newsDate", newsDate);
			HttpClient.get(adUrl, null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							// The reply is cached before it is checked, so an empty reply also
							// replaces the cache. An empty reply then deletes the stored opening
							// ad.
							FileIOUtil.saveFile(Main.this, "adCache", response);
							if (response != null && response.length() > 0) {
								adParse(response, newsDate);
							} else {
								FileIOUtil.deleteFile(Constant.AD_PATH
										+ "opening");
							}
						}

					});
		} else {
			String response = FileIOUtil.loadLocalFile(Main.this, "adCache");
			if (response != null && response.length() > 0) {
				adParse(response, newsDate);
			}
		}
	}

	/**
	 * 解析广告json数据
	 * 
	 * @param response
	 * @param newsDate
	 */
	private void adParse(String response, String newsDate) {
		// The screen density string selects the opening-ad image variants, which are downloaded on
		// a separate thread.
		int phoneDpi = Device.getDpi(this);
		String strDpi = PublicFunction.getDpiStr(phoneDpi);

		List<OpeningAd> oad = JsonUtil.getOpeningAd(response, strDpi);
		DownloadOpeningAdListThread downloadOpeningAdListThread = new DownloadOpeningAdListThread(
				this, oad);
		downloadOpeningAdListThread.start();

		articleImageAd = JsonUtil.getArticleAd(response);
		MyApplication.getInstance().setArticleImageAd(articleImageAd);

		articleTextAd = JsonUtil.getTextAd(response);
		MyApplication.getInstance().setArticleTextAd(articleTextAd);

		// The two save steps change the shared newspaper's list before the rebuild below, so the
		// new pager already shows article ads and whole-page ads.
		displayCommonNewsListAd(response);
		saveCategoryAdList(response, newsDate);
		saveWholePageAd(response, newsDate);

		// 如果当前显示的为报纸则刷新界面
		if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER) {
			resetNewspaperData(getNewspaperPosition(currentCategoryName));
		}

		// The insert ad comes last because its image may need a download. addInsertAd then
		// rebuilds the pager a second time.
		insertAd = JsonUtil.getInsertAd(response);
		if (insertAd != null && insertAd.getImageUrl() != null
				&& insertAd.getImageUrl().length() > 0) {
			downloadInsertAdImg(insertAd.getImageUrl());
		}
	}

	/**
	 * 普通新闻列表广告
	 * 
	 * @param adContent
	 */
	private void displayCommonNewsListAd(String adContent) {
		// The ad for a submenu is looked up with the key "group|child", and the ad for a top-level
		// menu with the group's name. The e-paper group is skipped. A found ad is stored on the
		// menu item.
		if (adContent == null || adContent.length() == 0) {
			return;
		}
		if (menuData == null || menuData.getList() == null
				|| menuData.getList().size() == 0) {
			return;
		}

		boolean refreshFragment = false;

		int size = menuData.getList().size();
		for (int i = 0; i < size; i++) {
			if (menuData.getList().get(i).getType() != MenuType.EPAPER) {
				// 二级菜单
				if (menuData.getList().get(i).getChildList() != null
						&& menuData.getList().get(i).getChildList().size() > 0) {

					int childSize = menuData.getList().get(i).getChildList()
							.size();

					for (int j = 0; j < childSize; j++) {
						String name = menuData.getList().get(i).getName()
								+ "|"
								+ menuData.getList().get(i).getChildList()
										.get(j).getName();
						ImageAd imageAd = JsonUtil.getCommonNewsListAd(
								adContent, name);
						if (imageAd != null) {
							menuData.getList().get(i).getChildList().get(j)
									.setImageAd(imageAd);
							refreshFragment = true;
						}
					}
				} else {
					// 一级菜单
					ImageAd imageAd = JsonUtil.getCommonNewsListAd(adContent,
							menuData.getList().get(i).getName());
					if (imageAd != null) {
						menuData.getList().get(i).setImageAd(imageAd);
						refreshFragment = true;
					}
				}
			}
		}

		if (refreshFragment && centerFragment != null) {
			if (menuData.getList().get(currentGroupPosition).getType() == MenuType.DEFAULT) {
			}
		}
	}

	/**
	 * 版面广告
	 * 
	 */
	private void saveWholePageAd(String adContent, String newsDate) {
		// Applies only when the loaded issue matches the ad date, so ads for another issue never
		// change it.
		if (newspaper == null || newspaper.getCategoryList() == null
				|| !newsDate.equals(newspaper.getDate())) {
			return;
		}
		List<InsertAd> wholePageAdList = JsonUtil
				.getNewspaperWholePageAdList(adContent);
		if (wholePageAdList == null || wholePageAdList.size() == 0) {
			return;
		}

		// 先移除列表中的插页广告
		newspaper.removeInsertAd();

		int count = 0;
		int size = wholePageAdList.size();
		boolean changeCategory = false;
		String category = null;
		// Taken once, before any insert. Example: with 4 categories, ads for pages 9 and 10 both
		// clamp to index 4, so the page-10 ad ends up ahead of the page-9 ad.
		int categoryListSize = newspaper.getCategoryList().size();
		for (int i = 0; i < size; i++) {
			int pageNum = wholePageAdList.get(i).getPageNum();
			// Ads already present with the same id are skipped, so repeated ad fetches never add
			// duplicate pages.
			boolean exist = newspaper.adCategoryInList(wholePageAdList.get(i)
					.getId());
			if (!exist) {
				String newsPageNum = String.valueOf(pageNum);
				// Pads the page number to two digits: 3 becomes "03" and 12 stays "12".
				if (newsPageNum.length() < 2) {
					newsPageNum = "0" + newsPageNum;
				}
				AdCategory adCategory = new AdCategory();
				adCategory.setInsertAd(wholePageAdList.get(i));
				adCategory.setName("版面" + pageNum);
				adCategory.setPageNum(newsPageNum);
				// Page numbers start at 1 while list indexes start at 0; the result is clamped to
				// the range 0 through categoryListSize.
				int position = pageNum - 1;
				if (position > categoryListSize) {
					position = categoryListSize;
				}
				if (position < 0) {
					position = 0;
				}
				newspaper.getCategoryList().add(position, adCategory);
				count++;
				// An ad on page 1 becomes the current category, so the rebuild opens on that ad
				// page when the e-paper is on screen.
				if (pageNum == 1) {
					changeCategory = true;
					category = "版面" + pageNum;
				}
			}
		}

		if (changeCategory
				&& menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER) {
			currentCategoryName = category;
		}

		// The issue file is rewritten only when at least one page was added.
		if (count > 0) {
			FileIOUtil.saveObject2File(newspaper, newspaper.getDate(),
					newspaper.getDate());
		}
	}

	/**
	 * 正文广告
	 * 
	 * @param adContent
	 * @param newsDate
	 */
	private void saveCategoryAdList(String adContent, String newsDate) {
		// Same issue guard as saveWholePageAd. For every page number listed by a category, the ads
		// for that page go to each of its articles whose page string equals it exactly.
		if (newspaper == null || newspaper.getCategoryList() == null
				|| !newsDate.equals(newspaper.getDate())) {
			return;
		}

		boolean isSave = false;

		int size = newspaper.getCategoryList().size();

		for (int i = 0; i < size; i++) {
			Category category = newspaper.getCategoryList().get(i);

			List<String> pageList = category.getPageList();

			if (pageList != null && pageList.size() > 0) {

				int pageListSize = pageList.size();

				for (int j = 0; j < pageListSize; j++) {
					String pageNumberStr = pageList.get(j);

					if (pageNumberStr != null) {
						// Page strings must be numeric; Integer.parseInt throws
						// NumberFormatException otherwise. Numbers of 0 or below are skipped.
						int pageNumber = Integer.parseInt(pageNumberStr);

						if (pageNumber > 0) {

							List<ImageAd> articeAdList = JsonUtil
									.getCategoryAdList(adContent, pageNumber);

							List<Article> articleList = category
									.getArticleList();
							if (articleList != null && articleList.size() > 0) {
								int articleListSize = articleList.size();
								for (int k = 0; k < articleListSize; k++) {
									String pageNum = articleList.get(k)
											.getPageNum();
									if (pageNum != null
											&& pageNumberStr.equals(pageNum)) {
										// A null ad list from the parser is assigned too, which
										// still marks the issue for saving.
										articleList.get(k).setAdList(
												articeAdList);
										isSave = true;
									}
								}
							}
						}
					}
				}
			}
		}

		if (isSave) {
			FileIOUtil.saveObject2File(newspaper, newspaper.getDate(),
					newspaper.getDate());
		}

	}

	/**
	 * 下载插页广告图片
	 * 
	 * @param imageUrl
	 *            插页广告图片地址
	 */
	private void downloadInsertAdImg(String imageUrl) {

		// The file name is the text after the last slash, so ".../img/ad1.png" becomes "ad1.png"
		// under the ad directory.
		final int index = imageUrl.lastIndexOf("/");
		final String fileName = imageUrl.substring(index + 1);

		boolean exist = FileIOUtil
				.fileISExists(Constant.AD_PATH + fileName);

		// An image already on disk is used at once. Otherwise it is downloaded only when online
		// and only as PNG or JPEG. Offline with no file, nothing happens.
		if (!exist) {
			if (WebUtil.isConnected(this)) {
				final String[] allowedTypes = new String[] { "image/png",
						"image/jpeg", };
				HttpClient.get(imageUrl, null, new BinaryHttpResponseHandler(
						allowedTypes) {

					@Override
					public void onSuccess(byte[] fileData) {

						// The image is saved and the page added only when the ad directory exists
						// or can be created.
						if (FileIOUtil.createADPath()) {
							String fullPath = Constant.AD_PATH + fileName;
							FileIOUtil.saveByteData2jpg(fileData, fullPath);
							addInsertAd();
						}
					}
				});
			}
		} else {
			addInsertAd();
		}

	}

	/**
	 * 插页广告
	 */
	private void addInsertAd() {

		// The old insert page is removed first, so the list never holds more than one.
		if (insertAd != null && newspaper != null) {
			newspaper.removeInsertAd();

			List<Category> categoryList = newspaper.getCategoryList();
			int index = insertAd.getPageNum();
			// pageNum is used directly as a zero-based index, unlike whole-page ads. A value past
			// the last index appends: with 5 categories, pageNum 7 becomes 5. A negative value
			// becomes 0.
			if (index > categoryList.size() - 1) {
				index = categoryList.size();
			}
			if (index < 0) {
				index = 0;
			}

			AdCategory adCategory = new AdCategory();
			adCategory.setName("插页广告");
			adCategory.setInsertAd(insertAd);
			categoryList.add(index, adCategory);

			// Sets the same list instance back on the issue.
			newspaper.setCategoryList(categoryList);

			if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER) {
				// An ad at index 0 opens the pager on the ad. Otherwise the current category is
				// found by name, which allows for the shift the insert caused.
				if (index == 0) {
					resetNewspaperData(0);
				} else {
					resetNewspaperData(getNewspaperPosition(currentCategoryName));
				}
			}
		}
	}

	/**
	 * 自动下载
	 */
	private void downloadArticle() {
		// Auto-download runs only on Wi-Fi with the setting on, an issue loaded, and no download
		// recorded for its date in the database. The issue travels to DownloadService inside the
		// intent.
		if (WebUtil.isConnected(this) && WebUtil.isWifi(this)) {
			// 允许自动下载并确保有网络才自动下载
			if (MyApplication.getInstance().isAutoDownload()
					&& newspaper != null) {
				if (!dbManager.isDownloaded(newspaper.getDate())) {
					// 未下载,开启下载服务
					Intent intent = new Intent(this, DownloadService.class);
					intent.putExtra("newspaper", newspaper);
					startService(intent);
				}
			}
		}
	}

	/**
	 * 根据报纸列表是否进行过阅读来判断是否在左菜单的报纸listview的顶部显示小圆圈
	 */
	private void checkShowNewspaperNewTips() {

		// 不包含报纸列表菜单直接退出
		if (menuData.getEpaperPosition() == -1) {
			return;
		}

		String newsDate = dbManager.getTheLatestNewspaperDate();
		if (TextUtils.isEmpty(newsDate)) {
			return;
		}

		boolean read = dbManager.isRead(newsDate);

		if (!read) {
			leftFragment.setShowNewspaperNewTips(true);
		}
	}

	/**
	 * 保存分类报纸内容
	 * 
	 * @param categoryList
	 * @param newsDate
	 */
	private void saveNewspaperData(List<Category> categoryList, String newsDate) {
		// Builds the issue file that displayNewspaperData reads right after. The new issue is
		// marked as not downloaded, and no ad pages are carried over.
		int pageCount = MyApplication.getInstance().getDBManager()
				.getNewspaperPageCount(newsDate);
		Newspaper newspaper = new Newspaper();
		newspaper.setCategoryList(categoryList);
		newspaper.setDate(newsDate);
		newspaper.setDownloaded(false);

		String coverUrl = "http://app.epaper.example/download/ipadPaper/newsDate/01_340_half-0.png";
		coverUrl = coverUrl.replace("newsDate", newsDate.replace("-", ""));

		newspaper.setCoverUrl(coverUrl);
		newspaper.setPageCount(pageCount);
		newspaper.setDataUpdated();
		FileIOUtil.saveObject2File(newspaper, newsDate, newsDate);
	}

	/**
	 * 显示分类报纸内容
	 * 
	 * @param newsDate指定特定报纸来显示
	 */
	private void displayNewspaperData(String newsDate) {
		// Reads the issue from the file named by the date in the folder of the same name, the same
		// location saveNewspaperData writes.
		Newspaper newspaper = (Newspaper) FileIOUtil.readObjectFromFile(
				newsDate, newsDate);
		if (newspaper == null) {
			showMsg("加载数据失败");
		} else {
			// Reading an issue always switches the left menu selection to the e-paper group and
			// resets the child position.
			currentGroupPosition = menuData.getEpaperPosition();
			currentChildPosition = 0;
			leftFragment.setSelectPosition(currentGroupPosition);
			Main.this.newspaper = newspaper;
			// 去掉"抢鲜报"版面
			Main.this.newspaper.removeCategory("抢鲜报");
			// 去掉"图片"版面
			Main.this.newspaper.removeCategory("图片");
			currentCategoryName = Main.this.newspaper.getCategoryList().get(0)
					.getName();
			// Opens the first remaining category after the two named categories have been removed.
			resetNewspaperData(0);
			setNewspaperRead(newsDate);

			// A stale issue is refreshed from the server, and that callback fetches ads and starts
			// the download afterwards. A fresh issue does both here.
			if (newspaper.dataNeed2Update()) {
				updateNewsPaperData(newsDate);
			} else {
				getAdData(newsDate);
				downloadArticle();
			}
		}
	}

	/**
	 * 设置报纸阅读信息,更新界面：红点
	 * 
	 * @param newsDate
	 *            指定特定报纸来更新界面
	 */
	private void setNewspaperRead(String newsDate) {

		// 缓存阅读的报纸信息
		MyApplication.getInstance().getPreferenceUtil()
				.savePreferenceStr(getString(R.string.last_reading_newspaper),
						newsDate);

		// 设置报纸已阅读标记
		dbManager.setNewspaperRead(newsDate);// 红点
		// The event label is "阅读" + date + "期", so each issue is counted separately in
		// StatService.
		StatService.onEvent(this, "readNewspaper", "阅读" + newsDate + "期");

		String latestNewspaperDate = MyApplication.getInstance()
				.getDBManager().getTheLatestNewspaperDate();
		// The dot goes off only when the issue just read is the newest one in the database;
		// reading an older issue leaves it on.
		if (latestNewspaperDate != null
				&& newsDate.equals(latestNewspaperDate)) {
			
			// 更新界面：红点
			leftFragment.setShowNewspaperNewTips(false);
		}
	}

	/**
	 * 显示左菜单选中的报纸
	 * 
	 * @param newsDate指定特定报纸来显示
	 */
	private void readNewspaper(String newsDate) {
		// 如果左菜单正在显示，则隐藏左菜单
		if (mSlidingMenu.isShowLeftView()) {
			// Called while the left menu is open, showLeftView closes it, as the other menu
			// handlers in this class rely on.
			mSlidingMenu.showLeftView();
		}

		// Reloads when the epaper group sits at position 0, when the current group is not the
		// epaper, when no issue is loaded, or when a different issue is requested. Asking again for
		// the issue already on screen changes nothing.
		if ((currentGroupPosition == 0 && menuData.getList()
				.get(currentGroupPosition).getType() == MenuType.EPAPER)
				|| menuData.getList().get(currentGroupPosition).getType() != MenuType.EPAPER
				|| (newspaper == null || !newspaper.getDate().equals(newsDate))) {

			// A cached issue file skips the network; otherwise the issue is fetched, saved and
			// then read back from the file.
			if (FileIOUtil.fileIsExists(newsDate, newsDate)) {
				// 本地有缓存相应期刊的数据
				displayNewspaperData(newsDate);
			} else {
				// 本地没缓存数据，需要从服务器中读取期刊内容
				String url = menuData.getEpaperApi();
				url = url.replace("newsDate", newsDate.replace("-", ""));
				// The progress dialog opens in onStart and closes in onFinish.
				HttpClient.get(url, null,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								showProgressDialog("正在加载数据，请稍候...");
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								showMsg("数据加载失败");
								super.onFinish();
							}

							@Override
							public void onSuccess(String response) {
								if (response != null && response.length() > 0) {
									List<Category> categoryList = JsonUtil
											.getCategoryList1(response, newsDate);
									if (categoryList != null
											&& categoryList.size() > 0) {
										// The issue is saved first because displayNewspaperData
										// reads it from disk rather than from this list.
										saveNewspaperData(categoryList,
												newsDate);
										displayNewspaperData(newsDate);
									} else {
										showMsg("数据加载失败");
									}
								} else {
									showMsg("数据加载失败");
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								closeProgressDialog();
							}
						});
			}
		}
	}

	/**
	 * menuData must be non-null with a valid currentGroupPosition. The left and right fragments
	 * are added in one transaction committed at the end.
	 */
	private void init() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.center_frame, null));
		android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		leftFragment = LeftFragment1.newInstance(menuData.getList(),
				currentGroupPosition);
		leftFragment.setChangeFragmentListener(this);
		fragmentTransaction.replace(R.id.left_frame, leftFragment);

		rightFragment = new RightFragment();
		rightFragment.setListViewItemClickListener(this);
		fragmentTransaction.replace(R.id.right_frame, rightFragment);

		// Without a restored value the group's name is the current category.
		if (currentCategoryName == null) {
			currentCategoryName = menuData.getList().get(currentGroupPosition)
					.getName();
		}

		// Link and special groups open another activity, so no fragment is added to the centre
		// frame here. Only the default branch adds a CenterFragment.
		if (menuData.getList().get(currentGroupPosition).getType() == MenuType.LINK) {
			startWebViewActivity(
					menuData.getList().get(currentGroupPosition).getLink(),
					null);
		} else if (menuData.getList().get(currentGroupPosition).getType() == MenuType.SPECIAL) {
			startSpecialActivity(menuData.getList().get(currentGroupPosition));
		} else if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER) {
			// 获取上次阅读的报纸信息
			String newsDate = MyApplication.getInstance().getPreferenceUtil()
					.getPreferenceStr(
							getString(R.string.last_reading_newspaper));
			// The newest issue in the database stands in when no issue has been read yet.
			if (TextUtils.isEmpty(newsDate)) {
				// 没有上次阅读的记录，显示最新期报纸
				newsDate = dbManager.getTheLatestNewspaperDate();
			}
			// May build and commit the NewspaperFragment at once through resetNewspaperData,
			// before this method's own transaction commits.
			readNewspaper(newsDate);
		} else {
			// Group positions count every menu item, while the pager holds only the common menus,
			// so the position is converted.
			int position = menuData
					.getPositionInCommonList(currentGroupPosition);

			centerFragment = getCenterFragment(position);
			fragmentTransaction.replace(R.id.center_frame, centerFragment);
		}

		fragmentTransaction.commit();
	}

	/**
	 * 初始化翻页监听，保存当前栏目名到currentCategoryName，翻到插页广告时记录广告展示次数
	 * 
	 */
	private void initListener(NewspaperFragment fragment) {
		// Records the shown category and position for resetNewspaperData and saved state.
		fragment.setPagerChangeListener(new PagerChangeListener() {
			public void onPageSelected(int position, String categoryName) {
				if (newspaper != null && newspaper.getCategoryList() != null) {
					currentCategoryName = categoryName;
					currentChildPosition = position;

					// Each view of the insert-ad page adds a display record for today, which
					// sendAdStatDataToServer uploads on a later launch.
					if ("插页广告".equals(categoryName) && insertAd != null) {
						dbManager.saveAdDisplayCount(insertAd.getId(),
								PublicFunction.getNowDate());
					}

					// First page: only the left menu may open; last page: only the right; middle
					// pages: neither, so swipes turn pages.
					if (newspaperFragment.isFirst()) {
						mSlidingMenu.setCanSliding(true, false);
					} else if (newspaperFragment.isEnd()) {
						mSlidingMenu.setCanSliding(false, true);
					} else {
						mSlidingMenu.setCanSliding(false, false);
					}
				}
			}
		});
	}

	/**
	 * 初始化报纸已阅读的数据
	 */
	private void initNewspaperReadData() {
		// Marks articles as read when their key appears in the issue's read list. Photo articles
		// use "photo_" plus the id, and only ids above 0, so id 42 matches "photo_42". Other
		// articles use their file name.
		if (newspaper == null || newspaper.getCategoryList() == null) {
			return;
		}
		if (newspaperHasRead == null || newspaperHasRead.getList() == null
				|| newspaperHasRead.getList().size() == 0) {
			return;
		}

		int hasReadSize = newspaperHasRead.getList().size();
		int categoryListSize = newspaper.getCategoryList().size();
		for (int i = 0; i < categoryListSize; i++) {

			Category category = newspaper.getCategoryList().get(i);
			if (category == null) {
				continue;
			}

			if (category instanceof PhotoCategory) {
				List<PhotoArticle> articleList = ((PhotoCategory) category)
						.getPhotoArticlelist();
				if (articleList == null) {
					continue;
				}
				int articleListSize = articleList.size();
				for (int j = 0; j < articleListSize; j++) {
					String fileName = null;
					if (articleList.get(j).getId() > 0) {
						fileName = "photo_" + articleList.get(j).getId();
					}
					if (fileName == null || fileName.length() == 0) {
						continue;
					}
					// Linear search of the read list for each article; the first match marks it
					// and stops.
					for (int k = 0; k < hasReadSize; k++) {
						String item = newspaperHasRead.getList()
								.get(k);
						if (fileName.equals(item)) {
							((PhotoCategory) newspaper.getCategoryList().get(i))
									.getPhotoArticlelist().get(j)
									.setHasRead(true);
							break;
						}
					}
				}
			} else {
				List<Article> articleList = category.getArticleList();
				if (articleList == null) {
					continue;
				}
				int articleListSize = articleList.size();
				for (int j = 0; j < articleListSize; j++) {
					String fileName = articleList.get(j).getFileName();
					if (fileName == null || fileName.length() == 0) {
						continue;
					}
					for (int k = 0; k < hasReadSize; k++) {
						String item = newspaperHasRead.getList()
								.get(k);
						if (fileName.equals(item)) {
							newspaper.getCategoryList().get(i)
									.getArticleList().get(j).setHasRead(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 显示左侧的菜单
	 */
	public void showLeft() {
		mSlidingMenu.showLeftView();
	}

	/**
	 * 显示右侧的菜单
	 */
	public void showRight() {
		mSlidingMenu.showRightView();
		rightFragment.setPosition(-1);
	}

	/**
	 * 获取当前版面，依据categoryName返回相应的位置
	 * 
	 * @param categoryName
	 */
	private int getNewspaperPosition(String categoryName) {
		// Returns the first category with this name. A null issue, list or name, or no match,
		// gives 0.
		if (newspaper == null || newspaper.getCategoryList() == null
				|| categoryName == null) {
			return 0;
		}
		int size = newspaper.getCategoryList().size();
		for (int i = 0; i < size; i++) {
			if (categoryName
					.equals(newspaper.getCategoryList().get(i).getName())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Back first closes whichever menu is open, and only with both closed asks to exit.
	 * Auto-repeat events from a held key are ignored.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mSlidingMenu.isShowLeftView()) {
				mSlidingMenu.showLeftView();
			} else if (mSlidingMenu.isShowRightView()) {
				mSlidingMenu.showRightView();
			} else {
				exit();
			}
		}
		return false;
	}

	/**
	 * 弹出对话框提示是否退出程序
	 */
	private void exit() {
		// Only the confirm button finishes the activity; cancel just dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确定要退出本程序吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 分享内容,分享广告图片
	 * 
	 * @param url
	 *            分享广告图片的本地路径
	 * @param link
	 *            分享广告图片的网络地址
	 */
	private void showShare(String url, final String link) {
		// Initialises ShareSDK for each share; onDestroy stops it.
		if (!WebUtil.isConnected(this)) {
			showMsg("网络不可用，请稍后重试");
			return;
		}

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		String text = "分享图片：" + "《示例财经日报》" + "图片";
		oks.setTitle(text);
		oks.setText(text);
		oks.setImagePath(url);
		oks.setImageUrl(link);
		oks.setSilent(false);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				// Email gets the title text plus a trailer and the image's web address after a
				// <br>. All other platforms keep the text set above.
				if (platform.getName().equals("Email")) {
					String text = "分享图片：" + "《示例财经日报》" + "图片 ";
					text += "（分享自示例财经日报Android版） <br>" + link;
					paramsToShare.text = text;
				} else if (platform.getName().equals("Wechat")) {
				}
			}
		});
		oks.show(this);
	}

	/**
	 * 显示正文
	 * 
	 * @param article
	 */
	private void startContentActivity(Article article, String category,
			String categoryColor, boolean allowPullToLoadArticle) {
		// The StatService label has the form "(date)(category)title".
		StatService.onEvent(this, "readArticle", "("
				+ article.getNewsDate() + ")(" + category + ")"
				+ article.getTitle());
		Intent i = new Intent(this, Content.class);

		i.putExtra("article", article);
		i.putExtra("categoryName", category);
		i.putExtra("imageAd", articleImageAd);
		i.putExtra("textAd", articleTextAd);
		i.putExtra("categoryColor", categoryColor);
		i.putExtra("allowPullToLoadArticle", allowPullToLoadArticle);
		startActivity(i);
	}

	/**
	 * 显示图片新闻
	 * 
	 * @param photoArticle
	 */
	private void startPhotoActivity(PhotoArticle photoArticle, String category) {
		StatService.onEvent(this, "readArticle", "("
				+ photoArticle.getNewsDate() + ")(" + category + ")"
				+ photoArticle.getTitle());
		Intent i = new Intent(this, Photo.class);

		i.putExtra("photoArticle", photoArticle);
		i.putExtra("newsDate", photoArticle.getNewsDate());
		startActivity(i);
	}

	/**
	 * 显示WebView
	 * 
	 * @param link
	 *            网页链接
	 * @param title
	 *            网页标题,如果为null则不传入
	 */
	private void startWebViewActivity(String link, String title) {
		// A null or empty link is ignored, so no page opens.
		if (link != null && link.length() > 0) {
			Intent i = new Intent(this, WebLink.class);

			i.putExtra("link", link);
			if (title != null) {
				i.putExtra("title", title);
			}

			startActivity(i);
		}
	}

	/**
	 * 获取CenterFragment
	 */
	private CenterFragment getCenterFragment(int currentPosition) {
		// Wraps the common menus in a temporary Menu so the pager pages through them as children.
		// A non-empty list starts the pager on a page where only the left menu may open.
		Menu m = new Menu();
		m.setChildList(menuData.getCommonList());
		CenterFragment centerFragment = CenterFragment.newInstance(m,
				currentPosition, this);
		centerFragment.setCenterFragmentListener(this);
		centerFragment.setPagerChangeListener(this);
		if (m.getChildList().size() > 0) {
			mSlidingMenu.setCanSliding(true, false);
		}
		return centerFragment;
	}

	/**
	 * 获取NewspaperFragment
	 */
	private NewspaperFragment getNewspaperFragment(String categoryName) {
		// The read list must be loaded before initNewspaperReadData, which reads newspaperHasRead.
		// This method requires a loaded issue.
		newspaperHasRead = (HasRead) FileIOUtil.readObjectFromFile(
				"hasRead", newspaper.getDate());// 读取已读内容列表
		initNewspaperReadData();

		List<String> hasReadList = newspaperHasRead == null ? null
				: newspaperHasRead.getList();

		NewspaperFragment newspaperFragment = NewspaperFragment.newInstance(
				newspaper.getCategoryList(), newspaper.getDate(), hasReadList,
				categoryName);
		newspaperFragment.setListViewItemClickListener(this);
		initListener(newspaperFragment);
		return newspaperFragment;
	}

	/**
	 * 显示专题页面
	 * 
	 * @param special
	 *            专题菜单数据
	 */
	private void startSpecialActivity(Menu special) {
		Intent intent = new Intent(this, Special.class);
		intent.putExtra("menu", special);
		startActivity(intent);
	}

	/**
	 * 显示内容实现的方法
	 */
	@Override
	public void showArticle(Article article, String category,
			String categoryColor) {
		// A tap while a menu is open only closes that menu; a second tap opens the article.
		if (mSlidingMenu.isShowLeftView()) {
			mSlidingMenu.showLeftView();
		} else if (mSlidingMenu.isShowRightView()) {
			mSlidingMenu.showRightView();
		} else {
			// Photo articles are cast to PhotoArticle and open the photo viewer, link articles
			// open the web view, and all others open Content with pull-to-load enabled.
			if (article.getType() == ArticleType.PHOTO) {
				PhotoArticle photo = (PhotoArticle) article;
				startPhotoActivity(photo, category);
			} else if (article.getType() == ArticleType.LINK) {
				startWebViewActivity(article.getLinkUrl(), null);
			} else {
				startContentActivity(article, category, categoryColor, true);
			}
		}
	}

	/**
	 * 显示广告内容实现的方法
	 */
	@Override
	public void showAd(String link) {
		if (mSlidingMenu.isShowLeftView()) {
			mSlidingMenu.showLeftView();
		} else if (mSlidingMenu.isShowRightView()) {
			mSlidingMenu.showRightView();
		} else {
			startWebViewActivity(link, null);
		}
	}

	/**
	 * 显示版面图片详情实现的方法
	 */
	@Override
	public void showCoverSlides(int position) {
		if (mSlidingMenu.isShowLeftView()) {
			mSlidingMenu.showLeftView();
		} else if (mSlidingMenu.isShowRightView()) {
			mSlidingMenu.showRightView();
		} else {
			// The whole issue is serialised into the intent along with the tapped category's name.
			String categoryName = newspaper.getCategoryList().get(position)
					.getName();
			Intent intent = new Intent(this, CoverSlides.class);
			intent.putExtra("newspaper", newspaper);
			intent.putExtra("categoryName", categoryName);
			startActivity(intent);
		}
	}

	/**
	 * 设置样式实现的方法
	 */
	@Override
	public void setStyle() {
		if (leftFragment != null) {
			leftFragment.setStyle();
		}

		if (newspaperFragment != null) {
			newspaperFragment.setStyle();
		}

		if (centerFragment != null) {
			centerFragment.setStyle();
		}
	}

	/**
	 * 分享广告实现的方法
	 */
	@Override
	public void shareAd(int position) {
		if (newspaper == null || newspaper.getCategoryList() == null
				|| newspaper.getCategoryList().size() == 0) {
			return;
		}
		String imagePath = null;
		String id = null;

		// The category at position is cast to AdCategory, so only ad pages may call this.
		AdCategory adCategory = (AdCategory) newspaper.getCategoryList().get(
				position);
		if (adCategory != null) {
			InsertAd insertAd = adCategory.getInsertAd();
			if (insertAd != null) {
				id = insertAd.getImageUrl();
				// The insert ad is shared from its downloaded file when present. A whole-page ad
				// uses a path in the image cache named by the hashCode of its URL, and that file
				// is not checked for existence.
				if ("插页广告".equals(adCategory.getName())) {
					String fileName = insertAd.getImageUrl().substring(
							insertAd.getImageUrl().lastIndexOf("/") + 1);
					if (FileIOUtil.fileISExists(Constant.AD_PATH + fileName)) {
						imagePath = Constant.AD_PATH + fileName;
					}
				} else {
					String fileName = String.valueOf(insertAd.getImageUrl()
							.hashCode());
					imagePath = Constant.IMG_CACHE_PATH + fileName;
				}
			}
		}

		if (imagePath != null) {
			showShare(imagePath, id);
		} else {
			showMsg("图片缓存不存在");
		}
	}

	/**
	 * 打开报纸列表页面
	 */
	@Override
	public void startNewspaperListActivity() {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClass(this, NewspaperList.class);
		// onActivityResult acts only when both the request code and the result code equal READ.
		startActivityForResult(intent, NewspaperListFragment.READ);
	}

	/**
	 * 显示报纸列表中选中的报纸（报纸列表以结果返回所选日期）
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NewspaperListFragment.READ && resultCode == NewspaperListFragment.READ) {
			readNewspaper(data.getStringExtra("newsDate"));
		}
	}

	@Override
	public void showLeftMenu() {
		showLeft();
	}

	@Override
	public void showRightMenu() {
		showRight();
	}

	@Override
	public void onPageSelected(int position, String categoryName) {

		// Main listens to the CenterFragment pager, which getCenterFragment set up. Edge rules
		// match the newspaper pager: first page left, last page right, otherwise neither.
		if (centerFragment.isFirst()) {
			mSlidingMenu.setCanSliding(true, false);
		} else if (centerFragment.isEnd()) {
			mSlidingMenu.setCanSliding(false, true);
		} else {
			mSlidingMenu.setCanSliding(false, false);
		}

		// Maps the category name back to its group so the left menu highlights the group that owns
		// the shown page.
		int parentPosition = menuData.getCategoryPosition(categoryName);
		leftFragment.setSelectPosition(parentPosition);
		currentCategoryName = categoryName;
	}

	@Override
	public void setCanSliding(boolean left, boolean right) {
		mSlidingMenu.setCanSliding(left, right);
	}

	@Override
	public void specialClick(Menu menu) {
		startSpecialActivity(menu);
	}

	@Override
	public void categoryClick(Menu menu, int itemPosition) {
		// Tapping the group already shown does nothing, except for the e-paper group, which always
		// opens the issue list.
		if (menuData != null) {
			if (mSlidingMenu.isShowLeftView()) {
				mSlidingMenu.showLeftView();
			}
			if (menu.getType() == MenuType.EPAPER
					|| currentGroupPosition != itemPosition) {
				// Link and special items change currentGroupPosition even though the centre frame
				// is left as it was.
				if (menu.getType() == MenuType.LINK) {
					currentGroupPosition = itemPosition;
					startWebViewActivity(menu.getLink(), null);
				} else if (menu.getType() == MenuType.SPECIAL) {
					currentGroupPosition = itemPosition;
					startSpecialActivity(menu);
				} else if (menu.getType() == MenuType.EPAPER) {
					startNewspaperListActivity();
				} else {

					currentCategoryName = menu.getName();
					leftFragment.setSelectPosition(itemPosition);
					int position = menuData
							.getPositionInCommonList(itemPosition);

					// currentGroupPosition still holds the previous group here. If that group left
					// no CenterFragment in the centre frame, a new one is built; otherwise the
					// existing pager just turns to the page.
					if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER
							|| menuData.getList().get(currentGroupPosition)
									.getType() == MenuType.LINK
							|| menuData.getList().get(currentGroupPosition)
									.getType() == MenuType.SPECIAL) {
						centerFragment = getCenterFragment(position);
						android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
								.beginTransaction();
						fragmentTransaction.replace(R.id.center_frame,
								centerFragment);
						fragmentTransaction.commit();
					} else {
						centerFragment.setPage(position);
					}
					// Updated only after the check above, which depends on the previous group.
					currentGroupPosition = itemPosition;
				}
			}
		}
	}
}
