/*
 * Lays out a row of equal-width NavTabView tabs built from NavTabItem data and keeps one of them
 * checked. buildTabs creates a view per item. Each view gets a listener that forwards the check to
 * the caller's listener and unchecks the other views; setCheckedPos makes the same selection from
 * code. A tab's listener fires whenever it is set to checked, so both the initial tab in buildTabs
 * and the target of setCheckedPos report to the caller.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.bingoogolapple.badgeview.BGABadgeViewHelper;

import java.util.ArrayList;

import unnamed.NavTabItem;

public class NavTabIndicator extends LinearLayout {

    /**
     * buildTabs appends one view per item, and each view's position is its item index.
     */
    private ArrayList<NavTabItem> navTabItems = new ArrayList<>();
    private ArrayList<NavTabView> navTabViews = new ArrayList<>();
    private OnItemTabCheckListener onItemTabCheckListener;
    /**
     * Position that buildTabs checks; set it before buildTabs to start on another tab.
     */
    private int checkedPos = 0;

    public NavTabIndicator(Context context) {
        this(context, null);
    }

    public NavTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NavTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void buildTabs(ArrayList<NavTabItem> datas, final OnItemTabCheckListener listener){
        // The list is stored even when it is null or empty; in that case no views are added.
        navTabItems = datas;
        if (navTabItems == null || navTabItems.size() <= 0) {
            return;
        }

        for (int i = 0; i < datas.size(); i++) {
            NavTabItem data = datas.get(i);
            NavTabView cardItem = new NavTabView(getContext());
            cardItem.setPosition(i);
            cardItem.setTxSize(data.titleSize);
            cardItem.setTitle(data.title);
            cardItem.setUnCheckDrawable(data.normalIconRes);
            cardItem.setCheckedDrawable(data.checkedIconRes);
            cardItem.setTitleUncheckColor(data.uncheckedTitleColor);
            cardItem.setTitleCheckedColor(data.checkedTitleColor);

            // Zero width with weight 1 splits the row equally among the tabs; topMargin is in
            // pixels.
            LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            params.topMargin = 12;

            if (listener != null) {
                // Registered before the initial setState, so the tab at checkedPos fires it during
                // building and the caller's onTabChecked runs before buildTabs returns. At that
                // moment navTabViews holds only the tabs added earlier.
                cardItem.setOnCheckedListener(new NavTabView.OnCheckedListener() {
                    @Override
                    public void onChecked(NavTabView navTabView, int position) {
                        listener.onTabChecked(navTabView, navTabView.getPosition());
                        for (NavTabView view : navTabViews) {
                            // setState(STATE_UNCHECKED) does not fire the listener, so this loop
                            // cannot recurse.
                            if (view.getPosition() != navTabView.getPosition()) {
                                view.setState(NavTabView.STATE_UNCHECKED);
                            }
                        }
                    }
                });
            }
            if (i == checkedPos) {
                cardItem.setState(NavTabView.STATE_CHECKED);
            } else {
                cardItem.setState(NavTabView.STATE_UNCHECKED);
            }
            cardItem.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
            cardItem.getBadgeViewHelper().setBadgeHorizontalMarginDp(12);
            addView(cardItem, params);
            navTabViews.add(cardItem);
        }
    }

    public ArrayList<NavTabItem> getNavTabItems() {
        return navTabItems;
    }

    public void setNavTabItems(ArrayList<NavTabItem> navTabItems) {
        this.navTabItems = navTabItems;
    }

    public ArrayList<NavTabView> getNavTabViews() {
        return navTabViews;
    }

    public void setNavTabViews(ArrayList<NavTabView> navTabViews) {
        this.navTabViews = navTabViews;
    }

    public OnItemTabCheckListener getOnItemTabCheckListener() {
        return onItemTabCheckListener;
    }

    /**
     * buildTabs uses its own listener argument; the value stored here is only returned by the
     * getter.
     */
    public void setOnItemTabCheckListener(OnItemTabCheckListener listener){
        onItemTabCheckListener = listener;
    }

    public interface OnItemTabCheckListener {
        void onTabChecked(NavTabView radioButton, int checkedPos);
    }

    public int getCheckedPos() {
        return checkedPos;
    }

    /**
     * When buildTabs was given a listener, checking the target fires it, which calls the caller
     * back and unchecks the others; the loop then sets the remaining views unchecked again. If
     * there are no views yet, only the stored position changes.
     */
    public void setCheckedPos(int pos) {
        checkedPos = pos;
        if (navTabViews != null && navTabViews.size() > 0) {
            for (NavTabView tabView : navTabViews) {
                if (tabView.getPosition() == pos) {
                    tabView.setState(NavTabView.STATE_CHECKED);
                } else {
                    tabView.setState(NavTabView.STATE_UNCHECKED);
                }
            }
        }
    }
}
