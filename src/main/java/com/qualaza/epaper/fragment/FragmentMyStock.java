/*
 * Shows the user's watched stocks in a pull-to-refresh list. The list is filled first from the
 * locally stored stocks and then replaced by a server fetch, and a repeating timer reloads it
 * while RequestParams2.isRefreshTime accepts the stored time difference. Visibility hints and
 * lifecycle callbacks start and stop that timer, and its ticks pass through a handler that reloads
 * only when no fetch is in flight. Every filled list ends with a rank-1 "add more" row that opens
 * stock search, while rank-0 rows show quotes colored by their sign. A fetched list replaces the
 * shown one and is written back to the local store on a pool thread.
 */
package com.qualaza.epaper.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.StockListManagerActivity;
import com.qualaza.epaper.activity.WebLinkStock;
import com.qualaza.epaper.object.Stock;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import android.support.annotation.Nullable;
import unnamed.UserSession;
import unnamed.PrefsManager;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.PermissionUtil;
import unnamed.ThreadPool;
import unnamed.RequestParams2;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import okhttp3.Call;
import okhttp3.Request;
import unnamed.NetworkUtil;

public class FragmentMyStock extends BaseFragment implements View.OnClickListener {

    /**
     * Message code that the timer task sends and the handler matches; any other message code is
     * passed through untouched.
     */
    private static final int REFRESH_WHAT = 10086;

    private View rootView;

    /**
     * Handed to the adapter in initViews, so it is cleared and refilled in place rather than
     * replaced. Each refill appends the rank-1 "add more" row last, and the item click handler
     * relies on that row being at index size - 1.
     */
    private ArrayList<Stock> stocks = new ArrayList<>();

    // Views
    private ConstraintLayout stockLayout;
    private TextView stockNameView;
    private TextView stockPriceView;
    private TextView stockDiffView;
    private TextView stockUpdownView;
    private View dividerView;
    private XRecyclerView stockRecyclerView;

    private MultiItemTypeAdapter stockAdapter;

