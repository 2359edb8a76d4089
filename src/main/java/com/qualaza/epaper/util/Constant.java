/*
 * Gathers the app's fixed settings: server endpoints, on-device storage paths, intervals, font
 * options and per-section display tables. Endpoint URLs are built from a few base hosts, so
 * changing a base moves every address derived from it. Storage paths chain from one app folder on
 * external storage. Every value is a compile-time constant except those read from Environment,
 * which are computed once when the interface is first initialized.
 */
package com.qualaza.epaper.util;

import android.os.Environment;

import java.io.File;

/**
 * Fields in an interface are implicitly public static final. Compile-time constant strings and
 * numbers are inlined into the classes that use them, so changing one means recompiling those
 * classes.
 */
public interface Constant
{
    
    public static final String BASE_URL_TEST = "http://appd.newsapp.example";
    
    /**
     * Most data endpoints, the HTML pages and the cover image addresses are derived from this
     * host.
     */
    public static final String BASE_URL = "http://app.newsapp.example";
    
    /**
     * This host serves the user centre, comments, tag and author searches and the ad endpoint.
     */
    public static final String BASE_URL_1 = "http://apps.newsapp.example";
    
    /**
     * CATEGORY_LIST_URL and ARTICLE_CONTENT_URL build on this path. EXT_COLUMNS_URL spells the
     * same path out literally, so it would not follow a change made here.
     */
    public static final String API_BASE_URL = BASE_URL + "/iPaper/api/newsDate/";
    
    public static final String PAPER_LIST_URL = BASE_URL
            + "/json/ipadPaper/paperList_mobile.json";
    
    // 广告缓存文本文件名称
    public static final String AD_CACHE_FILE_NAME = "adCache"; // adCache
    
    // 版面列表
    public static final String CATEGORY_LIST_URL = API_BASE_URL + "epaper.json";
    
    // 广告统计接口
    public static final String SAVE_AD_STAT_URL = BASE_URL + "/ad/adViewStat";
    
    // 开启广告缓存文件名称
    public static final String OPENING_AD_FILE_NAME = "opening"; // opening
    
    // 消息
    public static final String LATEST_NEWS_URL = BASE_URL + "/herald/getList?page=";
    /**
     * This shares its path prefix with CATEGORY_LIST_URL and differs only in the file name at the
     * end.
     */
    public static final String ARTICLE_CONTENT_URL = API_BASE_URL + "fileName.json";
    
    public static final String MENU_URL = BASE_URL + "/iPaper/config/Android_v2.json"; // 导航选项
    
    // The following two are for Checking App Version
    public static final String CHECK_VERSION_URL = BASE_URL + "/epaper/versionInfo.json";
    
    // app更新的检查间隔时间（5天间隔）（ms）
    public static final long APP_UPDATE_INTEVAL = 5 * 24 * 60 * 60 * 1000;
    
    // 字体大小（默认）
    public static final int DEFAULT_FONT_SIZE = 17;
    
    /**
     * Uses the same six-digit hex form as the CATEGORYS_COLOR entries.
     */
    public static final String CATEGORY_DEFAULT_COLOR = "#187E56";
    /**
     * The newspaper cover and the category covers below all sit under BASE_URL's download area.
     */
    public static final String NEWSPAPER_COVER_URL = BASE_URL
            + "/download/ipadPaper/newsDate/01_340_half-0.png";
    
    public static final String YESTERDAY_CATEGORY_COVER = BASE_URL
            + "/download/epaper/column_yesterday.png";
    
    public static final String PHOTO_CATEGORY_COVER = BASE_URL
            + "/download/epaper/column_photo.png";
    
    public static final String HERALD_COVER = BASE_URL
            + "/download/epaper/column_herald.png";
    public static final String CATEGORY_COVER_URL = BASE_URL
            + "/download/ipadPaper/newsDate/pageNum_340.png";
    
