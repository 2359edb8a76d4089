/*
 * Feeds an indicator view pager with one text tab and one fragment page per column menu. Each
 * page's fragment class is picked by fragmentName and made by createFragment with the arguments
 * that class gets. Made fragments are kept by position in a list, so a stocks-changed listener can
 * reach them and release can remove them. notifyDataSetChanged empties that list and
 * getItemPosition makes every page be rebuilt, while the video control methods act on the
 * JZVideoPlayer statics.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.fragment.FragmentMyStock;
import com.qualaza.epaper.object.Menu;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

/**
 * 栏目分页: one tab and one page for each column menu. The page's fragment is chosen by the
 * menu's typeCode (a LINK menu is always a web column):
 * <ul>
 * <li>{@link #TYPE_ARTICLES} (and any unknown code): the column's article list</li>
 * <li>{@link #TYPE_WEB}: a web column</li>
 * <li>{@link #TYPE_MY_STOCK}: my stocks; {@link #TYPE_STOCK_GREAT}: the experts;
 * {@link #TYPE_STOCK_HOTSPOT}: the market hot spots; {@link #TYPE_STOCK_MARKET}: the market tabs</li>
 * <li>{@link #TYPE_FUND_LIST}: the fund specials; {@link #TYPE_MY_ASSETS}: my fund assets</li>
 * <li>{@link #TYPE_VCHANNELS}: the followed channels; {@link #TYPE_TIME_FLOW}: the news time
 * flow; {@link #TYPE_PREEMPTIVE}: the news flash tabs</li>
 * </ul>
 * The fragments are named by class, with the arguments their newInstance methods give them.
 */
