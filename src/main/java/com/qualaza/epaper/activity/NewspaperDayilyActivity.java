/*
 * Shows one day's newspaper as pages, one page per category, in a fragment. It takes the newspaper
 * from the cache, or downloads and parses its category list. It removes some categories and merges
 * ad JSON into the list. It then forwards article, ad, category and share callbacks from the pager
 * fragment. Control runs onCreate → loadNewspaper → (cache or downloadNewspaper → buildNewspaper)
 * → showNewspaper, then either refreshNewspaper or loadEpaperAds plus startDownloadService. Ad
 * JSON flows through applyAds, which edits the category list, and cacheAds, which stores it and
 * parses the other ad kinds. The newspaper field is shared by every callback, and currentCategory
 * holds the selected page's name so a rebuilt pager reopens on the same page.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.enums.OperationType;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.fragment.NewspaperPagerFragment;
import com.qualaza.epaper.object.AdCache;
import com.qualaza.epaper.object.AdCategory;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.BaseAd;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.HasRead;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.InsertAd;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.OpeningAd;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.SpecialArticle;
import com.qualaza.epaper.object.TextAd;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.service.DownloadService;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.zhl.cbdialog.titanic.TitanicTextView;

import java.io.File;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppCache;
import unnamed.ArticleRouter;
import unnamed.ArticleTracker;
import unnamed.AdManager;
import unnamed.AdMonitor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.NewspaperStore;
import unnamed.PrefsManager;
import unnamed.NewspaperAdapterListener;
import com.qualaza.epaper.listener.PagerChangeListener;
import com.qualaza.epaper.thread.DownloadOpeningAdListThread;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.DensityUtil;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.ShareManager;
import org.apache.http.Header;
import unnamed.DeviceInfo;
import unnamed.NetworkUtil;

public class NewspaperDayilyActivity extends DragBackFragmentActivity implements NewspaperAdapterListener {
    /**
     * Request code checked in onActivityResult; the returned category name, not a position, picks
     * the page to show.
     */
    public static final int REQUEST_CODE_CATEGORY = 0;

    private Newspaper newspaper;//当前报纸
    private String date;//当前报纸日期
    private NewspaperPagerFragment pagerFragment;//报纸fragment
    private String currentCategory;//当前版名
    private View nightView;//夜间模式view

    private TitanicTextView loadingText;
    private ProgressWheel progressWheel;
    /**
     * Static, so it can be set before this activity exists; it is shared by every instance and
     * notified from recordReading each time a newspaper is shown.
     */
    private static OnNewspaperLoadListener loadListener;

    private DownloadOpeningAdListThread openingAdTimer;//开屏广告
    /**
     * Set in onDestroy so HTTP callbacks that arrive late do not replace the fragment of a
     * finished activity.
     */
    private boolean destroyed = false;

    //已读文章的id
    private HasRead hasRead;
    //日报的插页广告
    private InsertAd insertAd;
    //文字广告
    private TextAd textAd;
    //图片广告
    private ImageAd imageAd;
    //菜单
    private MenuList menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar styling runs before the layout is inflated.
        applyStatusBarStyle();
        setContentView(R.layout.digital_newspaper_activity);
        // Views must exist before loadNewspaper, which stops progressWheel when the newspaper
        // comes from the cache.
        initViews();
        loadNewspaper();
    }

    private void initStatusBar() {
        String color = app.getSkinAccent();
        if (app.isNightStyle()) {
            String colorName = app.getSkinColorName();
            int nightColor = ContextCompat.getColor(this, colorName.equals("green") ? R.color.green_statubar_night : colorName
                    .equals("red") ? R.color.red_statubar_night : R.color.blue_statubar_night);
            setStatusBarColor(nightColor);
        } else {
            setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * 设置报纸加载完成监听器
     *
     * @param listener
     */
    public static void setOnNewspaperLoadListener(OnNewspaperLoadListener listener) {
        loadListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the night overlay on every resume, so a style change made in another screen
        // shows on return.
        checkNightStyle(nightView);
        // Statistics resume/pause calls are made only when WRITE_SETTINGS is not granted; onPause
        // uses the same test so the two calls stay paired.
        if (!PermissionUtil.checkPermission(this, "android.permission.WRITE_SETTINGS"))
            StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        if (!PermissionUtil.checkPermission(this, "android.permission.WRITE_SETTINGS"))
            StatService.onPause(this);
        super.onPause();
    }

    /**
     * 初始化ui
     */
    private void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.topbar_btn_left);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nightView = findViewById(R.id.nightView);
        // The overlay's alpha comes from the application's night style setting, so its opacity
        // follows that setting.
        nightView.getBackground().setAlpha(MyApplication.getInstance().getNightStyleColor());
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
        progressWheel.spin();
    }

    /**
     * 加载当前报纸
     */
    private void loadNewspaper() {
        // The menu list supplies the paper URL template used by downloadNewspaper and
        // refreshNewspaper; the intent extra is the fallback when the application holds none.
        menuList = app.getMenuList();
        if (menuList == null) {
            //从intent获取
            menuList = (MenuList) getIntent().getSerializableExtra("menulist");
        }
        //报纸日期
        date = getIntent().getStringExtra("newspaper_date");
        //是否有缓存
        if (AppCache.getInstance().hasNewspaper(date)) {
            // For a date of the form yyyy-MM-dd the cache path is
            // NEWSPAPER_DIR/yyyy/MM-dd/yyyy-MM-dd, since substring(5) keeps the month-day part.
            String path = AppConfig.NEWSPAPER_DIR + date.substring(0, 4) + File.separator
                    + date.substring(5) + File.separator + date;
            Newspaper newspaper = (Newspaper) AppCache.getInstance().get(path);
            // The cache may report the date but return no object for the path; that case is
            // handled like a cache miss and downloads again.
            if (newspaper != null) {
                progressWheel.stopSpinning();
                showNewspaper(newspaper);
            } else {
                //重新下载新闻
                downloadNewspaper(date);
            }
        } else {
            downloadNewspaper(date);
        }

        // Recorded on every load, whether the newspaper came from the cache or the network.
        AdManager.recordOperation(this, OperationType.READ_NEWSPAPER, true);
    }

    /**
     * 显示报纸
     *
     * @param newspaper
     */
    private void showNewspaper(Newspaper newspaper) {
        if (newspaper == null) {
            showToast("加载数据失败");
        } else {
            // Ad categories and the two named categories are removed before display, so ads are
            // merged afresh from the ad cache or server below.
            newspaper.removeAdCategories();
            newspaper.removeCategory("抢鲜报");
            newspaper.removeCategory("图片");
            this.newspaper = newspaper;
            // 重新显示缓存的广告信息
            AdCache adsCache = (AdCache) AppCache.getInstance().get(AdCache.cacheDir + newspaper.getDate());
            if (adsCache != null) {
                applyAds(adsCache.getValue());
            }
            // Display always starts on the first category, which assumes the list still has at
            // least one entry after the removals.
            currentCategory = newspaper.getCategories().get(0).getName();
            showPagerFragment(0);
            //记录已看
            recordReading(newspaper);
            // A newspaper that needs updating is fetched again first; refreshNewspaper then loads
            // ads and starts the download service itself, so they are not repeated here.
            if (newspaper.dataNeed2Update()) {
                refreshNewspaper(newspaper.getDate());
            } else {
                //尝试获取广告
                if (PermissionUtil.checkPermission(this, "android.permission.READ_PHONE_STATE")) {
                    loadEpaperAds(newspaper.getDate(), true);
                } else {
                    PermissionUtil.requestPermission(this, "android.permission.READ_PHONE_STATE");
                }
                //启动后台下载服务
                startDownloadService();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == RESULT_OK) {
            if (data != null) {
                data.getIntExtra("categoryPosition", 0);
                String categoryName = data.getStringExtra("categoryName");
                // The name is looked up because ad pages can be inserted into the list; an unknown
                // name falls back to page 0.
                int pos = findCategoryIndex(categoryName);
                pagerFragment.setCurrentPage(pos);
            }
        }
    }

    /**
     * 下载报纸
     */
    private void downloadNewspaper(final String date) {
        //报纸接口地址
        String url = menuList.getPaperUrl();
        //替换日期
        url = url.replace("newsDate", date.replace("-", ""));

        if (!NetworkUtil.isConnected(this)) {
            //无网络
            showToast("数据加载失败");
            showDialog(R.string.dialog_error_no_network, null);
        } else {
            HttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so the spinner stops either
                    // way.
                    super.onFinish();
                    //隐藏等待转圈圈
                    progressWheel.stopSpinning();
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    closeProgressDialog();
                    showToast("数据加载失败");
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    // The body is decoded with the platform default charset.
                    String result = new String(arg2);
                    if (result != null && result.length() > 0) {
                        //获取报纸各版面
                        List<Category> category = JsonParser.parseCategories(result, date);
                        // A null or empty category list counts as a failed load, and nothing is
                        // built or cached.
                        if (category == null || category.size() <= 0) {
                            showToast("数据加载失败");
                        } else {
                            //封装成对象，并且缓存
                            Newspaper newspaper = buildNewspaper(category, date);
                            //填充viewpager
                            showNewspaper(newspaper);
                        }
                    } else {
                        showToast("数据加载失败");
                    }
                }
            });
        }

    }

    /**
     * 加载广告
     *
     * @param adJson 广告json
     */
    private void applyAds(String adJson) {
        // Existing ad categories are stripped first, so applying the same ad JSON twice does not
        // duplicate pages.
        newspaper.removeAdCategories();
        if (newspaper != null && !TextUtils.isEmpty(adJson)) {
            //图片广告
            attachImageAds(adJson, newspaper.getDate());
            //插入广告版面
            insertAdPages(adJson, newspaper.getDate());
            //插入页广告版块
            addInsertAdCategory(adJson);
        }
    }

    /**
     * 封装成报纸对象
     *
     * @param category
     * @param date
     * @return
     */
    private Newspaper buildNewspaper(List<Category> category, String date) {
        // The auto-download setting stored for this date is carried into the rebuilt object, so a
        // refresh does not reset it.
        int autoDownload = NewspaperStore.getInstance(this).getAutoDownload(date);

        Newspaper newspaper = new Newspaper();
        newspaper.setCategories(category);
        newspaper.setDate(date);
        newspaper.setDownloaded(false);
        // Cover image URL uses the same newsDate token as the paper URL, filled with the
        // hyphen-free date.
        String imageUrl = "https://res.paper.example/download/ipadPaper/newsDate/01_340_half-0.png";
        imageUrl = imageUrl.replace("newsDate", date.replace("-", ""));
        newspaper.setCoverUrl(imageUrl);
        newspaper.setAutoDownload(autoDownload);
        // The object is marked as freshly fetched, and then cached so a later loadNewspaper for
        // this date finds it.
        newspaper.setDataUpdated();

        AppCache.getInstance().saveNewspaper(newspaper);

        return newspaper;
    }

    /**
     * 显示pagerfragment
     */
    private void showPagerFragment(int currentPage) {
        // Skips the transaction when there is no newspaper or the activity is destroyed, since
        // callers include network callbacks.
        if (newspaper != null && !destroyed) {
            pagerFragment = createPagerFragment(currentCategory);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fm_layout, pagerFragment,
                            "NewspaperFragment")
                    .commitAllowingStateLoss();
            pagerFragment.setCurrentPage(currentPage);
        }
    }

    /**
     * 创建pagerfragment，并添加监听
     *
     * @return pagerfragment
     */
    private NewspaperPagerFragment createPagerFragment(String mCurrentCategory) {
        // Read article ids are cached per day under NEWSPAPER_DIR/yyyy/MM-dd/hasRead1; a null
        // result means nothing is marked read.
        String userPath = AppConfig.NEWSPAPER_DIR + newspaper.getDate().substring(0, 4) + File.separator + newspaper.getDate().substring(5) + File.separator + "hasRead1";
        hasRead = (HasRead) AppCache.getInstance().get(userPath);
        //读取已看，标记文章
        markReadArticles();
        // This local shadows the field; the fragment receives only the id list, or null when
        // nothing has been read.
        List<Integer> hasRead = null;
        if (this.hasRead != null) {
            hasRead = this.hasRead.getIds();
        }
        NewspaperPagerFragment fragment = NewspaperPagerFragment.newInstance(newspaper.getCategories(), newspaper.getDate(), hasRead, mCurrentCategory);
        //设置回调
        fragment.setAdapterListener(NewspaperDayilyActivity.this);
        //版面选择回调
        fragment.setPageSelectedListener(new PagerChangeListener() {
            @Override
            public void onPageSelected(int position, String categoryName) {
                // Drag-to-go-back is enabled only on the first page, so swipes on later pages turn
                // pages instead of closing the screen.
                if (position != 0) {
                    NewspaperDayilyActivity.this.dragBackLayout.setCanDragBack(false);
                } else {
                    NewspaperDayilyActivity.this.dragBackLayout.setCanDragBack(true);
                }
                if (null != newspaper && null != newspaper.getCategories()) {
                    currentCategory = categoryName;
                    //插页广告曝光统计
                    if ("插页广告".equals(categoryName) && insertAd != null) {
                        ArticleTracker.track(NewspaperDayilyActivity.this, String.valueOf(insertAd.getId()), "view");
                        if (null != insertAd.getViewUrls() && !insertAd.getViewUrls().isEmpty()) {
                            AdMonitor.getInstance().reportExposure(insertAd.getViewUrls());
                        }
                    }
                }
            }
        });
        return fragment;
    }

    /**
     * 记录日报
     */
    private void recordReading(Newspaper newspaper) {
        //上次阅读的报纸日期
        PrefsManager.getInstance(this).putString(getString(R.string.last_reading_newspaper), newspaper.getDate());
        NewspaperStore.getInstance(this).updateReading(date);
        StatService.onEvent(this, "readNewspaper", "阅读" + date + "期");

        NewspaperStore.getInstance(this).save();
        // The listener gets the same object with its read flag set and its downloaded flag taken
        // from NewspaperStore.
        if (loadListener != null) {
            newspaper.setRead(true);
            boolean downloaded = NewspaperStore.getInstance(this).isDownloaded(newspaper.getDate());
            newspaper.setDownloaded(downloaded);
            loadListener.onNewspaperLoaded(newspaper);
        }
    }

    /**
     * 刷新报纸
     */
    private void refreshNewspaper(final String date) {
        // Only refreshes while the shown newspaper is still for this date and the device is
        // online; failures are ignored and the cached data stays on screen.
        if (newspaper != null && newspaper.getDate().equals(date)
                && NetworkUtil.isConnected(this)) {
            String url = menuList.getPaperUrl();
            url = url.replace("newsDate", date.replace("-", ""));
            HttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1,
                                      byte[] arg2, Throwable arg3) {
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String result = new String(arg2);
                    if (result != null && result.length() > 0) {
                        List<Category> category = JsonParser.parseCategories(result, date);
                        // The date is checked again because the shown newspaper may have changed
                        // while the request was in flight.
                        if (category != null && category.size() > 0 && date.equals(newspaper.getDate())) {
                            if (newspaper.getCategories() != null) {
                                int size = newspaper.getCategories().size();
                                for (int i = 0; i < size; i++) {
                                    // Ad categories in the shown list are copied into the new list
                                    // at their current index, or at the new list's end when that
                                    // index lies past it, so ad pages survive the refresh.
                                    if (newspaper.getCategories().get(i) instanceof AdCategory) {
                                        if (i > category.size()) {
                                            i = category.size();
                                        }
                                        category.add(i,
                                                newspaper.getCategories().get(i));
                                    }
                                }
                            }
                            // Rebuilding replaces the field and re-caches the newspaper, then the
                            // pager is rebuilt on the page whose name matches currentCategory.
                            newspaper = buildNewspaper(category, date);
                            showPagerFragment(findCategoryIndex(currentCategory));
                            if (PermissionUtil.checkPermission(NewspaperDayilyActivity.this, "android.permission.READ_PHONE_STATE")) {
                                //尝试获取广告
                                loadEpaperAds(date, true);
                            }
                            startDownloadService();
                        }
                    }
                }

            });
        }
    }

    /**
     * 查找版名所在位置
     *
     * @param categoryName 版名
     * @return 位置
     */
    private int findCategoryIndex(String categoryName) {
        // Returns the first category whose name matches, or 0 when there is no match or any input
        // is null.
        int index = 0;
        if (newspaper != null && newspaper.getCategories() != null && categoryName != null) {
            int size = newspaper.getCategories().size();
            for (int i = 0; i < size; i++) {
                if (categoryName.equals(newspaper.getCategories().get(i).getName())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 获得服务器广告
     *
     * @param date
     * @param applyToPager 是否应用到版面中
     */
    private void loadEpaperAds(final String date, final boolean applyToPager) {
        if (NetworkUtil.isConnected(this)) {
            String appVersion = ToastUtil.getVersionName(this);
            String adUrl = "https://api.paper.example/ad/getEpaperAd?os=android&n=IMEI&appCode=epaper_android&version=appVersion&date=newsDate&uid=userId&device_version=deviceVersion&device_brand=deviceBrand";
            // The template's IMEI, appVersion and newsDate tokens are replaced; newsDate gets the
            // date as given, hyphens kept, unlike the paper URL.
            adUrl = adUrl.replace("IMEI", PermissionUtil.checkPermission(this, "android.permission.READ_PHONE_STATE") ? DeviceInfo.getDeviceId(this) : "NO_IMEI")
                    .replace("appVersion", appVersion)
                    .replace("newsDate", date);
            HttpClient.get(adUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    String result = new String(arg2);
                    // Inserted ad pages shift indices, so the page is found again by name: a
                    // category at index 2 moves to 3 when an ad page goes in at 1.
                    if (applyToPager) {
                        applyAds(result);
                        if (pagerFragment != null) {
                            //重新设置版面目录
                            pagerFragment.setCategories(newspaper.getCategories());
                            pagerFragment.setCurrentPage(findCategoryIndex(currentCategory));
                        }
                    }
                    // The JSON is cached whether or not it was applied, so showNewspaper can
                    // reapply it from AdCache on a later visit.
                    cacheAds(result, date, applyToPager);
                }
            });
        }
    }

    /**
     * 缓存广告信息
     */
    private void cacheAds(String result, final String date, final boolean applyToPager) {
        AdCache cache = new AdCache(result);
        //缓存
        AppCache.getInstance().put(cache, AdCache.cacheDir + date);
        // The same JSON is parsed here for the ad kinds that are not shown as pages.
        loadOpeningAds(result);
        loadImageAd(result);
        loadTextAd(result);
        loadMenuImageAds(result);
    }

    /**
     * 开屏广告
     *
     * @param json
     */
    private void loadOpeningAds(String json) {
        //解析开屏广告
        final List<OpeningAd> openingAds = JsonParser.parseOpeningAds(json, ToastUtil.toSizeString(DensityUtil.getScreenSize(this)), DensityUtil.getDensity(this), this);
        openingAdTimer = new DownloadOpeningAdListThread(NewspaperDayilyActivity.this, openingAds);
        openingAdTimer.start();
    }

    /**
     * 图片广告
     *
     * @param result
     */
    private void loadImageAd(String result) {
        imageAd = JsonParser.parseImageAd(result, this);
        // Stored on the application so that other screens can read it.
        MyApplication.getInstance().setSplashAd(imageAd);
    }

    /**
     * 文字广告
     *
     * @param result
     */
    private void loadTextAd(String result) {
        textAd = JsonParser.parseTextAd(result);
        MyApplication.getInstance().setTextAd(textAd);
    }

    /**
     * 菜单图片广告
     *
     * @param result
     */
    private void loadMenuImageAds(String result) {
        // Menu ads are looked up by name: a menu with submenus uses "menu|submenu" for each
        // submenu, otherwise the menu's own name; EPAPER menus are skipped.
        if (!TextUtils.isEmpty(result) && menuList != null && menuList.getMenus() != null && menuList.getMenus().size() != 0) {
            int sizeMenu = menuList.getMenus().size();
            for (int i = 0; i < sizeMenu; i++) {
                if (menuList.getMenus().get(i).getType() != MenuType.EPAPER) {
                    if (menuList.getMenus().get(i).getSubMenus() != null && menuList.getMenus()
                            .get(i).getSubMenus().size() > 0) {
                        int size = menuList.getMenus().get(i)
                                .getSubMenus().size();
                        for (int j = 0; j < size; j++) {
                            ImageAd ad = JsonParser.parseMenuImageAd(result, menuList.getMenus().get(i).getName() + "|" + menuList
                                    .getMenus().get(i).getSubMenus().get(j).getName());
                            // A submenu or menu keeps its previous ad when no ad matches its key.
                            if (ad != null)
                                menuList.getMenus().get(i).getSubMenus().get(j)
                                        .setImageAd(ad);
                        }
                    } else {
                        ImageAd ad = JsonParser.parseMenuImageAd(result,
                                menuList.getMenus().get(i).getName());
                        if (ad != null)
                            menuList.getMenus().get(i).setImageAd(ad);
                    }
                }
            }
        }
    }

    /**
     * 启动下载服务DownloadService
     */
    private void startDownloadService() {
        // Starts only on a connected Wi-Fi network, with auto download enabled in the application,
        // a newspaper present and this date not yet downloaded.
        if (NetworkUtil.isConnected(this) && NetworkUtil.isWifi(this) && MyApplication.getInstance().isAutoDownload() && newspaper != null && !NewspaperStore.getInstance(this).isDownloaded(newspaper.getDate())) {
            Intent service = new Intent(NewspaperDayilyActivity.this,
                    DownloadService.class);
            service.putExtra("newspaper", newspaper);
            startService(service);
        }
    }

    /**
     * 为版面中的文章添加图片广告
     *
     * @param result
     */
    private void attachImageAds(String result, String date) {
        // Runs only when the JSON's date matches the shown newspaper, so ads for another day are
        // not attached.
        if (newspaper != null && newspaper.getCategories() != null && date.equals(newspaper.getDate())) {
            boolean isModifiedNewspaper = false;

            int size = newspaper.getCategories().size();
            for (int i = 0; i < size; i++) {
                Category category = newspaper.getCategories().get(i);
                List<String> articleIds = category.getArticleIds();
                if (articleIds != null && articleIds.size() > 0) {
                    int sizeArticles = articleIds.size();
                    for (int k = 0; k < sizeArticles; k++) {
                        String contentId = articleIds.get(k);
                        if (contentId != null) {
                            // Article ids are expected to be numeric strings; Integer.parseInt
                            // throws on anything else, and ids of 0 or below are skipped.
                            int id = Integer.parseInt(contentId);
                            if (id > 0) {
                                List<ImageAd> imageAdLst = JsonParser.parseArticleImageAds(
                                        result, id);
                                List<Article> articlelst = category.getArticles();
                                if (articlelst != null && articlelst.size() > 0) {
                                    int sizeArticle = articlelst.size();
                                    for (int j = 0; j < sizeArticle; j++) {
                                        // Every article in a category is cast to TextArticle; its
                                        // content value is compared with the article id to find
                                        // where the ad list goes.
                                        String mContentID = ((TextArticle) articlelst
                                                .get(j)).getContent();
                                        if (mContentID != null) {
                                            if (contentId.equals(mContentID)) {
                                                ((TextArticle) articlelst.get(j))
                                                        .setAdList(imageAdLst);
                                                isModifiedNewspaper = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Re-caches the newspaper only if at least one article got an ad list.
            if (isModifiedNewspaper) {
                AppCache.getInstance().saveNewspaper(newspaper);
            }
        }
    }

    private void addInsertAdCategory(String result) {
        insertAd = JsonParser.parseInsertAd(result, this);
        if (insertAd != null && newspaper != null) {
            List<Category> categoryList = newspaper.getCategories();
            // Page number clamped to [0, size]: with 8 categories, 12 becomes 8 and the page is
            // appended, while -1 becomes 0.
            int adPos = insertAd.getPageNum();

            // 实现插页广告插在有列表的最后一版
            if (adPos > categoryList.size() - 1) {
                adPos = categoryList.size();
            }
            if (adPos < 0) {
                adPos = 0;
            }

            AdCategory insertAdCategory = new AdCategory();
            insertAdCategory.setName("插页广告");
            insertAdCategory.setInsertAd(insertAd);
            // Mutates the newspaper's own category list, so the pager must be given the categories
            // again to show the new page.
            categoryList.add(adPos, insertAdCategory);
            newspaper.setCategories(categoryList);
        }
    }

    private boolean insertAdPages(String result, String date) {
        boolean isChanged = false;

        if (newspaper == null || newspaper.getCategories() == null
                || !date.equals(newspaper.getDate())) {
            return isChanged;
        }
        // Each insert ad gives one page; the page number is 1-based, so number 3 is named 版面3,
        // gets page id "03" and is inserted at index 2.
        List<InsertAd> adsPos = JsonParser.parseInsertAds(result);
        if (adsPos != null) {
            if (adsPos.size() != 0) {
                // 把原有的插页除去
                newspaper.removeAdCategories();
                int size = adsPos.size();
                // length is the list size before any insert; each insert grows the list, so
                // clamping to length always leaves a valid index.
                int length = newspaper.getCategories().size();
                int countInsert = 0;
                for (int i = 0; i < size; i++) {
                    int pageNum = adsPos.get(i).getPageNum();
                    String categoryId = String.valueOf(pageNum);
                    // Single-digit page numbers get a leading zero so the page id has two digits.
                    if (categoryId.length() < 2) {
                        categoryId = "0" + categoryId;
                    }

                    AdCategory adCategory = new AdCategory();
                    adCategory.setInsertAd(adsPos.get(i));
                    adCategory.setName("版面" + pageNum);
                    adCategory.setPageNum(categoryId);
                    pageNum = pageNum - 1;
                    // 若后端返回位置比当前报纸长度大,则设置插入为最后一版之后
                    if (pageNum > length)
                        pageNum = length;
                    if (pageNum < 0) {
                        pageNum = 0;
                    }
                    List<Category> categories = newspaper.getCategories();
                    categories.add(pageNum, adCategory);
                    countInsert++;
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    private void markReadArticles() {
        // Nothing to mark unless the newspaper, its categories and a non-empty read id list all
        // exist.
        if (newspaper == null || newspaper.getCategories() == null || hasRead == null
                || hasRead.getIds() == null || hasRead.getIds().size() == 0) {
            return;
        }
        int sizeRead = hasRead.getIds().size();
        int length = newspaper.getCategories().size();
        for (int i = 0; i < length; i++) {
            Category category = newspaper.getCategories().get(i);
            if (category != null && category.getArticles() != null) {
                int len = category.getArticles().size();
                for (int j = 0; j < len; j++) {
                    if (category.getArticles().get(j) != null) {
                        // Each article is checked against the read ids, stopping at the first
                        // match.
                        for (int k = 0; k < sizeRead; k++) {
                            if (category.getArticles().get(j).getId() == hasRead
                                    .getIds().get(k)) {
                                newspaper.getCategories().get(i).getArticles().get(j).setRead(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onArticleClick(Article article, String date, String title, int currentCategoryId) {
        ArticleRouter.openArticle(this, article, date, title, currentCategoryId);
    }

    @Override
    public void onAdClick(BaseAd ad) {
        if (null != ad) {
            //点击插页广告跳转
            ArticleTracker.track(this, String.valueOf(ad.getId()), "click");
            if (null != ad.getClickUrls() && !ad.getClickUrls().isEmpty()) {
                AdMonitor.getInstance().reportClick(ad.getClickUrls());
            }
            ArticleRouter.openLink(this, ad.getLink(), null);
        }
    }

    @Override
    public void onCategoryClick(int currentCategoryId) {
        ArticleRouter.openCategories(this, newspaper, currentCategoryId, 0);
    }

    @Override
    public void onAdShare(int position) {
        if (newspaper != null && newspaper.getCategories() != null && newspaper.getCategories().size() != 0) {
            // The position must point at an ad page, since the entry is cast to AdCategory;
            // sharing happens only when its insert ad has an image URL.
            AdCategory category = (AdCategory) newspaper.getCategories().get(position);
            if (category != null) {
                InsertAd mInsertAd = category.getInsertAd();
                if (mInsertAd != null && !TextUtils.isEmpty(mInsertAd.getImageUrl())) {
                    // The ad image is wrapped in a PhotoArticle so it can go through the photo
                    // share path.
                    PhotoArticle photoArticle = new PhotoArticle();
                    photoArticle.setTitle("分享图片：《示例新闻》图片");
                    photoArticle.setImageUrl(mInsertAd.getImageUrl());
                    ShareManager.getInstance(this).share(photoArticle, ShareType.PHOTO_SHARE, mInsertAd.getImageUrl());
                }
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onSpecialClick(SpecialArticle specialArticle) {
        openSpecialArticle(specialArticle);
    }

    /**
     * 打开专题page
     *
     */
    private void openSpecialArticle(SpecialArticle specialArticle) {
        Intent intent = new Intent(this, Special.class);
        intent.putExtra("specialArticle", specialArticle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity finished so later network callbacks skip fragment changes, then
        // empties the launch intent's extras.
        destroyed = true;
        getIntent().getExtras().clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * 报纸加载后回调此接口
     *
     */
    public static interface OnNewspaperLoadListener {
        /**
         * Called with the shown newspaper after it is recorded as read, with its downloaded flag
         * set from NewspaperStore.
         */
        public void onNewspaperLoaded(Newspaper newspaper);
    }
}
