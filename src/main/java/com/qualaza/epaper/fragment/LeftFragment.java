/*
 * Shows a side menu as an expandable list of menu groups and their child entries, headed by the
 * paper's date, weekday and cover image, and passes taps on the manage button to a
 * LeftMenuListener. The menu data, date, weekday and cover URL come from the Bundle built by
 * newInstance and are replaced later by refreshData. The selected group and child positions and
 * the new-paper tip flag are saved in onSaveInstanceState and read back in onCreate and
 * onCreateView. The inner adapter draws rows straight from these fragment fields, and the click
 * and expand callbacks update them and redraw. Methods that touch views need onCreateView to have
 * run first.
 */
package com.qualaza.epaper.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.listener.LeftMenuListener;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.List;

public class LeftFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener,View.OnClickListener,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupExpandListener{

	private ExpandableListView mListView;
	
	/**
	 * Top-level menus, one per list group; each group's children come from its getChildList. The
	 * adapter reads this field directly, so replacing it and redrawing is enough to change the
	 * rows.
	 */
	private List<Menu> data;
	
	private MyExAdapter myAdapter;
	/**
	 * 父节点选择位置
	 */
	private int groupSelectedPosition;
	/**
	 * 子节点选择位置
	 */
	private int childSelectedPosition;
	private ImageView coverView;
	private TextView weekTextView;
	private TextView newsDateTextView;
	private LinearLayout nightLayout;
	private Button manageBt;
	
	/**
	 * Set through setChangeFragmentListener; onClick calls it without a null check, so it must be
	 * set before the manage button can be tapped.
	 */
	private LeftMenuListener leftMenuListener;
	
	private String week;
	private String newspaperCoverUrl;
	private String newsDate;
	/**
	 * Not part of the newInstance arguments; it starts false and changes only through
	 * setShowNewspaperNewTips or saved state.
	 */
	private boolean showNewspaperNewTips;
	
	/**
	 * 
	 * @param data  菜单数据
	 * @param newsDate 报纸日期
	 * @param week  对应报纸的星期
	 * @param newspaperCoverUrl 报纸封面地址
	 * @param groupSelectedPosition	父节点选择位置
	 * @param childSelectedPosition 子节点选择位置
	 * @return LeftFragment
	 */
	public static LeftFragment newInstance(List<Menu> data, String newsDate,String week,String newspaperCoverUrl,int groupSelectedPosition, int childSelectedPosition) {
        // The list is stored as a Serializable, so the passed List implementation must be
        // serializable or the cast throws ClassCastException.
        LeftFragment f = new LeftFragment();
        Bundle args = new Bundle();
        args.putString("newsDate", newsDate);
        args.putSerializable("data", (Serializable)data);
        args.putString("newspaperCoverUrl", newspaperCoverUrl);
        args.putString("week", week);
        args.putInt("groupSelectedPosition", groupSelectedPosition);
        args.putInt("childSelectedPosition", childSelectedPosition);
        f.setArguments(args);
        return f;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			newsDate = getArguments().getString("newsDate");
			data = (List<Menu>)getArguments().getSerializable("data");
			newspaperCoverUrl = getArguments().getString("newspaperCoverUrl");
			week = getArguments().getString("week");
			groupSelectedPosition = getArguments().getInt("groupSelectedPosition");
			childSelectedPosition = getArguments().getInt("childSelectedPosition");
	    }
		