public class CategoryPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    /**
     * These codes are compared with Menu.getTypeCode() in fragmentName.
     */
    public static final int TYPE_ARTICLES = 0;
    public static final int TYPE_WEB = 1;
    public static final int TYPE_MY_STOCK = 2;
    public static final int TYPE_STOCK_GREAT = 3;
    public static final int TYPE_STOCK_HOTSPOT = 4;
    public static final int TYPE_STOCK_MARKET = 5;
    public static final int TYPE_FUND_LIST = 6;
    public static final int TYPE_MY_ASSETS = 7;
    public static final int TYPE_VCHANNELS = 8;
    public static final int TYPE_TIME_FLOW = 9;
    public static final int TYPE_PREEMPTIVE = 10;

    private static final String FRAGMENT_PACKAGE = "com.qualaza.epaper.fragment.";

    private final Context context;
    private final FragmentManager fragmentManager;
    private final LayoutInflater inflater;
    private final List<Menu> menus;
    private final Menu parentMenu;
    /**
     * Grown on demand by getFragmentForPage, and emptied by notifyDataSetChanged and release.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Kept so that pages made after setOnStocksChangedListener also get the listener.
     */
    private FragmentMyStock.OnStocksChangedListener stocksChangedListener;
    /** The video player playing in the current page, if any. */
    public View currentPlayerView;

    public CategoryPagerAdapter(Context context, FragmentManager fragmentManager, LayoutInflater inflater,
                                List<Menu> menus, Indicator indicator, Menu parentMenu) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.inflater = inflater;
        this.menus = menus;
        this.parentMenu = parentMenu;
    }

    public CategoryPagerAdapter(FragmentManager fragmentManager, LayoutInflater inflater, List<Menu> menus,
                                Indicator indicator) {
        // Uses the inflater's context and a null parent menu.
        this(inflater.getContext(), fragmentManager, inflater, menus, indicator, null);
    }

    @Override
    public int getCount() {
        // A null menu list gives no pages.
        return menus == null ? 0 : menus.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A recycled TextView is reused; any other convertView is replaced by a new TextView.
        TextView tab = convertView instanceof TextView ? (TextView) convertView : new TextView(inflater.getContext());
        // The padding is 12 dp converted to pixels, for example 36 px at a density of 3.0; the
        // text is 17 sp.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tab.setText(menus.get(position).getName());
        return tab;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // A new fragment is made on every call, replacing whatever was stored for this position.
        Fragment fragment = createFragment(context, menus.get(position));
        // Pads the list with nulls so that set() works: asking for page 3 with an empty list adds
        // four nulls, then stores the fragment at index 3.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        if (fragment instanceof FragmentMyStock && stocksChangedListener != null) {
            ((FragmentMyStock) fragment).setOnStocksChangedListener(stocksChangedListener);
        }
        return fragment;
    }

    /**
     * Makes the fragment of a column by its menu type.
     */
    public static Fragment createFragment(Context context, Menu menu) {
        Bundle args = new Bundle();
        String name = fragmentName(menu);
        // The argument key depends on the class. Article lists and market tabs get the menu under
        // stockMenu, and the news-flash classes get it under hearldMenu. Every other class except
        // FragmentMyStock and MyAssetsFragment gets it under menu; those two get an empty bundle.
        if (name.endsWith("CategoryContentFragment") || name.endsWith("FragmentStockmarket")) {
            args.putSerializable("stockMenu", menu);
        } else if (name.endsWith("CategoryContentWebFragment")) {
            args.putSerializable("stockMenu", menu);
            // The web fragment also gets pullrefresh set to true and the banner URL, which may be
            // null.
            args.putBoolean("pullrefresh", true);
            // a web column with a banner shows it above the page
            args.putBoolean("localBanner", menu.getBannerUrl() != null);
            args.putString("localBannerResourceApi", menu.getBannerUrl());
        } else if (name.endsWith("PreemptiveTimeFlowListFragment") || name.endsWith("FragmentPreemptive")) {
            args.putSerializable("hearldMenu", menu);
        } else if (!name.endsWith("FragmentMyStock") && !name.endsWith("MyAssetsFragment")) {
            args.putSerializable("menu", menu);
        }
        // Fragment.instantiate makes the class by reflection, so each named class needs a public
        // no-argument constructor.
        return Fragment.instantiate(context, name, args);
    }

    /**
     * The class of the column's fragment.
     */
    static String fragmentName(Menu menu) {
        // A LINK menu type overrides typeCode, so a LINK menu with typeCode 2 still gets the web
        // fragment.
        int type = menu.getType() == MenuType.LINK ? TYPE_WEB : menu.getTypeCode();
        switch (type) {
        case TYPE_WEB:
            return FRAGMENT_PACKAGE + "CategoryContentWebFragment";
        case TYPE_MY_STOCK:
            return FRAGMENT_PACKAGE + "FragmentMyStock";
        case TYPE_STOCK_GREAT:
            return FRAGMENT_PACKAGE + "StockMarketGreatFragment";
        case TYPE_STOCK_HOTSPOT:
            return FRAGMENT_PACKAGE + "StockMarketHostpotFragment";
        case TYPE_STOCK_MARKET:
            return FRAGMENT_PACKAGE + "FragmentStockmarket";
        case TYPE_FUND_LIST:
            return FRAGMENT_PACKAGE + "FundListFragment";
        case TYPE_MY_ASSETS:
            return FRAGMENT_PACKAGE + "MyAssetsFragment";
        case TYPE_VCHANNELS:
            return FRAGMENT_PACKAGE + "VchannelCollectionsFragment";
        case TYPE_TIME_FLOW:
            return FRAGMENT_PACKAGE + "PreemptiveTimeFlowListFragment";
        case TYPE_PREEMPTIVE:
            return FRAGMENT_PACKAGE + "FragmentPreemptive";
        default:
            return FRAGMENT_PACKAGE + "CategoryContentFragment";
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are made again when the menus change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is cleared before the pager asks again, so it holds only fragments made for the
        // new menus.
        fragments.clear();
        super.notifyDataSetChanged();
    }

    /**
     * The "my stocks" pages (made now or later) tell the listener when the stocks change.
     */
    public void setOnStocksChangedListener(FragmentMyStock.OnStocksChangedListener listener) {
        // The listener is stored first, then applied to the pages already made; getFragmentForPage
        // applies it to later ones.
        stocksChangedListener = listener;
        for (Fragment fragment : fragments) {
            if (fragment instanceof FragmentMyStock) {
                ((FragmentMyStock) fragment).setOnStocksChangedListener(listener);
            }
        }
    }

    public Fragment getCurFragment() {
        // getCurrentFragment comes from the library's fragment pager adapter.
        return getCurrentFragment();
    }

    /**
     * The fragments of the pages made so far (null for pages not made yet).
     */
    public ArrayList<Fragment> getFragments() {
        // The live list is returned, so callers see later changes and can alter it.
        return fragments;
    }

    public Menu getParentMenu() {
        return parentMenu;
    }

    /**
     * The view of the page shown.
     */
    public View getCurrentPageView() {
        Fragment fragment = getCurrentFragment();
        // Returns null when no page is current or when the page's view is not created yet.
        return fragment != null ? fragment.getView() : null;
    }

    /**
     * Stops and frees the video playing in the pages.
     */
    public void stopPlayer() {
        // JZVideoPlayer's calls are static, so they act on its player state, not on this adapter's
        // pages alone.
        JZVideoPlayer.releaseAllVideos();
        currentPlayerView = null;
    }

    /**
     * Pauses the video playing in the pages (when the tab is left).
     */
    public void pausePlayer() {
        JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * Lets a paused video of the pages play on.
     */
    public void startAutoPlay() {
        JZVideoPlayer.goOnPlayOnResume();
    }

    /**
     * Removes the pages' fragments, before the pager gets a new adapter.
     */
    public void release() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        // commitAllowingStateLoss lets this run after the activity's state is saved, where commit
        // would throw.
        transaction.commitAllowingStateLoss();
        // After removal the list is emptied and the video is stopped, so the adapter holds no
        // fragments.
        fragments.clear();
        stopPlayer();
    }
}
