/*
 * Lets the user reorder, pin, select and delete entries in their saved stock list, then stores the
 * result. Stocks come from UserSession into the stocks field, which the adapter displays.
 * Dragging, the pin button, select-all and delete all change that list or selectedStocks and then
 * notify the adapter. Leaving through the back key or the top-bar button calls saveStocks, which
 * on a ThreadPool thread replaces the stored list and, when the user is logged in, posts it to the
 * server.
 */
package com.qualaza.epaper.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Stock;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import unnamed.ApiClient;
import okhttp3.Call;
import unnamed.PrefsManager;
import unnamed.ThreadPool;
import unnamed.UserSession;

public class StockListManagerActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    private TextView selectAllButton;
    private TextView deleteButton;

    /**
     * Holds the list in its displayed order. Every edit must change this list and then notify the
     * adapter, or the rows and the data drift apart.
     */
    private ArrayList<Stock> stocks = new ArrayList<>();
    /**
     * The stocks whose row checkbox is checked. The checkbox listener keeps it free of duplicates,
     * and deleteSelected removes these entries from stocks.
     */
    private ArrayList<Stock> selectedStocks = new ArrayList<>();

    private StockAdapter adapter;
    private boolean editing;

    private TextView stockNameBanner;
    private TextView stockTopBanner;
    private TextView stockDragBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_stock_manager);

        // initViews has to come before loadStocks, because it assigns recyclerView, which
        // loadStocks passes the adapter to.
        initViews();
        checkNightStyle(findViewById(R.id.nightView));

        loadStocks();
    }

    private void loadStocks() {
        UserSession session = UserSession.getInstance(StockListManagerActivity.this);
        List<Stock> list = session.getStocks();

        // A null or empty session list leaves stocks empty, but the adapter is still created, so
        // the screen just shows no rows.
        if (list != null && list.size() > 0) {
            stocks.addAll(list);
        }
        adapter = new StockAdapter(StockListManagerActivity.this, R.layout.layout_stock_manager_item, stocks);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        // The top-bar click listener saves the list and then closes the screen, the same way
        // onBackPressed does.
        setTopBar("编辑", false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStocks();
                finish();
            }
        }, null);

        stockNameBanner = (TextView) findViewById(R.id.banner_stock_name);
        stockTopBanner = (TextView) findViewById(R.id.banner_stock_top);
        stockDragBanner = (TextView) findViewById(R.id.banner_stock_drag);

        // Each banner, the list background and both buttons pick their night or day resource from
        // the app's night-style flag.
        stockNameBanner.setBackgroundResource(app.isNightStyle() ? R.color.night_bg_selected : R.color.stock_banner);
        stockTopBanner.setBackgroundResource(app.isNightStyle() ? R.color.night_bg_selected : R.color.stock_banner);
        stockDragBanner.setBackgroundResource(app.isNightStyle() ? R.color.night_bg_selected : R.color.stock_banner);

        stockNameBanner.setTextColor(app.isNightStyle() ? ContextCompat.getColor(StockListManagerActivity.this, R.color.news_desc_color) : ContextCompat.getColor(StockListManagerActivity.this, R.color.item_stock_text));
        stockTopBanner.setTextColor(app.isNightStyle() ? ContextCompat.getColor(StockListManagerActivity.this, R.color.news_desc_color) : ContextCompat.getColor(StockListManagerActivity.this, R.color.item_stock_text));
        stockDragBanner.setTextColor(app.isNightStyle() ? ContextCompat.getColor(StockListManagerActivity.this, R.color.news_desc_color) : ContextCompat.getColor(StockListManagerActivity.this, R.color.item_stock_text));

        recyclerView = findViewById(R.id.stock_list_manager_recyclerview);
        recyclerView.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        selectAllButton = findViewById(R.id.btn_selectall);
        deleteButton = findViewById(R.id.btn_delete);

        selectAllButton.setBackgroundResource(app.isNightStyle() ? R.drawable.stock_selectall_bg_night :  R.drawable.stock_selectall_bg);
        deleteButton.setBackgroundResource(app.isNightStyle() ? R.drawable.stock_selectall_bg_night :  R.drawable.stock_selectall_bg);

        selectAllButton.setTextColor(app.isNightStyle() ? ContextCompat.getColor(StockListManagerActivity.this, R.color.white) : ContextCompat.getColor(StockListManagerActivity.this, R.color.black));
        deleteButton.setTextColor(app.isNightStyle() ? ContextCompat.getColor(StockListManagerActivity.this, R.color.white) : ContextCompat.getColor(StockListManagerActivity.this, R.color.black));

        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Long-press drag is enabled, and only vertical drag flags are given, so rows can be
        // reordered but not swiped away.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;//启用长按拖拽
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                // A zero swipe flag disables swiping, which is why onSwiped is left empty.
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            /*  拖动时回调  */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();//拿到当前拖拽到的item的viewHolder
                // Removing and then inserting at the target moves the row. For [A, B, C] dragged
                // from 0 to 2, removing A gives [B, C], and adding at 2 gives [B, C, A], which
                // matches notifyItemMoved(0, 2).
                Stock stock = stocks.remove(fromPosition);
                stocks.add(toPosition, stock);
                adapter.notifyItemMoved(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            /*  长按选中Item的时候开始调用  */
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Enlarges the dragged row to 110% while it is held; clearView puts it back to
                // 100% when the drag ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    //item实现一个在拖拽的时候的动画效果
                    ViewCompat.setScaleX(viewHolder.itemView, 1.1f);
                    ViewCompat.setScaleY(viewHolder.itemView, 1.1f);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                //当拖拽完成后，将item的大小恢复原处
                ViewCompat.setScaleX(viewHolder.itemView, 1.0f);
                ViewCompat.setScaleY(viewHolder.itemView, 1.0f);
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Runs on a ThreadPool thread, so storage and upload do not block the UI thread. Clearing
     * before saving makes the stored list exactly the current stocks, in their current order.
     */
    private void saveStocks() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserSession.getInstance(app).clearStocks();
                UserSession.getInstance(app).saveStocks(stocks);
                uploadStocks(stocks);
            }

        });
    }

    // 上传自选股给服务器同步。
    private void uploadStocks(List<Stock> stocks) {
        // A null list or a logged-out user means there is nothing to sync, so no request is sent.
        if (stocks == null) {
            return;
        }
        if (!app.isLoggedIn()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // An empty list is sent as "delall" and anything else as "edit". For example, two
        // remaining stocks give action "edit" with a two-element JSON array.
        String action = stocks.size() == 0 ? "delall" : "edit";
        params.put("action", action);
        JSONArray codes = new JSONArray();
        for (Stock stock : stocks) {
            // The array is filled from each stock's getName() value, in list order.
            codes.put(stock.getName());
        }
        params.put("stockCodes", codes.toString());
        // The session id saved in PrefsManager under "sid" goes with the request.
        params.put("sid", PrefsManager.getInstance(this).getString("sid"));

        ApiClient.post(params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

            }

            @Override
            public void onError(Call request, Exception e, int id) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_selectall:
                toggleSelectAll();
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
        }
    }

    private void deleteSelected() {
        for (Stock stock : selectedStocks) {
            // remove(Object) drops the first matching element of stocks, so an entry that stocks
            // no longer holds is simply skipped. Clearing afterwards keeps selectedStocks a subset
            // of stocks.
            stocks.remove(stock);
        }
        selectedStocks.clear();
        adapter.notifyDataSetChanged();
    }

    private void toggleSelectAll() {
        // If fewer stocks are selected than exist, all of them get selected; otherwise the
        // selection is cleared. With 3 stocks and 1 checked, all 3 become checked; with all 3
        // checked, none remain checked.
        if (selectedStocks.size() < stocks.size()) {
            selectedStocks.clear();
            selectedStocks.addAll(stocks);
            adapter.notifyDataSetChanged();
        } else {
            selectedStocks.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the save before super.onBackPressed(), so the list is captured while the activity
        // is still closing.
        saveStocks();
        super.onBackPressed();
    }

    /**
     * Binds each Stock row: applies night or day colors, fills the two text views, and wires the
     * pin button and the selection checkbox.
     */
    class StockAdapter extends CommonAdapter<Stock> {

        public StockAdapter(Context context, int layoutId, List<Stock> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, final Stock stock, int position) {
            holder.getConvertView().setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.white);
            holder.setTextColorRes(R.id.item_stock_name, !app.isNightStyle() ? R.color.item_stock_name_color : R.color.white);
            holder.setTextColorRes(R.id.item_stock_code, app.isNightStyle() ? R.color.news_desc_color : R.color.item_stock_code_color);
            holder.setBackgroundRes(R.id.divider_line, app.isNightStyle() ? R.color.article_listview_divider_color_night : R.color.my_assets_height_bg);
            // The view with id item_stock_name gets getCode() and the view with id item_stock_code
            // gets getName().
            holder.setText(R.id.item_stock_name, stock.getCode());
            holder.setText(R.id.item_stock_code, stock.getName());
            holder.setOnClickListener(R.id.item_stock_top, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pinning moves the row to the top. For [A, B, C], tapping pin on C at
                    // position 2 removes it to give [A, B], then inserts it at 0 to give [C, A,
                    // B], notifying a removal at 2 and an insertion at 0.
                    Stock stock = stocks.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                    stocks.add(0, stock);
                    notifyItemInserted(0);
                }
            });
            CheckBox box = (CheckBox) holder.getView(R.id.item_stock_checkbox);
            // The listener is cleared before setChecked because recycled views still carry the
            // listener bound to the previous stock. Setting the state with that listener in place
            // would add or remove the wrong stock in selectedStocks.
            box.setOnCheckedChangeListener(null);
            if (selectedStocks.contains(stock)) {
                box.setChecked(true);
            } else {
                box.setChecked(false);
            }
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The contains checks stop a stock from being added twice, and make unchecking
                    // a stock that is not selected do nothing.
                    if (isChecked) {
                        if (!selectedStocks.contains(stock)) {
                            selectedStocks.add(stock);
                        }
                    } else {
                        if (selectedStocks.contains(stock)) {
                            selectedStocks.remove(stock);
                        }
                    }
                }
            });
        }
    }

}
