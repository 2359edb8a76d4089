/*
 * Shows the top-level menus as a grid of icon-and-name cells inside a layout whose width is set
 * from the screen width, and passes each tapped menu and its position to a LeftMenuListener. The
 * menu data and selected position come from the newInstance arguments and can be replaced through
 * refreshData and setSelectPosition. They are saved with the new-paper tip flag in
 * onSaveInstanceState, for onCreate and onCreateView to read back. The inner adapter draws every
 * cell from these fragment fields, so the setters that change what is drawn finish with
 * notifyDataSetChanged.
 */
package com.qualaza.epaper.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.listener.LeftMenuListener;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.util.MyApplication;

import java.io.Serializable;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;

public class LeftFragment1 extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView gridView;	
	private List<Menu> data;
	private MyAdapter adapter;
	
	/**
	 * Index in data of the highlighted cell.
	 */
	private int selectedPosition;
	private LinearLayout nightLayout;
	private LinearLayout mainLayout;
	private LeftMenuListener leftMenuListener;
	/**
	 * Built in onCreate from the screen width and applied to mainLayout in onCreateView.
	 */
	private LinearLayout.LayoutParams params;
	
	private boolean showNewspaperNewTips;
	
	/**
	 * 
	 * @param data  菜单数据
	 * @param position	选择位置
	 * @return LeftFragment1
	 */
	public static LeftFragment1 newInstance(List<Menu> data, int position) {
        LeftFragment1 f = new LeftFragment1();
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable)data);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			data = (List<Menu>)getArguments().getSerializable("data");
			selectedPosition = getArguments().getInt("position");
	    }
		
		// Saved values are read after the arguments, so after recreation they replace the position
		// and list first passed in.
		if(savedInstanceState != null){
			showNewspaperNewTips = savedInstanceState.getBoolean("showNewspaperNewTips");
			selectedPosition = savedInstanceState.getInt("selectedPosition");
			data = (List<Menu>)savedInstanceState.getSerializable("data");
		}
		
		// The width is computed with integer arithmetic. For example, a 1080-pixel screen gives
		// 1080*460 = 496800, and 496800/640 = 776 after truncation. The height matches the parent.
		int screenWidth = Device.getDisplayWidth(getActivity());
		int layoutWidth = screenWidth*460/640;
		params = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		
		if(savedInstanceState != null){
			showNewspaperNewTips = savedInstanceState.getBoolean("showNewspaperNewTips");
			selectedPosition = savedInstanceState.getInt("selectedPosition");
			data = (List<Menu>)savedInstanceState.getSerializable("data");
		}
		
		View view = inflater.inflate(R.layout.left1, null);
		nightLayout = (LinearLayout) view.findViewById(R.id.nightLayout);
		nightLayout.getBackground().setAlpha(((MyApplication)getActivity().getApplication()).getNightStyleAlpha());
		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
		gridView = (GridView)view.findViewById(R.id.gridView);
		mainLayout.setLayoutParams(params);
		
		adapter = new MyAdapter(inflater);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
        return view;
    }
	
	/**
	 * Swaps the list and tells the grid, once created, to redraw with it.
	 */
	public void refreshData(List<Menu> data){
		this.data = data;
		// The null check lets the data be replaced before the view exists; the grid then uses the
		// new list when it is first built.
		if(null != adapter)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * 是否显示当期报纸为最新的提示
	 * @param showNewspaperNewTips true或者false
	 */
	public void setShowNewspaperNewTips(boolean showNewspaperNewTips){
		this.showNewspaperNewTips = showNewspaperNewTips;
		if(null != adapter)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置日间，夜间模式
	 */
	public void setStyle(){
		nightLayout.getBackground().setAlpha(((MyApplication)getActivity().getApplication()).getNightStyleAlpha());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	     super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 设置选择栏目
	 * @param position 选择稿件分类的父节点位置
	 */
	public void setSelectPosition(int position) {
		// Unlike the other setters, this one calls the adapter without a null check, so it needs
		// onCreateView to have run.
		selectedPosition = position;
		adapter.notifyDataSetChanged();
	}
	
	public void setChangeFragmentListener(LeftMenuListener listener){
		this.leftMenuListener = listener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("showNewspaperNewTips", showNewspaperNewTips);
		outState.putInt("selectedPosition", selectedPosition);
		outState.putSerializable("data", (Serializable)data);
		super.onSaveInstanceState(outState);
	}
	
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.category_gridview_item,
						parent, false);
				holder.categoryIconView = (ImageView) convertView
						.findViewById(R.id.categoryIconView);
				holder.categoryNameView = (TextView) convertView
						.findViewById(R.id.categoryNameView);
				holder.tipsView = (TextView) convertView.findViewById(R.id.tipsView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The tip appears only on EPAPER cells, and only while the flag is true.
			if(data.get(position).getType() != MenuType.EPAPER){
				holder.tipsView.setVisibility(View.GONE);
			}else if(showNewspaperNewTips){
				holder.tipsView.setVisibility(View.VISIBLE);
			}else{
				holder.tipsView.setVisibility(View.GONE);
			}
			
			holder.categoryNameView.setText(data.get(position).getName());
			// The selected cell gets its own text colour and the selected icon resource for its
			// name. A resource id of 0 or less hides the icon but keeps its space.
			if(position == selectedPosition){
				holder.categoryNameView.setTextColor(Color.parseColor("#187E56"));
				int categorySelectedResId = MyApplication.getInstance().getCategorySelectedResId(data.get(position).getName());
				if(categorySelectedResId > 0)
					holder.categoryIconView.setImageResource(categorySelectedResId);
				else
					holder.categoryIconView.setVisibility(View.INVISIBLE);
			}else{
				holder.categoryNameView.setTextColor(Color.parseColor("#6F6F6F"));
				int categoryResId = MyApplication.getInstance().getCategoryResId(data.get(position).getName());
				if(categoryResId > 0)
					holder.categoryIconView.setImageResource(categoryResId);
				else
					holder.categoryIconView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	static class ViewHolder {
		ImageView categoryIconView;
		TextView categoryNameView;
		TextView tipsView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Tapping an EPAPER cell leaves the highlight where it was. The listener is called for
		// every tap and has no null check, so it must be set first.
		if(data.get(position).getType() != MenuType.EPAPER){
			selectedPosition = position;
			adapter.notifyDataSetChanged();
		}
		leftMenuListener.categoryClick(data.get(position), position);
	}
}
