/*
 * Shows one menu's child menus as pages of a ViewPager, under a header with left and right menu
 * buttons and a night-mode overlay. newInstance stores the menu and the selected child name as
 * arguments, and onCreate reads them back. refreshData builds a new pager adapter from the menu's
 * real child list and selects the child whose name matches. If refreshData is called before the
 * view exists, it only stores state, and onCreateView applies that stored state to the pager. Page
 * selections go to the PagerChangeListener with the child's name, and header button clicks go to
 * the CenterFragmentListener.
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
import com.qualaza.epaper.adapter.CommonNewsPagerAdapter;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.listener.PagerChangeListener;
import com.qualaza.epaper.listener.SlidingMenuListener;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.util.MyApplication;

import java.util.List;

public class CommonNewsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	//顶部布局
	private RelativeLayout topLayout;
	private LinearLayout nightLayout;
	private View showLeft;
	private View showRight;
	private Menu menu;
	private ViewPager mPager;
	private CommonNewsPagerAdapter commonNewsPagerAdapter;
	
	private String currentChildMenuName;
	//当前选中页面改变时的监听
	private PagerChangeListener pagerChangeListener;

	//中心fragment监听
	private CenterFragmentListener centerFragmentListener;
	//滑动菜单监听
	private SlidingMenuListener slidingMenuListener;
	/**
	 * The menu is stored as a Serializable under "data" and the child name under
	 * "currentChildMenuName"; onCreate reads back these same keys, so the two methods must stay in
	 * step.
	 */
	public static CommonNewsFragment newInstance(Menu menu,String currentChildMenuName) {
		CommonNewsFragment f = new CommonNewsFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", menu);
		args.putString("currentChildMenuName", currentChildMenuName);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getArguments()!=null){
			this.menu = (Menu) this.getArguments().getSerializable("data");
			currentChildMenuName = this.getArguments().getString("currentChildMenuName");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with a null parent, so layout parameters on the layout's root are
		// not resolved against the container.
		View  mView = inflater.inflate(R.layout.view_pager, null);
		topLayout = (RelativeLayout) mView.findViewById(R.id.head_layout);
		nightLayout = (LinearLayout) mView.findViewById(R.id.nightLayout);
		// The overlay's background alpha sets how dark night mode looks, and setStyle later
		// reapplies the same application value. The layout must give nightLayout a background, or
		// this call fails.
		nightLayout.getBackground().setAlpha(((MyApplication) getActivity().getApplication()).getNightStyleAlpha());
		showLeft = mView.findViewById(R.id.head_layout_showLeft);
		showRight = mView.findViewById(R.id.head_layout_showRight);
		mPager = (ViewPager) mView.findViewById(R.id.vp_list);
		showLeft.setOnClickListener(this);
		showRight.setOnClickListener(this);
		topLayout.setOnClickListener(this);

		// This call reuses the fields, so a menu passed to refreshData before the view existed is
		// the one shown.
		refreshData(menu,currentChildMenuName);
		return mView;
	}

	/**
	 * 切换版面 刷新数据
	 * @param menu
	 * @param currentChildMenuName
	 */
	public void refreshData(Menu menu, String currentChildMenuName){
		
		this.menu = menu;
		this.currentChildMenuName = currentChildMenuName;
		// Throws if the menu or its real child list is null.
		List<Menu> childMenuList = menu.getRealChildList();
		int currentItem = 0;
		int size = childMenuList.size();
		// Every child's page number is reset to 1. The last child whose name equals
		// currentChildMenuName is selected, and item 0 is the fallback. For example, children A,
		// B, C with name "B" give currentItem 1, and a name that matches none gives 0.
		for(int i=0;i<size;i++){
			childMenuList.get(i).setCurrentPage(1);//初始化页码
			if(childMenuList.get(i).getName().equals(currentChildMenuName)){
				currentItem = i;
			}
		}
		commonNewsPagerAdapter = new CommonNewsPagerAdapter(this.getActivity(), imageLoader, childMenuList, menu.getName());
		commonNewsPagerAdapter.setCenterFragmentListener(centerFragmentListener);
		// mPager is null until onCreateView runs, so an earlier call only keeps the menu, the name
		// and the new adapter.
		if(mPager != null){
			mPager.setAdapter(commonNewsPagerAdapter);
			mPager.setOnPageChangeListener(this);
			mPager.setCurrentItem(currentItem);
		}
		// Sliding is enabled only when the first page is chosen; any other choice leaves the
		// sliding menu's state unchanged.
		if(currentItem == 0 && slidingMenuListener != null){
			slidingMenuListener.setCanSliding(true, false);
		}
	}
	//设置夜间模式
	public void setStyle(){
		if(nightLayout != null){
			nightLayout.getBackground().setAlpha(MyApplication.getInstance().getNightStyleAlpha());
		}
	}
	public ViewPager getViewPage(){
		return mPager;
	}
	public CommonNewsPagerAdapter getCommonNewsPagerAdapter() {
		return commonNewsPagerAdapter;
	}
	//切换到TabLayout中的第position项,注意这里position是对TabLayout而言
	public void setPage(int position){
		// The position indexes getChildList, but the pager shows getRealChildList, so the pager
		// index is found by name. For example, a child list [X, Y, Z] with a real list [Y, Z]
		// makes setPage(2) select pager index 1. An unmatched name leaves the pager as it is, and
		// the view must already exist.
		String childMenuName = menu.getChildList().get(position).getName();
		//这里找到menu在当前页面中所对应的位置
		List<Menu> childMenuList = menu.getRealChildList();
		int currentItem = -1;
		int size = childMenuList.size();
		for(int i=0;i<size;i++){
			if(childMenuList.get(i).getName().equals(childMenuName)){
				currentItem = i;
				break;
			}
		}
		if(currentItem != -1){
			mPager.setCurrentItem(currentItem);
		}
	}

	public void setCenterFragmentListener(CenterFragmentListener centerFragmentListener) {
		this.centerFragmentListener = centerFragmentListener;
	}
	public void setPagerChangeListener(PagerChangeListener pagerChangeListener) {
		this.pagerChangeListener = pagerChangeListener;
	}
	public void setSlidingMenuListener(SlidingMenuListener slidingMenuListener) {
		this.slidingMenuListener = slidingMenuListener;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public  boolean isFirst() {
		// Like isEnd, this needs the view to exist, because mPager is null before onCreateView.
		return mPager.getCurrentItem() == 0;
	}
	public  boolean isEnd() {
		// A null list counts as being at the end.
		return (menu.getRealChildList() == null) || (mPager.getCurrentItem() == menu.getRealChildList().size()-1);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }
	@Override
	public void onPageSelected(int position) {
		// The position indexes the real child list, which is assumed to match the list the adapter
		// was built from.
		if(pagerChangeListener != null){
			pagerChangeListener.onPageSelected(position, menu.getRealChildList().get(position).getName());
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Until onCreateView calls refreshData again, getCommonNewsPagerAdapter returns null;
		// mPager keeps its old reference.
		commonNewsPagerAdapter = null;
	}
	@Override
	public void onClick(View v) {
		// Clicks on topLayout reach the default branch and do nothing. The two button cases need
		// centerFragmentListener to be set, or they throw.
		switch(v.getId()){
		case R.id.head_layout_showLeft:
			centerFragmentListener.showLeftMenu();
			break;
		case R.id.head_layout_showRight:
			centerFragmentListener.showRightMenu();
			break;
		default:
			break;
		}
	}

}
