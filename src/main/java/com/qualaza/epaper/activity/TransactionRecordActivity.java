/*
 * Lists the user's fund transactions with pull-to-refresh and paged loading. At start it restores
 * a cached Records entry, keyed by CACHE_PREFIX plus the hash of RecordItem's class name, and
 * fetches page one if that entry is missing, empty or expired. A refresh replaces the list and
 * rebuilds the adapter, while load-more sends the current page and appends. Both write back to the
 * same cache entry through cacheRecords, which uses the page field to decide between replacing and
 * appending. A batch shorter than 20 items turns load-more off, and tapping a row opens the
 * details screen.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.RecordItem;
import com.qualaza.epaper.object.Records;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import unnamed.AppCache;
import unnamed.AppConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.CryptoUtil;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.PrefsManager;
import unnamed.RecordListAdapter;
import unnamed.ToastUtil;

/**
 * 交易记录界面
 *
 */
public class TransactionRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private View nightView;
	private ImageView backButton; // 返回按钮
	private TextView titleView; // 标题
	private PullToRefreshListView listView;
	private TextView emptyView;
	private ProgressWheel progressWheel; // 加载提示
	/**
	 * Backing list of the adapter. appendRecords adds to it in place, while a refresh replaces the
	 * reference and setupList builds a new adapter around it.
	 */
	private List<RecordItem> records;
	private RecordListAdapter adapter;
	/**
	 * 1-based page number. onRefresh resets it to 1, onLoadMore increments it before fetching, and
	 * a failed load-more decrements it. It is also saved to and restored from the cache as total.
	 */
	private int page = 1;
	/**
	 * Decides in onStart between a full loading dialog and the list's own refresh indicator. It is
	 * cleared after the first request finishes or when the cache is used.
	 */
	private boolean firstLoad = true; // 第一次加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record_activity);
		initViews();
		loadCachedOrFetch();
	}

	// 绑定控件id
	private void initViews() {
		nightView = findViewById(R.id.nightView);
		nightView.getBackground().setAlpha(app.getNightStyleColor());
		backButton = (ImageView) findViewById(R.id.top_nav_btn_left);
		titleView = (TextView) findViewById(R.id.top_nav_title);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.no_information);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
		titleView.setText(R.string.transaction_record);
		backButton.setOnClickListener(this);
	}

	/**
	 * Called each time records is replaced. It creates a new adapter over the current list and
	 * registers the pull and item-click listeners again.
	 */
	private void setupList() {
		adapter = new RecordListAdapter(this, records);
		listView.setAdapter(adapter);
		listView.setMyListViewListener(new PullToRefreshListView.MyListViewListener() {
			// 刷新加载监听
			@Override
			public void onRefresh() {
				page = 1;
			fetchRecords(false);

			}

			@Override
			public void onLoadMore() {
				page++;
			fetchRecords(true);
			}

			@Override
			public void setUpdateTime() {
				listView.setRefreshTime(ToastUtil.getCurrentTime());
			}
		});

		listView.setOnItemClickListener(new PullToRefreshListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row's receiver is what the details screen reads as brokerOrderNo.
				RecordItem record = (RecordItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(TransactionRecordActivity.this,
						TransactionDetailsActivity.class);
				intent.putExtra("brokerOrderNo", record.getReceiver());
				startActivity(intent);
			}
		});
	}

	/**
	 * Adds to the same list the adapter holds, then notifies it so new rows appear, and stops both
	 * pull indicators.
	 */
	private void appendRecords(List<RecordItem> newItems) {
		records.addAll(newItems);
		adapter.notifyDataSetChanged();
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void loadCachedOrFetch() {
		Records cachedRecords = (Records) AppCache.getInstance().get(
				AppConfig.CACHE_PREFIX
						+ String.valueOf(RecordItem.class.getName().hashCode()));
		if (cachedRecords == null || cachedRecords.getItems() == null
				|| cachedRecords.getItems().isEmpty()
				|| cachedRecords.isExpired()) {
			fetchRecords(false);
		} else {
			// 20 is the page-size threshold. For example, 12 cached items turns load-more off,
			// while 45 leaves it on.
			if (cachedRecords.getItems().size() < 20) {
				listView.setPullLoadMoreEnable(false);
			} else {
				listView.setPullLoadMoreEnable(true);
			}
			firstLoad = false;
			records = cachedRecords.getItems();
			// total holds the last page written to the cache, so restoring 3 makes the next
			// load-more request page 4.
			page = cachedRecords.getTotal();
			setupList();
		}
	}

	private void fetchRecords(final boolean loadMore) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			try {
				params.put("sid", PrefsManager.getInstance(this)
						.getString("sid"));
				params.put("ts",
						CryptoUtil.encrypt(String.valueOf(getTimestamp()),
								this));
				// Only load-more requests send a page; refresh requests omit it.
				if (loadMore) {
					params.put("page", page);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpClient.request("https://api.fund.example/trade/getFundOrders", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
											  Header[] headers, byte[] content) {
							String result = new String(content);
							if (result != null && !result.isEmpty()) {
								if (loadMore) {
									List<RecordItem> newItems = JsonParser
											.parseRecordList(result);
									if (newItems != null && newItems.size() > 0) {
										// A short batch means no later page, so load-more is
										// turned off after this append.
										if (newItems.size() < 20) {
											listView.stopLoadMore();
											listView.setPullLoadMoreEnable(false);
										}

										// records can be null here if no list was ever built; the
										// batch is then cached but not shown.
										if (records != null) {
											appendRecords(newItems);
										}

										// page is above 1 here, so cacheRecords appends the batch
										// to the cached items.
										cacheRecords(newItems);
									} else {
										listView.stopLoadMore();
										listView.setPullLoadMoreEnable(false);
										showToast("暂无更多数据");
									}
								} else {
									// A refresh replaces the list. An empty or null parse hides
									// the list and shows the empty view instead.
									records = JsonParser.parseRecordList(result);
									if (records != null && records.size() > 0) {
										if (records.size() < 20) {
											listView.setPullLoadMoreEnable(false);
										} else {
											listView.setPullLoadMoreEnable(true);
										}
										setupList();
										cacheRecords(records);
									} else {
										 listView.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
								}

							} else {
								showToast("加载失败");
							}
						}

						@Override
						public void onFailure(int statusCode,
											  Header[] headers, byte[] content,
											  Throwable error) {
							if (loadMore) {
								// Undoes the increment from onLoadMore, so the next attempt asks
								// for the same page again.
								page--;
								listView.stopLoadMore();
							}
							showToast("加载失败");
						}

						@Override
						public void onStart() {
							super.onStart();

							// Only the first plain fetch gets the modal dialog; later fetches show
							// the list's own refresh animation.
							if (firstLoad) {
								if (!loadMore) {
									showLoading(R.string.msg_loading_data, 10, null);
								}
							} else {
								listView.startRefresh();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after success and failure alike, so the dialog and refresh
							// header never stay open and firstLoad is always cleared.
							closeProgressDialog();
							firstLoad = false;
							listView.stopRefresh();
						}

					});
		} else {
			showToast("网络不可用，请稍后重试");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_nav_btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!PermissionUtil.hasPermission(this, "android.permission.WRITE_SETTINGS")) {
			StatService.onResume(this);
		}
	}

	/**
	 * Merges a batch into the cache entry. On page 1 it replaces the cached items, and on later
	 * pages it appends to them. It then stamps the time and page count and stores the entry under
	 * the same key.
	 */
	private void cacheRecords(List<RecordItem> items) {
		Records cachedRecords = (Records) AppCache.getInstance().get(
				AppConfig.CACHE_PREFIX
						+ String.valueOf(RecordItem.class.getName().hashCode()));
		if (cachedRecords != null) {
			if (page == 1) {
				cachedRecords.setItems(items);
			} else {
				cachedRecords.getItems().addAll(items);
			}
		} else {
			cachedRecords = new Records();
			cachedRecords.setItems(items);
		}
		// This timestamp is what isExpired checks when the screen next opens.
		cachedRecords.refreshTimestamp();
		cachedRecords.setTotal(page);
		AppCache.getInstance().put(
				cachedRecords,
				AppConfig.CACHE_PREFIX
						+ String.valueOf(RecordItem.class.getName().hashCode()));
	}
}
