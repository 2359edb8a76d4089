/*
 * Lays out a horizontal row of password cells and sets each cell's drawing state by index.
 * createItems must run before the other methods because it builds the cell list they read.
 * setCheck, setFilled and clearItem ignore indexes outside 0..itemCount-1. isFull compares the
 * number of filled cells with the list size. Neighbouring cells overlap by negative margins so
 * that their borders merge into single lines.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 密码输入框外层控件
 *
 **/

public class PswdInputView extends LinearLayout {
    private ArrayList<PswdItemView> itemViews = new ArrayList<>();
    /**
     * Default cell count, which createItems keeps when it is passed zero or a negative count.
     */
    private int itemCount = 6;

    public PswdInputView(Context context) {
        this(context, null);
    }

    public PswdInputView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PswdInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * 创建密码输入框的方块，count为数量，默认为6.
     *
     * @param count
     */
    public void createItems(int count) {
        // A count of 0 or less keeps the previous itemCount, so createItems(0) rebuilds the row at
        // the same size, for example 6 cells.
        if (count > 0) {
            this.itemCount = count;
        }
        // 去掉之前创建的方块
        removeAllViews();
        // Clearing the list along with the views keeps index lookups in step with the cells on
        // screen.
        itemViews.clear();
        //创建itemCount个方块
        for (int i = 0; i < itemCount; i++) {
            PswdItemView child = new PswdItemView(getContext(), i);
            child.setState(PswdItemView.STATE_NORMAL);
            // Zero width with weight 1 shares the row width equally among the cells.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            //调整每一个view之间的位置
            if (i == 0) {
                // Each inner edge overlaps by half the stroke. With the default stroke of 5, -5/2
                // is -2 in integer division, so two neighbours overlap by 4 pixels. Outer edges
                // get no negative margin.
                lp.rightMargin = -child.getTabStrokeWidth() / 2;
            } else if (i == itemCount - 1) {
                lp.leftMargin = -child.getTabStrokeWidth() / 2;
            } else {
                lp.leftMargin = -child.getTabStrokeWidth() / 2;
                lp.rightMargin = -child.getTabStrokeWidth() / 2;
            }
            addView(child, lp);
            itemViews.add(child);
        }
    }

    //设置第position个方块为选中状态
    public void setCheck(int position) {
        if (position < 0 || position > itemCount - 1) {
            return;
        }
        itemViews.get(position).setState(PswdItemView.STATE_CHECKED);
    }

    //设置第position个方块为填充状态
    public void setFilled(int position) {
        if (position < 0 || position > itemCount - 1) {
            return;
        }
        itemViews.get(position).setState(PswdItemView.STATE_FILLED);
    }

    //清除第position个方块的状态
    public void clearItem(int position) {
        if (position < 0 || position > itemCount - 1) {
            return;
        }
        itemViews.get(position).setState(PswdItemView.STATE_NORMAL);
    }

    //清除全部方块的状态
    public void clearAll() {
        if (itemViews != null) {
            for (PswdItemView child : itemViews) {
                child.setState(PswdItemView.STATE_NORMAL);
            }
        }
    }

    /**
     * Returns true only when every cell is filled, and a checked cell counts as unfilled. With an
     * empty list, 0 equals 0, so the method returns true.
     */
    public boolean isFull() {
        boolean isFull = false;
        int fillCount = 0;
        for (PswdItemView it : itemViews) {
            fillCount = it.getState() == PswdItemView.STATE_FILLED ? fillCount + 1 : fillCount;
        }
        if (fillCount == itemViews.size()) {
            isFull = true;
        }
        return isFull;
    }
}
