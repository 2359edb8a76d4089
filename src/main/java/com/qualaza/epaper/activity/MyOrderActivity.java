/*
 * Shows the user's orders in a pull-to-refresh list. Pages come from an order endpoint, and the
 * app falls back to a cached Orders object when offline or when a request fails. onCreate builds
 * the views, then loadData either requests page 1 or reads the cache. requestOrders adds the page
 * parameter and blocks overlapping loads with the loading flag, which onBefore sets and onAfter
 * clears; successful responses go to onOrdersLoaded, which merges pages and decides whether
 * load-more stays on. Tapping an order with a non-empty remark opens that remark in WebLink.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.MyOrder;
import com.qualaza.epaper.object.Orders;
import com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.HttpHelper;
import okhttp3.Call;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.OrderListAdapter;
import okhttp3.Request;
import unnamed.RequestParams2;
import unnamed.ToastUtil;

public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private boolean loading;
	private PullToRefreshSwipeMenuListView listView;
	private ImageView reloadButton;
	/**
	 * Holds every page merged so far; getTotal() stores the number of the last page loaded, not an
	 * item count.
	 */
	private Orders orders;
	private OrderListAdapter adapter;
	/**
	 * The adapter is built on this same instance, so it is always changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<MyOrder> orderList = new ArrayList<MyOrder>();
	private ProgressWheel progressWheel;
	private LinearLayout tipLayout;
	private TextView tipText;
	private boolean nightMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		initViews();
		loadData();
	}

	private void initViews() {
		nightMode = app.isNightStyle();
		View nightView = findViewById(R.id.nightView);
		nightView.getBackground().setAlpha(app.getNightStyleColor());

		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.pulltolistview);
		adapter = new OrderListAdapter(this, orderList);
		listView.setAdapter(adapter);
		//根据模式显示相应的界面画面控件
		if (nightMode) {
			listView.setBackgroundColor(getResources().getColor(R.color.night_bg));
			listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
		} else {
			listView.setBackgroundColor(getResources().getColor(R.color.white));
			listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
		}
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		//在列表数据刚显示时，因为没有达到分页的单位，应该不显示更多项目的提示
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestOrders("https://api.newspaper.example/order/index", 1, listView,
						adapter);
			}

			@Override
			public void onLoadMore() {
				// Asks for the page after the last one loaded: after pages 1 and 2, total is 2, so
				// this requests page 3.
				requestOrders("https://api.newspaper.example/order/index", orders.getTotal() + 1,
						listView, adapter);
			}
		});

		reloadButton = (ImageView) findViewById(R.id.click_reload);
		reloadButton.setOnClickListener(this);

		tipLayout = (LinearLayout) findViewById(R.id.tip_comment);
		tipText = (TextView) findViewById(R.id.tipView);

		progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
	}

	private void showProgress() {
		progressWheel.setVisibility(View.VISIBLE);
		progressWheel.spin();
	}

	private void hideProgress() {
		progressWheel.stopSpinning();
		progressWheel.setVisibility(View.GONE);
	}

	/**
	 * 加载活动数据
	 */
	private void loadData() {
		setTopBar(R.string.my_order,false,-1,-1 , -1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onExit();
					}
				}, null);


		// Created up front so onOrdersLoaded and the cache write have an object to fill on the
		// first request.
		if (orders == null) {
			orders = new Orders();
		}

		if (NetworkUtil.isNetworkAvailable(MyOrderActivity.this)) {
			requestOrders("https://api.newspaper.example/order/index",1, listView,
					adapter);
		} else {
			loadCachedOrders();
		}

	}

	/**
	 * 加载本地保存的数据
	 */
	private void loadCachedOrders() {
		// The key is the cache prefix plus the hash of the Orders class name, the same key
		// handleResponse writes under, so this returns the last saved set of pages.
		orders = (Orders) AppCache.getInstance().get(
				AppConfig.CACHE_KEY_PREFIX
						+ String.valueOf(Orders.class.getName().hashCode()));
		if (orders != null) {
			if (orders.getOrders() != null) {
				if (orders.getOrders().size() > 0) {
					orderList.clear();
					orderList.addAll(orders.getOrders());
					// Load-more is enabled only when more than 8 cached orders are shown; with 8
					// or fewer it stays off.
					if (orderList.size() > 8) {
						listView.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}

		// With no usable cache the network toast is always shown, but the empty tip appears only
		// if the list is also empty, so rows already on screen are kept.
		if((orders==null)||orders.getOrders()==null||orders.getOrders().size()==0) {
			if(orderList == null || orderList.size() == 0){
				showEmptyTip();
			}
			showToast(getString(R.string.msg_check_network));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 没有订单时，显示提示
	 */
	private void showEmptyTip(){
		tipLayout.setVisibility(View.VISIBLE);
		tipText.setText(getResources().getString(R.string.no_order));
	}

	/**
	 * 隐藏无订单提示
	 */
	private void hideEmptyTip(){
		tipLayout.setVisibility(View.GONE);
	}



	private void requestOrders(String url, final int page,final PullToRefreshSwipeMenuListView listView,
							final BaseAdapter adapter) {
		if (url.isEmpty()) {
			ToastUtil.show(this, getString(R.string.data_load_fail));
			stopRefreshing(listView);
			return;
		} else if (loading) {
			ToastUtil.show(this, getString(R.string.msg_loading_data));
			return;
		} else {
			// Picks the separator so the page joins an existing query string: the plain endpoint
			// with page 2 becomes ".../order/index?page=2".
			if (url.contains("?")) {
				url += "&page=" + String.valueOf(page);
			} else {
				url += "?page=" + String.valueOf(page);
			}
		}

		hideEmptyTip();
		if (NetworkUtil.isNetworkAvailable(this)) {

			Map<String, String>  params =	RequestParams2.buildCommonParams(MyOrderActivity.this);

			HttpHelper.request(url, "getMyOrder", params,
					new StringCallback() {
						@Override
						public void onResponse(String obj, int id) {
							handleResponse(obj,id);

						}

						@Override
						public void onBefore(Request request,int id) {
							// The blocking loading dialog appears only when nothing is listed yet,
							// so a refresh over existing rows leaves them visible.
							loading = true;
							if (orderList == null || orderList.size() == 0) {
								MyOrderActivity.this.showLoading(R.string.msg_loading_data, 20, null);
							}
						}

						@Override
						public void onError(Call call,
								Exception e,int id) {
							closeProgressDialog();
							// On a failed request the cache is loaded instead, which also replaces
							// the orders field with the cached object.
							loadCachedOrders();
						}

						public void handleResponse(String response,int id) {
							if (JsonParser.isSuccess(response)) {
								List<MyOrder> mLists = JsonParser.parseMyOrders(response);

								onOrdersLoaded(mLists, page, listView, adapter);
								// Saves the whole merged Orders object after each successful page,
								// so the cache holds every page loaded so far.
								AppCache.getInstance().put(
										orders,
										AppConfig.CACHE_KEY_PREFIX
												+ String.valueOf(Orders.class
												.getName().hashCode()));
							} else if (JsonParser.isLoginExpired(response)) {
								// An expired login logs the user out, and the list is left as it
								// was.
								app.logout();

								if (orderList == null
										|| orderList.size() == 0) {
									showEmptyTip();
								}
							} else {
								if (orderList != null
										&& orderList.size() != 0) {
									hideEmptyTip();
								} else {
									showEmptyTip();
								}
								listView.setPullLoadEnable(false);
							}
						}

						@Override
						public void onAfter(int id) {
							// Runs after both success and error, so the loading flag is always
							// released and the refresh and load-more indicators stop.
							closeProgressDialog();
							loading = false;
							stopRefreshing(listView);
						}

					});
		} else {
			stopRefreshing(listView);
			showMessageDialog((Object) Integer.valueOf(R.string.dialog_error_no_network), (Object) null);
			if (orderList != null && orderList.size() != 0) {
				MyOrderActivity.this.hideEmptyTip();
			} else {
				showEmptyTip();
			}
		}

	}

	/**
	 * 停止刷新和加载更多
	 */
	private void stopRefreshing(PullToRefreshSwipeMenuListView listView) {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 网络订单列表获取后的处理
	 * 
	 * @param orders
	 *            订单列表
	 * @param page
	 *            第几页
	 */
	private void onOrdersLoaded(List<MyOrder> orders, int page,
								PullToRefreshSwipeMenuListView listView, BaseAdapter adapter) {
		if (orders != null && orders.size() > 0) {

			// 读取缓存失败后可能为空
			if (this.orders == null) {
				this.orders = new Orders();
			}
			// Records this page number, which onLoadMore reads to choose the next page.
			this.orders.setTotal(page);
			this.orders.refreshTimestamp();

			// 保存当页的数据到总数组中
			if (this.orders.getOrders() != null && page != 1) {
				this.orders.getOrders().addAll(orders);
			} else {
				this.orders.setOrders((ArrayList<MyOrder>) orders);
				this.orderList.clear();


			}

			orderList.addAll(orders);
			listView.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
			// A page of fewer than 20 items is treated as the last one: 20 items keep load-more
			// on, 7 items turn it off.
			if (orders.size() < 20) {
				listView.setPullLoadEnable(false);
			}
		} else {
			if (orderList != null && orderList.size() != 0) {
				// An empty page after rows are already shown only shows a toast; the existing rows
				// stay.
				ToastUtil.show(MyOrderActivity.this, "暂无订单");
			} else {
				showEmptyTip();

			}
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left top-bar button's id is handled here, and it finishes the activity.
		switch (v.getId()) {
			case R.id.top_nav_btn_left:
				finish();
				break;


		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The order's remark is used as a link and opened with no title and with sharing left
		// visible.
		MyOrder order = (MyOrder) parent.getItemAtPosition(position);
		if(order!=null){
			if(order.getRemark()!=null){
				if(!order.getRemark().isEmpty()){
					openLink(null,order.getRemark(), false);
				}
			}

		}



	}
	/**
	 * Passes the link, the title and the share-hiding flag to WebLink as the extras "link",
	 * "title" and "share_gone".
	 */
	private void openLink(String title,String link, boolean shareGone) {
		Intent intent = new Intent(this, WebLink.class);
		intent.putExtra("link", link);
		intent.putExtra("title", title);
		intent.putExtra("share_gone", shareGone);
		startActivity(intent);
	}



}
