/*
 * Draws separator lines over a GridView after its children are drawn. The column count comes from
 * the first child's width. Each cell gets a right and/or bottom line depending on where it sits,
 * so the last column has no right line and a partial last row has no bottom lines. The empty slots
 * after the last child get vertical lines as well.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.qualaza.epaper.R;

public class LineGridView extends GridView {

	public LineGridView(Context context) {
		super(context);
	}
	
	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LineGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View cellView = getChildAt(0);
		if (cellView == null) {
			return;
		}
		// Assumes equal-width cells; for example, a 300 px grid with 100 px cells gives 3 columns.
		int numColumns = getWidth() / cellView.getWidth();
		int childCount = getChildCount();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getContext().getResources().getColor(R.color.live_gift_line));
		
		for (int i = 0; i < childCount; i++){
			View cell = getChildAt(i);
			// With 7 children and 3 columns, indices 2 and 5 end their rows and get only a bottom
			// line. Index 6 is past 7 - 7 % 3 = 6, so it sits in the partial last row and gets
			// only a right line.
			if ((i+1) % numColumns == 0){
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
			}else if ((i+1) > (childCount - (childCount % numColumns))){
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
			}else{
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
			}
		}
		
		// Carries the vertical lines across the empty slots after the last child. They are spaced
		// one cell width apart, starting at the last child's right edge.
		if (childCount % numColumns != 0){
			for (int j = 0; j < (numColumns - childCount % numColumns); j++){
				View cell = getChildAt(childCount - 1);
				int left = cell.getRight() + cell.getWidth() * j;
				canvas.drawLine(left, cell.getTop(), left, cell.getBottom(), paint);
			}
		}
	}

}
