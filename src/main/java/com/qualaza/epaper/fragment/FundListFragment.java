/*
 * Shows a paged, pull-to-refresh list of fund topics beneath an optional ad banner and a clickable
 * notice header, with a clickable footer image. The view is built once in initView, and then
 * onActivityCreated fills the list from the app cache before fetching page 1 when a network is
 * available. Refresh and load-more gestures change the shared page counter and call fetchFundList,
 * whose callback either replaces or appends rows in fundSpecials. The rows are redrawn through the
 * header/footer wrapper, and the latest page is saved back to the cache on a background thread.
 */
package com.qualaza.epaper.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.AdLink;
import com.qualaza.epaper.activity.WebLinkFund;
import com.qualaza.epaper.object.Fund;
import com.qualaza.epaper.object.FundSpecial;
import com.qualaza.epaper.object.FundSpecialList;
import com.qualaza.epaper.object.Menu;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import unnamed.AppCache;
import unnamed.DensityUtil;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import android.support.annotation.Nullable;
import okhttp3.Call;
import okhttp3.Request;

public class FundListFragment extends BaseFragment {

    /**
     * Holds the inflated layout so a recreated view reuses it instead of inflating and wiring
     * everything again.
     */
    private View rootView;
    private XRecyclerView recyclerView;
    private CommonAdapter adapter;

    /**
     * Backing list shared with the adapter, so clearing or appending to it followed by
     * notifyDataSetChanged on the wrapper is how rows change on screen.
     */
    private ArrayList<FundSpecial> fundSpecials = new ArrayList<>();

    /**
     * Object written to the cache; after each successful fetch its specials hold only the page
     * just received.
     */
    private FundSpecialList fundSpecialList;

    private Menu menu;
    /**
     * Number of the page being requested; it is reset to 1 on refresh, incremented on load-more
     * and stepped back when a later page fails or comes back empty.
     */
    private int page = 1;

    /**
     * Wraps the adapter to put the banner and notice rows above the items and the image below, so
     * notifications go through it to keep header offsets right.
     */
    private HeaderAndFooterWrapper headerFooterWrapper;

    /**
     * The Menu travels in the argument bundle under the key "menu", so the value can be restored
     * along with the fragment's arguments.
     */
    public static FundListFragment newInstance(Menu menu) {
        FundListFragment fragment = new FundListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("menu", menu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires views, so initView runs once per fragment
        // instance even if onCreateView is called again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fg_layout_fundlist, container, false);
            initView(rootView);
        }

        return rootView;
    }

    private void initView(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view_fundlist);

