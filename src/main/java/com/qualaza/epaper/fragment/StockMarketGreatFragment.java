/*
 * Shows a paged, pull-to-refresh list of articles for one Menu passed in through newInstance. The
 * list has a fixed header row that opens StockMarketGreatListActivity. At activity creation it
 * seeds the list from the Menu cached in AppCache, then always requests page 1; pull-down reloads
 * page 1 and load-more asks for the next page. onArticlesLoaded keeps menu.getArticles() and the
 * adapter's own list in step. The menu's loading flag allows one request at a time. Day and night
 * styling is applied both in initViews and in onNightModeChanged.
 */
package com.qualaza.epaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.StockMarketGreatListActivity;
import com.qualaza.epaper.adapter.CommonArticleListAdapter;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.ArticleRouter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.ChannelDataManager;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;

public class StockMarketGreatFragment extends BaseFragment implements PullToRefreshListView.OnItemClickListener {
    /**
     * Shared state for every load: the article list, the current page, the loading flag and the
     * read ids all live on this object.
     */
    private Menu menu;

    private PullToRefreshListView listView;

    private ImageView reloadView;

    private ProgressWheel progressWheel;

    private CommonArticleListAdapter articleAdapter;

    /**
     * The adapter's backing list. It is separate from menu.getArticles() but kept in the same
     * order, because onItemClick indexes the menu's list by list position.
     */
    private List<Article> articles = new ArrayList<Article>();

    private View headerView;

    private boolean nightMode;

