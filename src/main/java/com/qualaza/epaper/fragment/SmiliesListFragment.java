/*
 * Shows one page of a paged emoticon grid, with at most eight icons per page and the page index
 * taken from the arguments. Each cell maps to the global index num*8 + position into
 * MyApplication's icon, name and source arrays. A tap sends the name to the shared
 * SmiliesListener. A long press shows an animated GIF preview in a popup above the cell, which
 * closes when the finger is lifted. The listener is a static field set by newInstance, or replaced
 * by the host activity when it implements SmiliesListener.
 */
package com.qualaza.epaper.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.listener.SmiliesListener;
import com.qualaza.epaper.util.MyApplication;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SmiliesListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * Static, so all pages share it; the latest newInstance call or host activity wins.
	 */
	private static SmiliesListener listener;
    /**
     * Zero-based page index, read from the num argument.
     */
    private int num;
    private int pageCount;
    /**
     * Number of cells on this page, returned by getCount.
     */
    private int itemCount;
    private GifImageView emoticonBigTipsView;
    private PopupWindow mPopupWindow;

    /**
     * Only the page index goes into the arguments bundle; the listener is kept in the static field
     * instead.
     */
    public static SmiliesListFragment newInstance(int position, SmiliesListener listener1) {
    	listener = listener1;
    	SmiliesListFragment f = new SmiliesListFragment();
        
        Bundle args = new Bundle();
        args.putInt("num", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            num = getArguments().getInt("num");
        }
        // Restored by the system without newInstance, the page takes its screen as the listener.
        if (getActivity() instanceof SmiliesListener) {
            listener = (SmiliesListener) getActivity();
        }
        
        pageCount = MyApplication.getInstance().getSmiliesPageCount();
        // Every page except the last holds eight icons; the last holds the remainder. For example,
        // with 20 icons and a page count of 3, page num 2 gets 20 - 16 = 4.
        if (num < pageCount - 1){
        	itemCount = 8;
        } else {
        	itemCount = MyApplication.smiliesResids.length - num*8;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v =  inflater.inflate(R.layout.smilies_gridview, container, false);
    	GridView gridView = (GridView)v.findViewById(R.id.gridView);
    	SmiliesAdapter mAdapter = new SmiliesAdapter(inflater);
    	gridView.setAdapter(mAdapter);
    	gridView.setOnItemClickListener(this);
    	gridView.setOnItemLongClickListener(this);
    	// Returns false so the grid still handles taps and long presses; lifting the finger after
    	// a long press hides the preview.
    	gridView.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			switch(event.getAction()){
    			case MotionEvent.ACTION_UP:
    				if ((null != mPopupWindow) && (mPopupWindow.isShowing())){
    					mPopupWindow.dismiss();
    				}
    			default:
    				break;
    			}
    		
    			return false;
    		}
    	});
    	return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Global index is the page offset num*8 plus the cell position, e.g. cell 3 on page 2 is
		// name 19.
		listener.onClick(MyApplication.smiliesNames[num*8 + position]);
	}
	
	private void showBigEmoticon(View view, String resSrc){
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The popup and its GIF view are built once and reused; later long presses only swap the
		// GIF drawable and show it again.
		if (null == mPopupWindow) {
		   	 
			 LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		     View contentView = mLayoutInflater.inflate(R.layout.emoticon_big_tips, null);
		        
		     mPopupWindow = new PopupWindow(contentView,   
			        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); 
			 mPopupWindow.setTouchable(true); 
			 mPopupWindow.setFocusable(true);
			 // A background drawable is set because PopupWindow needs one for outside touches and
			 // the back key to dismiss it.
			 mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); 
			 emoticonBigTipsView = (GifImageView)contentView.findViewById(R.id.emoticonBigTipsView);
			 try {
				// The preview is read from assets under the GIF name derived from the source path.
				// If the file is missing, the error is only logged and the popup shows with its
				// previous or empty image.
				AssetFileDescriptor afd = getActivity().getAssets().openFd(getEmoticonGifName(resSrc));
				GifDrawable gifFromAfd = new GifDrawable(afd);
				emoticonBigTipsView.setBackgroundDrawable(gifFromAfd);
			} catch (IOException e) {
				e.printStackTrace();
			}
				
			 // Placed at the cell's screen x and one cell height above the cell's top.
			 mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]-view.getHeight());
		     contentView.setFocusableInTouchMode(true);
		     // The menu key closes the preview while it is showing.
		     contentView.setOnKeyListener(new View.OnKeyListener() {
		         public boolean onKey(View v, int keyCode, KeyEvent event) {
		             if ((keyCode == KeyEvent.KEYCODE_MENU) && (mPopupWindow.isShowing())) {
		            	 mPopupWindow.dismiss();
		                 return true;
		             }
		             return false;
		         }
		     });
		} else {
			try {
				AssetFileDescriptor afd = getActivity().getAssets().openFd(getEmoticonGifName(resSrc));
				GifDrawable gifFromAfd = new GifDrawable(afd);
				emoticonBigTipsView.setBackgroundDrawable(gifFromAfd);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]-view.getHeight());
		}
 	  
	}
	
	/**
	 * Keeps the text after the last slash and swaps its extension, e.g. a/b/smile.png becomes
	 * smile.gif; the name must contain a dot.
	 */
	private String getEmoticonGifName(String resSrc){
		String emoticonName = resSrc.substring(resSrc.lastIndexOf("/")+1);
		emoticonName = emoticonName.substring(0, emoticonName.lastIndexOf("."))+".gif";
		return emoticonName;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showBigEmoticon(view, MyApplication.smiliesSrc[num*8 + position]);
		// Returns false, leaving the long press unconsumed.
		return false;
	}
	
	/**
	 * Holds the cell's child views on its tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
        LinearLayout parentLayout;
        TextView nameView;
        ImageView smiliesView;
	}
	
	class SmiliesAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public SmiliesAdapter(LayoutInflater inflater){
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return itemCount;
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
			ViewHolder holder;
            if (convertView == null) {
            	holder = new ViewHolder();
            	convertView = inflater.inflate(R.layout.smilies_gridview_item, parent, false);
            	holder.parentLayout = (LinearLayout)convertView.findViewById(R.id.parentLayout);
                holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                holder.smiliesView = (ImageView) convertView.findViewById(R.id.smiliesView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind resets the padding and icon and hides the name label, so a recycled cell
            // shows only the icon for its global index.
            holder.parentLayout.setPadding(0, 0, 2, 2);
            holder.smiliesView.setImageResource(MyApplication.smiliesResids[num*8 + position]);
            holder.nameView.setVisibility(View.GONE);
            return convertView;
		}
		
	}
}
