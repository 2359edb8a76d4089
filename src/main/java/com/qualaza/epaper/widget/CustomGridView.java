/*
 * Grid view that measures with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size that
 * fits beside a MeasureSpec's two mode bits, so it reports the height of all its rows.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take its full content height
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Width constraints pass through unchanged.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

}
