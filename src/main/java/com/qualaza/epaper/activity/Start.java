/*
 * Splash screen that may show a cached opening ad while a background thread loads the menu list
 * and newspaper index, then opens MainActivity with the menu. Two paths race to start
 * MainActivity: the data path (getMenu, then getNewspaperIndex, then possibly a network fetch) and
 * a one-second ad timer. They share runTime, openingAdDisplayTime and loadDataComplete, and
 * startMainActivity only goes ahead when no ad is running or its time is over. displayOpeningAd
 * runs before the data thread starts, so runTime is already set when the data path first checks
 * it. If the menu can't be loaded, the screen shows an error and closes.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.listener.HttpRequestListener;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.thread.HttpRequestThread;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 启动页面
 */
@SuppressLint("HandlerLeak")
public class Start extends BaseActivity {

	private List<Menu> menuList;// 栏目列表
	private ImageView adImg;// 启动广告图片
	private DisplayImageOptions options; // imageloader配置
	private Timer timer;
	/**
	 * -1 means no ad timer is running, so startMainActivity won't wait; displayOpeningAd sets it
	 * to 0 only when an ad image is actually shown.
	 */
	private int runTime = -1;// 重要!将此变量默认设为-1
	private int openingAdDisplayTime;// 开屏广告显示时间
	private Handler handler = new Handler();
	/**
	 * Written by the data path and read on the timer tick, so whichever finishes second can start
	 * MainActivity.
	 */
	private boolean loadDataComplete;// 数据下载完成标识
	private String latestNewspaperDate;// 最新报纸日期

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.start);

		// imageloader配置
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		latestNewspaperDate = MyApplication.getInstance().getDBManager()
				.getTheLatestNewspaperDate();
		// 程序第一次启动保存一下检查更新时间
		long lastCheckVersionTime = MyApplication.getInstance()
				.getPreferenceUtil()
				.getPreferenceLong(getString(R.string.check_version_time));
		long nowTime = System.currentTimeMillis();
		if (lastCheckVersionTime == 0) {
			MyApplication
					.getInstance()
					.getPreferenceUtil()
					.savePreferenceLong(
							getString(R.string.check_version_time), nowTime);
		}
		// This must run before the data thread starts, so runTime is already 0 when an ad is
		// shown; otherwise the data path could see -1 and skip the ad.
		displayOpeningAd();
		GetDataThread getData = new GetDataThread();
		getData.start();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * 显示开屏广告
	 */
	private void displayOpeningAd() {
		OpeningAd openingAd = (OpeningAd) FileIOUtil
				.readObjectFromFile(Constant.AD_PATH + "opening");
		if (openingAd != null) {
			long startTime = openingAd.getStartTime();
			long endTime = openingAd.getEndTime();
			long nowTime = System.currentTimeMillis();
			// The ad is shown only when both bounds are set and the current time is inside the
			// range, ends included; otherwise runTime stays -1.
			if (startTime != 0 && endTime != 0 && nowTime >= startTime
					&& nowTime <= endTime) {// 广告允许展示

				// 开屏广告图片显示的时间
				openingAdDisplayTime = Integer.parseInt(openingAd
						.getDisplayTime());

				// 开屏广告图片路径
				String adFileName = openingAd.getImageUrl().substring(
						openingAd.getImageUrl().lastIndexOf("/") + 1);
				if (FileIOUtil
						.fileISExists(Constant.AD_PATH + adFileName)) {
					adImg = (ImageView) findViewById(R.id.adImg);
					adImg.setVisibility(View.VISIBLE);

					imageLoader.displayImage("file://" + Constant.AD_PATH
							+ adFileName, adImg, options);

					// 启动定时器
					runTime = 0;
					MyApplication
							.getInstance()
							.getDBManager()
							.saveAdDisplayCount(openingAd.getId(),
									PublicFunction.getNowDate());
					timer = new Timer(true);
					// Ticks start at once and repeat every second. With a display time of 3, the
					// ticks raise runTime to 1, 2, 3, and then 4 at about three seconds, which
					// passes the check and stops the timer.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							runTime++;
							// 判断是否可以结束定时器
							if (runTime > openingAdDisplayTime) {
								this.cancel();
								timer.cancel();
								// If data is still loading, the data path starts MainActivity
								// later, since runTime now exceeds the display time.
								if (loadDataComplete) {// 确保数据已经加载完成
									startMainActivity();
								}
							}
						}
					}, 0, 1000);
				}
			}
		}
	}

	/**
	 * 从CMS服务器获取栏目列表
	 */
	private void getMenu() {
		// A cached menu is kept even when stale, so it still serves as the menu if the refresh
		// fails or the device is offline.
		MenuList cacheMenu = (MenuList) FileIOUtil
				.readObjectFromFile(MenuList.CACHE_FILE_PATH);
		if (cacheMenu != null) {
			menuList = cacheMenu.getList();
		}
		if (cacheMenu != null && !cacheMenu.isNeed2Update()) {
			getNewspaperIndex();
		} else {
			if (WebUtil.isConnected(this)) {
				HttpRequestThread.startThread("http://app.newsroom.example/iPaper/config/Android_v2.json", "get",
						new HttpRequestListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFinish(String response) {
								// An empty response or a failed parse keeps the cached list; only
								// when there is no cache does menuList take the parsed result,
								// which may be null and then end in the failure message.
								if (response != null && response.length() > 0) {
									List<Menu> parsedList = JsonUtil.getMenuList(response);
									if (parsedList != null && parsedList.size() > 0) {
										menuList = parsedList;
										// 保存到本地
										MenuList menu = new MenuList();
										menu.setList(menuList);
										menu.setDataUpdated();
										FileIOUtil.saveObject2File(menu,
												MenuList.CACHE_FILE_PATH);
									} else if (menuList == null) {
										menuList = parsedList;
									}
								}
								// This runs whether or not the refresh worked, so the flow always
								// moves on.
								getNewspaperIndex();
							}
						});
			} else {
				getNewspaperIndex();
			}
		}
	}

	/**
	 * 从CMS服务器获取纸质报非当天的纸质报纸列表
	 */
	private void getNewspaperIndex() {
		if (menuList != null) {// 判断栏目数据是否存在
			boolean isEpaperInList = false;
			int menuSize = menuList.size();
			for (int i = 0; i < menuSize; i++) {
				// Only an EPAPER menu entry makes the newspaper index relevant; without one, which
				// includes an empty menu, the flow goes straight to MainActivity.
				if (menuList.get(i).getType() == MenuType.EPAPER) {
					isEpaperInList = true;
					break;
				}
			}
			if (isEpaperInList) {// 判断当前是否有电子报功能
				String nowDate = PublicFunction.getNowDate();
				// When the database already holds today's paper, the server list is not fetched.
				if (latestNewspaperDate != null
						&& nowDate.equals(latestNewspaperDate)) {
					loadDataComplete = true;
					startMainActivity();
				} else {
					if (WebUtil.isConnected(this)) {
						HttpRequestThread.startThread(
								"http://app.newsroom.example/json/ipadPaper/paperList_mobile.json", "get",
								new HttpRequestListener() {

									@Override
									public void onStart() {

									}

									@Override
									public void onFinish(String response) {
										// Set before startMainActivity so that, if the ad is still
										// showing, the timer tick can start MainActivity instead.
										loadDataComplete = true;
										saveNewspaperList(response);
										startMainActivity();
									}
								});
					} else {
						// When offline, the flow goes on with the newspapers already stored.
						loadDataComplete = true;
						startMainActivity();
					}
				}
			} else {
				loadDataComplete = true;
				startMainActivity();
			}
		} else {
			showMessage("数据初始化失败");
			finish();
		}
	}

	/**
	 * 保存服务器返回的新的报纸列表到数据库
	 * 
	 * @param content
	 */
	private void saveNewspaperList(String content) {
		// An empty or null response saves nothing and leaves the last-fetch time unchanged.
		if (content != null && content.length() > 0) {
			// The stored latest date is passed to the parser along with the response.
			List<Newspaper> newspaperList = JsonUtil.getNewspaperList(content,
					latestNewspaperDate);
			MyApplication
					.getInstance()
					.getDBManager()
					.saveNewspaper(newspaperList);
			// 更新获取服务器上最新电子报纸列表的时问
			MyApplication.getInstance().updateGetNewspaperListTime();
		}
	}

	/**
	 * 开启MainActivity
	 */
	private void startMainActivity() {
		// A null menu can reach this point from the HTTP callback, so it is checked again here.
		if (menuList == null) {
			showMessage("数据初始化失败");
			finish();
		} else {
			// Whichever of the data path and the ad timer finishes last is the one that gets past
			// this check and starts MainActivity.
			if (runTime == -1 || runTime > openingAdDisplayTime) {
				MenuList menuData = new MenuList();
				menuData.setList(menuList);
				Intent intent = new Intent(Start.this, MainActivity.class);
				intent.putExtra("menuData", menuData);
				startActivity(intent);
				finish();
			}
		}
	}

	private void showMessage(final String msg) {
		// Callers run on the data thread, the HTTP callback or the timer, so the message is posted
		// to the handler created on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				PublicFunction.showMsg(Start.this, msg);
			}
		});
	}

	/**
	 * 捕获手机后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed. Back also stops any running request and the ad timer before
		// closing, so neither path can start MainActivity afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press acts; auto-repeat events while the key is held are ignored.
			if (event.getRepeatCount() == 0) {
				// 停止线程
				HttpRequestThread.stop();
				if (timer != null) {
					timer.cancel();
				}
				finish();
			}
			return true;
		} else {
			return true;
		}

	}

	/**
	 * 获取数据线程
	 */
	private class GetDataThread extends Thread {

		@Override
		public void run() {
			// getMenu reads files and may chain into network requests, so it runs off the main
			// thread.
			getMenu();
		}

	}
}
