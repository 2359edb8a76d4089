/*
 * A horizontal segmented progress bar with one equal-width 5dp-high segment per page, separated by
 * 1dp white dividers. setPageCount rebuilds the segments and highlights the first one green;
 * setCurrentPage then recolours the existing segments without recreating them. Because it indexes
 * viewList, setPageCount must be called first.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;

public class PositionBar1 extends LinearLayout {
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams params1;

	private int photoCount;
	private Context mContext;
	private List<TextView> viewList;

	public PositionBar1(Context context) {
		super(context);
		init(context);
	}

	public PositionBar1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		viewList = new ArrayList<TextView>();
		// Weight 1 with a fill-parent width makes the segments share the row equally.
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				PublicFunction.dip2px(mContext, 5));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		// Divider params: 1dp wide and full height.
		params1 = new LinearLayout.LayoutParams(PublicFunction.dip2px(
				mContext, 1), LayoutParams.FILL_PARENT);
	}

	public void setPageCount(int count) {
		photoCount = count;
		removeAllViews();
		// viewList holds only the segments and no dividers, so its indices match page numbers.
		viewList.clear();
		for (int i = 0; i < photoCount; i++) {
			TextView textView = new TextView(mContext);
			if (i == 0) {
				textView.setBackgroundColor(Color.parseColor("#07980A"));
			} else {
				textView.setBackgroundColor(Color.parseColor("#D5D5D5"));
			}
			textView.setLayoutParams(params);
			addView(textView);
			viewList.add(textView);
			// A divider goes between segments only, so count pages produce count - 1 dividers.
			if (i < photoCount - 1) {
				TextView textView1 = new TextView(mContext);
				textView1.setBackgroundColor(Color.WHITE);
				textView1.setLayoutParams(params1);
				addView(textView1);
			}
		}
	}

	public void setCurrentPage(int currentPageIndex) {
		// Exactly one segment turns green when the index is in range, and none does when it is
		// not.
		for (int i = 0; i < photoCount; i++) {
			if (currentPageIndex == i) {
				viewList.get(i).setBackgroundColor(Color.parseColor("#07980A"));
			} else {
				viewList.get(i).setBackgroundColor(Color.parseColor("#D5D5D5"));
			}
		}
	}
}
