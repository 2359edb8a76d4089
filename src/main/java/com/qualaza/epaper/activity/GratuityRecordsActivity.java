/*
 * Shows the signed-in user's gratuity records as a pull-to-refresh list backed by a cached
 * GratuityRecordList. onCreate builds the views, then calls loadRecords. loadRecords restores the
 * cached list and its page number, then either asks the server or, when offline, shows the cached
 * records. Refresh and load-more change the shared page counter before calling requestRecords. Its
 * callback writes the returned records into items, the adapter's only data source, saves them to
 * the cache, and rolls page back on failure. RecordAdapter draws each record in day or night
 * colours.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.GratuityRecord;
import com.qualaza.epaper.object.GratuityRecordList;
import com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

import unnamed.PrefsManager;
import unnamed.AppConfig;
import unnamed.CryptoUtil;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.ToastUtil;
import unnamed.NetworkUtil;

/**
 * 打赏记录 Activity
 */
public class GratuityRecordsActivity extends BaseActivity {

    /**
     * Its load-more footer stays disabled until a response brings more than six records.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Rows read by RecordAdapter; each successful response clears it and refills it with the
     * returned records, so it holds one response at a time.
     */
    private ArrayList<GratuityRecord> items = new ArrayList<>();
    private RecordAdapter adapter;
    /**
     * Set by loadRecords before any request is made, so handleResponse can always write into it.
     */
    private GratuityRecordList recordList;
    /**
     * Page number sent to the server, starting at 1; refresh resets it, load-more raises it, and a
     * failed or empty response undoes the rise.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gratuity_records_layout);

        // initViews must run first, because loadRecords uses the adapter and listView it creates,
        // for example on the offline path.
        initViews();
        loadRecords();
    }

    private void initViews(){
        // Dims the night overlay by the application's night-style alpha value.
        findView(R.id.nightLayout)
                .getBackground()
                .setAlpha(((MyApplication)getApplication()).getNightStyleColor());

        // The top bar's back action only finishes the activity.
        setTopBar(R.string.gratuity_record, false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);

        listView = (PullToRefreshSwipeMenuListView) findView(R.id.gratuity_record_list);
        // Load-more starts off; handleResponse turns it on once more than six records arrive.
        listView.setPullLoadEnable(false);
        if(app.isNightStyle()){
            listView.setBackgroundColor(ContextCompat.getColor(GratuityRecordsActivity.this, R.color.night_bg));
            listView.setDivider(ContextCompat.getDrawable(GratuityRecordsActivity.this, R.drawable.listview_divier_night));
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_night);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
        }else{
            listView.setBackgroundColor(ContextCompat.getColor(GratuityRecordsActivity.this, R.color.listview_header));
            listView.setDivider(ContextCompat.getDrawable(GratuityRecordsActivity.this, R.drawable.listview_divier_day));
            listView.setHeaderRefreshIcon(R.drawable.skin_mylistview_arrow_day);
            listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
        }

        listView.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestRecords();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request goes out; onError or an empty response lowers it
                // again, e.g. 2 becomes 3 and returns to 2 on failure.
                page ++;
                requestRecords();
            }
        });
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
    }


    private void loadRecords(){
        // Cache key is the prefix plus the hash of the list class's name, the same key
        // handleResponse saves under.
        GratuityRecordList recordList = (GratuityRecordList) readCache(AppConfig.CACHE_PREFIX + String.valueOf(GratuityRecordList.class.getName().hashCode()));
        if(recordList != null){
            this.recordList = recordList;
            // Resumes at the page the cache was saved with, since handleResponse stores page as
            // the list's count.
            page = recordList.getCount();
        }else{
            this.recordList = new GratuityRecordList();
        }
        if (NetworkUtil.isConnected(this)) {
            requestRecords();
        }else{
            // Offline, the cached records fill the list instead of a request.
            items.clear();
            items.addAll(this.recordList.getRecords());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends both the header refresh and the footer load animations, whichever one was running.
     */
    private void stopRefresh(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void requestRecords(){
        Map<String, String> params = new HashMap<>();
        // Request fields: a dosubmit flag, the page, userauth built from a timestamp and the
        // stored sid and encrypted by CryptoUtil, and the app version.
        params.put("dosubmit", "1");
        params.put("page", page + "");
        JSONObject obj = new JSONObject();
        try {
            obj.put("ts", getTimestamp());
            obj.put("sid", PrefsManager.getInstance(this).getString("sid"));
            params.put("userauth", CryptoUtil.encrypt(obj.toString(), this));
            params.put("version", ToastUtil.getVersionName(this));
        } catch (Exception e) {
            // A failure while building the auth fields is only logged; the request still goes out,
            // possibly without userauth or version.
            e.printStackTrace();
        }
        HttpHelper.request("https://api.news.example/user/MyPayment", "GRATUITY_RECORD", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                // The blocking loading dialog appears only when nothing is on screen yet;
                // refreshes over existing rows rely on the list's own indicator.
                if(items == null || items.size() == 0){
                    showLoading(R.string.msg_loading_data, 20, null);
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                // Undoes the load-more increment so the next attempt asks for the same page; page
                // 1 is left as is.
                if(page > 1) {
                    page--;
                }
                showToast(getString(R.string.data_load_fail));
            }

            @Override
            public void onAfter(int id) {
                // Clears the dialog and both list indicators once the call has finished.
                closeProgressDialog();
                stopRefresh();
            }

            public void handleResponse(String response, int id) {
                ArrayList<GratuityRecord> records = JsonParser.parseGratuityRecords(response);
                // A null or empty result counts as a failure: page is rolled back and the server's
                // message is shown.
                if (records != null && records.size() > 0) {
                    items.clear();
                    items.addAll(records);
                    recordList.setRecords(items);
                    recordList.refreshTimestamp();
                    // Stores the page that produced these records so the next launch resumes from
                    // it.
                    recordList.setCount(page);
                    adapter.notifyDataSetChanged();
                    // More than six records turns on load-more; nothing in this activity turns it
                    // off again.
                    if(items.size() > 6){
                        listView.setPullLoadEnable(true);
                    }
                    saveCache(recordList, AppConfig.CACHE_PREFIX + String.valueOf(GratuityRecordList.class.getName().hashCode()));
                }else{
                    if(page > 1) {
                        page--;
                    }
                    showToast(JsonParser.parseMessage(response));
                }
            }
        });
    }


