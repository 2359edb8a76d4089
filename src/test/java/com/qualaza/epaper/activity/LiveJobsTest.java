package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ArticleRouter;
import unnamed.LivePopupWindow;
import unnamed.PrefsManager;

/**
 * The live jobs against the backend stand-in: a live room opened from a web page plays its stream, lists
 * and posts comments, and sends gifts from the user's coins; a news video does the same in its popups.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

	/** The stand-in's live room (data/live/live.txt) and news video, of catid 70. */
	static final int LIVE = 700001, VIDEO = 700002, CATID = 70;

	/**
	 * Logs a new user in and starts the app, whose main screen stores the award state that shows the gift tabs
	 * (a logout clears the cache that holds it).
	 */
	static void logInWithGifts() throws Exception {
		FundJobsTest.logInNewUser();
		Application app = RuntimeEnvironment.getApplication();
		StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).finish();
		Activity main = StartApp.launch(StartApp.awaitStartedActivity(app));
		for (int i = 0; i < 400 && MyApplication.getInstance().getAwardInfo() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		StartApp.awaitMenus(main);
	}

	private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	/** Opens a live as a web page does (BaseLinkActivity.openLive): type 0 is the portrait player. */
	Activity openLive(int type, int id) throws Exception {
		ArticleRouter.openLive(RuntimeEnvironment.getApplication(), type, id, CATID);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<? extends Activity> live = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		opened.add(live);
		return live.get();
	}

	/** The live screens' timers stop when they are destroyed. */
	@After
	public void closeLives() {
		for (ActivityController<? extends Activity> live : opened) {
			live.pause().stop().destroy();
		}
	}

	/** The view under root that shows the text, null if none. */
	static TextView find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types the comment into the comment panel and sends it. */
	static void send(PopupWindow commentPopup, String comment) {
		View panel = commentPopup.getContentView();
		first(panel, EditText.class).setText(comment);
		ShadowToast.reset();
		find(panel, "发送").performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLiveRoomPlaysItsStreamAndListsACommentOnceSent() throws Exception {
		logInWithGifts();
		Activity live = openLive(1, LIVE);
		View info = live.findViewById(R.id.vp_view);
		assertTrue(FundJobsTest.awaitText(info, "年终经济形势访谈"), FundJobsTest.texts(info).contains("2026-12-15 09:00"));
		assertTrue(FundJobsTest.texts(live.findViewById(R.id.tabs)).contains("打赏"));
		VideoView player = (VideoView) ((ViewGroup) live.findViewById(R.id.playerView)).getChildAt(0);
		assertEquals("https://live.newsportal.example/" + LIVE + "/index.m3u8", shadowOf(player).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		live.findViewById(R.id.commentView).performClick();
		send((PopupWindow) ReflectionHelpers.getField(live, "commentPopup"), "访谈很有启发");
		View comments = live.findViewById(R.id.listView);
		FundJobsTest.awaitText(comments, "访谈很有启发");
		assertEquals(View.VISIBLE, comments.getVisibility());
		String request = PayJobsTest.lastRequest("/comment/add");
		assertTrue(request, request.contains("sid=" + PrefsManager.getInstance(live).getString("sid"))
				&& request.contains("newspaperid=" + LIVE) && request.contains("catid=" + CATID));

		// a comment shown again when the list is read back from the stand-in
		Activity again = openLive(1, LIVE);
		assertTrue(FundJobsTest.awaitText(again.findViewById(R.id.listView), "访谈很有启发").contains("访谈很有启发"));
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		Activity live = openLive(1, LIVE);
		FundJobsTest.awaitText(live.findViewById(R.id.vp_view), "年终经济形势访谈");
		int sent = StartApp.stubRequests().split("/comment/add").length;
		live.findViewById(R.id.commentView).performClick();
		send((PopupWindow) ReflectionHelpers.getField(live, "commentPopup"), "   ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, StartApp.stubRequests().split("/comment/add").length);
	}

	@Test
	public void aGiftIsPaidFromTheCoinsAndRefusedWhileTheyAreShort() throws Exception {
		logInWithGifts();
		Activity live = openLive(1, LIVE);
		FundJobsTest.awaitText(live.findViewById(R.id.vp_view), "年终经济形势访谈");
		((ViewPager) live.findViewById(R.id.vp_view)).setCurrentItem(2);
		View gifts = live.findViewById(R.id.list_gift_view);
		FundJobsTest.awaitText(gifts, "鲜花");

		// a new user has no coins: the gift is refused, and the recharge button opens the recharge screen
		live.findViewById(R.id.give_gift_view).performClick();
		PopupWindow panel = (PopupWindow) ReflectionHelpers.getField(live, "giftPopup");
		GridView grid = first(panel.getContentView(), GridView.class);
		grid.performItemClick(null, 0, 0);
		ShadowToast.reset();
		find(panel.getContentView(), "赠送").performClick();
		assertEquals("钻石余额不足，请先充值", FundJobsTest.awaitToast());
		live.findViewById(R.id.recharge_view).performClick();
		Intent recharge = shadowOf(live).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());

		// with 60 coins bought (the test pays the order), the flower (10 coins) is sent and counted
		PayJobsTest.buyCoins(6);
		ShadowToast.reset();
		find(panel.getContentView(), "赠送").performClick();
		assertEquals("赠送成功", FundJobsTest.awaitToast());
		assertFalse(panel.isShowing());
		assertTrue(FundJobsTest.awaitText(gifts, "x1"), FundJobsTest.texts(gifts).contains("鲜花\nx1"));
	}

	@Test
	public void aNewsVideoPlaysInThePortraitPlayerWithItsCommentsAndGifts() throws Exception {
		logInWithGifts();
		Activity video = openLive(0, VIDEO);
		assertEquals(LiveVideoPortraitActivity.class, video.getClass());
		for (int i = 0; i < 400 && ((Integer) ReflectionHelpers.getField(video, "loadState")) != 1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals(View.VISIBLE, video.findViewById(R.id.live_reward).getVisibility());
		VideoView player = (VideoView) ((ViewGroup) video.findViewById(R.id.playerView)).getChildAt(0);
		assertEquals("https://live.newsportal.example/" + VIDEO + "/index.m3u8", shadowOf(player).getVideoPath());
		// left for another screen and back, the video plays again
		opened.get(opened.size() - 1).pause().stop().restart().start().resume();
		player = (VideoView) ((ViewGroup) video.findViewById(R.id.playerView)).getChildAt(0);
		assertEquals("https://live.newsportal.example/" + VIDEO + "/index.m3u8", shadowOf(player).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		video.findViewById(R.id.live_comment).performClick();
		LivePopupWindow popup = ((LiveVideoPortraitActivity) video).popupWindow;
		find(popup.getContentView(), "说点什么...").performClick();
		send((PopupWindow) ReflectionHelpers.getField(popup, "commentPopup"), "码头真壮观");
		assertEquals("评论成功", FundJobsTest.awaitToast());
		assertTrue(FundJobsTest.texts(popup.getContentView()).contains("码头真壮观"));

		// the gifts (the screen takes taps a second apart), and under them the button to the panel that sends them
		popup.dismiss();
		ReflectionHelpers.setField(video, "lastClickTime", 0L);
		video.findViewById(R.id.live_reward).performClick();
		popup = ((LiveVideoPortraitActivity) video).popupWindow;
		FundJobsTest.awaitText(popup.getContentView(), "鲜花");
		ViewGroup content = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertTrue(popup.getGiftWindow().isShowing());
		assertEquals(4, first(popup.getGiftWindow().getContentView(), GridView.class).getAdapter().getCount());
	}
}
