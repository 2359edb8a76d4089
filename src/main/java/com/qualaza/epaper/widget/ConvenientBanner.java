/*
 * Carousel that wraps a ViewPager and a row of indicator ImageViews in a FrameLayout. setPages
 * stores the creator and list, installs an adapter that builds every page anew through a Holder,
 * rebuilds the dots and jumps to the start page. When looping is on and there are at least two
 * items, the adapter reports count × 1000 virtual pages. Every virtual position is mapped back to
 * a real index by modulo, for page content, dots and listener callbacks alike. Auto-turning posts
 * a Runnable on a main-thread Handler that advances one virtual page and reposts itself.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.HolderCreator;
import unnamed.OnBannerClickListener;

/**
 * 轮播图: a ViewPager over a list of items, each page built by a {@link Holder} from the
 * {@link HolderCreator}; optional endless looping, turning every few seconds, and a row of
 * indicator dots.
 */
public class ConvenientBanner<T> extends FrameLayout {

    /**
     * Builds and fills one page.
     */
    public interface Holder<T> {
        View createView(Context context);

        void updateUI(Context context, int position, T data);
    }

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    /**
     * Virtual pages per real item when looping. For example, 3 items give 3000 pages, and the
     * banner starts at page 1500.
     */
    private static final int LOOP_FACTOR = 1000;
    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> dots = new ArrayList<ImageView>();
    /**
     * Bound to the main looper, so turnTask always runs on the UI thread where the pager may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HolderCreator holderCreator;
    private List<T> data = new ArrayList<T>();
    private boolean canLoop = true;
    private int[] indicatorIds;
    private long turningTime;
    private boolean turning;
    private OnBannerClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Reposts itself only while turning is set and there are two or more items, so stopTurning, or
     * a list that is empty or has a single item, ends the chain.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && getRealCount() > 1) {
                // Moves one virtual page forward. With looping off, ViewPager clamps the index at
                // the last page, so the banner stays there.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                handler.postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // Gives the pager an id, which its state needs in order to be saved with the view
        // hierarchy.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.setMargins(margin, margin, margin, margin);
        addView(indicatorLayout, params);
        // Forwards pager events to the outside listener with positions already mapped to real item
        // indices. Scroll-state changes pass through unchanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The dots follow the selected page. For example, virtual page 1501 with 3 items
                // selects dot 1.
                updateDots(toRealPosition(position));
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 设置页面: the holder creator and the items to show.
     */
    public ConvenientBanner setPages(HolderCreator holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        this.data = data;
        viewPager.setAdapter(new BannerAdapter());
        // Rebuilds the dots for the new list with any drawables set earlier. If no drawables have
        // been set yet, this only clears the row.
        setPageIndicator(indicatorIds);
        // Has to come after setAdapter so the jump uses the new page count.
        moveToStart();
        return this;
    }

    /**
     * 设置是否循环滚动
     */
    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (viewPager.getAdapter() != null) {
            // getCount depends on canLoop, so the adapter must be notified before the position is
            // reset.
            viewPager.getAdapter().notifyDataSetChanged();
            moveToStart();
        }
        return this;
    }

    /**
     * 设置指示器: the drawables of an unselected and of the selected dot.
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicatorLayout.removeAllViews();
        dots.clear();
        // Dots may be set before the pages. setPages calls this again with the stored ids, so the
        // two calls work in either order.
        if (ids == null || data == null) {
            return this;
        }
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicatorLayout.addView(dot);
            dots.add(dot);
        }
        // Marks the current page's dot. updateDots uses index 0 for the unselected drawable and
        // index 1 for the selected one.
        updateDots(toRealPosition(viewPager.getCurrentItem()));
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        // Any other value, null included, centres the dots.
        int horizontal = align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        params.gravity = Gravity.BOTTOM | horizontal;
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    /**
     * 开始自动翻页, one page every turningTime milliseconds.
     */
    public ConvenientBanner startTurning(long turningTime) {
        // Clearing first keeps a second call from leaving two posted tasks running at once.
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        handler.postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    public boolean isTurning() {
        return turning;
    }

    public ConvenientBanner setOnItemClickListener(OnBannerClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
        return this;
    }

    /**
     * The items list was changed: rebuild pages and dots.
     */
    public void notifyDataSetChanged() {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        setPageIndicator(indicatorIds);
        // The position is always reset, so the shown page jumps back to the start after each data
        // change.
        moveToStart();
    }

    public int getCurrentItem() {
        return toRealPosition(viewPager.getCurrentItem());
    }

    private int getRealCount() {
        return data == null ? 0 : data.size();
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        // Guards the modulo against a zero count. For example, position 1502 with 3 items gives 2.
        return count == 0 ? 0 : position % count;
    }

    private void moveToStart() {
        int count = getRealCount();
        // Looping starts in the middle of a long run of pages so both directions can scroll.
        viewPager.setCurrentItem(canLoop && count > 1 ? count * LOOP_FACTOR / 2 : 0, false);
    }

    private void updateDots(int selected) {
        // With fewer than two drawables, the dots are left without images.
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == selected ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any posted turn when the view leaves the window. The turning flag is left set, so
        // isTurning still returns true, but nothing resumes until startTurning is called again.
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = getRealCount();
            // With looping off, or with a single item, the plain count is used, so a single page
            // never scrolls.
            return canLoop && count > 1 ? count * LOOP_FACTOR : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = toRealPosition(position);
            // A new Holder and a new view are made for each instantiated page; none are reused.
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            // realPosition is captured here, so the click handler reports the real index rather
            // than the virtual one.
            holder.updateUI(getContext(), realPosition, data.get(realPosition));
            // Pages built before setOnItemClickListener is called get no click handler.
            if (onItemClickListener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages,
            // so changed items are always redrawn.
            return POSITION_NONE;
        }
    }
}
