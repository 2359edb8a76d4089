/*
 * Shows one menu's articles as a time-ordered, pull-to-refresh list with a date header that
 * follows the rows being bound. On start, articles are seeded from AppCache under a key built from
 * the menu id's hash. loadArticles then fetches pages over HTTP, appendArticles merges the parsed
 * result into both the Menu and the local articles list, and saveMenu writes the Menu back under
 * the same key. Tapping a row selects it alone; the adapter then shows that row at up to 20 lines
 * with a share button. Theme and night-mode fields are read by the adapter on every bind and are
 * refreshed through the skin callbacks.
 */
package com.qualaza.epaper.fragment;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.enums.ShareType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.AppCache;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.DensityUtil;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.ShareManager;
import org.apache.http.Header;
import unnamed.NetworkUtil;

/**
 * 显示时间流新闻列表的样式，时间流列表
 */
public class PreemptiveTimeFlowListFragment extends BaseFragment implements PullToRefreshListView.OnItemClickListener {

    /**
     * Application object, read for the night-style flag and the current skin name.
     */
    private MyApplication app;
    /**
     * Menu passed in through newInstance; it holds the paged articles, current page, loading flag
     * and read ids, and is the object written to AppCache.
     */
    private Menu menu;
    private TimeFlowAdapter adapter;
    private PullToRefreshListView listView;

    /**
     * Backing list for the adapter, kept in step with menu.getArticles(): rebuilt on page 1 and
     * appended to on later pages.
     */
    private List<Article> articles = new ArrayList<>();//缓存栏目的文章数据

    private LinearLayout progressLayout;
    private ProgressWheel progressWheel;
    private TextView dateView;//显示日期的TextView
    private ImageView reloadButton;//加载失败显示的重新加载按钮

    private Resources resources;

    /**
     * isoDateFormat parses the date part of a publish time, and chineseDateFormat formats it for
     * the header; currentDate starts as today and then tracks the text shown in dateView.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private String currentDate = chineseDateFormat.format(new Date(System.currentTimeMillis()));

    /**
     * Holds at most one article, because onItemClick clears the list before adding; getView
     * expands and highlights whatever it contains.
     */
    private ArrayList<Article> selectedArticles = new ArrayList<>();

    //分享点击时间
    private long lastShareClickTime = 0;

    //被选中的文章position
    private int selectedPosition = -1;

    //缓存文章的可见行数
    private HashMap<Integer, Integer> lineCountCache = new HashMap<>();

    //新闻列表项可用于展示新闻内容的文本的最大宽度，单位：像素
    private int itemTextWidth;