    public static StockMarketGreatFragment newInstance(Menu menu) {
        StockMarketGreatFragment f = new StockMarketGreatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("menu", menu);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so arguments must already be set; newInstance does this.
        menu = (Menu) getArguments().getSerializable("menu");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService is notified only when checkPermission returns false for this permission.
        // onPause uses the same test, so resume and pause calls stay paired.
        if (!PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
            StatService.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
            StatService.onPause(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nightMode = app.isNightStyle();
        View v = inflater.inflate(R.layout.fm_layout_category_content, container, false);
        initViews(v);

        return v;
    }

    private void initViews(View view) {
        reloadView = (ImageView) view.findViewById(R.id.click_reload);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reload button always restarts from page 1.
                loadArticles(menu.getUrl(), 1, listView, articleAdapter, menu.getMenuType());
            }
        });

        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listView);

        // The header is inflated with no parent and added as the list's first row. Article rows
        // therefore start at position 1.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.stock_market_great_header, null);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        title.setTextColor(nightMode ? getResources().getColor(R.color.night_tx) : getResources().getColor(R.color.news_title_color));
        listView.addHeaderView(headerView);

        if (nightMode) {
            headerView.setBackgroundResource(R.drawable.article_list_item_selector_night);
            headerView.findViewById(R.id.header_divider).setVisibility(View.VISIBLE);
            listView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
            listView.setDivider(context.getResources().getDrawable(R.drawable.listview_divier_night));
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_night);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
        } else {
            headerView.setBackgroundResource(R.drawable.article_list_item_selector);
            headerView.findViewById(R.id.header_divider).setVisibility(View.GONE);
            listView.setBackgroundColor(context.getResources().getColor(R.color.listview_header));
            listView.setDivider(context.getResources().getDrawable(R.drawable.listview_divier_day));
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_day);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
        }

        listView.setOnItemClickListener(this);
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {

            @Override
            public void onRefresh() {
                loadArticles(menu.getUrl(), 1, listView, articleAdapter, menu.getMenuType());
            }

            @Override
            public void onLoadMore() {
                // The page number only advances when a non-empty page arrives. A failed load-more
                // therefore asks for the same page again, for example page 3 after page 2
                // succeeded.
                loadArticles(menu.getUrl(), menu.getPage() + 1, listView, articleAdapter, menu.getMenuType());
            }

            @Override
            public void setUpdateTime() {
                listView.setRefreshTime(menu.getLastUpdateTimeStr());
            }
        });

        // This value is overridden in onActivityCreated depending on whether the menu already
        // holds articles.
        listView.setPullLoadMoreEnable(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The key is the prefix plus the hash of the menu name. addReadId writes the menu back
        // under this same key.
        Menu cache = (Menu) AppCache.getInstance().get(Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getName().hashCode()));

        // Cached articles are used only when the menu holds none yet, and the menu's articles are
        // copied into the adapter's list. The page-1 load below replaces both on success.
        if (cache != null && cache.getArticles() != null) {
            if (menu.getArticles() == null) {
                menu.setArticles(cache.getArticles());
            }
            articles.clear();
            articles.addAll(menu.getArticles());
            menu.setLastUpdateTime(cache.getLastUpdateTime());
        }

        listView.setAdapter(articleAdapter = new CommonArticleListAdapter(getActivity(), articles, imageLoader, null,
                menu.getListStyle(), null, menu.getName(), null, menu.getMenuType(), 0));
        // Load-more stays off until the menu has some articles, so the first load cannot be
        // skipped.
        if (menu.getArticles() == null) {
            listView.setPullLoadMoreEnable(false);
        } else {
            listView.setPullLoadMoreEnable(true);
        }
        loadArticles(menu.getUrl(), 1, listView, articleAdapter, menu.getMenuType());

        // These views are reset just after the request is issued. The handler's onStart and
        // onFinish then set their visibility from the state of the list.
        reloadView.setVisibility(View.GONE);
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
        // Position 0 is the header row, which opens the full list for this menu instead of an
        // article.
        if (pos == 0) {

            Intent intent = new Intent(getActivity(), StockMarketGreatListActivity.class);
            intent.putExtra("menu", menu);
            startActivity(intent);

        } else {
            // The tapped row's title is recoloured at once to the read colour, without waiting for
            // an adapter refresh.
            TextView titleView = (TextView) itemView.findViewById(R.id.titleView);
            if (titleView != null) {
                if (nightMode) {
                    titleView.setTextColor(context.getResources().getColor(R.color.night_tx_read));
                } else {
                    titleView.setTextColor(context.getResources().getColor(R.color.news_desc_color));
                }
            }
            // The position is shifted past the header. For example, position 3 opens
            // menu.getArticles().get(2).
            if (pos - 1 >= 0) {
                Article article = menu.getArticles().get(pos - 1);
                ArticleRouter.openArticle(getActivity(), article, menu.getTitle(), "名家", -1);
                article.setRead(true);
                markArticleRead(article.getId(), menu);

                // The channel is marked read only the first time one of its articles is opened.
                if (!ChannelDataManager.getInstance(app).isRead(article.getChannelId())) {
                    ChannelDataManager.getInstance(app).markRead(article.getChannelId(), 1, article.getChannelName());
                }
            }
        }
    }

    private void onArticlesLoaded(List<Article> response, int pageNo, PullToRefreshListView listView, BaseAdapter adapter, MenuType menuType) {
        // A non-empty page is recorded as the current page. Page 1, or a menu with no articles
        // yet, replaces the menu's list and clears the adapter's list; a later page is appended to
        // the menu's list. The response is then appended to the adapter's list in both cases.
        if (response != null && response.size() > 0) {
            menu.setPage(pageNo);
            if (menu.getArticles() != null && pageNo != 1) {
                menu.getArticles().addAll(response);
            } else {
                menu.setArticles(response);
                articles.clear();
            }
            articles.addAll(response);
            // put read ids
            markReadArticles();
            listView.setPullLoadMoreEnable(true);
            listView.setRefreshTime(ToastUtil.formatTime(System.currentTimeMillis()));
            adapter.notifyDataSetChanged();
            // A page with fewer than 20 articles is treated as the last one. For example, 12
            // articles on page 3 turn load-more off, so page 4 is never requested.
            if (response.size() < 20) {
                listView.setPullLoadMoreEnable(false);
            }

        } else {
            listView.setPullLoadMoreEnable(false);
            String str = "没有更多数据";
            // An empty or unparsed page 1 shows a load-failure toast, and a later page shows "no
            // more data". Load-more is turned off either way.
            if (pageNo == 1) {
                str = "加载失败";
            }
            ToastUtil.showToast(getActivity(), str);
        }
    }

    private void loadArticles(String url, final int pageNo, final PullToRefreshListView listView, final BaseAdapter adapter, final MenuType menuType) {
        // An empty URL ends the pull animations and sends no request.
        if (url.isEmpty()) {
            ToastUtil.showToast(getActivity(), getString(R.string.data_load_fail));
            finishRefresh(listView);
            return;
        }
        // A second load while one is running is refused with a toast. The flag is set in onStart
        // and cleared in onFinish.
        if (menu.isLoading()) {
            ToastUtil.showToast(getActivity(), getString(R.string.msg_loading_data));
            return;
        }

        // The page parameter joins the URL with "?" or "&". For example, "list" at page 2 becomes
        // "list?page=2", and "list?c=5" becomes "list?c=5&page=2".
        if (!url.contains("?")) {
            url = url + "?page=" + pageNo;
        } else {
            url = url + "&page=" + pageNo;
        }

        // When offline, the spinners stop and a dialog appears. The reload button shows only when
        // no articles are listed and hides when some are.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            finishRefresh(listView);
            showMessageDialog(R.string.dialog_error_no_network, null);
            if (progressWheel.getVisibility() == View.VISIBLE) {
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
            }
            if (reloadView.getVisibility() == View.VISIBLE && (articles != null && articles.size() > 0)) {
                reloadView.setVisibility(View.GONE);
            } else if (articles == null || articles.size() == 0) {
                reloadView.setVisibility(View.VISIBLE);
            }
            return;
        }
        HttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The parsed page goes through onArticlesLoaded, and the menu is saved afterwards.
                List<Article> list = JsonParser.parseArticles(new String(responseBody), menuType, pageNo, context);
                onArticlesLoaded(list, pageNo, listView, adapter, menuType);
                saveMenu(menu);
            }

            // Nothing is shown on failure. onFinish still runs afterwards, so the loading flag and
            // the spinners are reset.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onStart() {
                super.onStart();
                menu.setLoading(true);
                if (articles.size() == 0) {
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.spin();
                }
            }

            @Override
            public void onFinish() {
                if (progressWheel.getVisibility() == View.VISIBLE) {
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                }
                // After every request the reload button shows only when the menu holds no
                // articles.
                if (reloadView.getVisibility() == View.VISIBLE && menu.getArticles() != null && menu.getArticles().size() > 0) {
                    reloadView.setVisibility(View.GONE);
                } else if (menu.getArticles() == null || menu.getArticles().size() == 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                // Clearing the flag allows the next refresh or load-more to start.
                menu.setLoading(false);
                finishRefresh(listView);
                super.onFinish();
            }
        });
    }

    /**
     * Sets the read flag on each article whose id appears in the menu's read ids, checking every
     * article against every id. Flags are only ever set here, never cleared. Returns early when
     * either list is null or empty.
     */
    private void markReadArticles() {
        if (menu.getArticles() == null || menu.getArticles().size() == 0) return;
        if (menu.getReadIds() == null || menu.getReadIds().size() == 0) return;
        int aSize = menu.getArticles().size();
        int rSize = menu.getReadIds().size();
        for (int i = 0; i < aSize; i++) {
            boolean found = false;
            for (int j = 0; j < rSize; j++) {
                if (menu.getArticles().get(i).getId() == menu.getReadIds().get(j)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                menu.getArticles().get(i).setRead(true);
            }
        }
    }

    /**
     * Adds the id only if it is not already present, creating the list when the menu has none. The
     * list is capped at 100 by dropping the oldest entry at index 0; for example, adding a 101st
     * id removes the first. The menu is cached only when an id was actually added, so a duplicate
     * leaves the cache untouched.
     */
    private void addReadId(int articleId) {
        List<Integer> list = menu.getReadIds();

        boolean h = false;
        if (list != null) {
            int size = list.size();
            boolean found = false;
            for (int i = 0; i < size; i++) {
                if (articleId == (int) list.get(i)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                h = list.add(articleId);
            }
        } else {
            list = new ArrayList<Integer>();
            h = list.add(articleId);
        }

        if (h && list != null && list.size() > 0) {
            if (list.size() > 100) {
                list.remove(0);
            }
            menu.setReadIds(list);
            AppCache.getInstance().put(menu, Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getName().hashCode()));
        }
    }

    /**
     * Stops both the pull-down header and the load-more footer, whichever one is active.
     */
    private void finishRefresh(PullToRefreshListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void setTitle(String title) {

    }

    /**
     * Reapplies the same styling as initViews for the new mode, then refreshes the adapter so the
     * article rows redraw.
     */
    @Override
    protected void onNightModeChanged(boolean isNightMode) {
        nightMode = isNightMode;
        TextView title = (TextView) headerView.findViewById(R.id.title);
        title.setTextColor(isNightMode ? getResources().getColor(R.color.night_tx) : getResources().getColor(R.color.news_title_color));
        if (isNightMode) {
            headerView.setBackgroundResource(R.drawable.article_list_item_selector_night);
            headerView.findViewById(R.id.header_divider).setVisibility(View.VISIBLE);
            listView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
            listView.setDivider(context.getResources().getDrawable(R.drawable.listview_divier_night));
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_night);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
        } else {
            headerView.findViewById(R.id.header_divider).setVisibility(View.GONE);
            headerView.setBackgroundResource(R.drawable.article_list_item_selector);
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_day);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
            listView.setBackgroundColor(context.getResources().getColor(R.color.listview_header));
            listView.setDivider(context.getResources().getDrawable(R.drawable.listview_divier_day));
        }
        articleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
