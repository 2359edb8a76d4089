/*
 * Builds an intent for a named activity of the app and starts it, with one method per screen. open
 * picks the screen from an article's runtime class and type, then hands off to openAlbum,
 * openLive, openLink or openArticle; the openLink overloads fill in defaults and end in
 * openWebLink. Methods that take only ids pass a fromWebJS flag, so the opened screen loads the
 * item itself. openCategories returns a result to an activity caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualaza.epaper.enums.ArticleType;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.TextArticle;

import java.util.List;

/**
 * 文章跳转: opens the screen that shows an article, by its type (text, photo, link, album, live),
 * and the link, stock, search, tag and category screens. The screens are named by class name, as
 * the widget's links name them.
 */
public class ArticleRouter {

    /**
     * Screen names are appended to this prefix; the class is resolved only when the intent is
     * started, so a wrong name shows up then as ActivityNotFoundException.
     */
    private static final String ACTIVITY_PACKAGE = "com.qualaza.epaper.activity.";

    private ArticleRouter() {
    }

    /**
     * Every intent goes through here. The class name is resolved in this app's package, and
     * NEW_TASK is added when the context is not an Activity, since Android needs that flag to
     * start an activity from such a context.
     */
    private static Intent intentFor(Context context, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), ACTIVITY_PACKAGE + activityName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens any list item by its type: photo, link, album, live, else the article reader.
     *
     * @param menuTitle  the title of the list (or the paper's date) the article was picked from
     * @param catName    the category name shown by the reader; the menu title when null
     * @param categoryId the category id, -1 when unknown
     */
    public static void open(Context context, Article article, String menuTitle, String catName, int categoryId) {
        if (article == null) {
            return;
        }
        // Order matters: the subclass checks come first, and a PhotoArticle always reaches the
        // reader even when its type is LINK. Any other article of type LINK with a non-null URL
        // opens in the browser; one with a null URL falls through to the reader.
        if (article instanceof AlbumArticle) {
            openAlbum(context, (AlbumArticle) article);
        } else if (article instanceof LiveItem) {
            openLive(context, (LiveItem) article);
        } else if (article instanceof LinkArticle) {
            // A LinkArticle opens its own URL whatever its type.
            openLink(context, ((LinkArticle) article).getUrl(), article.getTitle());
        } else if (!(article instanceof PhotoArticle) && article.getType() == ArticleType.LINK
                && article.getUrl() != null) {
            openLink(context, article.getUrl(), article.getTitle());
        } else {
            openArticle(context, article, menuTitle, catName, categoryId);
        }
    }

    /**
     * Opens a text or photo article in its reader.
     */
    public static void openArticle(Context context, Article article, String menuTitle, String catName, int categoryId) {
        Intent intent;
        if (article instanceof PhotoArticle) {
            intent = intentFor(context, "Photo");
            // The photo reader receives the article itself, plus its news date as a separate
            // extra.
            intent.putExtra("photoArticle", article);
            intent.putExtra("newsDate", article.getNewsDate());
        } else {
            intent = intentFor(context, "ContentTest");
            // the reader reads a TextArticle: another kind is handed over as one
            TextArticle text = article instanceof TextArticle ? (TextArticle) article : new TextArticle();
            // When the article is already a TextArticle, the same object is sent and no copy is
            // made.
            if (text != article) {
                JsonParser.copyArticle(article, text);
            }
            intent.putExtra("article", text);
            // With catName null, the list title is shown instead; catid is left out for -1 or any
            // other negative id.
            intent.putExtra("catname", catName != null ? catName : menuTitle);
            if (categoryId >= 0) {
                intent.putExtra("catid", categoryId);
            }
        }
        context.startActivity(intent);
    }

    /**
     * Opens an article known only by its category id and id (from a web page or a deep link):
     * the reader loads it itself.
     */
    public static void openArticle(Context context, int catId, int articleId) {
        Intent intent = intentFor(context, "ContentTest");
        // The reader gets only ids and the fromWebJS flag, with no article object.
        intent.putExtra("fromWebJS", true);
        intent.putExtra("catid", catId);
        intent.putExtra("articleid", articleId);
        context.startActivity(intent);
    }

    public static void openAlbum(Context context, AlbumArticle article) {
        Intent intent = intentFor(context, "Album");
        intent.putExtra("albumArticle", article);
        context.startActivity(intent);
    }

    /**
     * A live item with a count of 0 plays in the portrait player, any other in the live screen.
     */
    public static void openLive(Context context, LiveItem item) {
        // Only a count of exactly 0 picks the portrait player; negative counts go to the live
        // screen.
        Intent intent = intentFor(context, item.getCount() == 0 ? "LiveVideoPortraitActivity" : "LiveVideoActivity");
        intent.putExtra("liveItem", item);
        context.startActivity(intent);
    }

    public static void openLink(Context context, String link, String title) {
        // The short forms default shareGone to false and initAudio to true, and every openLink
        // passes openAd as false.
        openLink(context, link, title, false, true);
    }

    public static void openLink(Context context, String link, String title, boolean shareGone) {
        openLink(context, link, title, shareGone, true);
    }

    /**
     * Opens a link in the in-app browser.
     *
     * @param shareGone hide the share button
     * @param initAudio let the page play audio and video
     */
    public static void openLink(Context context, String link, String title, boolean shareGone, boolean initAudio) {
        openWebLink(context, link, title, shareGone, initAudio, false);
    }

    /**
     * Opens a link in the in-app browser; a null shareGone shows the share button.
     */
    public static void openUrl(Context context, String url, String title, Boolean shareGone) {
        // A null shareGone and a false one both keep the share button.
        openLink(context, url, title, shareGone != null && shareGone);
    }

    /**
     * @param openAd the page is the opening ad: leaving it goes on to the main screen
     */
    public static void openWebLink(Context context, String link, String title, boolean shareGone,
                                   boolean initAudio, boolean openAd) {
        // A null or empty link opens nothing and gives no sign of it.
        if (link == null || link.length() == 0) {
            return;
        }
        Intent intent = intentFor(context, "WebLink");
        intent.putExtra("link", link);
        // The title extra is left out when null, whereas openStockLink and openTag always put it.
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("share_gone", shareGone);
        intent.putExtra("isInitAudio", initAudio);
        intent.putExtra("openAD", openAd);
        context.startActivity(intent);
    }

    /**
     * Opens a stock quote or stock search page.
     */
    public static void openStockLink(Context context, String link, String title, String stockCode) {
        // All three extras are put even when they are null.
        Intent intent = intentFor(context, "WebLinkStock");
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        intent.putExtra("code", stockCode);
        context.startActivity(intent);
    }

    public static void openSearch(Context context, String keyword) {
        Intent intent = intentFor(context, "Search");
        intent.putExtra("search_keyword", keyword);
        context.startActivity(intent);
    }

    public static void openTag(Context context, String tag, String title) {
        Intent intent = intentFor(context, "TagsArticle");
        intent.putExtra("tag", tag);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Opens the cover slides of a paper's categories at the given category; an activity gets the chosen
     * category back under requestCode.
     */
    public static void openCategories(Context context, Newspaper newspaper, int categoryIndex, int requestCode) {
        Intent intent = intentFor(context, "CoverSlides");
        intent.putExtra("newspaper", newspaper);
        // categoryName is added only for an index inside the list; a null paper, a null list or an
        // out-of-range index opens the slides without it.
        List<Category> categories = newspaper != null ? newspaper.getCategoryList() : null;
        if (categories != null && categoryIndex >= 0 && categoryIndex < categories.size()) {
            intent.putExtra("categoryName", categories.get(categoryIndex).getName());
        }
        // Only an Activity can get the result back; from any other context the screen opens, but
        // requestCode is not used.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Opens an album known only by its id (from a web page): the album screen loads it.
     */
    public static void openAlbum(Context context, int catId, int albumId) {
        Intent intent = intentFor(context, "Album");
        // The album id travels under the articleid key, as it does in the other id-only openers.
        intent.putExtra("fromWebJS", true);
        intent.putExtra("catid", catId);
        intent.putExtra("articleid", albumId);
        context.startActivity(intent);
    }

    /**
     * Opens a live video known only by its id (from a web page); type 0 plays in the portrait
     * player, as a live item with a count of 0 does.
     */
    public static void openLive(Context context, int type, int liveId, int catId) {
        // Here the player is chosen by type rather than by a count; the live id also goes under
        // articleid.
        Intent intent = intentFor(context, type == 0 ? "LiveVideoPortraitActivity" : "LiveVideoActivity");
        intent.putExtra("fromWebJS", true);
        intent.putExtra("catid", catId);
        intent.putExtra("articleid", liveId);
        context.startActivity(intent);
    }

    /**
     * Opens the article list of an api (from a web page).
     */
    public static void openList(Context context, String api, String name) {
        Intent intent = intentFor(context, "StockMarketCommonListActivity");
        intent.putExtra("fromWebJS", true);
        intent.putExtra("api", api);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * Opens the 聚焦 column of an api.
     */
    public static void openFocus(Context context, String api) {
        // A fresh Menu carries only the 聚焦 name and the api to the focus screen.
        Menu menu = new Menu();
        menu.setName("聚焦");
        menu.setApi(api);
        Intent intent = intentFor(context, "FocusingColumnActivity");
        intent.putExtra("menu", menu);
        context.startActivity(intent);
    }

    /**
     * Opens the articles of an author.
     */
    public static void openAuthor(Context context, String author) {
        Intent intent = intentFor(context, "AuthorsArticle");
        intent.putExtra("author", author);
        context.startActivity(intent);
    }

    /**
     * Opens the comments of an article.
     */
    public static void openComments(Context context, int articleId, int catId) {
        Intent intent = intentFor(context, "CommentList");
        // The extra keys here are articleId and categoryId, not articleid and catid as in the
        // id-only openers.
        intent.putExtra("articleId", articleId);
        intent.putExtra("categoryId", catId);
        context.startActivity(intent);
    }

    /**
     * Opens the tip (打赏) amounts for an article.
     */
    public static void openGratuity(Context context, int articleId, int catId) {
        // Only the id and the category id are set on the article handed to the tip screen; its
        // other fields keep their defaults.
        TextArticle article = new TextArticle();
        article.setId(articleId);
        article.setCategoryId(catId);
        Intent intent = intentFor(context, "CostSelecteActivity");
        intent.putExtra("pay_article", article);
        context.startActivity(intent);
    }
}