    // 用户中心相关----
    // 获取用户信息
    public static final String USER_INFO_URL = BASE_URL_1 + "/user/userinfo";
    // 登陆地址
    public static final String LOGIN_URL = BASE_URL_1 + "/user/loginV2";
    // 微博登陆
    public static final String WEIBO_LOGIN_URL = BASE_URL_1 + "/user/externallogin";
    // 注册地址
    public static final String REG_URL = BASE_URL_1 + "/user/registerV2";
    // 修改用户信息
    public static final String UPDATE_USER_INFO_URL = BASE_URL_1 + "/user/detail";
    // 修改用户头像
    public static final String UPDATE_USER_PHOTO_URL = BASE_URL_1 + "/user/uploadprofile";
    
    // 用户头像宽度
    public static final int USER_PHOTO_WIDTH = 200;
    // 用户头像高度
    public static final int USER_PHOTO_HEIGHT = 200;
    // 用户头像宽高比X
    public static final int USER_PHOTO_ASPECT_X = 1;
    // 用户头像宽高比Y
    public static final int USER_PHOTO_ASPECT_Y = 1;
    
    // 发表评论
    public static final String PUBLISH_COMMENT_URL = BASE_URL_1 + "/comment/add";
    // 获取当前文章评论
    public static final String GET_COMMENT_LIST_URL = BASE_URL_1 + "/comment/getList";
    
    // 统计模块---
    public static final String ARTICLE_VIEW_STAT_URL = "http://stats.newsapp.example/article/view";
    /**
     * Both statistics addresses use their own host, so changing BASE_URL or BASE_URL_1 leaves them
     * unchanged.
     */
    public static final String ARTICLE_SHARE_STAT_URL = "http://stats.newsapp.example/article/forward";
    
    // 相同关键字文章列表
    public static final String GET_TAGS_ARTICLE_URL = BASE_URL_1 + "/search/listByTag?tag=";
    
    // 订阅中心
    public static final String ORDER_CENTER_URL = BASE_URL + "/download/html/subscription_21epaper.html";
    // 先知
    public static final String HERALD_URL = BASE_URL + "/download/html/info_21epaper_forestall.html";
    // 帮助
    public static final String HELP_URL = BASE_URL + "/download/html/help_21epaper_android.html";
    // 更多应用
    public static final String MORE_APPS_URL = BASE_URL + "/download/html/moreapp_21epaper_android.html";
    // 版权信息
    public static final String COPYRIGHT_URL = BASE_URL + "/download/html/copyright_21epaper.html";
    // 扩展栏目设置URL
    public static final String EXT_COLUMNS_URL = BASE_URL + "/iPaper/api/newsDate/moreColumns.json";
    // 关于我们
    public static final String ABOUTUS_URL = BASE_URL + "/download/html/aboutus_21epaper.html";
    // 创业汇页面
    public static final String FRESH_21_URL = "http://mkt.newsgroup.example/wap/";
    // 广告URL
    public static final String GET_AD_URL = BASE_URL_1
            + "/ad/getEpaperAd?os=android&n=IMEI&appCode=epaper_android&version=appVersion&date=newsDate";
    // 搜索URL
    public static final String SEARCH_URL = BASE_URL + "/search?keywords=";
    // 作者文章列表URL
    public static final String AUTHOR_ARTICLE_LIST_URL = BASE_URL_1 + "/search/author?name=";
    
    // 专题
    public static final String SPECIAL_WEB_LINK = "http://m.newsportal.example/zhuanti/getList?ztname=";
    
