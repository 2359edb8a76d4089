/*
 * Supplies the pages of a horizontal pager, one per Menu in menuList: the INDEX entry becomes a
 * pull-to-refresh scroll page whose rows are built by hand from a HomeData object, and every other
 * entry becomes a pull-to-refresh list backed by CommonArticleListAdapter. On construction, cached
 * Menu objects and the cached HomeData are read from files and their read marks are applied, so
 * pages can show old data before any network call. A page whose cache is absent or stale fetches
 * from its menu link, and the home fetch chains an ad request whose finish handler clears the
 * loading flag and redraws. Taps mark articles read, persist the read list and pass the article to
 * the CenterFragmentListener. The home widgets and LayoutParams are adapter fields set by
 * instantiateHomeView and read by later callbacks, so displayHomeData needs that view built first.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.listener.LeftMenuListener;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.HomeData;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.thread.SaveDataThread;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PositionBar1;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.qualaza.epaper.widget.PullToRefreshListView.MyListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * viewpager数据适配器，显示首页和各个栏目的列表信息
 */
public class CenterPagerAdapter extends PagerAdapter implements
		OnClickListener, OnItemClickListener {
	/**
	 * Used for inflation, resources, toasts, device metrics and network checks across the adapter.
	 */
	private Context context;
	/**
	 * One page per entry; the Menu objects are also the live store for each column's articles,
	 * page number, loading flag and read list.
	 */
	private List<Menu> menuList;
	private ImageLoader imageLoader;
	private CenterFragmentListener centerFragmentListener;
	/**
	 * Receives the jump to a column when a category label or the category button is tapped; it
	 * must be set before such a tap.
	 */
	private LeftMenuListener leftMenuListener;
	// 首页控件
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * The home-page widgets live in fields so the network callbacks and displayHomeData can reach
	 * them after instantiateHomeView returns.
	 */
	private LinearLayout mainLayout, photoTitleLayout, floatLayout;
	private FrameLayout topPhotoLayout;
	private ViewPager viewPager;
	private TextView photoTitle;
	private PositionBar1 positionBar;
	private Button categoryBt;
	private ViewFlipper flipper;
	// 首页数据
	private HomeData homeData;
	/**
	 * Counts used to turn a row's index within its section into its index in
	 * homeData.getCommonArticleList(), with top photos first, then headlines, then news.
	 */
	private int topPhotoNewsCount, headlineNewsCount;

	// LayoutParams
	private LinearLayout.LayoutParams adParams, topPhotoItemParams,
			photoParams, specialParams;
	/**
	 * Sized once per home-view build from the screen width; displayHomeData and MyPagerAdapter
	 * reuse them.
	 */
	private FrameLayout.LayoutParams topPhotoLayoutParams, videoThumbParams;

	/**
	 * Shared by every image load here: the target view is cleared before loading, images are
	 * cached in memory and on disc, and they are downsampled by whole-number factors.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();

	/**
	 * Cache loading runs only for a non-empty list; with an empty or null list, getCount returns 0
	 * and no page is built.
	 */
	public CenterPagerAdapter(Context context, ImageLoader imageLoader,
			List<Menu> menuList) {
		this.context = context;
		this.menuList = menuList;
		this.imageLoader = imageLoader;
		if (menuList != null && menuList.size() > 0) {
			initCacheData();
		}
	}

	/**
	 * Picks the layout by the menu type at this index, and attaches the result to the container at
	 * full width and height.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view;

		// Only the INDEX menu uses the home layout; every other type, including SPECIAL and LINK,
		// gets the article list layout.
		if (menuList.get(position).getType() == MenuType.INDEX) {
			view = instantiateHomeView(position);
		} else {
			// Inflated with the container as parent only to get layout params; attaching happens
			// at the end of this method.
			view = LayoutInflater.from(context).inflate(
					R.layout.common_listview_in_viewpager, container, false);
			final PullToRefreshListView listView = (PullToRefreshListView) view
					.findViewById(R.id.listView);
			// Turned on first, then switched off below if there is no cache or the cached page is
			// short.
			listView.setPullLoadMoreEnable(true);
			// The captured page index is the outer position; the inner position1 is the row tapped
			// within the list.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position1, long id) {
					TextView titleTextView = (TextView) view
							.findViewById(R.id.titleView);
					if (titleTextView != null) {
						titleTextView.setTextColor(context.getResources()
								.getColor(R.color.news_desc_color));
					}
					// Subtracts one from the row index because the list is wrapped in a
					// HeaderViewListAdapter, so row 0 is a header; the same offset picks the
					// article shown and marked read below.
					MyApplication.getInstance().setArticleList(
							menuList.get(position).getArticleList(),
							position1 - 1);
					centerFragmentListener.showArticle(menuList.get(position)
							.getArticleList().get(position1 - 1),
							menuList.get(position).getName(), menuList
									.get(position).getColor());
					// Marks the model read so the adapter draws it grey on rebind, while the line
					// above recolors the visible row at once.
					menuList.get(position).getArticleList().get(position1 - 1)
							.setHasRead(true);
					String fileName = menuList.get(position).getArticleList()
							.get(position1 - 1).getFileName();
					// Articles without a file name cannot be recorded, so the persistent read list
					// is left alone for them.
					if (fileName != null && fileName.length() > 0) {
						saveRead(position, fileName);
					}
				}
			});

			// Read before any refresh is started, so staleness is judged on the cached update
			// time.
			boolean updateFlag = menuList.get(position).dataNeed2Update();

			// The adapter shares the Menu's article list object; when page 1 is reloaded,
			// displayData builds a new adapter around the new list instead.
			final BaseAdapter adapter = new CommonArticleListAdapter(context,
					menuList.get(position).getArticleList(), imageLoader,
					menuList.get(position).getColor(), menuList.get(position)
							.getBannerUrl(), null,
					menuList.get(position).getName(), menuList.get(position)
							.getImageAd(), menuList.get(position).getType());
			listView.setAdapter(adapter);

			// Pull-down always reloads page 1; pull-up asks for the page after the stored current
			// page, e.g. currentPage 3 requests page 4.
			listView.setMyListViewListener(new MyListViewListener() {

				@Override
				public void onRefresh() {
					getMenuDataFromServer(menuList.get(position).getLink(), 1,
							position, listView, adapter, menuList.get(position)
									.getType());
				}

				@Override
				public void onLoadMore() {
					getMenuDataFromServer(menuList.get(position).getLink(),
							menuList.get(position).getCurrentPage() + 1,
							position, listView, adapter, menuList.get(position)
									.getType());
				}

				@Override
				public void setUpdateTime() {
					listView.setRefreshTime(menuList.get(position)
							.getLastUpdateTimeStr());
				}
			});

			// A cached list shorter than 20 items is taken as complete, so loading more is
			// disabled; with no cache at all it is disabled until page 1 arrives.
			if (menuList.get(position).getArticleList() != null) {
				// 有缓存数据
				listView.setRefreshTime(menuList.get(position)
						.getLastUpdateTimeStr());
				if (menuList.get(position).getArticleList().size() < 20) {
					listView.setPullLoadMoreEnable(false);
				}
			} else {
				listView.setPullLoadMoreEnable(false);
			}

			// Starts the spinner and fetches page 1 when there is no cache or it is stale, so a
			// fresh cache is shown with no network call.
			if (menuList.get(position).getArticleList() == null || updateFlag) {
				// 没有缓存数据或者缓存数据过期
				listView.startRefresh();
				getMenuDataFromServer(menuList.get(position).getLink(), 1,
						position, listView, adapter, menuList.get(position)
								.getType());
			}
		}
		// The two -1 values are width and height, which equal MATCH_PARENT, so each page fills the
		// pager.
		container.addView(view, -1, -1);
		return view;
	}

	/**
	 * 初始化首页控件（LayoutParams、事件、数据显示等）
	 */
	private View instantiateHomeView(final int position) {
		// Inflated without a parent; instantiateItem attaches it. The field assignments below
		// replace any widgets from an earlier home page.
		View mView = LayoutInflater.from(context).inflate(R.layout.home_1, null);
		mainLayout = (LinearLayout) mView.findViewById(R.id.mainLayout);
		topPhotoLayout = (FrameLayout) mView.findViewById(R.id.topPhotoLayout);
		photoTitleLayout = (LinearLayout) mView
				.findViewById(R.id.photoTitleLayout);
		viewPager = (ViewPager) mView.findViewById(R.id.viewPager);
		photoTitle = (TextView) mView.findViewById(R.id.photoTitle);
		positionBar = (PositionBar1) mView.findViewById(R.id.positionBar);
		floatLayout = (LinearLayout) mView.findViewById(R.id.floatLayout);
		categoryBt = (Button) mView.findViewById(R.id.categoryBt);
		categoryBt.setOnClickListener(this);
		flipper = (ViewFlipper) mView.findViewById(R.id.flipper);
		// Starts cycling the floating messages; displayHomeData refills the flipper's children.
		flipper.startFlipping();
		flipper.setOnClickListener(this);

		// All heights below scale from a 640-pixel-wide design by the screen width, using integer
		// division.
		int width = Device.getDisplayWidth(context);
		
		// For a 720-pixel-wide screen: 720 * 96 / 640 = 108 pixels.
		int adHeight = width * 96 / 640;
		adParams = new LinearLayout.LayoutParams(width, adHeight);
		
		// For a 720-pixel-wide screen: 720 * 360 / 640 = 405 pixels; the slider and each of its
		// photos use this height.
		int viewPagerHeight = width * 360 / 640;
		topPhotoLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, viewPagerHeight);
		topPhotoItemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, viewPagerHeight);
		// For a 720-pixel-wide screen: 237600 / 640 truncates to 371 pixels.
		int videoThumbHeight = width * 330 / 640;
		videoThumbParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, videoThumbHeight);
		// For a 720-pixel-wide screen: 136800 / 640 truncates to 213 pixels.
		int photoThumbheight = width * 190 / 640;
		photoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				photoThumbheight);
		// Overwritten in displayHomeData, which sizes the column grid from its item count.
		int specialHeight = width * 175 / 640;
		specialParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, specialHeight);

		viewPager.setLayoutParams(topPhotoLayoutParams);

		mPullRefreshScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.pull_refresh_scrollview);
		// Lets the user keep scrolling the home page while a refresh is in progress.
		mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> arg0) {
						// Passes false because the library is already showing the refreshing state
						// after a user pull.
						getHomeDataFromServer(false, position);
					}
				});
		mPullRefreshScrollView
				.setOnPullEventListener(new OnPullEventListener<ScrollView>() {
					@Override
					public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
							State state, Mode direction) {
						// Refreshes the label each time the pull reaches the pull-to-refresh
						// state, so it shows the latest update time; with no home data it is
						// blank.
						if (state == State.PULL_TO_REFRESH) {
							String lastUpdateTime = "";
							if (homeData != null) {
								lastUpdateTime = "更新于："
										+ homeData.getLastUpdateTimeStr();
							}
							mPullRefreshScrollView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(lastUpdateTime);
						}
					}
				});

		// Cached data is drawn at once, before any network result.
		if (homeData != null) {
			displayHomeData();
		}
		// The fetch runs when there is no cache or it is stale, and shows the refreshing state
		// itself because the user did not pull.
		if (homeData == null || homeData.dataNeed2Update()) {
			getHomeDataFromServer(true, position);
		}

		return mView;
	}

	/**
	 * Fetches home JSON from the INDEX menu link, stores it through saveHomeData, then requests
	 * the ads; the page is redrawn only when the ad request finishes.
	 */
	private void getHomeDataFromServer(boolean autoRefresh, final int position) {
		// Without a network the refresh indicator is closed right away so a user pull does not
		// spin forever.
		if (!WebUtil.isConnected(context)) {
			PublicFunction.showMsg(context, "没有可用的网络连接");
			// Null-checked here only; the later branches assume instantiateHomeView has already
			// set the scroll view.
			if (mPullRefreshScrollView != null)
				mPullRefreshScrollView.onRefreshComplete();
			return;
		}

		// The loading flag is set in onStart and cleared after the follow-up ad request finishes,
		// or when the home request fails, so a second pull during either request is rejected.
		if (menuList.get(position).isLoadingData()) {
			PublicFunction.showMsg(context, "数据加载中，请稍候");
			return;
		}
		// Only the automatic first load triggers the spinner here; a user pull has already started
		// it.
		if (autoRefresh) {
			mPullRefreshScrollView.setRefreshing();
		}
		// The request has no parameters; the menu's link is used as given, with no page number.
		HttpClient.get(menuList.get(position).getLink(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Set at request start rather than before the call, so the guard above
						// only blocks requests that have actually started.
						menuList.get(position).setLoadingData(true);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						PublicFunction.showMsg(context, "加载失败");
						// On failure the flag is cleared here because no ad request follows to
						// clear it.
						menuList.get(position).setLoadingData(false);
						mPullRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// A non-empty body is parsed and passed to saveHomeData, which ignores a
						// null result or one with no articles, but the ad request still runs.
						if (content != null && content.length() > 0) {
							HomeData HomeData = JsonUtil.getHomeData(content);
							// The parsed object is merged into the homeData field rather than
							// replacing it.
							saveHomeData(HomeData);
							// 加载首页广告
							getHomeAdDataFromServer(position);
						} else {
							PublicFunction.showMsg(context, "加载失败");
							menuList.get(position).setLoadingData(false);
							mPullRefreshScrollView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 从服务器获取首页广告数据
	 */
	private void getHomeAdDataFromServer(final int position) {
		// The app version name and the device IMEI are substituted for the placeholder tokens of
		// the same names in the template URL.
		String appVersion = PublicFunction.getVersionName(context);
		String imeiString = Device.getIMEI(context);
		String url = "http://apps.adserver.example/ad/getEpaperAd?os=android&n=IMEI&appCode=epaper_android&version=appVersion&date=newsDate"
				.replace("IMEI", imeiString)
				.replace("appVersion", appVersion);
		// onSuccess parses four ad slots keyed "1" to "4"; a slot the parser returns as null
		// removes that ad from the page.
		HttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				ImageAd homeAd1 = JsonUtil.getHomeAd(content, "1");
				ImageAd homeAd2 = JsonUtil.getHomeAd(content, "2");
				ImageAd homeAd3 = JsonUtil.getHomeAd(content, "3");
				ImageAd homeAd4 = JsonUtil.getHomeAd(content, "4");
				// Ads are attached only when home data exists; with no data the ads are dropped
				// and the redraw shows the failure message.
				if (homeData != null) {
					homeData.setAd1(homeAd1);
					homeData.setAd2(homeAd2);
					homeData.setAd3(homeAd3);
					homeData.setAd4(homeAd4);
					saveHomeData(homeData);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				menuList.get(position).setLoadingData(false);
				mPullRefreshScrollView.onRefreshComplete();
				displayHomeData();
			}
		});
	}
	
	/**
	 * 保存首页数据
	 */
	private void saveHomeData(HomeData data) {
		// A null result, or one reporting no articles, leaves the existing cached homeData
		// untouched.
		if (data != null && data.getArticleCount() > 0) {
			if (homeData == null) {
				// Created only for a first load; later loads update the same instance, so the ad
				// slots from the previous load stay until the ad request overwrites them.
				homeData = new HomeData();
			}
			// Marks the data updated, which drives the last-update label and the dataNeed2Update
			// check at the next home view build.
			homeData.setDataUpdated();
			homeData.setHeadlineList(data.getHeadlineList());
			homeData.setImageList(data.getImageList());
			homeData.setMenuList(data.getMenuList());
			homeData.setNewsList(data.getNewsList());
			homeData.setTopPhotoNews(data.getTopPhotoNews());
			// Tells the slider its page count may have changed, since MyPagerAdapter reads the top
			// photo list live.
			if (viewPager != null && viewPager.getAdapter() != null) {
				viewPager.getAdapter().notifyDataSetChanged();
			}
			homeData.setVideoList(data.getVideoList());
			homeData.setHeraldList(data.getHeraldList());
			// The whole HomeData object is written to its cache file on a separate thread so the
			// callback does not block on file I/O.
			SaveDataThread saveData = new SaveDataThread(homeData,
					HomeData.CACHE_FILE_PATH);
			saveData.start();
		}
	}

	/**
	 * 显示首页数据
	 */
	private void displayHomeData() {
		// Rebuilds the home page from scratch: top slider, headlines, ad 1, news, ad 2, video, ad
		// 3, photo news, ad 4, column grid, then floating messages.
		if (homeData != null) {
			mPullRefreshScrollView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(homeData.getLastUpdateTimeStr());
			// Runs before any row reads isHasRead, so the read colors below use the state it sets.
			homeData.initRead();
			// Clears the previous rows so each redraw replaces the sections rather than appending
			// to them.
			mainLayout.removeAllViews();
			// 显示顶部幻灯片
			if (homeData.getTopPhotoNews() != null
					&& homeData.getTopPhotoNews().size() > 0) {
				// Alpha is on a 0 to 255 scale, so 235 leaves the caption background slightly
				// see-through.
				photoTitleLayout.getBackground().setAlpha(235);
				// Stored for the click handlers below, which offset headline and news indexes by
				// it.
				topPhotoNewsCount = homeData.getTopPhotoNews().size();
				topPhotoLayout.setVisibility(View.VISIBLE);
				photoTitle.setText(homeData.getTopPhotoNews().get(0).getTitle());
				positionBar.setPageCount(homeData.getTopPhotoNews().size());
				positionBar.setCurrentPage(0);
				// A new adapter each redraw, so the slider restarts at its first photo, matching
				// the position bar reset above.
				MyPagerAdapter adapter = new MyPagerAdapter();
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Keeps the dot indicator and caption in step with the photo on screen.
						positionBar.setCurrentPage(position);
						photoTitle.setText(homeData.getTopPhotoNews()
								.get(position).getTitle());
					}
				});
			} else {
				topPhotoLayout.setVisibility(View.GONE);
				topPhotoNewsCount = 0;
			}

			// 显示头条新闻
			if (homeData.getHeadlineList() != null) {
				// Stored so news rows can skip past the headlines when indexing the common article
				// list.
				final int size = homeData.getHeadlineList().size();
				headlineNewsCount = size;
				for (int i = 0; i < size; i++) {
					final int j = i;
					final View view = LayoutInflater.from(context).inflate(
							R.layout.home_headline_item, null, false);
					RelativeLayout mLayout = (RelativeLayout) view
							.findViewById(R.id.mainLayout);
					final TextView titleView = (TextView) view.findViewById(R.id.titleView);
					TextView descView = (TextView) view
							.findViewById(R.id.descView);
					TextView timeView = (TextView) view
							.findViewById(R.id.timeView);
					TextView lineView = (TextView) view
							.findViewById(R.id.lineView);
					// Only the last headline shows the bottom divider line.
					if (i == size - 1) {
						lineView.setVisibility(View.VISIBLE);
					}
					titleView.setText(homeData.getHeadlineList().get(i)
							.getTitle());
					descView.setText(homeData.getHeadlineList().get(i)
							.getDesc());
					// A color sent by the server wins over the grey read color when Color.parseColor
					// accepts it.
					if (!TextUtils.isEmpty(homeData.getHeadlineList().get(i)
							.getTitleColor()) && isValidColor(homeData.getHeadlineList().get(i).getTitleColor())) {
						titleView.setTextColor(Color.parseColor(homeData
								.getHeadlineList().get(i).getTitleColor()));
					} else if (homeData.getHeadlineList().get(i).isHasRead()) {
						titleView.setTextColor(context.getResources()
								.getColor(R.color.news_desc_color));
					}
					// Keeps the part after the first space, so a value "A B" shows as "B"; a value
					// with no space is shown whole.
					String timeText = homeData.getHeadlineList().get(i)
							.getPublishTime();
					if (timeText != null && timeText.contains(" ")) {
						timeText = timeText.split(" ")[1];
					}
					timeView.setText(timeText);
					mLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Index example: with 5 top photos, headline j = 2 is entry 7 of the
							// common list.
							MyApplication.getInstance().setArticleList(
									homeData.getCommonArticleList(),
									topPhotoNewsCount + j);
							saveRead(homeData.getHeadlineList().get(j)
									.getFileName());
							centerFragmentListener.showArticle(homeData
									.getHeadlineList().get(j), null, null);
							homeData.getHeadlineList().get(j).setHasRead(true);
							titleView.setTextColor(context.getResources()
									.getColor(R.color.news_desc_color));
						}
					});
					mainLayout.addView(view);
				}
			}

			// 显示广告
			if (homeData.getAd1() != null) {
				// Each of the four ad blocks is built the same way and appears only when its slot
				// is non-null.
				View adView1 = LayoutInflater.from(context).inflate(
						R.layout.home_ad_item, null, false);
				ImageView adImageView1 = (ImageView) adView1
						.findViewById(R.id.adView);
				// Forces the banner to full screen width and the scaled ad height.
				adImageView1.setLayoutParams(adParams);
				// 显示广告图片
				if (!TextUtils.isEmpty(homeData.getAd1().getImageUrl())) {
					imageLoader.displayImage(homeData.getAd1().getImageUrl(),
							adImageView1, options);
				}
				// 添加广告点击事件
				if (!TextUtils.isEmpty(homeData.getAd1().getLinkUrl())) {
					adImageView1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							centerFragmentListener.showAd(homeData.getAd1()
									.getLinkUrl());
						}
					});
				}
				mainLayout.addView(adView1);
			}

			// 显示要闻
			if (homeData.getNewsList() != null) {
				// News rows show title, description, category color bar, time, thumbnail and a
				// tappable category label.
				final int size = homeData.getNewsList().size();
				for (int i = 0; i < size; i++) {
					final int j = i;
					final View view = LayoutInflater.from(context).inflate(
							R.layout.home_news_item, null, false);
					RelativeLayout mLayout = (RelativeLayout) view
							.findViewById(R.id.mainLayout);
					TextView colorLineView = (TextView) view
							.findViewById(R.id.colorLineView);
					final TextView titleView = (TextView) view.findViewById(R.id.titleView);
					TextView descView = (TextView) view
							.findViewById(R.id.descView);
					LinearLayout thumbLayout = (LinearLayout) view
							.findViewById(R.id.thumbLayout);
					ImageView thumbView = (ImageView) view
							.findViewById(R.id.thumbView);
					TextView timeView = (TextView) view
							.findViewById(R.id.timeView);
					TextView categoryView = (TextView) view
							.findViewById(R.id.categoryView);

					titleView.setText(homeData.getNewsList().get(i).getTitle());
					descView.setText(homeData.getNewsList().get(i).getDesc());
					// As with headlines, a parseable server color wins over the read color.
					if (!TextUtils.isEmpty(homeData.getNewsList().get(i)
							.getTitleColor()) && isValidColor(homeData.getNewsList().get(i).getTitleColor())) {
						titleView.setTextColor(Color.parseColor(homeData
								.getNewsList().get(i).getTitleColor()));
					} else if (homeData.getNewsList().get(i).isHasRead()) {
						titleView.setTextColor(context.getResources()
								.getColor(R.color.news_desc_color));
					}
					// Looks up the color of the column whose name equals the article's category;
					// the bar is hidden when there is no match or the color does not parse.
					String categoryColor = getCategoryColor(homeData
							.getNewsList().get(i).getCategoryName());
					if (categoryColor != null && isValidColor(categoryColor)) {
						colorLineView.setBackgroundColor(Color
								.parseColor(categoryColor));
					} else {
						colorLineView.setVisibility(View.GONE);
					}
					String timeText = homeData.getNewsList().get(i)
							.getPublishTime();
					if (timeText != null && timeText.contains(" ")) {
						timeText = timeText.split(" ")[1];
					}
					timeView.setText(timeText);
					String thumbUrl = homeData.getNewsList().get(i)
							.getThumbUrl();
					// With a thumbnail the description gets one line; without one the thumbnail
					// area is removed and the description gets two.
					if (!TextUtils.isEmpty(thumbUrl)) {
						descView.setLines(1);
						// Inserts "_small" before the last dot, so "a/b.jpg" becomes
						// "a/b_small.jpg".
						thumbUrl = thumbUrl.substring(0,
								thumbUrl.lastIndexOf("."))
								+ "_small"
								+ thumbUrl.substring(thumbUrl.lastIndexOf("."));
						imageLoader.displayImage(thumbUrl, thumbView, options);
					} else {
						thumbLayout.setVisibility(View.GONE);
						descView.setLines(2);
					}
					categoryView.setText(homeData.getNewsList().get(i)
							.getCategoryName());
					// Tapping the category label switches to that column through showCategory.
					categoryView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showCategory(homeData.getNewsList().get(j)
									.getCategoryName());
						}
					});

					mLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Index example: with 5 top photos and 3 headlines, news j = 2 is
							// entry 10 of the common list.
							MyApplication
									.getInstance()
									.setArticleList(
											homeData.getCommonArticleList(),
											topPhotoNewsCount + headlineNewsCount
													+ j);
							saveRead(homeData.getNewsList().get(j).getFileName());
							centerFragmentListener.showArticle(homeData
									.getNewsList().get(j), null, null);
							homeData.getNewsList().get(j).setHasRead(true);
							titleView.setTextColor(context.getResources()
									.getColor(R.color.news_desc_color));
						}
					});
					mainLayout.addView(view);
				}

			}

			// 显示广告
			if (homeData.getAd2() != null) {
				View adView2 = LayoutInflater.from(context).inflate(
						R.layout.home_ad_item, null, false);
				ImageView adImageView2 = (ImageView) adView2
						.findViewById(R.id.adView);
				adImageView2.setLayoutParams(adParams);
				// 显示广告图片
				if (!TextUtils.isEmpty(homeData.getAd2().getImageUrl())) {
					imageLoader.displayImage(homeData.getAd2().getImageUrl(),
							adImageView2, options);
				}
				// 添加广告点击事件
				if (!TextUtils.isEmpty(homeData.getAd2().getLinkUrl())) {
					adImageView2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							centerFragmentListener.showAd(homeData.getAd2()
									.getLinkUrl());
						}
					});
				}
				mainLayout.addView(adView2);
			}

			// 显示视听
			if (homeData.getVideoList() != null) {
				// Video rows share one layout; only the first shows the large thumbnail and
				// description.
				int size = homeData.getVideoList().size();
				for (int i = 0; i < size; i++) {
					final int j = i;
					final View view = LayoutInflater.from(context).inflate(
							R.layout.home_video_item, null, false);
					RelativeLayout mLayout = (RelativeLayout) view
							.findViewById(R.id.mainLayout);
					final TextView titleView = (TextView) view.findViewById(R.id.titleView);
					TextView descView = (TextView) view
							.findViewById(R.id.descView);
					ImageView iconView = (ImageView) view
							.findViewById(R.id.iconView);

					titleView.setText(homeData.getVideoList().get(i).getTitle());
					if (!TextUtils.isEmpty(homeData.getVideoList().get(i)
							.getTitleColor()) && isValidColor(homeData.getVideoList().get(i).getTitleColor())) {
						titleView.setTextColor(Color.parseColor(homeData
								.getVideoList().get(i).getTitleColor()));
					} else if (homeData.getVideoList().get(i).isHasRead()) {
						titleView.setTextColor(context.getResources()
								.getColor(R.color.news_desc_color));
					}
					// The first video replaces the small icon with a full-width thumbnail at the
					// scaled height.
					if (i == 0) {
						view.findViewById(R.id.thumbLayout).setVisibility(
								View.VISIBLE);
						iconView.setVisibility(View.GONE);
						ImageView videoThumbView = (ImageView) view
								.findViewById(R.id.videoThumbView);
						videoThumbView.setLayoutParams(videoThumbParams);
						descView.setText(homeData.getVideoList().get(i)
								.getDesc());
						if (!TextUtils.isEmpty(homeData.getVideoList().get(i)
								.getViedoThumbUrl())) {
							imageLoader.displayImage(homeData.getVideoList()
									.get(i).getViedoThumbUrl(), videoThumbView,
									options);
						}
					} else {
						view.findViewById(R.id.thumbLayout).setVisibility(
								View.GONE);
						descView.setVisibility(View.GONE);
					}
					mLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Video and floating-message taps pass 1000 as the index rather than a
							// computed one.
							MyApplication.getInstance().setArticleList(
									homeData.getCommonArticleList(), 1000);
							saveRead(homeData.getVideoList().get(j)
									.getFileName());
							centerFragmentListener.showArticle(homeData
									.getVideoList().get(j), null, null);
							homeData.getVideoList().get(j).setHasRead(true);
							titleView.setTextColor(context.getResources()
									.getColor(R.color.news_desc_color));
						}
					});
					mainLayout.addView(view);
				}

			}

			// 显示广告
			if (homeData.getAd3() != null) {
				View adView3 = LayoutInflater.from(context).inflate(
						R.layout.home_ad_item, null, false);
				ImageView adImageView3 = (ImageView) adView3
						.findViewById(R.id.adView);
				adImageView3.setLayoutParams(adParams);
				// 显示广告图片
				if (!TextUtils.isEmpty(homeData.getAd3().getImageUrl())) {
					imageLoader.displayImage(homeData.getAd3().getImageUrl(),
							adImageView3, options);
				}
				// 添加广告点击事件
				if (!TextUtils.isEmpty(homeData.getAd3().getLinkUrl())) {
					adImageView3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							centerFragmentListener.showAd(homeData.getAd3()
									.getLinkUrl());
						}
					});
				}
				mainLayout.addView(adView3);
			}

			// 显示图片新闻
			if (homeData.getImageList() != null
					&& homeData.getImageList().size() >= 4) {
				// The photo section needs at least four images: items 0 and 1 share a two-up row,
				// and items from 2 on get a row each.
				final View view = LayoutInflater.from(context).inflate(
						R.layout.home_photo_item1, null, false);
				RelativeLayout mainLayout1 = (RelativeLayout) view
						.findViewById(R.id.mainLayout1);
				RelativeLayout mainLayout2 = (RelativeLayout) view
						.findViewById(R.id.mainLayout2);
				ImageView photoView1 = (ImageView) view
						.findViewById(R.id.photoView1);
				final TextView titleView1 = (TextView) view
						.findViewById(R.id.titleView1);
				ImageView photoView2 = (ImageView) view
						.findViewById(R.id.photoView2);
				final TextView titleView2 = (TextView) view
						.findViewById(R.id.titleView2);
				// Both thumbnails get full width and the scaled photo height inside their halves
				// of the row.
				photoView1.setLayoutParams(photoParams);
				photoView2.setLayoutParams(photoParams);

				titleView1.setText(homeData.getImageList().get(0).getTitle());
				titleView2.setText(homeData.getImageList().get(1).getTitle());
				if (!TextUtils.isEmpty(homeData.getImageList().get(0)
						.getTitleColor()) && isValidColor(homeData.getImageList().get(0).getTitleColor())) {
					titleView1.setTextColor(Color.parseColor(homeData
							.getImageList().get(0).getTitleColor()));
				} else if (homeData.getImageList().get(0).isHasRead()) {
					titleView1.setTextColor(context.getResources().getColor(
							R.color.news_desc_color));
				}
				if (!TextUtils.isEmpty(homeData.getImageList().get(1)
						.getTitleColor()) && isValidColor(homeData.getImageList().get(1).getTitleColor())) {
					titleView2.setTextColor(Color.parseColor(homeData
							.getImageList().get(1).getTitleColor()));
				} else if (homeData.getImageList().get(1).isHasRead()) {
					titleView2.setTextColor(context.getResources().getColor(
							R.color.news_desc_color));
				}
				if (!TextUtils.isEmpty(homeData.getImageList().get(0)
						.getThumbUrl())) {
					imageLoader.displayImage(
							homeData.getImageList().get(0).getThumbUrl(),
							photoView1, options);
				}
				if (!TextUtils.isEmpty(homeData.getImageList().get(1)
						.getThumbUrl())) {
					imageLoader.displayImage(
							homeData.getImageList().get(1).getThumbUrl(),
							photoView2, options);
				}
				mainLayout1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveRead(homeData.getImageList().get(0).getFileName());
						centerFragmentListener.showArticle(homeData
								.getImageList().get(0), null, null);
						homeData.getImageList().get(0).setHasRead(true);
						titleView1.setTextColor(context.getResources()
								.getColor(R.color.news_desc_color));
					}
				});
				mainLayout2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveRead(homeData.getImageList().get(1).getFileName());
						centerFragmentListener.showArticle(homeData
								.getImageList().get(1), null, null);
						homeData.getImageList().get(1).setHasRead(true);
						titleView2.setTextColor(context.getResources()
								.getColor(R.color.news_desc_color));
					}
				});
				mainLayout.addView(view);

				// Starts at 2 because the first two images already sit in the two-up row; these
				// rows show a title only.
				for (int i = 2; i < homeData.getImageList().size(); i++) {
					final int j = i;
					final View photoItemView = LayoutInflater.from(context)
							.inflate(R.layout.home_photo_item, null, false);
					RelativeLayout photoLayout = (RelativeLayout) photoItemView
							.findViewById(R.id.mainLayout);
					final TextView titleView = (TextView) photoItemView
							.findViewById(R.id.titleView);
					titleView.setText(homeData.getImageList().get(i).getTitle());
					if (!TextUtils.isEmpty(homeData.getImageList().get(i)
							.getTitleColor()) && isValidColor(homeData.getImageList().get(i).getTitleColor())) {
						titleView.setTextColor(Color.parseColor(homeData
								.getImageList().get(i).getTitleColor()));
					} else if (homeData.getImageList().get(i).isHasRead()) {
						titleView.setTextColor(context.getResources().getColor(
								R.color.news_desc_color));
					}
					photoLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							saveRead(homeData.getImageList().get(j)
									.getFileName());
							centerFragmentListener.showArticle(homeData
									.getImageList().get(j), null, null);
							homeData.getImageList().get(j).setHasRead(true);
							titleView.setTextColor(context.getResources()
									.getColor(R.color.news_desc_color));
						}
					});
					mainLayout.addView(photoItemView);
				}
			}

			// 显示广告
			if (homeData.getAd4() != null) {
				View adView4 = LayoutInflater.from(context).inflate(
						R.layout.home_ad_item, null, false);
				ImageView adImageView4 = (ImageView) adView4
						.findViewById(R.id.adView);
				adImageView4.setLayoutParams(adParams);
				// 显示广告图片
				if (!TextUtils.isEmpty(homeData.getAd4().getImageUrl())) {
					imageLoader.displayImage(homeData.getAd4().getImageUrl(),
							adImageView4, options);
				}
				// 添加广告点击事件
				if (!TextUtils.isEmpty(homeData.getAd4().getLinkUrl())) {
					adImageView4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							centerFragmentListener.showAd(homeData.getAd4()
									.getLinkUrl());
						}
					});
				}
				mainLayout.addView(adView4);
			}

			// 显示栏目
			if (homeData.getMenuList() != null
					&& homeData.getMenuList().size() > 0) {
				int menuSize = homeData.getMenuList().size();
				int rowSize;
				// Rounds up to whole rows of three, e.g. 7 columns give 7 / 3 + 1 = 3 rows.
				if (menuSize % 3 == 0) {
					rowSize = menuSize / 3;
				} else {
					rowSize = menuSize / 3 + 1;
				}
				// The grid is sized by hand so it fits inside the scroll view with no scrolling of
				// its own.
				int width = Device.getDisplayWidth(context);
				int desWidth = PublicFunction.dip2px(context, 2) * 8;
				int itemWidth = (width - desWidth) / 3;

				// Example: width 720 with dip2px(2) = 4 gives desWidth 32, itemWidth (720 - 32) /
				// 3 = 229, and a grid width of 687 + 24 = 711.
				int gridViewWidth = itemWidth * 3
						+ PublicFunction.dip2px(context, 2) * 6;
				// Square cells plus a 4dp gap per row; with 3 rows of 229 and dip2px(4) = 8 the
				// height is 687 + 24 = 711.
				int gridViewHeight = itemWidth * rowSize
						+ PublicFunction.dip2px(context, 4) * rowSize;
				// Replaces the width-scaled params set in instantiateHomeView.
				specialParams = new LinearLayout.LayoutParams(gridViewWidth,
						gridViewHeight);

				View view = LayoutInflater.from(context).inflate(
						R.layout.home_special, null, false);
				GridView gridView = (GridView) view.findViewById(R.id.gridView);
				gridView.setLayoutParams(specialParams);
				HomeSpecialAdapter adapter = new HomeSpecialAdapter(context,
						homeData.getMenuList(), imageLoader);
				gridView.setAdapter(adapter);
				// The adapter itself handles grid taps in onItemClick, which reads homeData's menu
				// list by position.
				gridView.setOnItemClickListener(this);
				mainLayout.addView(view);
			}

			// 显示浮动消息
			flipper.removeAllViews();
			// Each floating message is a tappable line in the flipper; these taps record the
			// article as read but leave its text color unchanged.
			if (homeData.getHeraldList() != null) {
				int size = homeData.getHeraldList().size();
				for (int i = 0; i < size; i++) {
					final int j = i;
					View view = LayoutInflater.from(context).inflate(
							R.layout.home_float_msg, null, false);
					TextView msgView = (TextView) view.findViewById(R.id.msgView);
					msgView.setText(homeData.getHeraldList().get(i).getTitle());
					msgView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyApplication.getInstance().setArticleList(
									homeData.getCommonArticleList(), 1000);
							saveRead(homeData.getHeraldList().get(j)
									.getFileName());
							centerFragmentListener.showArticle(homeData
									.getHeraldList().get(j), null, null);
							homeData.getHeraldList().get(j).setHasRead(true);
						}
					});
					flipper.addView(view);
				}
			} else {
				// A null message list hides the whole floating bar.
				floatLayout.setVisibility(View.GONE);
			}
		} else {
			// Reached when neither the cache nor the server supplied home data.
			PublicFunction.showMsg(context, "加载失败");
		}
	}

	/**
	 * Records a home-page article as read through HomeData.saveRead and rewrites the home cache
	 * only when that call reports a change; it requires homeData to be set.
	 */
	private void saveRead(String articleFileName) {
		boolean updateFlag;
		updateFlag = homeData.saveRead(articleFileName);
		if (updateFlag) {
			SaveDataThread saveData = new SaveDataThread(homeData,
					HomeData.CACHE_FILE_PATH);
			saveData.start();
		}
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for an unknown string; that is turned into
	 * false, so callers can check before parsing again.
	 */
	private boolean isValidColor(String color) {
		try {
			Color.parseColor(color);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * 获取文章分类的颜色
	 * 
	 */
	private String getCategoryColor(String categoryName) {
		// A null list or empty name gives null, which hides the news row's color bar.
		if (menuList == null || TextUtils.isEmpty(categoryName)) {
			return null;
		}
		String color = null;
		int size = menuList.size();
		// The first column with an equal name wins; a category matching no column gives null.
		for (int i = 0; i < size; i++) {
			if (categoryName.equals(menuList.get(i).getName())) {
				color = menuList.get(i).getColor();
				break;
			}
		}

		return color;
	}

	/**
	 * 设置左侧菜单事件监听器
	 */
	public void setLeftMenuListener(LeftMenuListener leftMenuListener) {
		// Only showCategory uses it.
		this.leftMenuListener = leftMenuListener;
	}

	/**
	 * 初始化缓存数据
	 */
	private void initCacheData() {
		// Reads each non-home column's cache file, named by CACHE_PATH plus the column name, and
		// the home cache file, then applies read marks.
		if (menuList == null) {
			return;
		}

		int size = menuList.size();
		for (int i = 0; i < size; i++) {
			// 初始化栏目对象Menu（除首页外）
			if (menuList.get(i).getType() != MenuType.INDEX) {
				// A missing or unreadable file yields null, which leaves that Menu as received.
				Menu cacheMenu = (Menu) FileIOUtil.readObjectFromFile(Menu.CACHE_PATH
						+ menuList.get(i).getName());
				// Copies only the update time, articles and read list onto the live Menu, keeping
				// the link, color and other settings from the current list.
				if (cacheMenu != null) {
					menuList.get(i).setLastUpdateTime(
							cacheMenu.getLastUpdateTime());
					menuList.get(i).setArticleList(cacheMenu.getArticleList());
					menuList.get(i).setClicksArticle(
							cacheMenu.getClicksArticle());
				}
			} else {
				// 首页缓存数据
				homeData = (HomeData) FileIOUtil.readObjectFromFile(HomeData.CACHE_FILE_PATH);
			}
		}
		// 初始化各个栏目文章阅读状态
		initReadStatus();
	}

	/**
	 * 初始化各个栏目文章阅读状态
	 */
	private void initReadStatus() {
		// Same matching as setRead, run over every non-home column after the cache load.
		if (menuList == null) {
			return;
		}

		int size = menuList.size();
		for (int i = 0; i < size; i++) {
			if (menuList.get(i).getType() != MenuType.INDEX) {
				// Skips columns with no articles or no read list, since nothing could match.
				if (menuList.get(i).getArticleList() == null
						|| menuList.get(i).getArticleList().size() == 0
						|| menuList.get(i).getClicksArticle() == null
						|| menuList.get(i).getClicksArticle().size() == 0) {
					continue;
				}

				int dataSize = menuList.get(i).getArticleList().size();
				int readSize = menuList.get(i).getClicksArticle().size();
				for (int j = 0; j < dataSize; j++) {
					String fileName = menuList.get(i).getArticleList().get(j)
							.getFileName();
					if (fileName == null || fileName.length() == 0) {
						continue;
					}
					// Linear search of the read list for each article: an article is marked read
					// when any stored file name equals its own.
					for (int k = 0; k < readSize; k++) {
						if (fileName
								.equals(menuList.get(i).getClicksArticle().get(k))) {
							menuList.get(i).getArticleList().get(j)
									.setHasRead(true);
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * get method request，从服务器获取栏目数据
	 * 
	 */
	private void getMenuDataFromServer(String url, final int page,
			final int position, final PullToRefreshListView listView,
			final BaseAdapter adapter, final MenuType menuType) {
		// Rejects a second request for the same column while one is in flight; the flag is set in
		// onStart and cleared in onFinish.
		if (menuList.get(position).isLoadingData()) {
			PublicFunction.showMsg(context, "数据加载中，请稍候");
			return;
		}
		// Appends the page number with the right separator, e.g. "list" gives "list?page=1" and
		// "list?x=1" gives "list?x=1&page=2".
		if (!url.contains("?")) {
			url += ("?page=" + page);
		} else {
			url += ("&page=" + page);
		}
		// Response handling runs in order: parse, show, cache page 1, then onFinish clears the
		// flag and stops both indicators.
		HttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				menuList.get(position).setLoadingData(true);
			}

			@Override
			public void onSuccess(String content) {
				// Parses the body for this column type; null or empty results make displayData
				// show a message and disable loading more.
				List<Article> articleList = JsonUtil.getCommonNewsList(content,
						menuType);
				displayData(articleList, page, position, listView, adapter,
						menuType);
				// Only a non-empty page 1 is cached, so the cache file never holds appended pages.
				if (page == 1 && articleList != null && articleList.size() > 0) {
					saveData2Cache(articleList, position);
				}
			}

			@Override
			public void onFinish() {
				// Clears the flag before stopping the indicators so a new pull can start as soon
				// as the spinner disappears.
				menuList.get(position).setLoadingData(false);
				stopLoad(listView);
				super.onFinish();
			}
		});
	}

	/**
	 * 显示数据到栏目的listview
	 * 
	 */
	private void displayData(List<Article> articleList, final int page,
			int position, PullToRefreshListView listView, BaseAdapter adapter,
			MenuType menuType) {
		// The current page advances only when the response has articles, so a failed load-more
		// retries the same page next time.
		if (articleList != null && articleList.size() > 0) {
			menuList.get(position).setCurrentPage(page);
			// Page 1, or the first data for a column with no list, replaces the list and gets a
			// new adapter; later pages append to the existing list.
			if (menuList.get(position).getArticleList() == null || page == 1) {
				menuList.get(position).setArticleList(articleList);
				setRead(position);
				// Assigns the parameter only; the captured adapter in instantiateItem's listener
				// is not replaced.
				adapter = new CommonArticleListAdapter(context, menuList.get(
						position).getArticleList(), imageLoader, menuList.get(
						position).getColor(), menuList.get(position)
						.getBannerUrl(), null, menuList.get(position)
						.getName(), menuList.get(position).getImageAd(),
						menuList.get(position).getType());
				listView.setAdapter(adapter);
				listView.setPullLoadMoreEnable(true);
				listView.setRefreshTime(PublicFunction
						.getLastUpdateTimeStr(System.currentTimeMillis()));
			} else {
				// Appends to the list the visible adapter holds, then re-applies read marks over
				// the whole list.
				menuList.get(position).getArticleList().addAll(articleList);
				setRead(position);
				// The list shows the adapter set for page 1, which may not be the one passed in.
				((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			}

			// A page with fewer than 20 articles is treated as the last one and stops further
			// loading.
			if (articleList.size() < 20) {
				listView.setPullLoadMoreEnable(false);
			}
		} else {
			listView.setPullLoadMoreEnable(false);
			String showString = "没有更多数据";
			// An empty first page is reported as a load failure; an empty later page means there
			// is no more data.
			if (page == 1) {
				showString = "加载失败";
			}
			PublicFunction.showMsg(context, showString);
		}
	}

	/**
	 * 保存数据到缓存
	 * 
	 */
	private void saveData2Cache(List<Article> articleList, int position) {
		// Writes the whole Menu, including its current read list and update time, to the column's
		// cache file on the calling thread.
		if (articleList != null) {
			menuList.get(position).setArticleList(articleList);
			menuList.get(position).setDataUpdated();

			// 保存到缓存
			FileIOUtil.saveObject2File(menuList.get(position), Menu.CACHE_PATH
					+ menuList.get(position).getName());
		}
	}

	/**
	 * stop load
	 * 
	 */
	private void stopLoad(PullToRefreshListView listView) {
		// Stops both indicators, since the request may have come from a refresh or a load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 设置文章标题的读取状态
	 * 
	 */
	private void setRead(int position) {
		// Marks articles in one column as read when their file name is in that column's read list;
		// it never clears a mark already set.
		if (menuList.get(position).getArticleList() == null
				|| menuList.get(position).getArticleList().size() == 0
				|| menuList.get(position).getClicksArticle() == null
				|| menuList.get(position).getClicksArticle().size() == 0) {
			return;
		}

		int dataSize = menuList.get(position).getArticleList().size();
		int readSize = menuList.get(position).getClicksArticle().size();
		for (int i = 0; i < dataSize; i++) {
			boolean isRead = false;

			String fileName = menuList.get(position).getArticleList().get(i)
					.getFileName();
			if (fileName == null || fileName.length() == 0) {
				continue;
			}
			// Stops at the first match; articles with no file name are skipped.
			for (int j = 0; j < readSize; j++) {
				if (fileName.equals(menuList.get(position).getClicksArticle()
						.get(j))) {
					isRead = true;
					break;
				}
			}

			if (isRead) {
				menuList.get(position).getArticleList().get(i).setHasRead(true);
			}
		}
	}

	/**
	 * 保存栏目文章文件名到读取列表
	 */
	private void saveRead(int position, String articleFileName) {
		// Adds an article's file name to the column's read list, with no duplicates, and persists
		// the Menu only when the list changed.
		if (articleFileName == null || articleFileName.length() == 0) {
			return;
		}
		List<String> clicksArticleCached = menuList.get(position).getClicksArticle();
		boolean showFlag = false;
		// A tap on an article already listed changes nothing, so no file write happens.
		if (clicksArticleCached != null) {
			// 判断文章的文件名是否存在于已保存的列表文件中
			boolean cached = false;
			int listSize = clicksArticleCached.size();
			for (int i = 0; i < listSize; i++) {
				String fileName = clicksArticleCached.get(i);
				if (articleFileName.equals(fileName)) {
					cached = true;
					break;
				}
			}
			if (!cached) {
				clicksArticleCached.add(articleFileName);
				showFlag = true;
			}
		} else {
			// First read for this column: the new list is stored on the Menu below.
			clicksArticleCached = new ArrayList<String>();
			clicksArticleCached.add(articleFileName);
			showFlag = true;
		}

		if (showFlag && clicksArticleCached != null
				&& clicksArticleCached.size() > 0) {
			// 如果已保存文件超过100个，删除最旧的记录
			if (clicksArticleCached.size() > 100) {
				// Names are appended at the end, so index 0 is the oldest; adding one to a list of
				// 100 gives 101 and removes the first, back to 100.
				clicksArticleCached.remove(0);
			}

			// 将新闻文件名保存到清单文件中
			menuList.get(position).setClicksArticle(clicksArticleCached);
			// Saves the whole Menu object, article list included, under the column's cache name.
			FileIOUtil.saveObject2File(menuList.get(position), Menu.CACHE_PATH
					+ menuList.get(position).getName());
		}
	}

	/**
	 * 设置CenterFragment事件监听器
	 * 
	 */
	public void setCenterFragmentListener(CenterFragmentListener centerFragmentListener) {
		// Must be set before any article, ad or grid tap, since every tap handler calls it.
		this.centerFragmentListener = centerFragmentListener;
	}

	/**
	 * 根据分类名将切换到对应的栏目
	 * 
	 * @param categoryName 分类名
	 */
	private void showCategory(String categoryName) {
		if (menuList == null) {
			return;
		}
		// Finds the first column whose name equals the category; with no match nothing happens.
		int index = -1;
		int size = menuList.size();
		for (int i = 0; i < size; i++) {
			if (categoryName.equals(menuList.get(i).getName())) {
				index = i;
				break;
			}
		}
		// Passes both the Menu and its pager index so the listener can switch pages.
		if (index != -1) {
			leftMenuListener.categoryClick(menuList.get(index), index);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return menuList != null ? menuList.size() : 0;
	}

	@Override
	public void onClick(View v) {
		// Only the category button is handled; it jumps to the column with the fixed name in the
		// case below.
		switch (v.getId()) {
		case R.id.categoryBt:
			showCategory("抢鲜报");
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid cells of type SPECIAL open the special view, LINK cells open their link as an ad,
		// and other types do nothing.
		if (homeData.getMenuList().get(position).getType() == MenuType.SPECIAL) {
			centerFragmentListener.specialClick(homeData
					.getMenuList().get(position));
		} else if (homeData.getMenuList().get(position).getType() == MenuType.LINK) {
			centerFragmentListener.showAd(homeData
					.getMenuList().get(position).getLink());
		}
	}

	/**
	 * Pages for the top photo slider, read from homeData's top photo list on each call so a data
	 * change followed by notifyDataSetChanged updates it.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Zero pages when there is no data or no top photo list.
			return homeData != null && homeData.getTopPhotoNews() != null ? homeData
					.getTopPhotoNews().size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.photo_viewpager_item, container, false);
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			// Each photo fills the slider height computed in instantiateHomeView.
			photo.setLayoutParams(topPhotoItemParams);
			if (!TextUtils.isEmpty(homeData.getTopPhotoNews().get(position)
					.getThumbUrl())) {
				imageLoader.displayImage(homeData.getTopPhotoNews()
						.get(position).getThumbUrl(), photo, options);
			}
			// The two -1 values are width and height, both MATCH_PARENT.
			container.addView(view, -1, -1);

			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the article read before persisting, then opens it; no title recolor is
					// needed because the slider caption keeps its own style.
					homeData.getTopPhotoNews().get(position).setHasRead(true);
					saveRead(homeData.getTopPhotoNews().get(position)
							.getFileName());
					centerFragmentListener.showArticle(homeData
							.getTopPhotoNews().get(position), null, null);
					// Top photos come first in the common article list, so the page position is
					// used as the index unchanged.
					MyApplication.getInstance().setArticleList(
							homeData.getCommonArticleList(), position);
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