		// Saved state is read after the arguments, so after recreation the saved selection, date,
		// weekday and menu list win over the values first passed to newInstance.
		if(savedInstanceState != null){
			groupSelectedPosition = savedInstanceState.getInt("groupSelectedPosition");
			childSelectedPosition = savedInstanceState.getInt("childSelectedPosition");
			showNewspaperNewTips = savedInstanceState.getBoolean("showNewspaperNewTips");
			week = savedInstanceState.getString("week");
			newsDate = savedInstanceState.getString("newsDate");
			data = (List<Menu>)savedInstanceState.getSerializable("data");
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		
		// The same keys are read again here, so onCreateView sees the saved values even if the
		// fields changed between the two callbacks.
		if(savedInstanceState != null){
			groupSelectedPosition = savedInstanceState.getInt("groupSelectedPosition");
			childSelectedPosition = savedInstanceState.getInt("childSelectedPosition");
			showNewspaperNewTips = savedInstanceState.getBoolean("showNewspaperNewTips");
			week = savedInstanceState.getString("week");
			newsDate = savedInstanceState.getString("newsDate");
			data = (List<Menu>)savedInstanceState.getSerializable("data");
		}
		
		View view = inflater.inflate(R.layout.left, null);
		nightLayout = (LinearLayout) view.findViewById(R.id.nightLayout);
		// The overlay's background alpha comes from the application's night-style setting;
		// setStyle applies the same value again later.
		nightLayout.getBackground().setAlpha(((MyApplication)getActivity().getApplication()).getNightStyleAlpha());
		mListView = (ExpandableListView)view.findViewById(R.id.left_listview);
		newsDateTextView = (TextView)view.findViewById(R.id.newsDateTextView);
		weekTextView = (TextView)view.findViewById(R.id.weekTextView);
		coverView = (ImageView)view.findViewById(R.id.newspaperCover);
		manageBt = (Button) view.findViewById(R.id.manageBt);
		manageBt.setOnClickListener(this);
		
		newsDateTextView.setText(newsDate);
		weekTextView.setText(week);
		
		// The cover is loaded only for a non-empty URL, using the imageLoader and options this
		// class inherits; otherwise the ImageView keeps its layout default.
		if(newspaperCoverUrl != null && newspaperCoverUrl.length() > 0){
			imageLoader.displayImage(newspaperCoverUrl, coverView, options);
		}
		
		myAdapter = new MyExAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupExpandListener(this);
        // Removing the built-in group indicator leaves the row layout's own arrows image as the
        // only arrow.
        mListView.setGroupIndicator(null);
        return view;
    }
	
	/**
	 * Must run after onCreateView because it writes to the text and list views. The new values
	 * replace the old ones, and a fresh adapter is installed so that every row is rebuilt from the
	 * new list.
	 */
	public void refreshData(List<Menu> data,String newsDate,String week,String newspaperCoverUrl){
		this.data = data;
		this.newsDate = newsDate;
		this.week = week;
		this.newspaperCoverUrl = newspaperCoverUrl;
		newsDateTextView.setText(newsDate);
		weekTextView.setText(week);
		if(newspaperCoverUrl != null && newspaperCoverUrl.length() > 0){
			imageLoader.displayImage(newspaperCoverUrl, coverView, options);
		}
		myAdapter = new MyExAdapter();
        mListView.setAdapter(myAdapter);
	}
	
