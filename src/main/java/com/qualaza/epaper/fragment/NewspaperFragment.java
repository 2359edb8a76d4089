/*
 * Shows one newspaper issue as a ViewPager with one page per Category, and opens on the page whose
 * name matches categoryName. newInstance packs the categories, issue date, clicked-article list
 * and category name into the arguments bundle. onCreate unpacks them into fields, and onCreateView
 * builds a NewspaperPagerAdapter from those fields. refreshData and insertWholePageAd later
 * replace the fields and rebuild the adapter the same way. Each page selection goes to the
 * PagerChangeListener as a position plus category name, and the header's left and right buttons
 * open menus through the CenterFragmentListener.
 */
package com.qualaza.epaper.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.NewspaperPagerAdapter;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.listener.PagerChangeListener;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.util.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NewspaperFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private NewspaperPagerAdapter newspaperPagerAdapter;
	
	private String newsDate;
	
	private List<Category> categoryList;
	
	private List<String> clicksArticle;
	
	private String categoryName;
	
	private ViewPager mPager;//页卡内容  
	
	private CenterFragmentListener centerListener;
	
	private PagerChangeListener pagerChangeListener;
	
	private RelativeLayout topLayout;
	private LinearLayout nightLayout;
	
	/**
	 * The casts need categoryList to be Serializable and clicksArticle to be an ArrayList; any
	 * other List type throws ClassCastException here.
	 */
	public static NewspaperFragment newInstance(List<Category> categoryList, String newsDate, List<String> clicksArticle, String categoryName) {
		NewspaperFragment f = new NewspaperFragment();

        Bundle args = new Bundle();
        
        args.putString("newsDate", newsDate);
        
        args.putSerializable("data", (Serializable) categoryList);
        
        args.putStringArrayList("clicksArticle", (ArrayList<String>) clicksArticle);
        
        args.putString("categoryName", categoryName);
        
        f.setArguments(args);
        
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments, all four fields stay null until refreshData sets them.
		if(getArguments() != null) {
			newsDate = getArguments().getString("newsDate");
			categoryName = getArguments().getString("categoryName");
			categoryList = (List<Category>) getArguments().getSerializable("data");
			clicksArticle = getArguments().getStringArrayList("clicksArticle");
		}
	}
	
	private View showLeft;
	private View showRight;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.view_pager, null);
		topLayout=(RelativeLayout) mView.findViewById(R.id.head_layout);
		nightLayout=(LinearLayout) mView.findViewById(R.id.nightLayout);
		// The night overlay's background alpha comes from the application-wide night style
		// setting; setStyle reapplies it later without recreating the view.
		nightLayout.getBackground().setAlpha(((MyApplication)getActivity().getApplication()).getNightStyleAlpha());
		
		showLeft=mView.findViewById(R.id.head_layout_showLeft);
		showRight=mView.findViewById(R.id.head_layout_showRight);
		mPager=(ViewPager)mView.findViewById(R.id.vp_list);
		showLeft.setOnClickListener(this);
		showRight.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		
		// The adapter gets centerListener only here, in refreshData and in insertWholePageAd, so
		// setListViewItemClickListener must be called before the view is created to reach it.
		newspaperPagerAdapter = new NewspaperPagerAdapter(imageLoader, categoryList, newsDate, clicksArticle);
		
		newspaperPagerAdapter.setListViewItemClickListener(centerListener);
		
		mPager.setAdapter(newspaperPagerAdapter);
		mPager.setOnPageChangeListener(this);
		
		// getCurrentPosition returns -1 when no category name matches, and then the pager keeps
		// the item it starts on with the new adapter.
		int currentPosition = getCurrentPosition();
		
		if (currentPosition != -1) {
			mPager.setCurrentItem(currentPosition);
		}
		
		return mView;
	}
	
	/**
	 * Swaps in a new issue by building a fresh adapter rather than updating the old one, then
	 * jumps to the page named categoryName. It uses mPager directly, so it must only be called
	 * after onCreateView.
	 */
	public void refreshData(List<Category> categoryList, String newsDate, List<String> clicksArticle, String categoryName) {
		this.categoryList = categoryList;
		this.newsDate = newsDate;
		this.clicksArticle = clicksArticle;
		this.categoryName = categoryName;
		
		newspaperPagerAdapter = new NewspaperPagerAdapter(imageLoader, categoryList, newsDate, clicksArticle);
		
		newspaperPagerAdapter.setListViewItemClickListener(centerListener);
		
		mPager.setAdapter(newspaperPagerAdapter);
		int currentPosition = getCurrentPosition();
		
		if (currentPosition != -1) {
			mPager.setCurrentItem(currentPosition);
		}
	}
	
	/**
	 * Keeps newsDate and clicksArticle from the current issue. It rebuilds only while an adapter
	 * exists, which is between onCreateView and onDestroyView, since onDestroyView clears it;
	 * otherwise the new list is used the next time the view is created.
	 */
	public void insertWholePageAd(List<Category> categoryList, String categoryName) {
		this.categoryList = categoryList;
		this.categoryName = categoryName;
		if (newspaperPagerAdapter != null) {
			newspaperPagerAdapter = new NewspaperPagerAdapter(imageLoader, categoryList, newsDate, clicksArticle);
			newspaperPagerAdapter.setListViewItemClickListener(centerListener);
			mPager.setAdapter(newspaperPagerAdapter);
			int currentPosition = getCurrentPosition();
			
			if (currentPosition != -1) {
				mPager.setCurrentItem(currentPosition);
			}
		}
	}
	
	/**
	 * Linear search that returns the first matching index. For example, names [A, B, C] with
	 * categoryName "B" give 1, and a null list or no match gives -1.
	 */
	private int getCurrentPosition() {
		if (categoryList != null) {
			int position = -1;
			for (int i = 0, len = categoryList.size(); i < len; i++) {
				if (categoryName.equals(categoryList.get(i).getName())) {
					position = i;
					break;
				}
			}
			return position;
		}
		
		return -1;
		
	}
	public void setStyle() {
		// Does nothing until onCreateView has found nightLayout.
		if (nightLayout != null) {
			nightLayout.getBackground().setAlpha(MyApplication.getInstance().getNightStyleAlpha());
		}
	}

	public ViewPager getViewPage() {
		return mPager;
	}
	
	/**
	 * 设置显示的Page页
	 * @param position
	 */
	public void setPage(int position) {
		if (position != -1 && mPager != null) {
			mPager.setCurrentItem(position);
		}
	}
	
	/**
	 * 恢复显示的Page页
	 */
	public void resetPage() {
		// Restores the position stored by setCurrentItem; currentItem is 0 if it was never set.
		mPager.setCurrentItem(currentItem);
	}
	
	private int currentItem;
	/**
	 * 设置当前显示的Page页
	 * @param position
	 */
	public void setCurrentItem (int position) {
		currentItem = position;
	}
	
	public void setListViewItemClickListener(CenterFragmentListener centerListener) {
		this.centerListener = centerListener;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	public boolean isFirst() {
		// Both return false while the view does not exist; isEnd compares against the last index
		// of categoryList.
		return (mPager != null && mPager.getCurrentItem() == 0) ? true : false;
	}
	
	public boolean isEnd() {
		return (mPager != null && mPager.getCurrentItem() == categoryList.size() - 1) ? true : false;
	}

	/**
	 * 设置viewpage-id变化的监听
	 */
	public void setPagerChangeListener (PagerChangeListener l) {
		pagerChangeListener=l;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if(pagerChangeListener!=null){
			// The page index maps directly into categoryList, the same list the current adapter
			// was built from, so the reported name belongs to the shown page.
			pagerChangeListener.onPageSelected(position, categoryList.get(position).getName());
		}
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        newspaperPagerAdapter = null;
    }
	@Override
	public void onClick(View v) {
		// Clicks on topLayout match neither case and do nothing.
		switch (v.getId()) {
		case R.id.head_layout_showLeft:
			centerListener.showLeftMenu();
			break;
		case R.id.head_layout_showRight:
			centerListener.showRightMenu();
			break;							
		}
	}
}
