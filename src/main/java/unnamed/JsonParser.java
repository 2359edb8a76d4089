/*
 * Static helpers that turn answer text into model objects; they keep no state between calls. Every
 * public text parser goes through toJson first. Most then read the payload through dataOf or
 * listOf, so the same parser accepts fields inside "data" or at the top level. Item arrays skip
 * entries that are not objects. Several parsers let JsonUtil build the object and then add the
 * newer fields from the same text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qualaza.epaper.enums.ArticleType;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.AlbumItem;
import com.qualaza.epaper.object.AppStatus;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.AssetsUser;
import com.qualaza.epaper.object.Bank;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.Comment;
import com.qualaza.epaper.object.Course;
import com.qualaza.epaper.object.Fund;
import com.qualaza.epaper.object.FundSpecial;
import com.qualaza.epaper.object.Gift;
import com.qualaza.epaper.object.GratuityRecord;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.InsertAd;
import com.qualaza.epaper.object.KnowledgeBanner;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.LiveArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MyCommentedArticle;
import com.qualaza.epaper.object.MyOrder;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.object.PaymentInfo;
import com.qualaza.epaper.object.Periods;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.RecordItem;
import com.qualaza.epaper.object.RedeemFund;
import com.qualaza.epaper.object.SpecialArticle;
import com.qualaza.epaper.object.Stock;
import com.qualaza.epaper.object.SubscribeRate;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.object.User;
import com.qualaza.epaper.object.UserOperation;
import com.qualaza.epaper.object.VchannelArticles;
import com.qualaza.epaper.object.VchannelID;
import com.qualaza.epaper.util.JsonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.youzan.androidsdk.YouzanToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static parsers of the newer api's answers. Where util.JsonUtil (the older parser) already reads
 * a thing, these call it.
 * <p>
 * The newer answers share one envelope:
 * <pre>
 * {"error_code": 1, "error_msg": "...", "status": 1, "data": ...}
 * </pre>
 * error_code 1 is success, {@link #LOGIN_EXPIRED} means the session is no longer valid (the user
 * must log in again), any other value is an error whose text is error_msg. A list answer carries
 * its items in "data" (an array, or an object with a "list" array). The items use the names of the
 * model fields (e.g. a stock: {"code", "name", "fullName", "sector", "remark", "rank"}). Parsers
 * return null for empty or unreadable text.
 */
public class JsonParser {

    /**
     * error_code of an answer to a request whose session is no longer valid.
     */
    public static final int LOGIN_EXPIRED = 6;

    /**
     * The error_code value that isSuccess and every parser needing success compare with.
     */
    private static final int SUCCESS = 1;

    private static JSONObject toJson(String json) {
        // Null and "" both end here without an exception, so callers can pass a response body as
        // they got it.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Text that is a JSON array rather than an object also fails here; listOf(String)
            // retries such text as an array.
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * optString gives "null" for a JSON null; this gives null for it and for a missing key.
     */
    private static String optString(JSONObject o, String key) {
        // isNull is also true for a missing key; a present number or boolean comes back as its
        // text, e.g. 5 as "5". o must not be null.
        return o.isNull(key) ? null : o.optString(key, null);
    }

    /**
     * @return the object under "data", or the answer itself when it has no "data" object
     */
    private static JSONObject dataOf(JSONObject json) {
        // E.g. {"data": {"expire": 3600}} gives the inner object, while {"expire": 3600}, or an
        // answer whose "data" is an array or a string, gives the answer itself.
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : json;
    }

    /**
     * @return the items of a list answer: "data" as an array, "data"."list", or "list"
     */
    private static JSONArray listOf(JSONObject json) {
        // The first shape found wins, so a "data" array hides any top-level "list", and an answer
        // matching none of the three gives null.
        JSONArray array = json.optJSONArray("data");
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("list");
        }
        if (array == null) {
            array = json.optJSONArray("list");
        }
        return array;
    }

