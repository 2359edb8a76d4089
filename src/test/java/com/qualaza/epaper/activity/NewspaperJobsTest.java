/*
 * Tests the digital newspaper screens under Robolectric by building the intents those screens
 * receive, launching them, and polling the main looper until the expected text, file, cache entry
 * or logged request shows up. Each test starts from freshIssue, which computes today's date in the
 * two forms the server paths and cache keys use and removes today's cached issue and any
 * downloaded PDFs. Tests that need the issue list seed NewspaperStore through keepPaperList from
 * the JSON served on localhost. StartApp.stubRequests is read as one growing log, so assertions
 * compare occurrence counts before and after an action rather than absolute totals. The title and
 * articleId helpers derive the expected article titles and file names from today's date.
 */
package com.qualaza.epaper.activity;

import static com.qualaza.epaper.activity.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.NewspaperListFragment;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.Slides;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.widget.NavTabIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.JsonParser;
import unnamed.NewspaperStore;
import unnamed.PrefsManager;

/**
 * The digital newspaper against the backend stand-in: an issue's pages with its ads, read
 * marks and articles; the offline download and the downloaded issue without network; past issues;
 * the covers; a page as PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class NewspaperJobsTest {

	/** The issues the paper list holds (stubs/server Routes.PAPER_DAYS). */
	private static final int PAPER_DAYS = 10;

	/**
	 * Set before every test, so each test sees the current date even on a run that spans several
	 * tests.
	 */
	private Application app;
	private String today;
	private String paper;

	/**
	 * Only today's cached issue and the PDF folder are cleared here; NewspaperStore keeps what
	 * earlier tests saved, which is why tests that read it seed it first.
	 */
	@Before
	public void freshIssue() throws Exception {
		app = RuntimeEnvironment.getApplication();
		today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		// The date with its dashes removed, the form used in the issue's server paths and in
		// articleId.
		paper = today.replace("-", "");
		AppCache.getInstance().removeNewspaper(today);
		FileIOUtil.deleteFile(AppConfig.cacheDir + "PDF");
	}

	/** The paper list as the main screen keeps it (MainActivity.cacheNewspapers), with today's issue or up to yesterday's. */
	private void keepPaperList(boolean withToday) throws Exception {
		// The parsed list's first entry is treated as today's issue; the other tests read get(0)
		// as today's issue on that basis.
		List<Newspaper> newspapers = JsonParser.parseNewspapers(get("/json/ipadPaper/paperList_mobile.json"), null);
		// Dropping index 0 leaves the list ending at yesterday, so the test below can tell whether
		// the main screen's refresh added today's issue.
		NewspaperStore.getInstance(app).saveNewspapers(withToday ? newspapers : newspapers.subList(1, newspapers.size()));
	}

	@Test
	public void paperTabListsTheIssuesAndOpensOne() throws Exception {
		// kept up to yesterday: the main screen's scheduled refresh (the first time at once) adds today's issue
		keepPaperList(false);
		// The launcher activity is launched first, and the activity it starts next is taken as the
		// main screen.
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity main = launch(StartApp.awaitStartedActivity(app));
		// Polls for up to 400 rounds of about 25 ms each until the store's latest date becomes
		// today.
		for (int i = 0; i < 400 && !today.equals(NewspaperStore.getInstance(app).getLatestDate()); i++) {
			idle(25);
		}
		assertEquals(today, NewspaperStore.getInstance(app).getLatestDate());
		// The count must be exactly PAPER_DAYS, so the refreshed list replaced the stored one
		// instead of adding to it.
		assertEquals(PAPER_DAYS, NewspaperStore.getInstance(app).getNewspapers().size());

		// the 数字报 tab lists the issues by month, each once
		StartApp.openTab(main, 3, com.qualaza.epaper.fragment.FragmentDigitalnewspaper.class);
		// The newest issue's month and day label, which the tab must show once, under its year and
		// month heading.
		String day = NewspaperStore.getInstance(app).getNewspapers().get(0).getMonthAndDay();
		List<String> texts = StartApp.awaitTexts(main, day);
		assertTrue(texts.toString(), texts.contains(NewspaperStore.getInstance(app).getNewspapers().get(0).getYearAndMonth()));
		assertEquals(texts.toString(), 1, Collections.frequency(texts, day));
		// the refresh button asks the server again
		List<View> buttons = new ArrayList<View>();
		// Collects every view under the window, because more than one top bar can carry
		// topbar_btn_left; only the button that is shown is clicked.
		find(main.getWindow().getDecorView(), View.class, buttons);
		for (View button : buttons) {
			if (button.getId() == R.id.topbar_btn_left && button.isShown()) {
				button.performClick();
			}
		}
		// The request log is searched for the paper list on this host; the loop waits because the
		// request runs off the main thread.
		for (int i = 0; i < 200 && !StartApp.stubRequests().contains("res.newspaper.example/json/ipadPaper/paperList_mobile.json"); i++) {
			idle(25);
		}
		assertTrue(StartApp.stubRequests().contains("res.newspaper.example/json/ipadPaper/paperList_mobile.json"));

		// a tap on an issue opens it
		List<TextView> dates = new ArrayList<TextView>();
		find(main.getWindow().getDecorView(), TextView.class, dates);
		for (TextView date : dates) {
			if (day.equals(date.getText().toString())) {
				View item = date;
				// Climbs from the date text to the row that is a direct child of the RecyclerView,
				// and that row receives the click.
				while (!(item.getParent() instanceof RecyclerView)) {
					item = (View) item.getParent();
				}
				item.performClick();
				break;
			}
		}
		// Intents started from the activity are read from the application's shadow, which keeps
		// them in start order.
		Intent daily = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qualaza.epaper.activity.NewspaperDayilyActivity", daily.getComponent().getClassName());
		assertEquals(today, daily.getStringExtra("newspaper_date"));
	}

	@Test
	public void todaysIssueShowsItsPagesAdsAndArticles() throws Exception {
		keepPaperList(true);
		// Granted before launch, so the daily screen starts with the phone-state permission
		// already held.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		Activity daily = launch(dailyIntent(today));
		List<String> texts = StartApp.awaitTexts(daily, title(1, 1));
		// Page 1 shows its Chinese and English section names and the first two article titles.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("头版", "Front Page", title(1, 2))));
		String requests = StartApp.stubRequests();
		assertTrue(requests, requests.contains("/json/ipadPaper/" + paper + "/pageList.json"));
		// The log writes each request as its path followed by its parameters in braces, so this
		// matches the ad request that carries os=android.
		assertTrue(requests, requests.contains("/ad/getEpaperAd {os=android"));
		// 8 pages and, from the ads, a whole-page ad and an insert ad between them
		ViewPager pager = (ViewPager) daily.findViewById(R.id.vp_list);
		// Ten pager items are expected, the 8 pages plus the whole-page ad and the insert ad, and
		// loading may take up to 600 polls.
		for (int i = 0; i < 600 && pager.getAdapter().getCount() != 10; i++) {
			idle(25);
		}
		assertEquals(10, pager.getAdapter().getCount());
		// the issue is kept, and marked read in the list
		assertTrue(AppCache.getInstance().hasNewspaper(today));
		assertTrue(NewspaperStore.getInstance(app).getNewspapers().get(0).isRead());
		// The last issue read is stored under a key taken from a string resource.
		assertEquals(today, PrefsManager.getInstance(app).getString(app.getString(R.string.last_reading_newspaper)));

		// an article of the page opens in the reader, and is marked read
		ListView list = firstPage(daily);
		// Position 1 holds the page's first article, the same item firstPage uses to find this
		// list.
		Article article = (Article) list.getAdapter().getItem(1);
		// A freshly built row view is passed, with position 1 and id 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent reader = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qualaza.epaper.activity.ContentTest", reader.getComponent().getClassName());
		assertEquals(title(1, 1), ((Article) reader.getSerializableExtra("article")).getTitle());
		assertTrue(article.isRead());
		// The read mark is a file named hasRead1 kept in today's issue folder.
		assertTrue(FileIOUtil.fileIsExists("hasRead1", today));

		// the page's cover opens the covers of the issue at its category
		list.findViewById(R.id.coverImageView).performClick();
		Intent covers = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qualaza.epaper.activity.CoverSlides", covers.getComponent().getClassName());
		assertEquals("头版", covers.getStringExtra("categoryName"));
		Newspaper shown = (Newspaper) covers.getSerializableExtra("newspaper");
		assertEquals(today, shown.getDate());
		// a category tapped among the covers is the page the issue turns to
		Activity coverScreen = launch(covers);
		// The covers are ready once the cover pager has an adapter.
		for (int i = 0; i < 400 && ((ViewPager) coverScreen.findViewById(R.id.viewPager)).getAdapter() == null; i++) {
			idle(25);
		}
		((com.qualaza.epaper.util.OnCoverSlidesItemClickListener) coverScreen).onCoverSlidesItemClick(3);
		// Tapping the fourth cover (index 3) sets RESULT_OK with the chosen category name.
		assertEquals(Activity.RESULT_OK, shadowOf(coverScreen).getResultCode());
		String picked = shadowOf(coverScreen).getResultIntent().getStringExtra("categoryName");
		// That result is handed to the daily screen as if it came back from the covers screen, and
		// idle(0) then runs the work it posts.
		shadowOf(daily).receiveResult(covers, Activity.RESULT_OK, shadowOf(coverScreen).getResultIntent());
		idle(0);
		int index = -1;
		// Finds the index of the picked category among the issue's categories; the loop stops at
		// the first match because index is no longer negative.
		for (int i = 0; i < shown.getCategories().size() && index < 0; i++) {
			index = picked.equals(shown.getCategories().get(i).getName()) ? i : -1;
		}
		// The index must be above 0, so the pager really had to move away from the first page.
		assertTrue(picked, index > 0);
		assertEquals(index, pager.getCurrentItem());

		// opened again while still fresh, the kept issue asks for its ads once more
		int ads = count(StartApp.stubRequests(), "/ad/getEpaperAd {os=android");
		launch(dailyIntent(today));
		// Waits until the ad request count grows past the count taken before the second launch.
		for (int i = 0; i < 200 && count(StartApp.stubRequests(), "/ad/getEpaperAd {os=android") == ads; i++) {
			idle(25);
		}
		assertEquals(ads + 1, count(StartApp.stubRequests(), "/ad/getEpaperAd {os=android"));
	}

	@Test
	public void anIssueTheServerLacksOrNoNetworkEndsOnTheMessage() throws Exception {
		// A date for which the server has no issue, so the load has to fail.
		Activity daily = launch(dailyIntent("2001-01-01"));
		awaitToast("数据加载失败");
		// After the failure the page container holds no views.
		assertEquals(0, ((ViewGroup) daily.findViewById(R.id.fm_layout)).getChildCount());

		// Reset so that the second wait cannot be satisfied by the toast from the first case.
		ShadowToast.reset();
		// Passing null clears the active network, so the second launch has no network at all.
		setNetwork(null);
		launch(dailyIntent(today));
		awaitToast("数据加载失败");
		assertFalse(AppCache.getInstance().hasNewspaper(today));
	}

	@Test
	public void downloadedIssueOpensWithoutNetworkAndDownloadsOnce() throws Exception {
		keepPaperList(true);
		// on Wi-Fi with auto download, opening the issue starts the offline download of its articles
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// With auto download on and Wi-Fi active, opening the issue is expected to start the
		// download service.
		PrefsManager.getInstance(app).putBoolean("auto_download", true);
		Activity daily = launch(dailyIntent(today));
		StartApp.awaitTexts(daily, title(1, 1));
		Intent download = shadowOf(app).getNextStartedService();
		assertNotNull(download);
		assertEquals("com.qualaza.epaper.service.DownloadService", download.getComponent().getClassName());
		Newspaper newspaper = (Newspaper) download.getSerializableExtra("newspaper");
		assertEquals(today, newspaper.getDate());

		// Article fetches logged so far; earlier tests may already have fetched some of today's
		// articles.
		int articlesBefore = count(StartApp.stubRequests(), "api.newsapp.example/iPaper/api/" + paper + "/");
		runDownload(download);
		// each of the 24 articles is kept (one the readers of other tests kept already is not fetched again)
		int fetched = count(StartApp.stubRequests(), "api.newsapp.example/iPaper/api/" + paper + "/");
		// At most 8 pages × 3 articles = 24 fetches, fewer if some were already kept.
		assertTrue(fetched - articlesBefore <= 24);
		for (int page = 1; page <= 8; page++) {
			for (int n = 1; n <= 3; n++) {
				assertTrue(articleId(page, n), FileIOUtil.fileIsExists(articleId(page, n), today));
			}
		}
		// A kept article is a serialized Article stored in the issue's folder under its id.
		Article saved = (Article) FileIOUtil.readObjectFromFile(FileIOUtil.getNewspaperPath(today) + articleId(8, 3));
		assertTrue(saved.getContent(), saved.getContent().contains(title(8, 3) + "的正文"));
		// its notification opens the older main screen, on the menu the splash kept
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// The notification's PendingIntent gives back the intent it was built with.
		Intent older = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.qualaza.epaper.activity.Main", older.getComponent().getClassName());
		// The older menu config is written to the menu cache file before launch, so the older main
		// screen finds its menus.
		MenuList oldMenus = new MenuList();
		oldMenus.setList(JsonUtil.getMenuList(get("/iPaper/config/Android_v2.json")));
		FileIOUtil.saveObject2File(oldMenus, MenuList.CACHE_FILE_PATH);
		Activity main = launch(older);
		assertTrue(StartApp.awaitTexts(main, "电子报").contains("电子报"));

		// once downloaded: another open on Wi-Fi starts no download, and a second run fetches nothing
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// After the started-service queue has been drained, a second open on Wi-Fi must start no
		// service within half a second.
		launch(dailyIntent(today));
		idle(500);
		assertNull(shadowOf(app).getNextStartedService());
		// Runs the earlier download intent again; the fetch count must stay the same because every
		// article is already kept.
		runDownload(download);
		assertEquals(fetched, count(StartApp.stubRequests(), "api.newsapp.example/iPaper/api/" + paper + "/"));

		// without network the kept issue opens from the phone
		setNetwork(null);
		// The page list request count before the offline open; it must not change, so the pages
		// come from the kept issue.
		int pagesBefore = count(StartApp.stubRequests(), "/" + paper + "/pageList.json");
		Activity offline = launch(dailyIntent(today));
		List<String> texts = StartApp.awaitTexts(offline, title(1, 1));
		assertTrue(texts.toString(), texts.contains(title(1, 1)));
		assertEquals(pagesBefore, count(StartApp.stubRequests(), "/" + paper + "/pageList.json"));
		// and a page's article is read from the download
		int requestsBefore = StartApp.stubRequests().length();
		ListView page = firstPage(offline);
		page.performItemClick(page.getAdapter().getView(1, null, page), 1, 1);
		// The reader is built from the intent that the article tap started.
		ContentTest content = Robolectric.buildActivity(ContentTest.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ArticleJobsTest.awaitLoaded(content);
		assertTrue(content.htmlTemplate, content.htmlTemplate.contains(title(1, 1) + "的正文"));
		String asked = StartApp.stubRequests().substring(requestsBefore);
		assertFalse(asked, asked.contains("/iPaper/api/"));
	}

	@Test
	public void pastIssuesListByMonthRefreshDeleteAndPick() throws Exception {
		keepPaperList(true);
		// An issue holding only its date is cached and flagged as downloaded, enough for the list
		// to offer its delete button.
		Newspaper downloaded = new Newspaper();
		downloaded.setDate(today);
		AppCache.getInstance().saveNewspaper(downloaded);
		NewspaperStore.getInstance(app).setDownloaded(today, true);
		Intent intent = new Intent().setClassName(app, "com.qualaza.epaper.activity.NewspaperList");
		Activity list = launch(intent);
		assertEquals(NewspaperStore.getInstance(app).getNewspapers().get(0).getYearAndMonth(),
				((TextView) list.findViewById(R.id.yearMonth)).getText().toString());
		// Counts paper list requests to this list screen's host before the refresh button is
		// tapped.
		int before = count(StartApp.stubRequests(), "app.epaper.example/json/ipadPaper/paperList_mobile.json");
		list.findViewById(R.id.refreshBt).performClick();
		for (int i = 0; i < 200 && count(StartApp.stubRequests(), "app.epaper.example/json/ipadPaper/paperList_mobile.json") == before; i++) {
			idle(25);
		}
		assertEquals(before + 1, count(StartApp.stubRequests(), "app.epaper.example/json/ipadPaper/paperList_mobile.json"));

		// a downloaded issue can be deleted: its files and its mark go
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// A fresh view for row 0, which shows two issues side by side: delBt1 and cover1 for issue
		// 0, delBt2 and cover2 for issue 1.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delBt1).getVisibility());
		// Issue 1 is not downloaded, so its delete button is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.delBt2).getVisibility());
		row.findViewById(R.id.delBt1).performClick();
		// The delete happens only after the confirming dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(NewspaperStore.getInstance(app).isDownloaded(today));
		assertFalse(AppCache.getInstance().hasNewspaper(today));
		// picking an issue hands its date back to the main screen
		row.findViewById(R.id.cover2).performClick();
		assertEquals(NewspaperListFragment.READ, shadowOf(list).getResultCode());
		assertEquals(NewspaperStore.getInstance(app).getNewspapers().get(1).getDate(),
				shadowOf(list).getResultIntent().getStringExtra("newsDate"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void coversShowThePagesOfEachCategoryAndATapOpensIt() throws Exception {
		keepPaperList(true);
		// Main1 hands over the issue it shows, its page count still unknown
		Newspaper newspaper = new Newspaper();
		newspaper.setDate(today);
		// Categories parsed from the issue's epaper.json; no page count is set on this issue.
		newspaper.setCategoryList(JsonUtil.getCategoryList1(get("/iPaper/api/" + paper + "/epaper.json"), today));
		Intent intent = new Intent().setClassName(app, "com.qualaza.epaper.activity.CoverSlides");
		intent.putExtra("newspaper", newspaper);
		// The fourth category, which is page 4 of the 8.
		intent.putExtra("categoryName", "国际");
		Activity covers = launch(intent);
		TextView position = (TextView) covers.findViewById(R.id.positionText);
		// The position text is empty until the covers screen has loaded the pages.
		for (int i = 0; i < 200 && position.getText().length() == 0; i++) {
			idle(25);
		}
		// Position 4 of 8 pages, followed by the category name.
		assertEquals("4/8 国际", position.getText().toString());
		// The covers screen wrote the page count it found, 8, into the stored list entry for
		// today.
		assertEquals(8, NewspaperStore.getInstance(app).getNewspapers().get(0).getPageCount());

		((com.qualaza.epaper.util.OnCoverSlidesItemClickListener) covers).onCoverSlidesItemClick(3);
		// The most recent broadcast is the last one in the shadow's list.
		Intent shown = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(app.getString(R.string.show_category_action), shown.getAction());
		assertEquals("国际", shown.getStringExtra("categoryName"));
		assertTrue(covers.isFinishing());
	}

	@Test
	public void aPageOpensAsPdfDownloadedOnce() throws Exception {
		Slides slides = new Slides();
		slides.setName("头版");
		slides.setFileName(paper + "_01.pdf");
		// A single page image URL; the PDF is expected at a server path derived from the same
		// issue and page.
		slides.setImageUrlList(new ArrayList<String>(Arrays.asList(
				"http://app.paper.example/download/ipadPaper/" + paper + "/01_340.png")));
		Intent intent = new Intent().setClassName(app, "com.qualaza.epaper.activity.PDFReaderActivity");
		intent.putExtra("slides", slides);
		Activity reader = launch(intent);
		// The local copy is named after the slides' file name, inside the cache PDF folder that
		// freshIssue empties.
		File pdf = new File(AppConfig.cacheDir + "PDF/" + paper + "_01.pdf");
		// Waits until the file exists and ends with the %%EOF line, so a file still being written
		// is not read as finished.
		for (int i = 0; i < 400 && !(pdf.exists() && read(pdf).endsWith("%%EOF\n")); i++) {
			idle(25);
		}
		assertTrue(read(pdf).startsWith("%PDF-1.4"));
		// A page tree with /Count 1 means the file holds a single page.
		assertTrue(read(pdf).contains("/Count 1"));
		// On the server the page is 01.pdf under the issue folder, though it is kept locally as
		// the paper-prefixed name.
		String path = "/download/ipadPaper/" + paper + "/01.pdf";
		int requests = count(StartApp.stubRequests(), path);
		assertTrue(requests > 0);
		// the viewer shows the file it got: its one page, the first
		PDFView pdfView = (PDFView) reader.findViewById(R.id.pdf_view);
		for (int i = 0; i < 400 && pdfView.getPageCount() == 0; i++) {
			idle(25);
		}
		assertEquals(1, pdfView.getPageCount());
		assertEquals(0, pdfView.getCurrentPage());

		// The same intent launched again must load the kept file, so the request count for the
		// path must not grow.
		reader = launch(intent);
		pdfView = (PDFView) reader.findViewById(R.id.pdf_view);
		for (int i = 0; i < 400 && pdfView.getPageCount() == 0; i++) {
			idle(25);
		}
		assertEquals(1, pdfView.getPageCount());
		assertEquals(requests, count(StartApp.stubRequests(), path));
	}

	@Test
	public void latestDialogOffersTheNewestIssue() throws Exception {
		Intent intent = new Intent().setClassName(app, "com.qualaza.epaper.activity.LatestDialog");
		intent.putExtra("newsDate", today);
		Activity dialog = launch(intent);
		// The dialog text embeds the date passed in newsDate.
		assertEquals("最新一期（" + today + "）已经推出", ((TextView) dialog.findViewById(R.id.latestTextView)).getText().toString());
		dialog.findViewById(R.id.readnowBt).performClick();
		// Read now sends a broadcast that carries the date and then finishes the dialog.
		Intent readNow = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(app.getString(R.string.read_now_action), readNow.getAction());
		assertEquals(today, readNow.getStringExtra("newsDate"));
		assertTrue(dialog.isFinishing());
	}

	/** The intent the paper tab builds for an issue (FragmentDigitalnewspaper.openDailyPaper). */
	private Intent dailyIntent(String date) throws Exception {
		// the newer menu, as MainActivity loads it
		List<Menu> menus = JsonParser.parseMenus(get("/epaper/json/Android_v5.1.1.json"));
		MenuList menuList = new MenuList();
		menuList.setMenus(menus);
		// The menus are grouped before the list is put into the intent.
		menuList.groupMenus();
		// The class name is used exactly as the screen is registered.
		Intent intent = new Intent().setClassName(app, "com.qualaza.epaper.activity.NewspaperDayilyActivity");
		intent.putExtra("newspaper_date", date);
		intent.putExtra("menulist", menuList);
		return intent;
	}

	/** Runs the download service on the intent until its notification says it is done. */
	private void runDownload(Intent intent) throws Exception {
		// The service class is taken from the intent's component, the same one the daily screen
		// started.
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		// The service is created and given one start command with flags 0 and start id 1.
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		// Polls up to 800 rounds until the service stops itself, then requires today to be flagged
		// as downloaded.
		for (int i = 0; i < 800 && !shadowOf(service).isStoppedBySelf(); i++) {
			idle(25);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(NewspaperStore.getInstance(app).isDownloaded(today));
	}

	/**
	 * Scans every ListView in the window, since the pager can keep several pages' lists, and
	 * returns the one whose item 1 is page 1's first article.
	 */
	private ListView firstPage(Activity daily) {
		List<ListView> lists = new ArrayList<ListView>();
		find(daily.getWindow().getDecorView(), ListView.class, lists);
		for (ListView list : lists) {
			// The count check comes first so that getItem(1) is called only on lists with at least
			// two items.
			if (list.getAdapter().getCount() > 1 && title(1, 1).equals(((Article) list.getAdapter().getItem(1)).getTitle())) {
				return list;
			}
		}
		throw new AssertionError("no first page in " + lists.size() + " lists");
	}

	/**
	 * Depth-first walk that adds the view itself before its children, so results come in layout
	 * order and include every match.
	 */
	private static <T extends View> void find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/**
	 * Expected title: the current month and day, the page's section name (page is 1-based, 1 to
	 * 8), and the article number; page 4, article 2 gives the date, 国际 and 第2篇.
	 */
	private String title(int page, int n) {
		return new SimpleDateFormat("M月d日").format(Calendar.getInstance().getTime())
				+ Arrays.asList("头版", "时论", "时局", "国际", "金融", "财经", "产业公司", "科技").get(page - 1) + "第" + n + "篇";
	}

	/**
	 * Drops the first two digits of the date, multiplies by 1000 and adds page × 10 + n; page 8,
	 * article 3 adds 83, so the id ends in 083.
	 */
	private String articleId(int page, int n) {
		return String.valueOf(Integer.parseInt(paper.substring(2)) * 1000 + page * 10 + n);
	}

	/**
	 * An Integer is taken so that null can mean no network; any other value installs a connected
	 * network of that type.
	 */
	private void setNetwork(Integer type) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 400 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(25);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sleeping before draining the main looper lets background work post its results first;
	 * idle(0) just drains the looper.
	 */
	private static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each search starts one character past the last match, so overlapping matches count; "aaa"
	 * holds "aa" twice.
	 */
	private static int count(String text, String part) {
		int count = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			count++;
		}
		return count;
	}

	private static String get(String path) throws Exception {
		// The JSON is read straight from the server running on localhost.
		return read(new URL("http://localhost" + path).openStream());
	}

	private static String read(File file) throws Exception {
		return read(new FileInputStream(file));
	}

	private static String read(InputStream in) throws Exception {
		try {
			// The \A delimiter makes the whole stream one token; an empty stream gives "", and the
			// stream is always closed.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			in.close();
		}
	}
}
