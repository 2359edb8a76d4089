/*
 * A row of dot images showing which page is current. setPageCount only stores the count, and
 * setCurrentPage rebuilds every dot, so the count must be set before the first setCurrentPage call
 * for anything to appear.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualaza.epaper.R;

public class PositionBar extends LinearLayout {

	private LinearLayout.LayoutParams params;

	private int photoCount;

	private Context mContext;

	public PositionBar(Context context) {
		super(context);
		init(context);
	}

	public PositionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		// One wrap-content, vertically centred params object is shared by every dot.
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;

	}

	public void setPageCount(int count) {
		photoCount = count;
	}

	public void setCurrentPage(int currentPageIndex) {
		// All dots are recreated on each call, and an index outside 0..count-1 leaves every dot
		// unselected.
		removeAllViews();
		for (int i = 0; i < photoCount; i++) {
			ImageView img = new ImageView(mContext);
			img.setPadding(10, 0, 10, 0);
			if (currentPageIndex == i) {
				img.setImageResource(R.drawable.point_selected);
			} else {
				img.setImageResource(R.drawable.point_normal);
			}
			img.setLayoutParams(params);
			addView(img);
		}
	}

}
