/*
 * Hosts a set of stock-market tabs built from the sub-menus of the Menu passed in through
 * newInstance. onCreate copies the sub-menus and reads the skin name. onCreateView builds the top
 * bar and a ScrollIndicatorView bound to a ViewPager through a CategoryPagerAdapter. The
 * night-mode and skin callbacks recolour the bar for the "blue" skin or the accent colour, then
 * rebuild the adapter and return the selection to the first tab. hasMyStockFragment,
 * refreshCurrentFragment and isTabVisible let callers ask whether the current page is a
 * FragmentMyStock, refresh it, and ask whether this tab is showing.
 */
package com.qualaza.epaper.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.MainActivity;
import com.qualaza.epaper.activity.StockActivity;
import com.qualaza.epaper.activity.WebLinkStock;
import com.qualaza.epaper.object.Menu;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.CategoryPagerAdapter;
import unnamed.PermissionUtil;

public class FragmentStock extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "FragmentStock";
    /**
     * Tab position compared against MainActivity's current tab in isTabVisible.
     */
    public static final int PAGE_INDEX = 2;
    public static final int TAB_MODE = 4;
    /**
     * Used as both the selected and the unselected text size, so tab text does not change size
     * when the selection moves.
     */
    public static final int TAB_TEXT_SIZE = 17;
    ImageView rightButton;
    ImageView leftButton;
    TextView titleView;
    LinearLayout navLayout;
    private View topDivider;
    private LinearLayout navContainer;
    private List<Menu> menus = new ArrayList<>();
    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorPager;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Number of sub-menus; with 0 or 1 the tab strip is hidden and the title is shown instead.
     */
    private int tabCount;
    /**
     * Last value passed to setUserVisibleHint, which isTabVisible falls back on.
     */
    private boolean visibleToUser;
    /**
     * Returned by hasMyStockFragment when the current page is not a FragmentMyStock.
     */
    private boolean forceCurrent;
    /**
     * Skin colour name: "blue" selects a white bar with dark icons and a visible divider, and any
     * other name uses the app accent colour with light icons.
     */
    private String skinMode;
    private boolean nightMode;

    private Menu menu;

    public FragmentStock() {
    }

    /**
     * Supplies the "stockMenu" argument; onCreate reads getArguments() without a null check, so
     * the fragment has to be created through this method.
     */
    public static FragmentStock newInstance(Menu menu) {
        FragmentStock fragment = new FragmentStock();
        Bundle args = new Bundle();
        args.putSerializable("stockMenu", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menu = (Menu) getArguments().getSerializable("stockMenu");
        nightMode = app.isNightStyle();
        // skinMode is captured once here and changed only by setSkinMode. applySkin and initViews
        // read night mode fresh from app.
        skinMode = app.getSkinColorName();
        initMenus();
    }

    private void initMenus() {
        // A menu without sub-menus leaves menus empty and tabCount at 0.
        if (menu != null && menu.getSubMenus() != null) {
            tabCount = menu.getSubMenus().size();
            menus.addAll(menu.getSubMenus());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_layout_stockmarket, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start is reported to StatService only when the app lacks the WRITE_SETTINGS
        // permission; onPause tests the same condition, so start and end reports stay paired.
        boolean systemSetting = PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS");
        if (!systemSetting) {
            StatService.onPageStart(getContext(), getFragmentName());
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onNightModeChanged(boolean changeMode) {
        topDivider.setVisibility(skinMode.equals("blue") ? View.VISIBLE : View.GONE);

        // In night mode the divider is hidden and icons, indicator and title are white, on the
        // night background for "blue" or on the accent colour for other skins.
        if (app.isNightStyle()) {
            topDivider.setVisibility(View.GONE);
            navLayout.setBackgroundColor(skinMode.equals("blue") ? ContextCompat.getColor(getContext(), R.color.night_bg) : Color.parseColor(app.getSkinAccent()));

            leftButton.setImageResource(R.drawable.button_top_back);
            rightButton.setImageResource(R.drawable.top_right_search);
            indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView, ContextCompat.getColor(getContext(), R.color.white), TAB_MODE).withWidthAddtional(40));
            indicatorView.setOnTransitionListener(new OnTransitionTextListener(TAB_TEXT_SIZE, TAB_TEXT_SIZE, ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.category_tab_text)));
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            topDivider.setVisibility(skinMode.equals("blue") ? View.VISIBLE : View.GONE);
            navLayout.setBackgroundColor(skinMode.equals("blue") ? Color.WHITE : Color.parseColor(app.getSkinAccent()));

            leftButton.setImageResource(skinMode.equals("blue") ? R.drawable.button_top_back_dark : R.drawable.button_top_back);
            rightButton.setImageResource(skinMode.equals("blue") ? R.drawable.top_right_search_black : R.drawable.top_right_search);
            indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView, ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.blue : R.color.white), TAB_MODE).withWidthAddtional(40));
            indicatorView.setOnTransitionListener(new OnTransitionTextListener(TAB_TEXT_SIZE, TAB_TEXT_SIZE, ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.blue : R.color.white), ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.top_bar_black : R.color.category_tab_text)));
            titleView.setTextColor(ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.top_bar_black : R.color.white));
        }
        // New pager and adapter objects replace the fields, so later calls such as
        // hasMyStockFragment and refreshChildFragments query the new adapter.
        indicatorPager = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new CategoryPagerAdapter(getContext(), getChildFragmentManager(), LayoutInflater.from(getActivity()), menus, indicatorView, menu);
        indicatorPager.setAdapter(pagerAdapter);
        indicatorView.setCurrentItem(1, false); //先切到第二项再切回第一项，重置选中位置
        indicatorView.setCurrentItem(0, false);
        // Unlike onSkinNameChanged, a night-mode change also asks every BaseFragment child to
        // reload its data.
        refreshChildFragments();
    }

    @Override
    protected void onSkinNameChanged(String skinMode) {
        // The new name is stored so later night-mode changes colour the bar for it.
        this.skinMode = skinMode;
        topDivider.setVisibility(this.skinMode.equals("blue") ? View.VISIBLE : View.GONE);

        if (app.isNightStyle()) {
            navLayout.setBackgroundColor(skinMode.equals("blue") ? ContextCompat.getColor(getContext(), R.color.night_bg) : Color.parseColor(app.getSkinAccent()));
            leftButton.setImageResource(R.drawable.button_top_back);
            rightButton.setImageResource(R.drawable.top_right_search);
            indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView, ContextCompat.getColor(getContext(), R.color.white), TAB_MODE).withWidthAddtional(40));
            indicatorView.setOnTransitionListener(new OnTransitionTextListener(TAB_TEXT_SIZE, TAB_TEXT_SIZE, ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.category_tab_text)));
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            navLayout.setBackgroundColor(skinMode.equals("blue") ? Color.WHITE : Color.parseColor(app.getSkinAccent()));

            leftButton.setImageResource(skinMode.equals("blue") ? R.drawable.button_top_back_dark : R.drawable.button_top_back);
            rightButton.setImageResource(skinMode.equals("blue") ? R.drawable.top_right_search_black : R.drawable.top_right_search);
            indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView, ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.blue : R.color.white), TAB_MODE).withWidthAddtional(40));
            indicatorView.setOnTransitionListener(new OnTransitionTextListener(TAB_TEXT_SIZE, TAB_TEXT_SIZE, ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.blue : R.color.white), ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.top_bar_black : R.color.category_tab_text)));
            titleView.setTextColor(ContextCompat.getColor(getContext(), this.skinMode.equals("blue") ? R.color.top_bar_black : R.color.white));
        }
        // Same rebuild as onNightModeChanged, except that child fragments are not asked to refresh
        // here.
        indicatorPager = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new CategoryPagerAdapter(getContext(), getChildFragmentManager(), LayoutInflater.from(getActivity()), menus, indicatorView, menu);
        indicatorPager.setAdapter(pagerAdapter);
        indicatorView.setCurrentItem(1, false); //先切到第二项再切回第一项，重置选中位置
        indicatorView.setCurrentItem(0, false);
    }

    /**
     * 刷新子fragment的数据
     */
    private void refreshChildFragments() {
        // A null list does nothing, and children that are not BaseFragment instances are skipped.
        ArrayList<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).refreshData();
            }
        }
    }

    @Override
    public void onPause() {
        boolean systemSetting = PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS");
        if (!systemSetting) {
            StatService.onPageEnd(getContext(), getFragmentName());
        }
        super.onPause();
    }

    private void initViews(View root) {
        navLayout = (LinearLayout) root.findViewById(R.id.layout_category_nav);
        //标题栏图标通过skin改变
        SkinManager.getInstance().injectSkin(navLayout);
        leftButton = (ImageView) root.findViewById(R.id.topbar_btn_left);
        if (app.isNightStyle()) {
            leftButton.setImageResource(R.drawable.button_top_back);
        } else {
            leftButton.setImageResource(skinMode.equals("blue") ? R.drawable.button_top_back_dark : R.drawable.button_top_back);
        }
        leftButton.setOnClickListener(this);

        titleView = (TextView) root.findViewById(R.id.top_nav_title);
        titleView.setText(menu.getName());

        rightButton = (ImageView) root.findViewById(R.id.topbar_btn_right);
        if (app.isNightStyle()) {
            rightButton.setImageResource(R.drawable.top_right_search);
        } else {
            rightButton.setImageResource(skinMode.equals("blue") ? R.drawable.top_right_search_black : R.drawable.top_right_search);
        }
        rightButton.setOnClickListener(this);

        topDivider = root.findViewById(R.id.top_bar_divider);
        // navContainer is bound to the same view id as navLayout.
        navContainer = (LinearLayout) root.findViewById(R.id.layout_category_nav);
        indicatorView = (ScrollIndicatorView) root.findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) root.findViewById(R.id.tab_pager);
        if (app.isNightStyle()) {
            topDivider.setVisibility(View.GONE);
            navLayout.setBackgroundColor(skinMode.equals("blue") ? ContextCompat.getColor(getContext(), R.color.night_bg) : Color.parseColor(app.getSkinAccent()));
            indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView, ContextCompat.getColor(getContext(), R.color.white), TAB_MODE).withWidthAddtional(40));
            indicatorView.setOnTransitionListener(new OnTransitionTextListener(TAB_TEXT_SIZE, TAB_TEXT_SIZE, ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.category_tab_text)));
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            topDivider.setVisibility(skinMode.equals("blue") ? View.VISIBLE : View.GONE);
            navLayout.setBackgroundColor(skinMode.equals("blue") ? Color.WHITE : Color.parseColor(app.getSkinAccent()));
            indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView, ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.blue : R.color.white), TAB_MODE).withWidthAddtional(40));
            indicatorView.setOnTransitionListener(new OnTransitionTextListener(TAB_TEXT_SIZE, TAB_TEXT_SIZE, ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.blue : R.color.white), ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.top_bar_black : R.color.category_tab_text)));
            titleView.setTextColor(ContextCompat.getColor(getContext(), skinMode.equals("blue") ? R.color.top_bar_black : R.color.white));
        }
        indicatorView.setSplitAuto(true);
        // Keeps up to two pages on each side of the current one alive, so neighbouring tab
        // fragments are not recreated on every swipe.
        viewPager.setOffscreenPageLimit(2);
        indicatorPager = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new CategoryPagerAdapter(getContext(), getChildFragmentManager(), LayoutInflater.from(getActivity()), menus, indicatorView, menu);
        indicatorPager.setAdapter(pagerAdapter);

        // With a single sub-menu the strip is hidden and the menu name set above shows in the
        // title instead.
        if (tabCount <= 1) {
            indicatorView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }

        // All three callbacks are empty, so page changes trigger no work here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        boolean from = getActivity() instanceof StockActivity;
        //常规栏目，显示标题栏和按钮；常规tab栏目，不显示标题栏和按钮
        if (from) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the buttons' space, so the bar layout does not
            // shift.
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_btn_left:
                // The left button hands off to the activity's own back handling.
                getActivity().onBackPressed();
                break;
            case R.id.topbar_btn_right:
                // The right button opens a search page in WebLinkStock, passing its address as the
                // "link" extra.
                Intent intent = new Intent(getActivity(),
                        WebLinkStock.class);
                intent.putExtra("link", "https://m.21jingji.com/dynamic/stockv3/search/");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否刷新了自选数据和下单数据
     */
    private void refreshMenuData() {
        // Reads the Menu cached under the Menu key prefix plus the hash code of the Menu class
        // name. The adapter is notified only when that cached menu reports a change; a missing
        // entry changes nothing.
        if (menus != null && menus.get(1) != null) {
            // 从缓存中获取menu
            Menu menu2 = (Menu) AppCache.getInstance().get(
                    Menu.CACHE_KEY_PREFIX + Menu.class.getName().hashCode());
            if (menu2 != null) {
                if (menu2.isChanged()) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 刷新当前的自选股页面
     */
    public void refreshCurrentFragment() {
        // hasMyStockFragment can be true through forceCurrent alone; the instanceof check below
        // still limits the refresh to an actual FragmentMyStock.
        if (hasMyStockFragment()) {
            Fragment frag = pagerAdapter.getCurFragment();
            if (frag != null && frag instanceof FragmentMyStock) {
                ((FragmentMyStock) frag).refresh();
            }
        }
    }

    public boolean hasMyStockFragment() {
        // Before onCreateView there is no adapter, so the answer is false.
        if (pagerAdapter != null) {
            Fragment frag = pagerAdapter.getCurFragment();
            if (frag != null && frag instanceof FragmentMyStock) {
                return true;
            } else {
                return forceCurrent;
            }
        } else {
            return false;
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public boolean isTabVisible() {
        // Inside MainActivity the fragment counts as visible whenever tab PAGE_INDEX (2) is
        // current. Otherwise, and outside MainActivity, the last setUserVisibleHint value decides.
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getCurrentTabPosition() == PAGE_INDEX ? true : visibleToUser;
        } else
            return visibleToUser;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