    private static JSONArray listOf(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            // a bare array is a list answer too
            try {
                // E.g. "[1,2]" becomes an array; text that is neither an object nor an array gives
                // null.
                return TextUtils.isEmpty(json) ? null : new JSONArray(json);
            } catch (JSONException e) {
                return null;
            }
        }
        return listOf(object);
    }

    private static List<String> stringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is taken as text through optString, so a number element such as 7
            // becomes "7".
            list.add(array.optString(i));
        }
        return list;
    }

    // ---------------------------------------------------------------- envelope

    /**
     * @return the answer's error_code; -1 for text that is not an answer
     */
    public static int parseErrorCode(String json) {
        JSONObject object = toJson(json);
        // optInt also reads a numeric string, so "1" counts as 1; a missing code gives -1, the
        // same as unreadable text.
        return object != null ? object.optInt("error_code", -1) : -1;
    }

    public static boolean isSuccess(String json) {
        return parseErrorCode(json) == SUCCESS;
    }

    /**
     * @return true when the session the request was sent with is no longer valid
     */
    public static boolean isLoginExpired(String json) {
        // Uses the same parsed code as isSuccess, so text that is not an answer gives false for
        // both.
        return parseErrorCode(json) == LOGIN_EXPIRED;
    }

    /**
     * @return true for a successful answer whose data is not empty
     */
    public static boolean hasData(String json) {
        JSONObject object = toJson(json);
        // isNull covers both a missing "data" and "data": null.
        if (object == null || object.optInt("error_code", -1) != SUCCESS || object.isNull("data")) {
            return false;
        }
        // When a list is found, its length alone decides, e.g. {"error_code": 1, "data": {"list":
        // []}} gives false.
        JSONArray list = listOf(object);
        if (list != null) {
            return list.length() > 0;
        }
        Object data = object.opt("data");
        // A non-empty object or any scalar, such as "data": "ok", counts as data; {} does not.
        return !(data instanceof JSONObject) || ((JSONObject) data).length() > 0;
    }

    /**
     * @return the answer's error_msg, null if there is none
     */
    public static String parseMessage(String json) {
        JSONObject object = toJson(json);
        return object != null ? optString(object, "error_msg") : null;
    }

    public static AppStatus parseAppStatus(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        AppStatus appStatus = new AppStatus();
        // code falls back to -1 and status to 0 when the keys are missing; all three are read at
        // the top level, not from "data".
        appStatus.setCode(object.optInt("error_code", -1));
        appStatus.setStatus(object.optInt("status"));
        appStatus.setMessage(optString(object, "error_msg"));
        return appStatus;
    }

    /**
     * @return the answer's top-level values by name ("error_code" as an Integer, "error_msg", ...);
     *         null for text that is not an answer
     */
    public static HashMap<String, Object> parseResult(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Values keep their org.json types: JSONObject, JSONArray, JSONObject.NULL, numbers or
            // strings.
            map.put(key, object.opt(key));
        }
        // These two overwrite the raw values, so "error_code" always maps to an Integer and
        // "error_msg" always to a String, "" when absent.
        map.put("error_code", object.optInt("error_code", -1));
        map.put("error_msg", object.optString("error_msg", ""));
        return map;
    }

    /**
     * The status of a posted comment, in the older form ({"r": 1, "msg": "..."}) that
     * JsonUtil.getInfo reads: "status" and "msg".
     */
    public static Map<String, String> parseStatus(String json) {
        return JsonUtil.getInfo(json);
    }

    /**
     * @return the seconds the renewed session stays valid ("data"."expire"), 0 if none is given
     */
    public static long parseExpireTime(String json) {
        JSONObject object = toJson(json);
        // optLong gives 0 for a missing or non-numeric value; through dataOf, expire may sit in
        // "data" or at the top level.
        return object != null ? dataOf(object).optLong("expire") : 0;
    }

    // ---------------------------------------------------------------- user

    /**
     * Reads a login answer. The older fields are read by JsonUtil.getUserInfo; the newer ones
     * (bindings, fund account, channels) are read here from the same object.
     *
     * @return the User on success, the server's message (a String) on failure, null for text
     *         that is not a login answer
     */
    public static Object parseLogin(String json) {
        // JsonUtil decides success: the newer fields are added only when it returns a User, and a
        // String message or null is passed through unchanged.
        Object result = JsonUtil.getUserInfo(json);
        if (result instanceof User) {
            User user = (User) result;
            JSONObject o = toJson(json);
            // These keys are read from the answer's top level, not from "data"; missing ones leave
            // null, 0 or false.
            user.setUid(optString(o, "uid"));
            user.setMobileBindStatus(o.optInt("mobileBindStatus"));
            user.setSinaBindInfo(optString(o, "sinaBindInfo"));
            user.setWechatBindInfo(optString(o, "wechatBindInfo"));
            user.setAccountName(optString(o, "accountName"));
            user.setIdentityNo(optString(o, "identityNo"));
            user.setRiskLevel(o.optInt("riskLevel"));
            user.setRiskLevelText(optString(o, "riskLevelText"));
            user.setAccountOpened(o.optBoolean("accountOpened"));
            // paymentInfos and channels are set only when their arrays exist, so a login without
            // them leaves the User's own values.
            JSONArray cards = o.optJSONArray("paymentInfos");
            if (cards != null) {
                List<PaymentInfo> paymentInfos = new ArrayList<PaymentInfo>();
                for (int i = 0; i < cards.length(); i++) {
                    // Every element becomes a PaymentInfo in order, so the list is as long as the
                    // array.
                    paymentInfos.add(parsePaymentInfo(cards.optJSONObject(i)));
                }
                user.setPaymentInfos(paymentInfos);
            }
            JSONArray channels = o.optJSONArray("channels");
            if (channels != null) {
                List<VchannelID> channelList = new ArrayList<VchannelID>();
                for (int i = 0; i < channels.length(); i++) {
                    // Each channel is read through optString on the element itself, so every
                    // element has to be an object.
                    JSONObject c = channels.optJSONObject(i);
                    VchannelID channel = new VchannelID();
                    channel.channelCode = optString(c, "channelCode");
                    channel.channelName = optString(c, "channelName");
                    channel.channelDescription = optString(c, "channelDescription");
                    channel.channelIcon = optString(c, "channelIcon");
                    channel.channelUrl = optString(c, "channelUrl");
                    channel.channelType = c.optInt("channelType");
                    channelList.add(channel);
                }
                user.setChannels(channelList);
            }
        }
        return result;
    }

    private static PaymentInfo parsePaymentInfo(JSONObject o) {
        // All six fields are text; a missing key gives null.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setBankName(optString(o, "bankName"));
        paymentInfo.setCardLastFour(optString(o, "cardLastFour"));
        paymentInfo.setBindTime(optString(o, "bindTime"));
        paymentInfo.setMaskedLabel(optString(o, "maskedLabel"));
        paymentInfo.setPayerName(optString(o, "payerName"));
        paymentInfo.setPayType(optString(o, "payType"));
        return paymentInfo;
    }

    /**
     * @return the user's points: "data"."points" first, then "data"."level"; null on failure
     */
    public static String[] parseUserPoints(String json) {
        JSONObject object = toJson(json);
        // A failed answer gives null rather than empty strings, so callers can tell failure from
        // missing values.
        if (object == null || object.optInt("error_code", -1) != SUCCESS) {
            return null;
        }
        JSONObject data = dataOf(object);
        // Missing fields give "" here, not null, and the array always has exactly two entries.
        return new String[]{data.optString("points", ""), data.optString("level", "")};
    }

    /**
     * @return the names of the items that have news for the user ("data": ["...", ...])
     */
    public static List<String> parseRedDots(String json) {
        // error_code is not checked: any answer whose list is found yields its strings, and one
        // without a list yields null.
        return stringList(listOf(json));
    }

    public static YouzanToken parseToken(String json) {
        JSONObject object = toJson(json);
        // Needs error_code 1; the three token fields are null when absent.
        if (object == null || object.optInt("error_code", -1) != SUCCESS) {
            return null;
        }
        JSONObject data = dataOf(object);
        YouzanToken token = new YouzanToken();
        token.setAccessToken(optString(data, "access_token"));
        token.setCookieKey(optString(data, "cookie_key"));
        token.setCookieValue(optString(data, "cookie_value"));
        return token;
    }

    /**
     * @return the points of each operation ("data": {"points": {"share": 5, ...}, "total": 120}),
     *         marked fetched now
     */
    public static UserOperation parseUserOperation(String json) {
        JSONObject object = toJson(json);
        if (object == null || object.optInt("error_code", -1) != SUCCESS) {
            return null;
        }
        // The "points" object and "total" are looked up under "data", or at the top level when
        // there is no "data" object.
        JSONObject data = dataOf(object);
        UserOperation operation = new UserOperation();
        // A LinkedHashMap keeps the keys in the order JSONObject.keys returned them; non-numeric
        // values become 0 through optInt.
        Map<String, Integer> points = new LinkedHashMap<String, Integer>();
        JSONObject pointsObject = data.optJSONObject("points");
        if (pointsObject != null) {
            Iterator<?> keys = pointsObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                points.put(key, pointsObject.optInt(key));
            }
        }
        operation.setPoints(points);
        operation.setTotalPoints(data.optInt("total"));
        operation.refreshTimestamp();
        return operation;
    }

    public static AssetsUser parseAssetsUser(String json) {
        JSONObject object = toJson(json);
        // Only a successful answer yields an AssetsUser; the three amounts stay text as the server
        // sent them.
        if (object == null || object.optInt("error_code", -1) != SUCCESS) {
            return null;
        }
        JSONObject o = dataOf(object);
        AssetsUser assetsUser = new AssetsUser();
        assetsUser.setTotalAssets(optString(o, "totalAssets"));
        assetsUser.setTotalProfit(optString(o, "totalProfit"));
        assetsUser.setDayProfit(optString(o, "dayProfit"));
        // parseFundArray never returns null, so funds is an empty list when "funds" is missing.
        assetsUser.setFunds(parseFundArray(o.optJSONArray("funds")));
        return assetsUser;
    }

    // ---------------------------------------------------------------- menus

    /**
     * Reads the newer menu config: {"menus": [menu, ...]} (or a bare array, or "data"). A menu is
     * {"id", "name", "menuType" (the type code, e.g. 82), "group" ("nav"|"home"), "type" (the
     * kind: "epaper", "link", "photo", "special", "index", "video"), "url", "color", "iconUrl",
     * "bgColor", "textColor", "listStyle", "category", "description", "subtitle", "extraInfo",
     * "autoRefresh", "subMenus": [menu, ...]}.
     */
    public static ArrayList<Menu> parseMenus(String json) {
        JSONObject object = toJson(json);
        // "menus" is tried first; only without it do the generic list shapes of listOf apply.
        JSONArray array = object != null ? object.optJSONArray("menus") : null;
        if (array == null) {
            array = listOf(json);
        }
        if (array == null) {
            return null;
        }
        return parseMenuArray(array);
    }

    private static ArrayList<Menu> parseMenuArray(JSONArray array) {
        ArrayList<Menu> menus = new ArrayList<Menu>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Non-object entries are skipped, so there can be fewer menus than array entries.
            if (o == null) {
                continue;
            }
            Menu menu = new Menu();
            menu.setId(o.optInt("id"));
            menu.setName(optString(o, "name"));
            // "menuType" (a number) and "type" (a name) are separate keys: the first goes to
            // typeCode, the second through menuType() to the MenuType enum.
            menu.setTypeCode(o.optInt("menuType"));
            menu.setGroup(optString(o, "group"));
            menu.setType(menuType(optString(o, "type")));
            menu.setLink(optString(o, "url"));
            menu.setColor(optString(o, "color"));
            // The "thumb" and "banner" keys feed thumbUrl and bannerUrl.
            menu.setThumbUrl(optString(o, "thumb"));
            menu.setBannerUrl(optString(o, "banner"));
            menu.setIconUrl(optString(o, "iconUrl"));
            menu.setBgColor(optString(o, "bgColor"));
            menu.setTextColor(optString(o, "textColor"));
            // listStyle falls back to 0 and autoRefresh to false when missing.
            menu.setListStyle(o.optInt("listStyle"));
            menu.setCategory(optString(o, "category"));
            menu.setDescription(optString(o, "description"));
            menu.setSubtitle(optString(o, "subtitle"));
            menu.setExtraInfo(optString(o, "extraInfo"));
            menu.setAutoRefresh(o.optBoolean("autoRefresh"));
            JSONArray subMenus = o.optJSONArray("subMenus");
            // Sub menus go through the same method recursively, to any depth, and a menu without
            // them gets an empty list, never null.
            menu.setSubMenus(subMenus != null ? parseMenuArray(subMenus) : new ArrayList<Menu>());
            menus.add(menu);
        }
        return menus;
    }

    private static MenuType menuType(String type) {
        // Exact, case-sensitive match: "Link", null or an unknown name all give MenuType.DEFAULT.
        if ("epaper".equals(type)) {
            return MenuType.EPAPER;
        } else if ("link".equals(type)) {
            return MenuType.LINK;
        } else if ("photo".equals(type)) {
            return MenuType.PHOTO;
        } else if ("special".equals(type)) {
            return MenuType.SPECIAL;
        } else if ("index".equals(type)) {
            return MenuType.INDEX;
        } else if ("video".equals(type)) {
            return MenuType.VIDEO;
        }
        return MenuType.DEFAULT;
    }

    // ---------------------------------------------------------------- articles

    public static List<Article> parseArticles(String json) {
        return parseArticles(json, MenuType.DEFAULT);
    }

    /**
     * Reads a list of articles. Each item becomes the kind its "type" names ("photo",
     * "link", "album", "live", "special"; any other is a text article); in a photo column every
     * item is a photo article. Items of the user's own lists carry "articleType" instead, and a
     * live among them is a MyCommentedArticle.
     */
    public static List<Article> parseArticles(String json, MenuType menuType) {
        JSONArray array = listOf(json);
        // No list found gives null, while an empty array gives an empty list, so callers can tell
        // a bad answer from an empty page.
        if (array == null) {
            return null;
        }
        List<Article> articles = new ArrayList<Article>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // Each item goes through parseArticle, so its class follows newArticle's rules.
                articles.add(parseArticle(item, menuType));
            }
        }
        return articles;
    }

    /**
     * The page of a column's list; the context is the screen that asked for it.
     */
    public static List<Article> parseArticles(String json, MenuType menuType, int page, Context context) {
        return parseArticles(json, menuType);
    }

    private static Article parseArticle(JSONObject o, MenuType menuType) {
        // newArticle runs first so that any type it sets is kept; fillArticle sets TEXT only when
        // the type is still null.
        Article article = newArticle(o, menuType);
        fillArticle(o, article);
        return article;
    }

    /**
     * @return an empty article of the kind the item names
     */
    private static Article newArticle(JSONObject o, MenuType menuType) {
        String type = optString(o, "type");
        String articleType = optString(o, "articleType");
        Article article;
        // The branches are checked in order and the first match wins. A photo column turns every
        // item into a PhotoArticle, whatever its "type". "type" is consulted before "articleType",
        // e.g. {"type": "link", "articleType": "live"} gives a LinkArticle.
        if (menuType == MenuType.PHOTO || "photo".equals(type)) {
            PhotoArticle photoArticle = new PhotoArticle();
            photoArticle.setType(ArticleType.PHOTO);
            article = photoArticle;
        } else if ("link".equals(type)) {
            article = new LinkArticle();
            article.setType(ArticleType.LINK);
        } else if ("album".equals(type)) {
            AlbumArticle albumArticle = new AlbumArticle();
            // imageList is the album's picture list as text; a missing array gives null.
            albumArticle.setImageList(stringList(o.optJSONArray("imageList")));
            article = albumArticle;
        } else if ("live".equals(type)) {
            // fillLiveItem fills the live fields now; the common article fields follow in
            // fillArticle.
            article = fillLiveItem(o, new LiveItem());
        } else if ("special".equals(type)) {
            SpecialArticle specialArticle = new SpecialArticle();
            specialArticle.setSectionName(optString(o, "sectionName"));
            article = specialArticle;
        } else if ("live".equals(articleType)) {
            MyCommentedArticle commented = new MyCommentedArticle();
            commented.setLiveId(optString(o, "liveId"));
            commented.setLiveTitle(optString(o, "liveTitle"));
            commented.setLiveStatus(o.optInt("liveStatus"));
            commented.setLiveUrl(optString(o, "liveUrl"));
            commented.setLiveSummary(optString(o, "liveSummary"));
            commented.setPresenter(optString(o, "presenter"));
            commented.setStartTime(optString(o, "startTime"));
            commented.setEndTime(optString(o, "endTime"));
            commented.setPubTime(optString(o, "pubTime"));
            commented.setStatus(o.optInt("status"));
            commented.setCommentCount(o.optInt("commentCount"));
            commented.setReplyCount(o.optInt("replyCount"));
            commented.setSupportCount(o.optInt("supportCount"));
            commented.setCommentAuthor(optString(o, "commentAuthor"));
            commented.setCommentContent(optString(o, "commentContent"));
            commented.setCommentTime(o.optLong("commentTime"));
            article = commented;
        } else if (articleType != null) {
            article = new Article();
        } else {
            article = new TextArticle();
        }
        return article;
    }

    /**
     * Sets the fields every kind of article has.
     */
    private static void fillArticle(JSONObject o, Article article) {
        // Only the photo and link branches of newArticle set a type, so the other kinds get TEXT
        // here unless their own class already set one.
        if (article.getType() == null) {
            article.setType(ArticleType.TEXT);
        }
        // articleType is stored even when it did not decide the class.
        article.setArticleType(optString(o, "articleType"));
        article.setId(o.optInt("id"));
        article.setArticleId(optString(o, "articleId"));
        article.setCategoryId(o.optInt("catid"));
        article.setCategoryName(optString(o, "catname"));
        article.setColumnName(optString(o, "columnName"));
        article.setName(optString(o, "name"));
        article.setItemType(optString(o, "itemType"));
        article.setTitle(optString(o, "title"));
        article.setSubtitle(optString(o, "subtitle"));
        article.setDesc(optString(o, "description"));
        article.setSummary(optString(o, "summary"));
        article.setAuthor(optString(o, "author"));
        article.setSource(optString(o, "source"));
        article.setThumbUrl(optString(o, "thumb"));
        article.setViedoThumbUrl(optString(o, "video_thumb"));
        article.setImageUrl(optString(o, "imageUrl"));
        article.setCoverUrl(optString(o, "coverUrl"));
        article.setBannerUrl(optString(o, "bannerUrl"));
        article.setLinkUrl(optString(o, "url"));
        article.setShareUrl(optString(o, "shareUrl"));
        article.setVideoUrl(optString(o, "videoUrl"));
        article.setAudioUrl(optString(o, "audioUrl"));
        article.setPublishTime(optString(o, "publishTime"));
        article.setPublishDate(optString(o, "publishDate"));
        article.setUpdateTime(optString(o, "updateTime"));
        // time is read as a long, 0 when missing; the other times stay text.
        article.setTime(o.optLong("time"));
        article.setTag(optString(o, "tag"));
        article.setTitleColor(optString(o, "titleColor"));
        article.setHighlightFlag(optString(o, "highlightFlag"));
        // topFlag is kept as text and also turned into topNews, which is true only for exactly
        // "1".
        article.setTopFlag(optString(o, "topFlag"));
        article.setTopNews("1".equals(optString(o, "topFlag")));
        article.setRecordInfo(optString(o, "recordInfo"));
        article.setViewCount(o.optInt("viewCount"));
        article.setChannelId(o.optInt("channelId"));
        article.setChannelName(optString(o, "channelName"));
        article.setChannelType(o.optInt("channelType"));
        // The "read" flag becomes hasRead, false when absent.
        article.setHasRead(o.optBoolean("read"));
        // The news date is the day part of the publish time ("yyyy-MM-dd HH:mm").
        String newsDate = optString(o, "newsDate");
        String publishTime = article.getPublishTime();
        // An explicit newsDate wins; otherwise the text before the first space of publishTime is
        // used, and a publishTime without a space leaves newsDate null.
        if (newsDate == null && publishTime != null && publishTime.contains(" ")) {
            newsDate = publishTime.split(" ")[0];
        }
        article.setNewsDate(newsDate);
        if (article instanceof PhotoArticle && article.getImageUrl() == null) {
            // Photo items may give their picture under "image" instead of "imageUrl"; it is used
            // only when imageUrl was missing.
            article.setImageUrl(optString(o, "image"));
        }
        // With a positive id and no "fileName", the id becomes the file name, e.g. 123 gives
        // "123". Otherwise the given fileName is kept, and it is null when the id is 0 or less and
        // no name is given.
        if (article.getId() > 0 && optString(o, "fileName") == null) {
            article.setFileName(String.valueOf(article.getId()));
        } else {
            article.setFileName(optString(o, "fileName"));
        }
    }

    /**
     * Reads an article's content. The older fields are read by JsonUtil.getArticle (which also
     * turns the body's line breaks into paragraphs); the newer ones are read here.
     */
    public static TextArticle parseTextArticle(String json) {
        // JsonUtil.getArticle supplies the body and the fields copied from base below; a new
        // TextArticle is built from its result.
        Article base = JsonUtil.getArticle(json);
        JSONObject o = toJson(json);
        // Both the JsonUtil result and the raw object are needed; if either is missing the result
        // is null.
        if (base == null || o == null) {
            return null;
        }
        TextArticle article = new TextArticle();
        article.setType(ArticleType.TEXT);
        article.setId(base.getId());
        article.setContent(base.getContent());
        article.setWebUrl(base.getWebUrl());
        article.setLinkUrl(base.getWebUrl());
        article.setAuthor(base.getAuthor());
        article.setCopyfrom(base.getCopyfrom());
        article.setLocation(base.getLocation());
        // the reader opens a related article as a TextArticle of its own, loaded by its file name (its id)
        List<Article> relations = base.getRelatedNewsList();
        if (relations != null) {
            List<Article> related = new ArrayList<Article>();
            for (Article relation : relations) {
                TextArticle text = new TextArticle();
                // Only the fields copyArticle lists carry over to the new TextArticle.
                copyArticle(relation, text);
                text.setArticleId(relation.getFileName());
                related.add(text);
            }
            relations = related;
        }
        article.setRelatedNewsList(relations);
        article.setIntroduction(base.getIntroduction());
        // desc is filled from the introduction too, so code reading getDesc sees the same text.
        article.setDesc(base.getIntroduction());
        article.setVideoUrl(base.getVideoUrl());
        article.setAudioUrl(base.getAudioUrl());
        article.setThumbUrl(base.getThumbUrl());
        // From here on the fields are read from the answer's top level, not from "data".
        article.setTitle(optString(o, "title"));
        article.setSubtitle(optString(o, "subtitle"));
        article.setCategoryId(o.optInt("catid"));
        article.setCategoryName(optString(o, "catname"));
        article.setColumnName(optString(o, "columnName"));
        article.setNewsDate(optString(o, "newsDate"));
        article.setPublishTime(optString(o, "publishTime"));
        article.setUpdateTime(optString(o, "updateTime"));
        article.setPhoto(optString(o, "photo"));
        article.setViedoThumbUrl(optString(o, "video_thumb"));
        article.setShareUrl(optString(o, "shareUrl"));
        article.setBackNumber(optString(o, "backNumber"));
        article.setRank(o.optInt("rank"));
        // fileName is the numeric id as text, the same rule fillArticle uses when no fileName is
        // given.
        article.setFileName(String.valueOf(base.getId()));
        return article;
    }

    /**
     * Reads an album: its fields as an article's and "items": [{"title" (the picture url),
     * "caption"}, ...], numbered from 1 in list order.
     */
    public static AlbumArticle parseAlbumArticle(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        JSONObject o = dataOf(object);
        AlbumArticle album = new AlbumArticle();
        fillArticle(o, album);
        // timestamp is a long and caption text, both read from the same data object.
        album.setTimestamp(o.optLong("timestamp"));
        album.setCaption(optString(o, "caption"));
        List<AlbumItem> items = new ArrayList<AlbumItem>();
        List<String> imageList = new ArrayList<String>();
        JSONArray array = o.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.optJSONObject(i);
                if (itemObject == null) {
                    // Skipped entries use up no number: index is items.size() + 1, so [item, 5,
                    // item] numbers the two items 1 and 2.
                    continue;
                }
                AlbumItem item = new AlbumItem();
                item.setTitle(optString(itemObject, "title"));
                item.setCaption(optString(itemObject, "caption"));
                item.setIndex(items.size() + 1);
                items.add(item);
                // imageList gets each item's title, in the same order and of the same length as
                // items.
                imageList.add(item.getTitle());
            }
            // Without an "items" array, items and imageList are left unset rather than empty.
            album.setItems(items);
            album.setImageList(imageList);
        }
        return album;
    }

    /**
     * Copies only these shared fields; anything else, such as content, subtitle, page number or
     * hash, stays at the new object's defaults unless the caller sets it, as parseCategories does.
     */
    static void copyArticle(Article from, Article to) {
        to.setId(from.getId());
        to.setArticleId(from.getArticleId());
        to.setType(from.getType());
        to.setCategoryId(from.getCategoryId());
        to.setCategoryName(from.getCategoryName());
        to.setColumnName(from.getColumnName());
        to.setTitle(from.getTitle());
        to.setDesc(from.getDesc());
        to.setAuthor(from.getAuthor());
        to.setSource(from.getSource());
        to.setThumbUrl(from.getThumbUrl());
        to.setImageUrl(from.getImageUrl());
        to.setLinkUrl(from.getLinkUrl());
        to.setShareUrl(from.getShareUrl());
        to.setPublishTime(from.getPublishTime());
        to.setPublishDate(from.getPublishDate());
        to.setNewsDate(from.getNewsDate());
        to.setFileName(from.getFileName());
    }

    /**
     * Reads a live room (in "data"): the names of the LiveArticle fields.
     */
    public static LiveArticle parseLiveArticle(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        // The fields may sit in "data" or at the top level, as dataOf allows.
        JSONObject o = dataOf(object);
        LiveArticle live = new LiveArticle();
        // A LiveArticle gets no fillArticle pass, so only the fields read here are set.
        live.setArticleId(optString(o, "articleId"));
        live.setLiveId(optString(o, "liveId"));
        live.setTitle(optString(o, "title"));
        live.setDescription(optString(o, "description"));
        live.setLabel(optString(o, "label"));
        live.setColumnId(optString(o, "columnId"));
        live.setColumnName(optString(o, "columnName"));
        live.setChannelName(optString(o, "channelName"));
        live.setVideoUrl(optString(o, "videoUrl"));
        live.setReplayUrl(optString(o, "replayUrl"));
        live.setLongUrl(optString(o, "longUrl"));
        live.setShareUrl(optString(o, "shareUrl"));
        // status is kept as text here, while a LiveItem reads liveStatus and status as numbers.
        live.setStatus(optString(o, "status"));
        live.setStartTime(optString(o, "startTime"));
        live.setEndTime(optString(o, "endTime"));
        // publishTime and updateTime are numbers here (optLong, 0 when missing), while modifyTime
        // and timestamp stay text.
        live.setPublishTime(o.optLong("publishTime"));
        live.setUpdateTime(o.optLong("updateTime"));
        live.setModifyTime(optString(o, "modifyTime"));
        live.setTimestamp(optString(o, "timestamp"));
        // sortOrder, viewerCount and likeCount give 0 when missing.
        live.setSortOrder(o.optInt("sortOrder"));
        live.setViewerCount(o.optInt("viewerCount"));
        live.setLikeCount(o.optInt("likeCount"));
        live.setType(o.optInt("liveType"));
        return live;
    }

    /**
     * Reads a live of a list (in "data"): its fields as an article's and the live's own.
     */
    public static LiveItem parseLiveItem(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        LiveItem item = new LiveItem();
        // The same object serves both passes: the common article fields first, then the live
        // fields.
        fillArticle(dataOf(object), item);
        return fillLiveItem(dataOf(object), item);
    }

    private static LiveItem fillLiveItem(JSONObject o, LiveItem item) {
        // Shared by parseLiveItem and the "live" branch of newArticle; it returns the item it was
        // given, so it can be used as an expression.
        item.setLiveId(optString(o, "liveId"));
        item.setLiveTitle(optString(o, "liveTitle"));
        item.setLiveStatus(o.optInt("liveStatus"));
        item.setLiveUrl(optString(o, "liveUrl"));
        item.setLiveSummary(optString(o, "liveSummary"));
        item.setPresenter(optString(o, "presenter"));
        item.setStartTime(optString(o, "startTime"));
        item.setEndTime(optString(o, "endTime"));
        item.setPubTime(optString(o, "pubTime"));
        item.setStatus(o.optInt("status"));
        item.setCommentCount(o.optInt("commentCount"));
        item.setCount(o.optInt("count"));
        item.setSortOrder(o.optInt("sortOrder"));
        item.setDate(optString(o, "date"));
        item.setModifyTime(optString(o, "modifyTime"));
        item.setTimestamp(optString(o, "timestamp"));
        item.setUpdateTime(optString(o, "updateTime"));
        item.setLiveType(o.optInt("liveType"));
        return item;
    }

    /**
     * Reads a page of a special column: items as an article's plus "sectionName" and "link".
     */
    public static List<SpecialArticle> parseSpecialArticles(String json, int page) {
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        List<SpecialArticle> articles = new ArrayList<SpecialArticle>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            // Every item becomes a SpecialArticle, whatever its "type".
            SpecialArticle article = new SpecialArticle();
            fillArticle(o, article);
            article.setSectionName(optString(o, "sectionName"));
            // A "link" key replaces the url fillArticle set; without it, that url stays.
            String link = optString(o, "link");
            if (link != null) {
                article.setLinkUrl(link);
            }
            articles.add(article);
        }
        return articles;
    }

    /**
     * Reads the channels the user follows, as articles (one row per channel).
     */
    public static ArrayList<Article> parseVchannelArticles(String json) {
        List<Article> articles = parseArticles(json, MenuType.DEFAULT);
        // The list is copied into the ArrayList the return type requires; null when no list was
        // found.
        return articles != null ? new ArrayList<Article>(articles) : null;
    }

    /**
     * Reads a page of a channel: its header ("data": {"id", "name", "type", "api", "coverUrl",
     * "title", "channelCode", "channelName", "channelType", "channelIcon", "channelDescription"})
     * and its articles ("data"."list").
     */
    public static VchannelArticles parseVchannelArticles(String json, MenuType menuType, int page, Context context) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        JSONObject o = dataOf(object);
        VchannelArticles channel = new VchannelArticles();
        // The header is read from "data" (or the top level), while the articles below come from
        // the whole text through listOf, which finds them at "data"."list".
        channel.id = o.optInt("id");
        channel.name = optString(o, "name");
        channel.type = optString(o, "type");
        channel.api = optString(o, "api");
        channel.channelIcon = optString(o, "channelIcon");
        channel.coverUrl = optString(o, "coverUrl");
        channel.title = optString(o, "title");
        channel.channelDescription = optString(o, "channelDescription");
        channel.channelCode = optString(o, "channelCode");
        channel.channelName = optString(o, "channelName");
        channel.channelType = o.optInt("channelType");
        // articles is null when the answer has no list, even though the header was read.
        channel.setArticles(parseArticles(json, menuType));
        return channel;
    }

    /**
     * The comments of an article, in the form JsonUtil.getCommentList reads.
     */
    public static List<Comment> parseComments(String json) {
        return JsonUtil.getCommentList(json);
    }

    /**
     * Reads the gifts of a live room: items {"name", "imageUrl", "price", "count"}.
     */
    public static List<Gift> parseGifts(String json) {
        // The gifts may come as "data", "data"."list" or "list", as listOf allows.
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        List<Gift> gifts = new ArrayList<Gift>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            Gift gift = new Gift();
            // The name is what GiftPopupWindow posts to send the gift; price and count give 0 when
            // missing.
            gift.setName(optString(o, "name"));
            gift.setImageUrl(optString(o, "imageUrl"));
            gift.setPrice(o.optInt("price"));
            gift.setCount(o.optInt("count"));
            gifts.add(gift);
        }
        return gifts;
    }

    /**
     * Reads a course (as the web page hands it to the player): {"title", "coverUrl", "type",
     * "totalCount", "updatedCount", "playIndex", "periods": [{"id", "title", "date", "url",
     * "imageUrl", "endDate", "type"}, ...]}.
     */
    public static Course parseCourse(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        // The course may sit in "data" or at the top level.
        JSONObject o = dataOf(object);
        Course course = new Course();
        course.title = optString(o, "title");
        course.coverUrl = optString(o, "coverUrl");
        course.type = o.optInt("type");
        course.totalCount = o.optInt("totalCount");
        course.updatedCount = o.optInt("updatedCount");
        course.playIndex = o.optInt("playIndex");
        // currentIndex starts at playIndex, which is 0 when the course gives none.
        course.currentIndex = course.playIndex;
        ArrayList<Periods> periodsList = new ArrayList<Periods>();
        JSONArray array = o.optJSONArray("periods");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.optJSONObject(i);
                if (p == null) {
                    continue;
                }
                Periods periods = new Periods();
                // A period's id is text; its type is a number, 0 when missing.
                periods.id = optString(p, "id");
                periods.title = optString(p, "title");
                periods.date = optString(p, "date");
                periods.url = optString(p, "url");
                periods.imageUrl = optString(p, "imageUrl");
                periods.endDate = optString(p, "endDate");
                periods.type = p.optInt("type");
                periodsList.add(periods);
            }
        }
        // periodsList is set even when "periods" is missing, as an empty list.
        course.setPeriodsList(periodsList);
        return course;
    }

    public static List<KnowledgeBanner> parseKnowledgeBanners(String json) {
        JSONArray array = listOf(json);
        // No list gives null; error_code is not checked.
        if (array == null) {
            return null;
        }
        List<KnowledgeBanner> banners = new ArrayList<KnowledgeBanner>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            KnowledgeBanner banner = new KnowledgeBanner();
            banner.title = optString(o, "title");
            banner.link = optString(o, "link");
            banner.imageUrl = optString(o, "imageUrl");
            banners.add(banner);
        }
        return banners;
    }

    // ---------------------------------------------------------------- newspapers

    /**
     * The newspaper issues, in the form JsonUtil.getNewspaperList reads ({"dataList": [{"paperDate",
     * "coverUrl", "pageCount"}, ...]}), with each issue's "paperId" when the server gives it.
     *
     * @param date the issue to stop before (it and the later entries are left out); null for all
     */
    public static List<Newspaper> parseNewspapers(String json, String date) {
        // JsonUtil builds the list, and paperId is then added by position, so the i-th newspaper
        // gets the id of the i-th "dataList" entry.
        List<Newspaper> newspapers = JsonUtil.getNewspaperList(json, date);
        JSONObject object = toJson(json);
        // Only a top-level "dataList" array is looked at; without it, the list is returned as
        // JsonUtil built it.
        JSONArray array = object != null ? object.optJSONArray("dataList") : null;
        if (newspapers != null && array != null) {
            // Bounded by both sizes: when date cuts the list short, only the leading entries are
            // paired, and they still line up with the array.
            for (int i = 0; i < newspapers.size() && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    newspapers.get(i).setPaperId(optString(o, "paperId"));
                }
            }
        }
        return newspapers;
    }

    /**
     * Reads the sections of a newspaper issue in the form of JsonUtil.getCategoryList1 ({"data":
     * [{"name", "type", "list": [{"id", "contentId", "title", "desc", "page_num", "hash",
     * "type", "tag", "titleColor"}, ...]}, ...]}), sorted the same way. The articles are text
     * articles whose content holds their "contentId" (the id the article ads are keyed by); the
     * category's article ids are those content ids.
     */
    public static List<Category> parseCategories(String json, String newsDate) {
        // JsonUtil builds and orders the categories; this pass then rewrites each one's articles
        // from the raw "data" array.
        List<Category> categories = JsonUtil.getCategoryList1(json, newsDate);
        JSONObject object = toJson(json);
        JSONArray array = object != null ? object.optJSONArray("data") : null;
        // Without JsonUtil's categories or a top-level "data" array, JsonUtil's result is returned
        // untouched.
        if (categories == null || array == null) {
            return categories;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            JSONArray list = c != null ? c.optJSONArray("list") : null;
            // Categories are matched by name, not position, because JsonUtil's order may differ
            // from the array's; a category with no match keeps what JsonUtil gave it.
            Category category = findCategory(categories, c != null ? optString(c, "name") : null);
            if (list == null || category == null || category.getArticleList() == null) {
                continue;
            }
            List<Article> textArticles = new ArrayList<Article>();
            List<String> articleIds = new ArrayList<String>();
            // Articles are paired by position within a category, up to the shorter of the two
            // lists. The rewritten list replaces the old one, so extra articles on either side are
            // dropped.
            for (int j = 0; j < list.length() && j < category.getArticleList().size(); j++) {
                Article article = category.getArticleList().get(j);
                TextArticle textArticle = new TextArticle();
                copyArticle(article, textArticle);
                // The newspaper fields that copyArticle leaves out are copied by hand.
                textArticle.setPageNum(article.getPageNum());
                textArticle.setHash(article.getHash());
                textArticle.setTag(article.getTag());
                textArticle.setTitleColor(article.getTitleColor());
                // the id the read marks (HasRead ids) are kept by
                textArticle.setId(list.optJSONObject(j).optInt("id"));
                String contentId = optString(list.optJSONObject(j), "contentId");
                textArticle.setContent(contentId);
                if (contentId != null) {
                    // articleIds gets only non-null content ids, so it can be shorter than the
                    // article list.
                    articleIds.add(contentId);
                }
                textArticles.add(textArticle);
            }
            category.setArticleList(textArticles);
            category.setArticleIds(articleIds);
        }
        return categories;
    }

    private static Category findCategory(List<Category> categories, String name) {
        for (Category category : categories) {
            // The first category with the name wins, so two array entries with the same name both
            // rewrite that one category, the later entry last.
            if (name != null && name.equals(category.getName())) {
                return category;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- ads

    /**
     * The text ad under an article, in the form JsonUtil.getTextAd reads ("articleTextAd").
     */
    public static TextAd parseTextAd(String json) {
        return JsonUtil.getTextAd(json);
    }

    /**
     * The image ad shown when the app opens from the background: "imageAd": {"id", "imageUrl",
     * "linkUrl", "viewUrls": [...], "clickUrls": [...]}.
     */
    public static ImageAd parseImageAd(String json, Context context) {
        JSONObject object = toJson(json);
        // Only a top-level "imageAd" object counts; anything else gives null.
        JSONObject o = object != null ? object.optJSONObject("imageAd") : null;
        if (o == null) {
            return null;
        }
        ImageAd ad = new ImageAd();
        ad.setId(o.optInt("id"));
        ad.setImageUrl(optString(o, "imageUrl"));
        ad.setLinkUrl(optString(o, "linkUrl"));
        // A missing url array gives a null list, not an empty one.
        ad.setViewUrls(stringList(o.optJSONArray("viewUrls")));
        ad.setClickUrls(stringList(o.optJSONArray("clickUrls")));
        return ad;
    }

    /**
     * The insert page ad, in the form JsonUtil.getInsertAd reads ("insertAd": {"id", "imageUrl",
     * "linkUrl", "pageNum"}), with its monitor urls ("viewUrls", "clickUrls").
     */
    public static InsertAd parseInsertAd(String json, Context context) {
        InsertAd insertAd = JsonUtil.getInsertAd(json);
        JSONObject object = toJson(json);
        if (insertAd != null && object != null) {
            JSONObject o = object.optJSONObject("insertAd");
            // The monitor urls are added to the ad JsonUtil built, read from the same "insertAd"
            // object.
            insertAd.setViewUrls(stringList(o.optJSONArray("viewUrls")));
            insertAd.setClickUrls(stringList(o.optJSONArray("clickUrls")));
        }
        return insertAd;
    }

    /**
     * The whole-page ads, in the form JsonUtil.getNewspaperWholePageAdList reads ("wholepageAd":
     * {"list": {"3": {"id", "img", "link"}, ...}}), by page number.
     */
    public static List<InsertAd> parseInsertAds(String json) {
        return JsonUtil.getNewspaperWholePageAdList(json);
    }

    /**
     * The ad of a column ("Menu" or "Menu|SubMenu"), in the form JsonUtil.getCommonNewsListAd
     * reads ("columnAd": {"list": {"name": {"id", "img", "link"}}}).
     */
    public static ImageAd parseMenuImageAd(String json, String menuName) {
        return JsonUtil.getCommonNewsListAd(json, menuName);
    }

    /**
     * The image ads of one newspaper article: "articleImageAd": {"list": {"contentId": [{"id",
     * "img", "link"}, ...]}}; null when the article has none.
     */
    public static List<ImageAd> parseArticleImageAds(String json, int contentId) {
        JSONObject object = toJson(json);
        JSONObject adObject = object != null ? object.optJSONObject("articleImageAd") : null;
        JSONObject list = adObject != null ? adObject.optJSONObject("list") : null;
        // The key is the content id as decimal text, e.g. 42 looks up "42". A missing key gives
        // null, and an empty array gives an empty list.
        JSONArray array = list != null ? list.optJSONArray(String.valueOf(contentId)) : null;
        if (array == null) {
            return null;
        }
        List<ImageAd> ads = new ArrayList<ImageAd>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            ImageAd ad = new ImageAd();
            ad.setId(o.optInt("id"));
            // Here the keys are "img" and "link", not the "imageUrl" and "linkUrl" of
            // parseImageAd.
            ad.setImageUrl(optString(o, "img"));
            ad.setLinkUrl(optString(o, "link"));
            ads.add(ad);
        }
        return ads;
    }

    /**
     * The opening ads, in the form JsonUtil.getOpeningAd reads ("openingAd_v1", each ad's image
     * by density bucket), for the bucket of the screen's density.
     *
     * @param screenSize the screen's size as text (not used to pick the image)
     * @param density    the screen's density (1.0 for mdpi)
     */
    public static List<OpeningAd> parseOpeningAds(String json, String screenSize, float density, Context context) {
        String bucket;
        // The thresholds are lower bounds checked from the top: 3.0 and 2.0 both give xhdpi, 1.5
        // gives hdpi, 1.33 mdpi and 0.75 ldpi.
        if (density >= 2.0f) {
            bucket = "xhdpi";
        } else if (density >= 1.5f) {
            bucket = "hdpi";
        } else if (density >= 1.0f) {
            bucket = "mdpi";
        } else {
            bucket = "ldpi";
        }
        return JsonUtil.getOpeningAd(json, bucket);
    }

    // ---------------------------------------------------------------- fund, pay and shop

    /**
     * The banks a fund account can be opened with: items {"accountNo", "bankName", "iconUrl"}.
     */
    public static List<Bank> parseBankList(String json) {
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        List<Bank> banks = new ArrayList<Bank>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            Bank bank = new Bank();
            bank.accountNo = optString(o, "accountNo");
            bank.bankName = optString(o, "bankName");
            bank.iconUrl = optString(o, "iconUrl");
            banks.add(bank);
        }
        return banks;
    }

    /**
     * @return the banks by code: "data": {"code": "name", ...}
     */
    public static Map<String, String> parseBankMap(String json) {
        JSONObject object = toJson(json);
        // "data" must be an object; an array or a missing value gives null.
        JSONObject data = object != null ? object.optJSONObject("data") : null;
        if (data == null) {
            return null;
        }
        Map<String, String> banks = new LinkedHashMap<String, String>();
        Iterator<?> keys = data.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Every value is taken as text, so a numeric value comes back as its digits.
            banks.put(key, data.optString(key));
        }
        return banks;
    }

    private static ArrayList<Fund> parseFundArray(JSONArray array) {
        ArrayList<Fund> funds = new ArrayList<Fund>();
        if (array == null) {
            // Never null: a missing array gives an empty list, so callers can store the result
            // directly.
            return funds;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            Fund fund = new Fund();
            // buyType is a public field set directly, while the rest go through setters; all of
            // these values are text, netValue included.
            fund.buyType = optString(o, "buyType");
            fund.setName(optString(o, "name"));
            fund.setCompany(optString(o, "company"));
            fund.setNetValue(optString(o, "netValue"));
            fund.setRiskLevel(optString(o, "riskLevel"));
            JSONObject rate = o.optJSONObject("defaultRate");
            if (rate != null) {
                // defaultRate is a RedeemFund, read by the same method that reads a redeem
                // answer's data.
                fund.setDefaultRate(parseRedeemFund(rate));
            }
            ArrayList<SubscribeRate> rates = new ArrayList<SubscribeRate>();
            JSONArray rateArray = o.optJSONArray("sellRates");
            if (rateArray != null) {
                for (int j = 0; j < rateArray.length(); j++) {
                    // A non-object entry still adds a rate with every value 0, because
                    // parseSubscribeRate turns null into a default rate, so the list is as long as
                    // the array.
                    rates.add(parseSubscribeRate(rateArray.optJSONObject(j)));
                }
            }
            fund.setSellRates(rates);
            funds.add(fund);
        }
        return funds;
    }

    /**
     * A fund a fund page hands over (WebLinkFund): one fund as the lists give it; null for none.
     */
    public static Fund parseFund(String json) {
        // The single object is read at the top level and wrapped in a one-element array to reuse
        // parseFundArray. Unreadable text puts null in the array, the loop skips it, and the
        // result is null.
        ArrayList<Fund> funds = parseFundArray(new JSONArray().put(toJson(json)));
        return funds.isEmpty() ? null : funds.get(0);
    }

    /**
     * The fund specials: items {"imageUrl", "remark", "funds": [fund, ...]}.
     */
    public static ArrayList<FundSpecial> parseFundSpecials(String json) {
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        ArrayList<FundSpecial> specials = new ArrayList<FundSpecial>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            FundSpecial special = new FundSpecial();
            special.setImageUrl(optString(o, "imageUrl"));
            special.setRemark(optString(o, "remark"));
            // Each special's funds go through parseFundArray, so a special without them gets an
            // empty list.
            special.setFunds(parseFundArray(o.optJSONArray("funds")));
            specials.add(special);
        }
        return specials;
    }

    public static SubscribeRate parseSubscribeRate(String json) {
        JSONObject object = toJson(json);
        // Needs error_code 1; the rate is then read from "data" or the top level.
        if (object == null || object.optInt("error_code", -1) != SUCCESS) {
            return null;
        }
        return parseSubscribeRate(dataOf(object));
    }

    private static SubscribeRate parseSubscribeRate(JSONObject o) {
        SubscribeRate rate = new SubscribeRate();
        if (o == null) {
            // A null object gives a rate with every number 0 and recommended false, rather than
            // null.
            return rate;
        }
        // optDouble with default 0 is narrowed to float, e.g. 3.85 becomes 3.85f.
        rate.setAnnualRate((float) o.optDouble("annualRate", 0));
        rate.setBaseRate((float) o.optDouble("baseRate", 0));
        rate.setBonusRate((float) o.optDouble("bonusRate", 0));
        rate.setMaxAmount((float) o.optDouble("maxAmount", 0));
        rate.setMinDays((float) o.optDouble("minDays", 0));
        rate.setMaxDays((float) o.optDouble("maxDays", 0));
        rate.setRecommended(o.optBoolean("recommended"));
        return rate;
    }

    public static RedeemFund parseRedeemFund(String json) {
        JSONObject object = toJson(json);
        if (object == null) {
            return null;
        }
        RedeemFund redeemFund = parseRedeemFund(dataOf(object));
        // When the answer has no "data" key, the status comes from the envelope: 1 for error_code
        // 1, else 0, e.g. {"error_code": 5} gives 0. With "data" present, the status is read from
        // the parsed object's own "status".
        if (!object.has("data")) {
            // an error answer: its code and text stand for the state and the message
            redeemFund.setStatus(object.optInt("error_code", -1) == SUCCESS ? 1 : 0);
        }
        return redeemFund;
    }

    private static RedeemFund parseRedeemFund(JSONObject o) {
        RedeemFund redeemFund = new RedeemFund();
        // o must not be null; both share amounts below fall back to 0.
        redeemFund.setStatus(o.optInt("status"));
        redeemFund.setFundCode(optString(o, "fundCode"));
        redeemFund.setOrderNo(optString(o, "orderNo"));
        redeemFund.setFundName(optString(o, "fundName"));
        redeemFund.setPayeeName(optString(o, "payeeName"));
        redeemFund.setPayeeAccount(optString(o, "payeeAccount"));
        redeemFund.setBankAccount(optString(o, "bankAccount"));
        redeemFund.setRemark(optString(o, "remark"));
        redeemFund.setAvailableShare((float) o.optDouble("availableShare", 0));
        redeemFund.setMinRedeemShare((float) o.optDouble("minRedeemShare", 0));
        return redeemFund;
    }

    /**
     * @return the transaction of a successful answer, null otherwise
     */
    public static RecordItem parseRecordItem(String json) {
        JSONObject object = toJson(json);
        if (object == null || object.optInt("error_code", -1) != SUCCESS) {
            return null;
        }
        return parseRecordItem(dataOf(object));
    }

    private static RecordItem parseRecordItem(JSONObject o) {
        RecordItem item = new RecordItem();
        // recordId is a public field set directly; the other fields use setters.
        item.recordId = optString(o, "recordId");
        item.setAmount((float) o.optDouble("amount", 0));
        item.setTitle(optString(o, "title"));
        item.setSubtitle(optString(o, "subtitle"));
        item.setChannel(optString(o, "channel"));
        item.setFundCode(optString(o, "fundCode"));
        item.setMemo(optString(o, "memo"));
        item.setTradeNo(optString(o, "tradeNo"));
        item.setBankName(optString(o, "bankName"));
        item.setCardNo(optString(o, "cardNo"));
        // createdAt is read as a long, 0 when missing; every other field except amount and state
        // is text.
        item.setCreatedAt(o.optLong("createdAt"));
        item.setExtra(optString(o, "extra"));
        item.setImageUrl(optString(o, "imageUrl"));
        item.setOwnerName(optString(o, "ownerName"));
        item.setReceiver(optString(o, "receiver"));
        item.setSender(optString(o, "sender"));
        item.setState(o.optInt("state"));
        return item;
    }

    public static List<RecordItem> parseRecordList(String json) {
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        List<RecordItem> items = new ArrayList<RecordItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                // Non-object entries are skipped, and the items are read without checking
                // error_code.
                items.add(parseRecordItem(o));
            }
        }
        return items;
    }

    public static ArrayList<GratuityRecord> parseGratuityRecords(String json) {
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        ArrayList<GratuityRecord> records = new ArrayList<GratuityRecord>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            GratuityRecord record = new GratuityRecord();
            // optInt takes only the integer part of a fractional amount.
            record.setAmount(o.optInt("amount"));
            record.setMessage(optString(o, "message"));
            record.setName(optString(o, "name"));
            record.setRemark(optString(o, "remark"));
            record.setSender(optString(o, "sender"));
            // time stays text here, unlike the numeric createdAt of a record.
            record.setTime(optString(o, "time"));
            records.add(record);
        }
        return records;
    }

    public static List<MyOrder> parseMyOrders(String json) {
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        List<MyOrder> orders = new ArrayList<MyOrder>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            MyOrder order = new MyOrder();
            order.setOrderNo(optString(o, "orderNo"));
            order.setTitle(optString(o, "title"));
            // Here amount stays text, unlike the numeric amounts of records and gratuities.
            order.setAmount(optString(o, "amount"));
            order.setTime(optString(o, "time"));
            order.setStatus(o.optInt("status"));
            order.setRemark(optString(o, "remark"));
            orders.add(order);
        }
        return orders;
    }

    /**
     * The user's stocks: items {"code", "name", "price", "change", "percent", "rank"}. The screens
     * show getCode() as the stock's name and use getName() as its code (FragmentMyStock,
     * StockListManagerActivity), the price in fullName, the change in remark, the change in per cent
     * in sector.
     */
    public static List<Stock> parseStockList(String json) {
        JSONArray array = listOf(json);
        if (array == null) {
            return null;
        }
        List<Stock> stocks = new ArrayList<Stock>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            Stock stock = new Stock(optString(o, "name"), optString(o, "code"));
            stock.setFullName(optString(o, "price"));
            stock.setSector(optString(o, "percent"));
            stock.setRemark(optString(o, "change"));
            // rank is read as a number, 0 when missing.
            stock.setRank(o.optInt("rank"));
            stocks.add(stock);
        }
        return stocks;
    }

    /**
     * The WeChat pay request of an order: the keys of WeChat's app pay ("appid", "partnerid",
     * "prepayid", "noncestr", "timestamp", "package", "sign").
     */
    public static PayReq parsePayInfo(JSONObject o) {
        // Takes an already parsed object, not text. Each missing key gives "" through optString,
        // and o must not be null.
        PayReq req = new PayReq();
        req.appId = o.optString("appid");
        req.partnerId = o.optString("partnerid");
        req.prepayId = o.optString("prepayid");
        req.nonceStr = o.optString("noncestr");
        req.timeStamp = o.optString("timestamp");
        req.packageValue = o.optString("package");
        req.sign = o.optString("sign");
        return req;
    }
}
