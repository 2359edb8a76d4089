/*
 * Drives the reading screens under Robolectric against a test backend and checks both what each
 * screen shows and which requests reached the backend, read back from its request log over HTTP.
 * Screens load off the main thread, so the helpers poll: they idle the main looper and sleep 25 ms
 * between checks up to a fixed count, then return what they have, so the next assertion reports
 * it. Article ids are derived from today's date the way the backend numbers them. Comment texts
 * carry a nanoTime suffix, so a check matches only this run's rows in a log kept across tests.
 * Collections are checked both in UserSession and in the server's list.
 */
package com.qualaza.epaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.SpecialArticle;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.push.PushReceiver;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.widget.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.PrefsManager;
import unnamed.UserSession;

/**
 * Reading: articles (both readers), comments, photos, albums, specials, columns, tags, authors and search, through the screens against the backend stand-in (stubs/server/ArticleRoutes), whose
 * articles are the digital newspaper's (an id is yyMMdd * 1000 + page * 10 + n).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	/** Today's first article of the front page, as the stand-in numbers it. */
	static int todaysFirstArticle() {
		// For a day formatted as D in yyMMdd, the id is D * 1000 + 11, which is page 1, article 1.
		// The largest value, 991231 * 1000 + 11 = 991231011, still fits in an int.
		return Integer.parseInt(new SimpleDateFormat("yyMMdd").format(new Date())) * 1000 + 11;
	}

	/** What the backend stand-in answers to a GET of the url. */
	static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// response as one token; an empty response would throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** The requests the backend stand-in got, one a line. */
	static String stubRequests() throws Exception {
		return read("http://127.0.0.1/__stub/requests");
	}

	/** Whether the stand-in got a request for the path with all the parameters (name=value). */
	static boolean requested(String path, String... params) throws Exception {
		// Each log line has the shape "path {k=v, k=v}". A parameter must have a delimiter on both
		// sides: first "{p,", middle " p,", last " p}" or only "{p}". So "id=5" does not match
		// inside "newspaperid=5".
		for (String line : stubRequests().split("\n")) {
			boolean holds = line.contains(path + " {");
			for (String param : params) {
				holds = holds && (line.contains("{" + param + ",") || line.contains(" " + param + ",")
						|| line.contains(" " + param + "}") || line.contains("{" + param + "}"));
			}
			if (holds) {
				return true;
			}
		}
		return false;
	}

	/** Idles the main looper until the web view has been told something that holds the text. */
	static String awaitWebView(WebView webView, String text) throws Exception {
		// Polls at most 400 times at 25 ms, about 10 seconds; String.valueOf keeps a null result
		// from throwing.
		for (int i = 0; i < 400 && !String.valueOf(lastShown(webView)).contains(text); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return lastShown(webView);
	}

	/** What the web view was told last: the last url (a script call) and the last page's data. */
	static String lastShown(WebView webView) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
		// Either part reads "null" when nothing of that kind has been loaded yet.
		return shadowOf(webView).getLastLoadedUrl() + "\n" + (data != null ? data.data : null);
	}

	@Test
	public void aCommentWithAnEmoticonIsPostedAndListed() throws Exception {
		// an article of its own: the stand-in keeps the comments (and its log) for as long as it runs
		int articleId = 800000000 + (int) (System.nanoTime() % 100000000L);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentList.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("categoryId", 48);
		intent.putExtra("commentHtml", "");
		CommentList list = Robolectric.buildActivity(CommentList.class, intent).setup().get();
		WebView webView = ((PullToRefreshWebView) list.findViewById(R.id.pull_refresh_webview)).getRefreshableView();

		// an empty comment is refused before anything is sent
		list.findViewById(R.id.publishCommentBt).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// A false result shows that the empty comment produced no request.
		assertFalse(requested("/comment/add", "newspaperid=" + articleId));

		// the emoticon panel puts the tapped emoticon's name into the comment
		list.findViewById(R.id.smiliesBt).performClick();
		ViewPager pager = (ViewPager) list.findViewById(R.id.smiliesPager);
		// Idling lets the pager create its pages before getChildAt(0) is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		EditText commentView = (EditText) list.findViewById(R.id.commentView);
		String emoticon = commentView.getText().toString();
		assertTrue(emoticon.length() > 0);
		String text = "好文章" + System.nanoTime() % 100000;
		commentView.getText().append(text);
		list.findViewById(R.id.publishCommentBt).performClick();
		// The text shows up in the web view only after the post has finished.
		awaitWebView(webView, text);
		// A successful post clears the input box.
		assertEquals("", commentView.getText().toString());
		assertTrue(requested("/comment/add", "newspaperid=" + articleId, "username=数字报Android读者"));

		// pulled down, the list comes from the server and holds the comment, posted by a reader not logged in
		list.onPullDownToRefresh((PullToRefreshWebView) list.findViewById(R.id.pull_refresh_webview));
		// Waits for the refreshed list's script call rather than the page shown right after
		// posting.
		String shown = awaitWebView(webView, "', 1)");
		assertTrue(shown, shown.contains(text) && shown.contains("数字报Android读者") && shown.contains(".gif"));
		assertTrue(requested("/comment/getList", "newspaperid=" + articleId, "catid=48", "page=1"));
	}

	@Test
	public void anEmoticonTappedAfterTheScreenIsMadeAgainGoesIntoItsComment() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentList.class);
		intent.putExtra("articleId", 1203);
		intent.putExtra("categoryId", 48);
		intent.putExtra("commentHtml", "");
		// setup runs the activity through create, start and resume.
		ActivityController<CommentList> controller = Robolectric.buildActivity(CommentList.class, intent).setup();
		controller.get().findViewById(R.id.smiliesBt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The panel was opened before recreate, so the test covers a panel whose state would
		// otherwise belong to the destroyed screen.
		CommentList list = controller.recreate().get();
		list.findViewById(R.id.smiliesBt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) ((ViewPager) list.findViewById(R.id.smiliesPager)).getChildAt(0).findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The emoticon must land in the new screen's box.
		assertTrue(((EditText) list.findViewById(R.id.commentView)).getText().length() > 0);
	}

	@Test
	public void aPhotoIsDownloadedToTheDeviceAndShownFromThere() throws Exception {
		// A fresh name each run means a file left by an earlier run cannot make the test pass.
		String name = "photo" + System.nanoTime() % 1000000 + ".jpg";
		PhotoArticle photo = new PhotoArticle();
		photo.setId(todaysFirstArticle());
		photo.setCategoryId(48);
		photo.setTitle("图片");
		photo.setImageUrl("http://res.newspaper.example/download/photo/" + name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photo.class);
		intent.putExtra("photoArticle", photo);
		intent.putExtra("newsDate", "2026-12-15");
		Photo screen = Robolectric.buildActivity(Photo.class, intent).setup().get();
		WebView webView = (WebView) screen.findViewById(R.id.photoWebView);

		String shown = awaitWebView(webView, name);
		File saved = new File(Constant.IMG_CACHE_PATH + name);
		assertTrue(saved.isFile() && saved.length() > 0);
		// The page must point at the saved local file rather than the remote image.
		assertTrue(shown, shown.contains("file://" + saved.getPath()));
		assertTrue(requested("/download/photo/" + name));
		assertTrue(requested("/article/view", "id=" + photo.getId(), "catid=48"));
	}

	@Test
	public void aLoggedInReaderCommentsUnderHisNameAndAnExpiredSessionIsRefused() throws Exception {
		// Adding 10 to the base id gives page 2, article 1.
		int articleId = todaysFirstArticle() + 10;
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentList.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("categoryId", 48);
		CommentList list = Robolectric.buildActivity(CommentList.class, intent).setup().get();
		WebView webView = ((PullToRefreshWebView) list.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		String text = "登录后评论" + System.nanoTime() % 100000;
		((EditText) list.findViewById(R.id.commentView)).setText(text);
		list.findViewById(R.id.publishCommentBt).performClick();
		// The post shows under the logged-in name "reader".
		assertTrue(awaitWebView(webView, text).contains("reader"));
		String sid = MyApplication.getInstance().getUserInfo().getSid();
		assertTrue(requested("/comment/add", "newspaperid=" + articleId, "sid=" + sid));
		list.onPullDownToRefresh((PullToRefreshWebView) list.findViewById(R.id.pull_refresh_webview));
		String shown = awaitWebView(webView, "', 1)");
		assertTrue(shown, shown.contains(text) && shown.contains("reader"));
		// 我的 → 评论 lists the article first, with the day of the comment
		List<String> mine = MyListsTest.rows((ListView) Robolectric.buildActivity(MyCommentsListActivity.class).setup().get()
				.findViewById(R.id.pull2listview));
		// The first row of my comments holds today's date in yyyy-MM-dd.
		assertTrue(mine.toString(), mine.get(0).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		// a session the server no longer knows: the comment is refused
		MyApplication.getInstance().getUserInfo().setSid("expired" + sid);
		((EditText) list.findViewById(R.id.commentView)).setText("过期会话的评论");
		// Without the reset, a toast left from earlier would end the wait at once.
		ShadowToast.reset();
		list.findViewById(R.id.publishCommentBt).performClick();
		// Waits for any toast, about 10 seconds at most.
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("发表失败", ShadowToast.getTextOfLatestToast());
		// After a refused post the text stays in the box.
		assertEquals("过期会话的评论", ((EditText) list.findViewById(R.id.commentView)).getText().toString());
	}

	/** The rows of a list screen's list (its adapter without the pull header and footer). */
	static int rows(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// The pull header and footer wrap the real adapter; unwrapping it keeps them out of the
		// count.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A list with no adapter yet counts as 0 rows.
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Idles the main looper until the list holds the rows or a toast shows. */
	static void awaitRows(ListView listView, int count) throws Exception {
		// A count of -1 never matches, so the wait then ends only on a toast or after about 10
		// seconds.
		for (int i = 0; i < 400 && rows(listView) != count && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle delivers any updates posted in the last pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFindsArticlesPageByPageAndOpensOneInTheReader() throws Exception {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		EditText editText = (EditText) search.findViewById(R.id.editText);
		ListView listView = (ListView) search.findViewById(R.id.listView);
		// an empty keyword is refused before anything is sent
		ShadowToast.reset();
		// IME_ACTION_SEARCH triggers the search as the keyboard's search key would.
		search.onEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

		// the front pages of the paper's ten issues: 30 articles, 20 a page
		editText.setText("头版");
		ShadowToast.reset();
		search.onEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
		// The first page holds 20 rows; 30 results in all means the second page adds 10.
		awaitRows(listView, 20);
		assertEquals(20, rows(listView));
		assertTrue(requested("/search", "keywords=头版", "page=1"));
		search.onLoadMore();
		awaitRows(listView, 30);
		assertEquals(30, rows(listView));
		search.onLoadMore();
		// Waits for the "no more" toast, and the row count must stay at 30.
		awaitRows(listView, -1);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(30, rows(listView));

		// the first result opens in the reader (Content), which loads and renders it and reports the read
		listView.performItemClick(null, 1, 1);
		// The tap only records the started intent, so the reader is built from it by hand below.
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(Content.class.getName(), open.getComponent().getClassName());
		Article article = (Article) open.getSerializableExtra("article");
		// The first result is today's first front-page article.
		assertEquals(todaysFirstArticle(), article.getId());
		assertEquals("头版", open.getStringExtra("categoryName"));
		// the size picked in Setting, the shared template's placeholders all filled
		MyApplication.getInstance().setFontSize(unnamed.AppConfig.FONT_SIZES[0]);
		// The font size is set before the reader is built, so its page uses it.
		Content content = Robolectric.buildActivity(Content.class, open).setup().get();
		WebView webView = ((PullToRefreshWebView) content.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		String page = awaitWebView(webView, "的正文");
		// (?s) lets .* cross line breaks, so any |name| placeholder left anywhere in the page
		// fails the check.
		assertTrue(page, page.contains(article.getTitle()) && page.contains("本报记者") && !page.matches("(?s).*\\|\\w+\\|.*")
				&& page.contains("font-size: " + unnamed.AppConfig.FONT_SIZES[0] + "px"));
		assertEquals(View.GONE, content.findViewById(R.id.loadingContainer).getVisibility());
		assertEquals("头版", ((TextView) content.findViewById(R.id.catgoryName)).getText().toString());
		// The read report is sent in the background, so this loop only sleeps and polls the log.
		for (int i = 0; i < 200 && !requested("/article/view", "id=" + article.getId()); i++) {
			Thread.sleep(25);
		}
		// The body is fetched from the day's folder as yyyyMMdd/id.json.
		assertTrue(requested("/iPaper/api/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
				+ article.getId() + ".json"));
		assertTrue(requested("/article/view", "id=" + article.getId(), "catid=48"));
	}

	@Test
	public void anUnknownAlbumShowsItsLoadError() throws Exception {
		AlbumArticle album = new AlbumArticle();
		// The backend has no album with this id; the reload view showing is the sign of the load
		// error.
		album.setId(899999);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Album.class).putExtra("albumArticle", album);
		Album screen = Robolectric.buildActivity(Album.class, intent).setup().get();
		View reload = screen.findViewById(R.id.reloadTextView);
		for (int i = 0; i < 400 && reload.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertTrue(requested("/news/getDetailByCatid", "id=899999"));
	}

	@Test
	public void anAlbumShowsItsPicturesWithCaptionsAndOpensItsComments() throws Exception {
		AlbumArticle album = new AlbumArticle();
		album.setId(900001);
		album.setCategoryId(60);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Album.class);
		intent.putExtra("albumArticle", album);
		Album screen = Robolectric.buildActivity(Album.class, intent).setup().get();
		TextView countView = (TextView) screen.findViewById(R.id.countView);
		// "1/4" means the first of four pictures.
		for (int i = 0; i < 400 && !"1/4".equals(countView.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("1/4", countView.getText().toString());
		assertEquals("城市夜景", ((TextView) screen.findViewById(R.id.contentTitle)).getText().toString());
		TextView caption = (TextView) screen.findViewById(R.id.contentView);
		assertEquals("外滩的灯光", caption.getText().toString());
		assertTrue(requested("/news/getDetailByCatid", "id=900001"));

		// swiping to the next picture shows its caption and number
		ViewPager pager = (ViewPager) ((ViewGroup) screen.findViewById(R.id.viewPager)).getChildAt(0);
		// The pager is the first child of the viewPager container. The idle after the page change
		// lets the count and the caption follow it.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/4", countView.getText().toString());
		assertEquals("陆家嘴天际线", caption.getText().toString());

		// its comments open in the comment list, which posts to the album
		screen.findViewById(R.id.commentBt).performClick();
		Intent comments = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommentList.class.getName(), comments.getComponent().getClassName());
		assertEquals(900001, comments.getIntExtra("articleId", 0));
		CommentList list = Robolectric.buildActivity(CommentList.class, comments).setup().get();
		((EditText) list.findViewById(R.id.commentView)).setText("拍得真好");
		list.findViewById(R.id.publishCommentBt).performClick();
		// Polls the log, about 5 seconds at most, until the post has arrived.
		for (int i = 0; i < 200 && !requested("/comment/add", "newspaperid=900001"); i++) {
			Thread.sleep(25);
		}
		assertTrue(requested("/comment/add", "newspaperid=900001", "content=拍得真好"));

		// logged in, the album is collected on the server and listed in my collections, then uncollected
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		String sid = MyApplication.getInstance().getLoginUser().getSid();
		// The local mark is checked right after the click, while the request to the server is
		// polled for afterwards.
		screen.findViewById(R.id.collectionBt).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserSession.getInstance(screen).isCollected("900001"));
		for (int i = 0; i < 200 && !requested("/favourite/add", "id=900001", "sid=" + sid); i++) {
			Thread.sleep(25);
		}
		// The server's collection list must now hold the album's title.
		assertTrue(read("http://127.0.0.1/favourite/index?sid=" + sid).contains("城市夜景"));
		screen.findViewById(R.id.collectionBt).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(UserSession.getInstance(screen).isCollected("900001"));
		for (int i = 0; i < 200 && !requested("/favourite/delete", "id=900001"); i++) {
			Thread.sleep(25);
		}
		// After the removal the title must be gone from the server's list.
		assertFalse(read("http://127.0.0.1/favourite/index?sid=" + sid).contains("城市夜景"));
	}

	@Test
	public void theOlderReaderShowsTheArticleWithItsAdsAndRelatedArticlesAndSharesIt() throws Exception {
		// the front page's first article and the ads, as the older main screen (Main1) loads and sends them
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Reads and parses today's issue and ads the same way Main1 does, so the intent matches
		// what that screen sends.
		List<Category> pages = JsonUtil.getCategoryList1(
				read("http://app.newsapp.example/iPaper/api/" + today.replace("-", "") + "/epaper.json"), today);
		Article article = pages.get(0).getArticleList().get(0);
		String ads = read("http://apps.newsapp.example/ad/getEpaperAd?os=android&date=" + today);
		ImageAd imageAd = JsonUtil.getArticleAd(ads);
		TextAd textAd = JsonUtil.getTextAd(ads);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Content.class);
		intent.putExtra("article", article);
		intent.putExtra("categoryName", pages.get(0).getName());
		intent.putExtra("imageAd", imageAd);
		intent.putExtra("textAd", textAd);
		intent.putExtra("allowPullToLoadArticle", true);
		Content content = Robolectric.buildActivity(Content.class, intent).setup().get();
		WebView webView = ((PullToRefreshWebView) content.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		String page = awaitWebView(webView, "的正文");
		// The page must hold the article's body and both ads.
		assertTrue(page, page.contains(article.getTitle() + "的正文") && page.contains(imageAd.getImageUrl())
				&& page.contains(textAd.getTitle()));
		// the other two articles of its page are its related ones, and one tapped is read in place
		Article related = pages.get(0).getArticleList().get(1);
		// The related articles are the other two articles on its page.
		assertTrue(page, page.contains("相关阅读") && page.contains(related.getTitle())
				&& page.contains(pages.get(0).getArticleList().get(2).getTitle()));
		// The bridge registered under "article" is found by reflection and made accessible, so the
		// call works whatever the bridge class's access is.
		Object bridge = shadowOf(webView).getJavascriptInterface("article");
		Method getRelatedArticle = bridge.getClass().getMethod("getRelatedArticle", int.class);
		getRelatedArticle.setAccessible(true);
		getRelatedArticle.invoke(bridge, 0);
		// The related article is read in place and replaces the page in the same web view.
		page = awaitWebView(webView, related.getTitle() + "的正文");
		assertTrue(page, page.contains(related.getTitle() + "的正文"));
		assertTrue(requested("/iPaper/api/" + today.replace("-", "") + "/" + related.getFileName() + ".json"));

		// shared: the share panel gets the title, link and the app's signature
		content.findViewById(R.id.shareBt).performClick();
		Intent chooser = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Shared text starts with the title in 【】, holds the article's fileName.html link and ends
		// with the app's signature.
		assertTrue(shared, shared.startsWith("【" + related.getTitle() + "】") && shared.endsWith("(分享自晨光日刊Android版)")
				&& shared.contains("/" + related.getFileName() + ".html"));
	}

	/** Idles until the screen's list shows the rows (a toast ends the wait), then asks for the next page. */
	static void pageThrough(PullToRefreshListView.MyListViewListener screen, ListView listView, int... counts)
			throws Exception {
		// With counts 20, 30: first wait for 20 rows, then load more and wait for 30, then load
		// once more and expect the "no more" toast with 30 rows still shown.
		for (int i = 0; i < counts.length; i++) {
			// Reset before each step, so a toast from the step before does not end the wait early.
			ShadowToast.reset();
			if (i > 0) {
				screen.onLoadMore();
			}
			awaitRows(listView, counts[i]);
			assertEquals(counts[i], rows(listView));
		}
		ShadowToast.reset();
		screen.onLoadMore();
		awaitRows(listView, -1);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(counts[counts.length - 1], rows(listView));
	}

	@Test
	public void specialsColumnsTagsAndAuthorsListTheirArticlesPageByPage() throws Exception {
		// a special as the newer screens open it: the topic's 30 articles, 20 a page
		SpecialArticle special = new SpecialArticle();
		special.setTitle("时局");
		special.setLinkUrl("http://m.news.example/zhuanti/list?zt=时局");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Special.class);
		intent.putExtra("specialArticle", special);
		Special specialScreen = Robolectric.buildActivity(Special.class, intent).setup().get();
		pageThrough(specialScreen, (ListView) specialScreen.findViewById(R.id.listView), 20, 30);
		// Page 2 must have been asked for.
		assertTrue(requested("/zhuanti/list", "zt=时局", "page=2"));

		// a column of a special
		Menu column = new Menu();
		column.setName("国际");
		column.setLink("http://m.news.example/zhuanti/list?zt=国际");
		intent = new Intent(RuntimeEnvironment.getApplication(), ColumnsNews.class);
		intent.putExtra("menu", column);
		ColumnsNews columnScreen = Robolectric.buildActivity(ColumnsNews.class, intent).setup().get();
		pageThrough(columnScreen, (ListView) columnScreen.findViewById(R.id.listView), 20, 30);

		// a tag, and a tapped row opens in the reader
		intent = new Intent(RuntimeEnvironment.getApplication(), TagsArticle.class);
		intent.putExtra("tag", "金融");
		TagsArticle tagScreen = Robolectric.buildActivity(TagsArticle.class, intent).setup().get();
		ListView tagList = (ListView) tagScreen.findViewById(R.id.listView);
		pageThrough(tagScreen, tagList, 20, 30);
		assertTrue(requested("/search/listByTag", "tag=金融", "page=1"));
		// Position 1 is the first row, because the pull header sits at position 0.
		tagList.performItemClick(null, 1, 1);
		Intent open = shadowOf(tagScreen).getNextStartedActivity();
		assertEquals(Content.class.getName(), open.getComponent().getClassName());
		assertEquals("金融", ((Article) open.getSerializableExtra("article")).getTag());

		// an author: all his articles; an author the server does not know has none
		intent = new Intent(RuntimeEnvironment.getApplication(), AuthorsArticle.class);
		intent.putExtra("author", "本报记者");
		ShadowToast.reset();
		AuthorsArticle authorScreen = Robolectric.buildActivity(AuthorsArticle.class, intent).setup().get();
		ListView authorList = (ListView) authorScreen.findViewById(R.id.listView);
		// The known author's first page holds 20 rows.
		awaitRows(authorList, 20);
		assertEquals(20, rows(authorList));
		intent.putExtra("author", "无名氏");
		ShadowToast.reset();
		AuthorsArticle unknown = Robolectric.buildActivity(AuthorsArticle.class, intent).setup().get();
		// The unknown author has no rows, so the wait ends on the "no more" toast.
		awaitRows((ListView) unknown.findViewById(R.id.listView), -1);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
	}

	/** ContentTest as the web pages open an article (WebLinkTest, AdLink, HelpLink, ...). */
	static Intent fromWebLink(int articleId) {
		TextArticle article = new TextArticle();
		// Today's date makes the reader look the article up in today's issue.
		article.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		article.setArticleId(String.valueOf(articleId));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentTest.class);
		intent.putExtra("article", article);
		intent.putExtra("catname", "");
		intent.putExtra("fromWebLink", true);
		return intent;
	}

	static void awaitLoaded(ContentTest content) throws Exception {
		// loadState stays 0 while loading, then becomes 1 when loaded or 2 when the load fails.
		// The wait is longer here, up to about 30 seconds.
		for (int i = 0; i < 1200 && content.loadState == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNewerReaderLoadsAnArticleByIdAndCollectsItForALoggedInUser() throws Exception {
		// Adding 1 to the base id gives page 1, article 2.
		int articleId = todaysFirstArticle() + 1;
		ContentTest content = Robolectric.buildActivity(ContentTest.class, fromWebLink(articleId)).setup().get();
		awaitLoaded(content);
		assertEquals(1, content.loadState);
		assertTrue(content.htmlTemplate, content.htmlTemplate.contains(content.article.getTitle())
				&& content.htmlTemplate.contains("的正文") && !content.htmlTemplate.contains("|title|"));
		assertEquals(articleId, content.article.getId());
		// the day template, with the reader's font size
		assertTrue(content.htmlTemplate.contains("font-size: " + MyApplication.getInstance().getFontSize() + "px")
				&& content.htmlTemplate.contains("background: #FFFFFF"));
		assertTrue(requested("/news/getDetailByCatid", "id=" + articleId));
		// the related articles (the others of its page) are listed, and one tapped opens in the reader
		assertEquals(2, content.article.getRelations().size());
		assertTrue(content.htmlTemplate.contains("相关阅读")
				&& content.htmlTemplate.contains(content.article.getRelations().get(0).getTitle()));
		// The bridge is called directly, as the page's script would call it.
		content.new ArticleJsBridge().getRelatedArticle(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent related = shadowOf(content).getNextStartedActivity();
		ContentTest relatedContent = Robolectric.buildActivity(ContentTest.class, related).setup().get();
		awaitLoaded(relatedContent);
		// The first relation is article 1, which is articleId - 1.
		assertEquals(articleId - 1, relatedContent.article.getId());
		for (int i = 0; i < 200 && !requested("/article/view", "id=" + articleId); i++) {
			Thread.sleep(25);
		}
		assertTrue(requested("/article/view", "id=" + articleId, "catid=48"));

		// logged out, collecting asks for a login
		MyApplication.getInstance().logout();
		// The reset makes the checked toast come from this click.
		ShadowToast.reset();
		content.findViewById(R.id.collectionBt).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginManage.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());

		// logged in, the article is collected on the server and marked, then uncollected
		AccountJobsTest.logIn(AccountJobsTest.openLogin(), "reader", "reader123");
		Thread.sleep(1100);
		content.findViewById(R.id.collectionBt).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The local mark is set at the click; the request to the server is polled for below.
		assertTrue(UserSession.getInstance(content).isCollected("" + articleId));
		for (int i = 0; i < 200 && !requested("/favourite/add", "id=" + articleId); i++) {
			Thread.sleep(25);
		}
		assertTrue(requested("/favourite/add", "id=" + articleId, "sid=" + MyApplication.getInstance().getLoginUser().getSid()));
		String collections = read("http://127.0.0.1/favourite/index?sid=" + MyApplication.getInstance().getLoginUser().getSid());
		assertTrue(collections, collections.contains(content.article.getTitle()));
		content.findViewById(R.id.collectionBt).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(UserSession.getInstance(content).isCollected("" + articleId));
		for (int i = 0; i < 200 && !requested("/favourite/delete", "id=" + articleId); i++) {
			Thread.sleep(25);
		}
		assertTrue(requested("/favourite/delete", "id=" + articleId));
	}

	@Test
	public void atNightTheArticleRendersThroughTheNightTemplate() throws Exception {
		// Set before the screen is built, so the load already sees night style.
		PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("nightStyle", true);
		ContentTest content = Robolectric.buildActivity(ContentTest.class, fromWebLink(todaysFirstArticle() + 2)).setup().get();
		awaitLoaded(content);
		assertEquals(1, content.loadState);
		// Night style uses a dark background, while the day template uses #FFFFFF.
		assertTrue(content.htmlTemplate.contains("background: #1F1F22") && content.htmlTemplate.contains("的正文"));
	}

	@Test
	public void aCommentPostedInTheReaderIsShownAndFreesTheScreen() throws Exception {
		ContentTest content = Robolectric.buildActivity(ContentTest.class, fromWebLink(todaysFirstArticle() + 3)).setup().get();
		awaitLoaded(content);
		String text = "读者的评论" + System.nanoTime() % 100000;
		// The progress view must show as soon as the comment is submitted.
		content.submitComment(text);
		View progress = content.findViewById(R.id.msgTextView);
		assertTrue(progress.isShown());
		// submitting stays true until the post finishes; the wait is about 10 seconds at most.
		for (int i = 0; i < 400 && content.submitting; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(requested("/comment/add", "newspaperid=" + content.article.getId()));
		// The posted comment shows in the screen's pull-to-refresh web view.
		assertTrue(lastShown(WebJobsTest.pageOf(content, R.id.pull_refresh_webview)).contains(text));
		assertFalse(progress.isShown());
	}

	@Test
	public void anArticleThatFailsToLoadOffersAReloadOrGoesHomeWhenOpenedFromAPush() throws Exception {
		// The backend has no article with id 7, so the load fails and loadState ends at 2.
		ContentTest content = Robolectric.buildActivity(ContentTest.class, fromWebLink(7)).setup().get();
		awaitLoaded(content);
		assertEquals(2, content.loadState);
		assertEquals("加载文章失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, content.findViewById(R.id.reloadTextView).getVisibility());
		// Opened from a web link, the screen stays open and offers a reload.
		assertFalse(content.isFinishing());

		// The same failure when the article is opened from a push closes the screen and opens
		// MainActivity instead.
		Intent push = fromWebLink(7);
		push.removeExtra("fromWebLink");
		push.putExtra("fromPush", true);
		push.putExtra("type", true);
		ContentTest pushed = Robolectric.buildActivity(ContentTest.class, push).setup().get();
		awaitLoaded(pushed);
		assertTrue(pushed.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
	}


	@Test
	public void aPushedArticleOpensInTheNewerReader() throws Exception {
		int articleId = todaysFirstArticle() + 20;
		// Payload in the shape PushReceiver parses; id and articleId are the same value.
		String payload = "{\"type\":\"text\",\"title\":\"推送文章\",\"date\":\""
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\",\"id\":\"" + articleId
				+ "\",\"catid\":\"48\",\"categoryName\":\"数字报\",\"articleId\":\"" + articleId
				+ "\",\"description\":\"\",\"link\":\"\"}";
		Intent broadcast = new Intent();
		broadcast.putExtra("action", 10001);
		broadcast.putExtra("payload", payload.getBytes("UTF-8"));
		new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the article id.
		Notification notification = shadowOf(manager).getNotification(articleId);
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent is the one that opens on top, and it must be the newer reader.
		Intent open = intents[intents.length - 1];
		assertEquals(ContentTest.class.getName(), open.getComponent().getClassName());

		ContentTest content = Robolectric.buildActivity(ContentTest.class, open).setup().get();
		awaitLoaded(content);
		assertEquals(1, content.loadState);
		assertEquals(articleId, content.article.getId());
		assertTrue(content.htmlTemplate.contains("的正文"));
		assertTrue(requested("/news/getDetailByCatid", "id=" + articleId));
	}
}
