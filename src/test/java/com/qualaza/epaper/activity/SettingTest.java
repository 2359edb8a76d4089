/*
 * Drives the settings screen through its rows and dialogs, then checks what each change leaves
 * behind: stored preferences, a broadcast, the activity result, the main screen's tab colour,
 * cache files and a toast. Rows are found by their visible label, and a row's switch is taken as
 * its parent's second child. checkVersion forces AppUpdate's check to be due, waits until the
 * check records its time, and returns the dialog it showed. findList locates the list inside each
 * dialog.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.util.AppUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.NewspaperStore;

import unnamed.PrefsManager;

/**
 * The settings screen stores the night mode, the font size and the switches, tells the "me" tab about a new skin
 * and clears the cache; the version check (AppUpdate) offers a newer version the stand-in publishes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void nightModeIsStoredAndSentAndASkinChangeIsReturned() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		View root = setting.findViewById(android.R.id.content);
		// The switch sits beside the label in the same row, so a layout that moves it out of child
		// index 1 breaks these casts.
		ViewGroup nightRow = (ViewGroup) StartApp.findText(root, "夜间模式").getParent();
		((Switch) nightRow.getChildAt(1)).setChecked(true);
		assertTrue(PrefsManager.getInstance(setting).getBoolean("nightStyle"));
		List<Intent> broadcasts = Shadows.shadowOf(setting.getApplication()).getBroadcastIntents();
		// The latest broadcast is taken, since earlier tests or screens may already have sent
		// others.
		Intent sent = broadcasts.get(broadcasts.size() - 1);
		assertEquals(BaseFragmentActivity.STYLE_CHANGE_ACTION, sent.getAction());
		assertTrue(sent.getBooleanExtra("nightstyle", false));

		StartApp.findText(root, "换肤").performClick();
		ListView list = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		// A fresh row view is built for position 1 and clicked with position and id both 1, so the
		// result's skin_position must come back as 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(Setting.RESULT_SKIN_CHANGED, Shadows.shadowOf(setting).getResultCode());
		Intent result = Shadows.shadowOf(setting).getResultIntent();
		assertEquals(BaseFragmentActivity.SKIN_CHANGE_ACTION, result.getAction());
		// The default 0 differs from the expected 1, so a missing extra fails here instead of
		// passing by chance.
		assertEquals(1, result.getIntExtra("skin_position", 0));
	}

	@Test
	public void aRedSkinDressesTheMainScreen() throws Exception {
		Activity main = MainJobsTest.openMain();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		StartApp.findText(setting.findViewById(android.R.id.content), "换肤").performClick();
		ListView list = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Idling the main looper lets the posted skin change reach the already open main screen
		// before its first tab colour is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getResources().getColor(R.color.red), ((com.qualaza.epaper.widget.NavTabIndicator) main
				.findViewById(R.id.NavTabIndicator)).getNavTabViews().get(0).getTitleCheckedColor());
	}

	@Test
	public void theFontSizeAndSwitchesAreStoredAndTheCacheIsCleared() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		MyApplication app = MyApplication.getInstance();
		View root = setting.findViewById(android.R.id.content);
		StartApp.findText(root, "字体大小").performClick();
		ListView list = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		// Item 3 of the font dialog maps to size 21, and the row label gains the matching size
		// name after two spaces.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals(21, app.getFontSize());
		assertEquals("字体大小  超大", ((TextView) StartApp.findText(root, "字体大小")).getText().toString());

		((Switch) ((ViewGroup) StartApp.findText(root, "接收推送").getParent()).getChildAt(1)).setChecked(true);
		((Switch) ((ViewGroup) StartApp.findText(root, "WiFi下自动下载报纸").getParent()).getChildAt(1)).setChecked(true);
		assertTrue(app.isAutoPush() && app.isAutoDownload());

		// One article file lies in a dated folder with no downloaded issue, the other in the
		// folder of an issue marked downloaded; clearing the cache removes only the first.
		File cached = new File(AppConfig.ARTICLE_CACHE_DIR, "2026/12-14/261214011");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		File downloaded = new File(AppConfig.ARTICLE_CACHE_DIR, "2026/12-13/261213011");
		downloaded.getParentFile().mkdirs();
		new FileOutputStream(downloaded).close();
		Newspaper issue = new Newspaper();
		issue.setDate("2026-12-13");
		NewspaperStore.getInstance(app).saveNewspapers(Collections.singletonList(issue));
		NewspaperStore.getInstance(app).setDownloaded("2026-12-13", true);
		StartApp.findText(root, "清除缓存").performClick();
		assertFalse(cached.exists());
		assertTrue(downloaded.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	/** AppUpdate's check, as the older main screens make it when it is due. */
	private static AlertDialog checkVersion(Activity screen, String published) throws Exception {
		// The version endpoint is called with the published fields as its query; the finally block
		// calls it bare again, so later checks start from its default answer.
		ArticleJobsTest.read("http://app.newsapp.example/__stub/version?" + published);
		try {
			// Setting the last check time to 0 makes the check due now instead of skipping it as
			// too recent.
			com.qualaza.epaper.util.MyApplication.getInstance().getPreferenceUtil()
					.savePreferenceLong(screen.getString(R.string.check_version_time), 0);
			// Clearing earlier dialogs means a null return shows that this check offered nothing.
			ShadowDialog.reset();
			AppUpdate.checkVersion(screen);
			long checked = 0;
			// This polls up to 200 times with 25 ms sleeps, about 5 s, and stops once the stored
			// time becomes non-zero, which marks the background check as finished.
			for (int i = 0; i < 200 && checked == 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				checked = com.qualaza.epaper.util.MyApplication.getInstance().getPreferenceUtil()
						.getPreferenceLong(screen.getString(R.string.check_version_time));
				Thread.sleep(25);
			}
			assertTrue(checked > 0);
			return (AlertDialog) ShadowAlertDialog.getLatestDialog();
		} finally {
			ArticleJobsTest.read("http://app.newsapp.example/__stub/version");
		}
	}

	@Test
	public void aNewerVersionIsOfferedAndTheSameOneIsNot() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Version code 1 gets no dialog, which is the case of the same version.
		assertNull(checkVersion(screen, "versionCode=1"));
		AlertDialog offer = checkVersion(screen, "versionCode=2&description=" + URLEncoder.encode("新增行情提醒|修复已知问题", "UTF-8"));
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		// Each '|' in the description becomes a line break in the message.
		assertEquals("新增行情提醒\n修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// With no downloadUrl given, the link is built from the version code, here 2.
		assertEquals("http://app.newsapp.example/download/epaper_2.apk", download.getDataString());
		// a package on another host is not offered
		assertNull(checkVersion(screen, "versionCode=3&downloadUrl=" + URLEncoder.encode("http://files.example/epaper.apk", "UTF-8")));
	}

	/**
	 * This searches depth first in child order and returns the first ListView found, or null when
	 * the tree holds none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
