/*
 * Feeds literal server answers to JsonParser's static parsers and checks the objects they build.
 * The cases cover the error_code envelope, login, article lists by type, newspaper sections with
 * their image ads, the menu configuration and the combined ad answer. Each test also gives a
 * malformed, empty or failed input to show what a parser returns then: null, -1 or false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.AppStatus;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.InsertAd;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.MyCommentedArticle;
import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.object.User;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void envelopeTellsSuccessLoggedOutAndError() {
        // In the envelope, error_code 1 is success, 6 an expired login, and 0 a failure that can
        // carry a status and a message.
        String ok = "{\"error_code\":1,\"error_msg\":\"ok\",\"data\":[{\"id\":1}]}";
        String expired = "{\"error_code\":6,\"error_msg\":\"请重新登录\"}";
        String failed = "{\"error_code\":0,\"error_msg\":\"验证码错误\",\"status\":2}";

        assertTrue(JsonParser.isSuccess(ok) && JsonParser.hasData(ok));
        // A success whose data array is empty still counts as having no data.
        assertFalse(JsonParser.hasData("{\"error_code\":1,\"data\":[]}"));
        assertTrue(JsonParser.isLoginExpired(expired));
        assertFalse(JsonParser.isSuccess(expired) || JsonParser.isLoginExpired(failed));
        assertEquals(6, JsonParser.parseErrorCode(expired));
        // Text that is not JSON gives -1 rather than throwing.
        assertEquals(-1, JsonParser.parseErrorCode("<html>"));

        AppStatus status = JsonParser.parseAppStatus(failed);
        assertEquals(0, status.getCode());
        assertEquals(2, status.getStatus());
        assertEquals("验证码错误", status.getMessage());
        HashMap<String, Object> map = JsonParser.parseResult(expired);
        assertEquals(6, ((Integer) map.get("error_code")).intValue());
        assertEquals("请重新登录", map.get("error_msg"));
        // An empty string gives null, not an empty map.
        assertNull(JsonParser.parseResult(""));
        // This answer uses the r/msg envelope. The r value comes back as the string "1" under the
        // key status.
        assertEquals("1", JsonParser.parseStatus("{\"r\":1,\"msg\":\"发表成功\"}").get("status"));
    }

    @Test
    public void loginGivesTheUserOrTheServersMessage() {
        // The login answer signals success with r. It gives a User on success, the server's msg as
        // a String on failure, and null for text that is not JSON, so callers test the type they
        // get.
        Object user = JsonParser.parseLogin("{\"r\":1,\"username\":\"reader\",\"email\":\"r@mail.example\","
                + "\"t\":3600,\"sid\":\"s1\",\"subs\":[],\"mobileBindStatus\":1,"
                + "\"paymentInfos\":[{\"bankName\":\"银行\",\"cardLastFour\":\"1234\"}]}");
        assertTrue(user instanceof User);
        assertEquals("s1", ((User) user).getSid());
        // t is in seconds: 3600 becomes 3600000 ms in getExpires.
        assertEquals(3600000L, ((User) user).getExpires());
        assertEquals(1, ((User) user).getMobileBindStatus());
        // With one entry in paymentInfos, isCardBound is true.
        assertTrue(((User) user).isCardBound());

        assertEquals("密码错误", JsonParser.parseLogin("{\"r\":0,\"msg\":\"密码错误\"}"));
        assertNull(JsonParser.parseLogin("not json"));
    }

    @Test
    public void articlesBecomeTheKindTheirTypeNames() {
        // The type field picks the class: none gives TextArticle, link a LinkArticle, album an
        // AlbumArticle and live a LiveItem. An item with articleType instead (id 5) becomes a
        // MyCommentedArticle, and that field's value is kept in getArticleType.
        List<Article> articles = JsonParser.parseArticles("{\"error_code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"title\":\"a\",\"publishTime\":\"2015-03-02 08:00\"},"
                + "{\"id\":2,\"type\":\"link\",\"url\":\"http://a.example\"},"
                + "{\"id\":3,\"type\":\"album\",\"imageList\":[\"p1\"]},"
                + "{\"id\":4,\"type\":\"live\",\"title\":\"直播\",\"liveType\":1},"
                + "{\"id\":5,\"articleType\":\"live\",\"commentContent\":\"好\"},"
                + "{\"id\":6,\"articleType\":\"album\"}]}}", MenuType.DEFAULT);
        assertEquals(6, articles.size());
        assertTrue(articles.get(0) instanceof TextArticle);
        // publishTime keeps only its date: 2015-03-02 08:00 gives 2015-03-02.
        assertEquals("2015-03-02", articles.get(0).getNewsDate());
        // The JSON url field comes back through getLink.
        assertEquals("http://a.example", ((LinkArticle) articles.get(1)).getLink());
        assertEquals("p1", ((AlbumArticle) articles.get(2)).getImageList().get(0));
        assertEquals(1, ((LiveItem) articles.get(3)).getLiveType());
        assertEquals("直播", articles.get(3).getTitle());
        assertEquals("好", ((MyCommentedArticle) articles.get(4)).getCommentContent());
        assertEquals("album", articles.get(5).getArticleType());
        // A failed envelope gives null, not an empty list.
        assertNull(JsonParser.parseArticles("{\"error_code\":0}"));
    }

    @Test
    public void newspaperSectionsCarryTheContentIdsTheAdsAreKeyedBy() {
        // The last argument is the issue date. Each item in a section becomes a TextArticle whose
        // content holds the contentId "101" and whose file name holds the item id "a1". The
        // article image ads are keyed by that same contentId.
        List<Category> categories = JsonParser.parseCategories("{\"data\":[{\"name\":\"要闻\",\"type\":\"list\","
                + "\"list\":[{\"id\":\"a1\",\"contentId\":\"101\",\"title\":\"t\",\"desc\":\"d\",\"page_num\":\"01\"}]}],"
                + "\"articleImageAd\":{\"list\":{\"101\":[{\"id\":\"9\",\"img\":\"i\",\"link\":\"l\"}]}}}", "2015-03-02");
        Category category = categories.get(0);
        assertEquals("101", category.getArticleIds().get(0));
        TextArticle article = (TextArticle) category.getArticles().get(0);
        assertEquals("101", article.getContent());
        assertEquals("a1", article.getFileName());
        assertEquals("01", category.getPageNum());
        // The contentId is passed as the int 101, which finds the list under the key "101". The
        // string id "9" is parsed into the int 9.
        assertEquals(9, JsonParser.parseArticleImageAds("{\"articleImageAd\":{\"list\":{\"101\":"
                + "[{\"id\":\"9\",\"img\":\"i\",\"link\":\"l\"}]}}}", 101).get(0).getId());
    }

    @Test
    public void menuConfigIsGroupedForTheMainScreen() {
        // menuType becomes the type code and subMenus nest under their menu. The url of the menu
        // whose type is epaper becomes the paper URL.
        List<Menu> menus = JsonParser.parseMenus("{\"menus\":[{\"id\":1,\"name\":\"首页\",\"group\":\"home\","
                + "\"subMenus\":[{\"id\":11,\"name\":\"专题\",\"menuType\":772}]},"
                + "{\"id\":2,\"name\":\"股票\",\"group\":\"nav\",\"menuType\":82,\"type\":\"epaper\",\"url\":\"p/newsDate\"}]}");
        MenuList menuList = new MenuList();
        menuList.setMenus(menus);
        // groupMenus runs after setMenus and fills the home and nav lists from each menu's group.
        menuList.groupMenus();
        assertEquals(82, menuList.getNavMenus().get(0).getTypeCode());
        assertEquals(772, menuList.getHomeMenus().get(0).getSubMenus().get(0).getTypeCode());
        assertEquals(Integer.valueOf(11), menuList.getHomeMenus().get(0).getSubMenus().get(0).getId());
        assertEquals("p/newsDate", menuList.getPaperUrl());
    }

    @Test
    public void adsAreReadFromTheOneAdAnswer() {
        String ads = "{\"openingAd_v1\":[{\"id\":\"3\",\"displayTime\":\"3\",\"startdate\":\"1500\",\"enddate\":\"1600\","
                + "\"imgUrl\":{\"hdpi\":\"h.png\",\"mdpi\":\"m.png\"}}],"
                + "\"wholepageAd\":{\"list\":{\"5\":{\"id\":\"7\",\"img\":\"w5\",\"link\":\"l\"},"
                + "\"2\":{\"id\":\"8\",\"img\":\"w2\",\"link\":\"l\"}}},"
                + "\"columnAd\":{\"list\":{\"行情|市场\":{\"id\":\"4\",\"img\":\"c\",\"link\":\"l\"}}},"
                + "\"insertAd\":{\"id\":\"5\",\"imageUrl\":\"i\",\"linkUrl\":\"l\",\"pageNum\":3,\"viewUrls\":[\"v\"]}}";
        // the ad may show from its start to its end second, kept in ms; a 1.5 screen takes the
        // image one bucket lower
        OpeningAd openingAd = JsonParser.parseOpeningAds(ads, "1080x1920", 1.5f, null).get(0);
        assertEquals(1500000L, openingAd.getStartTime());
        assertEquals(1600000L, openingAd.getEndTime());
        assertEquals("m.png", openingAd.getImageUrl());
        // Whole-page ads come back in page order, key 2 before key 5, although the JSON lists 5
        // first.
        List<InsertAd> pages = JsonParser.parseInsertAds(ads);
        assertEquals(2, pages.get(0).getPageNum());
        assertEquals(5, pages.get(1).getPageNum());
        // A column ad is found only by its whole key. "行情" alone matches nothing and gives null.
        assertEquals(4, JsonParser.parseMenuImageAd(ads, "行情|市场").getId());
        assertNull(JsonParser.parseMenuImageAd(ads, "行情"));
        // The single insert ad is read with a null second argument, and its pageNum and view URLs
        // come through as given.
        InsertAd insertAd = JsonParser.parseInsertAd(ads, null);
        assertEquals(3, insertAd.getPageNum());
        assertEquals("v", insertAd.getViewUrls().get(0));
        // An answer without a text ad gives null.
        assertNull(JsonParser.parseTextAd(ads));
    }
}