    /**
     * nightMode and themeName are captured in onCreateView and replaced by the change callbacks;
     * the two background names are set in applyThemeColors and resolved by name as color resources
     * in getView.
     */
    private boolean nightMode;//是否为夜间模式
    private String themeName;//当前主题
    private String selectedItemBgName;//列表item选中的背景名字
    private String itemBgName;//列表item背景名字

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        resources = getResources();
        // The argument key must match the one newInstance writes, or the menu is null and later
        // calls fail.
        menu = (Menu) getArguments().getSerializable("hearldMenu");
        // Called through the class name, so this expiry is static and applies to every Menu, not
        // only this fragment's.
        Menu.setCacheExpireTime(300000L);
    }

    public static PreemptiveTimeFlowListFragment newInstance(Menu menu) {
        PreemptiveTimeFlowListFragment fragment = new PreemptiveTimeFlowListFragment();
        Bundle args = new Bundle();
        args.putSerializable("hearldMenu", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Theme state is read before inflation so the first rows bound by the adapter already use
        // it.
        nightMode = app.isNightStyle();
        themeName = app.getSkinColorName();
        View view = inflater.inflate(R.layout.fm_layout_preemptive_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colors are reapplied on every resume, and autoRefresh fires only when the menu reports
        // that it needs refreshing.
        applyThemeColors();
        updateRefreshState();
        // StatService page tracking runs only when WRITE_SETTINGS is not granted; onPause uses the
        // same check, so resume and pause stay paired.
        if (!PermissionUtil.hasPermission(getActivity(), android.Manifest.permission.WRITE_SETTINGS)) {
            StatService.onResume(this);
        }
    }

    private void updateRefreshState() {
        if (menu.needsRefresh()) {
            listView.autoRefresh();
        }
    }

    /**
     * Picks the row background names and the header and list colors for day or night; needs
     * initViews to have run, since dateView and listView are used directly.
     */
    private void applyThemeColors() {
        if (app.isNightStyle()) {
            selectedItemBgName = "time_flow_item_night_selected";
            itemBgName = "time_flow_item_night";
            dateView.setBackgroundColor(resources
                    .getColor(R.color.time_flow_date_bg_night));
            listView.setBackgroundColor(resources.getColor(R.color.night_bg));
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);

        } else {
            selectedItemBgName = "time_flow_item_day_selected";
            itemBgName = "time_flow_item_day";
            listView.setHeaderRefreshIcon(R.drawable.header_rotate_arrow);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
            dateView.setBackgroundColor(resources
                    .getColor(R.color.time_flow_date_bg_day));
            listView.setBackgroundColor(resources
                    .getColor(R.color.listview_header));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!PermissionUtil.hasPermission(getActivity(), android.Manifest.permission.WRITE_SETTINGS)) {
            StatService.onPause(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The lookup key is the prefix plus the hash of the menu id string, the same key
        // saveReadId and saveMenu write to.
        super.onActivityCreated(savedInstanceState);
        // 缓存的栏目
        Menu cacheMenu = (Menu) AppCache.getInstance().get(
                Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getId().hashCode()));
        // Cached articles are used only when the first cached article has a publish time and the
        // menu holds none yet. getView derives both the row time and the date header from that field.
        if (cacheMenu != null && cacheMenu.getArticles() != null &&
                cacheMenu.getArticles().get(0).getPublishTime() != null) {
            // Articles the menu already holds take precedence; the cache fills them only when the
            // menu has none.
            if (menu.getArticles() == null) {
                menu.setArticles(cacheMenu.getArticles());
            }
            // The local list is a separate copy of the menu's articles, while the subtitle always
            // comes from the cache.
            articles.clear();
            articles.addAll(menu.getArticles());
            menu.setSubtitle(cacheMenu.getSubtitle());
        }

        // The adapter is created only after articles has been seeded, so the first layout shows
        // the cached rows.
        adapter = new TimeFlowAdapter();
        listView.setAdapter(adapter);

        // 如果有缓存栏目并且不需要刷新
        if (!menu.needsRefresh() && menu.getArticles() != null
                && (cacheMenu == null || cacheMenu.getArticles() == null || cacheMenu.getArticles().get(0).getPublishTime() != null)) {
            reloadButton.setVisibility(View.GONE);
            hideProgress();
        } else {
            listView.autoRefresh();
            if (menu.getArticles() == null) {
                listView.setPullLoadMoreEnable(false);
            } else {
                listView.setPullLoadMoreEnable(true);
            }
        }
    }

    /**
     * Looks up the views and wires the reload button and the refresh and load-more callbacks;
     * onCreateView calls it before any theme or adapter code touches these views.
     */
    private void initViews(View view) {
        reloadButton = (ImageView) view.findViewById(R.id.click_reload);
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reload always requests page 1, which makes appendArticles replace rather than
                // append.
                loadArticles(menu.getUrl(), 1, listView, adapter,
                        menu.getType());
            }
        });

        dateView = (TextView) view.findViewById(R.id.date);

        listView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_listView);
        listView.setOnItemClickListener(this);
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {

            @Override
            public void onRefresh() {
                // On devices whose brand is "google" or "ZTE", the header is set back to
                // currentDate before refreshing.
                if (Build.BRAND.equals("google") || Build.BRAND.equals("ZTE")) {
                    if (currentDate != null) {
                        dateView.setText(currentDate);
                    }

                }

                loadArticles(menu.getUrl(), 1, listView, adapter,
                        menu.getType());
            }

            @Override
            public void onLoadMore() {

                // The next page is menu.getPage() + 1; the page number only advances in
                // appendArticles on a non-empty result, so a failed load-more asks for the same
                // page again.
                loadArticles(menu.getUrl(), menu.getPage() + 1, listView, adapter,
                        menu.getType());
            }

            @Override
            public void setUpdateTime() {

            }
        });
        listView.setPullLoadMoreEnable(true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (Build.BRAND.equals("google") || Build.BRAND.equals("ZTE")) {
            if (currentDate != null) {
                dateView.setText(currentDate);
            }

        }
        // Header rows are subtracted to turn the list position into an index into articles.
        selectedPosition = position - listView.getHeaderViewsCount();

        final Article article = articles.get(selectedPosition);
        // Tapping the selected row deselects it, and tapping any other row replaces the selection;
        // the rebind then switches rows between 4 and 20 max lines.
        if (selectedArticles.contains(article)) {
            selectedArticles.remove(article);
            adapter.notifyDataSetChanged();
        } else {
            selectedArticles.clear();
            selectedArticles.add(article);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Merges one parsed page. Page 1, or a menu with no articles, replaces the data; a later page
     * is appended to both the menu's list and the local list.
     */
    private void appendArticles(List<Article> result, int page,
                                PullToRefreshListView listView, BaseAdapter adapter, MenuType type) {
        if (result != null && result.size() > 0) {

            menu.setPage(page);

            if (menu.getArticles() == null || page == 1) {
                menu.setArticles(result);
                articles.clear();
            } else {
                menu.getArticles().addAll(result);
            }

            articles.addAll(result);
            // Runs after the merge so read flags cover the newly added articles as well as the
            // older ones.
            markReadArticles();

            listView.setPullLoadMoreEnable(true);
            listView.setRefreshTime(ToastUtil.formatTime(System.currentTimeMillis()));
            adapter.notifyDataSetChanged();

            // A page shorter than 20 items is treated as the last one: a full page of 20 leaves
            // load-more enabled, while 12 items disables it.
            if (result.size() < 20) {
                listView.setPullLoadMoreEnable(false);

            }

        } else {
            // A null or empty result disables load-more; page 1 reports a load failure and later
            // pages report that there is no more data.
            listView.setPullLoadMoreEnable(false);

            String toastMsg = null;
            if (page == 1) {
                toastMsg = "加载失败";
            } else {
                toastMsg = "没有更多数据";
            }

            ToastUtil.showToast(this.getActivity(), toastMsg);
        }
    }

    private void loadArticles(final String url, final int page,
                              final PullToRefreshListView listView, final BaseAdapter adapter, final MenuType menuType) {
        // An empty URL ends the request at once and stops both refresh indicators.
        if (url.isEmpty()) {
            ToastUtil.showToast(getActivity(),
                    getString(R.string.data_load_fail));
            finishLoading(listView);
            return;
        }

        // The loading flag, set in onStart and cleared in onFinish, rejects a second request while
        // one is still running.
        if (menu.isLoading()) {
            ToastUtil.showToast(getActivity(),
                    getString(R.string.msg_loading_data));
            return;
        }

        String urlTemp;
        // Adds the page parameter with "&" or "?", so "list?x=1" becomes "list?x=1&page=2" and
        // "list" becomes "list?page=2".
        if (url.contains("?")) {
            urlTemp = url + "&page=" + page;
        } else {
            urlTemp = url + "?page=" + page;
        }
        final String tempUrl = urlTemp;

        // 网络不可用
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showMessageDialog(R.string.dialog_error_no_network, null);
            finishLoading(listView);
            hideProgress();
            if (reloadButton.getVisibility() == View.VISIBLE
                    && articles != null && articles.size() > 0) {
                reloadButton.setVisibility(View.GONE);
            } else if (articles == null || articles.size() == 0) {
                reloadButton.setVisibility(View.VISIBLE);
            }

        } else {
            HttpClient.get(tempUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The full-screen spinner appears only for an empty list; a pull-to-refresh
                    // over existing rows relies on the list's own header.
                    menu.setLoading(true);
                    if (articles == null || articles.size() == 0) {
                        showProgress();
                    }
                }

                @Override
                public void onFinish() {
                    hideProgress();
                    // The reload button is shown when the menu still has no articles. The loading
                    // flag is cleared before the indicators stop, so the next pull is accepted.
                    if (reloadButton.getVisibility() == View.VISIBLE
                            && menu.getArticles() != null
                            && menu.getArticles().size() > 0) {
                        reloadButton.setVisibility(View.GONE);
                    } else if (menu.getArticles() == null
                            || menu.getArticles().size() == 0) {
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                    menu.setLoading(false);
                    finishLoading(listView);
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] data, Throwable e) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] data) {

                    // The page number is passed to the parser, and the menu is cached only after
                    // appendArticles has merged the result, so the stored Menu includes the new
                    // page.
                    List<Article> result = JsonParser
                            .parseArticles(new String(data), menuType, page, context);
                    appendArticles(result, page, listView, adapter, menuType);
                    saveMenu(result);
                }

            });
        }

    }

    /**
     * 显示加载layout
     */
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    /**
     * 隐藏加载layout
     */
    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        progressWheel.stopSpinning();
    }

    /**
     * 使已读加载过的文章标记为已阅读
     */
    private void markReadArticles() {
        // Sets the read flag on every loaded article whose id appears in the menu's read ids,
        // comparing each article against the whole id list; it returns early when either list is
        // null or empty.
        if (menu.getArticles() == null || menu.getArticles().size() == 0
                || menu.getReadIds() == null || menu.getReadIds().size() == 0) {
            return;
        }
        int load_size = menu.getArticles().size();
        int read_size = menu.getReadIds().size();
        for (int i = 0; i < load_size; i++) {
            boolean contains = false;
            for (int j = 0; j < read_size; j++) {
                if (menu.getArticles().get(i).getId() == menu.getReadIds()
                        .get(j)) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                menu.getArticles().get(i).setRead(true);
            }
        }
    }

    /**
     * Adds an id only if it is absent, creating the list when the menu has none. A list grown past
     * 100 drops its oldest entry at index 0, so 100 ids plus a new one leaves 100. The menu is
     * then stored in AppCache.
     */
    private void saveReadId(int id) {
        boolean add = false;
        List<Integer> readIds = menu.getReadIds();
        if (readIds != null) {
            List<Integer> listId = readIds;
            int size = listId.size();
            boolean contains = false;
            for (int i = 0; i < size; i++) {
                if (id == listId.get(i)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                listId.add(id);
                add = true;
            }
        } else {
            // A new list is used when the menu has no read ids; setReadIds below attaches it to
            // the menu.
            readIds = new ArrayList<>();
            readIds.add(id);
            add = true;
        }
        if (add && readIds != null && readIds.size() > 0) {
            if (readIds.size() > 100) {
                readIds.remove(0);
            }
            menu.setReadIds(readIds);
            AppCache.getInstance().put(menu,
                    Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getId().hashCode()));
        }
    }

    /**
     * 缓存栏目，栏目文章达到100条后不再缓存
     */
    private void saveMenu(List<Article> result) {
        // Any non-null result marks the menu as updated, even an empty one, which resets the
        // freshness that needsRefresh reports.
        if (result != null) {
            menu.setDataUpdated();
            if (menu.getArticles() == null || menu.getArticles().size() < 100) {
                AppCache.getInstance().put(menu,
                        Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getId().hashCode()));
            }
        }
    }

    /**
     * Both indicators are stopped because a single helper ends refresh and load-more alike.
     */
    private void finishLoading(PullToRefreshListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Measures text width in pixels at 15sp, using DensityUtil.
     */
    private int measureText(String text) {
        return DensityUtil.textWidth(text,
                DensityUtil.spToPx(app, 15));
    }

    /**
     * Row subviews are looked up once per inflated row and stored as the row's tag, so recycled
     * rows skip findViewById.
     */
    class ViewHolder2 {
        TextView timeView;
        TextView contentView;
        TextView tagView;
        View shortLine;
        View longLine;
        View dotView;
        ImageView shareButton;
        View extraLine;

        LinearLayout container;

        private ViewHolder2() {
        }

    }

    /**
     * Binds rows straight from the fragment's articles, selection and theme fields;
     * notifyDataSetChanged is how every state change reaches the screen.
     */
    class TimeFlowAdapter extends BaseAdapter {

        public TimeFlowAdapter() {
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
            // The position is used as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder2 viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder2();

                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.premmptive_item_list, parent, false);

                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.time_flow_contanier);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.time);
                viewHolder.contentView = (TextView) convertView
                        .findViewById(R.id.content);
                viewHolder.shortLine = convertView.findViewById(R.id.line_top_short);
                viewHolder.longLine = convertView.findViewById(R.id.line_bottom_long);
                viewHolder.dotView = convertView.findViewById(R.id.line_dot);
                viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.btn_share);
                viewHolder.tagView = (TextView) convertView.findViewById((R.id.top));
                convertView.setTag(viewHolder);

                // Usable text width is the screen width minus 8dp and 15dp, recomputed whenever a
                // row is inflated.
                itemTextWidth = screenWidth - DensityUtil.dp2px(app, 8) - DensityUtil.dp2px(app, 15);

            } else {
                viewHolder = (ViewHolder2) convertView.getTag();
            }

            // Only the first row gets top padding; other rows reset it, because a recycled view
            // may still carry it.
            if (position == 0) {
                convertView.setPadding(0, (int) getResources().getDimension(R.dimen.listview_top_margin), 0, 0);
            } else {
                convertView.setPadding(0, 0, 0, 0);
            }

            // Resources are resolved by names built from themeName, so themeName "blue" looks for
            // drawable "time_dot_blue"; each theme needs matching drawable and color names in the
            // package.
            String dotBgName = "time_dot_" + themeName;
            //设置各个主题的时间流圆点样式
            viewHolder.dotView.setBackgroundDrawable(
                    resources.getDrawable(resources.getIdentifier(dotBgName, "drawable", "com.qualaza.epaper")));

            String topTagBg = "article_tag_bg_" + themeName;
            // The padding is saved and then restored, because setting a background drawable can
            // replace the view's padding.
            int left = viewHolder.tagView.getPaddingLeft();
            int top = viewHolder.tagView.getPaddingTop();
            int right = viewHolder.tagView.getPaddingRight();
            int bottom = viewHolder.tagView.getPaddingBottom();
            viewHolder.tagView.setTextColor(resources.getColor(resources.getIdentifier(themeName, "color", "com.qualaza.epaper")));
            viewHolder.tagView.setBackgroundDrawable(
                    resources.getDrawable(resources.getIdentifier(topTagBg, "drawable", "com.qualaza.epaper")));
            viewHolder.tagView.setPadding(left, top, right, bottom);


            viewHolder.longLine.setBackgroundResource(nightMode ? R.color.night_tx_read :
                    R.color.line_color);
            viewHolder.shortLine.setBackgroundResource(nightMode ? R.color.night_tx_read :
                    R.color.line_color);

            final Article article = articles.get(position);

            // Records this position's line count on the next pre-draw, the value expandedHeightOf
            // reads.
            watchLineCount(viewHolder.contentView, position);
            // An article whose top flag is "1" shows the tag label in place of its time.
            if (article.getTopFlag() != null && article.getTopFlag().equals("1")) {
                viewHolder.timeView.setVisibility(View.GONE);
                viewHolder.tagView.setVisibility(View.VISIBLE);

            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.tagView.setVisibility(View.GONE);


            }

            // An article whose highlight flag is "1" gets a red title; any other article uses the
            // day or night title color, looked up by name.
            if (article.getHighlightFlag() != null && article.getHighlightFlag().equals("1")) {
                viewHolder.contentView.setTextColor(getResources().getColor(R.color.red));

            } else {

                String color = nightMode ? "night_tx" : "news_title_color";
                viewHolder.contentView.setTextColor(resources.getColor(resources.getIdentifier(color, "color", "com.qualaza.epaper")));
            }
            String publishTime = article.getPublishTime();
            String time = null;

            if (publishTime != null) {
                // The time is the text after the first space and the date the text before it, so
                // "A B" gives time "B" and date "A"; with no space, indexOf returns -1 and the
                // whole string becomes the time.
                time = publishTime.substring(publishTime.indexOf(" ") + 1, publishTime.length());
                viewHolder.timeView.setText(time);
                if (publishTime.contains(" ")) {
                    publishTime = publishTime.substring(0, publishTime.indexOf(" "));
                }
            }

            String columnName = article.getColumnName();
            // The column name in brackets comes before the title.
            viewHolder.contentView.setText("【" + columnName + "】" + article.getTitle());
            // The selected row allows up to 20 lines, shows the share button and takes the
            // selected background and theme-colored time; other rows are capped at 4 lines.
            if (selectedArticles.contains(article)) {

                viewHolder.contentView.setMaxLines(20);
                viewHolder.shareButton.setVisibility(View.VISIBLE);

                viewHolder.container.setBackgroundColor(resources.getColor(resources.getIdentifier(selectedItemBgName, "color", "com.qualaza.epaper")));
                int timeColorId = resources.getIdentifier(themeName, "color", "com.qualaza.epaper");
                viewHolder.timeView.setTextColor(resources.getColor(timeColorId));


            } else {
                viewHolder.contentView.setMaxLines(4);

                viewHolder.shareButton.setVisibility(View.GONE);
                viewHolder.container.setBackgroundColor(resources.getColor(resources.getIdentifier(itemBgName, "color", "com.qualaza.epaper")));

                viewHolder.timeView.setTextColor(resources.getColor(nightMode ? R.color.night_tx_read : R.color.skin_time_flow_item_time_tx));

            }

            String tempDate = null;

            try {

                if (publishTime != null) {
                    // Re-parses the date part into the header format; if parsing fails, tempDate
                    // stays null.
                    tempDate = chineseDateFormat.format(isoDateFormat.parse(publishTime));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Row 0 always sets the header. Other rows update it when their date differs from
            // currentDate and the list is scrolled past the top, so the header follows the rows
            // bound while scrolling.
            if (position == 0) {

                viewHolder.shortLine.setVisibility(View.INVISIBLE);
                dateView.setText(tempDate);
                currentDate = tempDate;

            } else {
                viewHolder.shortLine.setVisibility(View.VISIBLE);

                if ((currentDate == null ? tempDate != null : !currentDate.equals(tempDate))
                        && listView.getFirstVisiblePosition() != 0) {
                    dateView.setText(tempDate);
                    currentDate = tempDate;

                }
            }


            // Taps are throttled: a share runs only if more than 1000 ms have passed since the
            // last accepted tap.
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long curTime = System.currentTimeMillis();
                    if (curTime - lastShareClickTime > 1000) {
                        lastShareClickTime = curTime;
                        shareArticle(article);
                    }

                }
            });

            return convertView;
        }

    }

    /**
     * Adds a one-shot pre-draw listener that stores the TextView's line count for the position and
     * then removes itself. Only the first count stored for a position is kept.
     */
    private void watchLineCount(final TextView textView, final int position) {

        textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                if (!lineCountCache.containsKey(position)) {
                    lineCountCache.put(position, textView.getLineCount());
                }
                textView.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });


    }


    private int lineHeightOf(TextView textView) {

        return textView.getLineHeight();


    }

    /**
     * Expanded height is the cached line count times the line height, so 6 lines at 40px give
     * 240px. Needs watchLineCount to have stored this position, or unboxing the missing value
     * throws.
     */
    private int expandedHeightOf(TextView textView, int position) {

        int lineHeight = lineHeightOf(textView);
        final int expandedHeight = lineCountCache.get(position) * lineHeight;
        return expandedHeight;
    }


    /**
     * Text longer than 4 lines is animated over 250 ms from 4 lines to the full height; shorter
     * text is set to the full height at once.
     */
    private void expand(int textLine, final TextView textView, int position) {

        final int expandedHeight = expandedHeightOf(textView, position);
        Log.d("MyTag", "expand  textLine==" + textLine + "-----position==" + position + "-----TextView==" + textView.hashCode());

        if (textLine > 4) {
            textView.setMaxLines(20);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    // The last frame sets the exact height; earlier frames interpolate, so at 40px
                    // lines and 240px the midpoint is 160 + 80 × 0.5 = 200.
                    if (interpolatedTime == 1) {
                        textView.getLayoutParams().height = expandedHeight;
                    } else {
                        textView.getLayoutParams().height = (int) (lineHeightOf(textView) * 4 +
                                (expandedHeight - lineHeightOf(textView) * 4) * (interpolatedTime));
                    }
                    textView.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(250);
            textView.startAnimation(animation);


        } else {
            textView.getLayoutParams().height = expandedHeightOf(textView, position);
        }

    }

    /**
     * Text longer than 4 lines animates down to 4 lines only for the selected position and snaps
     * for others. A line count of 0 restores 4 max lines with wrap_content, and any other count
     * gets the full cached height.
     */
    private void collapse(int textLine, final TextView textView, final int position) {

        Log.d("MyTag", "collapse textLine==" + textLine + "-----position==" + position + "-----TextView==" + textView.hashCode());

        if (textLine > 4) {

            if (selectedPosition == position) {

                final int expandedHeight = expandedHeightOf(textView, position);
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        if (interpolatedTime == 1) {
                            textView.getLayoutParams().height = lineHeightOf(textView) * 4;
                        } else {
                            // Shrinks linearly from the full height, so at 240px with 40px lines
                            // the midpoint is 240 − 80 × 0.5 = 200.
                            textView.getLayoutParams().height = expandedHeight -
                                    (int) ((expandedHeight - lineHeightOf(textView) * 4) * (interpolatedTime));
                        }

                        textView.requestLayout();

                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                animation.setDuration(250);
                textView.startAnimation(animation);

            } else {
                textView.getLayoutParams().height = lineHeightOf(textView) * 4;
            }

        } else if (textLine == 0) {

            textView.setMaxLines(4);
            textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        } else {
            textView.getLayoutParams().height = expandedHeightOf(textView, position);
        }

    }


    /**
     * 分享文章
     */
    private void shareArticle(final Article article) {
        // The article must be a TextArticle, or the cast throws; its title is passed as the share
        // text.
        ShareManager.getInstance(getActivity()).share((TextArticle) article, ShareType.EXPRESSNEWS_SHARE, ((TextArticle) article).getTitle());
    }

    @Override
    protected void onSkinNameChanged(String mSkinName) {
        // Only the skin name changes here, and the rebind picks up the new named dot, tag and time
        // resources.
        themeName = mSkinName;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onNightModeChanged(boolean isNightMode) {
        // Night mode changes the background names and header colors, so applyThemeColors runs
        // before the rows are rebound.
        nightMode = isNightMode;
        applyThemeColors();
        adapter.notifyDataSetChanged();
    }
}
