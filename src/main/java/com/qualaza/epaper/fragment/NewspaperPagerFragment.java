/*
 * Shows one pager page per category: onCreate restores the categories, date, clicked article ids
 * and starting category name from the arguments Bundle built by newInstance, and onCreateView
 * inflates the pager and calls initAdapter. initAdapter builds a NewspaperPagerAdapter from that
 * shared state and jumps to the page whose category name matches. Each page selection is
 * forwarded, together with that page's category name, to the PagerChangeListener.
 * setAdapterListener must run before initAdapter for the adapter to receive the listener.
 */
package com.qualaza.epaper.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.NewspaperPagerAdapter;
import com.qualaza.epaper.object.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.NewspaperAdapterListener;
import com.qualaza.epaper.listener.PagerChangeListener;
import unnamed.PermissionUtil;

/**
 * 新闻页面管理Fragment
 *
 */
@SuppressLint("ValidFragment")
public class NewspaperPagerFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	public static final String FRAGMENT_NAME = "NewspaperFragment";
	public static final int PAGE_LIMIT = 5;
	/** 数据 */
	private List<Category> categories;
	private NewspaperPagerAdapter adapter;
	private NewspaperAdapterListener adapterListener;
	private String newsDate;
	private String categoryName;
	/** 视图 */
	private ViewPager viewPager;
	private int pendingPosition;
	private List<Integer> clickedArticles;
	private PagerChangeListener pageSelectedListener;

	public static NewspaperPagerFragment newInstance(List<Category> categories,
			String date,List<Integer> clickedArticles,String categoryName) {
		NewspaperPagerFragment fragment = new NewspaperPagerFragment();
		Bundle args = new Bundle();
		args.putString("newsDate", date);
		// The cast requires a List that implements Serializable, or it throws ClassCastException.
		args.putSerializable("data", (Serializable) categories);
		// The cast throws ClassCastException unless clickedArticles is an ArrayList (or null).
		args.putIntegerArrayList("clicksArticle", (ArrayList<Integer>) clickedArticles);
		args.putString("categoryName", categoryName);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			newsDate = getArguments().getString("newsDate");
			categoryName = getArguments().getString("categoryName");
			categories = (List<Category>) getArguments().getSerializable("data");
			clickedArticles = getArguments().getIntegerArrayList("clicksArticle");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// 统计页面使用时长
		if(!PermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)){
			StatService.onResume(this);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// 统计页面使用时长
		if(!PermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)){
		   StatService.onPause(this);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
						R.layout.digital_newspaper_viewpager,
						null);
		viewPager = (ViewPager) layout.findViewById(R.id.vp_list);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		initAdapter();
		return layout;
	}

	// 更新Fragment所管理的分类列表

	public void setCategories(List<Category> categories) {
		this.categories = categories;
		// The adapter is null before onCreateView and after onDestroyView; then the list is only
		// stored and is used by the next initAdapter.
		if (adapter != null) {
			// initAdapter adds this fragment as a listener again, so it is removed first to avoid
			// onPageSelected firing twice per change.
			viewPager.removeOnPageChangeListener(this);
			initAdapter();
		}
	}

	// 初始化适配器
	public void initAdapter() {

		adapter = new NewspaperPagerAdapter(getActivity(), imageLoader, options, categories, newsDate,clickedArticles);
		// The listener is copied in at construction, so a later setAdapterListener reaches the
		// pager only after initAdapter runs again.
		adapter.setAdapterListener(adapterListener);
		if (viewPager != null) {
			viewPager.setAdapter(adapter);
			viewPager.addOnPageChangeListener(this);
			int position = findCurrentIndex();
			// -1 means no category matched, so the pager keeps its default item.
			if(position != -1){
				viewPager.setCurrentItem(position);
			}
		}
	}
	
	private int findCurrentIndex(){
		int pos = -1;
		if(categories != null){
			int len = categories.size();
			for(int i=0; i<len ; i++){
				// categoryName must be non-null whenever categories is non-empty; for names [A, B,
				// C] and "B", this returns 1.
				if(categoryName.equals(categories.get(i).getName())){
					pos = i;
					break;
				}
			}
		}
		return pos;
	}
	
	public void onDataEmpty(){
		
	}
	/**
	 * 获得子页
	 * 
	 * @return 子页ViewPager
	 */
	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * 设置当前页
	 */
	public void setCurrentPage(int catPosition){
		if(catPosition != -1){
			if(viewPager != null){
			viewPager.setCurrentItem(catPosition);
			}
		}
	}
	
	public void restoreCurrentPage(){
		// pendingPosition is 0 unless setPendingPosition ran, and viewPager must already exist.
		viewPager.setCurrentItem(pendingPosition);
	}
	
	public void setPendingPosition(int position){
		pendingPosition = position;
	}
	
	public void setAdapterListener(NewspaperAdapterListener listener){
		this.adapterListener = listener;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public boolean isFirstPage() {
		if(viewPager != null && viewPager.getCurrentItem() == 0){
			return true;
		}else{
			return false;
		}
	}
	public boolean isLastPage(){
		// With three categories, the last page is index 2.
		if(viewPager != null && viewPager.getCurrentItem() == categories.size()-1){
			return true;
		}
		return false;
	}

	public void setPageSelectedListener(PagerChangeListener listener) {
		this.pageSelectedListener = listener;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		if(pageSelectedListener != null){
			// Pager positions map directly onto indexes in categories, so the adapter's page order
			// must match the list.
			pageSelectedListener.onPageSelected(position, categories.get(position).getName());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the adapter makes setCategories only store the list until the view is rebuilt.
		adapter = null;
	}
}
