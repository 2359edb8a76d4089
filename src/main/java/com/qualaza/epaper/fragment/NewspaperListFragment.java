/*
 * Lists the issues of one month as a two-column grid of covers. newInstance stores a month index
 * and the list of months. onCreate reads them and computes shared cover and label sizes from the
 * screen width, and onCreateView shows month data.get(mNum) through MyAdapter, with two issues per
 * row. Tapping a cover returns its date to the caller through the activity result READ and
 * finishes the activity. Tapping a delete badge asks for confirmation, deletes the issue's files,
 * clears its downloaded flag in the database and in memory, and refreshes the list.
 */
package com.qualaza.epaper.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qualaza.epaper.R;
import com.qualaza.epaper.database.DBManager;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.NewspaperEachMonthList;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.PublicFunction;

import java.io.Serializable;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;

public class NewspaperListFragment extends BaseFragment {
	
	/**
	 * Result code that readNewspaper passes to setResult, with the issue date in the "newsDate"
	 * extra.
	 */
	public static final int READ = 1;
	
	private List<NewspaperEachMonthList> data;

	private DisplayImageOptions options;
	
	private MyAdapter mAdapter;
	
	private int mNum;
	
	/**
	 * These three are static, so every instance shares them and each onCreate overwrites them with
	 * the newest activity and screen sizes; readNewspaper reads context because it is static
	 * itself.
	 */
	private static Context context;
	
	private static FrameLayout.LayoutParams mParams;
	
	private static LinearLayout.LayoutParams mParams1;
	
	public static NewspaperListFragment newInstance(int num, List<NewspaperEachMonthList> data) {
		NewspaperListFragment f = new NewspaperListFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putSerializable("data", (Serializable) data);
        
        f.setArguments(args);

        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(getArguments() != null) {
        	mNum = getArguments().getInt("num");
        	data = (List<NewspaperEachMonthList>) getArguments().getSerializable("data");
        } else {
        	// With no arguments mNum is 1 and data stays null, so onCreateView shows an empty
        	// list.
        	mNum = 1;
        }
        
        context = getActivity();
        
        // Cover width is 200/640 of the screen width with a 200:150 height ratio, and the date
        // label is 42/173 of the width tall. On a 720-pixel display that gives 225 wide, 168 high
        // and 54 for the label after integer division.
        int width = Device.getDisplayWidth(getActivity()) * 200/640;
        int height = width * 150/200;
        mParams = new FrameLayout.LayoutParams(width, height);
        
        int bottomHeight = width * 42/173;
        mParams1 = new LinearLayout.LayoutParams(width, bottomHeight);
        
        // Shows the placeholder while loading and clears a recycled cover first so an old image
        // does not linger; images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_cover)
		.resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisc(true).build();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.newspaper_listview, container, false);
		
