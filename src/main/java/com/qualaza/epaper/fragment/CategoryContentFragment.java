/*
 * Shows one menu's articles in a pull-to-refresh list, filling it first from the app cache and
 * then loading pages over HTTP. The Menu comes in through the fragment arguments in onCreate.
 * onActivityCreated merges any cached articles, builds the adapter, and then either starts a
 * page-1 load or hides the spinner. loadArticles builds a paged URL and sends the request; its
 * callbacks pass the parsed items to appendArticles, which keeps the menu's list and the adapter's
 * list in step, and then save the menu. The menu's loading flag stops requests from overlapping,
 * and the views from onCreateView must exist before any load or theme change runs.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.CommonArticleListAdapter;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.ChannelDataManager;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.ArticleRouter;
import okhttp3.Call;
import okhttp3.Request;
import unnamed.NetworkUtil;

/**
 * 主页的内容view fragment
 */
public class CategoryContentFragment extends BaseFragment implements
        PullToRefreshListView.OnItemClickListener {

    /**
     * Menu passed in through the arguments; it also holds the page number, loading flag, read ids
     * and full article list that the load methods update.
     */
    private Menu menu;
    private PullToRefreshListView listView;
    private ImageView reloadView;
    /**
     * Backing list given to the adapter; it is cleared and refilled in place rather than replaced,
     * so the adapter keeps the same instance.
     */
    private List<Article> articles = new ArrayList<>();
    private CommonArticleListAdapter adapter;
    /**
     * Night-style flag as of the last repaint; applyTheme compares it with the app's current style
     * to decide whether to repaint.
     */
    private boolean nightMode;
    private com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel progressWheel;

    /**
     * Stores the menu under the "stockMenu" argument key, which onCreate reads back, so Menu must
     * be Serializable.
     */
    public static CategoryContentFragment newInstance(Menu menu) {
        CategoryContentFragment categoryTableFragment = new CategoryContentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stockMenu", menu);
        categoryTableFragment.setArguments(bundle);
        return categoryTableFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the menu from the arguments lets it survive when the system recreates the
        // fragment.
        menu = (Menu) getArguments().getSerializable("stockMenu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before initViews so that the list's first colours match the current style.
        nightMode = app.isNightStyle();

        View contentView = inflater.inflate(
                R.layout.fm_layout_category_content, container, false);
        initViews(contentView);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSkinChanged() {
        applyTheme();
    }

    private void applyTheme() {
        // Repaints only when the app's style differs from the recorded one, but the adapter is
        // refreshed either way so that rows can redraw.
        if (nightMode != app.isNightStyle()) {
            nightMode = app.isNightStyle();
            if (nightMode) {
                listView.setBackgroundColor(context.getResources().getColor(
                        R.color.night_bg));
                listView.setDivider(context.getResources().getDrawable(
                        R.drawable.listview_divier_night));
                listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
                listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);

            } else {
                listView.setBackgroundColor(context.getResources().getColor(
                        R.color.listview_header));
                listView.setDivider(context.getResources().getDrawable(
                        R.drawable.listview_divier_day));
                listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
                listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);

            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Page start and end statistics are reported only when the app lacks the
            // WRITE_SETTINGS permission; the super call runs in every case.
            if (!PermissionUtil.hasPermission(app,
                    "android.permission.WRITE_SETTINGS"))
                StatService.onPageStart(getContext(),
                        CategoryContentFragment.class.getSimpleName());
        } else {
            if (!PermissionUtil.hasPermission(app,
                    "android.permission.WRITE_SETTINGS"))
                StatService.onPageEnd(getContext(),
                        CategoryContentFragment.class.getSimpleName());
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache entry is keyed by the prefix plus the name's hashCode, as saveMenu keeps it.
        Menu cacheMenu = (Menu) AppCache.getInstance().get(Menu.CACHE_KEY_PREFIX
                + menu.getName().hashCode());
        if (cacheMenu != null && cacheMenu.getArticles() != null) {    //从缓存中取
            // Cached articles are used only when the menu holds none yet, and the cached update
            // time replaces the menu's own.
            if (menu.getArticles() == null) {
                menu.setArticles(cacheMenu.getArticles());
            }
            articles.clear();
            articles.addAll(menu.getArticles());
            menu.setUpdateTime(cacheMenu.getUpdateTime());
        }
        // The adapter is bound to the articles list, not to menu.getArticles(), so each later load
        // updates both.
        adapter = new CommonArticleListAdapter(
                getActivity(), articles, imageLoader, null, menu.getListStyle()
                , null, menu.getCategory(), null, menu.getMenuType(), 0);
        listView.setAdapter(adapter);
        adapter.setExtraInfo(menu.getExtraInfo());
        // A load starts when the menu asks for a refresh or has no articles yet; load-more stays
        // off until a first page exists to page past.
        if (menu.needsRefresh() || menu.getArticles() == null) {
            listView.startRefresh();
            if (menu.getArticles() == null) {
                listView.setPullLoadMoreEnable(false);
            } else {
                listView.setPullLoadMoreEnable(true);
            }
            // Always starts at page 1, which appendArticles treats as a replacement of the list.
            loadArticles(menu.getUrl(), 1, listView, adapter, menu.getMenuType());
        } else {
            // With cached content and no refresh due, the reload button and spinner are hidden
            // here, because no request's onAfter will run to do it.
            reloadView.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        reloadView = (ImageView) rootView.findViewById(R.id.click_reload);
        progressWheel = (com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel) rootView.findViewById(R.id.progressBar);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listView);
        // Same night and day styling as applyTheme, applied once when the view is created; the day
        // background here is white.
        if (nightMode) {
            listView.setBackgroundColor(context.getResources().getColor(
                    R.color.night_bg));
            listView.setDivider(context.getResources().getDrawable(
                    R.drawable.listview_divier_night));
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);

        } else {
            listView.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
            listView.setDivider(context.getResources().getDrawable(
                    R.drawable.listview_divier_day));
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);

        }
        listView.setOnItemClickListener(this);
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads from page 1, which replaces the list.
                loadArticles(menu.getUrl(), 1, listView, adapter,
                        menu.getMenuType());
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the page after the last one stored by appendArticles; after
                // pages 1 and 2 have loaded, menu.getPage() is 2 and page 3 is fetched.
                loadArticles(menu.getUrl(), menu.getPage() + 1, listView,
                        adapter, menu.getMenuType());
            }

            @Override
            public void setUpdateTime() {

            }
        });
        listView.setPullLoadMoreEnable(true);

        // The reload button also starts again from page 1.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticles(menu.getUrl(), 1, listView, adapter,
                        menu.getMenuType());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Colours the tapped title as read straight away, using the colour for the current style.
        TextView textView = (TextView) view.findViewById(R.id.titleView);
        if (textView != null)
            if (nightMode) {
                textView.setTextColor(getResources().getColor(
                        R.color.night_tx_read));
            } else {
                textView.setTextColor(getResources().getColor(
                        R.color.news_desc_color));
            }
        // Header views take the first list positions, so they are subtracted: with one header,
        // position 1 maps to article 0 of the menu's list.
        Article article = menu.getArticles().get(position - listView.getHeaderViewsCount());

        ArticleRouter.open(getActivity(), article, menu.getTitle(), null, -1);
        // Records the read state on the article object, in the menu's read record and, if the link
        // is not yet recorded, in the channel data store keyed by link.
        article.setRead(true);
        markArticleRead(article.getId(), menu);
        // 记录浏览过的文章
        if ((!ChannelDataManager.getInstance(context).isRead(
                article.getLink()))) {
            ChannelDataManager.getInstance(context).markRead(
                    article.getLink(), 1, article.getTitle());
        }
    }

    /**
     * 加载新闻
     */
    private void loadArticles(final String url, final int page,
                              final PullToRefreshListView listView,
                              final BaseAdapter adapter, final MenuType menuType) {
        // An empty URL ends the load at once with a failure toast and closes any open refresh
        // header or footer.
        if (url.isEmpty()) {
            ToastUtil.show(getActivity(), getString(R.string.data_load_fail));
            stopRefresh(listView);
            return;
        }
        // Only one request per menu runs at a time; a second call while loading shows a toast and
        // leaves the running indicator as it is.
        if (menu.isLoading()) {
            ToastUtil.show(getActivity(), getString(R.string.msg_loading_data));
            return;
        }
        // The page is added as a query parameter: "list" becomes "list?page=2", and "list?c=5"
        // becomes "list?c=5&page=2".
        String requestUrl = url.contains("?") ? url + "&page=" + page : url
                + "?page=" + page;

        // When offline, it stops the indicators, shows a dialog, hides the spinner, and shows the
        // reload button only when no articles are on screen.
        if (!NetworkUtil.isConnected(getActivity())) {
            stopRefresh(listView);
            showMessageDialog(R.string.dialog_error_no_network, null);
            if (progressWheel.getVisibility() == View.VISIBLE) {
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
            }
            if (reloadView.getVisibility() == View.VISIBLE
                    && articles != null && articles.size() > 0) {
                reloadView.setVisibility(View.GONE);
            } else if (articles == null || articles.size() == 0) {
                reloadView.setVisibility(View.VISIBLE);
            }
            return;
        }
        HttpHelper.request(requestUrl, null, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // The parser gets the page and menu type; appendArticles merges the result, and
                // the menu, now holding the new page, is saved.
                List<Article> newItems = JsonParser.parseArticles(response, menuType,
                        page, context);
                appendArticles(newItems, page, listView, adapter, menuType);
                saveMenu(menu);
            }

            @Override
            public void onBefore(Request requestBuilder, int id) {
                // Set before sending so that loadArticles turns away overlapping calls until
                // onAfter clears it; the full-screen spinner appears only while the list is empty.
                menu.setLoading(true);
                if (articles.size() == 0) {
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.spin();
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                // Errors are only logged; the library still calls onAfter, which resets the views
                // and the loading flag.
                Log.e("NewsReader", String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onAfter(int id) {
                if (progressWheel.getVisibility() == View.VISIBLE) {
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                }
                // The reload button follows the menu's list: it is hidden once the list has
                // articles and shown when the list is null or empty.
                if (reloadView.getVisibility() == View.VISIBLE
                        && menu.getArticles() != null && menu.getArticles().size() > 0) {
                    reloadView.setVisibility(View.GONE);
                } else if (menu.getArticles() == null
                        || menu.getArticles().size() == 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                // Cleared near the end so that a new load can start only after the views have been
                // reset.
                menu.setLoading(false);
                stopRefresh(listView);
            }
        });
    }

    /**
     * 把新闻追加到adapter
     */
    private void appendArticles(List<Article> newItems, int catId,
                                PullToRefreshListView listView, BaseAdapter adapter,
                                MenuType catType) {
        // A non-empty result records the page. Page 1, or a menu without a list, replaces the
        // menu's list and clears the adapter's list; later pages append to both.
        if (newItems != null && newItems.size() > 0) {
            menu.setPage(catId);
            if (menu.getArticles() != null && catId != 1) {
                menu.getArticles()
                        .addAll(newItems);
            } else {
                menu.setArticles(newItems);
                articles.clear();
            }
            articles.addAll(newItems);
            // Read flags are applied again over the whole menu list after every merge.
            markReadArticles();
            listView.setPullLoadMoreEnable(true);
            listView.setRefreshTime(ToastUtil.formatTime(System.currentTimeMillis()));
            // After the refresh, load-more is turned off when fewer than 20 items came back, which
            // is treated as the last page: 20 items keep it on, 19 turn it off.
            adapter.notifyDataSetChanged();
            // 不足一页，不再加载更多
            if (newItems.size() < 20)
                listView.setPullLoadMoreEnable(false);
        } else {
            // An empty or null result turns load-more off and shows one toast for page 1 and
            // another for later pages; the stored page number is not advanced.
            listView.setPullLoadMoreEnable(false);
            String msg = catId == 1 ? "加载失败" : "没有更多数据";
            ToastUtil.show(getActivity(), msg);
        }
    }

    /**
     * Sets read on each menu article whose id appears in the menu's read id list, by a nested scan
     * that makes articles × read-ids comparisons; it does nothing if either list is null or empty.
     */
    private void markReadArticles() {

        int count;
        if (menu.getArticles() != null
                && menu.getArticles().size() != 0
                && menu.getReadIds() != null
                && (count = menu.getReadIds().size()) != 0) {

            boolean readNews = false;
            int articleSize = menu.getArticles().size();
            for (int j = 0; j < articleSize; j++) {
                for (int i = 0; i < count; i++) {

                    if (menu.getArticles().get(j).getId() == menu.getReadIds()
                            .get(i)) {
                        readNews = true;
                        break;
                    }
                }
                if (readNews == true) {
                    menu.getArticles().get(j).setRead(true);
                    // Reset so that the match does not carry over to the next article.
                    readNews = false;
                }
            }

        }
    }

    /**
     * Closes both the pull-down header and the load-more footer, whichever one is active.
     */
    private void stopRefresh(PullToRefreshListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void setTitle(String titleStr) {
        super.setTitle(titleStr);
    }

    @Override
    protected void onNightModeChanged(boolean yesNo) {
        // Records the style passed in and repaints like applyTheme, without comparing it to the
        // previous value.
        nightMode = yesNo;
        if (yesNo) {
            listView.setBackgroundColor(context.getResources().getColor(
                    R.color.night_bg));
            listView.setDivider(context.getResources().getDrawable(
                    R.drawable.listview_divier_night));
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);

        } else {
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
            listView.setBackgroundColor(context.getResources().getColor(
                    R.color.listview_header));
            listView.setDivider(context.getResources().getDrawable(
                    R.drawable.listview_divier_day));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Saves the menu, with its pages and articles, before the fragment is destroyed, so that a
        // later instance can seed itself from the cache in onActivityCreated.
        saveMenu(menu);
        super.onDestroy();
    }
}
