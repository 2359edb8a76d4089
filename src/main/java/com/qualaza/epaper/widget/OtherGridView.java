/*
 * Grid view that ignores its parent's height limit, so it grows to the full height of all its
 * rows.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OtherGridView extends GridView{

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		
		// MeasureSpec keeps its mode in the top two bits; Integer.MAX_VALUE >> 2 (536870911) fits
		// the remaining 30, and AT_MOST lets GridView take only what its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	

}
