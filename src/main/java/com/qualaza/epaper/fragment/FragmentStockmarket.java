/*
 * Shows a parent menu's sub-menus as swipeable tabs over a ViewPager, with a fold-out panel for
 * reordering channels when there are more than six sub-menus. onCreate reads the Menu argument,
 * and initMenus splits the sub-menus into displayedMenus (the tabs), userChannels and
 * otherChannels, using stored channel records from ChannelDataManager when there are any.
 * onCreateView builds the tab indicator, the pager adapter and the two channel grids from those
 * lists, so initMenus must run first. Tapping a grid item animates that channel into the other
 * grid and rebuilds the tabs. Closing the panel stores the user order. Tab colors come from the
 * app's skin name and night mode, and are reapplied on resume only when either has changed.
 */
package com.qualaza.epaper.fragment;

import android.Manifest;
import android.content.Intent;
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
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.MainActivity;
import com.qualaza.epaper.object.ChannelItem;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.Stock;
import com.qualaza.epaper.widget.DragGrid;
import com.qualaza.epaper.widget.OtherGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CategoryPagerAdapter;
import unnamed.UserChannelAdapter;
import unnamed.OtherChannelAdapter;
import unnamed.AppCache;
import unnamed.TabTransitionBuilder;
import unnamed.ChannelDataManager;
import unnamed.PermissionUtil;

/**
 * Receives clicks on the panel's controls, item clicks from both channel grids, and stock-list
 * updates from a FragmentMyStock page through the pager adapter.
 */
public class FragmentStockmarket extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FragmentMyStock.OnStocksChangedListener {

    public static final String TAG = "FragmentStockmarket";
    public static final int maxTopTabs = 6;
    /**
     * Height passed to TextWidthColorBar for the underline under the selected tab.
     */
    public static final int barHeight = 8;
    /**
     * The ViewPager keeps this many pages alive on each side of the current one.
     */
    public static final int offscreenPageLimit = 2;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private ViewGroup expandCategoryView;
    private ImageView categoryExpandIcon;
    private LinearLayout categoryNavLayout;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * True while the channel panel is open; only toggleCategoryPanel changes it.
     */
    private boolean categoryExpanded;
    private DragGrid userGridView;
    private OtherGridView otherGridView;
    private int menuId;
    private int menuCount;
    private ImageView menuCategoryButton;
    private LinearLayout menuCategoryLayout;
    private View colorChangeView;
    private boolean nightMode;
    /**
     * Set just before onItemClick moves the pager itself, so the page-change listener leaves the
     * panel open; the listener clears it again.
     */
    private boolean skipPageChange;
    /**
     * Index of the selected tab as last reported by the indicator listener; onItemClick moves it
     * back before a tab is removed.
     */
    private int currentPage = 0;
    private String themeColor;
    /**
     * Name of the color resource for tab text, passed to TabTransitionBuilder; it switches between
     * the day and night names.
     */
    private String tabThemeName;
    private ArrayList<Stock> stocks;
    /**
     * True while the selected tab's menu id is 34; isMyStockTabShown reads it.
     */
    private boolean stockTabSelected;
    UserChannelAdapter userAdapter;
    OtherChannelAdapter otherAdapter;
    private boolean userVisible;

    private Menu menu;

    private ScrollIndicatorView indicatorView;

    /**
     * The same list object is handed to CategoryPagerAdapter, so code that clears and refills it
     * must then call notifyDataSetChanged to change the tabs.
     */
    private List<Menu> displayedMenus = new ArrayList<Menu>();
    ArrayList<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
    /**
     * Backs userAdapter and holds the tab order that is saved; otherChannels backs otherAdapter
     * and holds the sub-menus not shown as tabs.
     */
    ArrayList<ChannelItem> userChannels = new ArrayList<ChannelItem>();
    /**
     * True from the start to the end of a move animation; onItemClick ignores taps while it is
     * set.
     */
    boolean animating = false;
    private List<ChannelItem> channelItems = new ArrayList();

    /**
     * onCreate reads the menu back from "stockMenu" without a null check on getArguments(), so the
     * fragment has to be created through this method.
     */
    public static FragmentStockmarket newInstance(Menu menu) {
        FragmentStockmarket fragmentStockmarket = new FragmentStockmarket();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stockMenu", menu);
        fragmentStockmarket.setArguments(bundle);
        return fragmentStockmarket;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Snapshots of the skin at creation; applyThemeIfChanged compares against them to detect a
        // change.
        this.nightMode = app.isNightStyle();
        this.themeColor = app.getSkinColorName();
        this.menu = (Menu) getArguments().getSerializable("stockMenu");
        initMenus();
    }

