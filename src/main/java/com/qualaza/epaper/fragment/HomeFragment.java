/*
 * Shows a scrolling home page of news sections, ad slots, banners and a flipping message bar,
 * filled from a cached HomeData object and refreshed from a JSON API. onCreate reads the cached
 * home data and menu list from disk, and onCreateView shows that cache at once, fetching fresh
 * data only when there is none or it reports that it needs an update. A fetch is two chained
 * requests: the home JSON is parsed and merged into the data field, then the ad request fills the
 * four ad slots, and its onFinish rebuilds the whole page through displayData. Item clicks mark
 * articles read, write the cache on a background thread and pass the article to the
 * CenterFragmentListener, so both listeners must be set before the user can tap anything.
 */
package com.qualaza.epaper.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.listener.LeftMenuListener;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.HomeData;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.thread.SaveDataThread;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PositionBar;

import org.twentyfirstsq.sdk.device.Device;
import org.twentyfirstsq.sdk.network.WebUtil;

public class HomeFragment extends BaseFragment implements OnClickListener {
	/**
	 * Endpoint of the home JSON, read back from the fragment arguments in onCreate rather than
	 * passed in directly.
	 */
	private String apiUrl;
	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Static, so it is shared by every instance; newInstance sets it from the caller and onCreate
	 * replaces it with the hosting activity.
	 */
	private static Context mContext;

	private RelativeLayout topLayout;
	private Button categoryBt;
	private LinearLayout nightLayout;
	private View showLeft;
	private View showRight;
	private LinearLayout mainLayout;
	private FrameLayout topPhotoLayout;
	private PositionBar positionBar;
	private TextView photoTitle;
	private LinearLayout floatLayout;
	private ViewFlipper flipper;

	/**
	 * Category list read from the menu cache; it supplies the category colour lines and the
	 * positions used by showCategory, and is never refreshed from the network here.
	 */
	private MenuList menuData;
	/**
	 * The one home data object for this fragment. saveData keeps the same instance and swaps its
	 * lists in place, so click listeners built earlier still read through this field.
	 */
	private HomeData data;

	private ViewPager viewPager;

	/**
	 * Guards against overlapping fetches. It is set in the first request's onStart and cleared on
	 * any failure or in the ad request's onFinish, so it stays true across both chained requests.
	 */
	private boolean isLoadingData;

	private CenterFragmentListener centerFragmentListener;
	private LeftMenuListener leftMenuListener;

	/**
	 * Size rules worked out once in onCreate from the screen width and reused for each inflated
	 * row, ad image and pager page.
	 */
	private LinearLayout.LayoutParams topPhotoLayoutParams;
	private LinearLayout.LayoutParams adParams;
	private LinearLayout.LayoutParams photoParams;
	private LinearLayout.LayoutParams specialParams;
	private FrameLayout.LayoutParams videoThumbParams;

	/**
	 * Number of top photo items on display; the first offset that turns a headline or news row
	 * index into an index into the common article list.
	 */
	private int topPhotoNewsCount;
	/**
	 * Headline count, added to topPhotoNewsCount to offset news rows. For example 3 top photos and
	 * 5 headlines put news row 2 at index 10.
	 */
	private int headlineNewsCount;

	public HomeFragment() {

	}

	/**
	 * The URL goes into the arguments bundle so that it is still there when the system rebuilds
	 * the fragment with the empty constructor.
	 */
	public static HomeFragment newInstance(Context context, String apiUrl) {
		mContext = context;
		HomeFragment f = new HomeFragment();

		Bundle args = new Bundle();
		args.putString("apiUrl", apiUrl);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (getArguments() != null) {
			apiUrl = getArguments().getString("apiUrl");
		}

		// Each height below is the screen width times a fixed ratio over 640, truncated by integer
		// division; on a 1080-pixel-wide screen the ad is 1080 * 96 / 640 = 162 pixels high and
		// the top pager 1080 * 360 / 640 = 607.
		int screenWidth = Device.getDisplayWidth(getActivity());

		int adHeight = screenWidth * 96 / 640;
		adParams = new LinearLayout.LayoutParams(screenWidth, adHeight);

		int viewPagerHeight = screenWidth * 360 / 640;
		topPhotoLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, viewPagerHeight);