	/**
	 * 是否显示当期报纸为最新的提示
	 * @param showNewspaperNewTips true或者false
	 */
	public void setShowNewspaperNewTips(boolean showNewspaperNewTips){
		// Redraws only if the adapter exists, so this can be called before the view is built; the
		// flag is then used when rows are first drawn.
		this.showNewspaperNewTips = showNewspaperNewTips;
		if(null != myAdapter)
			myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置日间，夜间模式
	 */
	public void setStyle(){
		// Needs the view to exist, because nightLayout is assigned only in onCreateView.
		nightLayout.getBackground().setAlpha(((MyApplication)getActivity().getApplication()).getNightStyleAlpha());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	     super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 设置选择栏目
	 * @param groupPosition 选择稿件分类的父节点位置
	 * @param categoryName 要选择的子节点的名称  
	 */
	public void setSelectPosition(int groupPosition, String categoryName ) {
		//按名称在该父节点的子节点中查找位置
		if(null != data && data.get(groupPosition) != null){
			// The child index stays -1 when no child name matches, and -1 matches no child row, so
			// nothing is highlighted. For example, children named A and B with categoryName B give
			// 1.
			int childPosition = -1;
	        int size1 = data.get(groupPosition)
	        		.getRealChildList().size();
	        for (int i = 0; i < size1; i++) {
	        	if(categoryName.equals(data.get(groupPosition)
	        								.getChildList().get(i).getName())){
	        		childPosition = i;
	        		break;
	        	}
			}
	        // The adapter setter writes the fragment's own selection fields. Unlike the int
	        // overload, this one does not expand the group.
	        myAdapter.setSelectPosition(groupPosition, childPosition);
	        myAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置选择栏目
	 * @param groupSelectedPosition   父节点位置
	 * @param childSelectedPosition   子节点位置
	 */
	public void setSelectPosition(int groupSelectedPosition, int childSelectedPosition ) {
		// Expanding the group fires onGroupExpand, which collapses every other group when this one
		// has children.
		this.groupSelectedPosition = groupSelectedPosition;
		this.childSelectedPosition = childSelectedPosition;
		mListView.expandGroup(groupSelectedPosition);
		myAdapter.notifyDataSetChanged();
	}
	
	public void setChangeFragmentListener(LeftMenuListener listener){
		this.leftMenuListener = listener;
	}
	
	/**
	 * Only stores the value; rows show it at their next redraw.
	 */
	public void setGroupSelectedPosition(int groupSelectedPosition){
		this.groupSelectedPosition = groupSelectedPosition;
	}
	
	/**
	 * Reads data, groupSelectedPosition, childSelectedPosition and showNewspaperNewTips from the
	 * enclosing fragment, so any change to those fields appears after notifyDataSetChanged.
	 */
	public class MyExAdapter extends BaseExpandableListAdapter{
		
		@Override
		public int getGroupCount(){
			return data != null ? data.size() : 0;
		}
		
		@Override
		public int getChildrenCount(int groupPosition){
			// SPECIAL groups report zero children even when their child list has entries, so the
			// list never expands them.
			return (data != null 
					&& data.get(groupPosition) != null 
					&& data.get(groupPosition).getChildList() != null
					&& data.get(groupPosition).getType() != MenuType.SPECIAL)
					? data.get(groupPosition).getChildList().size() : 0;
		}
		
		@Override
		public Object getGroup(int groupPosition){
			return data != null ? data.get(groupPosition) : null;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition){
			return (data != null 
					&& data.get(groupPosition) != null 
					&& data.get(groupPosition).getChildList() != null)
					? data.get(groupPosition).getChildList().get(childPosition) : null;
		}
		
		@Override
		public long getGroupId(int groupPosition){
			// Ids are plain positions, declared stable by hasStableIds.
			return groupPosition;
		}
		

		@Override
		public long getChildId(int groupPosition, int childPosition){
			return childPosition;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent){
			ParentViewHolder holder = null;
			// Row views are recycled, and the holder kept in the view's tag saves repeating the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ParentViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.left_list_parent_item, null);
				holder.menuName = (TextView) convertView
						.findViewById(R.id.menuName);
				holder.colorTextView = (TextView) convertView
						.findViewById(R.id.colorTextView);
				holder.arrows = (ImageView) convertView
						.findViewById(R.id.arrows);
				holder.newspaperNewTips = (ImageView) convertView.findViewById(R.id.newTipsView);
				convertView.setTag(holder);
			} else {
				holder = (ParentViewHolder) convertView.getTag();
			}
			
			holder.menuName
					.setText(data.get(groupPosition).getName());
			
			// A menu's own colour is used when present; otherwise a colour is looked up by name.
			// Color.parseColor throws IllegalArgumentException for strings it cannot parse.
			String lineColor = data.get(groupPosition).getColor();
			if(lineColor == null || lineColor.length() == 0){
				lineColor = PublicFunction.getCategoryColor(data.get(groupPosition).getName());
			}
			if(lineColor != null)
				holder.colorTextView.setBackgroundColor(Color.parseColor(lineColor));
			
			// The arrow is shown on groups that cannot expand, meaning SPECIAL groups or groups
			// with no children, and hidden on groups that open a child list.
			if ((data.get(groupPosition).getType() == MenuType.SPECIAL
					|| data.get(groupPosition).getChildList() == null || data
					.get(groupPosition).getChildList().size() <= 0)) {
				holder.arrows.setVisibility(View.VISIBLE);
			} else {
				holder.arrows.setVisibility(View.GONE);
			}
			
			// The tip badge appears only on EPAPER groups, and only while the flag is true.
			if(data.get(groupPosition).getType() == MenuType.EPAPER && showNewspaperNewTips){
				holder.newspaperNewTips.setVisibility(View.VISIBLE);
			}else{
				holder.newspaperNewTips.setVisibility(View.GONE);
			}
			
			// A group row is highlighted only when it is the selected group, has no children, and
			// is neither LINK nor SPECIAL. Groups with children show their selection on the child
			// row instead.
			if(groupPosition == groupSelectedPosition 
					&& (data.get(groupPosition).getChildList() == null || data.get(groupPosition).getChildList().size() == 0)
					&& data.get(groupPosition).getType() != MenuType.LINK 
					&& data.get(groupPosition).getType() != MenuType.SPECIAL){
				convertView.setBackgroundColor(getResources().getColor(R.color.menu_item_selected_color));
				convertView.setSelected(true);
			}else{
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_parent_item_selector));
				convertView.setSelected(false);
			}
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
			ChildViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.left_list_item, null);
				holder = new ChildViewHolder();
				holder.menuName = (TextView)convertView.findViewById(R.id.menuName);
				holder.colorTextView = (TextView) convertView.findViewById(R.id.colorTextView);
				convertView.setTag(holder);
			}else{
				holder = (ChildViewHolder) convertView.getTag();
			}
			
			holder.menuName.setText(data.get(groupPosition).getChildList().get(childPosition).getName());
			
			String lineColor = data.get(groupPosition).getChildList().get(childPosition).getColor();
			if(lineColor == null || lineColor.length() == 0){
				lineColor = PublicFunction.getCategoryColor(data.get(groupPosition).getChildList().get(childPosition).getName());
			}
			if(lineColor != null)
				holder.colorTextView.setBackgroundColor(Color.parseColor(lineColor));
			
			// A child row is highlighted only when both positions match and the child's type is
			// DEFAULT; children of other types never show as selected.
			if(groupPosition == groupSelectedPosition && childPosition == childSelectedPosition  
					&& data.get(groupPosition).getChildList().get(childPosition).getType() == MenuType.DEFAULT){
				convertView.setBackgroundColor(getResources().getColor(R.color.menu_item_selected_color));
				convertView.setSelected(true);
			}else{
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_item_selector));
				convertView.setSelected(false);
			}
			return convertView;
		}
		
		@Override
		public boolean hasStableIds(){
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition){
			return true;
		}
		
		/**
		 * Assigns the outer fragment's fields rather than copies, so the fragment and the adapter
		 * share one selection.
		 */
		public void setSelectPosition(int groupPos,int childPos){
			groupSelectedPosition = groupPos;
			childSelectedPosition = childPos;
		}
	}
	
	static class ChildViewHolder {

		TextView menuName;
		TextView colorTextView;
	}

	static class ParentViewHolder {

		TextView menuName;
		TextView colorTextView;
		ImageView arrows;
		ImageView newspaperNewTips;
	}

	@Override
	public void onClick(View v) {
		// Only the manage button is handled; clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.manageBt:
			leftMenuListener.startNewspaperListActivity();
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The selection is stored for every child tap, but a redraw is skipped for LINK children.
		// Returning false leaves the click unconsumed.
		myAdapter.setSelectPosition(groupPosition, childPosition);
		if(data.get(groupPosition).getChildList().get(childPosition).getType() != MenuType.LINK)
			myAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Only leaf groups and SPECIAL groups become selected, with child -1 so that no child
		// stays highlighted. LINK and SPECIAL groups are not redrawn. Returning false lets the
		// list expand or collapse groups that have children.
		if(data.get(groupPosition).getChildList() == null 
				|| data.get(groupPosition).getChildList().size() == 0
				|| data.get(groupPosition).getType() == MenuType.SPECIAL){
			myAdapter.setSelectPosition(groupPosition, -1);
			if(data.get(groupPosition).getType() != MenuType.LINK && data.get(groupPosition).getType() != MenuType.SPECIAL)
				myAdapter.notifyDataSetChanged();
		}
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreate and onCreateView. The cover URL is not among
		// them.
		outState.putInt("groupSelectedPosition", groupSelectedPosition);
		outState.putInt("childSelectedPosition", childSelectedPosition);
		outState.putBoolean("showNewspaperNewTips", showNewspaperNewTips);
		outState.putString("newsDate",newsDate);
		outState.putString("week",week);
		outState.putSerializable("data", (Serializable)data);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Expanding a group with children collapses every other group, so at most one child list
		// is open at a time; expanding a childless group leaves the others as they are.
		if(data.get(groupPosition).getChildList() != null 
				&& data.get(groupPosition).getChildList().size() > 0){
			for (int i = 0; i < data.size(); i++) {
				if(groupPosition != i)
					mListView.collapseGroup(i);
			}
		}
	}
}
