/*
 * Shows a paged, pull-to-refresh article list for one Menu: a normal category, a list opened from
 * a web page's script call (api and name extras), or a channel page (isVchannel) with a header for
 * icon, name, type, description and a follow button. onCreate reads the extras, builds the views,
 * then initMenu picks the Menu, fills the list from AppCache and starts an automatic refresh when
 * needed. loadArticles fetches one page over HTTP, and onArticlesLoaded merges the result into
 * both menu.getArticles() and the adapter's articles list. The menu's loading flag keeps requests
 * from overlapping. Item clicks open each article by its subtype and mark it read, and the menu is
 * saved when the screen is destroyed.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.CommonArticleListAdapter;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.VchannelArticles;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.UserSession;
import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.SubscribeClient;
import unnamed.CryptoUtil;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.ArticleRouter;
import org.apache.http.Header;
import okhttp3.Call;
import unnamed.NetworkUtil;

public class StockMarketCommonListActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshListView.OnItemClickListener {

    /**
     * Created in initMenu after any cached articles are applied, and bound to the articles list
     * below.
     */
    private CommonArticleListAdapter adapter;
    /**
     * Backing list for the adapter. onArticlesLoaded keeps it in the same order as
     * menu.getArticles() and clears it before a page-1 result is added.
     */
    private List<Article> articles = new ArrayList<Article>();
    /**
     * Read from the "catname" extra and passed on only to ArticleRouter.openArticle.
     */
    private String catName;
    /**
     * Holds the api, current page, loading flag and loaded articles that all load, click and save
     * code shares. initMenu replaces the intent's menu when the list comes from a script call or
     * is a channel page.
     */
    private Menu menu;
    private PullToRefreshListView listView;
    /**
     * Only set when fromWebJS is true.
     */
    private String webName; // 如果是从网页设置检索而来

    private LinearLayout emptyView;
    private ImageView reloadButton;

    /**
     * Captured once in initViews and used by onItemClick, while the header code reads
     * app.isNightStyle() again each time.
     */
    private boolean nightMode;

    /**
     * When true, onExit sets result code 20001 before finishing.
     */
    private boolean fromLink;

    /**
     * Footer created on first use in channel mode when a load returns no articles, and removed
     * again when a later load brings articles.
     */
    private TextView noArticleView;

    // 金V号
    private boolean isVchannel = false; //是否是金V列表
    private SimpleDraweeView headerIcon;
    private TextView headerName;
    private ImageView orderButton;
    private TextView headerType;
    private TextView headerDesc;
    /**
     * Replaced by vchannelData.api when a serialized VchannelArticles is passed in the intent.
     */
    private String vchannelApi; //金V号文章列表接口
    /**
     * When true, onExit sends a broadcast if UserSession reports that a sync is needed.
     */
    private boolean fromAddWeb;
    private boolean fromWebJS; // 是否从webActivity打开
    private String webApi; //如果是从webjs跳转过来 webapi 接口地址

    /**
     * Replaced after each channel response that parses with an article list. While null, the
     * follow button does nothing and refreshVchannelHeader skips all updates.
     */
    private VchannelArticles vchannelData; //文章列表和kol头部信息（头像、名称、描述等）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockmarket_list);

        // The extras must be read first: initViews decides from isVchannel whether to build the
        // channel header.
        loadIntentExtras();
        initViews();
        // Must run after initViews, because it uses listView and installs the adapter that the
        // refresh listener later passes to loadArticles.
        initMenu();
    }

    private void loadIntentExtras() {
        isVchannel = getIntent().getBooleanExtra("isVchannel", false);
        vchannelApi = getIntent().getStringExtra("vchannelApi");
        fromLink = getIntent().getBooleanExtra("fromlink", false);
        fromAddWeb = getIntent().getBooleanExtra("fromAddWeb", false);

        // A serialized VchannelArticles wins over the separate "vchannelApi" extra for the
        // channel's api.
        vchannelData = (VchannelArticles) getIntent().getSerializableExtra("vchannelArticles");
        if (vchannelData != null) {
            vchannelApi = vchannelData.api;
        }
    }

    @SuppressLint("NewApi")
    private void initViews() {
        nightMode = app.isNightStyle();

        reloadButton = (ImageView) findViewById(R.id.click_reload);
        reloadButton.setOnClickListener(this);

        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        View nightView = findViewById(R.id.nightView);
        // Sets the alpha of the night overlay's background from the app's night style value.
        nightView.getBackground().setAlpha(app.getNightStyleColor());

        listView = (PullToRefreshListView) findViewById(R.id.pull2listview);

        // The header is added with addHeaderView, so in channel mode every list position is one
        // higher than its article index; onItemClick subtracts one.
        if (isVchannel) {
            View vchannelHeader = LayoutInflater.from(this).inflate(R.layout.layout_vchannel_list_header, null);
            headerIcon = (SimpleDraweeView) vchannelHeader.findViewById(R.id.vchannel_header_icon);
            headerName = (TextView) vchannelHeader.findViewById(R.id.vchannel_name);
            headerType = (TextView) vchannelHeader.findViewById(R.id.vchannel_type);
            headerDesc = (TextView) vchannelHeader.findViewById(R.id.vchannel_desc);
            orderButton = (ImageView) vchannelHeader.findViewById(R.id.vchannel_order_btn);

            if (app.isNightStyle()) {
                vchannelHeader.setBackgroundResource(R.color.night_bg);
                orderButton.setImageResource(R.drawable.btn_follow_night);
                headerName.setTextColor(ContextCompat.getColor(this, R.color.night_tx));
                headerType.setTextColor(ContextCompat.getColor(this, R.color.night_tx_read));
                headerDesc.setTextColor(ContextCompat.getColor(this, R.color.night_tx_read));
            } else {
                vchannelHeader.setBackgroundResource(R.color.setting_item_color);
                orderButton.setImageResource(R.drawable.btn_follow_day);
                headerName.setTextColor(ContextCompat.getColor(this, R.color.news_title_color));
                headerType.setTextColor(ContextCompat.getColor(this, R.color.news_desc_color)) ;
                headerDesc.setTextColor(ContextCompat.getColor(this, R.color.news_desc_color)) ;
            }

            // Toggles following. When logged in, it sends subscribeId, action, userauth (the
            // encrypted JSON of ts and sid) and version, and changes local UserSession state only
            // on a status 1 reply. When logged out, it changes only local state. Both paths redraw
            // the header and broadcast the channel id.
            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vchannelData == null) {
                        return;
                    }
                    if (UserSession.getInstance(StockMarketCommonListActivity.this).isSubscribed(vchannelData.id)) {
                        //取消订阅
                        if (app.isLoggedIn()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("subscribeId", "" + vchannelData.id);
                            params.put("action", "cancle");

                            JSONObject jsonParam = new JSONObject();
                            // An exception while building userauth or version is only logged; the
                            // request below is still sent with whatever params were set.
                            try {
                                jsonParam.put("ts", getTimestamp());
                                jsonParam.put("sid", PrefsManager.getInstance(StockMarketCommonListActivity.this).getString("sid"));
                                params.put("userauth", CryptoUtil.encrypt(jsonParam.toString(), StockMarketCommonListActivity.this));
                                params.put("version", ToastUtil.getVersionName(StockMarketCommonListActivity.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SubscribeClient.updateSubscription(params, new StringCallback() {
                                @Override
                                public void onError(Call httpRequest, Exception e, int i) {
                                    showToast("取消订阅失败");
                                }

                                @Override
                                public void onResponse(String o, int i) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(o);
                                        // Only status 1 counts as success. A reply that is not
                                        // valid JSON is only logged, with no toast and no state
                                        // change.
                                        if (jsonObject.optInt("status") == 1) {
                                            UserSession.getInstance(app).unsubscribe(vchannelData.id);
                                            refreshVchannelHeader();

                                            sendBroadcast(new Intent("com.21sq.epaper.refresh_user_vchannel").putExtra("vchannelID", vchannelData.id));
                                        } else {
                                            showToast("取消订阅失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            //本地删除
                            UserSession.getInstance(app).unsubscribe(vchannelData.id);
                            refreshVchannelHeader();

                            sendBroadcast(new Intent("com.21sq.epaper.refresh_user_vchannel").putExtra("vchannelID", vchannelData.id));
                        }
                    } else {
                        //订阅
                        if (app.isLoggedIn()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("subscribeId", "" + vchannelData.id);
                            params.put("action", "add");

                            JSONObject jsonParam = new JSONObject();
                            try {
                                jsonParam.put("ts", getTimestamp());
                                jsonParam.put("sid", PrefsManager.getInstance(StockMarketCommonListActivity.this).getString("sid"));
                                params.put("userauth", CryptoUtil.encrypt(jsonParam.toString(), StockMarketCommonListActivity.this));
                                params.put("version", ToastUtil.getVersionName(StockMarketCommonListActivity.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SubscribeClient.updateSubscription(params, new StringCallback() {
                                @Override
                                public void onError(Call httpRequest, Exception e, int i) {
                                    showToast("订阅失败");
                                }

                                @Override
                                public void onResponse(String o, int i) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(o);
                                        if (jsonObject.optInt("status") == 1) {
                                            UserSession.getInstance(app).subscribe(vchannelData.id);
                                            refreshVchannelHeader();

                                            sendBroadcast(new Intent("com.21sq.epaper.refresh_user_vchannel").putExtra("vchannelID", vchannelData.id));
                                        } else {
                                            showToast("订阅失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            //本地添加
                            UserSession.getInstance(app).subscribe(vchannelData.id);
                            refreshVchannelHeader();

                            sendBroadcast(new Intent("com.21sq.epaper.refresh_user_vchannel").putExtra("vchannelID", vchannelData.id));
                        }
                    }
                }
            });

            // First fill of the header from intent data. The title it sets can be overwritten by
            // setTopBar in initMenu, and onResume fills it again.
            refreshVchannelHeader();
            listView.addHeaderView(vchannelHeader);
        }

        if (nightMode) {
            listView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            listView.setDivider(getResources().getDrawable(
                    R.drawable.listview_divier_night));
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.white));
            listView.setDivider(getResources().getDrawable(
                    R.drawable.listview_divier_day));
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
        }

        listView.setOnItemClickListener(this);
        // Both callbacks read the menu field, which initMenu sets right after initViews. A refresh
        // always asks for page 1, and load-more asks for the page after menu.getPage().
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {

            @Override
            public void onRefresh() {
                loadArticles(menu.getApiUrl(), 1, listView, adapter,
                        menu.getMenuType());
            }

            @Override
            public void onLoadMore() {
                int nextPage = menu.getPage() + 1;
                loadArticles(menu.getApiUrl(), nextPage, listView, adapter,
                        menu.getMenuType());
            }

            @Override
            public void setUpdateTime() {
            }
        });
        // Provisional; initMenu turns load-more off again when fewer than 20 articles are
        // available.
        listView.setPullLoadMoreEnable(true);
    }

    /**
     * Copies vchannelData into the header views and chooses one of four follow icons from night
     * style and subscription state. It hides the type line when the type is null or empty, and
     * renames the menu and the title to the channel's name. It uses the header views, which
     * initViews creates only in channel mode.
     */
    private void refreshVchannelHeader() {
        if (vchannelData != null) {

            headerIcon.setImageURI(Uri.parse(vchannelData.channelIcon));
            headerName.setText(vchannelData.name);
            headerType.setText(vchannelData.type);
            headerDesc.setText(vchannelData.channelDescription);

            if (app.isNightStyle()) {
                if (UserSession.getInstance(this).isSubscribed(vchannelData.id)) {
                    orderButton.setImageResource(R.drawable.btn_followed_night);
                } else {
                    orderButton.setImageResource(R.drawable.btn_follow_night);
                }
            } else {
                if (UserSession.getInstance(this).isSubscribed(vchannelData.id)) {
                    orderButton.setImageResource(R.drawable.btn_followed_day);
                } else {
                    orderButton.setImageResource(R.drawable.btn_follow_day);
                }
            }

            // Example: a type of "" hides headerType, so name and description close up with no
            // blank line.
            if (vchannelData.type != null && !vchannelData.type.isEmpty()) {
                headerType.setVisibility(View.VISIBLE);
            } else {
                headerType.setVisibility(View.GONE);
            }

            //刷新标题
            if (menu != null) {
                menu.setName(vchannelData.name);
            }
            setTitleText((Object) vchannelData.name);
        }
    }

    /**
     * 初始化栏目、标题栏和列表
     */
    private void initMenu() {
        // Base menu from the intent. The script-call branch replaces it, and the channel branch
        // below replaces it again, so channel mode wins when both flags are set.
        menu = (Menu) getIntent().getSerializableExtra("menu");

        fromWebJS = getIntent().getBooleanExtra("fromWebJS", false);
        if (fromWebJS) {
            webApi = getIntent().getStringExtra("api");
            webName = getIntent().getStringExtra("name");
            menu = new Menu();
            menu.setName(webName);
            menu.setApi(webApi);
        }

        // 金V号
        if (isVchannel) {
            menu = new Menu();
            menu.setMenuType(MenuType.DEFAULT);
            menu.setName("金V号");
            menu.setApi(vchannelApi);
        }

        catName = getIntent().getStringExtra("catname");
        // The back button in the top bar goes through onExit, the same path as the system back
        // key.
        setTopBar(menu.getName(), false, -1, -1, -1,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onExit();
                    }
                }, null);

        // 加载缓存数据
        Menu cacheData = null;
        // Cache key is Menu.CACHE_KEY_PREFIX plus the hash of the channel api in channel mode, or
        // of the menu name otherwise, so two menus with the same name share one cache entry.
        if (isVchannel) {
            cacheData = (Menu) AppCache.getInstance().get(Menu.CACHE_KEY_PREFIX + String.valueOf(vchannelApi.hashCode()));
        } else {
            cacheData = (Menu) AppCache.getInstance().get(Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getName().hashCode()));
        }
        if (cacheData != null && cacheData.getArticles() != null) {
            // 先显示缓存的文章
            menu.setDescription(cacheData.getDescription());
            // If the intent's menu already carried articles, the cached ones are appended after
            // them rather than replacing them.
            if (menu.getArticles() != null) {
                menu.getArticles().addAll(cacheData.getArticles());
            } else {
                menu.setArticles(cacheData.getArticles());
            }

            articles.addAll(menu.getArticles());
            menu.setPage(cacheData.getPage());
            menu.setLoading(false);
            // Uses the same threshold of 20 that onArticlesLoaded applies to a short page, so a
            // short cached list starts with load-more off.
            if (articles.size() < 20) {
                listView.setPullLoadMoreEnable(false);
            }
            // Channel pages never show the full-screen empty view; they use the noArticleView
            // footer instead.
            if (articles.size() == 0 && !isVchannel) {
                showEmptyView(false);
            } else {
                hideEmptyView();
            }
        } else {
            if (!isVchannel) {
                showEmptyView(false);
            }
        }

        adapter = new CommonArticleListAdapter(this, articles, imageLoader, null, menu.getListStyle(), null, menu.getName(), null, menu.getMenuType(), 0);
        listView.setAdapter(adapter);

        // Decided again from menu.getArticles(), so it also covers a menu that arrived with
        // articles but no cache: null or fewer than 20 turns load-more off.
        if (menu.getArticles() == null || menu.getArticles().size() < 20) {
            listView.setPullLoadMoreEnable(false);
        } else {
            listView.setPullLoadMoreEnable(true);
        }

        // autoRefresh triggers the listener's onRefresh, so an uncached or stale menu loads page 1
        // on entry while any cached items stay visible.
        if (menu.needsRefresh() || menu.getArticles() == null) {
            // 如果api还未加载到本地缓存,则需要刚进来你先设置为刷新模式,其实还是通过解析api来支取数据源
            listView.autoRefresh();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService timing is reported only when WRITE_SETTINGS is not granted; onPause applies
        // the same check so the calls stay paired.
        if (!PermissionUtil.hasPermission(StockMarketCommonListActivity.this, android.Manifest.permission.WRITE_SETTINGS)) {
            StatService.onResume(this); //统计时长（百度）
        }
        // Redraws the header on return so the follow icon and title match the current UserSession
        // state.
        if (isVchannel) {
            refreshVchannelHeader();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!PermissionUtil.hasPermission(StockMarketCommonListActivity.this, android.Manifest.permission.WRITE_SETTINGS)) {
            StatService.onPause(this); //统计时长（百度）
        }
    }

    /**
     * 显示空页面提示
     */
    private void showEmptyView(boolean isError) {
        // Does nothing when the list already has items or in channel mode. isError shows the
        // reload button, whose click reloads page 1 through onClick.
        if (articles == null || articles.size() == 0) {
            if (!isVchannel) {
                emptyView.setVisibility(View.VISIBLE);
                if (isError) {
                    reloadButton.setVisibility(View.VISIBLE);
                } else {
                    reloadButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 隐藏空页面提示
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onExit() {
        if (fromLink) {
            setResult(20001);
        }

        if (fromAddWeb) {
            // The broadcast goes out only for lists opened with fromAddWeb, and only when
            // UserSession reports pending changes.
            if (UserSession.getInstance(this).needsSync()) {
                sendBroadcast(new Intent("com.21sq.epaper.get_user_vchannel")); //刷新网页中添加的金V号
            }
        }

        finish();
    }

    /**
     * 加载数据
     */
    private void loadArticles(String api, final int page, final PullToRefreshListView listView,
                              final BaseAdapter adapter, final MenuType menuType) {
        // With an empty api the method toasts, stops both indicators and shows the empty view with
        // reload, without making a request.
        if (api.isEmpty()) {
            ToastUtil.showToast(this,
                    getString(R.string.data_load_fail));
            finishRefresh(listView);
            showEmptyView(true);
            return;
        }

        // The loading flag is set in onStart and cleared in onFinish, so a second refresh or
        // load-more during a request only shows a toast.
        if (menu.isLoading()) {
            ToastUtil.showToast(this, getString(R.string.msg_loading_data));
            return;
        }

        final String url;
        // Appends the page to any existing query: "host/list" with page 2 becomes
        // "host/list?page=2", and "host/list?c=1" becomes "host/list?c=1&page=2".
        if (!api.contains("?")) {
            url = api + "?page=" + page;
        } else {
            url = api + "&page=" + page;
        }
        // When offline, it stops the indicators, shows a dialog and the empty view with reload,
        // and never sends the request, so the loading flag stays false.
        if(!NetworkUtil.isNetworkAvailable(this)){
            finishRefresh(listView);
            showMessageDialog((Object) Integer.valueOf(R.string.dialog_error_no_network), (Object) null);
            showEmptyView(true);
            return;
        }
        HttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                menu.setLoading(true);

            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the loading flag and both pull
                // indicators are always reset.
                menu.setLoading(false);
                finishRefresh(listView);
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Shows the reload view only if the list is still empty, because showEmptyView
                // checks the articles field; existing items stay on screen.
                showEmptyView(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String result = new String(responseBody);

                // This local shadows the articles field; the field is changed only inside
                // onArticlesLoaded.
                List<Article> articles = null;
                if (isVchannel) {
                    // 解析kol主页文章接口的json数据
                    VchannelArticles channelArticles = JsonParser.parseVchannelArticles(
                            result, menuType, page,
                            StockMarketCommonListActivity.this);
                    // A channel reply replaces vchannelData only when it parsed with an article
                    // list. Otherwise articles stays null and onArticlesLoaded takes its
                    // no-articles path.
                    if (channelArticles != null && channelArticles.getArticles() != null) {
                        vchannelData = channelArticles;
                        refreshVchannelHeader();
                        articles = channelArticles.getArticles();
                    }
                } else {
                    // 解析文章列表接口的json数据
                    articles = JsonParser.parseArticles(result, menuType,
                            page, StockMarketCommonListActivity.this);
                }

                // Runs in this order: the menu helper gets the parsed list, the list and menu are
                // merged, then the menu is saved, keyed by vchannelApi in channel mode.
                updateMenuArticles(menu, articles);
                onArticlesLoaded(articles, page, listView, adapter, menuType);
                if (isVchannel) {
                    saveMenuApi(menu, vchannelApi);
                } else {
                    saveMenu(menu);
                }
            }
        });
    }

    private void finishRefresh(PullToRefreshListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Example: a page 1 with 20 items replaces menu.getArticles(), clears and refills the adapter
     * list, and leaves load-more on. A following page 2 with 7 items is appended to both lists and
     * turns load-more off. An empty page 2 shows a toast and turns load-more off.
     */
    private void onArticlesLoaded(List<Article> articleList, int page,
                                  PullToRefreshListView listView, BaseAdapter adapter, MenuType menuType) {
        if (articleList != null && articleList.size() > 0) {
            hideEmptyView();
            if (isVchannel && noArticleView != null) {
                listView.removeFooterView(noArticleView); //下拉刷新之前 先删除没有文章提示区
            }
            if (isVchannel && page == 1) {
                refreshVchannelHeader();
            }
            menu.setPage(page);
            // A page above 1 with no articles in the menu also falls to the else branch, so the
            // adapter list is cleared and holds only this page.
            if (menu.getArticles() != null && page != 1) {
                menu.getArticles().addAll(articleList);
            } else {
                menu.setArticles(articleList);
                articles.clear();
            }
            articles.addAll(articleList);

            listView.setPullLoadMoreEnable(true);
            listView.setRefreshTime(ToastUtil
                    .formatTime(System.currentTimeMillis()));
            adapter.notifyDataSetChanged();
            // A page of fewer than 20 items is taken as the last one.
            if (articleList.size() < 20) {
                listView.setPullLoadMoreEnable(false);
            }
        } else {
            listView.setPullLoadMoreEnable(false);
            if (page != 1) {
                ToastUtil.showToast(this, "没有更多文章");
            }
            if (isVchannel) {
                //显示没有文章提示区域
                if (noArticleView == null) {
                    noArticleView = new TextView(this);
                    // The footer is 800 pixels tall, filling the space under the header with a
                    // centred message.
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 800);
                    noArticleView.setLayoutParams(param);
                    noArticleView.setGravity(Gravity.CENTER);
                    noArticleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    noArticleView.setText("暂无文章");
                }
                // Removing before adding keeps repeated empty loads from stacking several copies
                // of the footer.
                listView.removeFooterView(noArticleView);
                listView.addFooterView(noArticleView);
            } else {
                showEmptyView(false); //没有文章显示emptyview
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only from the reload icon shown by showEmptyView(true); it retries page 1.
            case R.id.click_reload: // 如果第一次显示空界面 则点击图标事件
                loadArticles(menu.getApiUrl(), 1, listView, adapter, menu.getMenuType());
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The clicked row's title is recoloured to the read colour at once, before the adapter is
        // refreshed.
        TextView titleTextView = (TextView) view.findViewById(R.id.titleView);
        if (titleTextView != null) {
            if (nightMode) {
                titleTextView.setTextColor(getResources().getColor(
                        R.color.night_tx_read));
            } else {
                titleTextView.setTextColor(getResources().getColor(
                        R.color.news_desc_color));
            }
        }

        // Skips the channel header row at position 0.
        if (isVchannel) {
            position = position - 1;
        }
        // Indexes menu.getArticles(), which holds the same items in the same order as the adapter
        // list; header rows, footer rows and out-of-range positions are ignored.
        if (position >= 0 && menu.getArticles() != null
                && menu.getArticles().size() > 0
                && position < menu.getArticles().size()) {
            Article article = menu.getArticles().get(position);
            // 直接跳转的链接文章 转向webview
            if (article instanceof LinkArticle) {
                ArticleRouter.openLink(this, article.getUrl(), article.getTitle(), false);
            }
            // 相册详细
            else if (article instanceof AlbumArticle) {
                ArticleRouter.openAlbum(this, (AlbumArticle) article);
            } else if (article instanceof LiveItem) {
                ArticleRouter.openLive(this, (LiveItem) article);

            }
            // 普通文章
            else {
                ArticleRouter.openArticle(this, article, menu.getName(), catName, -1);
            }

            // Marked read in memory so the row keeps the read colour when redrawn; the next line
            // records the id against the menu.
            article.setRead(true);

            // 保存已经被点击的文章至缓存,便于返回后或者下次进入后获取
            markArticleRead(article.getId(), menu);
        }

    }

    @Override
    protected void onDestroy() {
        // Saves the menu on destroy, so the current page and articles are saved again on the way
        // out.
        saveMenu(menu);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // onExit already calls finish(); the super call then runs the default back handling on the
        // finishing activity.
        onExit();
        super.onBackPressed();
    }

}