    /**
     * Null whenever no timer is running; both start and stop check it, so repeated calls never
     * stack two timers.
     */
    private Timer refreshTimer;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so ticks
     * from the Timer thread are handed to that thread before loadStocks touches any views.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_WHAT:
                    long timeDiff = PrefsManager.getInstance(app).getLong("key_time_diff");
                    // Once the refresh window has closed, the timer cancels itself here instead of
                    // waiting for a visibility change.
                    if (RequestParams2.isRefreshTime(timeDiff)) {
                        // Skips a tick while a fetch is in flight. onBefore sets requestingStocks
                        // and onAfter clears it.
                        if (!requestingStocks) {
                            loadStocks();
                        }
                    } else {
                        stopRefreshTimer();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private OnStocksChangedListener stocksChangedListener;
    /**
     * True from onActivityCreated until the first fetch finishes or the fragment pauses; while it
     * is set, onResume does not start its own delayed reload.
     */
    private boolean activityCreated;
    private boolean requestingStocks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, but initViews still
        // runs each time, building a new adapter over the same stocks list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_layout_mystock, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set before the first load so the onResume that follows does not load a second time.
        activityCreated = true;
        loadStocks();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Does nothing until initViews has created the adapter. It shows the stored list at once, then
     * fetches when the network is up: a logged-in user sends only sid, while a logged-out user
     * sends the locally kept codes as a JSON array, e.g. codes 600000 and 000001 become
     * ["600000","000001"]. A logged-out user with no codes sees only the "add more" row. Without a
     * network it only ends the pull-to-refresh spinner.
     */
    private void loadStocks() { // 加载股票
        Log.d("mytag", "-get stock data-");
        if (stockAdapter != null) {
            List<Stock> cached = UserSession.getInstance(getContext()).getStocks();

            // An empty or null store leaves whatever is already on screen until the fetch answers.
            if (cached != null && cached.size() > 0) {
                stocks.clear();
                stocks.addAll((ArrayList<Stock>)cached);

                Stock editStock = new Stock("+ 添加更多", "");
                // Rank 1 routes this row to LoadMoreDelegate; stock rows need rank 0 to reach
                // StockItemDelegate, and no delegate matches any other rank.
                editStock.setRank(1);
                stocks.add(editStock);

                stockAdapter.notifyDataSetChanged();
                stockRecyclerView.refreshComplete();
            }

            if (NetworkUtil.isNetworkAvailable(getContext())) {
                if (app.isLoggedIn()) {
                    // Passing null leaves stockCodes out, so the request carries only sid.
                    fetchMyStock(null);
                } else {
                    List<String> stockCodes = UserSession.getInstance(getContext()).getStockCodes(); // 获取本地股票代码
                    if (stockCodes != null && stockCodes.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        // 拼接股票代码
                        for (String c : stockCodes) {
                            jsonArray.put(c);
                        }

                        fetchMyStock(jsonArray.toString());
                    } else {
                        stockRecyclerView.refreshComplete();
                        stocks.clear();
                        Stock editStock = new Stock("+ 添加更多", "");
                        editStock.setRank(1);
                        stocks.add(editStock);
                        stockAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                stockRecyclerView.refreshComplete();
            }
        }
    }

    @Override
    protected void onNightModeChanged(boolean night) {
        // Reapplies the same resources that initViews chooses. List rows restyle through
        // notifyDataSetChanged at the end, because both delegates read app.isNightStyle on every
        // bind.
        stockLayout.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
        stockNameView.setBackgroundResource(app.isNightStyle() ? R.drawable.stock_edit_bg_night : R.drawable.stock_edit_bg);
        stockNameView.setTextColor(ContextCompat.getColor(getContext(), app.isNightStyle() ? R.color.stock_edit_dark_tx_color : R.color.white));
        Drawable editIcon;
        if (app.isNightStyle()) {
            editIcon = ContextCompat.getDrawable(getContext(), R.drawable.icon_edit_stock_dark);
        } else {
            editIcon = ContextCompat.getDrawable(getContext(), R.drawable.icon_edit_stock);
        }
        editIcon.setBounds(0, 0, editIcon.getMinimumWidth(), editIcon.getMinimumHeight());
        stockPriceView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
        stockDiffView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
        stockUpdownView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
        dividerView.setBackgroundResource(app.isNightStyle() ? R.color.article_listview_divider_color_night : R.color.my_assets_height_bg);
        stockRecyclerView.setBackgroundResource(!app.isNightStyle() ? R.color.white : R.color.night_bg);
        stockAdapter.notifyDataSetChanged();
    }

    private void initViews(View rootView) {
        stockLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_mystock);
        stockLayout.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);

        stockNameView = (TextView) rootView.findViewById(R.id.banner_stock_name);
        stockPriceView = (TextView) rootView.findViewById(R.id.banner_stock_price);
        stockDiffView = (TextView) rootView.findViewById(R.id.banner_stock_diff);
        stockUpdownView = (TextView) rootView.findViewById(R.id.banner_stock_updown);
        stockNameView.setBackgroundResource(app.isNightStyle() ? R.drawable.stock_edit_bg_night : R.drawable.stock_edit_bg);
        Drawable editIcon;
        if (app.isNightStyle()) {
            editIcon = ContextCompat.getDrawable(getContext(), R.drawable.icon_edit_stock_dark);
        } else {
            editIcon = ContextCompat.getDrawable(getContext(), R.drawable.icon_edit_stock);
        }
        // Compound drawables need explicit bounds; the icon's minimum size is used as its drawn
        // size.
        editIcon.setBounds(0, 0, editIcon.getMinimumWidth(), editIcon.getMinimumHeight());
        stockNameView.setCompoundDrawables(editIcon, null, null, null);
        stockNameView.setTextColor(ContextCompat.getColor(getContext(), app.isNightStyle() ? R.color.stock_edit_dark_tx_color : R.color.white));
        stockNameView.setOnClickListener(this);
        stockPriceView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
        stockDiffView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
        stockUpdownView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);

        dividerView = rootView.findViewById(R.id.banner_divider_line);
        dividerView.setBackgroundResource(app.isNightStyle() ? R.color.article_listview_divider_color_night : R.color.my_assets_height_bg);

        // Any rows already shown come back through the new adapter, because the adapter is built
        // over the same stocks list.
        stockRecyclerView = (XRecyclerView) rootView.findViewById(R.id.stock_recyclerview);
        stockRecyclerView.setBackgroundResource(!app.isNightStyle() ? R.color.white : R.color.night_bg);
        stockRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        stockAdapter = new MultiItemTypeAdapter<Stock>(getContext(), stocks);
        stockRecyclerView.setAdapter(stockAdapter);
        stockAdapter.addItemViewDelegate(new StockItemDelegate());
        stockAdapter.addItemViewDelegate(new LoadMoreDelegate());
        // Pull-to-refresh calls loadStocks through the listener below; load-more is turned off, so
        // onLoadMore stays empty.
        stockRecyclerView.setPullRefreshEnabled(true);
        stockRecyclerView.setLoadingMoreEnabled(false);
        stockRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadStocks();
            }

