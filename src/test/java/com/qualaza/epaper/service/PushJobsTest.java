/*
 * Covers the two push paths end to end under Robolectric. In the newer one, deliver starts the
 * push SDK's PushService with a message action and a UTF-8 payload. The SDK service must hand the
 * message on to CustomIntentService, which the test then runs until it stops itself. In the older
 * one, a broadcast on RECEIVER_ACTION goes to PushReceiver. tap reads the resulting notification
 * and returns the intent it opens. MainActivity must be set up before the newer path, because it
 * registers the message service with the SDK.
 */
package com.qualaza.epaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushService;
import com.qualaza.epaper.activity.ContentTest;
import com.qualaza.epaper.activity.MainActivity;
import com.qualaza.epaper.activity.StartApp;
import com.qualaza.epaper.activity.Start;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.object.TextArticle;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages: a Getui message reaches CustomIntentService (registered by MainActivity) through the push
 * service's stand-in, and PushReceiver takes the older broadcast; each becomes a notification whose tap opens
 * the article, the link or the start, as the message's type says. A malformed message shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Action the older receiver listens for; the broadcasts also set the app's package, so only
	 * this app's receivers get them.
	 */
	static final String RECEIVER_ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";

	private Application app;
	/**
	 * Read through shadowOf so tests can fetch posted notifications by id and count them.
	 */
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Builds a push JSON payload from type, id, title and link; the id fills both id and
	 * articleId, and the date and category id are fixed. Malformed cases start from this and blank
	 * one field, so exactly one field differs from a valid article.
	 */
	static String article(String type, int id, String title, String link) {
		return "{\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"date\":\"20261215\",\"id\":\"" + id
				+ "\",\"catid\":\"48\",\"categoryName\":\"数字报\",\"articleId\":\"" + id
				+ "\",\"description\":\"\",\"link\":\"" + link + "\"}";
	}

	/** The push server sends a message: the SDK's service hands it to the registered service, which handles it. */
	private void deliver(String payload) throws Exception {
		Intent message = new Intent(app, PushService.class);
		// Messages with this action code become notifications; the older-broadcast test shows that
		// 10002 produces none.
		message.putExtra("action", 10001);
		message.putExtra("payload", payload.getBytes("UTF-8"));
		message.putExtra("taskid", "task-1");
		message.putExtra("messageid", "msg-1");
		// PushService gets the intent as the SDK would and is expected to start the registered
		// service; that started intent is then checked and used to build the service.
		Robolectric.buildService(PushService.class, message).create().startCommand(0, 1);
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(CustomIntentService.class.getName(), handed.getComponent().getClassName());
		CustomIntentService service = Robolectric.buildService(CustomIntentService.class, handed).create().startCommand(0, 1).get();
		// The service finishes off the main thread, so the loop idles the main looper and sleeps.
		// It does so up to 200 rounds of 25 ms, about five seconds, until the service stops
		// itself; the assertion after it fails the test on timeout.
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** The screen a tap on the notification opens. */
	private Intent tap(int notificationId) {
		Notification notification = shadowOf(notifications).getNotification(notificationId);
		assertNotNull(notification);
		// A PendingIntent can hold a stack of intents; the last is the screen the tap shows, the
		// earlier ones sit beneath it.
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void aGetuiMessageOpensTheArticleTheLinkOrTheStart() throws Exception {
		// the main screen registers the message service with the push SDK
		StartApp.awaitMenus(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get());
		// Advances the main looper 2.1 seconds so delayed startup work posted by MainActivity has
		// run before any message arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

		deliver(article("text", 1215011, "推送的文章", ""));
		// Article notifications are keyed by the message's id, so the id passed to article is the
		// one tapped here.
		Intent open = tap(1215011);
		assertEquals(ContentTest.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromPush", false));
		assertEquals("task-1", open.getStringExtra("taskid"));
		TextArticle article = (TextArticle) open.getSerializableExtra("article");
		assertEquals("推送的文章", article.getTitle());
		// The payload's eight-digit date comes back in the article with hyphens between year,
		// month and day.
		assertEquals("2026-12-15", article.getNewsDate());

		deliver(article("link", 88, "推送的链接", "https://m.newspaper.example/epaper/20261215/index.html"));
		open = tap(88);
		assertEquals(WebLink.class.getName(), open.getComponent().getClassName());
		assertEquals("https://m.newspaper.example/epaper/20261215/index.html", open.getStringExtra("link"));

		// another type shows its title and opens the start
		deliver("{\"type\":\"live\",\"title\":\"直播即将开始\"}");
		// A message of another type carries no id, so its notification is keyed by the hash of its
		// title.
		assertEquals(Start.class.getName(), tap("直播即将开始".hashCode()).getComponent().getClassName());
	}

	@Test
	public void aMalformedMessageShowsNothing() throws Exception {
		StartApp.awaitMenus(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Counted first because setup may already have posted notifications; the test compares
		// against this count, not zero.
		int shown = shadowOf(notifications).getAllNotifications().size();
		// Each payload here fails a different check: not JSON, no type, a text message with no
		// date, then an article with an empty category id.
		deliver("not a message");
		deliver("{\"title\":\"没有类型\"}");
		// a text message without its date
		deliver("{\"type\":\"text\",\"title\":\"缺日期\",\"id\":\"77\",\"catid\":\"48\"}");
		// an article without its category id
		deliver(article("text", 78, "无栏目", "").replace("\"catid\":\"48\"", "\"catid\":\"\""));
		assertEquals(shown, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void theOlderBroadcastOpensTheLinkOrTheStart() throws Exception {
		Intent broadcast = new Intent(RECEIVER_ACTION);
		broadcast.setPackage(app.getPackageName());
		broadcast.putExtra("action", 10001);
		broadcast.putExtra("payload", article("link", 89, "广播的链接", "https://m.newspaper.example/a.html").getBytes("UTF-8"));
		app.sendBroadcast(broadcast);
		// The broadcast is delivered on the main looper, so it is idled before the notification is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = tap(89);
		assertEquals(WebLink.class.getName(), open.getComponent().getClassName());
		assertEquals("https://m.newspaper.example/a.html", open.getStringExtra("link"));

		broadcast.putExtra("payload", "{\"type\":\"special\",\"title\":\"专题上线\"}".getBytes("UTF-8"));
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		// As in the newer path, a typed message with no article id is keyed by its title's hash.
		assertEquals(Start.class.getName(), tap("专题上线".hashCode()).getComponent().getClassName());

		// another action is not a message
		int shown = shadowOf(notifications).getAllNotifications().size();
		// The same intent is reused with only the action changed, so a missing notification is due
		// to the action alone.
		broadcast.putExtra("action", 10002);
		broadcast.putExtra("payload", "{\"type\":\"special\",\"title\":\"不显示\"}".getBytes("UTF-8"));
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void anOlderBroadcastWithoutACategoryShowsNothing() throws Exception {
		// Counted before sending because other tests' setup may already have posted notifications.
		int shown = shadowOf(notifications).getAllNotifications().size();
		Intent broadcast = new Intent(RECEIVER_ACTION);
		broadcast.setPackage(app.getPackageName());
		broadcast.putExtra("action", 10001);
		// The empty category id is the only difference from a valid link broadcast, so it alone
		// must suppress the notification.
		broadcast.putExtra("payload", article("link", 90, "无栏目的链接", "https://m.newspaper.example/b.html")
				.replace("\"catid\":\"48\"", "\"catid\":\"\"").getBytes("UTF-8"));
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, shadowOf(notifications).getAllNotifications().size());
	}
}
