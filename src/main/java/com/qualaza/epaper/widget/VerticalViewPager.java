/*
 * Turns ViewPager's horizontal paging into vertical paging without changing how ViewPager pages. A
 * page transformer moves each page out of its horizontal slot and into the matching vertical one,
 * and every touch event is remapped so that vertical movement reaches ViewPager as horizontal
 * movement. Dragging up therefore looks to ViewPager like dragging left, which advances to the
 * next page.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直方向的ViewPager: a ViewPager whose pages are stacked vertically. Each page is moved from
 * the horizontal slot the ViewPager gives it to the vertical one, and touch events reach the
 * pager with x and y exchanged, so an upward swipe turns to the next page.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undo the horizontal offset and put the page above or below instead.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        // Turns off the overscroll edge effect, which ViewPager would draw at its horizontal
        // edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Scales each coordinate into the other axis's range. In a 1080x1920 view, a touch at
            // (540, 1500) becomes (843.75, 960). Applying the mapping twice returns the original
            // point.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps the coordinates back, because the same event object is then passed on to the child
        // views, which need the real position.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
