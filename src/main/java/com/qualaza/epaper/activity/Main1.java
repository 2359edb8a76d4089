/*
 * Main screen of an e-paper reader that hosts a left menu fragment, a right user fragment and a
 * center frame holding either a newspaper pager or a common news list. onCreate picks the menu
 * data from the saved state, the launching intent or a cache file, builds the fragments in init,
 * then starts background work: ad statistics upload, push registration, version and user checks,
 * and ad loading. A newspaper issue flows from readNewspaper to a cached file or the server, then
 * through displayNewspaperData into the shared newspaper field. Ad data is parsed in adParse and
 * merged into that same newspaper's category list as extra pages. Fragment callbacks drive
 * navigation and keep currentGroupPosition and currentCategoryName in step with what is shown.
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
import com.qualaza.epaper.fragment.RightFragment;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.listener.LeftMenuListener;
import com.qualaza.epaper.listener.PagerChangeListener;
import com.qualaza.epaper.listener.RightMenuListener;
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

import java.util.List;

import org.twentyfirstsq.sdk.device.Device;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 应用程序的主界面程序
 */
public class Main1 extends BaseFragmentActivity1 implements LeftMenuListener,
	RightMenuListener, CenterFragmentListener ,PagerChangeListener{

    /** 菜单项数据 */
    private MenuList menuData;
    /**
     * Name of the category or page currently shown; it is used to rebuild the newspaper fragment
     * on the same page after data changes.
     */
    private String currentCategoryName;
    /**
     * Index into menuData's list of the group currently shown; many methods read its menu type to
     * decide whether the newspaper pager is on screen.
     */
    private int currentGroupPosition;
    /**
     * Page index last selected inside the newspaper pager.
     */
    private int currentChildPosition;
    private CenterFragment centerFragment;
    private NewspaperFragment newspaperFragment;
    private DBManager dbManager;
    /** 当前阅读的报纸 */
    private Newspaper newspaper;
    /**
     * Kept so that confirming exit can set its cancel flag and stop the opening-ad downloads.
     */
    private DownloadOpeningAdListThread downloadOpeningAdListThread;
    private ImageAd articleImageAd;
    private TextAd articleTextAd;
    private LeftFragment1 leftFragment;
    private RightFragment rightFragment;
    
    /**
     * Read markers for the current issue, loaded from the cache each time a newspaper fragment is
     * built.
     */
    private HasRead newspaperHasRead;
    /**
     * Insert ad from the latest ad response; its page number decides where it is spliced into the
     * issue.
     */
    private InsertAd insertAd;
    /**
     * Article passed in by a push intent; onResume opens it once.
     */
    private Article pushArticle;
    private String pushCatName;
    /** 推送过来的文章是否已阅读 */
    private boolean pushArticleReadFlag;
    
    /**
     * Used both as the request code and as the expected result code for the newspaper list screen.
     */
    private static final int READ_NEWSPAPER = 1;

    /**
     * Handles two app-internal broadcasts: one jumps the newspaper pager to a named category, the
     * other refreshes the user name and photo in the right menu.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    Bundle bundle = intent.getExtras();
		    if (getString(R.string.show_category_action).equals(action)) {
		    	String categoryName = bundle.getString("categoryName");
		    	// getNewspaperPosition falls back to 0 for an unknown name, so an unmatched
		    	// category opens the first page.
		    	newspaperFragment.setPage(getNewspaperPosition(categoryName));
	    	} else if (getString(R.string.user_update_photo_action).equals(action)) {
	    		String userName = bundle.getString("userName");
	    		String photoUrl = bundle.getString("photoUrl");
	    		rightFragment.updateUserInfo(userName, photoUrl);
	    	}
		}
	    
	};

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The database manager has to be set before init and checkShowNewspaperNewTips, which both
	// query it.
	dbManager = MyApplication.getInstance().getDBManager();
	// Registered before any fragment exists; onDestroy unregisters it.
	regReceiver();
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    pushArticle = (Article) bundle.getSerializable("article");
	    pushCatName = bundle.getString("categoryName");
	    // A push intent carries an article, so the menu comes from the cache file; without one the
	    // menu list is taken from the intent.
	    if (pushArticle == null) {
		menuData = (MenuList) (bundle).getSerializable("menuData");
		downloadArticle();
	    } else {
		menuData = (MenuList) FileIOUtil
			.readObjectFromFile(MenuList.CACHE_FILE_PATH);
		// Cleared here so onResume knows the pushed article still has to be opened.
		pushArticleReadFlag = false;
	    }
	} else {
	    menuData = (MenuList) FileIOUtil
		    .readObjectFromFile(MenuList.CACHE_FILE_PATH);
	}
	// A restored state wins over the intent and cache values read above, since it overwrites
	// menuData and the positions.
	if (savedInstanceState != null) {
	    currentCategoryName = savedInstanceState
		    .getString("currentCategoryName");
	    currentGroupPosition = savedInstanceState
		    .getInt("currentGroupPosition");
	    currentChildPosition = savedInstanceState
		    .getInt("currentChildPosition");
	    menuData = (MenuList) savedInstanceState.getSerializable("menuData");
	    centerFragment = (CenterFragment) getSupportFragmentManager()
	    	.getFragment(savedInstanceState, "centerFragment");
	}
	// Everything after init relies on the fragments it creates, for example leftFragment in
	// checkShowNewspaperNewTips.
	init();
	checkShowNewspaperNewTips();
	sendAdStatDataToServer();
	startPushService();
	MyApplication.getInstance().setMainActivityCreatedFlag(true);
	AppUpdate.checkVersion(this);
	updateUserInfo();
	// Ads are requested for today's date unless the current group is the newspaper and a last-read
	// date is stored, so ads match the issue on screen.
	String newsDate = PublicFunction.getNowDate();
	if ((menuData != null) && (menuData.getList() != null)
		&& (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER)) {
	    String lastReadingNewsDate = MyApplication.getInstance()
		    .getPreferenceUtil().getPreferenceStr(
			    getString(R.string.last_reading_newspaper));
	    if (!TextUtils.isEmpty(lastReadingNewsDate)) {
		newsDate = lastReadingNewsDate;
	    }
	}
	// Each later ad step only touches the newspaper when this date equals the loaded issue's date.
	getAdData(newsDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The newspaper list screen answers with the same code and puts the chosen date in the
        // newsDate extra.
        if (requestCode == READ_NEWSPAPER && resultCode == READ_NEWSPAPER) {
            String newsDate = data.getStringExtra("newsDate");
            readNewspaper(newsDate);
        }
    }

    /**
     * Stores the current category, positions and menu list so onCreate and onRestoreInstanceState
     * can rebuild the same screen.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
	savedInstanceState.putString("currentCategoryName",
		currentCategoryName);
	savedInstanceState.putInt("currentGroupPosition", currentGroupPosition);
	savedInstanceState.putInt("currentChildPosition", currentChildPosition);
	savedInstanceState.putSerializable("menuData", menuData);
	super.onSaveInstanceState(savedInstanceState);
	 
    }

    /**
     * 得到上次关闭时保存的数据.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
	// Reads the same keys as onSaveInstanceState; fields set here are used by later callbacks, not
	// by init, which has already run.
	super.onRestoreInstanceState(savedInstanceState);
	currentCategoryName = savedInstanceState
		.getString("currentCategoryName");
	currentGroupPosition = savedInstanceState
		.getInt("currentGroupPosition");
	currentChildPosition = savedInstanceState
		.getInt("currentChildPosition");
	menuData = (MenuList) savedInstanceState.getSerializable("menuData");
    }

    protected void onPause() {
	StatService.onPause(this);
	super.onPause();
    }

    protected void onResume() {
    	StatService.onResume(this);
	// The flag stops a push article from opening again each time the activity resumes.
	if (pushArticle != null && !pushArticleReadFlag) {
	    startContentActivity(pushArticle, pushCatName, null, false);
	    pushArticleReadFlag = true;
	}
	// Runs on every resume, but checkNewspaperList itself limits how often the server is asked.
	checkNewspaperList();
	super.onResume();
    }

    protected void onDestroy() {
	ShareSDK.stopSDK(this); 
	// Pairs with regReceiver in onCreate; the flag tells the application the main screen is gone.
	unregisterReceiver(broadcastReceiver);
	MyApplication.getInstance().setMainActivityCreatedFlag(false);
	super.onDestroy();
    }
    
    /**
     * Refreshes the stored profile of a logged-in user. Any empty, unparsable or non-User reply
     * logs the user out and resets the right menu, so a rejected session ends locally too.
     */
    private void updateUserInfo() {
    	if (MyApplication.getInstance().isLogin()) {
    		RequestParams params = new RequestParams();
    		params.put("dosubmit", "1");
    		// The session id currently held by the application authenticates the request.
    		params.put("sid", MyApplication.getInstance().getUserInfo().getSid());
    		HttpClient.post(
    				"http://apps.newsapp.example/user/userinfo",
    				params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					if (null != response&& response.length() > 0) {
						Object result = JsonUtil.getUserInfo(response);
						if (null != result) {
							if (result instanceof User) {
								saveUserInfo((User) result);
							} else {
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
    			
    		});
    	}
    }
    
    /**
     * Stores the user as login info first, then clears the session id on the object before it is
     * written to the cache file, and finally refreshes the right menu.
     */
    private void saveUserInfo(User user) {
    	MyApplication.getInstance().setLoginInfo(user);
    	user.setSid(null);
    	FileIOUtil.saveObject2File(user, User.CACHE_FILE_PATH);
    	rightFragment.updateUserInfo(user.getUserName(), user.getPhotoUrl());
    }

    /**
     * 注册广播接收器
     */
    private void regReceiver() {
    	// Both actions come from string resources, so senders must use the same resource values.
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(getString(R.string.show_category_action));
    	filter.addAction(getString(R.string.user_update_photo_action));
    	registerReceiver(broadcastReceiver, filter);
    }
    
    /**
     * 启动推送服务
     */
    private void startPushService() {
	// Registration is skipped when the push helper reports an existing binding; the API key is
	// read from the app's metadata.
	if (!Utils.hasBind(getApplicationContext())) {
	    PushManager.startWork(getApplicationContext(),
		    0, Utils.getMetaValue(
			    this, "api_key"));
	}
    }

    /**
     * 更新报纸版面数据
     */
    private void updateNewsPaperData(final String newsDate) {
		// Refreshes the issue only if it is still the one on screen and the device is online. The
		// reply replaces the text categories while ad categories already present keep their
		// indexes, then the result is cached, redisplayed, and ads and article download are
		// redone.
		if ((newspaper != null) && (newspaper.getDate().equals(newsDate))
				&& WebUtil.isConnected(this)) {
	    	// Dashes are removed from the date before it replaces the newsDate placeholder in the
	    	// menu's e-paper API template.
	    	String url = menuData.getEpaperApi().replace("newsDate",
		    newsDate.replace("-", ""));
			HttpClient.get(url, null,
			new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					if (null != result && result.length() > 0) {
						List<Category> tempList = JsonUtil.getCategoryList1(
								result, newsDate);
						if (tempList != null
								&& tempList.size() > 0
								&& newsDate.equals(newspaper.getDate())) {
							if (newspaper.getCategoryList() != null) {
								int count = newspaper.getCategoryList().size();
								// 广告栏目不进行更新
								for (int i = 0; i < count; i++) {
									// Ad pages are reinserted at their old index; when that index
									// lies past the end of the new list the ad is appended.
									if (newspaper.getCategoryList().get(i) instanceof AdCategory) {
										if (i > tempList.size()) {
											i = tempList.size();
										}
										tempList.add(i, newspaper
												.getCategoryList().get(i));
									}
								}
							}
							// The page count comes from the database record for this date.
							int pageCount = MyApplication.getInstance()
									.getDBManager().getNewspaperPageCount(
											newsDate);
							Newspaper tempNewspaper = new Newspaper();
							tempNewspaper.setCategoryList(tempList);
							tempNewspaper.setDate(newsDate);
							// The cover URL is built the same way as in saveNewspaperData: the
							// dash-free date fills the placeholder.
							String coverUrl = "http://app.newsapp.example/download/ipadPaper/newsDate/01_340_half-0.png"
									.replace("newsDate", newsDate.replace("-",
											""));
							tempNewspaper.setCoverUrl(coverUrl);
							tempNewspaper.setPageCount(pageCount);
							// Marks the data as freshly updated, which dataNeed2Update later
							// consults.
							tempNewspaper.setDataUpdated();
							FileIOUtil.saveObject2File(tempNewspaper, newsDate,
									newsDate);
							newspaper = tempNewspaper;
							if (menuData.getList().get(currentGroupPosition)
									.getType() == MenuType.EPAPER) {
								// Only redraws when the newspaper is the group on screen, keeping
								// the user on the same category by name.
								resetNewspaperData(getNewspaperPosition(currentCategoryName));
							}
							getAdData(newsDate);
							downloadArticle();
						}
					}
				}
			});
		}
    }

    /**
     * 检测报纸列表是否需要更新
     */
    private void checkNewspaperList() {
    	// Needs a connection, a newspaper entry in the menu (position not -1) and the
    	// application's own timing check before it asks the server.
    	if (WebUtil.isConnected(this) && (menuData.getEpaperPosition() != -1)
    			&& (MyApplication.getInstance().newspaperListNeed2Update())) {
    		final String latestNewspaperDate = dbManager
    			.getTheLatestNewspaperDate();
    		final String nowDate = PublicFunction.getNowDate();
    		// Skips the request when the newest stored issue already has today's date.
    		if (latestNewspaperDate == null
    				|| !nowDate.equals(latestNewspaperDate)) {
			HttpClient.get("http://app.newsapp.example/json/ipadPaper/paperList_mobile.json", null,
				new AsyncHttpResponseHandler() {

		    	    @Override
		    	    public void onSuccess(String result) {
						if (null != result && result.length() > 0) {
			    	    	List<Newspaper> newspaperList = JsonUtil
			    	    		.getNewspaperList(result,
			    	    				latestNewspaperDate);
			    	    	// The parser receives the latest stored date, and every issue it
			    	    	// returns is saved to the database.
			    	    	dbManager.saveNewspaper(newspaperList);
			    	    	MyApplication.getInstance().updateGetNewspaperListTime();
			    	    	// 是否显示“已订报纸”后的新按钮提示
			    	    	if (newspaperList != null && newspaperList.size() > 0) {
			    	    		// Any returned issue turns on the "new" marker beside the
			    	    		// subscribed newspapers entry.
			    	    		leftFragment.setShowNewspaperNewTips(true);
			    	    	}
						}
	    	    }
	    	});
    		}
    	}
    }

    /**
     * 重设当前报纸的数据，并显示在界面上
     */
    private void resetNewspaperData(int position) {
		if (newspaper != null) {
			currentCategoryName = newspaper.getCategoryList().get(position).getName();
			newspaperFragment = getNewspaperFragment(currentCategoryName);
			getSupportFragmentManager().beginTransaction()
					.commitAllowingStateLoss();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.center_frame, newspaperFragment)
					.commit();
			// The page is set on the new fragment right after the replace transaction is
			// committed.
			newspaperFragment.setPage(position);
		}
    }
    
    /**
     * 将广告曝光统计信息发送到服务器
     */
    private void sendAdStatDataToServer() {
	if (WebUtil.isConnected(this)) {
	    final List<AdStatData> statList = dbManager.getAdStatData();
	    if (statList != null && statList.size() > 0) {
		StringBuilder adIds = new StringBuilder();
		StringBuilder displayCounts = new StringBuilder();
		StringBuilder displayDates = new StringBuilder();
		int records = statList.size();
		for (int i=0; i<records; i++) {
		    // The comma is added after every item except the last, so no trailing separator is
		    // sent.
		    if (i<records-1) {
			adIds.append(statList.get(i).getAdId()+",");
			displayCounts.append(statList.get(i).getDisplayCount()+",");
			displayDates.append(statList.get(i).getDisplayDate()+",");
		    } else {
			adIds.append(statList.get(i).getAdId());
			displayCounts.append(statList.get(i).getDisplayCount());
			displayDates.append(statList.get(i).getDisplayDate());
		    }
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("productCode", "epaper_android");
		requestParams.put("version", PublicFunction.getVersionName(this));
		// The device IMEI identifies the device to the statistics service.
		requestParams.put("n", Device.getIMEI(this));
		requestParams.put("adsid", adIds.toString());
		requestParams.put("viewDate", displayDates.toString());
		requestParams.put("viewCount", displayCounts.toString());
		HttpClient.get("http://app.newsapp.example/ad/adViewStat", requestParams,
			new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(String result) {
			if (result != null 
				&& PublicFunction.isNumeric(result)
				&& Integer.parseInt(result) > 0) {
			    // Deletes exactly the list that was sent, so records written during the request
			    // stay stored.
			    dbManager.deleteAdStatData(statList);
			}
		    }
		});
	    }
	}
    }

    /**
     * 获取头版，文章页等广告数据
     */
    private void getAdData(final String newsDate) {
    	if (WebUtil.isConnected(this)) {
    		String versionName = PublicFunction.getVersionName(this);
    		String IMEI = Device.getIMEI(this);
    		// Each placeholder word in the template is replaced by the device IMEI, the app
    		// version name and the issue date.
    		String url = "http://apps.newsapp.example/ad/getEpaperAd?os=android&n=IMEI&appCode=epaper_android&version=appVersion&date=newsDate"
    			.replace("IMEI", IMEI).replace(
    			"appVersion", versionName).replace("newsDate", newsDate);
			HttpClient.get(url, null,
	    	    new AsyncHttpResponseHandler() {

	    	    @Override
	    	    public void onSuccess(String result) {
					FileIOUtil
						.saveFile(Main1.this, "adCache", result);
					if (result != null && result.length() > 0) {
						adParse(result, newsDate);
					} else {
					FileIOUtil.deleteFile(Constant.AD_PATH + "opening");
				}
	    	    }
	    	});
    	} else {
		    	String adContent = FileIOUtil.loadLocalFile(this, "adCache");
		    	if (adContent != null && adContent.length() > 0) {
		    		adParse(adContent, newsDate);
		    	}
	    }
    }
    
    /**
     * 解析广告数据
     * @param result 广告列表数据
     * @param newsDate 更新广告的报纸日期 
     */
    private void adParse(String result, String newsDate) {
		int dpi = Device.getDpi(this);
		// The screen density picks which size of opening ad image the parser returns.
		String dpiStr = PublicFunction.getDpiStr(dpi);
		List<OpeningAd> openingAdList = JsonUtil.getOpeningAd(result,
			dpiStr);
		downloadOpeningAdListThread = new DownloadOpeningAdListThread(
			Main1.this, openingAdList);
		downloadOpeningAdListThread.start();
	
		articleImageAd = JsonUtil.getArticleAd(result);
		MyApplication.getInstance().setArticleImageAd(articleImageAd);
		articleTextAd = JsonUtil.getTextAd(result);
		MyApplication.getInstance().setArticleTextAd(articleTextAd);
		displayCommonNewsListAd(result);
		saveCategoryAdList(result, newsDate);
		saveWholePageAd(result, newsDate);
		// Only redraws the pager when the newspaper is on screen and both the fragment and the
		// issue exist.
		if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER
				&& newspaperFragment != null && newspaper != null) {
			newspaperFragment.insertWholePageAd(
					newspaper.getCategoryList(), currentCategoryName);
		}
		// 插页广告
		insertAd = JsonUtil.getInsertAd(result);
		if (insertAd != null && insertAd.getImageUrl() != null
			&& insertAd.getImageUrl().length() > 0) {
		    // The insert ad is added to the issue only after its image is stored, inside
		    // downloadInsertAdImg.
		    downloadInsertAdImg(insertAd.getImageUrl());
		}
    }

    /**
     * 在"要闻"/"沪闻"..列表上显示广告图片
     */
    private void displayCommonNewsListAd(final String result) {
	// An empty reply or an empty menu leaves existing ads untouched.
	if (result == null || result.length() == 0) {
	    return;
	}
	if (menuData == null || menuData.getList() == null 
		|| menuData.getList().size() == 0) {
	    return;
	}
	boolean value = false;
	int count = menuData.getList().size();
	for (int i=0; i<count; i++) {
	    // 报纸栏目不显示新闻列表广告图片
	    if (menuData.getList().get(i).getType() == MenuType.EPAPER) {
		// Newspaper groups never get list ads.
		continue;
	    }

	    if (menuData.getList().get(i).getChildList() != null
		&& menuData.getList().get(i).getChildList().size() > 0) {
		int subcount = menuData.getList().get(i).getChildList().size();
		for (int j = 0; j < subcount; j++) {
		    String keyName = menuData.getList().get(i).getName() + "|"
			+ menuData.getList().get(i).getChildList().get(j).getName();
		    ImageAd imageAd = JsonUtil.getCommonNewsListAd(result, keyName);
		    if (imageAd != null) {
			menuData.getList().get(i).getChildList().get(j).setImageAd(imageAd);
			value = true;
		    }
		}
	    } else {
		
		ImageAd imageAd = JsonUtil.getCommonNewsListAd(result,
			menuData.getList().get(i).getName());
		if (imageAd != null) {
		    menuData.getList().get(i).setImageAd(imageAd);
		    value = true;
		}
	    }
	}

	// The list is refreshed only when some ad was found and the current group is a common list,
	// not the newspaper, a link or a special entry.
	MenuType menuType = menuData.getList().get(currentGroupPosition).getType();
	// 如果当前显示的新闻列表广告值改变了，刷新一下显示
	if (value && centerFragment != null 
		&& menuType != MenuType.EPAPER && menuType != MenuType.LINK
		&& menuType != MenuType.SPECIAL) {
	    Menu menu = new Menu();
	    menu.setChildList(menuData.getCommonList());
	    // The common list has no newspaper, link or special entries, so the group index must be
	    // mapped to its position in that list.
	    int realPostion = menuData.getPositionInCommonList(currentGroupPosition);
	    centerFragment.refreshData(menu, realPostion);
	}

	
    }
    
    /**
     * 将整版广告的绘制位置保存到数据中
     */
    private void saveWholePageAd(String result, String newsDate) {
		if (newspaper != null && newspaper.getCategoryList() != null
			&& newsDate.equals(newspaper.getDate())) {
		    	List<InsertAd> wholePageAdList = JsonUtil.getNewspaperWholePageAdList(result);
			if (wholePageAdList == null || wholePageAdList.size() == 0) {
			    return;
			}
			// Any insert ad is removed from the list first, so later splices start from the plain
			// list.
			newspaper.removeInsertAd();
			int adCount = 0;
			String categoryName = null;
			boolean adIsFirstPage = false;
			int wholePageAdSize = wholePageAdList.size();
			int categoryListSize = newspaper.getCategoryList().size();
			for (int i = 0; i < wholePageAdSize; i++) {
			    	int pageNum = wholePageAdList.get(i).getPageNum();
				// 广告列表中没有该广告的数据，才进行插入
				if (!newspaper.adCategoryInList(wholePageAdList.get(i).getId())) {
				    	String pageNumStr = String.valueOf(pageNum);
					if (pageNumStr.length() < 2) {
					    pageNumStr = "0" + pageNumStr;
					}
					AdCategory adCategory = new AdCategory();
					adCategory.setInsertAd(wholePageAdList.get(i));
					adCategory.setName("版面"+pageNum);
					adCategory.setPageNum(pageNumStr);
					int adPosition = pageNum - 1;
					// The clamp uses the size taken before the loop; for example page 12 in a
					// 5-entry list goes to index 5.
					if (adPosition > categoryListSize) {
					    adPosition = categoryListSize;
					}
					if (adPosition < 0) {
					    adPosition = 0;
					}
					newspaper.getCategoryList().add(adPosition, adCategory);
					adCount++;
					if (pageNum == 1) {
					    adIsFirstPage = true;
					    categoryName = "版面" + pageNum;
					}
				}
			}
			// When an ad lands on page one and the newspaper is showing, it becomes the current
			// category so the view opens on it.
			if (adIsFirstPage && (menuData.getList().get(currentGroupPosition).getType() 
				== MenuType.EPAPER)) {
			    	currentCategoryName = categoryName;
			}
			// 如果新增了广告，则将其保存到缓存中
			if (adCount > 0) {
				FileIOUtil.saveObject2File(newspaper,
				newspaper.getDate(), newspaper.getDate());
			}
		}
    }

    /**
     * 将分类广告的绘制位置保存到数据中
     */
    private void saveCategoryAdList(final String result, final String newsDate) {
	if (newspaper != null && newspaper.getCategoryList() != null 
			&& newsDate.equals(newspaper.getDate())) {
	    boolean needSave2File = false;
	    int categoryListSize = newspaper.getCategoryList().size();
	    for (int j = 0; j < categoryListSize; j++) {
		Category cat = newspaper.getCategoryList().get(j);
		List<String> pageList = cat.getPageList();
		if (pageList != null && pageList.size() > 0) {
		    int pageListSize = pageList.size();
		    for (int i = 0; i < pageListSize; i++) {
			String pageNum = pageList.get(i);
			if (pageNum != null) {
			    int pageNumInt = Integer.parseInt(pageNum);
			    // Page numbers of 0 or below get no ads.
			    if (pageNumInt > 0) {
				List<ImageAd> categoryAdList = JsonUtil
					.getCategoryAdList(result, pageNumInt);
				List<Article> articleList = cat.getArticleList();
				if (articleList != null && articleList.size() > 0) {
				    int articleSize = articleList.size();
				    for (int k = 0; k < articleSize; k++) {
					String articlePageNum = articleList
						.get(k).getPageNum();
					if (articlePageNum != null
						&& pageNum.equals(articlePageNum)) {
					    articleList.get(k).setAdList(
						    categoryAdList);
					    needSave2File = true;
					}
				    }
				}
			    }
			}
		    }
		}
	    }
	    // The issue cache is rewritten only if at least one article received an ad list.
	    if (needSave2File) {
		FileIOUtil.saveObject2File(newspaper, newspaper.getDate(),
			newspaper.getDate());
	    }
	}
    }

    /**
     * 下载插页广告图片
     */
    private void downloadInsertAdImg(final String imgUrl) {
    	// The local file name is the part of the URL after its last slash; for example an URL
    	// ending in "/img/ad.png" gives "ad.png".
    	final String fileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
    	// A stored image skips the download and goes straight to placing the ad.
    	if (!FileIOUtil.fileISExists(Constant.AD_PATH + fileName)) {
	    if (WebUtil.isConnected(this)) {
	    	// Only PNG and JPEG replies are accepted by the binary handler.
	    	String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
			HttpClient.get(imgUrl, null,
		    new BinaryHttpResponseHandler(allowedContentTypes) {

		    @Override
		    public void onSuccess(byte[] binaryData) {
				// The ad folder has to exist before the bytes are written; the ad is placed only
				// after a successful write.
				if (FileIOUtil.createADPath()) {
					FileIOUtil.saveByteData2jpg(binaryData, Constant.AD_PATH
						+ fileName);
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
     * 将插页广告添加到插页中，并显示
     */
    private void addInsertAd() {
		if (insertAd != null && newspaper != null) {
			newspaper.removeInsertAd();
			List<Category> categoryList = newspaper.getCategoryList();
			int adPosition = insertAd.getPageNum();
			if (adPosition > categoryList.size() - 1) {
				adPosition = categoryList.size();
			}
			if (adPosition < 0) {
				adPosition = 0;
			}
			AdCategory adCategory = new AdCategory();
			adCategory.setName("插页广告");
			adCategory.setInsertAd(insertAd);
			// 将插页广告添加到版面中
			categoryList.add(adPosition, adCategory);
			newspaper.setCategoryList(categoryList);
			if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER) {
				// An insert ad at the front becomes the current category so the pager opens on it.
				if (adPosition == 0) {
				    currentCategoryName = "插页广告";
				}
				// Runs only when the newspaper group is showing, so newspaperFragment has already
				// been built at that point.
				newspaperFragment.insertWholePageAd(
					newspaper.getCategoryList(), currentCategoryName);
			}
		}
    }
    
    /**
     * 下载文章，当以下条件都满足时，下载文章数据：
     * 已打开自动下载开关
     * 当前报纸未下载
     * 当前已连接网络，且网络类型为WIFI
     */
    private void downloadArticle() {
    	 // The issue is handed to DownloadService only when every listed condition holds.
    	 if (WebUtil.isConnected(this) && WebUtil.isWifi(this) 
    		 && MyApplication.getInstance().isAutoDownload() 
    		 	&& newspaper != null && !dbManager.isDownloaded(newspaper.getDate())) {
    	     	// 启动服务
    		    Intent intent = new Intent(this, DownloadService.class);
    		    intent.putExtra("newspaper", newspaper);
    		    startService(intent);
    		}
    }
    
    /**
     * 是否显示“已订报纸后的新提示”，如果已阅读最近一期报纸，就不需要显示
     */
    private void checkShowNewspaperNewTips() {
		// The check needs a newspaper entry in the menu and a stored latest issue.
		if (menuData.getEpaperPosition() != -1) {
	    	String newsDate = dbManager.getTheLatestNewspaperDate();
	    	if (!TextUtils.isEmpty(newsDate)) {
		    	boolean hasRead = dbManager.isRead(newsDate);
		    	// An unread newest issue turns on the marker in the left menu.
		    	if (!hasRead) {
		    		leftFragment.setShowNewspaperNewTips(true);
		    	}
	    	}
	    }
    }
    
    /**
     * 保存报纸数据到本地缓存
     */
    private void saveNewspaperData(final List<Category> list, final String newsDate) {
		int pageCount = MyApplication.getInstance().getDBManager()
			.getNewspaperPageCount(newsDate);
		Newspaper newspaper = new Newspaper();
		newspaper.setCategoryList(list);
		newspaper.setDate(newsDate);
		newspaper.setDownloaded(false);
		String coverUrl = "http://app.newsapp.example/download/ipadPaper/newsDate/01_340_half-0.png".replace(
			"newsDate", newsDate.replace("-", ""));
		newspaper.setCoverUrl(coverUrl);
		newspaper.setPageCount(pageCount);
		newspaper.setDataUpdated();
		FileIOUtil.saveObject2File(newspaper, newsDate, newsDate);
    }
    
    /**
     * 显示报纸数据
     * @param newsDate 日期
     */
    private void displayNewspaperData(String newsDate) {
		Newspaper newspaper = (Newspaper) FileIOUtil
			.readObjectFromFile(newsDate, newsDate);
		if (newspaper == null) {
	    	// A missing or unreadable cache file only shows a message and keeps the current
	    	// screen.
	    	showMsg("加载数据失败");
		} else {
			currentGroupPosition = menuData.getEpaperPosition();
			currentChildPosition = 0;
			leftFragment.setSelectPosition(currentGroupPosition);
			this.newspaper = newspaper;
			// 去掉“抢鲜报”后，需要重新设置起始版面
			this.newspaper.removeCategory("抢鲜报");
			this.newspaper.removeCategory("图片");
			currentCategoryName = this.newspaper.getCategoryList().get(0)
				.getName();
			resetNewspaperData(0);
			// Marking the issue read also saves it as the last-read date that init and onCreate
			// fall back on.
			setNewspaperRead(newsDate);
			if (this.newspaper.dataNeed2Update()) {
				// The refresh reloads ads and articles itself, so the else branch avoids doing
				// that work twice.
				updateNewsPaperData(newsDate);
			} else {
				getAdData(newsDate);
				downloadArticle();
			}
		}
    }

    /**
     * 将报纸设置为已读状态，并保存当前阅读的报纸日期
     * @param newsDate 报纸日期
     */
    private void setNewspaperRead(String newsDate) {
	// 保存当前阅读的报纸日期
	MyApplication.getInstance().getPreferenceUtil().savePreferenceStr(
			getString(R.string.last_reading_newspaper), newsDate);
	dbManager.setNewspaperRead(newsDate);
	//百度事件跟踪,阅读报纸
	StatService.onEvent(this, "readNewspaper", "阅读" + newsDate + "期");
	String theLatestDate = MyApplication.getInstance().getDBManager()
		.getTheLatestNewspaperDate();
	// The left menu marker is cleared only when the issue just read is the newest one stored.
	if (theLatestDate != null && newsDate.equals(theLatestDate)) {
    		leftFragment.setShowNewspaperNewTips(false);
	}
    }
    
    /**
     * @param newsDate 需要阅读的日期
     */
    private void readNewspaper(final String newsDate) {
	if (this.getSlidingMenu().isMenuShowing()) {
	    this.getSlidingMenu().toggle();
	}
	if ((currentGroupPosition == 0
			&& menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER)
		|| (menuData.getList().get(currentGroupPosition).getType() != MenuType.EPAPER)
		|| (newspaper == null || !newspaper.getDate().equals(newsDate))) {
	    // The cache is looked up by the date used as both path parts, matching how
	    // saveNewspaperData writes it.
	    if (FileIOUtil.fileIsExists(newsDate, newsDate)) {
			displayNewspaperData(newsDate);
	    } else {
		String url = menuData.getEpaperApi().replace("newsDate",
			newsDate.replace("-", ""));
			HttpClient.get(url, null,
		    	new AsyncHttpResponseHandler() {

		    @Override
		    public void onStart() {
				super.onStart();
				showProgressDialog("正在加载数据，请稍候...");
		    }

		    @Override
		    public void onSuccess(String result) {
				if (null != result && result.length() > 0) {
			    	List<Category> list = JsonUtil.getCategoryList1(
			    	    result, newsDate);
			    	// An empty parsed list counts as a failure and nothing is saved.
			    	if (list == null || list.size() <= 0) {
			    		showMsg("数据加载失败");
			    	    } else {
			    		saveNewspaperData(list, newsDate);
			    		displayNewspaperData(newsDate);
			    	}
				} else {
			    	showMsg("数据加载失败");
				}
		    }

		    @Override
		    public void onFailure(Throwable error, String result) {
				showMsg("数据加载失败");
				super.onFinish();
		    }

		    @Override
		    public void onFinish() {
				super.onFinish();
				// The progress dialog opened in onStart is closed once the request finishes.
				closeProgressDialog();
		    }
		});
	    }
	} 
    }
    
    /**
     * Builds the two side menus and then the center content. menuData and currentGroupPosition
     * must already be set, because both menus and the choice of center fragment read them.
     */
    private void init() {
	setContentView(R.layout.center_frame);
	setBehindContentView(R.layout.left_frame);
	leftFragment = LeftFragment1.newInstance(menuData.getList(),
		currentGroupPosition);
	leftFragment
		.setChangeFragmentListener(this);
	getSupportFragmentManager().beginTransaction()
		.replace(R.id.left_frame, leftFragment).commit();
	
	rightFragment = new RightFragment();
	rightFragment.setListViewItemClickListener(this);
	getSupportFragmentManager().beginTransaction()
		.replace(R.id.right_frame, rightFragment).commit();

	// Without a restored category name, the current group's name is used.
	if (currentCategoryName == null) {
	    currentCategoryName = menuData.getList().get(currentGroupPosition).getName();
	}
	
	// 显示当前栏目
	if (menuData.getList().get(currentGroupPosition).getType() == MenuType.EPAPER) {
	    String newsDate = MyApplication.getInstance().getPreferenceUtil()
			.getPreferenceStr(
			    getString(R.string.last_reading_newspaper));
	    // Without a last-read date, the newest stored issue is opened.
	    if (TextUtils.isEmpty(newsDate)) {
	    	newsDate = dbManager.getTheLatestNewspaperDate();
	    }
	    readNewspaper(newsDate);
	} else {
	    // The common list uses its own positions, so the group index is converted first.
	    centerFragment = getCenterFragment(menuData.getPositionInCommonList(currentGroupPosition));
	    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.center_frame, centerFragment).commit();
	}
    }

    /**
     * Attaches a pager listener to a newspaper fragment that records the selected page and
     * category. Each time the insert ad page is shown, one impression is saved for its id on
     * today's date; sendAdStatDataToServer later uploads these.
     */
    private void initListener(NewspaperFragment fragment) {
	fragment
		.setPagerChangeListener(new PagerChangeListener() {

		    @Override
		    public void onPageSelected(int position, String categoryName) {
			// Selections are ignored while no issue with categories is loaded.
			if (newspaper != null && newspaper.getCategoryList() != null) {
			   currentCategoryName = categoryName;
			   currentChildPosition = position;
			   // 如果显示的是插页广告，则增加数据统计中该广告的曝光次数
			   if ("插页广告".equals(categoryName)) {
			       if (insertAd != null) {
					dbManager.saveAdDisplayCount(
					   insertAd.getId(), PublicFunction.getNowDate());
			       }
			    }
			}
		    }
		});
    }

    /**
     * 将报纸阅读数据初始化
     */
    private void initNewspaperReadData() {
	// Returns without change when either the issue or the read list is missing or empty.
	if (newspaper == null || newspaper.getCategoryList() == null) {
	    return;
	}
	if (newspaperHasRead == null || newspaperHasRead.getList() == null
		|| newspaperHasRead.getList().size() == 0) {
	    return;
	}

	int hasReadSize = newspaperHasRead.getList().size();
	int categorySize = newspaper.getCategoryList().size();
	for (int j = 0; j < categorySize; j++) {
	    Category cat = newspaper.getCategoryList().get(j);
	    if (cat != null) {
			if (cat instanceof PhotoCategory) {
			    List<PhotoArticle> photoArticleList = ((PhotoCategory) cat)
				    .getPhotoArticlelist();
			    if (photoArticleList != null) {
	
					int size = photoArticleList.size();
					for (int i = 0; i < size; i++) {
					    String fileName = null;
					    if (photoArticleList.get(i).getId() > 0) {
							fileName = "photo_" + photoArticleList.get(i).getId();
					    }
						if (fileName != null && fileName.length() != 0) {
						    for (int k = 0; k < hasReadSize; k++) {
								if (fileName.equals(newspaperHasRead.getList().get(k))) {
								    ((PhotoCategory) newspaper.getCategoryList().get(j))
									    .getPhotoArticlelist().get(i)
									    .setHasRead(true);
								    // One match is enough, so the inner search stops at the first
								    // equal key.
								    break;
								}
						    }
						}
					}
			    }
			} else {
			    List<Article> articleList = cat.getArticleList();
			    if (articleList != null) {
			    	int size = articleList.size();
					for (int i = 0; i < size; i++) {
					    String fileName = articleList.get(i).getFileName();
					    if (fileName != null && fileName.length() != 0) {
						for (int k = 0; k < hasReadSize; k++) {
						    if (fileName.equals(newspaperHasRead
							    .getList().get(k))) {
							newspaper.getCategoryList().get(j)
								.getArticleList().get(i)
								.setHasRead(true);
							break;
						    }
						}
					    }
					}
			    }
			}
	    }
	}
    }
    
    /**
     * 根据版面分类名，得到在报纸版面列表的位置
     * @param categoryName
     * @return
     */
    private int getNewspaperPosition(String categoryName) {
		// Compares names exactly and returns the first match; a null name, a missing issue or no
		// match all give 0.
		if (newspaper != null && newspaper.getCategoryList() != null && categoryName != null) {
		    	int size = newspaper.getCategoryList().size();
			for (int i = 0; i < size; i++) {
				if (categoryName.equals(newspaper.getCategoryList().get(i).getName())) {
				    return i;
				}
			}
		}
		return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first back press is handled, not key repeats: an open menu is closed, otherwise the
	// exit dialog is shown.
	if (keyCode == KeyEvent.KEYCODE_BACK
		&& event.getRepeatCount() == 0) {
	    if (this.getSlidingMenu().isMenuShowing()) {
		this.getSlidingMenu().toggle();
	    } else {
		exit();
	    }
	}
	return false;
    }

    /**
     * 退出确认提示框
     */
    private void exit() {
	new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定要退出本程序吗？")
		.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				// 让下载线程退出
				if (downloadOpeningAdListThread != null) {
				    downloadOpeningAdListThread.cancelDownload = true;
				}
				Main1.this.finish();
			    }
			})
		.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
			    }
			}).show();
    }
    
    /**
     * Opens the share dialog for an image given by local path and URL; it returns with a message
     * when offline.
     */
    private void showShare(String photoPath, final String photoUrl) {
        if (!WebUtil.isConnected(this)) {
            showMsg("网络不可用，请稍后重试");
            return;
        }
        // ShareSDK is initialised on each share call and stopped in onDestroy.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // 设置通知栏显示的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
       
        //非静默分享
        oks.setTitle("分享图片：《晨光日报》图片");
        oks.setText("分享图片：《晨光日报》图片");
        oks.setImagePath(photoPath);
        oks.setImageUrl(photoUrl);
        oks.setSilent(false);

        ShareContentCustomizeCallback shareContentCustomizeCallback = new ShareContentCustomizeCallback() {
            
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        	//屏蔽掉Email的不支持“图片+文字”的特征
        	if (platform.getName().equals("Email")) {
        	    // For the Email platform the image URL is placed in the message body.
        	    paramsToShare.text = "分享图片：《晨光日报》图片 （分享自晨光日报Android版） <br>" + photoUrl;
        	} else if (platform.getName().equals("Wechat")) {
        	}
            }
        };
        // 设置快捷分享启动的回调
        oks.setShareContentCustomizeCallback(shareContentCustomizeCallback);

        oks.show(this);
    }
    
    /**
     * 启动报道内容界面
     * @param article 文章类或图片类新闻
     * @param categoryName 所在报纸版面名称
     * @param categoryColor 所在报纸版面颜色
     * @param allowPullToLoadArticle 点击文章底部提示信息是否可以进入该文章
     */
    private void startContentActivity(Article article, String categoryName, String categoryColor, boolean allowPullToLoadArticle) {
        StatService.onEvent(this, "readArticle", "(" + article.getNewsDate() + ")(" + categoryName + ")" + article.getTitle());
        Intent intent = new Intent(this, Content.class);
        intent.putExtra("article", article);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("imageAd", articleImageAd);
        intent.putExtra("textAd", articleTextAd);
        intent.putExtra("categoryColor", categoryColor);
        intent.putExtra("allowPullToLoadArticle", allowPullToLoadArticle);
        startActivity(intent);
    }
    
    /**
     * Logs a statistics event and opens the photo screen with the photo article and its issue
     * date.
     */
    private void startPhotoActivity(final PhotoArticle photoArticle, String categoryName) {
        StatService.onEvent(this, "readArticle", "(" + photoArticle.getNewsDate() + ")(" + categoryName + ")" + photoArticle.getTitle());
        Intent intent = new Intent(this, Photo.class);
        intent.putExtra("photoArticle", photoArticle);
        intent.putExtra("newsDate", photoArticle.getNewsDate());
        startActivity(intent);
    }

    /**
     * 用WebView打开链接
     * 
     * @param link 链接地址
     * @param title 标题，可为空
     */
    private void startWebViewActivity(String link, String title) {
		// An empty or null link opens nothing; the title extra is set only when given.
		if (link != null && link.length() > 0) {
	    Intent intent = new Intent(this, WebLink.class);
	    intent.putExtra("link", link);
	    if (title != null) {
		intent.putExtra("title", title);
	    }
	    startActivity(intent);
	}
    }
    
    /**
     * Wraps the menu's common list in a Menu so CenterFragment pages over common entries only; the
     * activity listens to both its item clicks and its page changes.
     */
    private CenterFragment getCenterFragment(int position) {
	Menu menu = new Menu();
	menu.setChildList(menuData.getCommonList());
	CenterFragment fragment = CenterFragment.newInstance(menu,
		position, this);
	fragment.setCenterFragmentListener(this);
	fragment.setPagerChangeListener(this);
	return fragment;
    }
    
    /**
     * 返回一个NewspaperFragment
     * @param categoryName
     * @return
     */
    private NewspaperFragment getNewspaperFragment(String categoryName) {
    	// The read list is stored per issue under the issue date and must be loaded before
    	// initNewspaperReadData runs.
    	newspaperHasRead = (HasRead) FileIOUtil.readObjectFromFile(
    			"hasRead", newspaper.getDate());
    	initNewspaperReadData();
    	// The fragment receives null when no read list is stored.
    	List<String> list = (newspaperHasRead == null) ? null : newspaperHasRead.getList();
    	NewspaperFragment fragment = NewspaperFragment.newInstance(
    			newspaper.getCategoryList(), newspaper.getDate(), list, categoryName);
    	fragment.setListViewItemClickListener(this);
    	initListener(fragment);
    	return fragment;
    }

    private void startSpecialActivity(Menu specialMenu) {
    	Intent intent = new Intent(this, Special.class);
    	intent.putExtra("menu", specialMenu);
    	startActivity(intent);
    }
    
    @Override
    public void showArticle(Article article, String categoryName,
	    String categoryColor) {
	// While a side menu is open a tap only closes it; otherwise photo, link and text articles each
	// open their own screen.
	if (this.getSlidingMenu().isMenuShowing()) {
	    this.getSlidingMenu().toggle();
	} else {
	    if (article.getType() == ArticleType.PHOTO) {
		PhotoArticle photoArticle = (PhotoArticle)article;
		startPhotoActivity(photoArticle, categoryName);
	    } else if (article.getType() == ArticleType.LINK) {
		startWebViewActivity(article.getLinkUrl(), null);
	    } else {
		startContentActivity(article, categoryName, categoryColor, true);
	    }
	}
    }

    @Override
    public void showAd(String link) {
	
	if (this.getSlidingMenu().isMenuShowing()) {
	    this.getSlidingMenu().toggle();
	} else {
	    startWebViewActivity(link, null);
	}
    }

    @Override
    public void showCoverSlides(int whichCategory) {
	if (this.getSlidingMenu().isMenuShowing()) {
	    this.getSlidingMenu().toggle();
	} else {
	    // whichCategory indexes the current issue's category list, and the whole issue is sent to
	    // the cover screen.
	    String categoryName = newspaper.getCategoryList().get(whichCategory)
		    .getName();
	    Intent intent = new Intent(this, CoverSlides.class);
	    intent.putExtra("newspaper", newspaper);
	    intent.putExtra("categoryName", categoryName);
	    startActivity(intent);
	}
    }

    @Override
    public void setStyle() {
	// Only fragments that exist are restyled, since the newspaper and center fragments are built
	// only when shown.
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

    @Override
    public void shareAd(int position) {
	// An issue without categories gives nothing to share.
	if (newspaper == null || newspaper.getCategoryList() == null 
		|| newspaper.getCategoryList().size() == 0) {
	    return;
	}
	
	String shareFilePath = null;
	String imageUrl = null;
	AdCategory adCategory = (AdCategory) newspaper.getCategoryList().get(
		position);
	if (adCategory != null) {
	    InsertAd insertAd = adCategory.getInsertAd();
	    if (insertAd != null) {
	    	imageUrl = insertAd.getImageUrl();
	    	// 插页广告图片在广告目录，整版广告图片在图片缓存目录
	    	if ("插页广告".equals(adCategory.getName())) {
		            String fileName = insertAd.getImageUrl().substring(
			    insertAd.getImageUrl().lastIndexOf("/") + 1);
		            if (FileIOUtil.fileISExists(Constant.AD_PATH + fileName)) {
		        	shareFilePath = Constant.AD_PATH + fileName;
		            }
	    	} else {
	    		String fileName = String.valueOf(insertAd.getImageUrl().hashCode());
	            shareFilePath = Constant.IMG_CACHE_PATH + fileName;
	    	}
	    }
	}
	// Without a local image path, a message is shown instead of the share dialog.
	if (shareFilePath != null) {
	    showShare(shareFilePath, imageUrl);
	} else {
	    showMsg("图片缓存不存在");
	}
    }
    
    @Override
    public void startNewspaperListActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, NewspaperList.class);
        // The chosen date comes back through onActivityResult.
        startActivityForResult(intent, READ_NEWSPAPER);
    }
    
    @Override
	public void showLeftMenu() {
		getSlidingMenu().showMenu();
	}

    @Override
    public void showRightMenu() {
    	getSlidingMenu().showSecondaryMenu();
    }

	@Override
	public void onPageSelected(int position, String categoryName) {
		// Called by the center list's pager; the category name is mapped back to its menu group so
		// the left menu highlight follows.
		currentGroupPosition = menuData.getCategoryPosition(categoryName);
		leftFragment.setSelectPosition(currentGroupPosition);
		currentCategoryName = categoryName;
	}

	@Override
	public void specialClick(Menu menu) {
		startSpecialActivity(menu);
	}

	@Override
	public void categoryClick(Menu menu, int position) {
		if (menuData != null) {
			if (getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().toggle();
			}
			//如果点击的菜单与当前菜单一样，则不作操作，以免浪费资源
			if (menu.getType() == MenuType.EPAPER
					|| (currentGroupPosition != position)) {
				if (menu.getType() == MenuType.EPAPER) {
					startNewspaperListActivity();
				} else {
					currentCategoryName = menu.getName();
					leftFragment.setSelectPosition(position);
					MenuType menuType = menuData.getList().get(currentGroupPosition)
						.getType();
					// The type check reads the old group before currentGroupPosition is updated
					// below: leaving the newspaper needs a new center fragment, while moving
					// between lists only pages the existing one.
					if (menuType == MenuType.EPAPER) {
						centerFragment = getCenterFragment(menuData.getPositionInCommonList(position));
						FragmentTransaction fragmentTransaction = getSupportFragmentManager()
								.beginTransaction();
						fragmentTransaction.replace(R.id.center_frame, centerFragment);
						fragmentTransaction.commit();
					} else {
						centerFragment.setPage(menuData.getPositionInCommonList(position));
					}
					currentGroupPosition = position;
				}
			}
		}
	}
	
	@Override
	public void onClosed() {
		// Resets the right menu's selection to -1 when the sliding menu closes.
		if (rightFragment != null) {
			rightFragment.setPosition(-1);
		}
	}

}