            @Override
            public void onLoadMore() {

            }
        });

        stockAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // the refresh header takes position 0
                int newPos = position - 1;
                // Example: with two stocks plus the "add more" row, positions 1 and 2 open quotes,
                // and position 3 gives newPos 2, which equals size - 1, so it opens search
                // instead.
                if (newPos >= 0) {
                    Intent intent = new Intent(getContext(), WebLinkStock.class);
                    String url;
                    if (newPos == stocks.size() - 1) {
                        url = "https://m.news.example/dynamic/stockv3/search/";
                    } else {
                        // The value from getName, which convert shows in the item_stock_code
                        // field, is what goes into the quote URL and the "code" extra.
                        String code = stocks.get(newPos).getName();
                        url = String.format("https://m.news.example/dynamic/stockv3/quote/?code=%1$s", code);
                        intent.putExtra("code", code);
                    }

                    intent.putExtra("link", url);
                    getActivity().startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void fetchMyStock(String stockCodes) {
        Map<String, String> params = new HashMap<>();
        // sid is read from preferences on every fetch, so a session change takes effect on the
        // next load.
        params.put("sid", PrefsManager.getInstance(getContext()).getString("sid"));
        if (stockCodes != null) {
            params.put("stockCodes", stockCodes);
        }

        HttpHelper.request("https://api.news.example/stockapi/optionalStockList", "getMyStock", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseStocks(response, id);
            }

            @Override
            public void onBefore(Request requestBuilder, int id) {
                // Raised before the request is sent, so timer ticks that land during the fetch
                // skip their reload.
                requestingStocks = true;
            }

            // An error leaves the shown list unchanged.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            public void parseStocks(String response, int id) {
                final List<Stock> results = JsonParser.parseStockList(response); // 解析所有股票
                // A size is never negative, so any non-null result, even an empty one, replaces
                // the list with just its stocks and the "add more" row.
                if (results != null && results.size() >= 0) {

                    stocks.clear();
                    stocks.addAll(results);

                    Stock editStock = new Stock("+ 添加更多", "");
                    editStock.setRank(1);
                    stocks.add(editStock);

                    // save the stocks locally
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before saving makes the store hold exactly the fetched
                            // list. The work runs on a pool thread, and the in-memory list has
                            // already been updated.
                            UserSession.getInstance(getContext()).clearStocks(); // 删除本地的所有股票
                            UserSession.getInstance(getContext()).saveStocks(results); // 更新所有股票
                        }
                    });
                }

                // Runs even when parsing gave null, which simply redraws the list as it stands.
                stockAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter(int id) {
                // Once a fetch finishes or the fragment pauses, onResume may reload on its own.
                // Before that, the load from onActivityCreated counts as the first one.
                activityCreated = false;
                // Ends the pull-to-refresh spinner, whether the fetch was started by a pull, the
                // timer, a visibility change or onResume.
                stockRecyclerView.refreshComplete();
                requestingStocks = false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && app != null) {
            long timeDiff = PrefsManager.getInstance(app).getLong("key_time_diff");
            if (RequestParams2.isRefreshTime(timeDiff)) {
                startRefreshTimer();
            } else {
                stopRefreshTimer();
            }
        } else {
            stopRefreshTimer();
        }
        if (isVisibleToUser) {
            // Each time the page becomes visible, the list reloads at once, apart from any timer
            // tick.
            refresh();
        }
        //百度数据统计
        if (isVisibleToUser) {
            boolean readPhoneStatePermission1 = PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS");
            if (!readPhoneStatePermission1) {
                StatService.onPageStart(getContext(), FragmentMyStock.class.getSimpleName());
            }
        }else {
            boolean readPhoneStatePermission1 = PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS");
            if (!readPhoneStatePermission1) {
                StatService.onPageEnd(getContext(), FragmentMyStock.class.getSimpleName());
            }
        }
        // The superclass sees the new hint only after the timer, reload and statistics have been
        // handled.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is set back to null and the next
     * startRefreshTimer builds a new one.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            Log.d("mytag", " -cancle timer task- ");
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The first tick comes after 10 s and then every 10 s at a fixed rate. The task runs
            // on the Timer's own thread, so it only posts a message.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.d("mytag", " -do refresh stock- ");
                    refreshHandler.sendEmptyMessage(REFRESH_WHAT);
                }
            }, 10000, 10000);
        }
    }

    /**
     * Public entry for a reload; like loadStocks, it is a no-op before the views exist.
     */
    public void refresh() {
        loadStocks();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.banner_stock_name:
                Intent manager = new Intent(getActivity(), StockListManagerActivity.class);
                startActivity(manager);
                break;
        }
    }

    public interface OnStocksChangedListener {
        void onStocksChanged(ArrayList<Stock> stocks);
    }

    public void setOnStocksChangedListener(OnStocksChangedListener listener) {
        this.stocksChangedListener = listener;
    }

    /**
     * Draws rank-0 rows. Quote figures are read from the Stock fields: getFullName fills the
     * price, getRemark the change and getSector the percentage.
     */
    class StockItemDelegate implements ItemViewDelegate<Stock>{

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_stock;
        }

        @Override
        public boolean isForViewType(Stock stock, int i) {
            if (stock.getRank() == 0) {
                return true;
            }
            return false;
        }

        @Override
        public void convert(ViewHolder viewHolder, Stock stock, int i) {
            viewHolder.getConvertView().setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
            viewHolder.setTextColorRes(R.id.item_stock_name, !app.isNightStyle() ? R.color.item_stock_name_color : R.color.white);
            viewHolder.setTextColorRes(R.id.item_stock_code, app.isNightStyle() ? R.color.news_desc_color : R.color.item_stock_code_color);
            viewHolder.setBackgroundRes(R.id.divider_line, app.isNightStyle() ? R.color.article_listview_divider_color_night : R.color.my_assets_height_bg);

            // getCode fills the name field and getName fills the code field.
            viewHolder.setText(R.id.item_stock_name, stock.getCode());
            viewHolder.setText(R.id.item_stock_code, stock.getName());
            viewHolder.setText(R.id.item_stock_price, stock.getFullName());
            // A null remark shows "0.00"; a leading minus is kept; anything else gains a plus,
            // e.g. "1.25" becomes "+1.25".
            viewHolder.setText(R.id.item_stock_diff, stock.getRemark() == null ? "0.00" : stock.getRemark().startsWith("-") ? stock.getRemark() : "+" + stock.getRemark());
            // The sector value is shown as a percentage: "-0.5" becomes "-0.5%" and "2.1" becomes
            // "+2.1%". A null value shows "0.00", which the branch below replaces with "0.00%".
            viewHolder.setText(R.id.item_stock_updown, stock.getSector() == null ? "0.00" : stock.getSector().startsWith("-") ? stock.getSector() + "%" : "+" + stock.getSector() + "%");
            boolean down = false;

            // Only null or exactly "0.00" counts as flat. Such rows turn grey and their diff and
            // percent texts are overwritten, and text like "0.0" or "-0.00" falls through to the
            // colored branch.
            if (stock.getSector() == null || stock.getSector().equals("0.00")){
                viewHolder.setTextColor(R.id.item_stock_price, Color.parseColor("#BFBFBE"));
                viewHolder.setTextColor(R.id.item_stock_diff, Color.parseColor("#BFBFBE"));
                viewHolder.setBackgroundColor(R.id.item_stock_updown, Color.parseColor("#BFBFBE"));
                viewHolder.setText(R.id.item_stock_diff, "0.00");
                viewHolder.setText(R.id.item_stock_updown, "0.00%");
            }else {
                // The sign of the sector value alone picks the color of the price, the diff and
                // the percent badge: a leading minus is green, anything else red.
                if (stock.getSector().startsWith("-")){
                    down = true;
                    viewHolder.setTextColor(R.id.item_stock_price, Color.parseColor("#39BF78"));
                    viewHolder.setTextColor(R.id.item_stock_diff, Color.parseColor("#39BF78"));
                    viewHolder.setBackgroundColor(R.id.item_stock_updown, Color.parseColor("#39BF78"));
                }else{
                    viewHolder.setTextColor(R.id.item_stock_price, Color.parseColor("#E9534C"));
                    viewHolder.setTextColor(R.id.item_stock_diff, Color.parseColor("#E9534C"));
                    viewHolder.setBackgroundColor(R.id.item_stock_updown, Color.parseColor("#E9534C"));
                }
                // Only moving rows flash. This runs on every bind, so each notifyDataSetChanged,
                // including those from timer reloads, flashes them again.
                flashBackground(viewHolder.getView(R.id.item_stock_updown), down);
            }
        }
    }

    /**
     * Draws the rank-1 "add more" row. Only its background and text color change with night mode.
     */
    class LoadMoreDelegate implements ItemViewDelegate<Stock>{

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_stock_loadmore;
        }

        @Override
        public boolean isForViewType(Stock stock, int i) {
            if (stock.getRank() == 1) {
                return true;
            }
            return false;
        }

        @Override
        public void convert(ViewHolder viewHolder, Stock stock, int i) {
            viewHolder.getConvertView().setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);

            int drawableRes = app.isNightStyle() ? R.drawable.stock_loadmore_bg_night : R.drawable.stock_loadmore_bg;
            viewHolder.setBackgroundRes(R.id.item_stock_loadmore, drawableRes);
            int textColorRes = app.isNightStyle() ? R.color.night_tx : R.color.item_stock_text;
            viewHolder.setTextColorRes(R.id.item_stock_loadmore, textColorRes);
        }
    }

    /**
     * Runs the background from the full-opacity color to the same color at alpha 0x99 (153 of 255)
     * and back, over 300 ms. ArgbEvaluator blends each channel separately, where plain int
     * interpolation would run through unrelated colors. The animation ends on the color convert
     * has just set.
     */
    private void flashBackground(View view, boolean down) {
        int fromColor = down ? 0x9939BF78 : 0x99E9534C;
        int toColor = down ? 0xFF39BF78 : 0xFFE9534C;

        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", toColor, fromColor, toColor);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setDuration(300);
        anim.start();
    }

    @Override
    public void onResume() {
        // After the first load, each resume reloads 300 ms later, and only while the parent
        // FragmentStock reports its tab visible.
        if (!activityCreated) {
            FragmentStock fs = (FragmentStock) getParentFragment();
            if (fs.isTabVisible()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStocks();
                    }
                }, 300);
            }
        }
        // Restarts the timer after a pause only if none is running, the parent tab is visible and
        // the refresh window is open.
        if (refreshTimer == null) {
            FragmentStock fs = (FragmentStock) getParentFragment();
            if (fs.isTabVisible()) {
                long timeDiff = PrefsManager.getInstance(app).getLong("key_time_diff");
                if (RequestParams2.isRefreshTime(timeDiff)) {
                    startRefreshTimer();
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing stops the timer and clears activityCreated, so the next onResume reloads.
        stopRefreshTimer();
        activityCreated = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        // Also stops the timer on stop; when onPause has already stopped it, the field is null and
        // nothing happens.
        stopRefreshTimer();
        super.onStop();
    }
}