    // 是否连接上SD卡
    public static final boolean SDCARD_IS_EXIST = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);
    /**
     * Like SDCARD_IS_EXIST, this is read from Environment once, at class initialization, so a
     * later mount or unmount is not reflected. Every folder path below ends in a separator, so a
     * file name can be appended directly: IMG_CACHE_PATH + "a.png" gives the app folder, then
     * cache/images/a.png.
     */
    public static final String APP_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "21epaper" + File.separator;
    
    /**
     * Android's media scanner skips a folder that holds a .nomedia entry. This constant and the
     * two like it name such an entry under the app, ad and image cache folders.
     */
    public static final String NOMEDIA = APP_PATH + ".nomedia" + File.separator;
    
    public static final String DOWNLOAD_PATH = APP_PATH + "download" + File.separator;
    public static final String AD_PATH = APP_PATH + "ad" + File.separator;
    public static final String AD_NOMEDIA_PATH = AD_PATH + ".nomedia" + File.separator;
    
    public static final String CACHE_PATH = APP_PATH + "cache" + File.separator;
    /**
     * The trailing separator makes this usable as the savePath that image loading joins directly
     * to a file name.
     */
    public static final String IMG_CACHE_PATH = CACHE_PATH + "images" + File.separator;
    public static final String IMG_CACHE_NOMEDIA_PATH = IMG_CACHE_PATH + ".nomedia"
            + File.separator;
    
    /**
     * This array and FONT_SIZE_OPTION_NAME run in parallel, four entries each. DEFAULT_FONT_SIZE,
     * 17, is index 1 here.
     */
    public static final int[] FONT_SIZE_OPTION_VALUE = new int[]{15, 17, 19, 21};
    public static final String[] FONT_SIZE_OPTION_NAME = new String[]{"较小", "中等", "较大",
            "超大"};
    
    public static final int NIGHT_STYLE_ALPHA = 200;
    
    public static final String FEEDBACK_EMAIL = "feedback@newsgroup.example";
    
    // 版面Category
    public static final String[] CATEGORYS = new String[]{"抢鲜报", "头版", "公共", "时论",
            "时局", "政经", "国际", "金融", "亚洲市场", "财经", "产业公司", "IT", "科技", "低碳", "汽车",
            "地产", "机构投资者", "访谈", "定格", "图片", "国家经济地理", "消费者报告", "人文", "趋势", "论坛",
            "商务旅行", "创业投资", "领袖", "私人银行", "财富管理", "投资银行家", "跨境金融", "生活家", "特刊",
            "创新企业", "新领军者", "小微金融", "昨日回放"};
    
    /**
     * CATEGORYS, this array and CATEGORYS_EN_NAME each hold 38 entries in the same order. For
     * example, index 19 of each gives the photo section's name, its colour "#CD3C8D" and "Photo".
     * All three must stay the same length and order.
     */
    public static final String[] CATEGORYS_COLOR = new String[]{"#8CC31F", "#006400",
            "#059F3B", "#23B38D", "#23B38D", "#DD5000", "#B43C00", "#FF9A00", "#FFB43C",
            "#006DC8", "#0F8CDC", "#3EB4DA", "#3EB4DA", "#3CCDBE", "#3CCDBE", "#3CCDBE",
            "#3CCDBE", "#7D91DD", "#7D91DD", "#CD3C8D", "#18A2EF", "#18A2EF", "#54C8E2",
            "#4ED978", "#42CB55", "#00B504", "#5BCC1A", "#FFBC01", "#FEA80D", "#FEA80D",
            "#FEA80D", "#FEA80D", "#6F6ED4", "#D81615", "#5BCC19", "#FFBC00", "#FFA80D", "#cd3c6c"};
    
    /**
     * Names repeat ("Capital Market" is at index 9 and 23), as colours do, so entries match up by
     * index, not by value.
     */
    public static final String[] CATEGORYS_EN_NAME = new String[]{"Hot Topic",
            "Front Page", "Public", "Opinion", "Politics", "Political Economy", "World",
            "Finance", "Asian Market", "Capital Market", "Industry", "IT", "Technology",
            "Carbon Weekly", "Auto", "Real Estate", "Investor", "Interview", "Style", "Photo",
            "Economic Geography", "Consumer Reports", "Culture", "Capital Market", "Forum",
            "Business Travel", "PE VC", "Leader", "Private Banking", "Wealth Management",
            "Investment Banking", "Cross Border", "Luxury", "Special", "Innovative Company",
            "New Champions", "Micro Financial" , "Review"};
    
}
