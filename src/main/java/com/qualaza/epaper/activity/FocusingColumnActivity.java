/*
 * Lists the special articles of one menu column in a pull-to-refresh list, with paging, caching
 * and read marks. initData takes the Menu from the launching intent, merges in any cached copy,
 * and then either shows that copy or starts a refresh. Pull-down refresh, load-more and the reload
 * button all go through requestArticles, which fetches one page over HTTP and hands the parsed
 * rows to showArticles. The Menu object holds the shared state: its page number, its loading flag,
 * its full article list and its update time. It is saved after each successful load and again on
 * destroy, while articles holds the rows that the adapter shows.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.ArticleType;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.SpecialArticle;
import com.qualaza.epaper.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.SpecialArticleAdapter;
import unnamed.ToastUtil;

/**
 * 聚焦栏目
 */
public class FocusingColumnActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshListView.OnItemClickListener {
    /**
     * Read from the intent in initData. The list listener and click handlers use it without a null
     * check, so they rely on it being present.
     */
    private Menu menu;
    /**
     * Backing list shared with the adapter. It is cleared on a first-page load and extended on
     * later pages.
     */
    private List<SpecialArticle> articles = new ArrayList<>();
    private PullToRefreshListView listView;
    private SpecialArticleAdapter adapter;
    private boolean nightMode;

