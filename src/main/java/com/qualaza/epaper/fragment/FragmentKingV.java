/*
 * Shows a row of scrollable category tabs above a ViewPager, one page per child of the Menu handed
 * in through the fragment arguments. onCreate reads that menu, copies its children into the shared
 * menus list and registers a broadcast receiver, and onCreateView then styles the top bar for
 * night mode and skin and wires an IndicatorViewPager to a CategoryPagerAdapter over that list. A
 * night-mode change, a skin change or the broadcast each rebuild the adapter over the same menus
 * list and views. A page-change listener shows or hides the two top-bar buttons according to the
 * selected menu's type code, and clicks on those buttons open a web page or the playlist screen.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.qualaza.epaper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.baidu.mobstat.StatService;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.KingVPlaylistActivity;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.object.Menu;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryPagerAdapter;
import unnamed.UserSession;
import unnamed.PermissionUtil;

/**
 * Top-level tab screen; it listens for its own button clicks, so onClick must recognise every view
 * it was set on.
 */
public class FragmentKingV extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "FragmentKingV";
   
    public final static int MAX_VISIBLE_TABS = 6;
    public final static int DEFAULT_PAGE = 1;
    /*
     * 导航栏标签字体大小
     */
    public final static int TAB_TEXT_SIZE = 17;
    
    /*
     * 导航栏指示条高度
     */
    public final static int INDICATOR_BAR_HEIGHT = 4;
    
    /**
     * Tab strip whose scroll bar and text colours are rebuilt in initViews, onNightModeChanged and
     * onSkinNameChanged.
     */
    private ScrollIndicatorView scrollIndicatorView;
    private IndicatorViewPager indicatorViewPager;

    private ViewPager viewPager;

    /**
     * Replaced on every rebuild; the broadcast path calls release on the old instance before
     * swapping in a new one.
     */
    private CategoryPagerAdapter pagerAdapter;  
    
    /*
     * 顶部栏左右按钮（关注 / 音频播放）
     */
    ImageView leftButton, rightButton;    
    
    private LinearLayout categoryNav;
    LinearLayout categoryNavContainer;

    private boolean followMode;

    private String themeColor;

    /**
     * Child menus in tab order; page listeners index it with the pager position, so it must stay
     * in step with what the adapter was built from.
     */
    private List<Menu> menus = new ArrayList<Menu>();
    
    /**
     * Parent menu from the arguments; onClick searches its children directly rather than the
     * copied list.
     */
    private Menu menu;

    /**
     * 子栏目个数
     */
    private int menuCount;
    
    /**
     * Shown only for the "blue" skin outside night mode; each styling path resets it.
     */
    private View topBarDivider;   

    /**
     * Stores the menu under "hearldMenu", the same key onCreate reads back, so the two strings
     * must match and Menu must be Serializable.
     */
    public static FragmentKingV newInstance(Menu menu) {
    	FragmentKingV fragment = new FragmentKingV();
        Bundle bundle = new Bundle();
        bundle.putSerializable("hearldMenu", menu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null if the fragment was built without newInstance, and this line
        // would then throw.
        menu = (Menu) getArguments().getSerializable(
                "hearldMenu");
        // followMode is read once here, but the layout code rereads app.isNightStyle() each
        // time it runs.
        followMode = app.isNightStyle();
        themeColor = app.getSkinColorName();
        // The receiver uses pagerAdapter, indicatorViewPager and leftButton, which only initViews
        // assigns, so it relies on the view existing before a broadcast arrives.
        registerUserVChannelReceiver();
        // Must run before onCreateView, because the adapter there is built from the menus list
        // filled here.
        loadMenus();
        app.setUserId(UserSession.getInstance(getContext()).getUserId());
    }
    
    private void registerUserVChannelReceiver(){
    	getActivity().registerReceiver(userVChannelReceiver, new IntentFilter("com.21sq.epaper.get_user_vchannel"));
    }

    /*
     * 加载分类信息
     */
    private void loadMenus() {
        // A null menu or null child list leaves menus empty and menuCount at 0, which later hides
        // the tab row.
        if (menu != null && menu.getChildren() != null) {
            menuCount = menu.getChildren().size();

            menus.addAll(menu.getChildren());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fg_layout_kingv,
                container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onResume() {
    	super.onResume();
        // Page-start analytics run only when WRITE_SETTINGS is not held; onPause repeats the same
        // check so start and end calls pair up while that result stays the same.
        if(!PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS"))
        	StatService.onPageStart(getContext(), getFragmentName());
        
        // Sets the button from full-screen state alone; the page-change listener refines it per
        // tab afterwards.
        if (app.isFullScreen())
            rightButton.setVisibility(View.VISIBLE);
        else
            rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks every page the current adapter holds to reload, skipping a null list and any page that
     * is not a BaseFragment.
     */
    private void refreshChildFragments() {
        ArrayList<Fragment> frags = pagerAdapter.getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).refreshData();
                }
            }
        }
    }

    @Override
    public void onPause() {
    	// Ends the analytics page before the superclass pause, mirroring the start in onResume.
    	if(!PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_SETTINGS"))
    		StatService.onPageEnd(getContext(), getFragmentName());
        super.onPause();
       
    }

    private void initViews(View view) {
        // Same view id as categoryNav below, so the skin background and the tab-row visibility
        // land on one view.
        categoryNavContainer = (LinearLayout) view
                .findViewById(R.id.layout_category_nav);
        SkinManager.getInstance().injectSkin(categoryNavContainer);

        leftButton = (ImageView) view.findViewById(R.id.topbar_btn_left);
        leftButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space, so the bar layout does not shift
        // when login state changes.
        if (UserSession.getInstance(context).isLoggedIn())
            leftButton.setVisibility(View.VISIBLE);
        else
            leftButton.setVisibility(View.INVISIBLE);
    
        rightButton = (ImageView) view.findViewById(R.id.topbar_btn_right);
        // The "blue" skin takes the dark variant of the audio icon; every other skin name gets the
        // light one.
        rightButton.setImageResource(app.getSkinColorName().equals("blue") ? R.drawable.icon_kingv_audioplaying_dark
                : R.drawable.icon_kingv_audioplaying);
        // Starts hidden; onResume and the page listener decide later whether it shows.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(this);

        topBarDivider = view.findViewById(R.id.top_bar_divider);
        topBarDivider
                .setVisibility(themeColor.equals("blue") ? View.VISIBLE : View.GONE);

        categoryNav = (LinearLayout) view
                .findViewById(R.id.layout_category_nav);
        scrollIndicatorView = (ScrollIndicatorView) view
                .findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.tab_pager);

        // 不同模式下按钮背景及样式初始化
        if (app.isNightStyle()) {
            topBarDivider.setVisibility(View.GONE);
            leftButton.setImageResource(R.drawable.topbar_follow);
            categoryNavContainer.setBackgroundColor(themeColor.equals("blue") ? ContextCompat.getColor(getContext(), R.color.night_bg)
                    : Color.parseColor(app.getSkinAccent()));
            // White indicator bar INDICATOR_BAR_HEIGHT tall and 40 wider than the tab text.
            scrollIndicatorView.setScrollBar(new TextWidthColorBar(
                    getActivity(), scrollIndicatorView,
                    ContextCompat.getColor(getContext(), R.color.white),
                    INDICATOR_BAR_HEIGHT).withWidthAddtional(40));
            // Selected and unselected sizes are both TAB_TEXT_SIZE, so switching tabs changes only
            // the colour: white when selected, category_tab_text otherwise.
            scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(
                    TAB_TEXT_SIZE, TAB_TEXT_SIZE,
                    ContextCompat.getColor(getContext(), R.color.white),
                    ContextCompat.getColor(getContext(),
                            R.color.category_tab_text)));

        } else {
            // Day mode: the "blue" skin gets a white bar, blue indicator and selected text and
            // top_bar_black unselected text; any other skin gets its accent background, a white
            // indicator and category_tab_text.
            topBarDivider
                    .setVisibility(themeColor.equals("blue") ? View.VISIBLE : View.GONE);
            leftButton
                    .setImageResource(themeColor.equals("blue") ? R.drawable.topbar_follow_dark
                            : R.drawable.topbar_follow);
            categoryNavContainer.setBackgroundColor(themeColor.equals("blue") ? Color.WHITE : Color.parseColor(app.getSkinAccent()));
            scrollIndicatorView
                    .setScrollBar(new TextWidthColorBar(getActivity(),
                            scrollIndicatorView, ContextCompat.getColor(getContext(),
                            themeColor.equals("blue") ? R.color.blue : R.color.white),
                            INDICATOR_BAR_HEIGHT).withWidthAddtional(40));
            scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(
                    TAB_TEXT_SIZE, TAB_TEXT_SIZE,
                    ContextCompat.getColor(getContext(), themeColor
                            .equals("blue") ? R.color.blue
                            : R.color.white),
                    ContextCompat.getColor(getContext(), themeColor
                            .equals("blue") ? R.color.top_bar_black
                            : R.color.category_tab_text)));
        }

        scrollIndicatorView.setSplitAuto(true);

        // Keeps two pages alive on each side of the current one, so up to five child pages can
        // exist at once and swiping to a neighbour does not recreate it.
        viewPager.setOffscreenPageLimit(2);

        // Links the tab strip and the pager so that selecting either one moves the other.
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView,
                viewPager);
        indicatorViewPager
                .setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {

                    @Override
                    public void onIndicatorPageChange(int preItem,
                                                      int currentItem) {
                        // Type code 82 hides the follow button and shows the audio button only in
                        // full screen; any other type hides the audio button and shows follow only
                        // when logged in.
                        if (menus.get(currentItem).getTypeCode() == 82) {
                            leftButton.setVisibility(View.INVISIBLE);
                            if (app.isFullScreen())
                                rightButton.setVisibility(View.VISIBLE);
                            else
                                rightButton.setVisibility(View.INVISIBLE);
                        } else {
                            rightButton.setVisibility(View.INVISIBLE);
                            if (UserSession.getInstance(context)
                                    .isLoggedIn())
                                leftButton.setVisibility(View.VISIBLE);
                            else
                                leftButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        // Pages are created with the child fragment manager, so they are nested in this fragment;
        // the assignment inside the call keeps pagerAdapter pointing at the adapter actually in
        // use.
        indicatorViewPager.setAdapter(pagerAdapter = new CategoryPagerAdapter(
                getContext(), getChildFragmentManager(), LayoutInflater
                .from(getActivity()), menus, scrollIndicatorView, menu));

        // Zero or one child menu hides the tab row, e.g. menuCount 1 gives GONE, while 3 gives
        // VISIBLE.
        if (menuCount <= 1) {
            categoryNav.setVisibility(View.GONE);
        } else {
            categoryNav.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
    
    /**
     * Restyles exactly as initViews does, then rebuilds the indicator and adapter so the tab views
     * pick up the new colours.
     */
    @Override
    protected void onNightModeChanged(boolean refresh){
    	 if (app.isNightStyle()) {
             topBarDivider.setVisibility(View.GONE);
             leftButton.setImageResource(R.drawable.topbar_follow);
             categoryNavContainer.setBackgroundColor(themeColor.equals("blue") ? ContextCompat.getColor(getContext(), R.color.night_bg)
                     : Color.parseColor(app.getSkinAccent()));
             scrollIndicatorView.setScrollBar(new TextWidthColorBar(
                     getActivity(), scrollIndicatorView,
                     ContextCompat.getColor(getContext(), R.color.white),
                     INDICATOR_BAR_HEIGHT).withWidthAddtional(40));
             scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(
                     TAB_TEXT_SIZE, TAB_TEXT_SIZE,
                     ContextCompat.getColor(getContext(), R.color.white),
                     ContextCompat.getColor(getContext(),
                             R.color.category_tab_text)));

         } else {
             topBarDivider
                     .setVisibility(themeColor.equals("blue") ? View.VISIBLE : View.GONE);
             leftButton
                     .setImageResource(themeColor.equals("blue") ? R.drawable.topbar_follow_dark
                             : R.drawable.topbar_follow);
             categoryNavContainer.setBackgroundColor(themeColor.equals("blue") ? Color.WHITE : Color.parseColor(app.getSkinAccent()));
             scrollIndicatorView
                     .setScrollBar(new TextWidthColorBar(getActivity(),
                             scrollIndicatorView, ContextCompat.getColor(getContext(),
                             themeColor.equals("blue") ? R.color.blue : R.color.white),
                             INDICATOR_BAR_HEIGHT).withWidthAddtional(40));
             scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(
                     TAB_TEXT_SIZE, TAB_TEXT_SIZE,
                     ContextCompat.getColor(getContext(), themeColor
                             .equals("blue") ? R.color.blue
                             : R.color.white),
                     ContextCompat.getColor(getContext(), themeColor
                             .equals("blue") ? R.color.top_bar_black
                             : R.color.category_tab_text)));
         }
         
    	// A new IndicatorViewPager replaces the old one on the same views, so the page listener
    	// must be attached again to this new object.
    	indicatorViewPager = new IndicatorViewPager(scrollIndicatorView,
                viewPager);
        indicatorViewPager
                .setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {

                    @Override
                    public void onIndicatorPageChange(int preItem,
                                                      int currentItem) {
                        if (menus.get(currentItem).getTypeCode() == 82) {
                            leftButton.setVisibility(View.INVISIBLE);
                            if (app.isFullScreen())
                                rightButton.setVisibility(View.VISIBLE);
                            else
                                rightButton.setVisibility(View.INVISIBLE);
                        } else {
                            rightButton.setVisibility(View.INVISIBLE);
                            if (UserSession.getInstance(context)
                                    .isLoggedIn())
                                leftButton.setVisibility(View.VISIBLE);
                            else
                                leftButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        indicatorViewPager.setAdapter(pagerAdapter = new CategoryPagerAdapter(getContext(),
                getChildFragmentManager(), LayoutInflater.from(getActivity()), menus,
                scrollIndicatorView, menu));
        // Moving to item 1 and then to item 0 makes the selection change even when item 0 was
        // already current, and the screen ends on the first tab.
        scrollIndicatorView.setCurrentItem(1, false);
        scrollIndicatorView.setCurrentItem(0, false);
        // Runs after the new adapter is installed, so the reload reaches the pages that adapter
        // holds.
        refreshChildFragments();
    }
    
    /**
     * Rebuilds the pages on each broadcast but, unlike the other rebuild paths, keeps the existing
     * IndicatorViewPager and its page listener.
     */
    private BroadcastReceiver userVChannelReceiver = new BroadcastReceiver(){

    	@Override
		public void onReceive(Context context, Intent intent) {
			// Releases the previous adapter before it is replaced.
			pagerAdapter.release();
			pagerAdapter = new CategoryPagerAdapter(getContext(), getChildFragmentManager(),
	                LayoutInflater.from(getActivity()), menus, scrollIndicatorView, menu);
			indicatorViewPager.setAdapter(pagerAdapter);
			
			// Jumps back to the first tab without animation after the new pages are installed.
			indicatorViewPager.setCurrentItem(0, false);	
			
			// Here context is the broadcast's own parameter, which shadows the fragment's field of
			// the same name.
			if (UserSession.getInstance(context).isLoggedIn())
                leftButton.setVisibility(View.VISIBLE);
            else
                leftButton.setVisibility(View.INVISIBLE);
		}
    	
    };
    
	@Override
	protected void onSkinNameChanged(String theme) {
        // Stored first because every styling branch below reads the field, not the parameter.
        themeColor = theme;
        // Divider set from the skin here; the night branch then hides it whatever the skin.
        topBarDivider
                .setVisibility(themeColor.equals("blue") ? View.VISIBLE : View.GONE);

        if (app.isNightStyle()) {
            topBarDivider.setVisibility(View.GONE);
            leftButton.setImageResource(R.drawable.topbar_follow);
            categoryNavContainer.setBackgroundColor(themeColor.equals("blue") ? ContextCompat.getColor(getContext(), R.color.night_bg)
                    : Color.parseColor(app.getSkinAccent()));
            scrollIndicatorView.setScrollBar(new TextWidthColorBar(
                    getActivity(), scrollIndicatorView,
                    ContextCompat.getColor(getContext(), R.color.white),
                    INDICATOR_BAR_HEIGHT).withWidthAddtional(40));
            scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(
                    TAB_TEXT_SIZE, TAB_TEXT_SIZE,
                    ContextCompat.getColor(getContext(), R.color.white),
                    ContextCompat.getColor(getContext(),
                            R.color.category_tab_text)));

        } else {
            topBarDivider
                    .setVisibility(themeColor.equals("blue") ? View.VISIBLE : View.GONE);
            leftButton
                    .setImageResource(themeColor.equals("blue") ? R.drawable.topbar_follow_dark
                            : R.drawable.topbar_follow);
            categoryNavContainer.setBackgroundColor(themeColor.equals("blue") ? Color.WHITE : Color.parseColor(app.getSkinAccent()));
            scrollIndicatorView
                    .setScrollBar(new TextWidthColorBar(getActivity(),
                            scrollIndicatorView, ContextCompat.getColor(getContext(),
                            themeColor.equals("blue") ? R.color.blue : R.color.white),
                            INDICATOR_BAR_HEIGHT).withWidthAddtional(40));
            scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener(
                    TAB_TEXT_SIZE, TAB_TEXT_SIZE,
                    ContextCompat.getColor(getContext(), themeColor
                            .equals("blue") ? R.color.blue
                            : R.color.white),
                    ContextCompat.getColor(getContext(), themeColor
                            .equals("blue") ? R.color.top_bar_black
                            : R.color.category_tab_text)));
        }

        // The audio icon follows app.getSkinColorName() and is the dark variant only for "blue".
        rightButton.setImageResource(app.getSkinColorName().equals("blue") ? R.drawable.icon_kingv_audioplaying_dark
                : R.drawable.icon_kingv_audioplaying);

        // Same rebuild as the night-mode path, ending on the first tab, but without asking the
        // pages to reload.
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView,
                viewPager);
        indicatorViewPager
                .setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {

                    @Override
                    public void onIndicatorPageChange(int preItem,
                                                      int currentItem) {
                        if (menus.get(currentItem).getTypeCode() == 82) {
                            leftButton.setVisibility(View.INVISIBLE);
                            if (app.isFullScreen())
                                rightButton.setVisibility(View.VISIBLE);
                            else
                                rightButton.setVisibility(View.INVISIBLE);
                        } else {
                            rightButton.setVisibility(View.INVISIBLE);
                            if (UserSession.getInstance(context)
                                    .isLoggedIn())
                                leftButton.setVisibility(View.VISIBLE);
                            else
                                leftButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        indicatorViewPager.setAdapter(pagerAdapter = new CategoryPagerAdapter(
                getContext(), getChildFragmentManager(), LayoutInflater
                .from(getActivity()), menus, scrollIndicatorView, menu));
        scrollIndicatorView.setCurrentItem(1, false);
        scrollIndicatorView.setCurrentItem(0, false);
	}
	

    @Override
    public void onDestroy(){
    	// Pairs with the registration in onCreate; the receiver must stay registered until here.
    	getActivity().unregisterReceiver(userVChannelReceiver);
    	super.onDestroy();
    }


    /**
     * Both top-bar buttons come here; any other view id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_btn_left:
                // Takes the first child of the parent menu with type code 82's sibling type code
                // 81; later matches are ignored.
                Menu addFollow = null;
                for (Menu item : menu.getChildren()) {
                    if (item.getTypeCode() == 81) {
                        addFollow = item;
                        break;
                    }
                }
                // No child with type code 81 means the click does nothing.
                if (addFollow == null)
                    break;
                // Opens the web page of that child with the extras "link", "displayKingV" and
                // "share_gone" and a fixed title.
                Intent intent = new Intent(getActivity(), WebLink.class);
                intent.putExtra("link", addFollow.getLink());
                intent.putExtra("displayKingV", true);
                intent.putExtra("share_gone", true);
                intent.putExtra("title", "添加关注");
                startActivity(intent);
                break;
            case R.id.topbar_btn_right:
                // The audio button always opens the playlist screen, with no extras.
                startActivity(new Intent(getActivity(), KingVPlaylistActivity.class));
                break;
            default:
                break;
        }
    }
}
