/*
 * Shows a column's sub-columns as swipeable pages under a header bar, whose left and right buttons
 * ask a listener to open the side menus. newInstance stores the Menu and start position in the
 * arguments, onCreate reads them back, and onCreateView builds the pager through refreshData.
 * refreshData can be called again later to swap in another menu. Page selections are passed on to
 * a PagerChangeListener with the sub-column's name. A night-mode layer's background alpha is set
 * from the application when the view is made and again by setStyle.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.CenterPagerAdapter;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.listener.LeftMenuListener;
import com.qualaza.epaper.listener.PagerChangeListener;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.util.MyApplication;

/**
 * 中间栏目的Fragment，含有topLayout和ViewPage
 * 
 * 
 */
public class CenterFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private Menu menu;
	private CenterFragmentListener centerFragmentListener;

	/**
	 * Static, so one value is shared by all instances. Each newInstance call replaces it for every
	 * CenterFragment, including ones already made.
	 */
	private static LeftMenuListener leftMenuListener;
	private PagerChangeListener pagerChangeListener;
	private int position;

	private RelativeLayout topLayout;

	private LinearLayout nightLayout; // 夜晚模式背景层
	private View showLeft;
	private View showRight;

	private CenterPagerAdapter centerPagerAdapter;
	private ViewPager mPager;

	public static CenterFragment newInstance(Menu menu, int position,
			LeftMenuListener leftMenuListener) {
		CenterFragment.leftMenuListener = leftMenuListener;
		CenterFragment tf = new CenterFragment();

		// The menu travels as a Serializable in the arguments so onCreate can restore it when the
		// system recreates the fragment. The listener is not in the bundle.
		Bundle data = new Bundle();
		data.putSerializable("data", menu);
		data.putInt("position", position);
		tf.setArguments(data);
		return tf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			menu = (Menu) getArguments().getSerializable("data");
			position = getArguments().getInt("position");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.view_pager, null);
		topLayout = (RelativeLayout) mView.findViewById(R.id.head_layout);
		nightLayout = (LinearLayout) mView.findViewById(R.id.nightLayout);

		// The night layer's alpha comes from the application object, so the fragment must be
		// attached to its activity at this point.
		nightLayout
				.getBackground()
				.setAlpha(
						((MyApplication) getActivity().getApplication())
								.getNightStyleAlpha());

		showLeft = mView.findViewById(R.id.head_layout_showLeft);// 左侧菜单按钮
		showRight = mView.findViewById(R.id.head_layout_showRight);// 右侧菜单按钮
		mPager = (ViewPager) mView.findViewById(R.id.vp_list);
		showLeft.setOnClickListener(this);
		showRight.setOnClickListener(this);
		topLayout.setOnClickListener(this);

		// Uses the menu and position read in onCreate. The pager exists by now, so the adapter is
		// set and the page is chosen.
		refreshData(menu, position);
		return mView;
	}

	/**
	 * Builds a fresh adapter over the menu's child list on each call, handing it the current
	 * centerFragmentListener and the shared leftMenuListener. A listener set after this call only
	 * reaches the adapter on the next call. Before onCreateView, mPager is null, so only the
	 * adapter is made and the position is not applied.
	 */
	public void refreshData(Menu menu, int position) {
		this.menu = menu;
		centerPagerAdapter = new CenterPagerAdapter(getActivity(), imageLoader,
				menu.getChildList());
		centerPagerAdapter.setCenterFragmentListener(centerFragmentListener);
		centerPagerAdapter.setLeftMenuListener(leftMenuListener);

		if (mPager != null) {
			mPager.setAdapter(centerPagerAdapter);

			mPager.setOnPageChangeListener(this);
			mPager.setCurrentItem(position);
		}
	}

	/**
	 * Call this after the night style changes. It does nothing before the view exists.
	 */
	public void setStyle() {
		if (nightLayout != null) {
			nightLayout.getBackground().setAlpha(
					MyApplication.getInstance().getNightStyleAlpha());
		}
	}

	public ViewPager getViewPage() {
		return mPager;
	}

	public CenterPagerAdapter getCommonNewsPagerAdapter() {
		return centerPagerAdapter;
	}

	/**
	 * Needs the view to be made, since mPager is only set in onCreateView.
	 */
	public void setPage(int position) {
		mPager.setCurrentItem(position);
	}

	public void setCenterFragmentListener(CenterFragmentListener listener) {
		this.centerFragmentListener = listener;
	}

	public void setPagerChangeListener(PagerChangeListener listener) {
		this.pagerChangeListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 判断当前页码是否指示第一页
	public boolean isFirst() {
		return mPager.getCurrentItem() == 0;
	}

	// 判断当前页面是否是最后一页
	public boolean isEnd() {
		// A null child list counts as the end. For 5 children, page index 4 is the end.
		return menu.getChildList() == null
				|| mPager.getCurrentItem() == menu.getChildList().size() - 1;
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The index maps straight onto the child list because the adapter was built from that same
		// list.
		if (pagerChangeListener != null) {
			pagerChangeListener.onPageSelected(position,
					menu.getChildList().get(position).getName());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once the view is gone the adapter is dropped, so getCommonNewsPagerAdapter returns null
		// until refreshData runs again.
		centerPagerAdapter = null;
	}

	@Override
	public void onClick(View v) {
		// topLayout also routes here, but its id matches neither case, so a tap on the bar itself
		// does nothing. centerFragmentListener must be set before either button is tapped.
		switch (v.getId()) {
		case R.id.head_layout_showLeft:
			centerFragmentListener.showLeftMenu();
			break;
		case R.id.head_layout_showRight:
			centerFragmentListener.showRightMenu();
			break;
		}

	}
}
