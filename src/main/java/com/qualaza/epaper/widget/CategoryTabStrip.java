/*
 * Shows one tab label per page of a ViewPager in a horizontally scrolling strip, with a drawable
 * indicator under the current tab. setViewPager must be called first: it registers the page
 * listener and builds the tabs through refreshTabs and addTab. During a swipe, onPageScrolled
 * records the page and its fraction, then updateTabColors blends label colors between the settled
 * tab and its neighbour, computes the indicator rectangle and scrolls the strip to keep it
 * visible. draw resets the label colors when no drag is active and paints the indicator. The theme
 * and night flags choose color and drawable resources by name; setTheme and setNightMode reload
 * them and rebuild the tabs.
 */
package com.qualaza.epaper.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shizhefei.view.utils.ColorGradient;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.FragmentHome;

import unnamed.TabIndicator;

public class CategoryTabStrip extends HorizontalScrollView {
	private MyApplication myApp;
	private String theme;
	private String hoverDrawable;
	private TabIndicator[] indicators;
	private boolean blue;
	private boolean night;

	private final PageChangeListener pageChangeListener = new PageChangeListener();
	private LayoutInflater inflater;

	private ViewPager pager;

	private LinearLayout tabsContainer;
	private LinearLayout.LayoutParams defaultTabLayoutParams;

	private ColorGradient gradient;

	private Drawable rightEdge;
	private Drawable leftEdge;
	private Drawable indicator;
	private Rect indicatorRect;
	
	private PageTransformer pageTransformer = new PageTransformer();

	/**
	 * scrollMargin starts as 10 dp and is converted to pixels in the constructor, so after that it
	 * holds pixels.
	 */
	private int currentPosition = 0,scrollMargin = 10;
	private float currentPositionOffset = .0f;
	/**
	 * lastScrollX caches the scroll target last applied, so scrollTo runs only when it changes;
	 * lastSettledPosition is the page at the last idle state and decides which neighbour's color
	 * is blended.
	 */
	private int lastScrollX = 0,lastSettledPosition=0;
	private int selectedPosition = 0;

	private int pageCount;

	/**
	 * These are raw pixels: the indicator is indicatorPadding pixels tall, and paddingTopTab is
	 * taken off each text padding, which widens the indicator by that much on each side.
	 */
	private int indicatorPadding = 4;
	private int dividerWidth = 1;
	private int paddingTopTab = 3;
	/**
	 * Computed once, on the first non-drag call to computeIndicatorRect while bottomOffset is
	 * still 0.
	 */
	private int bottomOffset, topOffset;
	private boolean isDragging = false;

	private String lastSavedTheme;
	private boolean isScrolling = false;
	private boolean mRight = false,mLeft = false;
	/**
	 * Starts at -1, so the first sample of a drag is greater than it and sets mLeft.
	 */
	private int lastPixelOffset = -1;
	private ChangeViewCallback callback = null;

	public interface ChangeViewCallback {
		public void onTabSelected(int position);

		public void onScrollSettled(boolean moveLeft, boolean moveRight);
	}