		// mNum must be a valid index into data when data is non-empty; a null or empty month list
		// leaves the ListView without an adapter.
		if(data != null && data.size() > 0) {
			ListView listview = (ListView) v.findViewById(R.id.listview);
			mAdapter = new  MyAdapter(inflater, data.get(mNum).getDataList());
			listview.setAdapter(mAdapter);
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Each list row holds two consecutive issues: row n shows items 2n and 2n+1.
	 */
	public class MyAdapter extends BaseAdapter {
		
		private List<Newspaper> newspaperList;
		
		private LayoutInflater mInflater;
		
		public MyAdapter(LayoutInflater mInflater, List<Newspaper> newspaperList) {
			this.mInflater = mInflater;
			this.newspaperList = newspaperList;
		}

		@Override
		public int getCount() {
			int size = newspaperList.size();
			// Rows are the item count halved and rounded up. For example, 5 issues give 3 rows,
			// and the last row has only a left cover.
			return size%2 == 0 ? size/2 : size/2 + 1;
		}

		@Override
		public Object getItem(int position) {
			// getView works from the row position directly, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Views are recycled, so every branch below sets the visibility and listeners of both
			// slots explicitly instead of relying on the previous row's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.newspaper_list_item, null);
				holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.rightLayout);
				
				holder.cover1 = (ImageView) convertView.findViewById(R.id.cover1);
				holder.cover2 = (ImageView) convertView.findViewById(R.id.cover2);
				
				holder.delBt1 = (ImageView) convertView.findViewById(R.id.delBt1);
				holder.delBt2 = (ImageView) convertView.findViewById(R.id.delBt2);
				
				holder.newsDate1 = (TextView) convertView.findViewById(R.id.newsDate1);
				holder.newsDate2 = (TextView) convertView.findViewById(R.id.newsDate2);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.newsDate1.setText(newspaperList.get(position*2).getMonthAndDay());
			holder.newsDate1.setLayoutParams(mParams1);
			holder.cover1.setLayoutParams(mParams);
			
			// The delete badge appears only for downloaded issues; the listener captures
			// position*2 so the dialog acts on the right entry.
			if (newspaperList.get(position*2).isDownloaded()) {
				holder.delBt1.setVisibility(View.VISIBLE);
				holder.delBt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDelDialog(position*2, newspaperList.get(position*2).getDate());
					}
				});
			} else {
				holder.delBt1.setVisibility(View.GONE);
			}
			
			// Unread issues show the placeholder cover. Read ones load the stored cover URL,
			// falling back when it is null, empty or the text "null".
			if (newspaperList.get(position*2).isRead()) {
				String coverUrl;
				if(newspaperList.get(position*2).getCoverUrl() != null && !"".equals(newspaperList.get(position*2).getCoverUrl()) && !"null".equals(newspaperList.get(position*2).getCoverUrl())) {
					coverUrl = newspaperList.get(position*2).getCoverUrl();
				} else {
					// The fallback builds the cover address from a template by replacing its
					// "newsDate" segment with the issue date with dashes removed.
					coverUrl = "http://app.newspaper.example/download/ipadPaper/newsDate/01_340_half-0.png".replace("newsDate", newspaperList.get(position*2).getDate().replace("-", ""));
				}
				imageLoader.displayImage(coverUrl, holder.cover1, options);
			} else {
				holder.cover1.setImageResource(R.drawable.default_cover);
			}
			
			holder.cover1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					readNewspaper(newspaperList.get(position*2).getDate());
				}
			});
			
			// The second slot is filled only when index 2n+1 is in range. For the odd last row it
			// is made INVISIBLE rather than GONE, so it keeps its space in the row layout.
			if (position*2 + 1 < newspaperList.size()) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				
				holder.newsDate2.setText(newspaperList.get(position*2 + 1).getMonthAndDay());
				holder.cover2.setLayoutParams(mParams);
				holder.newsDate2.setLayoutParams(mParams1);
				
				if (newspaperList.get(position*2 + 1).isDownloaded()) {
					holder.delBt2.setVisibility(View.VISIBLE);
					holder.delBt2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDelDialog(position*2+1, newspaperList.get(position*2+1).getDate());
						}
					});
				} else {
					holder.delBt2.setVisibility(View.GONE);
				}

				if (newspaperList.get(position*2 + 1).isRead()) {
					String coverUrl;
					if(newspaperList.get(position*2 + 1).getCoverUrl() != null && !"".equals(newspaperList.get(position*2 + 1).getCoverUrl()) && !"null".equals(newspaperList.get(position*2 + 1).getCoverUrl())) {
						coverUrl = newspaperList.get(position*2 + 1).getCoverUrl();
					} else {
						coverUrl = "http://app.newspaper.example/download/ipadPaper/newsDate/01_340_half-0.png".replace("newsDate", newspaperList.get(position*2+1).getDate().replace("-", ""));
					}
					imageLoader.displayImage(coverUrl, holder.cover2, options);
				} else {
					holder.cover2.setImageResource(R.drawable.default_cover);
				}
				
				holder.cover2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						readNewspaper(newspaperList.get(position*2 + 1).getDate());
					}
				});
			} else {
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}	
	}
	
	static class ViewHolder {
		ImageView cover1;
		ImageView cover2;
		
		ImageView delBt1;
		ImageView delBt2;
		
		TextView newsDate1;
		TextView newsDate2;
		LinearLayout rightLayout;
	}
	
	/**
	 * Hands the chosen date back to the activity that started the host, then finishes the host;
	 * context is the activity saved by the most recent onCreate.
	 */
	public static void readNewspaper(String newsDate) {
		Intent intent = new Intent();
		intent.putExtra("newsDate", newsDate);
		((Activity) context).setResult(READ, intent);
		((Activity) context).finish();
	}
	
	/**
	 * The positive button deletes; the negative button only closes the dialog.
	 */
	public void showDelDialog(final int position, final String newsDate) {
		new AlertDialog.Builder(context)
		.setTitle("删除报纸")
		.setMessage("确定删除这期报纸吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delNewspaper(position, newsDate);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	public void delNewspaper(int position, String newsDate) {
		// The remaining steps run only if the files were removed. The database flag, the in-memory
		// Newspaper and the list are then updated so the delete badge disappears on redraw; on
		// failure nothing changes and a failure message shows.
		if (FileIOUtil.deleteNewspaper(newsDate)) {
			
			DBManager dbManager = new DBManager(context);
			
			dbManager.setNewspaperDownloaded(newsDate,false);
			
			PublicFunction.showMsg(context, "删除成功");
			
			// position is the item index within this month's list, not the row index, as computed
			// by getView's listeners.
			data.get(mNum).getDataList().get(position).setDownloaded(false);
			
			mAdapter.notifyDataSetChanged();
		} else {
			PublicFunction.showMsg(context, "删除失败");
		}
	}
}
