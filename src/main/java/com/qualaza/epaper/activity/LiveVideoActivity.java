/*
 * Hosts one live or recorded video broadcast: it plays the stream in a video view and shows tabbed
 * pages for broadcast info, comments and, when the user's award rank is 1, gifts. The broadcast
 * entry comes from saved state, intent extras or, when opened from a web page, a detail request.
 * From that entry the detail article is taken from the disk cache or the network, then playback
 * starts and a shared Timer begins polling comments (and gifts) every 30 seconds through the
 * main-thread Handler. shareState, pageLoading and the comment and gift lists are shared across
 * the async callbacks, the share button and the pull-to-refresh listeners, all of which run on the
 * main thread. Comments are posted from a popup input panel that hands its views back through
 * bindInput.
 */
package com.qualaza.epaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.OperationType;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.enums.TimeType;
import com.qualaza.epaper.object.AwardInfo;
import com.qualaza.epaper.object.LiveArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.qualaza.epaper.widget.QkVideoView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.CommentListAdapter;
import unnamed.GiftListAdapter;
import unnamed.AppCache;
import com.qualaza.epaper.callback.InputBinder;
import com.qualaza.epaper.object.Comment;
import com.qualaza.epaper.object.Gift;
import unnamed.AppConfig;
import unnamed.HttpClient;
import unnamed.ResponseWrapper;
import unnamed.RechargeNavigator;
import unnamed.JsonParser;
import unnamed.HttpHelper;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.ShareManager;
import unnamed.ArticleTracker;
import unnamed.LiveUrlBuilder;
import unnamed.AdManager;
import com.qualaza.epaper.widget.CommentPopup;
import unnamed.GiftPopupWindow;
import unnamed.VideoMediaController;
import org.apache.http.Header;
import okhttp3.Call;
import unnamed.NetworkUtil;

/**
 * 视频直播页面
 */