	public CategoryTabStrip(Context context) {
		this(context, null);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity, or this cast throws ClassCastException.
		myApp = (MyApplication) ((Activity) context).getApplication();
		
		Resources resources = getResources();
		// 获取主题名称，然后在colors文件里得到相应的颜色资源,设置空间背景色
		theme = myApp.getThemeName();
		// The same nested choice recurs throughout: a blue theme at night and every non-blue theme
		// use the white variants, a blue theme by day uses black and blue, and a non-blue theme
		// uses its own name as the background color resource.
		blue = theme.equals("blue");
		night = myApp.isNightStyle();
		// 根据不同的主题设置悬浮栏箭头
		hoverDrawable = blue ? night ? "cnav_hover_white" : "cnav_hover_blue"
				: "cnav_hover_white";
		
		// 设置前后颜色
		gradient = new ColorGradient(
			resources.getColor(resources.getIdentifier(
				blue ? night ? "column_text_alpha_white" : "black"
					: "column_text_alpha_white", "color",
				"com.qualaza.epaper")),
			resources.getColor(resources.getIdentifier(
				blue ? night ? "white" : "blue" : "white", "color",
				"com.qualaza.epaper")), 100);

		// 设置背景
		setBackgroundResource(resources.getIdentifier(blue ? night ? "night_bg"
			: "white" : myApp.getThemeName(), "color", "com.qualaza.epaper"));
		
		inflater = LayoutInflater.from(context);
		
		indicators = new TabIndicator[3];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new TabIndicator(getContext());
		}
		indicatorRect = new Rect();
		// Without setWillNotDraw(false) this ViewGroup would skip its own draw, so the overridden
		// draw and the indicator would never run.
		setFillViewport(true);
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// For example, at a display density of 2, 10 dp becomes 20 pixels.
		scrollMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollMargin, getResources().getDisplayMetrics());

		defaultTabLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		indicator = resources.getDrawable(resources.getIdentifier(hoverDrawable,
			"drawable", "com.qualaza.epaper"));

	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException(
				"ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(pageChangeListener);
		pager.setPageTransformer(true, pageTransformer);
		// setTheme compares against this value, so it must not be called before setViewPager.
		lastSavedTheme = myApp.getThemeName();
		refreshTabs();
	}

	/**
	 * Every adapter page must return a non-null title, or toString throws.
	 */
	public void refreshTabs() {
		tabsContainer.removeAllViews();

		this.pageCount = this.pager.getAdapter().getCount();

		for (int i = 0; i < pageCount; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i).toString());
		}
	}

	/**
	 * 更新颜色
	 * 
	 * @param theme
	 */
	public void setTheme(String theme) {
		// Calling again with the same theme does nothing, so tabs are rebuilt only on a real
		// change.
		if (!lastSavedTheme.equals(theme)) {
			lastSavedTheme = theme;

			this.theme = theme;
			blue = this.theme.equals("blue");

			// 根据主题设置悬浮箭头
			hoverDrawable = blue ? night ? "cnav_hover_white"
				: "cnav_hover_blue" : "cnav_hover_white";

			Resources resources = getResources();
			setBackgroundResource(resources.getIdentifier(
				blue ? night ? "night_bg" : "white" : theme, "color",
				"com.qualaza.epaper"));

			gradient = new ColorGradient(resources.getColor(
				resources.getIdentifier(
					blue ? night ? "column_text_alpha_white" : "black"
						: "column_text_alpha_white", "color",
					"com.qualaza.epaper")),
				resources.getColor(resources.getIdentifier(
					blue ? night ? "white" : "blue" : "white", "color",
					"com.qualaza.epaper")), 100);

			indicator = resources.getDrawable(resources.getIdentifier(
				hoverDrawable, "drawable", "com.qualaza.epaper"));
			this.refreshTabs();
		}

	}

	public void setNightMode(boolean night) {
		if (this.night != night) {
			this.night = night;

			// This holds a color resource name, not a theme name, and lastSavedTheme is left
			// unchanged.
			String newTheme = blue ? night ? "night_bg" : "white" : theme;

			// 根据主题设置悬浮箭头
			hoverDrawable = blue ? night ? "cnav_hover_white"
				: "cnav_hover_blue" : "cnav_hover_white";

			Resources resources = getResources();
			setBackgroundResource(resources.getIdentifier(newTheme, "color",
				"com.qualaza.epaper"));

			gradient = new ColorGradient(resources.getColor(
				resources.getIdentifier(blue ? night ? "column_text_alpha_white"
					: "black" : "column_text_alpha_white", "color",
					"com.qualaza.epaper")), resources.getColor(
				resources.getIdentifier(blue ? night ? "white" : "blue"
					: "white", "color", "com.qualaza.epaper")), 100);
			indicator = resources.getDrawable(resources.getIdentifier(
				hoverDrawable, "drawable", "com.qualaza.epaper"));
			this.refreshTabs();
		}
	}

	/**
	 * The inflated tab is not attached by inflate and is inserted at index position; the pager's
	 * current item gets the active color and every other tab the inactive one.
	 */
	private void addTab(final int position, String title) {
		ViewGroup tabs = (ViewGroup) inflater.inflate(R.layout.category_tab,
			this, false);

		TextView textView = (TextView) tabs.findViewById(R.id.category_text);
		textView.setText(title);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		textView.setFocusable(true);
		if (position != pager.getCurrentItem()) {
			textView.setTextColor(getResources()
				.getColor(
					getResources().getIdentifier(
						blue ? night ? "column_text_alpha_white" : "black"
							: "column_text_alpha_white", "color",
						"com.qualaza.epaper")));
		} else {
			textView.setTextColor(getResources().getColor(
				getResources().getIdentifier(
					blue ? night ? "white" : "blue" : "white", "color",
					"com.qualaza.epaper")));
		}

		tabs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 在切换栏目的情况下，移动幕的状态改变
				pager.setCurrentItem(position);
				// After switching pages, the home fragment's category menu is collapsed when an
				// instance exists and its canClick is false.
				if (FragmentHome.getInstance() != null
					&& !FragmentHome.getInstance().canClick) {
					FragmentHome.getInstance().collapseCategoryMenu();
				}
			}
		});

		tabsContainer.addView(tabs, position, defaultTabLayoutParams);
	}

	/**
	 * For example, with the current text at left 100 and width 60, the next at left 180 and width
	 * 80, and an offset of 0.25, left = 0.25*180 + 0.75*100 = 120 and right = 0.25*260 + 0.75*160
	 * = 185.
	 */
	private void computeIndicatorRect(Rect indicatorRect) {
		ViewGroup currentViewGroup = (ViewGroup) tabsContainer
			.getChildAt(currentPosition);
		TextView currentTextView = (TextView) currentViewGroup
			.findViewById(R.id.category_text);

		float left = currentViewGroup.getLeft() + currentTextView.getLeft();
		float right = left + currentTextView.getWidth();
		int paddingLeft = currentTextView.getPaddingLeft();
		int paddingRight = currentTextView.getPaddingRight();
		paddingLeft -= paddingTopTab;
		paddingRight -= paddingTopTab;
		// If the gap between tab and text is 0, this is recomputed on every non-drag call.
		if (!isDragging && bottomOffset == 0) {
			bottomOffset = currentViewGroup.getHeight()
				- currentTextView.getHeight();
			topOffset = bottomOffset + indicatorPadding;
		}

		// Interpolation is skipped on the last tab, because there is no next child.
		if (currentPositionOffset > 0f && currentPosition < pageCount - 1) {
			ViewGroup nextViewGroup = (ViewGroup) tabsContainer
				.getChildAt(currentPosition + 1);
			TextView nextTextView = (TextView) nextViewGroup
				.findViewById(R.id.category_text);

			float nextLeft = nextViewGroup.getLeft()
				+ nextTextView.getLeft();
			float nextRight = nextLeft + nextTextView.getWidth();

			left = (currentPositionOffset * nextLeft)
				+ (1f - currentPositionOffset) * left;
			right = (currentPositionOffset * nextRight)
				+ (1f - currentPositionOffset) * right;
		}
		// Vertically the indicator spans from topOffset to bottomOffset above the strip's bottom
		// edge.
		indicatorRect.set((int) left + getPaddingLeft() + paddingLeft,
			getHeight() - topOffset, (int) right + getPaddingLeft()
				- paddingRight, getHeight() - bottomOffset);
	}

	/**
	 * The furthest the strip can scroll: content width minus viewport width plus padding, never
	 * below 0, and 0 with no child.
	 */
	private int getScrollRange() {
		return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth()
			- getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
	}

	/**
	 * 此方法坐移动位置偏差值的处理，防止移动偏差
	 * 
	 * @param position
	 * @param positionOffset
	 */
	private void updateTabColors(int position, int positionOffset) {
		// Without tabs, every getChildAt lookup below would return null.
		if (pageCount == 0) {
			return;
		}
		
		// Forward swipe: the pager reports the settled page itself, the pixel offset has passed
		// half the indicator's intrinsic width, and a next tab exists.
		if (isScrolling && position == lastSettledPosition
			&& positionOffset > indicator.getIntrinsicWidth() / 2
			&& lastSettledPosition != pageCount - 1) {
			ViewGroup currentViewGroup = (ViewGroup) tabsContainer
				.getChildAt(lastSettledPosition);
			TextView currentTextView = (TextView) currentViewGroup
				.findViewById(R.id.category_text);
			// 当前栏目
			float current = 1.0f - (positionOffset - currentTextView.getLeft())
				/ (currentTextView.getWidth() * 1.0f);
			current = current < 0.05 ? 0 : current * 100;
			currentTextView.setTextColor(gradient
				.getColor((int) current));

			ViewGroup nextViewGroup = (ViewGroup) tabsContainer
				.getChildAt(lastSettledPosition + 1);
			TextView nextTextView = (TextView) nextViewGroup
				.findViewById(R.id.category_text);
			// 下一个栏目
			float next = (positionOffset - nextTextView.getLeft())
				/ (nextTextView.getWidth() * 1.0f);
			// Values above 0.95 snap to 100, so the incoming tab reaches the full active color
			// before the swipe ends.
			next = next > 0.95 ? 100 : next * 100;
			nextTextView.setTextColor(gradient.getColor((int) next));
		} else if (isScrolling
			&& positionOffset < indicator.getIntrinsicWidth() / 2
			&& lastSettledPosition != 0 && position == lastSettledPosition - 1) {
			// Backward swipe: the pager reports the page before the settled one, which exists only
			// when lastSettledPosition is not 0.
			ViewGroup currentViewGroup = (ViewGroup) tabsContainer
				.getChildAt(lastSettledPosition);
			TextView currentTextView = (TextView) currentViewGroup
				.findViewById(R.id.category_text);
			// 当前栏目
			float current = 1.0f - (positionOffset - currentTextView.getLeft())
				/ (currentTextView.getWidth() * 1.0f);
			current = current < 0.05 ? 0 : current * 100;
			currentTextView.setTextColor(gradient
				.getColor((int) current));

			ViewGroup nextViewGroup = (ViewGroup) tabsContainer
				.getChildAt(lastSettledPosition - 1);
			TextView nextTextView = (TextView) nextViewGroup
				.findViewById(R.id.category_text);
			// 上一个栏目
			float next = (positionOffset - nextTextView.getLeft())
				/ (nextTextView.getWidth() * 1.0f);
			next = next > 0.95 ? 100 : next * 100;
			nextTextView.setTextColor(gradient.getColor((int) next));
		}

		computeIndicatorRect(indicatorRect);

		// 以下是滚动标指示的处理
		int newScrollX = lastScrollX;

		// Keeps the indicator scrollMargin inside the visible edges. For example, with scrollX 0,
		// width 400, margin 20 and indicator right 410, newScrollX = 410 - 400 + 20 = 30.
		if (indicatorRect.left < getScrollX() + scrollMargin) {
			newScrollX = indicatorRect.left - scrollMargin;
		} else if (indicatorRect.right > getScrollX() + getWidth()
			- scrollMargin) {
			newScrollX = indicatorRect.right - getWidth() + scrollMargin;
		}

		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}

	}

	/**
	 * When no drag is active, every label is reset to active or inactive by the pager's current
	 * item, replacing the gradient colors, and the indicator is then drawn over the children.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!isScrolling) {
			for (int i = 0; i < tabsContainer.getChildCount(); i++) {
				ViewGroup viewGroup = (ViewGroup) tabsContainer.getChildAt(i);
				TextView textView = (TextView) viewGroup
					.findViewById(R.id.category_text);
				if (i == pager.getCurrentItem()) {
					textView.setTextColor(getResources().getColor(
						getResources().getIdentifier(
							blue ? night ? "white" : "blue" : "white",
							"color", "com.qualaza.epaper")));
				} else {
					textView.setTextColor(getResources().getColor(
						getResources().getIdentifier(
							blue ? night ? "column_text_alpha_white"
								: "black" : "column_text_alpha_white",
							"color", "com.qualaza.epaper")));
				}
			}
		}

		// Guards against currentPosition pointing past the tabs after a rebuild with fewer pages.
		if (indicator != null && currentPosition < tabsContainer.getChildCount()) {
			computeIndicatorRect(indicatorRect);
			indicator.setBounds(indicatorRect);
			indicator.draw(canvas);
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
			// Cleared on every state change and set again only on dragging, so blending happens
			// only while a finger drags, not while settling.
			isScrolling = false;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Idle: the strip snaps to its start or end on the first or last page; otherwise
				// an offset of 0 re-runs the indicator and scroll logic.
				if (pager.getCurrentItem() == 0) {
					scrollTo(0, 0);
				} else if (pager.getCurrentItem() == pageCount - 1) {
					scrollTo(getScrollRange(), 0);
				}
				else{
					updateTabColors(pager.getCurrentItem(),0);
				}
				lastSettledPosition = pager.getCurrentItem();
				isDragging = false;
			} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolling = true;
				isDragging = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				// Reports the direction of the last drag step, then clears it for the next
				// gesture.
				if(callback != null){
					callback.onScrollSettled(mLeft, mRight);
				}
				mRight = mLeft = false;
			}
		}

		public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
			if(isScrolling){
				// A shrinking pixel offset sets mRight, a growing one sets mLeft, and an unchanged
				// one clears both.
				if(lastPixelOffset > positionOffsetPixels){
					mRight = true;
					mLeft = false;
				}
				else if(lastPixelOffset < positionOffsetPixels){
					mRight = false;
					mLeft = true;
				}
				else if(lastPixelOffset == positionOffsetPixels){
					mLeft = mRight = false;
				}
			}
			lastPixelOffset = positionOffsetPixels;
			currentPosition = position;
			currentPositionOffset = positionOffset;

			// Converts the fraction into pixels of the current tab: 0.5 of a 120-pixel tab gives
			// 60.
			final int width = tabsContainer.getChildAt(position).getWidth();
			final int offset = (int) (positionOffset * width);

			updateTabColors(position, offset);

			invalidate();
		}

		public void onPageSelected(int position) {
			if(callback != null){
				callback.onTabSelected(position);
			}
			selectedPosition = position;
		}

	}

	/**
	 * Both flags hold the last drag step and are cleared once the pager starts settling.
	 */
	public boolean getMoveRight() {
		return this.mRight;
	}

	public boolean getMoveLeft() {
		return this.mLeft;
	}

	class PageTransformer implements ViewPager.PageTransformer {

		/**
		 * Pages are left unchanged; this is registered in setViewPager with reverse drawing order.
		 */
		public void transformPage(View page, float position) {
		}
	}

	/**
	 * May be null; every call site checks it before use.
	 */
	public void setChangeViewCallback(ChangeViewCallback callback){
		this.callback = callback;
	}

}