    /**
     * Fills displayedMenus and the two channel lists. There are four cases: stored records with
     * more than six sub-menus; stored records with at most six; no records with more than six; and
     * no records with one to six sub-menus. With no sub-menus the lists stay empty.
     */
    private void initMenus() {
        this.menuId = menu.getId();
        if (menu != null && menu.getSubMenus() != null)
            this.menuCount = menu.getSubMenus().size();

        // 获得频道数据
        ArrayList<ChannelItem> channels = (ArrayList<ChannelItem>) ChannelDataManager.getInstance(app).getChannels(this.menuId);

        // 频道数据不为空
        if (channels != null && !channels.isEmpty()) {

            // Stored order wins. Example: sub-menus A..H are stored as [C, A, B]. The tabs are C,
            // A, B, userChannels is the three stored records, and D..H become otherChannels with
            // type 0.
            if (this.menuCount > 6) {

                List<Menu> nmenus = menu.getSubMenus();
                List<Menu> nmenusCopy = new ArrayList<>();
                nmenusCopy.addAll(nmenus);

                // Every stored record goes into userChannels further down, but a stored id with no
                // matching sub-menu adds no tab.
                int length = channels.size();
                for (int j = 0; j < length; j++) {
                    ChannelItem item = channels.get(j);
                    for (Menu subMenu : nmenus) {
                        if (subMenu.getId() == item.getChannelId()) {
                            displayedMenus.add(subMenu);
                            // The loop walks nmenus and removes from the copy, so the list being
                            // iterated is never changed; what is left in the copy are the
                            // sub-menus with no stored record.
                            nmenusCopy.remove(subMenu);
                            break;
                        }
                    }
                }

                for (Menu subMenu : nmenusCopy) {
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.status = this.menuId;
                    channelItem.channelId = subMenu.getId();
                    channelItem.channelName = subMenu.getName();
                    channelItem.type = 0;
                    this.otherChannels.add(channelItem);
                }
                this.userChannels.addAll(channels);
            } else {
                // At most six sub-menus never use the panel, so any stored order for this menu is
                // dropped and the tabs follow the menu's own order.
                ChannelDataManager.getInstance(app).deleteChannels(this.menuId);
                displayedMenus.addAll(menu.getSubMenus());
            }
        } else if (this.menuCount > 0) {
            // No stored order: the first six become tabs and user channels with type 1 and
            // sortOrder 0..5. Example: with 8 sub-menus, indexes 6 and 7 go to otherChannels with
            // type 0 and sortOrder 6 and 7.
            if (this.menuCount > 6) {
                for (int i = 0; i < 6; i++) {
                    displayedMenus.add(i, menu.getSubMenus().get(i));
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.channelId = menu.getSubMenus().get(i).getId();
                    channelItem.status = this.menuId;
                    channelItem.channelName = menu.getSubMenus().get(i).getName();
                    channelItem.sortOrder = i;
                    channelItem.type = 1;
                    this.userChannels.add(i, channelItem);
                }
                for (int i = 6; i < this.menuCount; i++) {
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.channelId = menu.getSubMenus().get(i).getId();
                    channelItem.status = this.menuId;
                    channelItem.channelName = menu.getSubMenus().get(i).getName();
                    channelItem.sortOrder = i;
                    channelItem.type = 0;
                    this.otherChannels.add(channelItem);
                }
            } else {
                // One to six sub-menus: all are shown as tabs and the channel lists stay empty, so
                // the grids get no adapters.
                displayedMenus.addAll(menu.getSubMenus());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_layout_stock, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        // StatService page tracking runs only when WRITE_SETTINGS is not granted; onPause uses the
        // same test, so the resume and pause calls stay paired.
        if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)) {
            StatService.onResume(this);
        }
        applyThemeIfChanged();
        refreshUserTabs();
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Rebuilds the tab pages when a Menu stored in AppCache (key made from Menu.CACHE_KEY_PREFIX
     * and the hash of Menu's class name) reports isChanged(). This only happens when there are at
     * least two tabs and the second one is non-null.
     */
    private void refreshUserTabs() {
        if (displayedMenus != null && displayedMenus.size() > 1 && displayedMenus.get(1) != null) {
            Menu menu = displayedMenus.get(1);
            Menu loginState = (Menu) AppCache.getInstance().get(Menu.CACHE_KEY_PREFIX + String.valueOf(Menu.class.getName().hashCode()));
            if ((loginState != null ? 1 : 0) != 0 && loginState.isChanged()) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        // Closing the panel on pause goes through toggleCategoryPanel(true), which also saves the
        // channel order.
        if (this.categoryExpanded) {
            toggleCategoryPanel(this.categoryExpanded);
        }
        if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)) {
            StatService.onPause(this);
        }
        super.onPause();
    }

    /**
     * Runs two separate checks, and both can fire in one call: a skin-color change and a
     * night-mode change. Color resources are looked up by name with getIdentifier. Example: skin
     * "blue" at night resolves to "blue_night", while any other skin uses its own name by day and
     * by night.
     */
    private void applyThemeIfChanged() {
        String maker = this.themeColor;
        if (!this.themeColor.equals(app.getSkinColorName())) {
            this.themeColor = app.getSkinColorName();
            if (app.isNightStyle() && this.themeColor.equals("blue")) {
                maker = "blue_night";
            } else {
                maker = this.themeColor;
            }
            Resources res = getResources();
            // Set the currently selected tab color
            this.indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), this.indicatorView, res.getColor(res.getIdentifier(maker, "color", "com.qualaza.epaper")), barHeight).withWidthAddtional(40));
            // Set the transition effect for the tab
            this.indicatorView.setOnTransitionListener((new TabTransitionBuilder()).build(getActivity(), maker, tabThemeName));
            pagerAdapter.notifyDataSetChanged();
        }
        // Only the night check swaps the bar background, the tab-text theme and the expand-icon
        // selector.
        if (nightMode != app.isNightStyle()) {
            this.nightMode = app.isNightStyle();
            Resources res = getResources();
            String makerBlue = "category_tab_text";
            String s = "top_category_bar_background";
            if (this.nightMode) {
                this.tabThemeName = makerBlue = "night_dark";
                s = "stockmark_tab_bg_night";
                this.categoryExpandIcon.setBackgroundResource(R.drawable.category_bt_selector_night);
                if (this.themeColor.equals("blue")) {
                    maker = "blue_night";
                } else {
                    maker = this.themeColor;
                }
            } else {
                maker = this.themeColor;
                this.tabThemeName = makerBlue = "category_tab_text";
                s = "top_category_bar_background";
                this.categoryExpandIcon.setBackgroundResource(R.drawable.category_bt_selector_day);
            }
            this.indicatorView.setBackgroundColor(res.getColor(res.getIdentifier(s, "color", "com.qualaza.epaper")));
            this.indicatorView.setOnTransitionListener((new TabTransitionBuilder()).build(getActivity(), maker, makerBlue));
            this.indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), this.indicatorView, res.getColor(res.getIdentifier(maker, "color", "com.qualaza.epaper")), 8).withWidthAddtional(40));
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Resolves the views and sets the panel's scroll area height to half the screen, minus the
     * cnav_slip image height, minus 10. Example: screenHeight 1920 and a 30 px image give 920. It
     * then styles the tab bar, wires the pager, grids and listeners, and reports the first tab to
     * MainActivity.
     */
    private void initViews(View root) {

        userGridView = (DragGrid) root.findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) root.findViewById(R.id.otherGridView);
        categoryNavLayout = (LinearLayout) root.findViewById(R.id.layout_category_nav);
        categoryExpandIcon = (ImageView) root.findViewById(R.id.ic_category_expand);
        expandCategoryView = (ViewGroup) root.findViewById(R.id.expand_category_view);
        expandCategoryView.setOnClickListener(FragmentStockmarket.this);
        ScrollView view = (ScrollView) root.findViewById(R.id.menu_scrollView);
        Bitmap normal = BitmapFactory.decodeResource(this.getResources(), R.drawable.cnav_slip);
        int navSlipHeight = normal.getHeight();
        view.getLayoutParams().height = screenHeight / 2 - navSlipHeight - 10;
        colorChangeView = root.findViewById(R.id.color_change_view);
        colorChangeView.setOnClickListener(this);
        menuCategoryLayout = (LinearLayout) root.findViewById(R.id.menu_category_LinearLayout);
        menuCategoryButton = (ImageButton) root.findViewById(R.id.menu_category_ImageButton);
        menuCategoryLayout.setOnClickListener(FragmentStockmarket.this);
        menuCategoryButton.setOnClickListener(FragmentStockmarket.this);
        LinearLayout linearSearchBookLayout = (LinearLayout) root.findViewById(R.id.category_layout_mytab);
        linearSearchBookLayout.setVisibility(View.VISIBLE);
        this.expandCategoryView.setVisibility(View.VISIBLE);
        // The panel is made visible and then collapsed with a 1 ms duration (toggleCategoryPanel
        // uses 300 ms), so it starts closed.
        collapsePanel(expandCategoryView, 1L);
        indicatorView = (ScrollIndicatorView) root.findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) root.findViewById(R.id.tab_pager);
        Resources res = this.getResources();
        String maker;
        String colorName;
        if (nightMode) {
            String nightColor;
            if (this.themeColor.equals("blue")) {
                nightColor = "blue_night";
            } else {
                nightColor = this.themeColor;
            }
            maker = nightColor;
            // colorName is used twice here. Its first value is stored in tabThemeName as the
            // tab-text theme, then it is replaced by the bar background color name.
            this.tabThemeName = colorName = "night_dark";
            colorName = "stockmark_tab_bg_night";
            this.categoryExpandIcon.setBackgroundResource(R.drawable.category_bt_selector_night);
        } else {
            maker = this.themeColor;
            this.tabThemeName = colorName = "category_tab_text";
            colorName = "top_category_bar_background";
            this.categoryExpandIcon.setBackgroundResource(R.drawable.category_bt_selector_day);
        }
        indicatorView.setBackgroundColor(res.getColor(res.getIdentifier(colorName, "color", "com.qualaza.epaper")));
        // Set the color gradient of the currently selected tab
        indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView, res.getColor(res.getIdentifier(maker, "color", "com.qualaza.epaper")), barHeight).withWidthAddtional(40));
        // Set the transition effect of the tab
        indicatorView.setOnTransitionListener((new TabTransitionBuilder()).build(getActivity(), maker, tabThemeName));
        indicatorView.setSplitAuto(true);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        // A user page change closes an open panel unless skipPageChange was set by onItemClick;
        // moving to page 1 also sends a refresh broadcast.
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                if (currentItem == 1) {
                    Intent intent = new Intent();
                    intent.setAction("com.21sq.epaper.fund_my_assets_refresh");
                    context.sendBroadcast(intent);
                }
                currentPage = currentItem;
                if (FragmentStockmarket.this.categoryExpanded && !FragmentStockmarket.this.skipPageChange) {
                    FragmentStockmarket.this.toggleCategoryPanel(categoryExpanded);
                }

                FragmentStockmarket.this.skipPageChange = false;
            }
        });
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), LayoutInflater.from(getActivity()), displayedMenus, indicatorView);
        indicatorViewPager.setAdapter(pagerAdapter);

        // The grids get adapters only above six sub-menus. Otherwise userAdapter stays null, and
        // toggleCategoryPanel checks for that before saving.
        if (menuCount > 6) {
            userAdapter = new UserChannelAdapter(this.getActivity(), this.userChannels);
            userGridView.setAdapter(userAdapter);
            // Positions 0 and 1 are fixed in the drag grid, which matches onItemClick ignoring
            // taps on them.
            userGridView.setPostionList(Arrays.asList(0, 1));
            otherAdapter = new OtherChannelAdapter(this.getActivity(), this.otherChannels);
            otherGridView.setAdapter(otherAdapter);
            otherGridView.setOnItemClickListener(this);
            userGridView.setOnItemClickListener(this);
        }
        // The tab bar is hidden for zero or one sub-menu, and the expand icon is shown only when
        // there are more than six.
        if (this.menuCount <= 1) {
            this.categoryNavLayout.setVisibility(View.GONE);
        } else {
            this.categoryNavLayout.setVisibility(View.VISIBLE);
            if (this.menuCount <= 6) {
                this.categoryExpandIcon.setVisibility(View.GONE);
            } else {
                this.categoryExpandIcon.setVisibility(View.VISIBLE);
            }
        }
        this.categoryExpandIcon.setOnClickListener(this);
        if (pagerAdapter != null) {
            pagerAdapter.setOnStocksChangedListener(this);
        }
        // Each selected page tells MainActivity.onSkinChanged whether its menu id is 34.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (displayedMenus.get(position).getId() == 34) {
                    stockTabSelected = true;
                    ((MainActivity) getActivity()).onSkinChanged(true);
                } else {
                    stockTabSelected = false;
                    ((MainActivity) getActivity()).onSkinChanged(false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // onPageSelected is not called for the first page, so the same check is made here for tab
        // 0; the size check covers an empty tab list.
        if (displayedMenus.size() > 0 && displayedMenus.get(0).getId() == 34) {
            stockTabSelected = true;
            ((MainActivity) getActivity()).onSkinChanged(true);
        } else {
            stockTabSelected = false;
            ((MainActivity) getActivity()).onSkinChanged(false);
        }
    }

    /**
     * The argument is the current expanded state. True saves the order and rebuilds the tabs if
     * needed (only when the channel grids have adapters, above six sub-menus) and collapses the
     * panel in 300 ms. False opens the panel. categoryExpanded becomes the negation, so callers
     * pass categoryExpanded to toggle.
     */
    public void toggleCategoryPanel(boolean expandCategory) {
        if (expandCategory) {
            if (userAdapter != null) {
                // The order is saved every time the panel closes, whether or not it changed; the
                // tabs are rebuilt only if it changed.
                saveChannelOrder();
                if (hasChannelOrderChanged()) {
                    syncMenusWithUserChannels();
                }
            }
            categoryExpandIcon.setImageResource(R.drawable.ic_category_expand_normal);
            hideOverlay(colorChangeView);
            collapsePanel(expandCategoryView, 300L);
        } else {
            categoryExpandIcon.setImageResource(R.drawable.ic_category_expand_pressed);
            expandCategoryView.setVisibility(View.VISIBLE);
            expandPanel(expandCategoryView, colorChangeView);
            setBarVisible(false);
        }
        categoryExpanded = !expandCategory;
    }

    /**
     * Compares the two lists by their toString text, so the result depends on how ChannelItem and
     * Menu render themselves. Any difference in that text counts as a change.
     */
    public boolean hasChannelOrderChanged() {
        String oldOrder = userChannels.toString();
        String newOrder = displayedMenus.toString();
        return !oldOrder.equals(newOrder);
    }

    /**
     * Rebuilds the tabs in userChannels order by matching channel ids against the sub-menus. A
     * channel with no matching sub-menu is skipped. The loop variable named menu hides the field,
     * which is why the field is reached through this.menu.
     */
    private void syncMenusWithUserChannels() {
        displayedMenus.clear();
        for (int i = 0; i < userChannels.size(); i++) {
            ChannelItem channel = userChannels.get(i);
            for (int j = 0; j < menu.getSubMenus().size(); j++) {
                Menu menu = this.menu.getSubMenus().get(j);
                if (menu.getId() == channel.getChannelId()) {
                    displayedMenus.add(menu);
                    break;
                }
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // All five panel controls act as one toggle, passing the current state so it flips.
        switch (v.getId()) {
            case R.id.ic_category_expand:
            case R.id.expand_category_view:
            case R.id.color_change_view:
            case R.id.menu_category_ImageButton:
            case R.id.menu_category_LinearLayout:
                toggleCategoryPanel(categoryExpanded);
                break;
            default:
                break;
        }
    }
    /**
     * 频道列表点击监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        //如果点击的时候，之前动画还没结束，那么就让点击事件无效
        if (animating) {
            return;
        }
        switch (parent.getId()) {
            case R.id.userGridView:
                if (position == 0 || position == 1) {//前两个频道固定，不可移动
                    return;
                } else {
                    // 移动频道前先调整当前页
                    if (currentPage == position) {
                        currentPage--;
                        if (currentPage < 0)
                            currentPage = 0;

                        skipPageChange = true;
                        indicatorViewPager.setCurrentItem(currentPage, false);

                    } else if (position < currentPage && displayedMenus.size() <= 6) {
                        currentPage = 0;
                        skipPageChange = true;
                        indicatorViewPager.setCurrentItem(currentPage, false);

                    } else if (currentPage == displayedMenus.size() - 1) {
                        skipPageChange = true;
                    }
                    // If copyItemImage returns null, nothing moves and both grids stay as they
                    // were.
                    final ImageView moveImageView = copyItemImage(view);
                    if (moveImageView != null) {
                        TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                        final int[] startLocation = new int[2];//移动起点
                        newTextView.getLocationInWindow(startLocation);
                        final ChannelItem channel = ((UserChannelAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                        // The channel is added to the other grid hidden. After 30 ms its last
                        // visible child gives the target point, and only then is the channel
                        // removed from the user grid. Any exception in that step is swallowed.
                        otherAdapter.setVisible(false);//设置显示标志
                        otherAdapter.addItem(channel);//添加到最后一个

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    //获取终点的坐标
                                    FragmentStockmarket.this.otherGridView.getChildAt(FragmentStockmarket.this.otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    animateItemMove(moveImageView, startLocation, endLocation, channel, userGridView);
                                    userAdapter.removeItem(position);
                                } catch (Exception e) {
                                }
                            }
                        }, 30L);
                    }
                }
                break;

            case R.id.otherGridView:
                // Moving from the other grid mirrors the user-grid case, but has no fixed
                // positions and does not adjust the selected page.
                final ImageView moveImageView1 = copyItemImage(view);
                if (moveImageView1 != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((OtherChannelAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                    userAdapter.setVisible(false);//设置显示标志
                    userAdapter.addItem(channel); //添加到最后一个
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                //获取终点的坐标
                                userGridView
                                        .getChildAt(userGridView.getLastVisiblePosition())
                                        .getLocationInWindow(endLocation);
                                animateItemMove(moveImageView1, startLocation, endLocation, channel, otherGridView);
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
     * Adds a copy of the tapped item to the move layer at its current window position and moves it
     * from startLocation to endLocation over 200 ms. When the animation ends, the copy is removed
     * and the item hidden in the target grid is shown. clickGridView is the source grid.
     */
    private void animateItemMove(final View moveView, int[] startLocation, int[] endLocation, ChannelItem moveChannel, final GridView clickGridView) {
        int[] initLocation = new int[2];// 获取初始点坐标
        moveView.getLocationInWindow(initLocation);
        final ViewGroup mMoveViewGroup = getMoveLayer();// 得到父布局
        final View mMoveView = addMoveView(mMoveViewGroup, moveView, initLocation);// 创建移动用的视图
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(200L);// 动画时间
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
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
                mMoveViewGroup.removeView(mMoveView);
                // A DragGrid source means the move went from the user grid to the other grid.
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
                // The tabs are rebuilt after each move, not only when the panel closes.
                syncMenusWithUserChannels();
            }
        });
    }


    /**
     * Deletes this menu's stored channels before saving the user adapter's current list, so the
     * store holds exactly that order.
     */
    private void saveChannelOrder() {
        ChannelDataManager.getInstance(app).deleteChannels(this.menuId);
        ChannelDataManager.getInstance(app).saveChannels(userAdapter.getItems());
    }


    @Override
    public String getFragmentName() {
        return TAG;
    }

    public boolean isCategoryExpanded() {
        return categoryExpanded;
    }

    /**
     * Keeps the list last reported by a FragmentMyStock page; getStocks returns null until the
     * first report.
     */
    @Override
    public void onStocksChanged(ArrayList<Stock> stocks) {
        this.stocks = stocks;
    }

    public ArrayList<Stock> getStocks() {
        return stocks;
    }

    /**
     * Calls refresh() only when the pager's current fragment really is a FragmentMyStock, even if
     * stockTabSelected is true.
     */
    public void refreshMyStockIfVisible() {
        if (isMyStockTabShown()) {
            Fragment fragment = pagerAdapter.getCurFragment();
            if (fragment != null && fragment instanceof FragmentMyStock) {
                ((FragmentMyStock) fragment).refresh();
            }
        }
    }

    /**
     * True if the current fragment is a FragmentMyStock or the selected tab has id 34. It is false
     * while pagerAdapter is still null, before onCreateView.
     */
    public boolean isMyStockTabShown() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurFragment();
            if ((fragment != null && fragment instanceof FragmentMyStock) || stockTabSelected) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when MainActivity reports tab position 2 or the last visibility hint was true; the
     * activity cast needs the fragment to be attached.
     */
    public boolean isStockPageVisible() {
        MainActivity mainActivity = (MainActivity) FragmentStockmarket.this.getActivity();
        if (mainActivity.getCurrentTabPosition() == 2 || (userVisible)) {
            return true;
        }
        return false;
    }
}
