/*
 * Shows the signed-in user's fund assets: a header with total assets, daily and total profit, and
 * four shortcut entries, above a pull-to-refresh list of held funds. It shows one of three panels
 * depending on login and account state: a sign-in prompt, an open-account prompt, or the asset
 * list. Assets come from a cached AssetsUser when it is present and not expired, and otherwise
 * from a POST request whose result is shown and then cached. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reacts to login, risk-test and refresh events. It
 * coordinates with the network callbacks through the loadingAssets, forceRefresh, loggingIn and
 * userChanged flags.
 */
package com.qualaza.epaper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.AccountManageActivity;
import com.qualaza.epaper.activity.FundApplyAccount;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.activity.TransactionRecordActivity;
import com.qualaza.epaper.activity.WebLinkFund;
import com.qualaza.epaper.object.AssetsUser;
import com.qualaza.epaper.object.Fund;
import com.qualaza.epaper.object.User;
import com.qualaza.epaper.widget.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppCache;
import unnamed.AppConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.CryptoUtil;
import unnamed.FundListAdapter;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import android.support.annotation.Nullable;
import unnamed.PrefsManager;
import unnamed.ToastUtil;

public class MyAssetsFragment extends BaseFragment implements View.OnClickListener {

    private TextView riskTestText;
    private TextView totalAssetsText;
    private TextView profitDayText;
    private TextView profitTotalText;

    private Button singInButton;
    private Button openAccountButton;

    private PullToRefreshListView listView;
    private FundListAdapter fundAdapter;
    private LinearLayout singInLayout;
    private LinearLayout openAccountLayout;
    private View headerView;
    private View footerView;
    private View recordView;
    private View accountView;
    private View riskView;
    private View serviceView;

    private MyApplication app;

    private List<Fund> fundList = new ArrayList<Fund>();

    /**
     * Set true in the request's onStart and false in onFinish; while it is true, loadAssets
     * returns at once, so no second request starts before the current one has finished.
     */
    private boolean loadingAssets = false;

    /**
     * When true, onStart skips the list's refresh animation for that one request, then clears the
     * flag; the receiver sets it before reloads that were not triggered by a pull.
     */
    private boolean forceRefresh = false;

    //记录登录状态
    private boolean loggingIn = false;

    /**
     * Makes the next loadAssetsFromCache ignore a still-valid cache entry once, so assets cached
     * for the previous user are not shown after a login or logout; it is reset there.
     */
    private boolean userChanged = false;

    /**
     * @return a new instance of MyAssetsFragment
     */
    public static MyAssetsFragment newInstance() {
        MyAssetsFragment fragment = new MyAssetsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        // The receiver is registered here rather than with the view, so it lives from onCreate
        // until the matching unregister in onDestroy.
        registerUserReceiver();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fg_layout_myassets, container, false);

        initViews(contentView);

        setupRootView(contentView);

        // Besides choosing the visible panel, this starts loading assets (cache or network) when
        // the account is already opened.
        updateContentVisibility();

        updateRiskText();

