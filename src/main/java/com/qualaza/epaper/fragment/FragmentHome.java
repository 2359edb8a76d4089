/*
 * Home tab that shows one menu's columns as scrolling tabs over a ViewPager, with the layout built
 * in code. onCreate copies the sub menus into columns. onCreateView lays out a tab bar with a "+"
 * button and stacks a hidden four-column grid over the pager; setupPager then builds a
 * CategoryPagerAdapter and fills that grid. canClick doubles as the panel's closed flag: the "+"
 * button toggles it, and other code reads it through canClickItem. The most recently created
 * instance is kept in a static field and cleared in onDestroy.
 */
package com.qualaza.epaper.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.activity.BaseActivity;
import com.qualaza.epaper.object.Menu;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryPagerAdapter;
import unnamed.TabTransitionBuilder;

/**
 * 首页: the main screen's home tab. The home menu's columns are tabs over a pager (their pages
 * come from CategoryPagerAdapter, by column type); the button at the end of the tabs opens a
 * panel of all columns, and a column picked there is shown. While the panel is open the pages
 * take no taps.
 */
public class FragmentHome extends BaseFragment {

    /**
     * Set in onCreate and cleared only by the same instance in onDestroy. This way, an older
     * fragment's destruction does not wipe a newer one's reference.
     */
    private static FragmentHome instance;

    public CategoryPagerAdapter pagerAdapter;
    /** False while the column panel is open. */
    public boolean canClick = true;

    private Menu menu;
    /**
     * A separate list filled once in onCreate, so later changes to the menu's sub menus are not
     * seen here.
     */
    private final List<Menu> columns = new ArrayList<Menu>();
    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private GridLayout categoryPanel;

    /**
     * The home tab being shown, or null.
     */
    public static FragmentHome getInstance() {
        return instance;
    }

    /**
     * @param menu     the home menu, its sub menus are the columns
     * @param position the column shown first
     */
    public static FragmentHome newInstance(Menu menu, int position) {
        FragmentHome fragment = new FragmentHome();
        Bundle bundle = new Bundle();
        bundle.putSerializable("menu", menu);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        menu = (Menu) getArguments().getSerializable("menu");
        if (menu != null && menu.getSubMenus() != null) {
            columns.addAll(menu.getSubMenus());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabBar = new LinearLayout(getActivity());
        tabBar.setGravity(Gravity.CENTER_VERTICAL);
        indicatorView = new ScrollIndicatorView(getActivity());
        // Zero width with weight 1 gives the tabs all the width except the button. The height is
        // 44dp, for example 132 px at density 3.
        tabBar.addView(indicatorView, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        TextView moreButton = new TextView(getActivity());
        moreButton.setText("+");
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canClick true means the panel is closed, so the tap opens it; otherwise the tap
                // closes it.
                if (canClick) {
                    expandCategoryMenu();
                } else {
                    collapseCategoryMenu();
                }
            }
        });
        tabBar.addView(moreButton, new LinearLayout.LayoutParams((int) (44 * density), (int) (44 * density)));
        root.addView(tabBar);

        FrameLayout content = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        // The pager's pages come through the child fragment manager, which needs a view id to
        // attach them. generateViewId supplies a fresh one.
        viewPager.setId(View.generateViewId());
        content.addView(viewPager);
        categoryPanel = new GridLayout(getActivity());
        categoryPanel.setColumnCount(4);
        categoryPanel.setBackgroundColor(Color.WHITE);
        // Starts hidden. As the FrameLayout's later child, it is drawn over the top of the pager
        // when shown.
        categoryPanel.setVisibility(View.GONE);
        content.addView(categoryPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        // Must come after indicatorView exists, since the theme is applied to it.
        applyTheme();
        setupPager(getArguments().getInt("position"));
        return root;
    }

    private void applyTheme() {
        String skin = BaseActivity.getSkinColorName(getActivity());
        // Night mode switches the tab text to the night_dark colour.
        String textColor = BaseActivity.isNightStyle(getActivity()) ? "night_dark" : "category_tab_text";
        // The skin name is looked up as a colour resource; 0 means no such colour, and the default
        // bar is kept.
        int colorId = getResources().getIdentifier(skin, "color", getActivity().getPackageName());
        if (colorId != 0) {
            indicatorView.setScrollBar(new TextWidthColorBar(getActivity(), indicatorView,
                    getResources().getColor(colorId), (int) (2 * getResources().getDisplayMetrics().density)));
        }
        // Transitions are set only when both colours exist; otherwise the indicator keeps its
        // default text colours.
        if (colorId != 0 && getResources().getIdentifier(textColor, "color", getActivity().getPackageName()) != 0) {
            indicatorView.setOnTransitionListener(new TabTransitionBuilder().build(getActivity(), skin, textColor));
        }
    }

    /**
     * Makes the column pages again and shows the column at the position.
     */
    public void setupPager(int position) {
        // Before onCreateView there is no pager, so a call at that point is ignored.
        if (indicatorViewPager == null) {
            return;
        }
        if (pagerAdapter != null) {
            // The old adapter is released before it is replaced.
            pagerAdapter.release();
        }
        pagerAdapter = new CategoryPagerAdapter(getActivity(), getChildFragmentManager(),
                LayoutInflater.from(getActivity()), columns, indicatorView, menu);
        indicatorViewPager.setAdapter(pagerAdapter);
        // An out-of-range position leaves whatever item setAdapter selected.
        if (position >= 0 && position < columns.size()) {
            indicatorViewPager.setCurrentItem(position, false);
        }
        fillCategoryPanel();
    }

    private void fillCategoryPanel() {
        categoryPanel.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // Each cell is a quarter of the screen width; for example, 1080 px gives 270 px per cell.
        int width = getResources().getDisplayMetrics().widthPixels / 4;
        for (int i = 0; i < columns.size(); i++) {
            // A final copy is taken so each listener keeps its own index.
            final int position = i;
            TextView item = new TextView(getActivity());
            item.setText(columns.get(i).getName());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps without animation, then closes the panel so the pages take taps again.
                    indicatorViewPager.setCurrentItem(position, false);
                    collapseCategoryMenu();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            categoryPanel.addView(item, params);
        }
    }

    private void expandCategoryMenu() {
        categoryPanel.setVisibility(View.VISIBLE);
        canClick = false;
    }

    /**
     * Closes the column panel.
     */
    public void collapseCategoryMenu() {
        // This is public and may be called before the views exist, so the grid may be null. The
        // flag is reset either way.
        if (categoryPanel != null) {
            categoryPanel.setVisibility(View.GONE);
        }
        canClick = true;
    }

    public boolean canClickItem() {
        return canClick;
    }

    /**
     * The first column is shown.
     */
    public boolean isFirstPage() {
        // Also true before the pager is created.
        return viewPager == null || viewPager.getCurrentItem() == 0;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
