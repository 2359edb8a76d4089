/*
 * Runs a two-tab message center in which each tab holds a pull-to-refresh list of articles,
 * fetched page by page from its own message endpoint: one tab for push messages and one for the
 * user's own messages. Each tab keeps parallel state: a Messages object cached through AppCache,
 * an article list backing an ArticleAdapter, and tip and progress views inflated from the same
 * page layout. Start-up builds the pages, reads cached messages and the read-article IDs, and
 * binds a MagicIndicator to the ViewPager. loadData sends requests whose callback passes results
 * to handleResult, which merges pages, marks read articles and sets the new-message badge flags.
 * Switching tabs reloads from cache or network when data is empty or expired, and onDestroy writes
 * everything back to the cache.
 */
package com.qualaza.epaper.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Messages;
import com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;

import android.support.annotation.NonNull;
import unnamed.AppCache;
import unnamed.ChannelDataManager;
import unnamed.AppConfig;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.ToastUtil;
import unnamed.ArticleRouter;
import unnamed.RequestParams2;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;
import okhttp3.Call;
import okhttp3.Request;
import unnamed.NetworkUtil;

/**
 * 消息中心
 */
public class MessageCenter extends BaseActivity implements
        OnPageChangeListener, OnClickListener, OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;

    // viewpager相关
    private ViewPager viewPager;
    /**
     * Root of the push tab. Both tabs inflate the same layout, so each tab's child views must be
     * found through its own root rather than through the activity.
     */
    private View pushPage;
    private View myPage;
    /**
     * Pages in tab order: index 0 is push and index 1 is my messages. onPageSelected and the
     * indicator's title views rely on this order.
     */
    private List<View> pages;
    /**
     * Tab labels, in the same order as pages. The indicator adapter takes its title count from
     * this list's size.
     */
    private List<String> titles;
    private MagicIndicator magicIndicator;
    private PullToRefreshSwipeMenuListView pushListView;
    private PullToRefreshSwipeMenuListView myListView;
    private ArticleAdapter pushAdapter;
    private ArticleAdapter myAdapter;
    /**
     * Per-tab cache record. It holds the article list saved to AppCache, the last loaded page
     * number (stored through setCount) and a timestamp that isExpired checks.
     */
    private Messages pushMessages;
    private Messages myMessages;
    private ProgressWheel pushProgress;
    private ProgressWheel myProgress;
    private TextView pushTipView;
    private TextView myTipView;
    private TextView pushEmptyView;
    private TextView myEmptyView;
    private LinearLayout pushTipLayout;
    private LinearLayout myTipLayout;
    private ImageView pushReloadButton;
    private ImageView myReloadButton;
    /**
     * Checked by loadData to turn away a second request while one is in flight. It is a single
     * flag shared by both tabs and is cleared in the request callbacks.
     */
    private boolean loading;
    /**
     * Snapshot of the app's night setting, taken in initViews. Views styled in this activity use
     * it, while ArticleAdapter asks the app again for every row.
     */
    private boolean nightMode;
    /**
     * IDs of articles the user has opened. They are loaded from cache in initTitleBar, extended in
     * onItemClick, used to mark fresh results as read, and saved in onDestroy.
     */
    private List<Integer> readIds;

    // 数据相关
    private List<Article> pushArticles = new ArrayList<Article>();
    private List<Article> myArticles = new ArrayList<Article>();
    /**
     * Type codes passed to loadData and handleResult. Any value other than pushType is handled as
     * the my-messages tab.
     */
    private int pushType = 1;
    private int myType = 2;
    /**
     * Badge flags read by the indicator's title views. handleResult sets them when a fresh first
     * page starts with an article newer than the one already shown.
     */
    private boolean pushHasNew = false;
    private boolean myHasNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        context = this;

        // initViews must run before initIndicator, because it fills titles and sets up the lists
        // whose state the indicator adapter reads.
        initViews();

        initTitleBar();
        
        initIndicator();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
    	// Night mode dims the content with an overlay view; the overlay's background alpha comes
    	// from the app's night colour setting.
    	nightMode = app.isNightStyle();
    	int alpha = app.getNightStyleColor();
    	findViewById(R.id.nightView).getBackground().setAlpha(alpha);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator); 

        inflater = getLayoutInflater();
        // Both pages are inflated without a parent and are attached later by
        // MessagePagerAdapter.instantiateItem.
        pushPage = inflater.inflate(R.layout.layout_message_viewpager, null);
        myPage = inflater.inflate(R.layout.layout_message_viewpager, null);

        // Needs pushPage and myPage already inflated, since it looks up each tab's widgets inside
        // them.
        initListViews();

        pages = new ArrayList<View>();
        pages.add(pushPage);
        pages.add(myPage);
        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.push_message));
        titles.add(getResources().getString(R.string.my_message));
        // The adapter is set only after pages is filled, because the pager asks the adapter for
        // its count.
        viewPager.setAdapter(new MessagePagerAdapter());
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // Sets the title and a left button that calls onExit. The -1 values and the null are
        // passed straight to BaseActivity's setTopBar.
        setTopBar(R.string.message_center, false,
                -1, -1,
                -1, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onExit();
                    }
                }, null);

        // 初始化阅读过的文章ID列表
        readIds = (List<Integer>) AppCache
                .getInstance()
                .get(AppConfig.CACHE_PATH
                        + "ReadedId"
                        + File.separator
                        + String.valueOf(Article.class.getName()
                        .hashCode()));

        // A missing cache entry comes back as null. An empty list is used instead, so that the
        // contains and add calls work and onDestroy saves a real list.
        if (readIds == null) {
            readIds = new ArrayList<Integer>();
        }
    }

    /**
     * Builds the tab strip. Adjust mode spreads the titles across the width, and each title wraps
     * a coloured text view inside a badge container that can show a red dot.
     */
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                final BadgePagerTitleView commonTitle = new BadgePagerTitleView(context);
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.message_center_normal_color));
                if (nightMode) {
                    simplePagerTitleView.setSelectedColor(Color.WHITE);
                }else{
                    simplePagerTitleView.setSelectedColor(Color.BLACK);
                }
                // Titles come from the titles list by position, so getCount and this lookup stay
                // in step.
                simplePagerTitleView.setText(titles.get(position));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap switches to the tab and removes that title's dot at once.
                        viewPager.setCurrentItem(position);
                        commonTitle.setBadgeView(null);
                    }
                });
                commonTitle.setInnerPagerTitleView(simplePagerTitleView);

                ImageView badgePagerTitleView = (ImageView) LayoutInflater.from(context).inflate(R.layout.red_dot_badge_layout, null);
                commonTitle.setBadgeView(badgePagerTitleView);
                // The dot is anchored at the top-right corner of the title text, with zero
                // offsets.
                commonTitle.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, 0.0)));
                commonTitle.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, 0));

                // Position 0 is the push tab and position 1 is the my tab. The dot stays only when
                // that tab's flag is set. handleResult calls notifyDataSetChanged on the navigator
                // so the titles are built again with the current flags.
                if (position == 0) {
                    if (pushHasNew) {
                        commonTitle.setBadgeView(badgePagerTitleView);
                    } else {
                        commonTitle.setBadgeView(null);
                    }
                } else if (position == 1) {
                    if (myHasNew) {
                        commonTitle.setBadgeView(badgePagerTitleView);
                    } else {
                        commonTitle.setBadgeView(null);
                    }
                }
                // With auto-cancel off, selecting a tab by swiping leaves the dot in place. Only
                // the click listener above removes it.
                commonTitle.setAutoCancelBadge(false);

                return commonTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                // In night mode the underline is white; otherwise the indicator keeps its default
                // colours.
                if (nightMode) {
                    linePagerIndicator.setColors(getResources().getColor(R.color.white));
                }
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links pager scrolling and selection to the indicator so the underline follows the pages.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Finds each tab's widgets inside its own page and attaches an ArticleAdapter over that tab's
     * article list. It then applies day or night styling, wires pull-to-refresh and load-more to
     * loadData, and finally fills the lists from the cache.
     */
    private void initListViews() {
        pushListView = (PullToRefreshSwipeMenuListView) pushPage
                .findViewById(R.id.pulltolistview);
        myListView = (PullToRefreshSwipeMenuListView) myPage
                .findViewById(R.id.pulltolistview);

        pushReloadButton = (ImageView) pushPage.findViewById(R.id.click_reload);
        myReloadButton = (ImageView) myPage.findViewById(R.id.click_reload);

        pushEmptyView = (TextView) pushPage.findViewById(R.id.data_empty);
        myEmptyView = (TextView) myPage.findViewById(R.id.data_empty);

        pushProgress = (ProgressWheel) pushPage.findViewById(R.id.progressBar);
        myProgress = (ProgressWheel) myPage.findViewById(R.id.progressBar);

        pushTipView = (TextView) pushPage.findViewById(R.id.tipView);
        pushTipLayout = (LinearLayout) pushPage.findViewById(R.id.tip_comment);

        myTipView = (TextView) myPage.findViewById(R.id.tipView);
        myTipLayout = (LinearLayout) myPage.findViewById(R.id.tip_comment);

        // The adapter receives pushArticles by reference, so later clear and addAll calls on that
        // list change what it shows.
        pushAdapter = new ArticleAdapter(this, pushArticles);
        pushListView.setAdapter(pushAdapter);

        myAdapter = new ArticleAdapter(this, myArticles);
        myListView.setAdapter(myAdapter);

        if (nightMode) {
        	pushListView.setBackgroundColor(this.getResources().getColor(R.color.night_bg));
        	pushListView.setDivider(this.getResources().getDrawable(R.drawable.listview_divier_night));
        	pushListView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
            magicIndicator.setBackgroundColor(this.getResources().getColor(R.color.night_bg));
        	myListView.setBackgroundColor(this.getResources().getColor(R.color.night_bg));
        	myListView.setDivider(this.getResources().getDrawable(R.drawable.listview_divier_night));
        	myListView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
        } else {
        	pushListView.setBackgroundColor(this.getResources().getColor(R.color.white));
        	pushListView.setDivider(this.getResources().getDrawable(R.drawable.listview_divier_day));
        	pushListView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
            magicIndicator.setBackgroundColor(this.getResources().getColor(R.color.white));
        	myListView.setBackgroundColor(this.getResources().getColor(R.color.white));
        	myListView.setDivider(this.getResources().getDrawable(R.drawable.listview_divier_day));
        	myListView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
        }
        
        // 初始化push list
        pushListView.setOnItemClickListener(this);
        pushListView.setPullRefreshEnable(true);
        // Load-more starts off. It is turned on when the cache holds more than 8 items, or by
        // handleResult after a full page.
        pushListView.setPullLoadEnable(false);
        pushListView.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh always asks for page 1, which handleResult treats as a replacement of
                // the list.
                loadData("https://api.newsportal.example/message/pushMessage", 1, pushListView, pushAdapter, pushType);

            }

            @Override
            public void onLoadMore() {
                // The next page is the last loaded page plus one; after pages 1 and 2 have loaded,
                // this requests page 3. pushMessages is set by loadCachedMessages, which runs at
                // the end of this method.
                loadData("https://api.newsportal.example/message/pushMessage", pushMessages.getCount() + 1,
                        pushListView, pushAdapter, pushType);
            }
        });

        // 初始化my list
        myListView.setOnItemClickListener(this);
        myListView.setPullRefreshEnable(true);
        myListView.setPullLoadEnable(false);
        myListView.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                loadData("https://api.newsportal.example/message/myMessage", 1, myListView, myAdapter, myType);

            }

            @Override
            public void onLoadMore() {
                loadData("https://api.newsportal.example/message/myMessage", myMessages.getCount() + 1,
                        myListView, myAdapter, myType);
            }
        });

        // Runs last because it fills the lists and may call loadData, which needs the adapters,
        // list views and tip views set up above.
        loadCachedMessages();
    }

    /**
     * 本地缓存数据
     */
    private void loadCachedMessages() {
        pushMessages = (Messages) AppCache
                .getInstance()
                .get(AppConfig.CACHE_PATH
                        + "PushMessage"
                        + File.separator
                        + String.valueOf(Messages.class.getName()
                        .hashCode()));
        // Cached articles are shown only when the entry exists and holds at least one article.
        if (pushMessages != null && pushMessages.getArticles() != null
                && pushMessages.getArticles().size() > 0) {
            pushArticles.addAll(pushMessages.getArticles());

            // More than 8 cached items turns load-more on. For example, 20 cached items enable it,
            // while 5 leave it off.
            if (pushArticles.size() > 8) {
                pushListView.setPullLoadEnable(true);
            }

            pushAdapter.notifyDataSetChanged();

        }

        // 最新消息
        if (pushMessages == null) {
            // With no cache entry, an empty Messages with an empty list is created. The size and
            // isExpired checks below and onLoadMore then never meet null.
            pushMessages = new Messages();
            pushMessages.setArticles(new ArrayList<Article>());
        }

        // 离线时，获取的总是缓存的文章
        if (pushMessages.getArticles().size() == 0 || pushMessages.isExpired()) {
            // Page 1 is fetched when nothing is cached or the cache has expired. Offline, the
            // cached articles stay on screen, the empty tip appears only if there are none, and a
            // network toast is shown.
            if (NetworkUtil.isConnected(this)) {
                loadData("https://api.newsportal.example/message/pushMessage", 1, pushListView, pushAdapter, pushType);
            } else {
                if (pushArticles == null || pushArticles.size() == 0) {
                    showPushEmpty();
                }

                showToast(getString(R.string.msg_check_network));
            }

            pushAdapter.notifyDataSetChanged();
        }

        // Same steps for the my-messages tab, using its own cache key and views.
        myMessages = (Messages) AppCache
                .getInstance()
                .get(AppConfig.CACHE_PATH
                        + "MyMessage"
                        + File.separator
                        + String.valueOf(Messages.class.getName()
                        .hashCode()));
        if (myMessages != null && myMessages.getArticles() != null
                && myMessages.getArticles().size() > 0) {
            myArticles.addAll(myMessages.getArticles());

            if (myArticles.size() > 8) {
                myListView.setPullLoadEnable(true);
            }

            myAdapter.notifyDataSetChanged();
        }

        // 最新消息
        if (myMessages == null) {
            myMessages = new Messages();
            myMessages.setArticles(new ArrayList<Article>());
        }

        // 离线时，获取的总是缓存的文章
        if (myMessages.getArticles().size() == 0 || myMessages.isExpired()) {
            if (NetworkUtil.isConnected(this)) {
                loadData("https://api.newsportal.example/message/myMessage", 1, myListView, myAdapter,
                        myType);
            } else {
                if (myArticles == null || myArticles.size() == 0) {
                    showMyEmpty();
                }

                showToast(getString(R.string.msg_check_network));
            }

            myAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 加载文章列表数据
     */
    private void loadData(String indexURL, final int page,
                          final PullToRefreshSwipeMenuListView listView, final BaseAdapter adapter,
                          final int type) {
        // An empty URL fails at once. The refresh or load-more animation is stopped so the list is
        // not left spinning.
        if (indexURL.isEmpty()) {
            ToastUtil.showToast(this,
                    getString(R.string.data_load_fail));
            stopRefresh(listView);

            return;
        }

        // Only one request runs at a time across both tabs. A second call just shows a toast and
        // returns, without touching the list's refresh state.
        if (loading) {
            ToastUtil.showToast(this,
                    getString(R.string.msg_loading_data));

            return;
        }

        String url = null;

        // The page goes into the query string, joined with ? or & depending on whether the URL
        // already has one. For example, page 2 of .../message/pushMessage becomes
        // .../message/pushMessage?page=2.
        if (!indexURL.contains("?")) {
            url = indexURL + "?page=" + page;
        } else {
            url = indexURL + "&page=" + page;
        }

        // The full-page spinner appears only when the tab has nothing to show. Refreshing over
        // existing items relies on the list's own header and footer.
        if (type == pushType) {
            hidePushEmpty();

            if (pushArticles == null || pushArticles.size() == 0) {
                showPushProgress();
            }
        } else {
            hideMyEmpty();

            if (myArticles == null || myArticles.size() == 0) {
                showMyProgress();
            }
        }

        // Connectivity is checked here as well, because refresh and load-more call loadData
        // directly.
        if (!NetworkUtil.isConnected(this)) {
            stopRefresh(listView);

            showMessageDialog(R.string.dialog_error_no_network, null);

            // Offline with an empty tab, the empty tip replaces the spinner that was just shown. A
            // tab with items keeps them.
            if (type == pushType) {
                if (pushArticles == null || pushArticles.size() == 0) {
                    showPushEmpty();
                    hidePushProgress();
                }
            } else {
                if (myArticles == null || myArticles.size() == 0) {
                    showMyEmpty();
                    hideMyProgress();
                }
            }

        } else {
            // 获取消息中心首页数据
            String tag = "getMessageCenter";

            // 加载文章列表
            StringCallback handler = new StringCallback() {

                // On success the parsed list goes through handleResult, and the updated Messages
                // is then saved to its cache key. A login-expired reply logs the app out. Any
                // other reply shows the empty tip for an empty tab and turns load-more off.
                @Override
                public void onResponse(String response, int id) {
                    if (JsonParser.isSuccess(response)) {
                        List<Article> articleList = JsonParser
                                .parseArticles(response);

                        handleResult(articleList, page, listView, adapter,
                                type);

                        if (type == pushType) {
                            AppCache
                                    .getInstance()
                                    .put(pushMessages,
                                            AppConfig.CACHE_PATH
                                                    + "PushMessage"
                                                    + File.separator
                                                    + String.valueOf(Messages.class
                                                    .getName()
                                                    .hashCode()));
                        } else {
                            AppCache
                                    .getInstance()
                                    .put(myMessages,
                                            AppConfig.CACHE_PATH
                                                    + "MyMessage"
                                                    + File.separator
                                                    + String.valueOf(Messages.class
                                                    .getName()
                                                    .hashCode()));
                        }
                    } else if (JsonParser.isLoginExpired(response)) {
                        app.logout();
                    } else {
                        if (type == pushType) {
                            if (pushArticles == null || pushArticles.size() == 0) {
                                showPushEmpty();
                            }

                            listView.setPullLoadEnable(false);
                        } else {
                            if (myArticles == null || myArticles.size() == 0) {
                                showMyEmpty();
                            }

                            listView.setPullLoadEnable(false);
                        }
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    loading = false;
                }

                // Clears the busy flag, stops the list's refresh and load-more states, and hides
                // the tab's spinner once the request ends.
                @Override
                public void onAfter(int id) {
                    loading = false;
                    stopRefresh(listView);

                    if (type == pushType) {
                        hidePushProgress();
                    } else {
                        hideMyProgress();
                    }
                }

                // On failure, only an empty tab gets the empty tip; items already shown stay
                // visible.
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (type == pushType) {
                        if (pushArticles == null || pushArticles.size() == 0) {
                            showPushEmpty();
                        }
                    } else {
                        if (myArticles == null || myArticles.size() == 0) {
                            showMyEmpty();
                        }
                    }

                }
            };

            // The request is sent with the tag and the common parameters built for this activity.
            HttpHelper.request(url, tag,
                    RequestParams2.buildCommonParams(this),
                    handler);
        }
    }

    /**
     * Ends both the header and the footer animations, because callers do not track which gesture
     * started the load.
     */
    private void stopRefresh(PullToRefreshSwipeMenuListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Shows the tip layout with the no-message text. The separate data_empty view is hidden in
     * handleResult and is not shown here.
     */
    private void showPushEmpty() {
        pushTipLayout.setVisibility(View.VISIBLE);
        pushTipView.setText(getResources().getString(R.string.no_message));
    }

    private void hidePushEmpty() {
        pushTipLayout.setVisibility(View.GONE);
    }

    private void showMyEmpty() {
        myTipLayout.setVisibility(View.VISIBLE);
        myTipView.setText(getResources().getString(R.string.no_message));
    }

    private void hideMyEmpty() {
        myTipLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the wheel visible and starts it; hidePushProgress does the reverse, stopping it before
     * hiding it.
     */
    private void showPushProgress() {
        pushProgress.setVisibility(View.VISIBLE);
        pushProgress.spin();
    }

    private void hidePushProgress() {
        pushProgress.stopSpinning();
        pushProgress.setVisibility(View.GONE);
    }

    private void showMyProgress() {
        myProgress.setVisibility(View.VISIBLE);
        myProgress.spin();
    }

    private void hideMyProgress() {
        myProgress.stopSpinning();
        myProgress.setVisibility(View.GONE);
    }

    /**
     * For a non-empty result, it marks articles found in readIds as read, stores the page number
     * and a fresh timestamp, and either replaces the list (page 1) or appends to it (later pages).
     * It then sets load-more from the page size and refreshes the list. An empty result shows the
     * empty tip or a toast and turns load-more off.
     */
    private void handleResult(List<Article> articleList, int page,
                              PullToRefreshSwipeMenuListView listView, BaseAdapter adapter, int type) {
        if (type == pushType) {
            if (articleList != null && articleList.size() > 0) {
                for (Article article : articleList) {
                    if (readIds != null && readIds.contains(article.getId())) {
                        article.setRead(true);
                    }
                }

                pushReloadButton.setVisibility(View.GONE);

                pushEmptyView.setVisibility(View.GONE);

                // The count holds the last loaded page, which onLoadMore uses to work out the next
                // page.
                pushMessages.setCount(page);
                pushMessages.refreshTimestamp();

                // Later pages are appended both to the cached list and, below, to the shown list.
                // Page 1 replaces both.
                if (pushMessages.getArticles() != null && page != 1) {
                    pushMessages.getArticles().addAll(articleList);
                } else {
                    if (pushArticles != null && !pushArticles.isEmpty()) {
                        // The new first article's time is compared with the first article
                        // currently shown. For example, shown 100 and new 120 set pushHasNew,
                        // while 100 and 100 clear it. An empty tab skips this, so a first load
                        // never raises the dot.
                        if (articleList.get(0).getTime() > pushArticles.get(0).getTime()) {
                            pushHasNew = true;
                        } else {
                            pushHasNew = false;
                        }

                        magicIndicator.getNavigator().notifyDataSetChanged();
                    }

                    // The cast requires parseArticles to return an ArrayList. The Messages then
                    // holds this same list object, so later appends on page 2 and beyond grow it
                    // in place.
                    pushMessages.setArticles((ArrayList<Article>) articleList);
                    // 清除旧数据
                    pushArticles.clear();
                }

                pushArticles.addAll(articleList);

                // Load-more is turned on and then off again when the page is short. Fewer than 20
                // items is treated as the last page: 20 items keep it on, while 13 turn it off.
                listView.setPullLoadEnable(true);

                listView.setRefreshTime(ToastUtil.formatTime(System.currentTimeMillis()));

                // 更新
                adapter.notifyDataSetChanged();

                // 当前显示的条目没有20条则不再出现加载更多
                if (articleList.size() < 20) {
                    listView.setPullLoadEnable(false);
                }
            } else {
                // An empty reply shows the empty tip when nothing is shown; otherwise a toast says
                // there are no messages. Either way load-more is turned off.
                if (pushArticles == null || pushArticles.size() == 0) {
                    showPushEmpty();
                } else {
                    ToastUtil.showToast(this,
                            "暂无消息");
                }

                listView.setPullLoadEnable(false);
            }
        } else {
            // Same steps for the my-messages tab with its own flags and views, except that results
            // here are not checked against readIds.
            if (articleList != null && articleList.size() > 0) {
                myReloadButton.setVisibility(View.GONE);

                myEmptyView.setVisibility(View.GONE);

                myMessages.setCount(page);
                myMessages.refreshTimestamp();

                if (myMessages.getArticles() != null && page != 1) {
                    myMessages.getArticles().addAll(articleList);
                } else {
                    if (myArticles != null && !myArticles.isEmpty()) {
                        if (articleList.get(0).getTime() > myArticles.get(0).getTime()) {
                            myHasNew = true;
                        } else {
                            myHasNew = false;
                        }

                        magicIndicator.getNavigator().notifyDataSetChanged();
                    }

                    myMessages.setArticles((ArrayList<Article>) articleList);
                    // 清除旧数据
                    myArticles.clear();
                }

                myArticles.addAll(articleList);

                listView.setPullLoadEnable(true);

                listView.setRefreshTime(ToastUtil.formatTime(System.currentTimeMillis()));

                // 更新
                adapter.notifyDataSetChanged();

                // 当前显示的条目没有20条则不再出现加载更多
                if (articleList.size() < 20) {
                    listView.setPullLoadEnable(false);
                }
            } else {
                if (myArticles == null || myArticles.size() == 0) {
                    showMyEmpty();
                } else {
                    ToastUtil.showToast(this,
                            "暂无消息");
                }

                listView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the top bar's left button is handled, and it finishes the activity; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.top_nav_btn_left:
                finish();

                break;
            default:

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The tapped row's title gets the read colour at once, without waiting for the adapter to
        // redraw it.
        TextView tv = (TextView)view.findViewById(R.id.message_title_TextView);
        if (tv != null) {
            if (nightMode) {
                tv.setTextColor(this.getResources().getColor(R.color.night_tx_read));
            } else {
                tv.setTextColor(this
                        .getResources()
                        .getColor(R.color.news_desc_color));
            }
        }

        // The item is looked up through the list view, which maps the row position to the
        // adapter's article.
        Article article = (Article) adapterView.getItemAtPosition(position);
        if (article != null) {
        	// The article is opened first, and is then marked read in memory, in readIds and in
        	// ChannelDataManager.
        	ArticleRouter.open(this, article, null, null, -1);
            
            // 设置文章已读
            article.setRead(true);

            // The contains check keeps each ID in readIds only once.
            if (readIds != null && !readIds.contains(article.getId())) {
                readIds.add(article.getId());
            }
            
            // 保存到文章点击表中
            if (!ChannelDataManager.getInstance(app).isRead(article.getId())) {
                ChannelDataManager
                        .getInstance(app)
                        .markRead(article.getId(), 1,
                                article.getRecordInfo());
            }
        }

    }

    @Override
    public void onPageScrolled(int index, float v, int i1) {

    }

    @Override
    public void onPageSelected(int index) {
        // Case 0 is the push tab and case 1 the my tab, matching the order of pages.
        switch (index) {
            case 0:
                // A tab that already holds unexpired, non-empty data only hides its tip. Otherwise
                // its Messages is read from cache again and page 1 is fetched when the data is
                // empty or stale.
                if (pushMessages != null
                        && pushMessages.getArticles().size() != 0
                        && !pushMessages.isExpired()) {
                    hidePushEmpty();

                    return;
                }

                pushMessages = (Messages) AppCache
                        .getInstance()
                        .get(AppConfig.CACHE_PATH
                                + "PushMessage"
                                + File.separator
                                + String.valueOf(Messages.class.getName()
                                .hashCode()));

                if (pushMessages != null && pushMessages.getArticles() != null
                        && pushMessages.getArticles().size() > 0) {
                    // The list is cleared before adding, so cached items replace the shown ones
                    // instead of being duplicated.
                    pushArticles.clear();
                    pushArticles.addAll(pushMessages.getArticles());

                    // Same more-than-8 rule as in loadCachedMessages for turning on load-more.
                    if (pushArticles.size() > 8) {
                        pushListView.setPullLoadEnable(true);
                    }

                    pushAdapter.notifyDataSetChanged();

                    hidePushEmpty();
                }

                // 最新消息
                if (pushMessages == null) {
                    pushMessages = new Messages();
                    pushMessages.setArticles(new ArrayList<Article>());
                }

                if (pushMessages.getArticles().size() == 0 || pushMessages.isExpired()) {
                    if (NetworkUtil.isConnected(this)) {
                        loadData("https://api.newsportal.example/message/pushMessage", 1, pushListView, pushAdapter, pushType);
                    } else {
                        if (pushArticles == null || pushArticles.size() == 0) {
                            showPushEmpty();
                        }

                        showToast(getString(R.string.msg_check_network));
                    }

                    pushAdapter.notifyDataSetChanged();
                }

                break;
            case 1:
                if (myMessages != null
                        && myMessages.getArticles().size() != 0
                        && !myMessages.isExpired()) {
                    hideMyEmpty();

                    return;
                }

                // Re-reads the my-messages cache entry, with the same fallback and fetch steps as
                // the push case above.
                myMessages = (Messages) AppCache
                        .getInstance()
                        .get(AppConfig.CACHE_PATH
                                + "MyMessage"
                                + File.separator
                                + String.valueOf(Messages.class.getName()
                                .hashCode()));

                if (myMessages != null && myMessages.getArticles() != null
                        && myMessages.getArticles().size() > 0) {
                    myArticles.clear();
                    myArticles.addAll(myMessages.getArticles());

                    if (myArticles.size() > 8) {
                        myListView.setPullLoadEnable(true);
                    }

                    myAdapter.notifyDataSetChanged();

                    hideMyEmpty();
                }

                // 最新消息
                if (myMessages == null) {
                    myMessages = new Messages();
                    myMessages.setArticles(new ArrayList<Article>());
                }

                if (myMessages.getArticles().size() == 0 || myMessages.isExpired()) {
                    if (NetworkUtil.isConnected(this)) {
                        loadData("https://api.newsportal.example/message/myMessage", 1, myListView, myAdapter,
                                myType);
                    } else {
                        if (myArticles == null || myArticles.size() == 0) {
                            showMyEmpty();
                        }

                        showToast(getString(R.string.msg_check_network));
                    }

                    myAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Saves both Messages objects and readIds under the same keys that loadCachedMessages,
     * onPageSelected and initTitleBar read, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        AppCache
                .getInstance()
                .put(pushMessages,
                        AppConfig.CACHE_PATH
                                + "PushMessage"
                                + File.separator
                                + String.valueOf(Messages.class.getName()
                                .hashCode()));
        AppCache
                .getInstance()
                .put(myMessages,
                        AppConfig.CACHE_PATH
                                + "MyMessage"
                                + File.separator
                                + String.valueOf(Messages.class.getName()
                                .hashCode()));
        AppCache.getInstance().put(
                readIds,
                AppConfig.CACHE_PATH
                        + "ReadedId"
                        + File.separator
                        + String.valueOf(Article.class.getName()
                        .hashCode()));

        super.onDestroy();
    }

    /**
     * Shows articles from the list it is given, kept by reference. The activity's clear or addAll
     * followed by notifyDataSetChanged is what drives it, and each item's ID is just its position.
     */
    class ArticleAdapter extends BaseAdapter {
        private Context context;
        private List<Article> articles;

        public ArticleAdapter(Context context, List<Article> articles) {
            this.context = context;
            this.articles = articles;
        }

        @Override
        public int getCount() {
            return articles == null ? 0 : articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder2 holder = null;

            // Rows are reused: a new row is inflated against the parent without being attached,
            // and its views are kept in a holder stored as the view tag.
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_message_center,
                        parent,
                        false);
                holder.itemLayout = (FrameLayout)convertView.findViewById(R.id.item_layout);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.message_title_TextView);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.message_time_TextView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            Article article = articles.get(position);

            if (article != null) {
                // Falls back to the description when the title is null or empty.
                if (article.getTitle() != null
                        && !article.getTitle().isEmpty()) {
                    holder.titleView.setText(article.getTitle());
                } else {
                    holder.titleView.setText(article.getDescription());
                }

                holder.timeView.setText(ToastUtil.formatDate(ToastUtil.formatDate(article.getTime())));

                boolean read = article.isRead();

                // Night style is read from the app for each row. Read articles get the dimmer
                // title colour, and the time always uses the dim colour.
                if (app.isNightStyle()) {
                    holder.itemLayout.setBackgroundResource(R.drawable.article_list_item_selector_night);

                    if (read) {
                        holder.titleView.setTextColor(context
                                .getResources()
                                .getColor(R.color.night_tx_read));
                    } else {
                        holder.titleView.setTextColor(context
                                .getResources()
                                .getColor(R.color.night_tx));
                    }

                    holder.timeView.setTextColor(context
                            .getResources()
                            .getColor(R.color.night_tx_read));
                } else {
                    if (read) {
                        holder.titleView.setTextColor(context
                                .getResources()
                                .getColor(R.color.news_desc_color));
                    } else {
                        holder.titleView.setTextColor(context
                                .getResources()
                                .getColor(R.color.news_title_color));
                    }

                    holder.itemLayout.setBackgroundResource(R.drawable.article_list_item_selector);

                    holder.timeView.setTextColor(context
                            .getResources()
                            .getColor(R.color.news_desc_color));

                }
            }

            return convertView;
        }

        /**
         * Holds the three views of a row so that reused rows skip findViewById.
         */
        class ViewHolder2 {
            FrameLayout itemLayout;
            TextView titleView;
            TextView timeView;
        }
    }

 /**
  * Serves the two pre-inflated page views. instantiateItem adds the view and returns the position
  * as its key, and isViewFromObject maps that key back through pages.
  */
 class MessagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes from pages, which holds two views.
            return pages.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key is the Integer position returned by instantiateItem; its string form is
            // parsed back into an index into pages.
            return view == pages.get(Integer.parseInt(object.toString()));
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pages.get(position));
            return position;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container,
                                int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

}