        return contentView;
    }

    private void initViews(View contentView) {
        singInLayout = (LinearLayout) contentView.findViewById(R.id.sing_in_layout);
        openAccountLayout = (LinearLayout) contentView.findViewById(R.id.open_an_account);
        singInButton = (Button) contentView.findViewById(R.id.sing_in_button);
        openAccountButton = (Button) contentView.findViewById(R.id.open_an_account_button);

        singInButton.setOnClickListener(this);
        openAccountButton.setOnClickListener(this);

        listView = (PullToRefreshListView) contentView.findViewById(R.id.listView);
        listView.setPullLoadMoreEnable(true);
        listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-down always goes through loadAssets, so it is still dropped when the
                // network is unavailable or a request is in flight.
                loadAssets();
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void setUpdateTime() {
                if (listView != null) {
                    listView.setRefreshTime(ToastUtil.getCurrentTime());
                }
            }
        });

        // The header holds the summary texts and four shortcut views; it is a list header, so it
        // scrolls with the funds and is hidden whenever the list is hidden.
        headerView = LayoutInflater.from(context).inflate(R.layout.my_assets_list_item_top, null);
        recordView = headerView.findViewById(R.id.linear_view1);
        accountView = headerView.findViewById(R.id.linear_view2);
        riskView = headerView.findViewById(R.id.linear_view3);
        serviceView = headerView.findViewById(R.id.linear_view4);
        riskTestText = (TextView) headerView.findViewById(R.id.risk_testing);
        totalAssetsText = (TextView) headerView.findViewById(R.id.total_assets);
        profitDayText = (TextView) headerView.findViewById(R.id.profit_day);
        profitTotalText = (TextView) headerView.findViewById(R.id.profit_total);
        recordView.setOnClickListener(this);
        accountView.setOnClickListener(this);
        riskView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        listView.addHeaderView(headerView);

        footerView = LayoutInflater.from(context).inflate(R.layout.my_assets_list_item_bottom, null);
        listView.addFooterView(footerView);

        // The adapter gets the same fundList instance that showAssets clears and refills in place,
        // so the field must not be reassigned or the adapter would keep showing the old list.
        fundAdapter = new FundListAdapter(context, fundList);
        listView.setAdapter(fundAdapter);

        // Load-more ends up disabled after the earlier enable call, so the empty onLoadMore
        // callback is not relied on.
        listView.setPullLoadMoreEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                if (fundList != null && fundList.size() > 0) {
                    // getItemAtPosition is used instead of fundList.get(position) because the
                    // list's positions also count the header row; rows that yield no Fund are
                    // skipped by the null check below.
                    Fund fund = (Fund) parent.getItemAtPosition(position);
                    if (fund != null) {
                        Intent intent = new Intent(context, WebLinkFund.class);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("fundCode", fund.getCompany());
                            // The fund code is wrapped in a JSON object, encrypted, then
                            // URL-encoded into the data query parameter of the detail page; if
                            // encryption or encoding throws, the exception is only printed and no
                            // page opens.
                            String encryptString =
                                    CryptoUtil.encrypt(jsonObject.toString(), context);
                            intent.putExtra("link",
                                    "https://m.epaper.example/fund/tradeInfo?data=" + URLEncoder.encode(encryptString, "utf-8"));
                            intent.putExtra("title", "持有详情");
                            intent.putExtra("share_gone", true);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the asset summary from the server; it stops with a toast when there is no network,
     * and returns silently while another request is running.
     */
    private void loadAssets() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast("网络不可用，请稍后重试");
            return;
        }

        if (loadingAssets) {
            return;
        }

        String baseUrl = "https://api.fund.example/trade/assets";
        RequestParams params = new RequestParams();
        try {
            // The session id and an encrypted current timestamp are sent; if building them throws,
            // the exception is printed and the request is still posted with whatever parameters
            // were added.
            params.put("sid",
                    PrefsManager.getInstance(context).getString("sid"));
            params.put("ts",
                    CryptoUtil.encrypt(String.valueOf(getTimestamp()), context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.post(baseUrl, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset; an empty body
                        // shows a failure toast, while a body that parses to null leaves the
                        // screen unchanged without a message.
                        String response = new String(responseBody);
                        if (response != null && !response.isEmpty()) {
                            AssetsUser assetsUser = JsonParser.parseAssetsUser(response);
                            if (assetsUser != null) {
                                // The data is shown before it is cached; caching stamps a fresh
                                // time, so the new entry counts as not expired for later cache
                                // checks.
                                showAssets(assetsUser);
                                cacheAssets(assetsUser);
                            }
                        } else {
                            showToast("获取数据失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        showToast("获取数据失败");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (listView != null && !forceRefresh) {
                            listView.startRefresh();
                        }
                        loadingAssets = true;
                        forceRefresh = false;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the refresh indicator
                        // always stops and loadingAssets is always released.
                        if (listView != null) {
                            listView.stopRefresh();
                        }
                        loadingAssets = false;
                    }
                });

    }

    /**
     * Copies server values into the header and replaces the fund list; a null amount falls back to
     * "0.00", and a non-numeric string makes Float.valueOf throw NumberFormatException. For
     * example, a total of "1234.5" becomes 1234.5f before formatAmount.
     */
    private void showAssets(AssetsUser assets) {
        float totalAssets = Float.valueOf(assets.getTotalAssets() != null ? assets.getTotalAssets() : "0.00");
        float totalProfit = Float.valueOf(assets.getTotalProfit() != null ? assets.getTotalProfit() : "0.00");
        float dayProfit = Float.valueOf(assets.getDayProfit() != null ? assets.getDayProfit() : "0.00");

        totalAssetsText.setText(ToastUtil.formatAmount(totalAssets));
        profitTotalText.setText(ToastUtil.formatAmount(totalProfit));
        profitDayText.setText(ToastUtil.formatAmount(dayProfit));

        // Clearing before refilling drops funds no longer held; a response with a null or empty
        // fund list leaves the list empty.
        if (fundList != null) {
            fundList.clear();
        }

        if (assets.getFunds() != null && assets.getFunds().size() > 0) {
            fundList.addAll(assets.getFunds());
        }

        if (fundAdapter != null) {
            fundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Public and called from the receiver as well as onCreateView; any call also ends a pending
     * login wait by clearing loggingIn and closing the progress dialog.
     */
    public void updateContentVisibility() {
        loggingIn = false;
        closeProgressDialog();
        if (!app.isLoggedIn()) {
            listView.setVisibility(View.GONE);
            openAccountLayout.setVisibility(View.GONE);
            singInLayout.setVisibility(View.VISIBLE);
        } else if (!app.getLoginUser().isAccountOpened()) {
            listView.setVisibility(View.GONE);
            openAccountLayout.setVisibility(View.VISIBLE);
            singInLayout.setVisibility(View.GONE);
        } else {//已开户
            openAccountLayout.setVisibility(View.GONE);
            singInLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadAssetsFromCache();
        }
    }

    /**
     * All three cache methods build the key the same way, from the cache prefix plus the hash of
     * this class's name; they must stay identical or reads will miss writes.
     */
    private void loadAssetsFromCache() {
        AssetsUser assets = (AssetsUser) AppCache.getInstance().get(
                AppConfig.cachePrefix + String.valueOf(MyAssetsFragment.class.getName().hashCode()));
        // Goes to the network when there is no entry, the entry is expired, or the user changed;
        // otherwise it shows the cached data without a request.
        if (assets == null || assets.isExpired() || userChanged) {
            userChanged = false;
            loadAssets();
        } else {
            showAssets(assets);
        }
    }

    /**
     * Unlike loadAssetsFromCache, this ignores userChanged and does not redraw from a valid cache;
     * it only reloads when the entry is missing or expired.
     */
    private void refreshIfStale() {
        AssetsUser assets = (AssetsUser) AppCache.getInstance().get(
                AppConfig.cachePrefix + String.valueOf(MyAssetsFragment.class.getName().hashCode()));
        if (assets == null || assets.isExpired()) {
            loadAssets();
        }
    }

    private void updateRiskText() {
        if (app.isLoggedIn() && app.getLoginUser() != null) {
            User user = app.getLoginUser();
            // A risk level of 0 is treated as "not assessed" and shows an empty label, the same as
            // when nobody is logged in.
            if (user.getRiskLevel() != 0) {
                riskTestText.setText(user.getRiskLevelText());
            } else {
                riskTestText.setText("");
            }
        } else {
            riskTestText.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sing_in_button: {//跳转登录界面
                // Blocks opening the login screen a second time while a login broadcast has
                // reported one in progress.
                if (!loggingIn) {
                    Intent intent = new Intent(context, LoginManage.class);
                    context.startActivity(intent);
                } else {
                    showToast("正在登录，请稍候");
                }
            }
            break;
            case R.id.open_an_account_button: {//跳转开户界面
                Intent intent = new Intent(context, FundApplyAccount.class);
                context.startActivity(intent);
            }
            break;
            case R.id.linear_view1: {//交易记录
                Intent intent = new Intent(context, TransactionRecordActivity.class);
                context.startActivity(intent);
            }
            break;
            case R.id.linear_view2: {//账户管理
                Intent intent = new Intent(context, AccountManageActivity.class);
                context.startActivity(intent);
            }
            break;
            case R.id.linear_view3: {//风险评测
                Intent intent = new Intent(context, WebLinkFund.class);
                intent.putExtra("link", "https://api.fund.example/fundweb/beginSurvey");
                intent.putExtra("title", "风险评测");
                intent.putExtra("share_gone", true);
                context.startActivity(intent);
            }
            break;
            case R.id.linear_view4: {//联系客服
                Intent intent = new Intent(context, WebLinkFund.class);
                intent.putExtra("link", "https://app.epaper.example/epaper/html/fundService.html");
                intent.putExtra("title", "联系客服");
                intent.putExtra("share_gone", true);
                context.startActivity(intent);
            }
            break;
        }
    }

    /**
     * One receiver handles eight actions; onReceive checks each action string separately, so every
     * action must be matched there exactly as it is registered here.
     */
    private void registerUserReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.21sq.epaper.updateuserlogout");
        intentFilter.addAction("com.21sq.epaper.updateusersingin");
        intentFilter.addAction("com.21sq.epaper.updateuserrisktesting");
        intentFilter.addAction("com.21sq.epaper.updatefromfragmentuser");
        intentFilter.addAction("com.21sq.epaper.updateusersinginfail");
        intentFilter.addAction("com.21sq.epaper.updateusersinginlogging");
        intentFilter.addAction("com.21sq.epaper.fund_record_refresh");
        intentFilter.addAction("com.21sq.epaper.fund_my_assets_refresh");
        context.registerReceiver(userReceiver, intentFilter);
    }

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.21sq.epaper.updateuserlogout") ||
                        intent.getAction().equals("com.21sq.epaper.updateusersingin")) {
                    // Login or logout invalidates the cached assets for the next cache check, then
                    // redraws the panels and the risk label.
                    userChanged = true;
                    updateContentVisibility();
                    updateRiskText();
                }

                if (intent.getAction().equals("com.21sq.epaper.updateuserrisktesting")) {
                    updateRiskText();
                }

                if (intent.getAction().equals("com.21sq.epaper.updatefromfragmentuser")) {
                    // Same as a login change, but also suppresses the pull animation for the
                    // reload that follows.
                    forceRefresh = true;
                    userChanged = true;
                    updateContentVisibility();
                    updateRiskText();
                }

                if (intent.getAction().equals("com.21sq.epaper.updateusersinginlogging")) {
                    loggingIn = true;
                    showLoading(R.string.msg_loading_data, 10, null);
                }

                if (intent.getAction().equals("com.21sq.epaper.updateusersinginfail")) {
                    loggingIn = false;
                    closeProgressDialog();
                }

                // A record refresh always requests fresh data, subject to the network and
                // in-flight guards, while the assets-refresh action reloads only when the cache is
                // missing or expired.
                if (intent.getAction().equals("com.21sq.epaper.fund_record_refresh")) {
                    forceRefresh = true;
                    loadAssets();
                } else if (intent.getAction().equals("com.21sq.epaper.fund_my_assets_refresh")) {
                    refreshIfStale();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver field is always assigned, so this
        // always unregisters.
        if (userReceiver != null) {
            context.unregisterReceiver(userReceiver);
        }
    }

    private void cacheAssets(AssetsUser assetsUser) {
        if (assetsUser != null) {
            // The timestamp is refreshed before storing so that isExpired is measured from this
            // save, not from when the object was parsed.
            assetsUser.refreshTimestamp();
            AppCache.getInstance().put(assetsUser,
                    AppConfig.cachePrefix + String.valueOf(MyAssetsFragment.class.getName().hashCode()));
        }
    }
}