public class LiveVideoActivity extends AppCompatActivity implements View.OnClickListener,
        InputBinder {

    /**
     * What value for the Handler that makes the comment list reload; gift reloads use the literal
     * 2 in both the Handler and giftTask.
     */
    private static final int MSG_LOAD_COMMENTS = 1;

    /**
     * Built in initViews, or in loadLiveInfo for web-launched pages, and handed to the video view
     * in playVideo; its third argument is true only for a broadcast whose sortOrder is 1 (live).
     */
    private VideoMediaController mediaController;
    private QkVideoView videoView;
    private FrameLayout liveVideoLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout bottomView;

    private LayoutInflater inflater;

    private View liveInfoPage;
    private View commentPage;
    private View giftPage;
    /**
     * Dimming overlay whose background alpha is taken from the application's night-style setting
     * when the views are built.
     */
    private View nightLayout; // 夜间模式view
    private RelativeLayout topBarLayout;

    /**
     * Rank from the application's AwardInfo; only the value 1 adds the gift page, its tab and the
     * 30-second gift polling, so every gift view stays null otherwise.
     */
    private int awardLevel;
    /**
     * Entry describing which broadcast to show; restored from saved state first, then intent
     * extras, or replaced by the result of loadLiveInfo. Almost every later step dereferences it,
     * so it must be set before loadData runs.
     */
    private LiveItem liveItem;
    /**
     * Single timer that runs both polling tasks; onDestroy cancels it and sets it to null, and the
     * null checks before scheduling rely on that.
     */
    private Timer refreshTimer = new Timer(); // 定时刷新评论和礼物
    /**
     * Full broadcast detail, set either from the cache in loadData or from a parsed response in
     * parseArticle; playVideo, the share button and every comment or gift request read it.
     */
    private LiveArticle article; // 当前显示的直播
    private ProgressWheel progressBar;
    private View loadingView;
    /**
     * Set by the back key and the back button so onStop releases the player instead of letting it
     * continue in the background.
     */
    private boolean exitRequested; // 标识用户是否点击返回键从播放界面退出
    /**
     * True only when the intent extras carry fromWebJS; then catId and articleId are read from the
     * extras and the broadcast entry is fetched with loadLiveInfo instead of being passed in.
     */
    private boolean fromWebJs;//是否从web页面跳转而来
    private int catId;
    private int articleId;
    /**
     * Starts null; either takes the list returned by the parser or, once an adapter exists, is
     * cleared and refilled in place so the adapter keeps pointing at the same list.
     */
    private List<Gift> gifts; // 礼物列表
    /**
     * Same ownership rule as the gift list: replaced outright until commentAdapter exists, then
     * mutated in place and followed by notifyDataSetChanged.
     */
    private List<Comment> comments; // 评论列表
    // 播放封面图
    private ImageView playBoxView;
    private TextView stateTipView, liveTitleView, // 直播标题
            liveDescView, // 直播简介
            timeView, // 更新时间
            tagView, // 标签
            commentView, // 评论 view
            commentTipView, // 没有评论时的提示 view
            giftTipView; // 没有礼物时的提示view
    private CommentListAdapter commentAdapter; // 评论列表适配器
    private GiftListAdapter giftAdapter; // 礼物列表适配器
    private PullToRefreshListView listLoading, // 评论列表
            giftListView;
    private FrameLayout videoFrameLayout;
    private LinearLayout giftLayout;
    private View playerBgView, // 正在播放中的背景
            contentBgView; // 半透明层
    private ImageView backButton, // 退出按钮
            shareButton, // 分享按钮
            giveGiftView, // 送礼物按钮
            rechargeView; // 充值按钮
    private Resources resources; // 资源类实例
    private LinearLayout commentLayout; // 评论页布局
    private LinearLayout giftBottomLayout; // 礼物页底部布局
    private MyApplication app;
    private CommentPopup commentPopup; // 评论面板popupWindow
    private GiftPopupWindow giftPopup; // 礼物面板 popupWindow
    /**
     * Pixel heights for the two popups, computed once in initViews from the screen height.
     */
    private int commentPopupHeight, giftPopupHeight;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    // 分享状态：0 加载中，1 加载成功，2 加载失败，3 无网络，4 从缓存读取
    private int shareState = 0;
    private long lastShareClickTime = 0;// 点击分享按钮时间，防止重复快速点击
    /**
     * Current comment page; the refresh listener resets it to 1, load-more increments it, and the
     * 30-second poll in loadComments sends whatever value it holds.
     */
    private int commentPageIndex = 1;
    private int giftPageIndex = 1;
    /**
     * One flag shared by comment paging and gift paging, so a page request on either list is
     * refused with a toast while any page request is still running.
     */
    private boolean pageLoading = false; // 正在分页加载列表
    /**
     * The two requested flags make the progress wheel appear only on the first poll of each list;
     * commentSubmitting blocks a second comment post until the first one gets a response.
     */
    private boolean commentRequested = false, commentSubmitting = false, // 正在提交评论数据
    giftRequested = false;
    private ProgressWheel commentProgress, giftProgress;
    /**
     * Colour resource name built from the skin name, for example "green" gives
     * list_item_tag_color_green; it is looked up by name when the status tag is filled.
     */
    private String tagColorResName;
    private Context context;
    /**
     * Tab titles and page views must stay the same length and order, because the adapter maps each
     * position in pageViews to the title at the same position in tabTitles.
     */
    private List<String> tabTitles = new ArrayList<String>();
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Cover image options: disc caching with no memory caching, downsampling by a power of two,
     * and RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .showImageOnLoading(R.drawable.play_viedo_box).cacheInMemory(false)
            .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Built on the main thread as an activity field, so it handles messages on the main looper.
     * That lets the Timer tasks ask for list reloads that touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_COMMENTS:
                    loadComments();
                    break;
                case 2:
                    loadGifts();
                    break;
            }
        }

    };
    /**
     * Runs on the Timer's own thread and only posts a message, so the request and every view
     * update happen on the main thread. A TimerTask can be scheduled only once, so this instance
     * is scheduled a single time per activity.
     */
    private TimerTask commentTask = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = MSG_LOAD_COMMENTS;
            handler.sendMessage(message);
        }
    };
    /**
     * Gift counterpart of commentTask; it posts the literal 2, which the Handler routes to
     * loadGifts.
     */
    private TimerTask giftTask = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video);
        context = this;
        // A restored entry takes precedence; when it is present the extras are never read, so
        // fromWebJs stays false and the cached or network article path is used.
        if (savedInstanceState != null) {
            liveItem = (LiveItem) savedInstanceState
                    .getSerializable("liveItem");
        }
        app = (MyApplication) getApplication();
        AwardInfo awardInfo = app.getAwardInfo();
        // With no AwardInfo the rank stays 0, so the gift page is not built.
        if (awardInfo != null) {// 获取是否显示打赏按钮
            awardLevel = awardInfo.getRank();
        }
        // 标签文字颜色
        tagColorResName = "list_item_tag_color_" + app.getSkinColorName();
        resources = getResources();
        Bundle bundle = getIntent().getExtras();
        if (liveItem == null && bundle != null) {
            liveItem = (LiveItem) bundle.getSerializable("liveItem");

            fromWebJs = bundle.getBoolean("fromWebJS"); //是否从网页跳转而来
            if (fromWebJs) {
                catId = bundle.getInt("catid");
                articleId = bundle.getInt("articleid");
            }
        }
        // Views must exist before loading starts, because both loading paths end in playVideo and
        // updateInfoViews, which write into these views.
        initViews();
        if (fromWebJs) {//获取liveItem
            // On this path liveItem is still null; loadLiveInfo fills it from the response and
            // builds the media controller before parsing the article.
            loadLiveInfo(articleId, catId);
        } else {
            loadData();
        }
    }

    /**
     * Both save overloads write the same key, so the entry is kept whichever one the framework
     * calls.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putSerializable("liveItem", liveItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("liveItem", liveItem);
    }

    /**
     * Reads the same key as onCreate; this runs after onCreate, so it only replaces an entry that
     * is already set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        liveItem = (LiveItem) savedInstanceState
                .getSerializable("liveItem");
    }

    /**
     * Wires every view, popup size, tab and pager page and the skin colours; it reads awardLevel
     * and fromWebJs, so onCreate must set both first.
     */
    private void initViews() {
        // 夜间模式
        nightLayout = findViewById(R.id.nightLayout);
        nightLayout.getBackground().setAlpha(app.getNightStyleColor());
        liveVideoLayout = (FrameLayout) findViewById(R.id.live_video_Layout);
        viewPager = (ViewPager) findViewById(R.id.vp_view);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        topBarLayout = (RelativeLayout) findViewById(R.id.video_top_bar);
        playBoxView = (ImageView) findViewById(R.id.playboxView);
        playerBgView = findViewById(R.id.playerViewBg);
        progressBar = (ProgressWheel) findViewById(R.id.progressBar);
        backButton = (ImageView) findViewById(R.id.backBt);
        shareButton = (ImageView) findViewById(R.id.shareBt);
        contentBgView = findViewById(R.id.ContentBg);
        // Container whose height is set right below so the player keeps a 16:9 shape across the
        // full width.
        videoFrameLayout = (FrameLayout) findViewById(R.id.view_frame_layout);
        // 视频区域按 16:9 显示
        DisplayMetrics dm = ToastUtil.getDisplayMetrics(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dm.widthPixels * 9 / 16);
        videoFrameLayout.setLayoutParams(params);

        stateTipView = (TextView) findViewById(R.id.state_tip);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        inflater = LayoutInflater.from(this);
        // 评论弹窗高度
        commentPopupHeight = ToastUtil.getDisplayMetrics(this).heightPixels / 4;
        // 打赏面板高度
        giftPopupHeight = ToastUtil.getDisplayMetrics(this).heightPixels / 2
                - ToastUtil.getDisplayMetrics(this).heightPixels / 16;
        // Any skin name other than green or red falls back to the blue tab colours.
        if (app.getSkinColorName().equals("green")) { // 设置不同颜色主题的TabLayout的显示
            tabLayout.setTabTextColors(getResources().getColor(R.color.black),
                    getResources().getColor(R.color.green));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(
                    R.color.green));
        } else if (app.getSkinColorName().equals("red")) {
            tabLayout.setTabTextColors(getResources().getColor(R.color.black),
                    getResources().getColor(R.color.red));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(
                    R.color.red));
        } else {
            tabLayout.setTabTextColors(getResources().getColor(R.color.black),
                    getResources().getColor(R.color.blue));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(
                    R.color.blue));
        }
        // 初始化直播信息页
        liveInfoPage = inflater.inflate(R.layout.live_information_view, null);
        liveTitleView = (TextView) liveInfoPage.findViewById(R.id.live_title);
        liveDescView = (TextView) liveInfoPage.findViewById(R.id.live_desc);
        liveDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tagView = (TextView) liveInfoPage.findViewById(R.id.tagTextView);
        timeView = (TextView) liveInfoPage.findViewById(R.id.timeView);
        commentPage = inflater.inflate(R.layout.live_comment_view, null);
        commentLayout = (LinearLayout) commentPage
                .findViewById(R.id.content_layout_bg);
        commentProgress = (ProgressWheel) commentPage
                .findViewById(R.id.progressBar);
        commentView = (TextView) commentPage.findViewById(R.id.commentView);
        commentTipView = (TextView) commentPage
                .findViewById(R.id.live_comment_tip);
        // Despite its name this is the comment list view; refresh always asks for page 1,
        // load-more for the next page, and each does nothing but toast when there is no network.
        listLoading = (PullToRefreshListView) commentPage
                .findViewById(R.id.listView);
        listLoading.setPullLoadMoreEnable(true);
        // Pull-to-refresh callbacks for the comment list; each request goes through
        // loadCommentPage, which refuses to start while pageLoading is set.
        listLoading.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {

            @Override
            public void onRefresh() {
                if (!NetworkUtil.isAvailable(context)) {
                    ToastUtil.showToast(context,
                            "网络不可用，请稍后重试");
                } else {
                    commentPageIndex = 1;
                    loadCommentPage(commentPageIndex, listLoading, true);
                }
            }

            @Override
            public void onLoadMore() {
                if (!NetworkUtil.isAvailable(context)) {
                    ToastUtil.showToast(context,
                            "网络不可用，请稍后重试");
                } else {
                    // The index is raised before the request and is not lowered if the request is
                    // refused or fails, so the next load-more asks for the page after it.
                    commentPageIndex++;
                    loadCommentPage(commentPageIndex, listLoading, false);
                }
            }

            @Override
            public void setUpdateTime() {

                listLoading.setRefreshTime(ToastUtil.getCurrentTime());
            }
        });
        commentView.setOnClickListener(this); // 点击输入评论
        // Every gift view, including the list, tip, progress wheel and buttons, is created only in
        // this branch; loadGifts and loadGiftPage run only when the rank is 1, so they never touch
        // the null fields.
        if (awardLevel == 1) { //如果打赏等级为1级Level显示打赏icon
            giftPage = inflater.inflate(R.layout.live_gift_view, null);// 初始化礼物列表布局
            giftLayout = (LinearLayout) giftPage.findViewById(R.id.giftLayout);
            giftListView = (PullToRefreshListView) giftPage
                    .findViewById(R.id.list_gift_view);
            giftTipView = (TextView) giftPage.findViewById(R.id.live_gift_tip);
            giftProgress = (ProgressWheel) giftPage
                    .findViewById(R.id.progressBar);
            giveGiftView = (ImageView) giftPage
                    .findViewById(R.id.give_gift_view);
            rechargeView = (ImageView) giftPage.findViewById(R.id.recharge_view);
            giftBottomLayout = (LinearLayout) giftPage.findViewById(R.id.gift_bottom);
            giftListView.setPullLoadMoreEnable(true);
            // 根据主题设置下拉刷新的样式
            if (app.isNightStyle()) {
                giftListView
                        .setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_night);
                giftListView
                        .setFooterBg(R.drawable.skin_article_list_item_selector_night);
            } else {
                giftListView
                        .setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_day);
                giftListView
                        .setFooterBg(R.drawable.skin_article_list_item_selector_day);
            }
            // Same refresh and load-more rules as the comment list, but against giftPageIndex and
            // loadGiftPage; the pageLoading flag is shared with the comment list.
            giftListView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {

                @Override
                public void onRefresh() {
                    if (!NetworkUtil.isAvailable(context)) {
                        ToastUtil.showToast(context,
                                "网络不可用，请稍后重试");
                    } else {
                        giftPageIndex = 1;
                        loadGiftPage(giftPageIndex, giftListView, true);
                    }
                }

                @Override
                public void onLoadMore() {
                    if (!NetworkUtil.isAvailable(context)) {
                        ToastUtil.showToast(context,
                                "网络不可用，请稍后重试");
                    } else {
                        giftPageIndex++;
                        loadGiftPage(giftPageIndex, giftListView, false);
                    }
                }

                @Override
                public void setUpdateTime() {

                    giftListView.setRefreshTime(ToastUtil.getCurrentTime());
                }
            });
            giveGiftView.setOnClickListener(this);
            rechargeView.setOnClickListener(this);
        }

        // 初始化页面列表
        pageViews.add(liveInfoPage);
        pageViews.add(commentPage);
        if (awardLevel == 1) {
            pageViews.add(giftPage);
        }

        // 初始化标签标题
        tabTitles.add(getResources().getString(R.string.live_title_info));
        tabTitles.add(getResources().getString(R.string.live_title_comment));
        if (awardLevel == 1) {
            tabTitles.add(getResources().getString(R.string.live_title_reward));
        }

        // 设置TABLayout的模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // 为TABLayout添加标题
        for (String s : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }

        // 为ViewPager设置适配器
        LiveArticlePagerAdapter mAdapter = new LiveArticlePagerAdapter(
                pageViews);
        viewPager.setAdapter(mAdapter);

        // 将TabLayout和ViewPager关联起来。
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // For an entry passed in, the controller is built here from its sortOrder; web-launched
        // pages wait for loadLiveInfo because liveItem is still null at this point.
        if (!fromWebJs) {//从web页跳转过来的视频直播，先不初始化播放器，等liveItem 初始化之后，再初始化播放器。
            mediaController = new VideoMediaController(this, true,
                    liveItem.getSortOrder() == 1);
        }

        // Loads the native player libraries before the player view is used; profileBegin here is
        // paired with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        videoView = (QkVideoView) findViewById(R.id.playerView);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the orientation from current resources, not newConfig; portrait shows the share
        // button and landscape hides it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            shareButton.setVisibility(View.VISIBLE);
        } else {// 横屏直播屏蔽分享
            shareButton.setVisibility(View.GONE);// 为横屏时隐藏按钮
        }
    }

    /**
     * Chooses between the cached article and a network request. The cache is used only when it is
     * at least as new as updateTime, has the same sortOrder, and is not older than liveItem's
     * timestamp; every other case calls requestArticle.
     */
    private void loadData() {

        LiveArticle cachedLive = null; // 缓存中的直播
        // The cache path uses characters 0 to 3 and 5 to 9 of updateTime as two folder levels
        // under the entry id; the same path is written by parseArticle, and updateTime must have
        // at least 10 characters or substring throws.
        if (liveItem.getUpdateTime() != null) {
            String path = AppConfig.CACHE_DIR
                    + liveItem.getUpdateTime().substring(0, 4) + File.separator
                    + liveItem.getUpdateTime().substring(5, 10) + File.separator
                    + liveItem.getId();
            cachedLive = (LiveArticle) AppCache.getInstance().read(path);
        }

        // cachedLive can only be non-null when updateTime is set, so in practice the cache wins
        // when its publish time (seconds times 1000 to get milliseconds), formatted as text, is
        // null or compares lexicographically at or after updateTime.
        if (cachedLive != null && (liveItem.getUpdateTime() == null
                || ToastUtil.formatTime(TimeType.DEFAULT, cachedLive.getPublishTime() * 1000L) == null
                || ToastUtil.formatTime(TimeType.DEFAULT, cachedLive.getPublishTime() * 1000L)
                .compareTo(liveItem.getUpdateTime()) >= 0)) {
            // 有缓存
            if (cachedLive.getSortOrder() == liveItem.getSortOrder()) {
                // 缓存的类型和当前类型一样
                if (liveItem.getTimestamp() == null
                        || cachedLive.getTimestamp() == null) {
                    // 删除缓存中的直播间后，liveTimestamp 和 articleTimestamp中一个为 null ，也需要更新界面。
                    article = cachedLive;
                    shareState = 4;
                    playVideo();
                } else if (ToastUtil.parseTime(liveItem.getTimestamp()) > ToastUtil
                        .parseTime(cachedLive.getTimestamp())) {
                    // 缓存的直播已过期
                    requestArticle();
                } else {
                    // 缓存可用
                    article = cachedLive;
                    shareState = 4;
                    playVideo();
                }
            } else {
                // 缓存的类型与当前类型不一致
                requestArticle();
            }
        } else {
            // 没有缓存
            requestArticle();
        }
    }

    /**
     * Without a network only shareState 3 and a toast are set, so nothing plays until the page is
     * opened again. With one, the request is built from liveItem and its result is passed to
     * parseArticle.
     */
    private void requestArticle() {
        if (!NetworkUtil.isAvailable(this)) {
            shareState = 3;
            showToast("网络不可用，请稍后重试");
        } else {
            String url = LiveUrlBuilder.build(liveItem);
            HttpClient.request(url, null, new ResponseWrapper(
                    new ResponseWrapper.ResponseCallback() {

                        @Override
                        public void onStart() {
                            // Marks loading so the share button says to wait until success or
                            // failure sets the final state.
                            shareState = 0;
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(String json) {
                            // An empty body counts as a load failure, the same as an HTTP failure.
                            if (json != null && json.length() > 0) {
                                parseArticle(json);
                            } else {
                                shareState = 2;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] errorResponse,
                                              Throwable e) {
                            shareState = 2;
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] binaryData) {
                        }
                    }));
        }
    }

    /**
     * Accepts the article only when the parser returns it with both a video URL and a channel
     * name, since playback and every later request need them; any other case, including empty
     * input, sets shareState 2.
     */
    private void parseArticle(String json) {
        if (!TextUtils.isEmpty(json)) {
            LiveArticle live = JsonParser.parseLiveArticle(json);
            if (live != null && live.getVideoUrl() != null && live.getChannelName() != null) {
                // 保存 liveItem 中的状态数据到 article 中
                live.setSortOrder(liveItem.getSortOrder());
                live.setType(liveItem.getLiveType());
                live.setTimestamp(liveItem.getTimestamp());
                article = live;
                shareState = 1;
                playVideo();
                // Written after playback starts and only when updateTime exists, to the same path
                // loadData reads.
                if (liveItem.getUpdateTime() != null) AppCache.getInstance().save(live, AppConfig.CACHE_DIR + liveItem.getUpdateTime().substring(0, 4) + File.separator + liveItem.getUpdateTime().substring(5, 10) + File.separator + liveItem.getId());
            } else {
                shareState = 2;
            }
        } else {
            shareState = 2;
        }
    }

    /**
     * Fills the info page and starts polling first, then configures and starts the player. The
     * status decides the player mode: 1 plays as live, 2 plays as a recording only when liveType
     * is 1, and any other value shows the info without starting the player.
     */
    private void playVideo() {

        updateInfoViews();
        switch (liveItem.getSortOrder()) {
            case 1:// 直播
                videoView.setVideoType("live");
                videoView.init();
                videoView.setMediaController(mediaController);
                videoView.setControlViews(playBoxView,
                        progressBar, topBarLayout, true,
                        bottomView, videoFrameLayout, null, liveVideoLayout);
                DisplayMetrics dm = ToastUtil.getDisplayMetrics(this);
                videoView.setScreenSize(dm.widthPixels,
                        dm.heightPixels);
                // The video is prepared and started right after the path is set, with the screen
                // size passed so the view can size itself when going full screen.
                videoView.setVideoPath(article.getVideoUrl());
                videoView.prepare();
                videoView.start();
                break;
            case 2:// 录播
                if (liveItem.getLiveType() == 1) {
                    videoView.setVideoType("record");
                    videoView.init();
                    videoView.setMediaController(mediaController);
                    videoView.setControlViews(playBoxView,
                            progressBar, topBarLayout, true,
                            bottomView, videoFrameLayout, null, liveVideoLayout);
                    DisplayMetrics metrics = ToastUtil.getDisplayMetrics(this);
                    videoView.setScreenSize(metrics.widthPixels,
                            metrics.heightPixels);
                    videoView.setVideoPath(article.getVideoUrl());
                    videoView.prepare();
                    videoView.start();
                }

                break;
        }
        // 记录打开该直播的状态
        ArticleTracker.track(this, Integer.valueOf(article.getColumnId()),
                Integer.valueOf(article.getChannelName()), article.getShareUrl(),
                article.getLabel(), false, -1, null);
        // The statistics event is sent only when the app does not hold WRITE_SETTINGS; its label
        // joins the column name, article id and start time.
        if (!PermissionUtil.hasPermission(this, "android.permission.WRITE_SETTINGS")) {
            StatService.onEvent(
                    this,
                    "readLive",
                    "(" + article.getColumnName() + ")(" + article.getArticleId() + ")"
                            + article.getStartTime());
        }

    }

    /**
     * Starts the 30-second polls and fills the info page. sortOrder 0 (not started) and 2 with a
     * liveType other than 1 (ended) show the state tip over the player background; 1 and a
     * replayable 2 only set the tag text.
     */
    private void updateInfoViews() {
        // 间隔30秒加载评论
        if (refreshTimer != null) {
            // Delay 0 means the first comment load runs at once, then every 30000 ms. Because
            // commentTask and giftTask can each be scheduled only once, this method must run at
            // most once per activity.
            refreshTimer.schedule(commentTask, 0, 30000);
        }
        // The replay URL is used as the cover image on the player box.
        if (article.getReplayUrl() != null) {
            imageLoader.displayImage(article.getReplayUrl(),
                    playBoxView, displayOptions);
        }
        liveTitleView.setText(article.getStartTime());
        liveDescView.setText(article.getDescription());
        timeView.setText(liveItem.getTitle());
        String state = null; // 直播状态
        switch (liveItem.getSortOrder()) {// 根据直播状态设置标签文字
            case 0: // 未开始
                state = getResources().getText(R.string.live_no_start).toString();
                stateTipView.setVisibility(View.VISIBLE);
                playerBgView.setVisibility(View.VISIBLE);
                stateTipView.setText(getResources().getText(
                        R.string.live_state_tip));
                break;
            case 1: // 直播中
                state = getResources().getText(R.string.living).toString();
                break;
            case 2: // 已结束
                if (liveItem.getLiveType() == 1) {
                    state = getResources().getText(R.string.live_playback).toString();
                } else {
                    state = getResources().getText(R.string.live_end).toString();
                    stateTipView.setVisibility(View.VISIBLE);
                    playerBgView.setVisibility(View.VISIBLE);
                    stateTipView.setText(getResources().getText(
                            R.string.live_end));
                }
                break;
        }
        // A sortOrder outside 0 to 2 leaves state null, so the tag keeps its layout default.
        if (state != null && state.length() > 0) {
            // tagView的空间大小根据文字自适应
            // tagView需要先设置状态，在设置文字
            // 设置背景会重置padding，先保存再恢复
            int paddingLeft = tagView.getPaddingLeft();
            int paddingTop = tagView.getPaddingTop();
            int paddingRight = tagView.getPaddingRight();
            int paddingBottom = tagView.getPaddingBottom();
            if (app.getSkinColorName().equals("green")) {
                tagView.setBackgroundResource(R.drawable.article_tag_selector_green);
            } else if (app.getSkinColorName().equals("red")) {
                tagView.setBackgroundResource(R.drawable.article_tag_selector_red);
            } else {
                tagView.setBackgroundResource(R.drawable.article_tag_selector_blue);
            }
            tagView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            tagView.setText(state);
            // 设置tagView的textColor
            tagView.setTextColor(resources.getColor(resources.getIdentifier(
                    tagColorResName, "color", "com.qualaza.epaper")));

        }
        // Gift polling starts only for rank 1, since only then do the gift views exist.
        if (awardLevel == 1) {
            if (refreshTimer != null) {
                refreshTimer.schedule(giftTask, 0, 30000);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Marks a deliberate exit before the activity is finished, so onStop tears the player
        // down.
        exitRequested = true;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing here pairs with onResume, which starts any player that is not playing.
        if (videoView != null && videoView.isPlaying()) { //直播暂停
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving by the home key with background play allowed keeps playing in background mode;
        // leaving by back, or when background play is not allowed, stops, releases and destroys
        // the player.
        if (!exitRequested && videoView.canPlayInBackground()) {//点击home键离开播放页，视频继续播放；从播放页返回上一级页面，小屏也会因activity.onStop()回调而播放视频
            videoView.enterBackground();
        } else {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.destroy();
        }
        // Ends the native profiling that initViews began; it runs on every stop, including the
        // background case.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backBt:
                // In full screen the back button first leaves full screen; only a second press
                // exits the page.
                if (videoView != null && videoView.isFullScreen()) {
                    videoView.exitFullScreen();
                } else {
                    exitRequested = true;
                    finish();
                }
                break;

            case R.id.shareBt:
                // Ignores share clicks within one second of the last handled click, for example a
                // second tap 600 ms later is dropped and one 1200 ms later is handled. Math.abs
                // also lets a click through if the clock moved backwards.
                if (Math.abs(System.currentTimeMillis() - lastShareClickTime) > 1000) {
                    lastShareClickTime = System
                            .currentTimeMillis();
                    switch (shareState) {
                        case 0:
                            showToast("正在加载，请稍候");
                            break;
                        case 1:
                            // 已加载成功
                            ShareManager.getInstance(this).share(
                                    article, ShareType.LIVE_SHARE,
                                    article.getLongUrl());
                            break;
                        case 2:
                            // 加载失败
                            showToast("加载失败");
                            break;
                        case 3:
                            // 没有网络连接
                            showToast("网络不可用，请稍后重试");
                            break;
                        case 4:
                            // 有网络连接，从缓存里读取的live
                            if (NetworkUtil.isAvailable(this)) {
                                ShareManager.getInstance(this).share(
                                        article, ShareType.LIVE_SHARE,
                                        article.getLongUrl());
                            } else {
                                showToast("网络不可用，请稍后重试");
                            }
                            break;
                    }
                }

                break;

            case R.id.commentView: // 评论
                showCommentPopup();
                break;

            // Both gift buttons need a signed-in user; otherwise the login page opens with request
            // code 1, which onActivityResult uses to refresh an open gift popup.
            case R.id.give_gift_view:
                if (app.isLoggedIn()) {
                    showGiftPopup();
                } else {
                    Intent intent = new Intent(context, LoginManage.class);
                    intent.putExtra("fromContent", true);
                    ((Activity) context).startActivityForResult(
                            intent, 1);
                }
                break;
            case R.id.recharge_view:
                if (app.isLoggedIn()) {
                    RechargeNavigator.open(context);
                } else {
                    Intent intent = new Intent(context, LoginManage.class);
                    intent.putExtra("fromContent", true);
                    ((Activity) context).startActivityForResult(
                            intent, 1);
                }
                break;
        }
    }

    /**
     * Builds a new popup for every show, sized to giftPopupHeight, anchored at the bottom of the
     * gift page and shown above the translucent layer, which its dismiss listener hides again.
     */
    private void showGiftPopup() {
        // 一定要在弹之前创建
        giftPopup = new GiftPopupWindow(context,
                article, giftListView, true, app);
        // popupView高度
        giftPopup.setHeight(giftPopupHeight);
        giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentBgView.setVisibility(View.GONE);
            }
        });
        giftPopup.showAtLocation(giftLayout,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentBgView.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern for the comment input. The popup gets this activity as its InputBinder, so it
     * can hand its submit button and text field to bindInput.
     */
    private void showCommentPopup() {
        // 一定要在弹之前创建
        commentPopup = new CommentPopup(this);
        // popupView高度
        commentPopup.setHeight(commentPopupHeight);
        commentPopup.setListener(this);
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentBgView.setVisibility(View.GONE);
            }
        });
        commentPopup.showAtLocation(commentLayout,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentBgView.setVisibility(View.VISIBLE);
    }

    /**
     * 请求完毕，停止listview刷新
     *
     * @param listView
     */
    private void finishRefresh(PullToRefreshListView listView) {
        // 请求完毕，停止刷新
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Polled comment load. It sends the current commentPageIndex and, in onFinish, either adds the
     * results to the existing adapter or builds the first one; with no network it only shows the
     * no-comment tip.
     */
    private void loadComments() {
        if (!NetworkUtil.isAvailable(this)) {
            listLoading.setVisibility(View.INVISIBLE);
            commentTipView.setVisibility(View.VISIBLE);
        } else {
            RequestParams params = new RequestParams();
            params.put("newspaperid", article.getChannelName());
            params.put("catid", article.getColumnId());
            params.put("page", "" + commentPageIndex);
            // 新增参数url防止推送的直播id发生改变
            if (!TextUtils.isEmpty(article.getLongUrl())) {
                // URLEncoder.encode without a charset uses the platform default encoding.
                params.put("url_long",
                        URLEncoder.encode((article.getLongUrl())));
            }

            // The current time in milliseconds changes the query on every poll.
            params.put("time", System.currentTimeMillis());
            String url = "https://api.news.example/comment/getList";
            HttpClient.request(url, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The progress wheel is shown only on the first poll; later polls
                            // refresh quietly.
                            if (!commentRequested) {
                                commentRequested = true;
                                showProgress(commentProgress);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] responseBody) {

                            // The body is decoded with the platform default charset.
                            String json = new String(responseBody);
                            if (json != null && json.length() > 0) {
                                List<Comment> list = JsonParser
                                        .parseComments(json);
                                if (commentAdapter != null) {
                                    // Once an adapter exists the list it holds is refilled in
                                    // place, so each poll replaces the shown comments instead of
                                    // adding to them.
                                    comments.clear();
                                    comments.addAll(list);
                                } else {
                                    comments = list;
                                }
                                // A poll returning fewer than 20 comments is taken as the last
                                // page and turns off load-more; it is never turned back on here.
                                if (comments.size() < 20) {
                                    listLoading.setPullLoadMoreEnable(false);
                                }
                            } else {
                                listLoading.setPullLoadMoreEnable(false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] errorResponse,
                                              Throwable error) {

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The view is chosen in onFinish so that a failed request, which
                            // leaves comments as it was, still settles the list or the tip.
                            if (comments != null && comments.size() > 0) {
                                listLoading
                                        .setVisibility(View.VISIBLE);
                                commentTipView
                                        .setVisibility(View.INVISIBLE);
                                if (commentAdapter != null) {
                                    // 更新评论列表
                                    commentAdapter
                                            .notifyDataSetChanged();
                                } else {
                                    commentAdapter = new CommentListAdapter(
                                            LiveVideoActivity.this,
                                            comments);
                                    commentAdapter.setLiveMode(true);
                                    listLoading
                                            .setAdapter(commentAdapter);
                                }
                            } else {
                                listLoading
                                        .setVisibility(View.INVISIBLE);
                                commentTipView
                                        .setVisibility(View.VISIBLE);
                            }
                            // 隐藏动画
                            hideProgress(commentProgress);

                        }
                    });
        }
    }

    /**
     * Gift counterpart of loadComments. It sends no page number, and it uses GONE instead of
     * INVISIBLE, so the hidden list takes no space.
     */
    private void loadGifts() {
        if (!NetworkUtil.isAvailable(this)) {
            giftListView.setVisibility(View.GONE);
            giftTipView.setVisibility(View.VISIBLE);
        } else {
            RequestParams params = new RequestParams();
            params.put("pid", article.getChannelName());
            params.put("catid", article.getColumnId());
            params.put("time", System.currentTimeMillis());
            String url = "https://api.news.example/gift/liveGiftsList";
            HttpClient.request(url, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            if (!giftRequested) {
                                giftRequested = true;
                                showProgress(giftProgress);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] responseBody) {

                            String json = new String(responseBody);
                            if (json != null && json.length() > 0) {
                                List<Gift> list = JsonParser.parseGifts(json);
                                if (giftAdapter != null) {
                                    gifts.clear();
                                    // Unlike the comment poll, a null parse result is guarded
                                    // here, so an adapter-backed list is simply left empty.
                                    if (list != null) {
                                        gifts.addAll(list);
                                    }
                                } else {
                                    gifts = list;
                                }
                                if (gifts != null && gifts.size() > 0) {
                                    if (gifts.size() < 20) {
                                        giftListView.setPullLoadMoreEnable(false);
                                    }
                                } else {
                                    giftListView.setPullLoadMoreEnable(false);
                                }
                            } else {
                                giftListView.setPullLoadMoreEnable(false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] errorResponse,
                                              Throwable error) {

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (gifts != null && gifts.size() > 0) {
                                giftListView.setVisibility(View.VISIBLE);
                                giftTipView.setVisibility(View.GONE);
                                if (giftAdapter != null) {
                                    giftAdapter.notifyDataSetChanged();
                                } else {
                                    giftAdapter = new GiftListAdapter(context, gifts);
                                    giftListView.setAdapter(giftAdapter);
                                }
                            } else {
                                giftListView.setVisibility(View.GONE);
                                giftTipView.setVisibility(View.VISIBLE);
                            }
                            hideProgress(giftProgress);
                        }
                    });
        }

    }

    /**
     * Fetches one comment page for pull-to-refresh or load-more. A refresh with results replaces
     * the list and adapter; load-more appends to the existing list. Fewer than 20 results disables
     * load-more, 20 or more enables it.
     */
    private void loadCommentPage(final int page,
                                 final PullToRefreshListView listView, final boolean isRefresh) {
        // Refused while any page request, comment or gift, is still running.
        if (pageLoading) {
            ToastUtil.showToast(this, "数据加载中，请稍候");
            return;
        }
        if (!NetworkUtil.isAvailable(this)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("newspaperid", article.getChannelName());
        params.put("catid", article.getColumnId());
        params.put("page", page + "");
        // 新增参数url
        if (!TextUtils.isEmpty(article.getLongUrl())) {
            params.put("url_long",
                    URLEncoder.encode(article.getLongUrl()));
        }
        params.put("time",
                System.currentTimeMillis());
        String url = "https://api.news.example/comment/getList";
        HttpClient.request(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        // The refresh bar is started only for page 1, and only when no request has
                        // set pageLoading yet.
                        if (page == 1 && !pageLoading) {
                            listView.startRefresh(); //显示正在刷新条
                        }
                        pageLoading = true;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops both the refresh and load-more indicators, then clears the flag so
                        // the next pull is accepted.
                        finishRefresh(listView);
                        pageLoading = false;
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, byte[] errorResponse,
                                          Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] responseBody) {

                        String json = new String(responseBody);
                        if (json != null && json.length() > 0) {
                            List<Comment> list = JsonParser.parseComments(json);
                            if (isRefresh) {
                                if (list != null && list.size() > 0) {
                                    // A new list and adapter replace the old ones, so later polls
                                    // and load-more calls write into this list.
                                    comments = null;
                                    comments = list;
                                    commentAdapter = new CommentListAdapter(LiveVideoActivity.this, comments);
                                    commentAdapter.setLiveMode(true);
                                    if (list.size() < 20) {
                                        listView.setPullLoadMoreEnable(false);
                                    } else {
                                        listView.setPullLoadMoreEnable(true);
                                    }
                                    listView.setAdapter(commentAdapter);
                                } else {
                                    // An empty first page keeps the current list and shows a load
                                    // failure toast.
                                    ToastUtil.showToast(
                                            LiveVideoActivity.this,
                                            "加载失败");
                                }
                            } else {
                                if (list != null && list.size() > 0) {
                                    if (list.size() < 20) {
                                        listView.setPullLoadMoreEnable(false);
                                    } else {
                                        listView.setPullLoadMoreEnable(true);
                                    }
                                    // Append relies on comments and commentAdapter already
                                    // existing from an earlier poll or refresh.
                                    comments.addAll(list);
                                    commentAdapter
                                            .notifyDataSetChanged();
                                } else {
                                    listView.setPullLoadMoreEnable(false);
                                }
                            }
                        } else {
                            // An empty body on page 1 leaves load-more as it is; only on later
                            // pages does it mark the end.
                            if (page > 1) {
                                listView.setPullLoadMoreEnable(false);
                            }
                        }
                    }
                });

    }

    /**
     * Gift counterpart of loadCommentPage with the same refresh, append and 20-per-page rules,
     * plus onFinish switching between the list and the no-gift tip.
     */
    public void loadGiftPage(final int page,
                             final PullToRefreshListView listView, final boolean isRefresh) {
        if (pageLoading) {
            ToastUtil.showToast(this, "数据加载中，请稍候");
            return;
        }
        if (!NetworkUtil.isAvailable(this)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("pid", article.getChannelName());
        params.put("catid", article.getColumnId());
        params.put("page", String.valueOf(page));
        params.put("time",
                System.currentTimeMillis());
        String url = "https://api.news.example/gift/liveGiftsList";
        HttpClient.request(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        if (page == 1 && !pageLoading) {
                            listView.startRefresh(); //正在刷新
                        }
                        pageLoading = true;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        finishRefresh(listView);
                        pageLoading = false;
                        // The tip shows whenever the gift list is null or empty after the request,
                        // success or not.
                        if (gifts != null && gifts.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            giftTipView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            giftTipView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, byte[] errorResponse,
                                          Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] responseBody) {

                        String json = new String(responseBody);
                        if (json != null && json.length() > 0) {
                            List<Gift> list = JsonParser.parseGifts(json);
                            if (isRefresh) {
                                if (list != null && list.size() > 0) {
                                    gifts = null;
                                    gifts = list;
                                    giftAdapter = new GiftListAdapter(context, gifts);
                                    if (list.size() < 20) {
                                        listView.setPullLoadMoreEnable(false);
                                    } else {
                                        listView.setPullLoadMoreEnable(true);
                                    }
                                    listView.setAdapter(giftAdapter);
                                } else {
                                    // On refresh an empty result keeps the old list, so the check
                                    // in onFinish still sees it.
                                    ToastUtil.showToast(context, "加载失败");
                                }
                            } else {
                                if (list != null && list.size() > 0) {
                                    if (list.size() < 20) {
                                        listView.setPullLoadMoreEnable(false);
                                    } else {
                                        listView.setPullLoadMoreEnable(true);
                                    }
                                    gifts.addAll(list);
                                    giftAdapter.notifyDataSetChanged();
                                } else {
                                    listView.setPullLoadMoreEnable(false);
                                }
                            }
                        } else {
                            if (page > 1) {
                                listView.setPullLoadMoreEnable(false);
                            }
                        }
                    }
                });
    }

    /**
     * Called by the comment popup with its own views. The commentView field is pointed at the
     * popup's field, so handleCommentResult clears the text the user typed; submit sends the
     * trimmed text to submitComment.
     */
    @Override
    public void bindInput(TextView submitButton,
                       final EditText editText) {
        this.commentView = editText; // 赋值给commentView 显示输入框文本
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitComment(editText.getText().toString().trim());
            }
        });
    }

    /**
     * Hides the translucent layer; the same thing the popups' dismiss listeners do.
     */
    public void onPanelDismissed() {
        contentBgView.setVisibility(View.GONE);
    }

    /**
     * Used for web-launched pages: the same detail response is parsed twice, once into the
     * broadcast entry and once into the article. The entry and the media controller must be set
     * before parseArticle, because playVideo reads both.
     */
    public void loadLiveInfo(int articleId, int catid) {
        if (!NetworkUtil.isAvailable(LiveVideoActivity.this)) {
            showToast("请前检查您的网络");
        } else {
            // The ids are joined into the query string as plain integers.
            String url = "https://api.news.example/news/getDetailByCatid?id=" + articleId + "&catid=" + catid;
            HttpHelper.get(url, "getLiveInfo", new StringCallback() {

                @Override
                public void onResponse(String response, int id) {
                    LiveItem mLiveItem = JsonParser.parseLiveItem(response);
                    if (mLiveItem != null) {
                        liveItem = mLiveItem;
                        mediaController = new VideoMediaController(LiveVideoActivity.this, true,
                                liveItem.getSortOrder() == 1);
                        // Failure to parse the article here sets shareState 2 and nothing plays.
                        parseArticle(response);

                    } else {
                        showToast("获取数据失败");
                    }
                }

                @Override
                public void onError(Call request, Exception e, int id) {
                    showToast("获取数据失败");
                }
            });

        }
    }

    /**
     * 保存本次评论时间
     */
    private void saveCommentTime(long time) {
        // Mode 0 is Context.MODE_PRIVATE; the key commentTime is the one that readCommentTime is
        // called with.
        SharedPreferences sp = getSharedPreferences("Comment", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("commentTime", time);
        editor.commit();
    }

    /**
     * 读取上次评论时间
     */
    private long readCommentTime(String fileName) {
        SharedPreferences sp = getSharedPreferences("Comment", 0);
        // Returns 0 when nothing was stored yet, which submitComment treats as no earlier comment.
        long commentTime = sp.getLong(fileName, 0);
        return commentTime;
    }

    /**
     * 设置提示信息
     *
     * @param msg
     */
    private void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard attached to the focused view's window; getCurrentFocus() is
        // dereferenced directly.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showLoading(String text) {
        // The view returned is kept and passed back on the next call, and later updated or hidden
        // by the two methods below.
        loadingView = ToastUtil.showLoadingView(this, text, loadingView);
    }

    public void showLoadingResult(String text) {
        ToastUtil.updateLoadingView(loadingView, text);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the checks in this order: empty text, fewer than 6 UTF-8 bytes, rate limit, a post
     * already running, no network. Then it posts the comment and keeps a local Comment to insert
     * at the top if the server accepts it.
     */
    private void submitComment(String content) {

        // 检测时间
        long commentTime = readCommentTime("commentTime");
        if (TextUtils.isEmpty(content)) {
            showToast("评论内容不能为空");
        } else {
            try {
                // Length in UTF-8 bytes, not characters: "ok" is 2 bytes and rejected, while two
                // Chinese characters take 3 bytes each, 6 in total, and pass.
                if (content.getBytes("utf-8").length < 6) {
                    showToast("评论内容过少");
                    return;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                showToast("发表失败");
                return;
            }

            // 检测时间
            if (commentTime != 0
                    && ToastUtil.elapsedSince(commentTime) < 1) {
                showToast("您发送评论过于频繁");
                return;
            }

            // 保存本次评论时间
            saveCommentTime(System.currentTimeMillis());

            if (commentSubmitting) {
                showToast("正在提交数据，请稍候");
            } else {
                if (!NetworkUtil
                        .isAvailable(this)) {
                    showToast("没有可用的网络链接");
                } else {
                    // 评论专用用户名
                    String username = "示例读者";

                    // 用户id
                    String uid = null;

                    if (MyApplication.getInstance().isLoggedIn()) {
                        if (MyApplication.getInstance().getLoginUser() != null) {
                            username = MyApplication.getInstance()
                                    .getLoginUser().getUserName();
                            uid = MyApplication.getInstance()
                                    .getLoginUser().getUid();
                        }
                    }

                    hideKeyboard();
                    showLoading("正在提交数据");
                    // Set before the request and cleared in both onSuccess and onFailure.
                    commentSubmitting = true;

                    // The local copy is stamped with the device time and added to the list only
                    // after a success status, without reloading the list.
                    final Comment comment = new Comment(
                            username, content, ToastUtil.getCurrentTime(), uid);
                    RequestParams params = new RequestParams();
                    // The session id is sent only when signed in with a user loaded.
                    if (MyApplication.getInstance().isLoggedIn()) {
                        if (MyApplication.getInstance()
                                .getLoginUser() != null) {
                            params.put("sid",
                                    MyApplication.getInstance().getLoginUser()
                                            .getSid());
                        }
                    }

                    params.put("newspaperid", article.getChannelName());
                    params.put("catid", article.getColumnId());
                    params.put("content", content);
                    params.put("username", username);
                    String url = "https://api.news.example/comment/add";

                    HttpClient.request(url, params,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    if (commentPopup != null) {
                                        // The input popup closes as soon as the request starts;
                                        // the loading view stays up until a result arrives.
                                        commentPopup.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, byte[] responseBody) {

                                    // An empty body on success leaves the loading view as it is;
                                    // only a non-empty body reaches handleCommentResult.
                                    commentSubmitting = false;
                                    String json = new String(responseBody);
                                    if (json != null && json.length() > 0) {
                                        handleCommentResult(json,
                                                comment);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, byte[] errorResponse,
                                                      Throwable error) {

                                    commentSubmitting = false;
                                    LiveVideoActivity.this.hideLoading();
                                    showToast("发表失败");
                                }
                            });

                }
            }

        }
    }

    /**
     * Treats the status value "1" as success: it clears the input, puts the comment at the top of
     * the list (building the list and adapter if it was empty), shows the list and records the
     * add-comment operation. Any other status hides the loading view and reports failure.
     */
    private void handleCommentResult(String json, Comment comment) {
        if (json != null && json.length() > 0) {
            Map<String, String> result = JsonParser
                    .parseStatus(json);
            if (result != null && "1".equals(result.get("status"))) {
                commentView.setText("");
                // When the list is empty the adapter may not exist yet, so a new list and adapter
                // are built instead of notifying.
                if (comments != null && comments.size() > 0) {
                    comments.add(0, comment);
                    commentAdapter.notifyDataSetChanged();
                } else {
                    comments = new ArrayList<Comment>();
                    comments.add(0, comment);
                    commentAdapter = new CommentListAdapter(
                            LiveVideoActivity.this, comments);
                    commentAdapter.setLiveMode(true);
                    listLoading.setAdapter(commentAdapter);
                }
                commentTipView.setVisibility(View.INVISIBLE);
                listLoading.setVisibility(View.VISIBLE);
                LiveVideoActivity.this.showLoadingResult("发表成功");
                AdManager.recordOperation(LiveVideoActivity.this, OperationType.ADD_COMMENT, true);

            } else {
                LiveVideoActivity.this.hideLoading();
                showToast("发表失败");
            }

        } else {
            showToast("发表失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops both polling tasks; the null makes the scheduling guards in
        // updateInfoViews skip.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Both helpers accept null, so callers on the gift path, where the wheel may be missing, need
     * no checks.
     */
    private void showProgress(final ProgressWheel progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.spin();
        }
    }

    private void hideProgress(final ProgressWheel progressBar) {

        if (progressBar != null) {
            // Hides the wheel only when it is spinning, so a hidden wheel is left untouched.
            if (progressBar.isSpinning()) {
                progressBar.stopSpinning();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the login page opened by the gift and recharge buttons; after
        // returning, an open gift popup refreshes for the signed-in user.
        if (requestCode == 1) { //登录回调
            if (giftPopup != null && giftPopup.isShowing()) {
                giftPopup.refresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts any player that is not playing on return, including one paused in onPause.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    /**
     * 直播页面ViewPager适配器
     */
    class LiveArticlePagerAdapter extends PagerAdapter {

        /**
         * Same list as the activity's pageViews, so it has the same order as tabTitles.
         */
        private List<View> pageViews;


        public LiveArticlePagerAdapter(List<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key returned by instantiateItem is the page view itself, so identity is enough.
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view is added when the pager creates its position and removed in
            // destroyItem, so a view is never attached twice.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pageViews.get(position));
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the activity's tabTitles, which setupWithViewPager uses to label the tabs.
            return tabTitles.get(position);
        }

    }

}
