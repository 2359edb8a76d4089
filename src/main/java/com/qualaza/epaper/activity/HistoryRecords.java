/*
 * Shows the reading history kept in AppCache under HISTORY_RECORDS_KEY and opens an entry when
 * tapped. addRecord is static, so it can run without this activity, and it keeps that list
 * newest-first with one entry per article id and at most 100 entries. On create, the views are
 * built and then initToolbar sets the top bar and calls loadHistory, which copies the cached list
 * into records or shows the empty tip. requestHistory and appendRecords form a paged server path
 * that fills records and the histories object and caches histories. Live entries are converted to
 * a LiveItem before opening.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.CommonArticleListAdapter;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Histories;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.MyCommentedArticle;
import com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.AppConfig;
import unnamed.CryptoUtil;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.ToastUtil;
import unnamed.ArticleRouter;
import unnamed.NetworkUtil;

/**
 * 历史记录
 */
public class HistoryRecords extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ListView listView;
    /**
     * The list read from AppCache in loadHistory; records receives the same article references.
     */
    private List<Article> cachedRecords;
    private CommonArticleListAdapter adapter;
    /**
     * Read once in initViews to choose the list's colours.
     */
    private boolean nightMode;
    /**
     * Backing list handed to the adapter; loadHistory and appendRecords append to it, and a first
     * server page clears it.
     */
    private ArrayList<Article> records = new ArrayList<>();
    /**
     * Reload button, shown only when a request finds no network and nothing is listed.
     */
    private ImageView reloadView;
    /**
     * Server history pages gathered by appendRecords and cached by the response handler.
     */
    private Histories histories;
    /**
     * Checked by requestHistory to refuse a new request; the callbacks reset it to false.
     */
    private boolean loading;
    private TextView tipView;
    private LinearLayout tipLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_records);
        // Views must exist first: initToolbar ends by calling loadHistory, which fills the adapter
        // and the tip views.
        initViews();
        initToolbar();
    }

    private void initViews() {
        nightMode = app.isNightStyle();

        // Dims the night overlay by the application's night-style alpha value.
        findViewById(R.id.nightView).getBackground().setAlpha(app.getNightStyleColor());

        listView = (ListView) findViewById(R.id.pulltolistview);
        reloadView = (ImageView) findViewById(R.id.click_reload);
        reloadView.setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tipView);
        tipLayout = (LinearLayout) findViewById(R.id.tip_comment);

        // The adapter wraps records, so notifying it after records changes refreshes the list.
        adapter = new CommonArticleListAdapter(this, records, imageLoader, null, null, null, null, null, null);
        listView.setAdapter(adapter);
        if (nightMode) {
            listView.setBackgroundColor(getResources().getColor(R.color.night_bg));
            listView.setDivider(getResources().getDrawable(R.drawable.listview_divier_night));
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.white));
            listView.setDivider(getResources().getDrawable(R.drawable.listview_divier_day));
        }
        listView.setOnItemClickListener(this);
    }

    private void initToolbar() {
        setTopBar(R.string.history_records, false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        }, null);

        loadHistory();
    }

    /**
     * 如果有历史记录则加载历史记录
     */
    private void loadHistory() {
        // A cache entry that exists but is null or empty still gets the empty tip.
        if (AppCache.getInstance().exists(AppConfig.HISTORY_RECORDS_KEY)) {
            cachedRecords = (List<Article>) AppCache.getInstance().get(AppConfig.HISTORY_RECORDS_KEY);

            if (cachedRecords == null || cachedRecords.isEmpty()) {
                showNoRecords();
            } else {
                for(Article article : cachedRecords){
                    // Clears any selection flag left on the cached article objects before they are
                    // shown.
                    article.setSelected(false);
                }
                records.addAll(cachedRecords);
                adapter.notifyDataSetChanged();
            }
        } else {
            showNoRecords();
        }
    }

    /**
     * 添加浏览记录：最新的在前，每篇一次，最多100篇
     */
    public static void addRecord(Article article) {
        List<Article> records = (List<Article>) AppCache.getInstance().get(AppConfig.HISTORY_RECORDS_KEY);
        if (records == null) {
            records = new ArrayList<Article>();
        }
        // Walks backwards so removing by index never skips the element that slides down; every
        // earlier copy with the same id is dropped.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).getId() == article.getId()) {
                records.remove(i);
            }
        }
        records.add(0, article);
        // A single add can exceed the cap by only one: 100 entries plus the new one give 101, and
        // index 100, the oldest, is removed.
        if (records.size() > 100) {
            records.remove(100);
        }
        // Writes the list back under the same key that loadHistory reads.
        AppCache.getInstance().put(records, AppConfig.HISTORY_RECORDS_KEY);
    }

    private void showNoRecords() {
        tipLayout.setVisibility(View.VISIBLE);
        tipView.setText(getResources().getString(R.string.no_history_records));
    }

    /**
     * 分页请求历史记录
     *
     * @param page 页码
     */
    private void requestHistory(String url, final int page, final PullToRefreshSwipeMenuListView refreshView, final BaseAdapter adapter) {
        // An empty URL reports a failure and stops the list indicators without sending a request.
        if (url.isEmpty()) {
            ToastUtil.show(this, getString(R.string.data_load_fail));
            finishRefresh(refreshView);
        } else if (loading) {
            ToastUtil.show(this, getString(R.string.msg_loading_data));
        } else {
            // Adds the page as a query parameter with ? or &: /list becomes /list?page=2 and
            // /list?a=1 becomes /list?a=1&page=2.
            if (!url.contains("?")) {
                url += ("?page=" + page);
            } else {
                url += ("&page=" + page);
            }
            // With no network, stops the indicators, warns the user, and offers reload only when
            // nothing is listed.
            if (!NetworkUtil.isConnected(this)) {
                finishRefresh(refreshView);
                showMessageDialog(R.string.dialog_error_no_network, null);
                if (records.size() == 0) {
                    reloadView.setVisibility(View.VISIBLE);
                } else {
                    reloadView.setVisibility(View.GONE);
                }
            } else {
                final Map<String, String> params = new HashMap<String, String>();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ts", getTimestamp());
                    obj.put("sid", PrefsManager.getInstance(this).getString("sid"));
                    params.put("userauth", CryptoUtil.encrypt(obj.toString(), this));
                    params.put("dosubmit", "1");
                    params.put("version", ToastUtil.getVersionName(this));
                } catch (Exception e) {
                    // A failure while building the auth fields is only logged; the request is
                    // still sent.
                    e.printStackTrace();
                }

                HttpHelper.request(url, "getHistoryRecords", params, new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        loading = false;
                        if (records == null || records.size() == 0) {
                            showLoading(R.string.msg_loading_data, 20, null);
                        }
                        reloadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call request, Exception e, int id) {
                        closeProgressDialog();
                    }

                    public void handleResponse(String response, int id) {
                        // A successful response is parsed as default-menu articles and merged; an
                        // expired login logs the user out; any other response changes nothing.
                        if (JsonParser.isSuccess(response)) {
                            List<Article> articles = JsonParser.parseArticles(response, MenuType.DEFAULT);
                            appendRecords(articles, page, refreshView, adapter);
                            // Caches the whole histories object under the prefix plus the hash of
                            // its class name.
                            AppCache.getInstance().put(histories, AppConfig.CACHE_PREFIX + String.valueOf(Histories.class.getName().hashCode()));
                        } else if (JsonParser.isLoginExpired(response)) {
                            app.logout();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Clears the dialog, the loading flag and the list indicators after the
                        // call ends.
                        closeProgressDialog();
                        loading = false;
                        finishRefresh(refreshView);
                    }
                });
            }
        }

    }

    private void finishRefresh(PullToRefreshSwipeMenuListView refreshView) {
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }


    // 该方法被调用，分情况对文章数据操作
    private void appendRecords(List<Article> articles, int page, PullToRefreshSwipeMenuListView refreshView, BaseAdapter adapter) {
        // Only a non-empty batch updates histories, recording the page it came from and a fresh
        // timestamp.
        if (articles != null && articles.size() > 0) {
            reloadView.setVisibility(View.GONE);
            histories.setCount(page);
            histories.refreshTimestamp();

            // 如果是第一页
            if (histories.getArticles() == null || page == 1) {
                histories.setArticles((ArrayList<Article>) articles);
                // Emptied so that a refreshed first page does not stack on top of older rows.
                records.clear();
            } else {
                // 不是第一页就把articles添加至histories
                histories.getArticles().addAll(articles);
            }
            records.addAll(articles);

            // Load-more is re-enabled for every batch that has articles; the short-batch check
            // below may switch it off again.
            refreshView.setPullLoadEnable(true);
            refreshView.setRefreshTime(ToastUtil.formatTime(System.currentTimeMillis()));
            adapter.notifyDataSetChanged();
            // 如果文章数据小于20，则关闭上拉加载功能
            if (articles.size() < 20) {
                refreshView.setPullLoadEnable(false);
            }
        } else {
            // An empty batch with nothing listed shows the empty tip, otherwise a toast says there
            // is no history; load-more stops in both cases.
            if (records.size() == 0) {
                showNoRecords();
            } else {
                ToastUtil.show(this, "暂无历史记录");
            }
            refreshView.setPullLoadEnable(false);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the left top-bar button is handled here, and it finishes the activity.
        switch (view.getId()){
            case R.id.top_nav_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItem answers null: the row's article is read from the list it shows.
        Article item = records.get(position);

        // A live entry must be a MyCommentedArticle or the cast throws; its fields are copied one
        // by one into a new LiveItem, which is opened instead.
        if(item.getArticleType() != null && item.getArticleType().equals("live")){
            MyCommentedArticle article = (MyCommentedArticle)item;

            LiveItem liveItem = new LiveItem();
            liveItem.setLiveId(article.getLiveId());
            liveItem.setLiveTitle(article.getLiveTitle());
            liveItem.setLiveStatus(article.getLiveStatus());
            liveItem.setLiveUrl(article.getLiveUrl());
            liveItem.setStartTime(article.getStartTime());
            liveItem.setEndTime(article.getEndTime());
            liveItem.setCoverUrl(article.getCoverUrl());
            liveItem.setLiveSummary(article.getLiveSummary());
            liveItem.setPresenter(article.getPresenter());
            liveItem.setType(article.getType());
            liveItem.setUrl(article.getUrl());
            liveItem.setImageUrl(article.getImageUrl());
            liveItem.setSummary(article.getSummary());
            liveItem.setArticleId(article.getArticleId());
            liveItem.setPublishTime(article.getPublishTime());
            liveItem.setTitle(article.getTitle());
            liveItem.setSelected(article.isSelected());
            liveItem.setCommentCount(article.getCommentCount());

            ArticleRouter.open(this, liveItem, null, null, -1);
        }else{
            // Any other article opens as it is.
            ArticleRouter.open(this, item, null, null, -1);
        }
    }
}
