/*
 * Shows a small read-only preview of a 3 by 3 lock pattern. setPath stores a string of node
 * numbers and triggers a redraw. onDraw draws each node with the pressed drawable when its number
 * appears in that string, and with the normal drawable otherwise. Node size and spacing come from
 * the pressed drawable, which only the two-argument constructor loads. A view made with the
 * one-argument constructor draws nothing and measures like a plain View.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qualaza.epaper.R;

/**
 * 九宫格锁屏密码显示
 */
public class LockIndicator extends View {

	/** 密码看版的尺寸 9宫格*/
	private int rowCount = 3;
	private int columnCount = 3;

	/** 节点的宽度和高度*/
	private int nodeWidth = 40;
	private int nodeHeight = 40;

	/** 点阵的横向和竖向间隔*/
	private int verticalSpacing = 5;
	private int horizontalSpacing = 5;

	/** 路径宽度*/
	private int strokeWidth = 3;
	private Paint paint = null;
	private Drawable normalDrawable = null;
	private Drawable pressedDrawable = null;
	private String path;

	public LockIndicator(Context context){
		super(context);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		normalDrawable = getResources().getDrawable(R.drawable.lock_pattern_node_normal);
		pressedDrawable = getResources().getDrawable(R.drawable.lock_pattern_node_pressed);
		if(pressedDrawable != null){
			nodeWidth = pressedDrawable.getIntrinsicWidth();
			nodeHeight = pressedDrawable.getIntrinsicHeight();
			// Gaps are a quarter of a node, so 40 px nodes leave 10 px gaps.
			verticalSpacing = nodeWidth/4;
			horizontalSpacing = nodeHeight/4;
			pressedDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
			normalDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pressedDrawable != null && normalDrawable != null) {
			for(int index = 0; index<rowCount; index++){
				for(int i=0;i<columnCount;i++){
					paint.setColor(Color.WHITE);
					int x = horizontalSpacing*i+nodeHeight*i;
					int y = verticalSpacing*index+nodeWidth*index;
					canvas.save();
					canvas.translate(x, y);

					// Nodes are numbered 1 to 9 row by row, so row 1, column 2 is "6". A node
					// counts as selected when its digit occurs anywhere in path, so order and
					// repeats make no difference.
					String sq = String.valueOf((index*columnCount)+(i+1));
					if(!TextUtils.isEmpty(path)){
						if(path.indexOf(sq)==-1){
							normalDrawable.draw(canvas);
						}else{
							pressedDrawable.draw(canvas);
						}
					}else{
						normalDrawable.draw(canvas);
					}
					canvas.restore();
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (pressedDrawable != null) {
			// Three nodes plus two gaps on each axis, e.g. 3 * 40 + 2 * 10 = 140 px. The parent's
			// measure specs are ignored here.
			int viewWidth = columnCount*nodeHeight+horizontalSpacing*(columnCount-1);
			int viewHeight=rowCount*nodeWidth+verticalSpacing*(rowCount-1);
			setMeasuredDimension(viewWidth, viewHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void setPath(String path) {
		this.path = path;
		invalidate();
	}
}
