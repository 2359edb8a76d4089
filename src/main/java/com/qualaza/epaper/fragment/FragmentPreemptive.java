/*
 * Shows one menu's sub-menus as swipeable tabs, with a scroll indicator over a ViewPager; when
 * there are more than six, a drop-down panel lets the user choose and reorder them. onCreate reads
 * the Menu and registers a receiver. It then fills tabMenus, userChannels and otherChannels,
 * either from channels stored for this menu or straight from the sub-menus. initViews wires the
 * indicator, the pager adapter and the two channel grids around those lists. Clicking a grid item
 * moves a ChannelItem between the user and other adapters with a short animation, then rebuilds
 * the tabs. Closing the panel saves the user order. onResume reapplies colors when the skin or
 * night style has changed.
 */
package com.qualaza.epaper.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.ChannelItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.widget.DragGrid;
import com.qualaza.epaper.widget.OtherGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CategoryPagerAdapter;
import unnamed.UserChannelAdapter;
import unnamed.OtherChannelAdapter;
import unnamed.TabTransitionBuilder;
import unnamed.ChannelDataManager;
import unnamed.PermissionUtil;

public class FragmentPreemptive extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Name returned by getFragmentName.
	 */
	public static final String TAG = "FragmentPreemptive";
	/**
	 * Height passed to every TextWidthColorBar this fragment creates.
	 */
	public static final int SCROLL_BAR_HEIGHT = 8;
	/**
	 * With this many sub-menus or fewer, initViews hides the whole category bar.
	 */
	public static final int MIN_CATEGORY_COUNT = 1;
	/**
	 * Above this many sub-menus the channel grids are used, and on first load the first six become
	 * the user's tabs.
	 */
	public static final int MAX_VISIBLE_TABS = 6;

	private ViewPager tabPager;
	private IndicatorViewPager indicatorViewPager;
	private ScrollIndicatorView indicatorView;

	private ImageView categoryIcon;
	private LinearLayout categoryNav;
	private ViewGroup expandCategoryView;
	/**
	 * True while the panel is open; toggleCategory receives it as its argument and flips it.
	 */
	private boolean categoryExpanded;

	private DragGrid userGridView; // 用户 频道
	private OtherGridView otherGridView;   // 可添加 频道

	private ImageButton menuCategoryButton;
	private LinearLayout menuCategoryLayout;
	private View colorChangeView;

	/**
	 * Skin color name last applied to the indicator, compared with the app's in
	 * applyThemeIfChanged.
	 */
	private String themeName;
	/**
	 * Color resource name for tab text, chosen by day or night style.
	 */
	private String tabTextColorName;
	/**
	 * Night style as last applied, so onResume can detect a switch.
	 */
	private boolean nightMode;

	private Menu menu;
	private int menuId;
	private int menuCount;//子菜单数量
	/**
	 * Sub-menus shown as tabs, in order; the pager adapter is built on this list, so it is changed
	 * in place and the adapter notified.
	 */
	private List<Menu> tabMenus = new ArrayList<>();
	UserChannelAdapter userAdapter;
	OtherChannelAdapter otherAdapter;
	/**
	 * Channels offered for adding; these and userChannels are filled only when there are more than
	 * six sub-menus.
	 */
	ArrayList<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
	ArrayList<ChannelItem> userChannels = new ArrayList<ChannelItem>();

	private CategoryPagerAdapter pagerAdapter;

	/** 判断item放下动画是否正在执行 */
	boolean animating = false;
	private List<ChannelItem> channelList = new ArrayList<ChannelItem>();


	/**
	 * Stores the Menu under the "hearldMenu" key, which onCreate reads back.
	 */
	public static FragmentPreemptive newInstance(Menu menu) {
		FragmentPreemptive fragmentPreemptive = new FragmentPreemptive();

		Bundle args = new Bundle();
		args.putSerializable("hearldMenu", menu);
		fragmentPreemptive.setArguments(args);
		return fragmentPreemptive;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = (Menu) getArguments().getSerializable("hearldMenu");
		nightMode = app.isNightStyle();

		themeName = app.getSkinColorName();

		// Paired with unregisterReceiver in onDestroy.
		registerChannelReceiver();
		// Must run before onCreateView, since initViews hands tabMenus to the adapter and branches
		// on menuCount.
		initChannelData();
	}

	private void registerChannelReceiver() {
		IntentFilter filter = new IntentFilter();
		// On this action the receiver rebuilds the pager adapter.
		filter.addAction("com.21sq.epaper.get_user_vchannel");
		getActivity().registerReceiver(channelReceiver, filter);
	}

	/**
	 * Picks one of three paths. Example: 9 sub-menus and nothing stored gives tabs and user
	 * channels for the first six (type 1, sortOrder 0 to 5), plus other channels for the last
	 * three (type 0, sortOrder 6 to 8).
	 */
	private void initChannelData() {
		themeName = ((MyApplication) getActivity().getApplication()).getSkinColorName();
		menuId = menu.getId();
		if (menu != null && menu.getSubMenus() != null) {
			menuCount = menu.getSubMenus().size();
		}
		ArrayList<ChannelItem> localChannels = (ArrayList<ChannelItem>) ChannelDataManager
				.getInstance(app).getChannels(menuId);
		// Nothing stored for this menu id, so this is a first load.
		if (localChannels == null || localChannels.isEmpty()) {
			if (menuCount > 0) {
				if (menuCount > 6) {
					for (int i = 0; i < MAX_VISIBLE_TABS; i++) {
						this.tabMenus.add(i, menu.getSubMenus().get(i));
						// 首次加载保存用户选择频道
						ChannelItem c = new ChannelItem();
						c.channelId = menu.getSubMenus().get(i).getId();
						c.status = menuId;
						c.channelName = menu.getSubMenus().get(i).getName();
						c.sortOrder = i;
						c.type = 1;
						this.userChannels.add(i, c);
					}
					for (int i = MAX_VISIBLE_TABS; i < menuCount; i++) {
						// 首次加载可添加频道
						ChannelItem c = new ChannelItem();
						c.channelId = menu.getSubMenus().get(i).getId();
						c.status = menuId;
						c.channelName = menu.getSubMenus().get(i).getName();
						c.sortOrder = i;
						c.type = 0;
						this.otherChannels.add(c);
					}
				} else {
					// Six or fewer sub-menus become tabs directly; no channel items are made, so
					// the grids get no adapters.
					this.tabMenus.addAll(menu.getSubMenus());
				}
			}
		} else {
			// Stored channels set the tab order, and a stored id that matches no current sub-menu
			// adds no tab. Example: stored ids 3,1,7 with sub-menus 1 to 8 give tabs 3,1,7 and
			// other channels 2,4,5,6,8.
			if (menuCount > MAX_VISIBLE_TABS) {
				List<Menu> allMenus = menu.getSubMenus();
				List<Menu> otherTemp = new ArrayList<Menu>();
				// A copy is needed so removing matched menus does not disturb the loop over
				// allMenus.
				otherTemp.addAll(allMenus);
				int count = localChannels.size();
				for (int i = 0; i < count; i++) {// 本地更新频道的顺序
					ChannelItem c = localChannels.get(i);
					for (Menu m : allMenus) {
						if (m.getId() == c.getChannelId()) {
							this.tabMenus.add(m);
							otherTemp.remove(m);
							break;
						}
					}
				}
				for (Menu m : otherTemp) {// 更新服务器端新添加的频道
					ChannelItem c = new ChannelItem();
					c.status = menuId;
					c.channelId = m.getId();
					c.channelName = m.getName();
					c.type = 0;
					this.otherChannels.add(c);
				}
				// Stored items are taken as they are, including any whose id matched no sub-menu.
				this.userChannels.addAll(localChannels);
			} else {
				// 频道不超过6个，则删除本地所有频道
				ChannelDataManager.getInstance(app).deleteChannels(menuId);
				// Tabs then follow the sub-menus' own order.
				this.tabMenus.addAll(menu.getSubMenus());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fg_layout_preemtive, container, false);
		initViews(contentView);
		return contentView;
	}

	@Override
	public void onResume() {
		// Runs before super.onResume so the colors are current when the fragment resumes.
		applyThemeIfChanged();
		super.onResume();
		// Statistics calls are made only without WRITE_SETTINGS, matching onPause.
		if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)) {
			StatService.onResume(this);
		}
	}

	/**
	 * Makes two independent checks, skin then night style; a night switch re-sets the bar and
	 * listener even if the skin check just did.
	 */
	private void applyThemeIfChanged() {
		if (!themeName.equals(app.getSkinColorName())) {
			themeName = app.getSkinColorName();

			String colorName;
			// The blue skin uses "blue_night" at night; other skins keep their own color name.
			if (app.isNightStyle() && themeName.equals("blue")) {
				colorName = "blue_night";
			} else {
				colorName = themeName;
			}

			Resources resource = getResources();
			// getIdentifier returns 0 for a name with no color resource, and getColor then throws
			// Resources.NotFoundException.
			indicatorView.setScrollBar(new TextWidthColorBar(getActivity(),
					indicatorView,
					resource.getColor(resource.getIdentifier(colorName, "color",
							"com.qualaza.epaper")), SCROLL_BAR_HEIGHT)
					.withWidthAddtional(40));
			indicatorView.setOnTransitionListener(new TabTransitionBuilder()
					.build(getActivity(), colorName, tabTextColorName));
			pagerAdapter.notifyDataSetChanged();
		}

		if (nightMode != app.isNightStyle()) {
			nightMode = app.isNightStyle();

			String colorName = themeName;
			String colorResName;

			Resources resource = getResources();
			// Night style changes the bar background, the tab text color and the expand icon's
			// selector as well as the accent color.
			if (nightMode) {
				tabTextColorName = "night_dark";
				colorResName = "stockmark_tab_bg_night";
				categoryIcon
						.setBackgroundResource(R.drawable.category_bt_selector_night);
				if (themeName.equals("blue")) {
					colorName = "blue_night";
				}
			} else {
				tabTextColorName = "category_tab_text";
				colorResName = "top_category_bar_background";
				categoryIcon
						.setBackgroundResource(R.drawable.category_bt_selector_day);
			}
			indicatorView.setBackgroundColor(resource.getColor(resource
					.getIdentifier(colorResName, "color",
							"com.qualaza.epaper")));
			indicatorView.setOnTransitionListener(new TabTransitionBuilder()
					.build(getActivity(), colorName, tabTextColorName));
			indicatorView.setScrollBar(new TextWidthColorBar(getActivity(),
					indicatorView,
					resource.getColor(resource.getIdentifier(colorName, "color",
							"com.qualaza.epaper")), SCROLL_BAR_HEIGHT)
					.withWidthAddtional(40));
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks each child fragment that is a BaseFragment to refresh; a null list is skipped.
	 */
	private void refreshChildFragments() {
		ArrayList<Fragment> fragments = pagerAdapter.getFragments();
		if (null != fragments) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).refreshData();
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Closing here also saves the order and rebuilds changed tabs before the fragment pauses.
		if (categoryExpanded) {
			toggleCategory(categoryExpanded);
		}
		if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)) {
			StatService.onPause(this);
		}
		super.onPause();
	}

	private void initViews(View contentView) {
		userGridView = (DragGrid) contentView.findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) contentView
				.findViewById(R.id.otherGridView);

		categoryNav = (LinearLayout) contentView
				.findViewById(R.id.layout_category_nav);
		categoryIcon = (ImageView) contentView
				.findViewById(R.id.ic_category_expand);
		expandCategoryView = (ViewGroup) contentView
				.findViewById(R.id.expand_category_view);
		expandCategoryView.setOnClickListener(this);

		ScrollView menuScrollView = (ScrollView) contentView.findViewById(R.id.menu_scrollView);

		// Decoded only to read its height.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cnav_slip);
		int bitmapHeight = bitmap.getHeight();

		// Example: screenHeight 1920 and a 40 px image give 960 - 40 - 10 = 910 px.
		menuScrollView.getLayoutParams().height = screenHeight / 2 - bitmapHeight - 10;

		colorChangeView = contentView.findViewById(R.id.color_change_view);
		colorChangeView.setOnClickListener(this);

		menuCategoryLayout = (LinearLayout) contentView.findViewById(R.id.menu_category_LinearLayout);
		menuCategoryButton = (ImageButton) contentView.findViewById(R.id.menu_category_ImageButton);
		menuCategoryLayout.setOnClickListener(this);
		menuCategoryButton.setOnClickListener(this);

		LinearLayout myTab = (LinearLayout) contentView.findViewById(R.id.category_layout_mytab);

		myTab.setVisibility(View.VISIBLE);
		expandCategoryView.setVisibility(View.VISIBLE);

		// Collapsed with a 1 ms duration, so the panel starts closed.
		collapsePanel(expandCategoryView, 1L);

		indicatorView = (ScrollIndicatorView) contentView
				.findViewById(R.id.tab_indicator);
		tabPager = (ViewPager) contentView.findViewById(R.id.tab_pager);

		Resources resource = getResources();
		String colorResName;
		String colorName;
		if (nightMode) {
			if (themeName.equals("blue")) {
				colorName = "blue_night";
			} else {
				colorName = themeName;
			}
			tabTextColorName = "night_dark";
			colorResName = "stockmark_tab_bg_night";
			categoryIcon
					.setBackgroundResource(R.drawable.category_bt_selector_night);
		} else {
			colorName = themeName;
			tabTextColorName = "category_tab_text";
			colorResName = "top_category_bar_background";
			categoryIcon
					.setBackgroundResource(R.drawable.category_bt_selector_day);
		}
		indicatorView.setBackgroundColor(resource.getColor(resource
				.getIdentifier(colorResName, "color",
						"com.qualaza.epaper")));

		indicatorView.setScrollBar(new TextWidthColorBar(getActivity(),
				indicatorView, resource.getColor(resource.getIdentifier(
						colorName, "color", "com.qualaza.epaper")),
				SCROLL_BAR_HEIGHT).withWidthAddtional(40));
		indicatorView.setOnTransitionListener(new TabTransitionBuilder().build(
				getActivity(), colorName, tabTextColorName));

		indicatorView.setSplitAuto(true);

		// Keeps two pages on each side of the current one alive.
		tabPager.setOffscreenPageLimit(2);
		indicatorViewPager = new IndicatorViewPager(indicatorView, tabPager);
		indicatorViewPager
				.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {

					@Override
					public void onIndicatorPageChange(int preItem, int currentItem) {
						// currentPage is what onItemClick uses to decide which tab to select after
						// a removal.
						currentPage = currentItem;
						// A page change closes an open panel, unless onItemClick set
						// suppressPageChange for its own change; the flag is cleared after every
						// change.
						if (categoryExpanded && ! suppressPageChange) {
							toggleCategory(categoryExpanded);
						}
						suppressPageChange = false;
					}
				});
		// The adapter gets tabMenus itself, so rebuildTabs only needs notifyDataSetChanged.
		pagerAdapter = new CategoryPagerAdapter(getContext(),
				getChildFragmentManager(),
				LayoutInflater.from(getActivity()), tabMenus, indicatorView, menu);
		indicatorViewPager.setAdapter(pagerAdapter);
		// userAdapter stays null unless this runs, which toggleCategory checks before saving.
		if(menuCount > MAX_VISIBLE_TABS) {
			userAdapter = new UserChannelAdapter(getActivity(), userChannels);
			userGridView.setAdapter(userAdapter);
			// Positions 0 and 1 are the ones onItemClick refuses to remove.
			userGridView.setPostionList(Arrays.asList(0, 1));
			otherAdapter = new OtherChannelAdapter(getActivity(), otherChannels);
			otherGridView.setAdapter(otherAdapter);

			// 设置GRIDVIEW的ITEM的点击监听
			otherGridView.setOnItemClickListener(this);
			userGridView.setOnItemClickListener(this);
		}


		// 只有一个栏目时隐藏
		if (menuCount <= MIN_CATEGORY_COUNT) {
			categoryNav.setVisibility(View.GONE);
		} else {
			categoryNav.setVisibility(View.VISIBLE);
			// The expand icon appears only when the grids are set up.
			if (menuCount <= MAX_VISIBLE_TABS) {
				categoryIcon.setVisibility(View.GONE);
			} else {
				categoryIcon.setVisibility(View.VISIBLE);
			}
		}
		categoryIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// All five views toggle the panel.
		switch (view.getId()) {
			case R.id.ic_category_expand:   //  加号
			case R.id.color_change_view:    // 拖动 栏头
			case R.id.expand_category_view: // 栏目显示
			case R.id.menu_category_LinearLayout: //  菜单
			case R.id.menu_category_ImageButton:  //  菜单
				toggleCategory(categoryExpanded);
				break;
			default:
				break;
		}
	}

	/**
	 * operation is the current expanded state; true closes the panel (save, rebuild if changed,
	 * collapse over 300 ms), false opens it and hides the bar. Every caller passes
	 * categoryExpanded, so each call toggles.
	 */
	public void toggleCategory(boolean operation) {
		if (operation) {
			if(userAdapter != null) {
				// 关闭时保存用户栏目顺序
				saveChannelOrder();
			}
			if (hasChannelChanged()) { // 栏目顺序发生变化
				rebuildTabs();
			}
			categoryIcon
					.setImageResource(R.drawable.ic_category_expand_normal);
			hideOverlay(colorChangeView);
			collapsePanel(expandCategoryView, 300L);
		} else {
			categoryIcon
					.setImageResource(R.drawable.ic_category_expand_pressed);
			expandCategoryView.setVisibility(View.VISIBLE);
			expandPanel(expandCategoryView, colorChangeView);
			setBarVisible(false);
		}
		categoryExpanded = !operation;
	}

	// 重新排列tab
	private void rebuildTabs() {
		// Rebuilds tabs in userChannels order, matching each item to a sub-menu by id.
		tabMenus.clear();
		for (int i = 0; i < userChannels.size(); i++) {
			ChannelItem item = userChannels.get(i);
			for (int j = 0; j < menu.getSubMenus().size(); j++) {
				// This local shadows the field; this.menu is the parent menu.
				Menu menu = this.menu.getSubMenus().get(j);
				if (menu.getId() == item.getChannelId()) {
					tabMenus.add(menu);
					break;
				}
			}
		}
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Index of the selected tab, kept up to date by the page change listener.
	 */
	private int currentPage = 0;
	/**
	 * Set just before a page change the code makes itself, so that change does not close the
	 * panel.
	 */
	private boolean suppressPageChange = false;

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
							long id) {
		// Clicks are ignored while a move animation runs.
		if (animating) {
			return;
		}
		final TextView moveTextView;
		switch (parent.getId()) {
			case R.id.userGridView: // 移除
				// position为 0，1 的不可以进行任何操作
				if (position != 0 && position != 1) {
					// Removing the selected tab selects the one before it without animation.
					// Example: currentPage 3 and position 3 give page 2.
					if(currentPage == position) {
						currentPage--;
						if(currentPage < 0) {
							currentPage = 0;
						}
						suppressPageChange = true;
						indicatorViewPager.setCurrentItem(currentPage, false);
					} else if (position < currentPage && tabMenus.size() <= MAX_VISIBLE_TABS) {
						currentPage = 0;
						suppressPageChange = true;
						indicatorViewPager.setCurrentItem(currentPage, false);
					} else if (currentPage == tabMenus.size() - 1) {
						suppressPageChange = true;
					}

					// If no copy of the item can be made, the click does nothing.
					final ImageView moveImageView = copyItemImage(view);
					if (moveImageView != null) {
						moveTextView = (TextView) view
								.findViewById(R.id.text_item);
						final int[] startLocation = new int[2];
						moveTextView.getLocationInWindow(startLocation);
						final ChannelItem channelItem = ((UserChannelAdapter) parent
								.getAdapter()).getItem(position);// 获取点击的频道内容
						otherAdapter.setVisible(false);
						// 添加到最后一个
						otherAdapter.addItem(channelItem);

						// The 30 ms delay lets the grid lay out the added item first; any
						// exception in the run, such as no child at the last visible position, is
						// swallowed.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									int[] endLocation = new int[2];
									// 获取终点的坐标
									otherGridView
											.getChildAt(
													otherGridView.getLastVisiblePosition())
											.getLocationInWindow(endLocation);

									animateChannelMove(moveImageView,
											startLocation, endLocation, channelItem,
											userGridView);
									// Uses the position captured at click time.
									userAdapter.removeItem(position);
								} catch (Exception e) {
								}
							}
						}, 30L);

					}
				}
				break;
			// Adding has no protected positions.
			case R.id.otherGridView: // 添加
				final ImageView moveImageView = copyItemImage(view);
				if (moveImageView != null){
					moveTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					moveTextView.getLocationInWindow(startLocation);
					final ChannelItem channel = ((OtherChannelAdapter) parent
							.getAdapter()).getItem(position);
					userAdapter.setVisible(false);
					userAdapter.addItem(channel);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								int[] endLocation = new int[2];
								userGridView
										.getChildAt(
												userGridView.getLastVisiblePosition())
										.getLocationInWindow(endLocation);
								animateChannelMove(moveImageView,
										startLocation, endLocation, channel,
										otherGridView);
								otherAdapter.removeItem(position);
							} catch (Exception e) {
							}
						}
					}, 30L);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 点击ITEM移动动画
	 *
	 * @param moveView    移动view
	 * @param startLocation 起点坐标
	 * @param endLocation   终点坐标
	 * @param moveChannel   channel
	 * @param clickGridView 点击的GRIDVIEW
	 */
	private void animateChannelMove(View moveView, int[] startLocation,
									int[] endLocation, final ChannelItem moveChannel, final GridView clickGridView) {
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveLayer();
		final View mMoveView = addMoveView(moveViewGroup, moveView, initLocation);

		// Moves the copy from the start to the end point in window coordinates over 200 ms;
		// fill-after false leaves no copy at the end.
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(200L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the animation ends, the copy is removed, the target adapter is shown and
				// notified, and the source adapter's hidden item is cleared. The tabs are then
				// rebuilt, so each move changes them at once.
				moveViewGroup.removeView(mMoveView);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.clearHidden();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.clearHidden();
				}
				animating = false;
				rebuildTabs();
			}
		});
	}

	/**
	 * 判断栏目是否更改
	 */
	public boolean hasChannelChanged() {
		// Compares the string forms of a ChannelItem list and a Menu list, so the result depends
		// on both classes' toString output.
		return !userChannels.toString().equals(tabMenus.toString());
	}

	/**
	 * 保存我的栏目
	 */
	private void saveChannelOrder() {
		// Deleting first makes the saved set for menuId exactly the adapter's current items.
		ChannelDataManager.getInstance(app).deleteChannels(menuId);
		ChannelDataManager.getInstance(app).saveChannels(userAdapter.getItems());
	}

	private BroadcastReceiver channelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The old adapter is released before a new one is built over the same tabMenus and
			// menu.
			pagerAdapter.release();
			pagerAdapter = new CategoryPagerAdapter(getContext(),
					getChildFragmentManager(),
					LayoutInflater.from(getActivity()), tabMenus, indicatorView, menu);

			indicatorViewPager.setAdapter(pagerAdapter);
		}
	};

	@Override
	public String getFragmentName() {
		return TAG;
	}

	/**
	 * Lets callers check whether the panel is open.
	 */
	public boolean isCategoryExpanded() {
		return categoryExpanded;
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate, through the same activity.
		getActivity().unregisterReceiver(channelReceiver);
		super.onDestroy();
	}

}
