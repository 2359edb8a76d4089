/*
 * Shows the digital newspaper issues as a two-column grid grouped under month headers, with a date
 * banner pinned above the grid that is pushed up by the next month's header as the list scrolls.
 * Cached issues from NewspaperStore are shown first, then a network list refresh replaces them,
 * and the parsed list is saved back to the store on a background task. Tapping an issue opens
 * NewspaperDayilyActivity and registers this fragment as its load listener, so the returned issue
 * replaces the tapped entry. A top-bar button slides a lazily inflated calendar over the grid, and
 * list taps are ignored while it is open.
 */
package com.qualaza.epaper.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.haibin.calendarview.CalendarView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BaseFragmentActivity;
import com.qualaza.epaper.activity.MainActivity;
import com.qualaza.epaper.activity.NewspaperDayilyActivity;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.DensityUtil;
import unnamed.DialogListeners;
import unnamed.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.HttpClient;
import org.apache.http.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.NewspaperStore;
import unnamed.PermissionUtil;
import unnamed.PrefsManager;
import unnamed.ToastUtil;

/**
 * 数字报Fragment
 */
public class FragmentDigitalnewspaper extends BaseFragment
		implements View.OnClickListener, NewspaperDayilyActivity.OnNewspaperLoadListener {
	/**
	 * Name reported to StatService on page start and end, and returned by getFragmentName.
	 */
	public static final String PAGE_NAME = "FragmentDigitalnewspaper";
	/**
	 * The grid uses SPAN_COUNT - 1 columns, so issues sit two per row and headers span the whole
	 * row.
	 */
	public static final int SPAN_COUNT = 3;

	/**
	 * 刷新回调接口
	 */
	public interface RefreshCallback {
		/**
		 * 刷新完成后调用
		 */
		public void onRefreshDone();
	}

	/**
	 * Shared by every cover load: disk cache only, no memory cache, downsampled by integer factors
	 * and decoded as RGB_565, with placeholder drawables while loading and on failure.
	 */
	private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.default_thumb_large)
			.showImageOnFail(R.drawable.default_thumb_special).cacheInMemory(false).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built once in onCreate and set on every cover image, so all covers share one size.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;
	/**
	 * Backing list of the adapter: month header entries interleaved with issue entries, rebuilt in
	 * place by populateList so the adapter keeps the same list object.
	 */
	private List<Newspaper> newspapers = new ArrayList<>();
	/**
	 * Dates of issues seen as read on the first fill, used on later fills to restore the read
	 * flag; onNewspaperLoaded also appends the date of each issue returned from the daily view.
	 */
	private List<String> readNewspaperIds = new ArrayList<>();
	/**
	 * 上次选中的item
	 */
	int selectedIndex = -1;
	/**
	 * Passed to NewspaperDayilyActivity as the "menulist" extra when an issue is opened.
	 */
	private MenuList menuList;

	LinearLayout topBar;
	private View topBarDivider;
	private ImageView leftButton;
	private TextView titleView;
	private ImageView rightButton;
	private TextView dateBanner;
	private View rootView;
	private XRecyclerView recyclerView;
	private FrameLayout listContainer;
	private boolean nightMode = false;
	private String theme;
	private MultiItemTypeAdapter adapter;

	/**
	 * 日历布局
	 */
	private ConstraintLayout calendarLayout;
	/**
	 * 日历布局是否展开
	 */
	private boolean calendarShown;
	/**
	 * 日历View
	 */
	private CalendarView calendarView;
	/**
	 * 选择的月份
	 */
	private TextView monthDayText;
	/**
	 * 选择的年份
	 */
	private TextView yearText;
	/**
	 * Year shown on the calendar header, kept in step by the select, month-change and year-change
	 * listeners and used to open the year picker.
	 */
	private int selectedYear;

	/**
	 * Used for toasts in refreshList.
	 */
	private BaseFragmentActivity activity;

	/**
	 * 新建一个FragmentDigitalnewspaper
	 * 
	 * @param menulist
	 * @return 新的FragmentDigitalnewspaper
	 */
	public static FragmentDigitalnewspaper newInstance(MenuList menulist) {
		FragmentDigitalnewspaper f = new FragmentDigitalnewspaper();
		// The menu list is set on the field directly rather than through fragment arguments.
		f.menuList = menulist;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cover size is 41% of the screen width with a 291:228 width-to-height ratio; on a
		// 1080-pixel-wide screen the width is 442 and the height 442 * 228 / 291 = 346 after
		// integer division.
		int itemWidth = (int) (DensityUtil.getScreenWidth(getActivity()) * 0.41);
		int itemHeight = itemWidth * 228 / 291;
		itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

		activity = (BaseFragmentActivity) getActivity();

		headerMargin = DensityUtil.dip2px(getContext(), 10);
		// Half the screen width minus 20 dp minus one cover, halved; with 1080 pixels and 20 dp
		// converting to 60 pixels this gives (540 - 60 - 442) / 2 = 19.
		sidePadding = (DensityUtil.getScreenWidth(getActivity()) / 2 - DensityUtil.dip2px(getContext(), 20) - itemWidth)
				/ 2;

		// Theme name decides the top-bar colors; "blue" gets a white bar with a divider in day
		// mode.
		theme = ((MyApplication) getContext().getApplicationContext())
				.getThemeName();
	}

	/**
	 * Shows the locally stored issues at once, then asks the network for a new list when nothing
	 * is stored or when the store's latest date differs from the first stored issue's date.
	 */
	private void loadCachedNewspapers() {
		List<Newspaper> items = NewspaperStore.getInstance(getContext()).getNewspapers();
		if (items != null && items.size() > 0) {
			populateList(items);
			adapter.notifyDataSetChanged();
			updateBannerText();
			String firstLocalNewspaperId = NewspaperStore.getInstance(getContext()).getLatestDate();
			// The first item is the newest issue, so a mismatch with the store's latest date means
			// the stored list is behind.
			if (!firstLocalNewspaperId.equals(items.get(0).getDate())) {
				refreshList(null);
			}
		} else {
			refreshList(null);
		}
	}

	/**
	 * 填充报纸列表
	 * 
	 * @param newspapers
	 *            报纸列表
	 */
	private void populateList(List<Newspaper> newspapers) {
		// Empty or null input leaves the current list unchanged, so a failed parse never blanks
		// the grid.
		if (newspapers == null || newspapers.size() == 0) {
			return;
		}
		// An empty backing list marks the first fill, where read flags come from the incoming
		// items; a later fill instead resets each flag from readNewspaperIds.
		boolean localOnly = false;
		if (this.newspapers.size() > 0) {
			this.newspapers.clear();
			localOnly = true;
		}

		// A header is inserted before the first issue and again whenever the year-month changes,
		// each carrying the date of the first issue of its month. Two March issues and one
		// February issue become header, March, March, header, February.
		String firstDate = newspapers.get(0).getDate();
		Newspaper header = new Newspaper();
		header.setDate(firstDate);
		header.setHeader(true);
		this.newspapers.add(header);
		String lastMonth = header.getYearAndMonth();

		for (Newspaper newspaper : newspapers) {
			String month = newspaper.getYearAndMonth();
			if (!month.equals(lastMonth)) {
				header = new Newspaper();
				header.setDate(newspaper.getDate());
				header.setHeader(true);
				this.newspapers.add(header);
				lastMonth = month;
			}
			if (!localOnly) {
				if (newspaper.isRead()) {
					readNewspaperIds.add(newspaper.getDate());
				}
			} else {
				newspaper.setRead(readNewspaperIds.contains(newspaper.getDate()));
			}
			this.newspapers.add(newspaper);
		}
		// Tells the grid which positions take a full row; header entries do, issues share a row
		// two at a time.
		recyclerView.setFullSpanListener(new XRecyclerView.FullSpanListener() {

			@Override
			public boolean isFullSpan(int adapterPosition) {
				return FragmentDigitalnewspaper.this.newspapers.get(adapterPosition) != null
						? FragmentDigitalnewspaper.this.newspapers.get(adapterPosition).isHeader()
						: false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, and initViews runs again on it each
		// time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_newspaper_layout, container, false);
		}
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		view.setBackgroundResource(nightMode ? R.color.night_bg
				: R.color.content_fragment_bg);

		topBar = (LinearLayout) view.findViewById(R.id.topbar);
		SkinManager.getInstance().injectSkin(topBar);

		topBarDivider = view.findViewById(R.id.top_bar_divider);
		topBarDivider
				.setVisibility(theme.equals("blue") ? View.VISIBLE : View.GONE);

		listContainer = (FrameLayout) view.findViewById(R.id.list_contanier);
		listContainer.setBackgroundResource(nightMode ? R.color.night_bg
				: R.color.content_fragment_bg);

		leftButton = (ImageView) view.findViewById(R.id.topbar_btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView) view.findViewById(R.id.topbar_btn_right);
		rightButton.setOnClickListener(this);

		titleView = (TextView) view.findViewById(R.id.topbar_title);
		titleView.setText(R.string.bottom_nav_tab_digital);

		dateBanner = (TextView) view.findViewById(R.id.date_banner);

		// Same top-bar styling as onNightModeChanged, applied here for the view's first display.
		if (app.isNightStyle()) {
			topBarDivider.setVisibility(View.GONE);
			topBar.setBackgroundColor(theme.equals("blue") ? ContextCompat.getColor(
					getContext(), R.color.night_bg) : Color.parseColor(app
					.getSkinAccent()));
			leftButton.setImageResource(R.drawable.top_right_refresh);
			titleView.setTextColor(ContextCompat.getColor(getContext(),
					R.color.white));
			rightButton.setImageResource(R.drawable.icon_top_right_date_night);
		} else {
			topBarDivider
					.setVisibility(theme.equals("blue") ? View.VISIBLE : View.GONE);
			topBar.setBackgroundColor(theme.equals("blue") ? Color.WHITE
					: Color.parseColor(app.getSkinAccent()));
			leftButton.setImageResource(theme.equals("blue") ? R.drawable.top_right_refresh_dark
					: R.drawable.top_right_refresh);
			titleView.setTextColor(ContextCompat.getColor(getContext(),
					theme.equals("blue") ? R.color.top_bar_black
							: R.color.white));
			rightButton.setImageResource(R.drawable.icon_top_right_date);
		}

		recyclerView = (XRecyclerView) view.findViewById(R.id.newspaper_recyclerview);
		final GridLayoutManager layoutManager = new GridLayoutManager(
				getContext(), SPAN_COUNT - 1);
		recyclerView.setLayoutManager(layoutManager);

		// Two delegates split the list by isHeader, so each entry maps to exactly one layout.
		adapter = new MultiItemTypeAdapter(getContext(), newspapers);
		adapter.addItemViewDelegate(new HeaderItemDelegate());
		adapter.addItemViewDelegate(new ContentItemDelegate());
		recyclerView.setAdapter(adapter);
		// Pulling down triggers refreshList; loading more at the bottom is turned off.
		recyclerView.setPullRefreshEnabled(true);
		recyclerView.setLoadingMoreEnabled(false);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				refreshList(null);
			}

			@Override
			public void onLoadMore() {

			}
		});
		recyclerView
				.setOnRefreshListener(new XRecyclerView.OnRefreshListener() {
					@Override
					public void onPullStart() {
						// The date banner is hidden only while the top of the list is being
						// pulled, so it does not overlap the refresh header.
						if (layoutManager.findFirstVisibleItemPosition() == 0) {
							dateBanner
									.setVisibility(View.GONE);
						}

					}

					@Override
					public void onRelease() {
					}

					@Override
					public void onHeaderHide(int bottom) {
						// Shows the banner again after a delay equal to the reported bottom value,
						// taken as milliseconds.
						dateBanner
								.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												dateBanner
														.setVisibility(View.VISIBLE);
											}
										}, bottom);
					}
				});

		adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view,
					RecyclerView.ViewHolder holder, int position) {
				// Taps while the calendar is open are ignored.
				if (!calendarShown) {
					// Adapter positions here are one ahead of the backing list, so position - 1 is
					// the list index; header taps do nothing.
					Newspaper newspaper = newspapers.get(position - 1);
					if (!newspaper.isHeader()) {
						// Saved so onNewspaperLoaded can replace this same entry when the daily
						// view reports back.
						selectedIndex = position - 1;
						openDailyPaper(newspaper.getDate());
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view,
					RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newspapers != null && newspapers.size() > 0) {
					// Banner height is read here, after layout, and used by onScrolled to compute
					// how far the banner is pushed.
					bannerHeight = dateBanner.getHeight();

					int firstVisibleItem = layoutManager
							.findFirstVisibleItemPosition();
					// When scrolling stops on a row of another month than the one in the banner,
					// the banner jumps to the new first visible row and its text is updated at
					// once.
					if (currentIndex != firstVisibleItem
							&& !newspapers.get(currentIndex)
									.getYearAndMonth()
									.equals(newspapers.get(firstVisibleItem)
											.getYearAndMonth())) {
						currentIndex = firstVisibleItem;
						bannerPushed = false;
						updateBannerDate();
					}
					// Past the first two positions the banner is forced visible, undoing the hide
					// from onPullStart.
					if (firstVisibleItem > 1) {
						dateBanner.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (newspapers != null && newspapers.size() > 0) {
					// When the banner's entry is a header, the row after it is checked: once its
					// top is at or above the banner's bottom edge the banner moves up by the
					// overlap. With a banner height of 100 and a top of 40 the banner is set to y
					// = -60.
					if (newspapers.get(currentIndex).isHeader()) {
						View tempView = layoutManager
								.findViewByPosition(currentIndex + 1);
						if (tempView != null) {
							if (tempView.getTop() <= bannerHeight) {
								bannerPushed = true;
								dateBanner.setY(-(bannerHeight - tempView
										.getTop()));
							}
						} else {
							dateBanner.setY(0);
						}
					}
					// Same push check one row further down, so the next month's header slides the
					// current banner up as it arrives.
					if (newspapers.get(currentIndex + 1).isHeader()) {
						View tempView = layoutManager
								.findViewByPosition(currentIndex + 2);
						if (tempView != null) {
							if (tempView.getTop() <= bannerHeight) {
								bannerPushed = true;
								dateBanner.setY(-(bannerHeight - tempView
										.getTop()));
								Log.i("mytag",
										"dateBanner.setY()=="
												+ -(bannerHeight - tempView
														.getTop()));
							}
						} else {
							dateBanner.setY(0);
						}
					}
					// Once the banner has moved up by its whole height it is reset to y = 0 with
					// the new month's text.
					if (dateBanner.getY() <= -bannerHeight) {
						updateBannerDate();
						bannerPushed = false;
					}
					// Outside a push, the banner follows the first visible row so its month text
					// stays current.
					if (currentIndex != layoutManager
							.findFirstVisibleItemPosition() && !bannerPushed) {
						currentIndex = layoutManager
								.findFirstVisibleItemPosition();
						bannerPushed = false;
						updateBannerDate();
					}
				}
			}
		});

		// Called last because it touches the banner, grid and container found above.
		updateNightMode();
	}

	/**
	 * 顶部日期banner高度
	 */
	private int bannerHeight;
	/**
	 * 是否正在被顶上去
	 */
	private boolean bannerPushed;
	/**
	 * 当前顶在最上面的Header index；
	 */
	private int currentIndex = 0;
	/**
	 * Header的顶部margin
	 */
	int headerMargin;
	/**
	 * RecyclerView的居中比例居左的偏移量
	 */
	int sidePadding;

	/**
	 * 更新顶部日期显示
	 */
	private void updateBannerDate() {
		// Resets any push offset before changing the text, so the new month's text always appears
		// in place.
		dateBanner.setY(0);
		if (currentIndex >= 0) {
			Newspaper newspaper = newspapers.get(currentIndex);
			if (newspaper != null) {
				dateBanner.setText(newspaper.getYearAndMonth());
			}
		}
	}

	/**
	 * Binds header entries to the month header layout; the matching isHeader check in
	 * ContentItemDelegate keeps the two view types apart.
	 */
	class HeaderItemDelegate implements ItemViewDelegate<Newspaper> {

		private HeaderItemDelegate() {
		}

		@Override
		public int getItemViewLayoutId() {
			return R.layout.item_newspaper_header_layout;
		}

		@Override
		public boolean isForViewType(Newspaper item, int position) {
			return item.isHeader();
		}

		@Override
		public void convert(ViewHolder holder, Newspaper item, int position) {
			TextView header = (TextView) holder.getConvertView();
			// Position 1 is treated as the first row and gets no top margin; every later header
			// gets headerMargin above it.
			if (position - 1 == 0) {
				((RecyclerView.LayoutParams) header.getLayoutParams()).setMargins(0, 0, 0,
						0);
			} else {
				((RecyclerView.LayoutParams) header.getLayoutParams()).setMargins(0,
						headerMargin, 0, 0);
			}
			header.setBackgroundResource(nightMode ? R.color.epaper_container_bg_night
					: R.color.epaper_container_bg);
			holder.setText(R.id.banner_date, item.getYearAndMonth());
		}
	}

	/**
	 * Binds issue entries: the cover image, background for the current mode and the month-and-day
	 * label.
	 */
	class ContentItemDelegate implements ItemViewDelegate<Newspaper> {

		private ContentItemDelegate() {
		}

		@Override
		public int getItemViewLayoutId() {
			return R.layout.item_newspaper_content_layout;
		}

		@Override
		public boolean isForViewType(Newspaper item, int position) {
			return !item.isHeader();
		}

		@Override
		public void convert(ViewHolder holder, Newspaper item, int position) {
			LinearLayout container = (LinearLayout) holder.getConvertView();
			container.setBackgroundResource(nightMode ? R.color.epaper_container_bg_night
					: R.color.epaper_container_bg);

			ImageView image = (ImageView) holder.getView(R.id.item_cover);
			image.setLayoutParams(itemLayoutParams);
			// Read issues load their cover URL, unread ones show a fixed default cover for the
			// current mode.
			if (item.isRead()) {// 已读
				String url = null;
				// A null, empty or literal "null" cover URL falls back to a URL template built
				// from the date.
				if (item.getCoverUrl() != null && !"".equals(item.getCoverUrl())
						&& !"null".equals(item.getCoverUrl())) {
					url = item.getCoverUrl();
				} else {
					// The template's date placeholder is replaced by the issue date without
					// dashes, so "2018-03-02" is inserted as "20180302".
					url = "https://res.newspaper.example/download/ipadPaper/newsDate/01_340_half-0.png".replace(
							"newsDate", item.getDate().replace("-", ""));
				}
				imageLoader.displayImage(url, image, displayOptions);
			} else {// 未读
				image.setImageResource(nightMode ? R.drawable.default_cover_night
						: R.drawable.default_cover);
			}
			holder.setText(R.id.item_date, item.getMonthAndDay());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the views exist, since loading the cache updates the adapter and banner.
		loadCachedNewspapers();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts only when the WRITE_SETTINGS permission is not held; onPause ends
		// it under the same test so the calls stay paired.
		if (!PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
			StatService.onPageStart(getContext(), getFragmentName());
		}
		// Each resume may refresh the list when the last scheduled refresh is old enough.
		refreshIfStale();
	}

	private void refreshIfStale() {
		// Refreshes when at least 12,000,000 ms (200 minutes) have passed since the time saved
		// under "newspaperupdate", then stores the current time. A missing value refreshes on
		// first resume if getLong returns 0 for it.
		if ((System.currentTimeMillis() - PrefsManager.getInstance(getActivity())
				.getLong("newspaperupdate")) >= 12000000) {
			refreshList(null);
			PrefsManager.getInstance(app).putLong("newspaperupdate",
					System.currentTimeMillis());
		}
	}

	private void updateNightMode() {
		// Acts only when the app's night flag differs from the fragment's, so repeated calls are
		// cheap; nightMode starts false, so a fragment created in night mode updates on its first
		// call.
		if (nightMode != app.isNightStyle()) {
			nightMode = app.isNightStyle();

			dateBanner
					.setBackgroundResource(nightMode ? R.color.epaper_container_bg_night
							: R.color.epaper_container_bg);

			rootView.setBackgroundResource(nightMode ? R.color.night_bg
					: R.color.content_fragment_bg);
			recyclerView.setBackgroundResource(nightMode ? R.color.night_bg
					: R.color.content_fragment_bg);
			listContainer
					.setBackgroundResource(nightMode ? R.color.night_bg
							: R.color.content_fragment_bg);
			// Rebinding all rows lets both delegates pick up the new background and default cover.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onNightModeChanged(boolean reset) {
		// Updates the list colors first, then restyles the top bar for the new mode and current
		// theme.
		updateNightMode();
		if (app.isNightStyle()) {
			topBarDivider.setVisibility(View.GONE);
			topBar.setBackgroundColor(theme.equals("blue") ? ContextCompat.getColor(
					getContext(), R.color.night_bg) : Color.parseColor(app
					.getSkinAccent()));
			leftButton.setImageResource(R.drawable.top_right_refresh);
			titleView.setTextColor(ContextCompat.getColor(getContext(),
					R.color.white));
			rightButton.setImageResource(R.drawable.icon_top_right_date_night);

		} else {
			topBarDivider
					.setVisibility(theme.equals("blue") ? View.VISIBLE : View.GONE);
			topBar.setBackgroundColor(theme.equals("blue") ? Color.WHITE
					: Color.parseColor(app.getSkinAccent()));
			leftButton.setImageResource(theme.equals("blue") ? R.drawable.top_right_refresh_dark
					: R.drawable.top_right_refresh);
			titleView.setTextColor(ContextCompat.getColor(getContext(),
					theme.equals("blue") ? R.color.top_bar_black
							: R.color.white));
			rightButton.setImageResource(R.drawable.icon_top_right_date);
		}
	}

	@Override
	protected void onSkinNameChanged(String theme) {
		// The new theme name is stored before restyling, so later rebuilds of the view use it;
		// unlike onNightModeChanged, the right button icon is left as it was.
		this.theme = theme;
		updateNightMode();
		if (app.isNightStyle()) {
			topBarDivider.setVisibility(View.GONE);
			topBar.setBackgroundColor(theme.equals("blue") ? ContextCompat.getColor(
					getContext(), R.color.night_bg) : Color.parseColor(app
					.getSkinAccent()));
			leftButton.setImageResource(R.drawable.top_right_refresh);
			titleView.setTextColor(ContextCompat.getColor(getContext(),
					R.color.white));
		} else {
			topBarDivider
					.setVisibility(theme.equals("blue") ? View.VISIBLE : View.GONE);
			topBar.setBackgroundColor(theme.equals("blue") ? Color.WHITE
					: Color.parseColor(app.getSkinAccent()));
			leftButton.setImageResource(theme.equals("blue") ? R.drawable.top_right_refresh_dark
					: R.drawable.top_right_refresh);
			titleView.setTextColor(ContextCompat.getColor(getContext(),
					theme.equals("blue") ? R.color.top_bar_black
							: R.color.white));
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onNewspaperLoaded(Newspaper newspaper) {
		// The returned issue replaces the tapped entry at the same list index and its date is
		// recorded as read; the adapter is notified at index + 1 because its positions are one
		// ahead of the list.
		newspapers.remove(selectedIndex);
		newspapers.add(selectedIndex, newspaper);
		readNewspaperIds.add(newspaper.getDate());
		adapter.notifyItemChanged(selectedIndex + 1);
	}

	private void openDailyPaper(String date) {
		// Passes the issue date and menu list, then registers this fragment so the daily view can
		// report the issue it loaded.
		Intent intent = new Intent(context, NewspaperDayilyActivity.class);
		intent.putExtra("newspaper_date", date);
		intent.putExtra("menulist", menuList);
		startActivity(intent);
		NewspaperDayilyActivity.setOnNewspaperLoadListener(this);
	}

	/**
	 * Shows a confirm dialog; only the button with index 0 deletes the issue at the given
	 * position.
	 */
	private void confirmDelete(final int resId, final String date) {
		DialogUtil.showDialog(getActivity(), false, "提示",
				R.string.dialog_msg_clear_newspaper,
				R.string.dialog_btn_confirm, R.string.dialog_btn_cancel,
				new DialogListeners.OnButtonClickListener() {

					@Override
					public void onButtonClick(Context context,
							Dialog dialog, int index) {
						switch (index) {
							case 0 :
								deleteNewspaper(resId, date);
								break;
							default :
								break;
						}
					}
				});
	}

	private void deleteNewspaper(int position, String date) {
		// Only a successful cache removal clears the downloaded flag in the store and on the list
		// entry, then rebinds all rows.
		if (AppCache.getInstance().removeNewspaper(date)) {
			NewspaperStore.getInstance(context).setDownloaded(date, false);
			ToastUtil.show(context, "删除成功");
			newspapers.get(position).setDownloaded(false);
			adapter.notifyDataSetChanged();
		} else {
			ToastUtil.show(context, "删除失败");
		}
	}

	/**
	 * With no network, the callback and the pull-refresh indicator are finished at once. Otherwise
	 * the list is fetched, onFinish ends the indicator after either outcome and a non-empty body
	 * goes to parseAndShow.
	 */
	public void refreshList(final RefreshCallback callback) {
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			activity.showToast(getString(R.string.dialog_error_no_network));
			if (callback != null) {
				callback.onRefreshDone();
			}
			recyclerView.refreshComplete();
		} else {
			HttpClient.get("https://res.newspaper.example/json/ipadPaper/paperList_mobile.json", null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFinish() {
							if (callback != null) {
								callback.onRefreshDone();
							}
							recyclerView.refreshComplete();
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody, Throwable e) {
							if (callback != null) {
								callback.onRefreshDone();
							}

							activity.showToast(
									getString(R.string.dialog_msg_refresh_fail));
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers,
								byte[] responseBody) {
							closeProgressDialog();
							// The body is decoded with the platform default charset.
							String content = new String(responseBody);
							if (callback != null) {
								callback.onRefreshDone();
							}
							if (content != null && content.length() > 0) {
								parseAndShow(content);
							} else {
								activity.showToast(
										getString(R.string.dialog_msg_refresh_fail));
							}
						}
					});
		}
	}

	/**
	 * 解析数据并显示列表
	 * 
	 * @param content
	 */
	private void parseAndShow(String content) {
		// Issues are parsed against the store's latest date; an empty result leaves the grid as it
		// is.
		if (content == null || content.length() <= 0) {
			return;
		}
		String firstLocalNewspaperId = NewspaperStore.getInstance(
				getActivity()).getLatestDate();
		List<Newspaper> newspapers = JsonParser.parseNewspapers(content,
				firstLocalNewspaperId);
		if (newspapers == null || newspapers.size() == 0) {
			return;
		}
		// The shown list is rebuilt and the banner reset to the newest month before anything else
		// reacts to the data.
		populateList(newspapers);
		adapter.notifyDataSetChanged();
		updateBannerText();
		if (newspapers != null && newspapers.size() > 0) {
			// A newest issue that differs from the stored latest date sets the app's ad-shown flag
			// and refreshes the badge in MainActivity, which this cast requires as the host.
			if (!newspapers.get(0).getDate()
					.equals(firstLocalNewspaperId)) {
				app.setAdShown(true);
				((MainActivity) getActivity()).refreshMineBadge();
			}
		}
		if (newspapers != null && newspapers.size() > 0) {
			// The parsed list is saved to NewspaperStore off the main thread; saveNewspapers
			// always reports true.
			new AsyncTask<List<Newspaper>, Void, Boolean>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected Boolean doInBackground(
						List<Newspaper>... items) {
					return saveNewspapers(items);
				}

				@Override
				protected void onPostExecute(Boolean success) {
					onSaved(success);
				}

				protected Boolean saveNewspapers(
						List<Newspaper>... items) {
					NewspaperStore.getInstance(
							getActivity()).saveNewspapers(items[0]);
					return true;
				}

				protected void onSaved(Boolean success) {
					if (success) {

					}
				}

			}.execute(newspapers);
		}
	}

	/**
	 * Shows the month of the first entry, a header after populateList, matching the top of the
	 * grid.
	 */
	private void updateBannerText() {
		if (newspapers.size() > 0) {
			dateBanner.setText(newspapers.get(0).getYearAndMonth());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
			StatService.onPageEnd(getContext(), getFragmentName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbar_btn_left : {
				// Spins the refresh icon one full turn counterclockwise over 800 ms at constant
				// speed while the list refreshes.
				ObjectAnimator animator = ObjectAnimator.ofFloat(leftButton, "Rotation",
						0, -360);
				animator.setDuration(800);
				animator.setInterpolator(new LinearInterpolator());
				animator.start();
				refreshList(null);
			}
				break;
			case R.id.topbar_btn_right :
				toggleCalendar();
				break;
			default :
				break;
		}
	}

	private void toggleCalendar() {
		// The stub is found only before its first inflate, so the calendar is set up once and
		// later calls just replay the slide-in.
		ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_calendar);
		if (viewStub != null) {
			viewStub.inflate();
			calendarLayout = (ConstraintLayout) rootView.findViewById(R.id.calendar_layout);
			calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
			monthDayText = (TextView) rootView.findViewById(R.id.current_month_day);
			yearText = (TextView) rootView.findViewById(R.id.current_year);
			// Selectable dates run from 1 January 2015 to today; Calendar.MONTH counts from zero,
			// hence the + 1.
			calendarView.setRange(2015, 1, 1,
					Calendar.getInstance().get(Calendar.YEAR),
					Calendar.getInstance().get(Calendar.MONTH) + 1,
					Calendar.getInstance().get(Calendar.DATE));

			// Marks every day 1 to 31 of each month from 2015 through 2018 with the same scheme
			// color, 4 * 12 * 31 = 1488 keys, each keyed by the day's toString.
			Map<String, com.haibin.calendarview.Calendar> markMap = new HashMap<>();
			for (int i = 2015; i < 2019; i++) {
				for (int j = 1; j <= 12; j++) {
					for (int k = 1; k <= 31; k++) {
						markMap.put(createCalendarDay(i, j, k, 0xff40db25, "")
								.toString(), createCalendarDay(i, j, k, 0xff40db25, ""));
					}
				}
			}
			calendarView.setSchemeDate(markMap);
			selectedYear = calendarView.getCurYear();

			calendarView.scrollToCurrent();

			// The year picker fills the screen height minus 52 dp.
			calendarView.setYearViewHeight(
					screenHeight - DensityUtil.dip2px(getContext(), 52));

			calendarView.setOnCalendarSelectListener(
					new CalendarView.OnCalendarSelectListener() {
						@Override
						public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
							// Dates outside the set range show a toast saying no digital paper
							// exists for that date.
							ToastUtil.show(getContext(), "当前日期未更新数字报", Toast.LENGTH_SHORT);
						}

						@Override
						public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
							selectedYear = calendar.getYear();
							yearText.setVisibility(View.VISIBLE);
							yearText.setText(String.valueOf(selectedYear));
							monthDayText.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
						}
					});
			calendarView
					.setOnMonthChangeListener(
							new CalendarView.OnMonthChangeListener() {
						@Override
						public void onMonthChange(int year, int month) {
							selectedYear = year;
							yearText.setVisibility(View.VISIBLE);
							yearText.setText(String.valueOf(year));
							// The day keeps that of the selected date while the month label
							// follows the page shown.
							monthDayText.setText(month + "月" +
									calendarView.getSelectedCalendar().getDay() + "日");
						}
					});
			calendarView
					.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
						@Override
						public void onYearChange(int year) {
							selectedYear = year;
							monthDayText.setText(String.valueOf(year));
						}
					});
			// Tapping either the date or the year label opens the year picker at selectedYear and
			// shows the year in the date label.
			monthDayText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarView.showYearSelectLayout(selectedYear);
					yearText.setVisibility(View.GONE);
					monthDayText.setText(String.valueOf(selectedYear));
				}
			});
			yearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarView.showYearSelectLayout(selectedYear);
					yearText.setVisibility(View.GONE);
					monthDayText.setText(String.valueOf(selectedYear));
				}
			});
		}
		// Slides the calendar down from one root-view height above into place over 300 ms;
		// calendarShown turns true only when the slide ends, so list taps still work during it.
		ObjectAnimator animator = ObjectAnimator.ofFloat(calendarLayout,
				"translationY", -rootView.getHeight(), 0);
		animator.setDuration(300);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				calendarLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				calendarShown = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.start();
	}

	/**
	 * Builds a calendar day with the given scheme color and text; toggleCalendar calls it twice
	 * per day, once for the map key and once for the value.
	 */
	private com.haibin.calendarview.Calendar createCalendarDay(int year, int month, int day, int color,
			String text) {
		com.haibin.calendarview.Calendar cn = new com.haibin.calendarview.Calendar();
		cn.setYear(year);
		cn.setMonth(month);
		cn.setDay(day);
		cn.setSchemeColor(color);
		cn.setScheme(text);
		return cn;
	}

	/**
	 * Does nothing before the calendar is first inflated; otherwise slides it up out of view and,
	 * once the slide ends, makes it invisible and lets list taps through again.
	 */
	public void hideCalendar() {
		if (calendarLayout != null) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(calendarLayout,
					"translationY", 0, -rootView.getHeight());
			animator.setDuration(300);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					calendarShown = false;
					calendarLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
		}
	}

	/**
	 * Reports the calendar as open only after its slide-in has ended and until its slide-out has
	 * ended.
	 */
	public boolean isCalendarShown() {
		return calendarShown;
	}

	@Override
	public String getFragmentName() {
		return PAGE_NAME;
	}
}
