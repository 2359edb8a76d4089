/*
 * A ListView whose first child holds a cover image that stretches taller as the user pulls down
 * from the top, then springs back when released. On ACTION_DOWN, dispatchTouchEvent records the
 * cover's geometry; ACTION_MOVE resizes the cover; ACTION_UP starts a Scroller that computeScroll
 * steps through until the cover returns to its recorded height. While that animation runs, touches
 * skip the normal dispatch.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.qualaza.epaper.R;

public class MyListView extends ListView {
	private Context mContext;
	private Scroller mScroller;
	/**
	 * Maximum number of pixels the cover may stretch past the header's bottom edge.
	 */
	static final int len = 200;
	float startX, startY, currentX, currentY;
	int left, top, rootW, rootH, bgViewH, iv1W;
	View headView, coverImageView;
	boolean scrollerType;

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.mScroller = new Scroller(mContext);
	}

	/**
	 * Each constructor creates mScroller, which dispatchTouchEvent reads on every event.
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mScroller = new Scroller(mContext);
	}

	public MyListView(Context context) {
		super(context);
		this.mContext = context;
		this.mScroller = new Scroller(mContext);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (!mScroller.isFinished()) {
			// During the spring-back, events go only to this list's own onTouchEvent, so children
			// receive no touches until it finishes.
			return super.onTouchEvent(ev);
		} else {
			if (headView == null) {
				// Fetched lazily on the first touch, so the list must already have a first child
				// containing R.id.coverImageView.
				headView = getChildAt(0);
				coverImageView = headView.findViewById(R.id.coverImageView);
			}
			currentX = ev.getX();
			currentY = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				left = coverImageView.getLeft();
				// top holds the cover's bottom edge at touch-down and serves as its starting
				// height.
				top = coverImageView.getBottom();
				rootW = getWidth();
				rootH = getHeight();
				bgViewH = coverImageView.getHeight();
				startX = currentX;
				startY = currentY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (headView.isShown() && headView.getTop() >= 0) {
					// Drag is damped by 2.5, e.g. top 300 and a 250px pull give 300 + 100 = 400;
					// heights below the original or beyond header bottom plus len are ignored.
					int t = getScrollY(currentY - startY);
					if (t >= top && t <= headView.getBottom() + len) {
						LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(coverImageView.getWidth(), t);
						coverImageView.setLayoutParams(mLayoutParams);
					}
					scrollerType = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				scrollerType = true;
				// Animates from the current bottom back to bgViewH, the height recorded on
				// ACTION_DOWN, over 200 ms.
				mScroller.startScroll(coverImageView.getLeft(), coverImageView.getBottom(), 0
						- coverImageView.getLeft(), bgViewH - coverImageView.getBottom(), 200);
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	private int getScrollY(float ry) {
		int yy = (int) (top + ry / 2.5f);
		return yy;
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current Y as the cover height and invalidates again
		// until computeScrollOffset reports the end.
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(coverImageView.getWidth(), y);
			coverImageView.setLayoutParams(mLayoutParams);
			if (!mScroller.isFinished() && scrollerType) {
			}
			invalidate();
		}
	}
}
