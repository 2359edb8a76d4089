/*
 * Shows a row of scrollable tabs over a ViewPager, one page per Menu parsed from the "json" Intent
 * extra (BaseLinkActivity.appOpenCategoryWebPage puts decrypted JSON there). onCreate reads the
 * night mode and theme name, then parseMenus fills menus before initViews hands that same list to
 * CategoryPagerAdapter, so this order must be kept. Colours are chosen by two tests, night mode
 * and whether the theme is "blue", and the skin accent colour is used when the theme is not
 * "blue".
 */
package com.qualaza.epaper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Menu;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;

import unnamed.CategoryPagerAdapter;
import unnamed.JsonParser;

public class CategoryWebPageActivity extends BaseActivity {

    public static final int TAB_TEXT_SIZE_SP = 17;

    public static final int TAB_PADDING_DP = 4;

    private ScrollIndicatorView tabIndicator;

    private ViewPager tabPager;

    private LinearLayout navLayout;

    private boolean isDarkMode;
    private String theme;
    private View topBarDivider;

    private IndicatorViewPager indicatorViewPager;
    private CategoryPagerAdapter tabAdapter;
    /**
     * The list is created once and passed by reference to the adapter, so anything added to it
     * later changes what the adapter sees.
     */
    private ArrayList<Menu> menus = new ArrayList<Menu>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout.setCanDragBack(false);
        setContentView(R.layout.activity_category_web_page);
        isDarkMode = app.isNightStyle();
        theme = app.getThemeName();
        parseMenus();
        initViews();
    }

    private void parseMenus() {
        // A missing extra or a null parse result leaves menus empty, and the adapter then receives
        // an empty list.
        String json = getIntent().getStringExtra("json");
        if(json != null){
            ArrayList<Menu> res = JsonParser.parseMenus(json);
            if(res != null){
                menus.addAll(res);
            }
        }
    }

    private void initViews() {
        navLayout = (LinearLayout) findViewById(R.id.layout_category_nav);
        topBarDivider = findViewById(R.id.top_bar_divider);

        SkinManager.getInstance().injectSkin(navLayout);

        tabPager = (ViewPager) findViewById(R.id.tab_pager);
        tabIndicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);

        ImageView backView = (ImageView) findViewById(R.id.topbar_btn_left);
        // The "blue" theme has a light top bar, so it uses the dark back icon; every other theme
        // uses the default icon.
        backView.setImageResource(theme.equals("blue") ? R.drawable.button_top_back_dark : R.drawable.button_top_back);
        backView.setVisibility(View.VISIBLE);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView rightView = (ImageView) findViewById(R.id.topbar_btn_right);
        rightView.setVisibility(View.INVISIBLE);

        // Night mode is read from app again here rather than from isDarkMode. The "blue" theme
        // uses night_bg; any other theme uses the skin accent, which Color.parseColor rejects with
        // an exception if the string is not a valid colour.
        if (app.isNightStyle()) {
            topBarDivider.setVisibility(View.GONE);

            navLayout.setBackgroundColor(theme.equals("blue") ? ContextCompat
                    .getColor(this, R.color.night_bg) : Color.parseColor(app.getSkinAccent()));

            // The slide bar spans the tab text width plus 40.
            tabIndicator.setScrollBar(new TextWidthColorBar(this, tabIndicator,
                    ContextCompat.getColor(this, R.color.white), TAB_PADDING_DP).withWidthAddtional(40));

            // Selected and unselected tabs both use 17 sp, so only their colours change during a
            // transition.
            tabIndicator.setOnTransitionListener(new OnTransitionTextListener(
                    TAB_TEXT_SIZE_SP, TAB_TEXT_SIZE_SP, ContextCompat.getColor(
                    this, R.color.white), ContextCompat.getColor(this,
                    R.color.category_tab_text)));
        } else {
            topBarDivider.setVisibility(theme.equals("blue") ? View.VISIBLE : View.GONE);

            navLayout.setBackgroundColor(theme.equals("blue") ? Color.WHITE : Color.parseColor(app.getSkinAccent()));

            tabIndicator.setScrollBar(new TextWidthColorBar(this, tabIndicator,
                    ContextCompat.getColor(this, theme.equals("blue") ? R.color.blue : R.color.white), TAB_PADDING_DP).withWidthAddtional(40));

            tabIndicator.setOnTransitionListener(new OnTransitionTextListener(
                    TAB_TEXT_SIZE_SP, TAB_TEXT_SIZE_SP, ContextCompat.getColor(
                    this, theme.equals("blue") ? R.color.blue : R.color.white), ContextCompat.getColor(this,
                    theme.equals("blue") ? R.color.top_bar_black : R.color.category_tab_text)));
        }

        tabIndicator.setSplitAuto(true);

        // Keeps two pages on each side of the current one alive, so neighbouring tabs are not
        // rebuilt on every swipe.
        tabPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(tabIndicator, tabPager);

        indicatorViewPager.setAdapter
                (tabAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(),
                        LayoutInflater.from(this), menus,tabIndicator,null));
    }

}