        // Inflated with no parent, so each view gets explicit LinearLayout params below before it
        // is handed to the wrapper.
        SimpleDraweeView mSimpleDrawee = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.fund_list_topad, null);
        TextView headerView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.fund_list_header, null);
        ImageView footerView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.fund_list_footer, null);

        // Passed through Html.fromHtml so the &#160; entity renders as a non-breaking space.
        String content = "基金销售服务由盈米财富提供&#160;详情";
        headerView.setText(Html.fromHtml(content));

        // Ad banner keeps a 640:210 aspect ratio; hidden when there is no ad
        int height = (screenWidth * 210) / 640;

        // The banner stays in the header list either way; with no ad its height is forced to 0 so
        // it takes no space. For example, a 1080 px wide screen gives 1080*210/640 = 354 px after
        // integer division.
        if (app.getBannerAd() != null) {
            mSimpleDrawee.setImageURI(Uri.parse(app.getBannerAd().getImageUrl()));
            mSimpleDrawee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AdLink.class);
                    // The ad is read again at click time rather than captured when the view is
                    // built.
                    intent.putExtra("link", app.getBannerAd().getLinkUrl());
                    startActivity(intent);
                }
            });
        } else {
            height = 0;
        }

        mSimpleDrawee.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AdLink.class);
                intent.putExtra("link", "https://app.epaper.example/epaper/html/yingmiQualifications.html");
                startActivity(intent);
            }
        });
        footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AdLink.class);
                intent.putExtra("link", "https://app.epaper.example/epaper/html/yingmiQualifications.html");
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Binds each FundSpecial row: a banner image sized to the screen and up to two fund
        // entries, each in its own layout.
        adapter = new CommonAdapter<FundSpecial>(getContext(), R.layout.item_fundlist_layout, fundSpecials) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, final FundSpecial fundSpecial, int position) {
                RelativeLayout layout1 = (RelativeLayout) viewHolder.getConvertView().findViewById(R.id.item_fund_layout1);
                RelativeLayout layout2 = (RelativeLayout) viewHolder.getConvertView().findViewById(R.id.item_fund_layout2);
                ImageView itemFundImage = (ImageView) viewHolder.getConvertView().findViewById(R.id.item_fund_banner);
                // The banner spans the screen width minus 20 dp, which the 10 dp margins on each
                // side take up, at a 640:210 ratio. If dp2px gives 60 px on a 1080 px screen, the
                // height is (1080-60)*210/640 = 334 px.
                int height = ((screenWidth - DensityUtil.dp2px(getContext(), 20)) * 210) / 640;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

                params.leftMargin = DensityUtil.dp2px(getContext(), 10);
                params.rightMargin = DensityUtil.dp2px(getContext(), 10);
                itemFundImage.setLayoutParams(params);

                TextView itemFundProfit1 = (TextView) viewHolder.getConvertView().findViewById(R.id.item_fund_profit1);
                TextView itemFundProfit2 = (TextView) viewHolder.getConvertView().findViewById(R.id.item_fund_profit2);
                // Red is set as a default before binding, and every branch below sets visibility
                // and color again, because recycled row views keep whatever state the previous
                // item left.
                itemFundProfit1.setTextColor(ContextCompat.getColor(getContext(), R.color.fund_red));
                itemFundProfit2.setTextColor(ContextCompat.getColor(getContext(), R.color.fund_red));

                imageLoader.displayImage(fundSpecial.getImageUrl(), itemFundImage, options);

                ArrayList<Fund> fundList = fundSpecial.getFunds();
                if (fundList != null && fundList.size() > 0) {
                    Fund fund1 = fundList.get(0);
                    Fund fund2 = null;
                    if (fundList.size() > 1) {
                        fund2 = fundList.get(1);
                    }
                    // Negative values are shown in green, others in red with a leading "+"
                    if (fund1 != null) {
                        layout1.setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.item_fund_name1, fund1.getNetValue());
                        // The sign test is a text check for a minus character anywhere in the
                        // value, so "-1.2" shows as "-1.2%" in green and "3.4" as "+3.4%" in red.
                        if (fund1.getName().contains("-")) {
                            itemFundProfit1.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                            viewHolder.setText(R.id.item_fund_profit1, fund1.getName() + "%");
                        } else {
                            itemFundProfit1.setTextColor(ContextCompat.getColor(getContext(), R.color.fund_red));
                            viewHolder.setText(R.id.item_fund_profit1, "+" + fund1.getName() + "%");
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the slot's space, so rows keep the same
                        // layout whether they show one fund or two.
                        layout1.setVisibility(View.INVISIBLE);
                    }
                    if (fund2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.item_fund_name2, fund2.getNetValue());
                        if (fund2.getName().contains("-")) {
                            itemFundProfit2.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                            viewHolder.setText(R.id.item_fund_profit2, fund2.getName() + "%");
                        } else {
                            itemFundProfit2.setTextColor(ContextCompat.getColor(getContext(), R.color.fund_red));
                            viewHolder.setText(R.id.item_fund_profit2, "+" + fund2.getName() + "%");
                        }
                    } else {
                        layout2.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A null or empty fund list hides both slots but still shows the banner.
                    layout1.setVisibility(View.INVISIBLE);
                    layout2.setVisibility(View.INVISIBLE);
                }
            }
        };
        headerFooterWrapper = new HeaderAndFooterWrapper(adapter);
        headerFooterWrapper.addHeaderView(mSimpleDrawee);
        headerFooterWrapper.addHeaderView(headerView);
        headerFooterWrapper.addFootView(footerView);
        recyclerView.setAdapter(headerFooterWrapper);
        // Style 0 is passed for both the refresh and load-more progress indicators.
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent(getActivity(), WebLinkFund.class);
                // Skip the header rows in front of the list items
                String link = String.format("https://m.epaper.example/yingmi/special?data=%1$s", fundSpecials.get(position - 3).getRemark());
                intent.putExtra("link", link);
                // These extras tell the opened WebLinkFund screen that the page is a fund page and
                // that sharing should be hidden.
                intent.putExtra("isfund", true);
                intent.putExtra("share_gone", true);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page; handleResponse then clears the list before
                // adding the new rows.
                page = 1;
                fetchFundList();
            }

            @Override
            public void onLoadMore() {
                // The counter is advanced before the request, and it is stepped back in onError or
                // on an empty result, so a failed load-more can be retried for the same page.
                page++;
                fetchFundList();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so headerFooterWrapper already exists when the cached rows are
        // pushed into it.
        loadCachedData();
    }

    private void loadCachedData() {
        FundSpecialList list = (FundSpecialList) AppCache.getInstance()
                .get(FundSpecialList.fundSpecialListKey);
        if (list != null) {
            // A list already held by the fragment is kept; the cached one is adopted only when
            // none exists yet.
            if (fundSpecialList == null) {
                fundSpecialList = list;
            }
            fundSpecials.clear();
            fundSpecials.addAll(list.getSpecials());
            headerFooterWrapper.notifyDataSetChanged();
        }

        // Cached rows appear first, and a page-1 request replaces them only when the device is
        // connected; offline, the cached rows are all that shows.
        if (NetworkUtil.isConnected(getContext())) {
            page = 1;
            fetchFundList();
        }
    }

    public void fetchFundList() {
        String url = String.format("https://m.epaper.example/yingmi?page=%1$s", page);

        HttpHelper.request(url, "getFundSpeicalList", new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                // The blocking loading dialog appears only on an initial load with nothing shown,
                // so a refresh over cached or existing rows runs without it.
                if (page == 1 && fundSpecials.size() == 0) {
                    showLoading(R.string.msg_loading_data, 10, null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The message may be null, so it is passed to Log.e through String.valueOf.
                Log.e("21log", String.valueOf(e.getMessage()));
                showToast("获取基金专题失败");

                // The first page is never stepped below 1, and other pages step back so the next
                // load-more asks for the same page again.
                if (page > 1) {
                    page--;
                }
            }

            public void handleResponse(String response, int id) {
                ArrayList<FundSpecial> fundSpecialArrayList = JsonParser.parseFundSpecials(response);

                if (fundSpecialArrayList != null && fundSpecialArrayList.size() > 0) {
                    if (fundSpecialList == null) {
                        fundSpecialList = new FundSpecialList();
                    }
                    // The specials list is refilled in place when one exists, so the object saved
                    // to the cache always holds exactly this page's items.
                    if (fundSpecialList.getSpecials() != null) {
                        fundSpecialList.getSpecials().clear();
                        fundSpecialList.getSpecials().addAll(fundSpecialArrayList);
                    } else {
                        fundSpecialList.setSpecials(fundSpecialArrayList);
                    }

                    if (page == 1) {
                        fundSpecials.clear();
                    }
                    // A page with fewer than 20 items is the last one
                    if (fundSpecialArrayList.size() < 20) {
                        recyclerView.setLoadingMoreEnabled(false);
                    } else {
                        recyclerView.setLoadingMoreEnabled(true);
                    }

                    fundSpecials.addAll(fundSpecialArrayList);
                    headerFooterWrapper.notifyDataSetChanged();

                    // Cache writing runs on a separate thread so it stays off the thread that
                    // delivers the callback, while the rows are already updated.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveCache(fundSpecialList, FundSpecialList.fundSpecialListKey);
                        }
                    }).start();
                } else {
                    // An empty or unparseable page counts as the end of the data and rolls the
                    // page counter back, just as an error does.
                    if (page > 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                // Runs after success and after failure, ending both refresh and load-more
                // indicators and closing any loading dialog.
                finishRefresh();
                closeProgressDialog();
            }
        });
    }

    public void finishRefresh() {
        // Both indicators are stopped because the callback does not track whether a refresh or a
        // load-more started the request.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }
}