    private ImageView reloadButton;
    private ImageView emptyLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockmarket_list);
        initViews();
        initData();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // Night mode is read only once here, so both the list colours and the read-text colour in
        // onItemClick follow the mode at creation time.
        nightMode = app.isNightStyle();
        reloadButton = findViewById(R.id.click_reload);
        reloadButton.setOnClickListener(this);
        emptyLogo = findView(R.id.img_empty_logo);
        View nightView = findViewById(R.id.nightView);
        nightView.getBackground().setAlpha(app.getNightStyleColor());
        listView = findViewById(R.id.pull2listview);
        if (nightMode) {
            listView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            listView.setDivider(getResources().getDrawable(R.drawable.listview_divier_night));
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_night);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.listview_header));
            listView.setDivider(getResources().getDrawable(R.drawable.listview_divier_day));
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_day);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
        }
        listView.setOnItemClickListener(this);
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads page 1, while load-more asks for the page after the one last
                // stored in menu.
                requestArticles(menu.getUrl(), 1, listView, adapter, menu.getMenuType());
            }

            @Override
            public void onLoadMore() {
                requestArticles(menu.getUrl(), menu.getPage() + 1, listView, adapter,
                        menu.getMenuType());
            }

            @Override
            public void setUpdateTime() {
                listView.setRefreshTime(menu.getLastUpdateTimeStr());
            }
        });
        listView.setPullLoadMoreEnable(true);
    }

    private void initData() {
        menu = (Menu) getIntent().getSerializableExtra("menu");
        if (menu != null) {
            setTopBar(menu.getTitle(),
                    false,
                    -1, -1,
                    -1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onExit();
                        }
                    }, null);
            // The cache key is the prefix plus the hash of the column title, so columns with equal
            // titles share one cache entry.
            Menu cacheMenu = (Menu) AppCache.getInstance().get(Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getTitle().hashCode()));
            // Cached articles are appended to whatever the intent's menu already carried, and the
            // checked ids and update time are taken from the cache.
            if (cacheMenu != null && cacheMenu.getSpecialArticles() != null) {
                if (menu.getSpecialArticles() != null) {
                    menu.getSpecialArticles().addAll(cacheMenu.getSpecialArticles());
                } else {
                    menu.setSpecialArticles(cacheMenu.getSpecialArticles());
                }
                menu.setCheckedIds(cacheMenu.getCheckedIds());
                articles.addAll(menu.getSpecialArticles());
                menu.setUpdateTime(cacheMenu.getUpdateTime());
                if (articles.size() < 20) {
                    listView.setPullLoadMoreEnable(false);
                }
            }
            // Twenty is the page size used throughout. Fewer than 20 known articles means there is
            // no further page, so load-more stays off; this check sets the final state regardless
            // of the one above.
            if (menu.getSpecialArticles() == null || menu.getSpecialArticles().size() < 20) {
                listView.setPullLoadMoreEnable(false);
            } else {
                listView.setPullLoadMoreEnable(true);
            }
            listView.setAdapter(adapter = new SpecialArticleAdapter(this, articles, menu.getType()));
            // A column that has never been refreshed, or one flagged for auto refresh, loads page
            // 1 at once. Otherwise the cached list is shown as it is.
            if (menu.isAutoRefresh() || menu.getLastRefreshDate() == null) {
                listView.autoRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stats are reported only when the app does not hold WRITE_SETTINGS. onPause uses the same
        // test, so each reported resume has a matching pause.
        if (!PermissionUtil.hasPermission(this, "android.permission.WRITE_SETTINGS")) {
            StatService.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!PermissionUtil.hasPermission(this, "android.permission.WRITE_SETTINGS")) {
            StatService.onPause(this);
        }
    }

    @Override
    protected void onExit() {
        finish();
    }

    private void showEmptyView() {
        // The empty logo appears only when nothing is listed, so a failed load-more leaves the
        // existing rows visible.
        if (articles == null || articles.size() == 0) {
            emptyLogo.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        emptyLogo.setVisibility(View.GONE);
    }

    private void showReloadButton() {
        // The reload button replaces the empty logo only for an empty list; when rows are shown, a
        // failure just leaves them in place.
        if (articles == null || articles.size() == 0) {
            hideEmptyView();
            reloadButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideReloadButton() {
        // The button is hidden only once something is listed, so after a failed first load it
        // stays visible for another try.
        if (articles != null && articles.size() > 0) {
            reloadButton.setVisibility(View.GONE);
        }
    }

    private void requestArticles(String url, final int page, final PullToRefreshListView view,
                                 final BaseAdapter adapter, final MenuType listType) {
        // An empty url cannot be fetched, so the list stops its spinner and offers the reload
        // button instead.
        if (url.isEmpty()) {
            ToastUtil.show(FocusingColumnActivity.this, getString(R.string.data_load_fail));
            finishRefresh(view);
            showReloadButton();
            return;
        }
        // menu's loading flag is set in onStart and cleared in onFinish, so a second request made
        // while one is in flight is dropped with a toast.
        if (menu.isLoading()) {
            ToastUtil.show(FocusingColumnActivity.this, getString(R.string.msg_loading_data));
            return;
        }
        final String refreshUrl;
        // The page goes in as a query parameter: list?id=5 with page 2 becomes list?id=5&page=2,
        // and list becomes list?page=2.
        if (url.contains("?")) {
            refreshUrl = url + "&page=" + page;
        } else {
            refreshUrl = url + "?page=" + page;
        }
        if (NetworkUtil.isNetworkAvailable(this) == false) {
            finishRefresh(view);
            showMessageDialog((Object) R.string.dialog_error_no_network, (Object) null);
            showReloadButton();
        } else {
            HttpClient.get(refreshUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    menu.setLoading(true);
                    // The blocking progress dialog is shown only when the list is empty, so
                    // reloading a filled list does not cover its rows.
                    if (articles == null || articles.size() == 0) {
                        showLoading(R.string.msg_loading_data, 20, null);
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish runs after either success or failure, so the loading flag is
                    // cleared and the header and footer are stopped in both cases.
                    closeProgressDialog();
                    hideReloadButton();
                    menu.setLoading(false);
                    finishRefresh(view);
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset before JsonParser
                    // turns it into the articles for this page.
                    String response = new String(responseBody);
                    List<SpecialArticle> specialArticles = JsonParser.parseSpecialArticles(response, page);
                    // Read marks are applied before showArticles, so the adapter draws the new
                    // rows with those marks already set.
                    markReadHistory(specialArticles);
                    showArticles(specialArticles, page, view, adapter, listType);
                    saveMenu(menu);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ToastUtil.show(FocusingColumnActivity.this, getString(R.string.data_load_fail));
                    showReloadButton();
                }
            });
        }
    }

    private void markReadHistory(List<SpecialArticle> specialArticles) {
        if (menu != null && specialArticles != null) {
            List<Integer> readIds = getReadIds(menu);
            for (SpecialArticle article : specialArticles) {
                // Read history stores hashes of section names rather than article ids, so two
                // articles with the same section name share one read mark.
                if (readIds.contains(article.getSectionName().hashCode())) {
                    article.setPinned(true);
                }
            }
        }
    }

    private void finishRefresh(PullToRefreshListView view) {
        view.stopRefresh();
        view.stopLoadMore();
    }

    private void markCheckedArticles() {
        if (menu.getSpecialArticles() != null && menu.getSpecialArticles().size() != 0 && menu.getCheckedIds() != null
                && menu.getCheckedIds().size() != 0) {
            int listSize = menu.getSpecialArticles().size();
            int checkedSize = menu.getCheckedIds().size();
            boolean isChecked = false;
            for (int i = 0; i < listSize; i++) {
                for (int j = 0; j < checkedSize; j++) {
                    if (menu.getSpecialArticles().get(i).getId() == menu.getCheckedIds().get(j).intValue()) {
                        isChecked = true;
                        break;
                    }
                    isChecked = false;
                }
                if (isChecked) {
                    menu.getSpecialArticles().get(i).setPinned(true);
                }
            }
        }
    }

    private void showArticles(List<SpecialArticle> specialArticles, int page,
                              PullToRefreshListView view, BaseAdapter adapter, MenuType listType) {
        // A null or empty batch ends paging. On page 1 it shows a load-failure toast and the empty
        // logo; on later pages it shows a no-more-data toast.
        if (specialArticles != null && specialArticles.size() > 0) {
            hideEmptyView();
            menu.setPage(page);
            // Page 1 replaces both lists, while later pages append, so menu's page number always
            // names the last page that returned rows.
            if (menu.getSpecialArticles() != null && page != 1) {
                menu.getSpecialArticles().addAll(specialArticles);
            } else {
                menu.setSpecialArticles(specialArticles);
                articles.clear();
            }
            this.articles.addAll(specialArticles);
            view.setPullLoadMoreEnable(true);
            view.setRefreshTime(ToastUtil.formatTime(System.currentTimeMillis()));
            adapter.notifyDataSetChanged();
            // A batch of fewer than 20 rows is taken as the last page, and load-more is turned
            // back off.
            if (specialArticles.size() < 20) {
                view.setPullLoadMoreEnable(false);
            }
        } else {
            view.setPullLoadMoreEnable(false);
            ToastUtil.show(this, page == 1 ? "加载失败" : "没有更多数据");
            showEmptyView();
        }
    }

    private void saveReadHistory(SpecialArticle article) {
        if (menu != null && article != null) {
            List<Integer> readIds = getReadIds(menu);
            // Once the history holds 200 or more ids, twenty index removals shrink it by 20 before
            // the new id is added. An id that is already present is not added twice.
            if (readIds.size() >= 200) {
                for (int j = 0; j < 20; j++) {
                    readIds.remove(j);
                }
            }
            if (!readIds.contains(article.getSectionName().hashCode())) {
                readIds.add(article.getSectionName().hashCode());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_reload:
                requestArticles(menu.getUrl(), 1, listView, adapter, menu.getMenuType());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped row's title takes the read colour at once, before the list is redrawn.
        TextView specialTv = view.findViewById(R.id.specialTV);
        if (specialTv != null) {
            if (nightMode) {
                specialTv.setTextColor(getResources().getColor(R.color.night_tx_read));
            } else {
                specialTv.setTextColor(getResources().getColor(R.color.news_desc_color));
            }
        }
        if (position >= 0) {
            // The list position counts header rows, so subtracting getHeaderViewsCount gives the
            // index into menu's article list.
            SpecialArticle article = menu.getSpecialArticles().get(position - listView.getHeaderViewsCount());
            article.setPinned(true);
            saveReadHistory(article);
            Intent intent;
            // LINK articles open their link in WebLink, with the section name as the title; every
            // other type opens Special with the whole article.
            if (article.getType() == ArticleType.LINK) {
                intent = new Intent(this, WebLink.class);
                intent.putExtra("link", article.getLink());
                intent.putExtra("title", article.getSectionName());
            } else {
                intent = new Intent(this, Special.class);
                intent.putExtra("specialArticle", article);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // saveMenu runs here as well as after each successful load, so the last state of menu is
        // handed over when the screen closes.
        saveMenu(menu);
        super.onDestroy();
    }
}
