/*
 * Shows the payment banks fetched from the server and returns the one the user taps to the calling
 * activity. onCreate builds the list and reads the previously selected index from the intent, then
 * requests the banks. A successful response replaces the contents of banks and refreshes the
 * adapter. The adapter marks the row matching selectedPos with a trailing drawable. A tap stores
 * that index, puts the chosen Bank and its index into the result, and finishes.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Bank;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.HttpHelper;
import unnamed.CryptoUtil;
import okhttp3.Call;
import unnamed.JsonParser;
import okhttp3.Request;

public class BankListActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private CommonAdapter adapter;
    /**
     * The adapter holds this same list, so rows are refreshed by changing it and notifying the
     * adapter.
     */
    private ArrayList<Bank> banks = new ArrayList<>();
    /**
     * Index into banks of the marked row; -1 means no row is marked.
     */
    private int selectedPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fund_banklist);

        initViews();
        // Read before loading starts, so the first bind after the data arrives already knows which
        // row to mark.
        selectedPos = getIntent().getIntExtra("curselectpos", -1);

        loadBanks();
    }


    private void initViews() {
        setTopBar(R.string.top_bar_title_banklist, false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);


        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view_banklist);
        // Pull-to-refresh and load-more are both off, so the whole list comes from one request.
        recyclerView.setPullRefreshEnabled(false);

        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        recyclerView.setAdapter(adapter = new CommonAdapter<Bank>(this, R.layout.item_banklist_layout, banks) {

            @Override
            protected void convert(ViewHolder holder, Bank bank, int position) {

                SimpleDraweeView simpleDraweeView = holder.getView(R.id.bank_icon);
                Uri uri = Uri.parse(bank.iconUrl);
                simpleDraweeView.setImageURI(uri);

                holder.setText(R.id.bank, bank.bankName);


                // With selectedPos at -1, the drawables of the rows are never changed.
                if (selectedPos >= 0) {
                    TextView textView = holder.getView(R.id.bank);
                    // The bound position is one higher than the bank's index; with selectedPos 2,
                    // the row bound at position 3 gets the mark.
                    if (position - 1 == selectedPos) {
                        Drawable drawable = ContextCompat.getDrawable(BankListActivity.this, R.drawable.comment_sendbt);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textView.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        // Rows are reused, so every unselected row clears any mark left over from
                        // an earlier bind.
                        textView.setCompoundDrawables(null, null, null, null);
                    }

                }
            }
        });

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                TextView textView = (TextView) view.findViewById(R.id.bank);

                Drawable drawable = ContextCompat.getDrawable(BankListActivity.this, R.drawable.comment_sendbt);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);

                // The same offset applies here: a click at position 1 selects banks.get(0).
                selectedPos = position - 1;
                adapter.notifyDataSetChanged();


                Intent intent = new Intent();

                // Bank is cast to Serializable so it can travel as an intent extra.
                intent.putExtra("bank", (Serializable) banks.get(position - 1));
                intent.putExtra("selectPos", position - 1);

                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

    }


    private void loadBanks() {
        Map<String, String> param = new HashMap();

        try {
            // The timestamp is encrypted before sending; if that fails, the error is printed and
            // the request goes out without ts.
            param.put("ts", CryptoUtil.encrypt(getTimestamp() + "", this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.example/fund/getPaymentProviders";


        HttpHelper.request(url, "getBanklist", param, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                parseBanks(response, id);
            }

            @Override
            public void onBefore(Request requestBuilder, int id) {
                // The loading indicator is shown before the request starts.
                showLoading("正在获取银行列表");

            }

            @Override
            public void onError(Call request, Exception e, int id) {
                showToast("获取银行列表失败");
            }

            public void parseBanks(String results, int id) {
                HashMap<String, Object> map;

                // The parser's result decides the outcome: a non-empty list replaces the banks, an
                // empty list means the server reported an error, and null gets a generic message.
                ArrayList<Bank> listTmp = (ArrayList<Bank>) JsonParser.parseBankList(results);

                if (listTmp != null && listTmp.size() > 0) {
                    banks.clear();
                    banks.addAll(listTmp);
                    adapter.notifyDataSetChanged();
                } else if (listTmp != null && listTmp.size() == 0) {
                    map = JsonParser.parseResult(results);
                    // The server's error_msg text is shown to the user as is.
                    showToast(map.get("error_msg").toString());
                    if ((Integer) map.get("error_code") == 6) {
                    }
                } else {
                    showToast("获取银行列表出错");
                }
            }

            @Override
            public void onAfter(int id) {
                // Closes the progress dialog once the request ends, whether it succeeded or
                // failed.
                closeProgressDialog();
            }
        });
    }
}
