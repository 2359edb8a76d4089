/*
 * Shows the child entries of a Menu received through the intent in a two-column pull-to-refresh
 * grid, and opens a list screen for the tapped entry. initViews must run before initData, because
 * initData fills the grid and the pull control that initViews looks up. Cached children from
 * AppCache seed the grid, and loadPage then fetches numbered pages from the menu's URL. Pulling
 * down reloads page 1 and replaces the items, while pulling up appends the next page. The menu,
 * with its children, page and update time, is saved after each successful load and again in
 * onDestroy.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Menu;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import unnamed.AppCache;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import okhttp3.Call;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import okhttp3.Request;
import unnamed.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class StockMarketGreatListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list for GreatAdapter; after each successful load it is also handed to menu as its
	 * children.
	 */
	private ArrayList<Menu> menuList = new ArrayList<Menu>();

	/**
	 * Tag passed to HttpHelper.request with every page request from this screen.
	 */
	private static final String REQUEST_TAG = "request_all_great";

	private PullToRefreshGridView pullRefreshGrid;

	private GridView gridView;

	private ImageView reloadIcon;

	/**
	 * Menu from the intent; its page and update time track what has been loaded so far.
	 */
	private Menu menu;

	private GreatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greatlist);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Page statistics are reported only when WRITE_SETTINGS is not held; onPause applies the
		// same check, so the two calls stay paired.
		boolean isPermission = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS);
		if (!isPermission) StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		boolean isPermission = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS);
		if (!isPermission) StatService.onPause(this);
		super.onPause();
	}

	private void initData() {

		// 图标圆角半径随屏幕尺寸缩放
		int roundPix = (int) (DensityUtil.getScreenWidth(this) * 0.134);

		// Items keep memory and disk caches and use the default icon both while loading and on
		// failure; with a 1080 px wide screen, roundPix is (int) 144.72 = 144.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(false).displayer(new RoundedBitmapDisplayer(roundPix))
				.showImageOnFail(R.drawable.icon_great_default).showImageOnLoading(R.drawable.icon_great_default).build();

		menu = (Menu) getIntent().getSerializableExtra("menu");
		// The cache key is the prefix plus the hash code of the menu name, so menus with the same
		// name share one cache entry.
		Menu cacheMenu = (Menu) AppCache.getInstance().get(Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getName().hashCode()));
		// Cached children are appended to any children the intent already carried, and the grid
		// starts from the cached page number and update time.
		if (cacheMenu != null && cacheMenu.getChildren() != null) {
			if (menu.getChildren() != null) {
				menu.getChildren().addAll(cacheMenu.getChildren());
			} else {
				menu.setChildren(cacheMenu.getChildren());
			}
			menuList.addAll(menu.getChildren());
			menu.setPage(cacheMenu.getPage());
			menu.setUpdateTime(cacheMenu.getUpdateTime());
			pullRefreshGrid.setHeaderSubTitle(menu.getLastUpdateTimeStr());
		}
		gridView.setAdapter(adapter = new GreatAdapter());

		// A first page with fewer than 6 items is treated as the last page, so only pull-down
		// stays enabled.
		if (menu.getPage() == 1 && menuList.size() < 6) {
			pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// The network is fetched only when the data is stale or there are no children at all;
		// otherwise the cached grid is shown as is.
		if (menu.needsRefresh() || menu.getChildren() == null) {
			loadPage(menu.getUrl(), 1);
		}
	}

	private void initViews() {

		setTopBar(Integer.valueOf(R.string.top_bar_title_all_great), false, -1, -1, -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onExit();
			}
		}, null);
		// The overlay's alpha dims the screen by the app's night-style level.
		findViewById(R.id.nightView).getBackground().setAlpha(app.getNightStyleColor());

		reloadIcon = (ImageView) findViewById(R.id.click_reload);
		reloadIcon.setOnClickListener(this);

		pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.great_pull2refresh_grid);
		pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshGrid.setHeaderSubTitle(getString(R.string.ptr_header_subtext_default));

		pullRefreshGrid.setOnPullAndLoadRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Pull-down resets the mode to BOTH, because an earlier short or empty page may
				// have switched off pull-up.
				pullRefreshGrid.setHeaderSubTitle(menu.getLastUpdateTimeStr());
				pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
				loadPage(menu.getUrl(), 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Asks for the page after the last one loaded, for example page 3 when
				// menu.getPage() is 2.
				loadPage(menu.getUrl(), menu.getPage() + 1);
			}
		});
		gridView = pullRefreshGrid.getRefreshableView();
		gridView.setNumColumns(2);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setBackgroundColor(getResources().getColor(
				app.isNightStyle() ? R.color.night_bg : R.color.white));
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter = new GreatAdapter());
	}

	private void loadPage(String url, final int page) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The page parameter is added with "&" if the URL already has a query, so "list"
			// becomes "list?page=2" and "list?a=1" becomes "list?a=1&page=2".
			if (url.contains("?")) {
				url = url + "&page=" + page;
			} else {
				url += "?page=" + page;
			}
			HttpHelper.request(url, REQUEST_TAG, new StringCallback() {

				@Override
				public void onResponse(String response, int id) {
					handleResponse(response, id);

				}

				@Override
				public void onBefore(Request request, int id) {

					// The blocking loading dialog appears only when the grid is empty; refreshes
					// over items already shown rely on the pull indicator instead.
					if (menuList == null || menuList.size() == 0) {
						showLoading(Integer.valueOf(R.string.msg_loading_data), 20, null);
					}
				}

				@Override
				public void onAfter(int id) {
					super.onAfter(id);
				}

				@Override
				public void onError(Call request, Exception e, int id) {
					closeProgressDialog();
					showToast(getString(R.string.data_load_fail));
					if (pullRefreshGrid.isRefreshing()) {
						pullRefreshGrid.onRefreshComplete();
					}
				}

				public void handleResponse(String response, int id) {

					// The pull indicator is stopped first, so it ends even when the body is empty
					// or cannot be parsed.
					if (pullRefreshGrid.isRefreshing()) {
						pullRefreshGrid.onRefreshComplete();
					}
					reloadIcon.setVisibility(View.GONE);

					closeProgressDialog();

					if (response != null && response.length() > 0) {
						ArrayList<Menu> list = null;
						list = JsonParser.parseMenus(response);
						if (list != null && list.size() > 0) {
							// Page 1, or an empty grid, replaces the items, while later pages are
							// appended after the ones already shown.
							if (page == 1 || menuList.size() == 0) {
								menuList.clear();
							}
							menuList.addAll(list);
							adapter.notifyDataSetChanged();
							menu.setChildren(menuList);
							// Only a page-1 load counts as a data refresh; later pages record just
							// their page number.
							if (page == 1) {
								menu.setDataUpdated();
							}
							menu.setPage(page);
							if (page == 1 && menuList.size() < 6) {
								pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

							saveMenu(menu);

						} else {
							// 数据加载错误，显示错误
							if (menuList.size() == 0) {
								showToast(getString(R.string.data_load_fail));
								reloadIcon.setVisibility(View.VISIBLE);
							} else {
								showToast(getString(R.string.pull_load_more_no_data));
								pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}
				}
			});

		} else {
			// Without a network the reload icon appears only if nothing is displayed yet; existing
			// items stay visible.
			if (menu.getChildren() == null || menuList.size() == 0) {
				reloadIcon.setVisibility(View.VISIBLE);
			}
			showMessageDialog((Object) R.string.dialog_error_no_network, (Object) null);
		}
	}

	@Override
	protected void onExit() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterParent, View view, int position,
			long resultId) {
		Intent intent = new Intent(StockMarketGreatListActivity.this,
				StockMarketCommonListActivity.class);
		// The grid position indexes menuList directly, and the tapped child menu goes to the list
		// screen together with a fixed category label.
		intent.putExtra("menu", menuList.get(position));
		intent.putExtra("catname", "名家");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.click_reload:
				loadPage(menu.getUrl(), 1);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {

		// Saving on exit keeps the latest page and update time for the cache lookup in initData.
		saveMenu(menu);

		super.onDestroy();
	}

	class GreatAdapter extends BaseAdapter {

		public GreatAdapter() {
		}

		@Override
		public int getCount() {
			return menuList == null ? 0 : menuList.size();
		}

		@Override
		public Object getItem(int position) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled through a holder stored in the row's tag, so each row layout is
			// inflated only once.
			GreatViewHolder holder;
			if (convertView == null) {
				holder = new GreatViewHolder();
				convertView = LayoutInflater.from(StockMarketGreatListActivity.this).inflate(
						R.layout.item_great_grid, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.great_icon);
				holder.title = (TextView) convertView.findViewById(R.id.great_tx);
				holder.verticalDivider = convertView.findViewById(R.id.great_item_vertical);
				holder.horizontalDivider = convertView
						.findViewById(R.id.great_item_horizontal);
				convertView.setTag(holder);
			} else {
				holder = (GreatViewHolder) convertView.getTag();
			}

			// In the two-column grid, odd positions are in the right column; for example, position
			// 3 hides the vertical divider that separates it from the left cell.
			if (position % 2 == 1) {
				holder.verticalDivider.setVisibility(View.GONE);
			} else {
				holder.verticalDivider.setVisibility(View.VISIBLE);
			}

			// 根据默认模式设置各颜色
			convertView.setBackgroundResource(app.isNightStyle() ? R.drawable.article_list_item_selector_night
					: R.drawable.article_list_item_selector);
			holder.verticalDivider.setBackgroundColor(getResources().getColor(
					app.isNightStyle() ? R.color.article_listview_divider_color_night
							: R.color.great_grid_line));
			holder.horizontalDivider.setBackgroundColor(getResources().getColor(
					app.isNightStyle() ? R.color.article_listview_divider_color_night
							: R.color.great_grid_line));

			Menu m = menuList.get(position);
			imageLoader.displayImage(m.getIconUrl(), holder.icon, options);
			holder.title.setText(m.getName());
			holder.title.setTextColor(getResources().getColor(
					app.isNightStyle() ? R.color.user_setting_item_title_night : R.color.user_setting_item_title_day));

			return convertView;
		}

	}

	class GreatViewHolder {

		ImageView icon;

		TextView title;

		View verticalDivider;

		View horizontalDivider;
	}
}