    /**
     * Reads rows straight from items; getItem and getItemId return fixed values, so callers must
     * index items themselves.
     */
    class RecordAdapter extends BaseAdapter{

        private RecordAdapter() {}

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder2 holder;
            // Inflates a row and keeps its views in a ViewHolder2 tag; recycled rows reuse that
            // tag instead of searching the views again.
            if(view == null){
                holder = new ViewHolder2();
                view = getLayoutInflater().inflate(R.layout.item_gratuity_record, viewGroup, false);
                holder.costView = (TextView) view.findViewById(R.id.item_cost);
                holder.titleView = (TextView) view.findViewById(R.id.item_pay_title);
                holder.articleView = (TextView) view.findViewById(R.id.item_pay_article);
                holder.timeView = (TextView) view.findViewById(R.id.item_time);
                holder.iconView = (ImageView) view.findViewById(R.id.icon_cost_type);
                view.setTag(holder);
            }else{
                holder = (ViewHolder2) view.getTag();
            }
            // Background and text colours are set on every bind, following the current night-style
            // flag.
            if(app.isNightStyle()){
                view.setBackgroundResource(R.drawable.article_list_item_selector_night);
                holder.titleView.setTextColor(ContextCompat.getColor(app, R.color.night_tx));
                holder.articleView.setTextColor(ContextCompat.getColor(app, R.color.night_tx));
                holder.costView.setTextColor(ContextCompat.getColor(app, R.color.night_tx));
                holder.timeView.setTextColor(ContextCompat.getColor(app, R.color.night_tx_read));
            }else{
                view.setBackgroundResource(R.drawable.article_list_item_selector);
                holder.costView.setTextColor(ContextCompat.getColor(app, R.color.newspaper_top_date_day));
                holder.titleView.setTextColor(ContextCompat.getColor(app, R.color.newspaper_top_date_day));
                holder.articleView.setTextColor(ContextCompat.getColor(app, R.color.news_desc_color));
                holder.timeView.setTextColor(ContextCompat.getColor(app, R.color.news_desc_color));
            }

            GratuityRecord record = items.get(i);
            // Amount 2 shows a diamond with "×" and the name. Any other value shows a money icon
            // and the message as a price, padded with .00 when it has no dot: 5 becomes 5.00,
            // while 5.5 stays 5.5.
            if(record.getAmount() != 2){
                String cost = record.getMessage();
                holder.costView.setText(!cost.contains(".") ? cost + ".00" : cost);
                holder.iconView.setImageResource(R.drawable.icon_rmb);
            }else{
                holder.costView.setText("×" + record.getName());
                holder.iconView.setImageResource(R.drawable.diamond);
            }
            // Amount 1 hides the article line. Otherwise the line is made visible only for a
            // non-empty sender, and an empty sender leaves the row's earlier visibility in place.
            if(record.getAmount() == 1){
                holder.articleView.setVisibility(View.GONE);
            }else{
                if(!record.getSender().isEmpty()){
                    holder.articleView.setVisibility(View.VISIBLE);
                }

                holder.articleView.setText(record.getSender());
            }
            holder.titleView.setText(record.getTime());
            holder.timeView.setText(getString(R.string.item_gratuity_record_time, record.getRemark()));

            return view;
        }
    }

    /**
     * Holds a row's views, found once when the row is inflated.
     */
    class ViewHolder2{
        private TextView costView, titleView, articleView, timeView;
        private ImageView iconView;

        private ViewHolder2() {}
    }
}
