/*
 * Runs the app's start path from the launcher intent on a fresh state: before each test the cached
 * menu file and cached opening ad are deleted, so the splash has to fetch its data or fail. The
 * first test follows the splash to the main screen and checks the handover extra, the main
 * screen's tabs and columns and the backend's request log. The second stores an opening ad with a
 * chosen time window plus an image file and checks whether the splash shows it. The third takes
 * the network away and checks that the splash gives up without starting any screen.
 */
package com.qualaza.epaper.activity;

import static com.qualaza.epaper.activity.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.widget.NavTabIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the launcher opens the splash, which loads the menu config and the paper list from the
 * backend stand-in and hands over to MainActivity; the cached opening ad shows only inside its window;
 * with no network and no cached menu the splash ends on its error message.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;
	private Intent launcher;

	/**
	 * Runs before each test; deleting both caches makes the network the only source of menus and
	 * removes any ad left by an earlier test.
	 */
	@Before
	public void noCachedMenuOrAd() {
		app = RuntimeEnvironment.getApplication();
		launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		FileIOUtil.deleteFile(MenuList.CACHE_FILE_PATH);
		FileIOUtil.deleteFile(Constant.AD_PATH + "opening");
	}

	@Test
	public void launcherReachesMainActivityWithTheServedMenus() throws Exception {
		assertTrue(app instanceof MyApplication);
		assertSame(app, MyApplication.getInstance());
		// Both MyApplication classes must return this same object, since code in either package
		// reaches the application through its own getInstance.
		assertSame(app, com.qualaza.epaper.util.MyApplication.getInstance());
		assertEquals("com.qualaza.epaper.activity.Start", launcher.getComponent().getClassName());

		Activity start = launch(launcher);
		Intent next = StartApp.awaitStartedActivity(app);
		assertEquals("com.qualaza.epaper.activity.MainActivity", next.getComponent().getClassName());
		// The splash finishes itself after the handover; this polls up to 40 × 25 ms, 1 s, for
		// that.
		for (int i = 0; i < 40 && !start.isFinishing(); i++) {
			Thread.sleep(25);
		}
		assertTrue(start.isFinishing());
		// the splash hands the menu config (Android_v2.json) over as "menuData"
		MenuList menuData = (MenuList) next.getSerializableExtra("menuData");
		assertEquals("要闻", menuData.getList().get(0).getName());

		// the main screen loads the newer config (Android_v5.1.1.json): its home menu's columns
		Activity main = launch(next);
		// Waits up to 30 s for a column label that comes only from the newer config, which shows
		// that the main screen has applied it.
		List<String> texts = StartApp.awaitTexts(main, "财经");
		assertEquals(5, ((NavTabIndicator) main.findViewById(R.id.NavTabIndicator)).getNavTabViews().size());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("首页", "金V", "行情", "数字报", "我的", "要闻", "财经")));
		// The request log shows which files were fetched; each path is checked on its own, with
		// the whole log as the failure message.
		String requests = StartApp.stubRequests();
		assertTrue(requests, requests.contains("/iPaper/config/Android_v2.json"));
		assertTrue(requests, requests.contains("/json/ipadPaper/paperList_mobile.json"));
		assertTrue(requests, requests.contains("/epaper/json/Android_v5.1.1.json"));
	}

	@Test
	public void cachedOpeningAdShowsOnlyInsideItsWindow() throws Exception {
		long now = System.currentTimeMillis();
		// A window from one minute ago to one minute ahead contains the present, so the ad image
		// must be visible.
		saveOpeningAd(now - 60000L, now + 60000L);
		Activity start = launch(launcher);
		assertEquals(View.VISIBLE, start.findViewById(R.id.adImg).getVisibility());
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// The same ad with a window that ended one minute ago must now be hidden.
		saveOpeningAd(now - 120000L, now - 60000L);
		start = launch(launcher);
		assertEquals(View.GONE, start.findViewById(R.id.adImg).getVisibility());
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void withoutNetworkOrCachedMenuTheSplashEndsOnItsMessage() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device appear offline, so with no cached menu the splash
		// has nothing to load.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity start = launch(launcher);
		// Polls up to 800 × 25 ms, about 20 s, idling the looper until any toast appears.
		for (int i = 0; i < 800 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("数据初始化失败", ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
		// Null here means the splash recorded no handover to another screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The ad object is written to the cache path the splash reads, and a one-byte file named after
	 * the ad id is written beside it so an image file exists for id 7.
	 */
	private static void saveOpeningAd(long startTime, long endTime) throws Exception {
		OpeningAd ad = new OpeningAd();
		ad.setId(7);
		ad.setImageUrl("http://ads.example/opening/7.png");
		ad.setDisplayTime("3");
		ad.setStartTime(startTime);
		ad.setEndTime(endTime);
		FileIOUtil.saveObject2File(ad, Constant.AD_PATH + "opening");
		FileOutputStream out = new FileOutputStream(new File(Constant.AD_PATH, "7.png"));
		out.write(new byte[] { 1 });
		out.close();
	}
}
