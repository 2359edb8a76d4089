/*
 * Exercises the home-screen news widget under Robolectric against a local HTTP server that records
 * its requests. Before each test the cached news is cleared, so the widget's list factory must
 * fetch. rows renders each row the factory serves and reads its title. tap sends the list-item
 * broadcast NewAppWidget handles and returns the activity it starts. forward runs that intent
 * through MainActivity and returns the screen it opens next.
 */
package com.qualaza.epaper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.Album;
import com.qualaza.epaper.activity.ContentTest;
import com.qualaza.epaper.activity.MainActivity;
import com.qualaza.epaper.activity.StartApp;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.object.LatestNews;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.service.NewsWidgetService;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppCache;
import unnamed.AppConfig;

/**
 * The home-screen widget: NewAppWidget's list of the latest news (NewsWidgetService, from the cache or the
 * backend stand-in's /herald/getList), its refresh button, and a tapped row opening its screen through the
 * link NewAppWidget builds and MainActivity forwards.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	private Application app;

	@Before
	public void noCachedNews() {
		app = RuntimeEnvironment.getApplication();
		// Both the latest-news cache file and the article-list key are cleared, so neither can
		// supply rows; the last test relies on this to see no news.
		AppCache.getInstance().remove(LatestNews.CACHE_PATH + LatestNews.CACHE_FILE_NAME);
		AppCache.getInstance().remove(AppConfig.ARTICLE_LIST_KEY);
	}

	/** The list's rows as the host gets them from the widget's service: the title of each. */
	private List<String> rows(RemoteViewsService.RemoteViewsFactory factory) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < factory.getCount(); i++) {
			// Applies the row's RemoteViews into a throwaway parent as the host would, so the
			// title is read from a real TextView.
			View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
			rows.add(((TextView) row.findViewById(R.id.titleView)).getText().toString());
		}
		return rows;
	}

	private RemoteViewsService.RemoteViewsFactory listFactory() {
		Intent intent = new Intent(app, NewsWidgetService.class);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(NewsWidgetService.class, intent).create().get()
				.onGetViewFactory(intent);
		factory.onCreate();
		return factory;
	}

	private static String requests() throws Exception {
		// Asks the local server for its log of requests so far; the \A delimiter makes the scanner
		// return the whole body as one string.
		InputStream in = new URL("http://127.0.0.1/__stub/requests").openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Taps the row at position, as the host sends the list's click template filled in with the row's extras. */
	private Intent tap(int position) {
		Intent click = new Intent(app, NewAppWidget.class);
		click.setAction(NewAppWidget.ACTION_JUMP_LISTITEM);
		// The row's position travels as the dataKey extra, as the host fills in the click template
		// per row.
		click.putExtra("dataKey", position);
		app.sendBroadcast(click);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the widget starts nothing, which the last test relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the widget's link: the system resolves it to MainActivity, which forwards it to its className. */
	private Intent forward(Intent link) throws Exception {
		// The link is resolved as the system would, and the test requires MainActivity to be the
		// activity that takes it.
		ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		Intent intent = new Intent(link);
		intent.setClassName(app, target.activityInfo.name);
		Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idles 400 ms of main-looper time, then waits for the menus, so MainActivity has
		// forwarded the link before its next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		StartApp.awaitMenus(main);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void theWidgetListsTheLatestNewsAndRefreshesOnItsButton() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widget = shadowOf(manager).createWidget(NewAppWidget.class, R.layout.new_app_widget);
		View view = shadowOf(manager).getViewFor(widget);

		RemoteViewsService.RemoteViewsFactory factory = listFactory();
		// Row titles include today's date as month and day, so expectations are built from the
		// same pattern at run time.
		String today = new SimpleDateFormat("M月d日").format(new Date());
		List<String> rows = rows(factory);
		assertEquals(today + "电子报网页版", rows.get(0));
		assertEquals("城市夜景", rows.get(1));
		assertEquals(today + "头版第1篇", rows.get(3));
		// With the cache cleared, the rows can only come from the server, and its log must show
		// the list request.
		assertTrue(requests().contains("/herald/getList"));

		// the refresh button shows the loading indicator; the reloaded list puts the button back
		view.findViewById(R.id.widget_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		view = shadowOf(manager).getViewFor(widget);
		assertEquals(View.VISIBLE, view.findViewById(R.id.widget_loading).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.widget_refresh).getVisibility());
		// The host would call onDataSetChanged after the refresh; calling it here reloads the list
		// and must bring the button back.
		factory.onDataSetChanged();
		view = shadowOf(manager).getViewFor(widget);
		assertEquals(View.GONE, view.findViewById(R.id.widget_loading).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.widget_refresh).getVisibility());
		// The reloaded rows must equal the first load, so a refresh yields the same list from the
		// same source.
		assertEquals(rows, rows(factory));
	}

	@Test
	public void aTappedRowOpensItsScreenByType() throws Exception {
		RemoteViewsService.RemoteViewsFactory factory = listFactory();
		// Rows 0, 1 and 3 are tapped below, so more than three are required.
		assertTrue(factory.getCount() > 3);

		// a text article: the reader, which loads it
		Intent open = forward(tap(3));
		assertEquals(ContentTest.class.getName(), open.getComponent().getClassName());
		TextArticle article = (TextArticle) open.getSerializableExtra("article");
		assertEquals(new SimpleDateFormat("M月d日").format(new Date()) + "头版第1篇", article.getTitle());
		// Matches one logged detail request whose parameters include this article's id; the [,}]
		// after the id keeps id 12 from matching 123.
		String detail = "/news/getDetailByCatid \\{[^\n]*id=" + article.getId() + "[,}][^\n]*";
		Robolectric.buildActivity(ContentTest.class, open).setup();
		// The reader loads in the background, so the loop idles and sleeps up to 200 times 50 ms,
		// about ten seconds, until the request appears.
		for (int i = 0; i < 200 && !requests().matches("(?s).*" + detail + ".*"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(requests().matches("(?s).*" + detail + ".*"));

		// the paper's web edition: the web page; an album: the album screen
		open = forward(tap(0));
		assertEquals(WebLink.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("link").endsWith("/index.html"));
		open = forward(tap(1));
		assertEquals(Album.class.getName(), open.getComponent().getClassName());
		assertNotNull(open.getSerializableExtra("albumArticle"));
	}

	@Test
	public void aTapBeforeAnyNewsOpensNothing() throws Exception {
		// With both caches cleared and no list built, there is no row at position 0 and nothing
		// starts.
		assertNull(tap(0));
	}
}
