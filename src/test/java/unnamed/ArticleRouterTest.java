/*
 * Checks the routing in ArticleRouter and CategoryPagerAdapter under Robolectric. Each router call
 * starts an activity from a real test Activity. The test then takes the next started Intent from
 * the activity's shadow and compares the simple name of its target class and its extras. The pager
 * check only asks for a fragment class name, so no fragment is built.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.TextArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The routers pick the screen by the article's type, and the column pager its page by menu type. */
@RunWith(RobolectricTestRunner.class)
public class ArticleRouterTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own fully set-up
	 * Activity and its own queue of started intents.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private Intent open(Article article) {
		// The arguments after the category name, null and -1, are the same for every article here.
		// getNextStartedActivity removes the intent from the queue, so each call sees only its own
		// launch.
		ArticleRouter.open(activity, article, "要闻", null, -1);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		String name = intent.getComponent().getClassName();
		// For a.b.Photo, lastIndexOf('.') + 1 skips to "Photo". A name without a dot gives -1 + 1
		// = 0 and comes back whole.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	@Test
	public void eachArticleTypeOpensItsScreen() {
		TextArticle text = new TextArticle();
		Intent intent = open(text);
		assertEquals("ContentTest", screen(intent));
		assertSame(text, intent.getSerializableExtra("article"));
		assertEquals("要闻", intent.getStringExtra("catname"));

		assertEquals("Photo", screen(open(new PhotoArticle())));
		assertEquals("Album", screen(open(new AlbumArticle())));

		LinkArticle link = new LinkArticle();
		link.setUrl("https://m.news.example/a.html");
		intent = open(link);
		assertEquals("WebLink", screen(intent));
		assertEquals("https://m.news.example/a.html", intent.getStringExtra("link"));

		LiveItem live = new LiveItem();
		// With its default count a LiveItem goes to the portrait screen. After setCount(3) the
		// same object goes to LiveVideoActivity, so the count picks the screen.
		assertEquals("LiveVideoPortraitActivity", screen(open(live)));
		live.setCount(3);
		assertEquals("LiveVideoActivity", screen(open(live)));
	}

	@Test
	public void anArticleKnownByIdIsLoadedByTheReader() {
		ArticleRouter.openArticle(activity, 12, 345);
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("ContentTest", screen(intent));
		assertEquals(12, intent.getIntExtra("catid", 0));
		assertEquals(345, intent.getIntExtra("articleid", 0));
	}

	@Test
	public void theColumnPagerMakesThePageOfTheMenuType() {
		Menu menu = new Menu();
		menu.setTypeCode(CategoryPagerAdapter.TYPE_MY_STOCK);
		assertEquals("FragmentMyStock", pageOf(menu));
		menu.setTypeCode(CategoryPagerAdapter.TYPE_FUND_LIST);
		assertEquals("FundListFragment", pageOf(menu));
		menu.setTypeCode(CategoryPagerAdapter.TYPE_ARTICLES);
		assertEquals("CategoryContentFragment", pageOf(menu));
		// setType(LINK) decides the page even though the type code still holds TYPE_ARTICLES from
		// the step before.
		menu.setType(MenuType.LINK);
		assertEquals("CategoryContentWebFragment", pageOf(menu));
	}

	private static String pageOf(Menu menu) {
		String name = CategoryPagerAdapter.fragmentName(menu);
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