		int videoThumbHeight = screenWidth * 330 / 640;
		videoThumbParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, videoThumbHeight);

		int photoThumbheight = screenWidth * 190 / 640;
		photoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, photoThumbheight);

		int specialHeight = screenWidth * 175 / 640;
		specialParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, specialHeight);

		// Both reads happen before any view exists, so onCreateView can show cached content at
		// once; either one may be null when no cache file has been written yet.
		data = (HomeData) FileIOUtil.readObjectFromFile(HomeData.CACHE_FILE_PATH);
		menuData = (MenuList) FileIOUtil
				.readObjectFromFile(MenuList.CACHE_FILE_PATH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root's own layout attributes are not applied against
		// the container.
		View mView = inflater.inflate(R.layout.home, null);
		
		topLayout = (RelativeLayout) mView.findViewById(R.id.head_layout);

		nightLayout = (LinearLayout) mView.findViewById(R.id.nightLayout);

		// The night overlay's darkness comes from the application's stored alpha; setStyle
		// reapplies it when the style changes later.
		nightLayout.getBackground().setAlpha(
				MyApplication.getInstance().getNightStyleAlpha());
		
		showLeft = mView.findViewById(R.id.head_layout_showLeft);

		showRight = mView.findViewById(R.id.head_layout_showRight);
		
		mainLayout = (LinearLayout) mView.findViewById(R.id.mainLayout);

		topPhotoLayout = (FrameLayout) mView
				.findViewById(R.id.topPhotoLayout);

		viewPager = (ViewPager) mView.findViewById(R.id.viewPager);

		photoTitle = (TextView) mView.findViewById(R.id.photoTitle);

		positionBar = (PositionBar) mView.findViewById(R.id.positionBar);

		floatLayout = (LinearLayout) mView.findViewById(R.id.floatLayout);

		categoryBt = (Button) mView.findViewById(R.id.categoryBt);
		categoryBt.setOnClickListener(this);

		flipper = (ViewFlipper) mView.findViewById(R.id.flipper);

		// Flipping starts before the herald items exist; displayData later clears and refills the
		// flipper's children.
		flipper.startFlipping();

		flipper.setOnClickListener(this);

		// Sets the pager frame to the width-scaled height from onCreate; the pages inside get the
		// same params in MyPagerAdapter.
		topPhotoLayout.setLayoutParams(topPhotoLayoutParams);

		mPullRefreshScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.pull_refresh_scrollview);
		// Lets the user keep scrolling the content while a refresh runs.
		mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A user pull already shows the refresh header, so the fetch is asked not
						// to trigger it again.
						getDataFromServer(false);
					}
				});

		mPullRefreshScrollView
				.setOnPullEventListener(new OnPullEventListener<ScrollView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ScrollView> refreshView,
							State state, Mode direction) {
						// The last-updated label is refreshed each time the pull reaches this
						// state, so it reflects the most recently saved data.
						if (state == State.PULL_TO_REFRESH) {

							String lastUpdateTime = "";
							if (data != null) {
								// Prefixes the stored update time with a fixed label; with no data
								// the label stays empty.
								lastUpdateTime = "更新于："
										+ data.getLastUpdateTimeStr();
							}
							mPullRefreshScrollView
									.getLoadingLayoutProxy()
									.setLastUpdatedLabel(lastUpdateTime);
						}
					}
				});

		showLeft.setOnClickListener(this);
		showRight.setOnClickListener(this);
		// The title bar and the flipper also route to onClick, but their ids match no case there,
		// so their taps do nothing.
		topLayout.setOnClickListener(this);

		// Cached content is drawn first so the page is filled while a fetch is still running.
		if (data != null) {
			displayData();
		}

		// A fetch from here asks for the refresh indicator to be shown, since no pull gesture
		// started it.
		if (data == null || data.dataNeed2Update()) {
			getDataFromServer(true);

		}

		return mView;
	}

	public void setLeftMenuListener(LeftMenuListener listener) {
		leftMenuListener = listener;
	}

	/**
	 * Linear search of the cached menu list by exact name. It returns the matching entry's colour
	 * string, or null when the menu cache or its list is missing, the name is empty, or no entry
	 * matches.
	 */
	private String getCategoryColor(String categoryName) {
		String s = null;
		if (menuData != null && menuData.getList() != null) {
			if (!TextUtils.isEmpty(categoryName)) {
				int size = menuData.getList().size();
				for (int i = 0; i < size; i++) {
					if (categoryName.equals(menuData.getList().get(i).getName())) {
						return menuData.getList().get(i).getColor();
					}
				}
			}
		}
		return s;
	}

	/**
	 * Reports whether Color.parseColor accepts the string, turning its IllegalArgumentException
	 * into false so invalid colours from the data are skipped, not thrown.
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
	 * 获取首页数据
	 */
	private void getDataFromServer(final boolean showProgressBar) {

		// With no network the call only shows a message and ends any pull that is in progress; the
		// null check allows this path to run before the view has been created.
		if (!WebUtil.isConnected(mContext)) {
			showMsg("没有可用的网络连接");
			if (mPullRefreshScrollView != null) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		} else {
			// Drops a second call while one fetch cycle is still running instead of queueing it.
			if (isLoadingData) {
				return;
			}
			// Starts the refresh header by code; pull-triggered calls pass false because the
			// header is already showing.
			if (showProgressBar)
				mPullRefreshScrollView.setRefreshing();

			HttpClient.get(apiUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					isLoadingData = true;
					// The blocking dialog is only shown on a first load with no cache; with cached
					// data the refresh header alone shows progress.
					if (data == null) {
						showProgressDialog("正在加载数据，请稍候");
					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);

					if (response != null && response.length() > 0) {
						// This local shadows the field; saveData copies its lists into the field
						// instead of replacing it.
						HomeData data = JsonUtil.getHomeData(response);
						saveData(data);
						// The loading flag, dialog and refresh header are left active here and are
						// cleared only when the ad request finishes, so the page is redrawn once
						// after both requests.
						getAdDataFromServer();
					} else {
						// An empty body counts as a failure and resets the same state as
						// onFailure, because no ad request follows to do it.
						showMsg("加载失败");
						isLoadingData = false;
						closeProgressDialog();
						mPullRefreshScrollView.onRefreshComplete();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showMsg("加载失败");
					isLoadingData = false;
					closeProgressDialog();
					mPullRefreshScrollView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * 获取首页广告数据
	 */
	private void getAdDataFromServer() {
		// The app version name and device IMEI are substituted into the URL template by plain text
		// replacement of the placeholder words.
		String version = PublicFunction.getVersionName(mContext);
		String IMEI = Device.getIMEI(mContext);
		String url = "http://ads.example/ad/getEpaperAd?os=android&n=IMEI&appCode=epaper_android&version=appVersion&date=newsDate"
				.replace("IMEI", IMEI).replace("appVersion", version);

		HttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

				// The same response is parsed once per ad slot, keyed "1" to "4"; each result
				// lands in the matching ad field of the home data.
				ImageAd ad1 = JsonUtil.getHomeAd(response, "1");
				ImageAd ad2 = JsonUtil.getHomeAd(response, "2");
				ImageAd ad3 = JsonUtil.getHomeAd(response, "3");
				ImageAd ad4 = JsonUtil.getHomeAd(response, "4");
				// Ads are only attached when some home data exists, then the cache is written
				// again with them included.
				if (data != null) {
					data.setAd1(ad1);
					data.setAd2(ad2);
					data.setAd3(ad3);
					data.setAd4(ad4);
					saveData(data);
				}
			}

			// Runs after success or failure, so the page is always rebuilt and all loading state
			// is released even when the ads could not be loaded.
			@Override
			public void onFinish() {
				super.onFinish();
				isLoadingData = false;
				closeProgressDialog();
				mPullRefreshScrollView.onRefreshComplete();
				displayData();
			}
		});

	}

	/**
	 * 显示首页信息
	 */
	private void displayData() {
		// With no data at all there is nothing to draw, so only the failure message is shown and
		// the existing views stay untouched.
		if (data == null) {
			showMsg("加载失败");
			return;
		} else {
			mPullRefreshScrollView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(data.getLastUpdateTimeStr());
		}

		// Called before any row is built, so the read flags that the rows check below are ready
		// when they are drawn.
		data.initRead();

		// Each call rebuilds the page from nothing; without this a second display would add every
		// section again below the old one.
		mainLayout.removeAllViews();

		// 显示头条图片新闻轮播
		if (data.getTopPhotoNews() != null
				&& data.getTopPhotoNews().size() > 0) {
			// The count is kept for the click index of later sections. An empty top photo list
			// hides the pager and resets this count to zero.
			topPhotoNewsCount = data.getTopPhotoNews().size();

			topPhotoLayout.setVisibility(View.VISIBLE);

			// The first item's title is set by hand because onPageSelected does not fire for the
			// initial page.
			photoTitle.setText(data.getTopPhotoNews().get(0).getTitle());

			positionBar.setPageCount(data.getTopPhotoNews().size());

			positionBar.setCurrentPage(0);

			// A new adapter on every display, so the pager resets to page 0 in step with the
			// position bar above.
			MyPagerAdapter adapter = new MyPagerAdapter();

			viewPager.setAdapter(adapter);

			viewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Keeps the dot indicator and the caption in step with the page being shown.
					positionBar.setCurrentPage(position);
					photoTitle.setText(data.getTopPhotoNews().get(position)
							.getTitle());
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

		} else {
			// 没有头条图片新闻
			topPhotoLayout.setVisibility(View.GONE);
			// Reset so that headline and news click offsets do not count photos that are not
			// shown.
			topPhotoNewsCount = 0;
		}

		// 显示新闻头条
		if (data.getHeadlineList() != null) {
			int size = data.getHeadlineList().size();

			headlineNewsCount = size;

			// Each headline row captures its index in j and its title view, so the click handler
			// can mark that item read and recolour only its own title.
			for (int i = 0; i < size; i++) {

				final int j = i;

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.home_headline_item, null, false);

				RelativeLayout mLayout = (RelativeLayout) view
						.findViewById(R.id.mainLayout);

				final TextView titleView = (TextView) view
						.findViewById(R.id.titleView);

				TextView timeView = (TextView) view.findViewById(R.id.timeView);

				titleView.setText(data.getHeadlineList().get(i).getTitle());

				if (!TextUtils.isEmpty(data.getHeadlineList().get(i).getTitleColor())
						&& isValidColor(data.getHeadlineList().get(i).getTitleColor())) {

					// A title colour from the data is used only when Color.parseColor accepts
					// it. It takes priority over the read colour at draw time, but a
					// click still switches the title to the read colour.
					titleView.setTextColor(Color.parseColor(data
							.getHeadlineList().get(i).getTitleColor()));
				} else {

					// Without a data colour, only read items get the grey colour; unread ones keep
					// the layout's default colour.
					if (data.getHeadlineList().get(i).isHasRead()) {
						titleView.setTextColor(mContext.getResources()
								.getColor(R.color.news_desc_color));
					}
				}

				String publishTime = data.getHeadlineList().get(i)
						.getPublishTime();
				// Keeps only the text after the first space, the second space-separated token; a
				// value without a space is shown whole.
				if (publishTime != null && publishTime.contains(" ")) {
					publishTime = publishTime.split(" ")[1];
				}
				timeView.setText(publishTime);

				mLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index given with the common article list is this headline's place
						// after the top photos, so index 0 of the headlines maps to
						// topPhotoNewsCount.
						MyApplication.getInstance().setArticleList(
								data.getCommonArticleList(),
								topPhotoNewsCount + j);

						// The read state is saved and the article opened before the in-memory flag
						// and colour are updated.
						saveRead(data.getHeadlineList().get(j).getFileName());
						centerFragmentListener.showArticle(data
								.getHeadlineList().get(j), null, null);

						data.getHeadlineList().get(j).setHasRead(true);
						titleView.setTextColor(mContext.getResources()
								.getColor(R.color.news_desc_color));
					}
				});

				mainLayout.addView(view);
			}

		}
		// 显示广告一
		if (data.getAd1() != null) {

			View adView = LayoutInflater.from(mContext).inflate(
					R.layout.home_ad_item, null, false);

			ImageView adImageView = (ImageView) adView.findViewById(R.id.adView);

			adImageView.setLayoutParams(adParams);

			// An empty image URL leaves the image view without content; an empty link URL leaves
			// the ad without a click handler.
			if (!TextUtils.isEmpty(data.getAd1().getImageUrl())) {
				imageLoader.displayImage(data.getAd1().getImageUrl(),
						adImageView, options);
			}

			if (!TextUtils.isEmpty(data.getAd1().getLinkUrl())) {
				adImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						centerFragmentListener.showAd(data.getAd1()
								.getLinkUrl());
					}
				});
			}

			mainLayout.addView(adView);

		}

		// 显示新闻列表
		if (data.getNewsList() != null) {
			int size = data.getNewsList().size();

			// News rows follow the same title colour rule as headlines and also show a category
			// label and a coloured side line.
			for (int i = 0; i < size; i++) {

				final int j = i;

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.home_news_item, null, false);

				RelativeLayout mLayout = (RelativeLayout) view
						.findViewById(R.id.mainLayout);

				TextView colorLineView = (TextView) view
						.findViewById(R.id.colorLineView);

				final TextView titleView = (TextView) view
						.findViewById(R.id.titleView);

				TextView timeView = (TextView) view.findViewById(R.id.timeView);

				TextView categoryView = (TextView) view
						.findViewById(R.id.categoryView);

				titleView.setText(data.getNewsList().get(i).getTitle());

				if (!TextUtils.isEmpty(data.getNewsList().get(i).getTitleColor())
						&& isValidColor(data.getNewsList().get(i).getTitleColor())) {

					titleView.setTextColor(Color.parseColor(data.getNewsList()
							.get(i).getTitleColor()));
				} else {

					if (data.getNewsList().get(i).isHasRead()) {
						titleView.setTextColor(mContext.getResources().getColor(
								R.color.news_desc_color));
					}
				}

				// The side line colour comes from the cached menu entry with the same category
				// name; the line is hidden when no entry matches or its colour does not parse.
				String color = getCategoryColor(data.getNewsList().get(i)
						.getCategoryName());

				if (color != null && isValidColor(color)) {
					colorLineView.setBackgroundColor(Color.parseColor(color));
				} else {
					colorLineView.setVisibility(View.GONE);
				}

				String publishTime = data.getNewsList().get(i)
						.getPublishTime();
				if (publishTime != null && publishTime.contains(" ")) {
					publishTime = publishTime.split(" ")[1];
				}
				timeView.setText(publishTime);

				categoryView.setText(data.getNewsList().get(i)
						.getCategoryName());

				// Tapping the category label opens that category through the left menu, not the
				// article.
				categoryView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCategory(data.getNewsList().get(j).getCategoryName());

					}
				});

				mLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// News indexes follow the top photos and headlines in the common article
						// list; with 3 photos and 5 headlines, row 0 maps to 8.
						MyApplication.getInstance().setArticleList(
								data.getCommonArticleList(),
								topPhotoNewsCount + headlineNewsCount + j);

						saveRead(data.getNewsList().get(j).getFileName());
						centerFragmentListener.showArticle(data.getNewsList()
								.get(j), null, null);

						data.getNewsList().get(j).setHasRead(true);

						titleView.setTextColor(mContext.getResources()
								.getColor(R.color.news_desc_color));
					}
				});

				mainLayout.addView(view);
			}

		}

		// 显示广告二
		if (data.getAd2() != null) {

			View adView = LayoutInflater.from(mContext).inflate(
					R.layout.home_ad_item, null, false);

			ImageView adImageView = (ImageView) adView.findViewById(R.id.adView);

			adImageView.setLayoutParams(adParams);

			if (!TextUtils.isEmpty(data.getAd2().getImageUrl())) {
				imageLoader.displayImage(data.getAd2().getImageUrl(),
						adImageView, options);
			}

			if (!TextUtils.isEmpty(data.getAd2().getLinkUrl())) {
				adImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						centerFragmentListener.showAd(data.getAd2()
								.getLinkUrl());
					}
				});
			}

			mainLayout.addView(adView);

		}

		// 显示视频列表
		if (data.getVideoList() != null) {
			int size = data.getVideoList().size();

			for (int i = 0; i < size; i++) {

				final int j = i;

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.home_video_item, null, false);

				RelativeLayout mLayout = (RelativeLayout) view
						.findViewById(R.id.mainLayout);

				final TextView titleView = (TextView) view
						.findViewById(R.id.titleView);

				TextView descView = (TextView) view.findViewById(R.id.descView);

				ImageView iconView = (ImageView) view
						.findViewById(R.id.iconView);

				titleView.setText(data.getVideoList().get(i).getTitle());

				if (!TextUtils.isEmpty(data.getVideoList().get(i).getTitleColor())
						&& isValidColor(data.getVideoList().get(i).getTitleColor())) {

					titleView.setTextColor(Color.parseColor(data
							.getVideoList().get(i).getTitleColor()));
				} else {

					if (data.getVideoList().get(i).isHasRead()) {
						titleView.setTextColor(mContext.getResources().getColor(
								R.color.news_desc_color));
					}
				}

				// Only the first video shows the large thumbnail and its description; later videos
				// are single title rows with their icon left visible.
				if (i == 0) {
					view.findViewById(R.id.thumbLayout).setVisibility(
							View.VISIBLE);
					iconView.setVisibility(View.GONE);

					ImageView videoThumbView = (ImageView) view
							.findViewById(R.id.videoThumbView);

					videoThumbView.setLayoutParams(videoThumbParams);

					descView.setText(data.getVideoList().get(i).getDesc());

					if (!TextUtils.isEmpty(data.getVideoList().get(i)
							.getViedoThumbUrl())) {
						imageLoader.displayImage(data.getVideoList().get(i)
								.getViedoThumbUrl(), videoThumbView, options);
					}

				} else {
					view.findViewById(R.id.thumbLayout).setVisibility(
							View.GONE);
					descView.setVisibility(View.GONE);
				}

				mLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Videos pass the fixed index 1000 rather than an offset into the list,
						// unlike headline and news rows.
						MyApplication.getInstance().setArticleList(
								data.getCommonArticleList(), 1000);

						saveRead(data.getVideoList().get(j).getFileName());
						centerFragmentListener.showArticle(data.getVideoList()
								.get(j), null, null);

						data.getVideoList().get(j).setHasRead(true);

						titleView.setTextColor(mContext.getResources()
								.getColor(R.color.news_desc_color));
					}
				});

				mainLayout.addView(view);
			}

		}

		// 显示广告三
		if (data.getAd3() != null) {

			View adView = LayoutInflater.from(mContext).inflate(
					R.layout.home_ad_item, null, false);

			ImageView adImageView = (ImageView) adView.findViewById(R.id.adView);

			adImageView.setLayoutParams(adParams);

			if (!TextUtils.isEmpty(data.getAd3().getImageUrl())) {
				imageLoader.displayImage(data.getAd3().getImageUrl(),
						adImageView, options);
			}

			if (!TextUtils.isEmpty(data.getAd3().getLinkUrl())) {
				adImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						centerFragmentListener.showAd(data.getAd3()
								.getLinkUrl());
					}
				});
			}

			mainLayout.addView(adView);

		}

		// 显示图片列表
		if (data.getImageList() != null && data.getImageList().size() >= 4) {

			// Images 0 and 1 share this two-column layout; the loop below adds one row each from
			// index 2 on.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.home_photo_item1, null, false);

			RelativeLayout mainLayou1 = (RelativeLayout) view
					.findViewById(R.id.mainLayout1);

			RelativeLayout mainLayou2 = (RelativeLayout) view
					.findViewById(R.id.mainLayout2);

			ImageView photoView1 = (ImageView) view
					.findViewById(R.id.photoView1);

			final TextView titleView1 = (TextView) view
					.findViewById(R.id.titleView1);

			ImageView photoView2 = (ImageView) view
					.findViewById(R.id.photoView2);

			final TextView titleView2 = (TextView) view
					.findViewById(R.id.titleView2);

			photoView1.setLayoutParams(photoParams);
			photoView2.setLayoutParams(photoParams);

			titleView1.setText(data.getImageList().get(0).getTitle());
			titleView2.setText(data.getImageList().get(1).getTitle());

			if (!TextUtils.isEmpty(data.getImageList().get(0).getTitleColor())
					&& isValidColor(data.getImageList().get(0).getTitleColor())) {
				titleView1.setTextColor(Color.parseColor(data.getImageList()
						.get(0).getTitleColor()));
			} else {
				if (data.getImageList().get(0).isHasRead()) {
					titleView1.setTextColor(mContext.getResources().getColor(
							R.color.news_desc_color));
				}
			}

			if (!TextUtils.isEmpty(data.getImageList().get(1).getTitleColor())
					&& isValidColor(data.getImageList().get(1).getTitleColor())) {
				titleView2.setTextColor(Color.parseColor(data.getImageList()
						.get(1).getTitleColor()));
			} else {
				if (data.getImageList().get(1).isHasRead()) {
					titleView2.setTextColor(mContext.getResources().getColor(
							R.color.news_desc_color));
				}
			}

			if (!TextUtils.isEmpty(data.getImageList().get(0).getThumbUrl())) {
				imageLoader.displayImage(data.getImageList().get(0)
						.getThumbUrl(), photoView1, options);
			}
			if (!TextUtils.isEmpty(data.getImageList().get(1).getThumbUrl())) {
				imageLoader.displayImage(data.getImageList().get(1)
						.getThumbUrl(), photoView2, options);
			}

			// Photo clicks open the article and mark it read but do not set the common article
			// list or an index.
			mainLayou1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveRead(data.getImageList().get(0).getFileName());
					centerFragmentListener.showArticle(data.getImageList()
							.get(0), null, null);

					data.getImageList().get(0).setHasRead(true);

					titleView1.setTextColor(mContext.getResources().getColor(
							R.color.news_desc_color));
				}
			});

			mainLayou2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveRead(data.getImageList().get(1).getFileName());
					centerFragmentListener.showArticle(data.getImageList()
							.get(1), null, null);

					data.getImageList().get(1).setHasRead(true);

					titleView2.setTextColor(mContext.getResources().getColor(
							R.color.news_desc_color));
				}
			});

			mainLayout.addView(view);

			// Starts at 2 because the first two images already sit in the two-column layout above.
			for (int i = 2; i < data.getImageList().size(); i++) {

				final int j = i;

				View itemView = LayoutInflater.from(mContext).inflate(
						R.layout.home_photo_item, null, false);

				RelativeLayout mLayou = (RelativeLayout) itemView
						.findViewById(R.id.mainLayout);

				final TextView titleView = (TextView) itemView
						.findViewById(R.id.titleView);

				titleView.setText(data.getImageList().get(i).getTitle());

				if (!TextUtils.isEmpty(data.getImageList().get(i).getTitleColor())
						&& isValidColor(data.getImageList().get(i).getTitleColor())) {
					titleView.setTextColor(Color.parseColor(data.getImageList()
							.get(i).getTitleColor()));
				} else {
					if (data.getImageList().get(i).isHasRead()) {
						titleView.setTextColor(mContext.getResources()
								.getColor(R.color.news_desc_color));
					}
				}

				mLayou.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveRead(data.getImageList().get(j).getFileName());
						centerFragmentListener.showArticle(data.getImageList()
								.get(j), null, null);

						data.getImageList().get(j).setHasRead(true);

						titleView.setTextColor(mContext.getResources()
								.getColor(R.color.news_desc_color));
					}
				});

				mainLayout.addView(itemView);
			}

		}

		// 显示广告四
		if (data.getAd4() != null) {

			View adView = LayoutInflater.from(mContext).inflate(
					R.layout.home_ad_item, null, false);

			ImageView adImageView = (ImageView) adView.findViewById(R.id.adView);

			adImageView.setLayoutParams(adParams);

			if (!TextUtils.isEmpty(data.getAd4().getImageUrl())) {
				imageLoader.displayImage(data.getAd4().getImageUrl(),
						adImageView, options);
			}

			if (!TextUtils.isEmpty(data.getAd4().getLinkUrl())) {
				adImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						centerFragmentListener.showAd(data.getAd4()
								.getLinkUrl());
					}
				});
			}

			mainLayout.addView(adView);

		}

		// 显示专题列表
		if (data.getMenuList() != null) {
			// Each menu entry becomes a banner row scaled by specialParams; its click behaviour
			// depends on the entry's type.
			int size = data.getMenuList().size();

			for (int i = 0; i < size; i++) {

				final int j = i;

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.home_special_item, null, false);

				LinearLayout mLayout = (LinearLayout) view
						.findViewById(R.id.mainLayout);

				ImageView specialView = (ImageView) view
						.findViewById(R.id.specialView);

				specialView.setLayoutParams(specialParams);

				if (!TextUtils.isEmpty(data.getMenuList().get(i)
						.getBannerUrl())) {
					imageLoader.displayImage(data.getMenuList().get(i)
							.getBannerUrl(), specialView, options);
				}

				mLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// SPECIAL entries open as a special topic and LINK entries open their link
						// like an ad; any other type does nothing on click.
						if (data.getMenuList().get(j).getType() == MenuType.SPECIAL) {
							centerFragmentListener.specialClick(data
									.getMenuList().get(j));

						} else if (data.getMenuList().get(j).getType() == MenuType.LINK) {
							centerFragmentListener.showAd(data.getMenuList()
									.get(j).getLink());

						}
					}
				});

				mainLayout.addView(view);
			}

		}

		// 显示滚动消息
		flipper.removeAllViews();
		if (data.getHeraldList() != null) {
			int size = data.getHeraldList().size();

			for (int i = 0; i < size; i++) {

				final int j = i;

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.home_float_msg, null, false);

				TextView msgView = (TextView) view.findViewById(R.id.msgView);

				msgView.setText(data.getHeraldList().get(i).getTitle());

				msgView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Herald messages pass the fixed index 1000 like videos and mark the item
						// read, but have no title colour to change.
						MyApplication.getInstance().setArticleList(
								data.getCommonArticleList(), 1000);
						saveRead(data.getHeraldList().get(j).getFileName());
						centerFragmentListener.showArticle(data
								.getHeraldList().get(j), null, null);

						data.getHeraldList().get(j).setHasRead(true);
					}
				});

				flipper.addView(view);
			}

		} else {
			// Hides the floating message bar when the data has no herald list at all.
			floatLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The parameter shadows the field. Data with no articles is ignored, so an empty or failed
	 * parse never overwrites the cache, and the existing ad slots are kept because only the
	 * article lists are copied.
	 */
	private void saveData(HomeData data) {

		if (data != null && data.getArticleCount() > 0) {

			// The first successful fetch with no cache creates the object that later clicks and
			// redraws read through the field.
			if (this.data == null) {
				this.data = new HomeData();
			}
			// Marks the update time, which the last-updated label and the staleness check in
			// onCreateView rely on.
			this.data.setDataUpdated();
			this.data.setHeadlineList(data.getHeadlineList());
			this.data.setImageList(data.getImageList());
			this.data.setMenuList(data.getMenuList());
			this.data.setNewsList(data.getNewsList());
			this.data.setTopPhotoNews(data.getTopPhotoNews());
			// The pager is told of the new top photo list right after it is swapped in, so its
			// page count matches before any redraw.
			if (viewPager.getAdapter() != null) {
				viewPager.getAdapter().notifyDataSetChanged();
			}
			this.data.setVideoList(data.getVideoList());
			this.data.setHeraldList(data.getHeraldList());

			// Writes the whole object to the cache file on a new thread, keeping disk work off the
			// UI thread.
			SaveDataThread saveData = new SaveDataThread(this.data,
					HomeData.CACHE_FILE_PATH);

			saveData.start();
		}

	}

	/**
	 * Only persists when the data object reports a change; it assumes data is non-null, which
	 * holds because rows exist only after data was shown.
	 */
	private void saveRead(String articleFileName) {
		if (data.saveRead(articleFileName)) {
			SaveDataThread saveData = new SaveDataThread(data,
					HomeData.CACHE_FILE_PATH);
			saveData.start();
		}
	}

	/**
	 * Re-reads the night alpha from the application; the null check allows calls before the view
	 * is inflated.
	 */
	public void setStyle() {

		if (nightLayout != null) {
			nightLayout.getBackground().setAlpha(
					MyApplication.getInstance().getNightStyleAlpha());
		}

	}

	public void setCenterFragmentListener(CenterFragmentListener listener) {
		centerFragmentListener = listener;
	}

	/**
	 * Pages the top photo items straight from the data field, so it always reflects the current
	 * list rather than a copy.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reports zero pages when there is no data or no top photo list, so the pager shows
			// nothing instead of failing.
			return (data == null || data.getTopPhotoNews() == null) ? 0 : data
					.getTopPhotoNews().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.photo_viewpager_item, container, false);

			ImageView photo = (ImageView) view.findViewById(R.id.photo);

			// Each page image uses the same width-scaled height as the pager frame.
			photo.setLayoutParams(topPhotoLayoutParams);

			if (!TextUtils.isEmpty(data.getTopPhotoNews().get(position)
					.getThumbUrl())) {
				imageLoader.displayImage(data.getTopPhotoNews().get(position)
						.getThumbUrl(), photo, options);
			}
			// The page must be added to the container here, because the pager only receives the
			// returned key and removes that same view in destroyItem.
			container.addView(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Top photo pages are the start of the common article list, so the page
					// position is passed as the index unchanged.
					data.getTopPhotoNews().get(position).setHasRead(true);

					saveRead(data.getTopPhotoNews().get(position)
							.getFileName());

					centerFragmentListener.showArticle(data.getTopPhotoNews()
							.get(position), null, null);

					MyApplication.getInstance().setArticleList(
							data.getCommonArticleList(), position);
				}
			});

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids with no case, such as the title bar and
		// flipper, fall through to nothing.
		switch (v.getId()) {
		case R.id.head_layout_showLeft:
			centerFragmentListener.showLeftMenu();
			break;
		case R.id.head_layout_showRight:
			centerFragmentListener.showRightMenu();
			break;
		case R.id.categoryBt:
			// The category button always opens one fixed category by its name.
			showCategory("抢鲜报");
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up the category's index in the cached menu list and passes both the entry and its
	 * index to the left menu; a result of -1 or a missing menu cache means no action.
	 */
	private void showCategory(String name) {
		if (menuData != null) {
			int position = menuData.getCategoryPosition(name);
			if (position != -1) {
				leftMenuListener.categoryClick(
						menuData.getList().get(position), position);
			}

		}
	}

}
