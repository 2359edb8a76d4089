/*
 * Supplies the pages of a smilies pager: each page is a SmiliesListFragment made for its index
 * with the shared listener, and MyApplication sets the page count.
 */
package com.qualaza.epaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qualaza.epaper.fragment.SmiliesListFragment;
import com.qualaza.epaper.listener.SmiliesListener;
import com.qualaza.epaper.util.MyApplication;

public class SmiliesListAdapter extends FragmentStatePagerAdapter {
	private SmiliesListener listener;

	public SmiliesListAdapter(FragmentManager fm, SmiliesListener listener) {
		super(fm);
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		// Called by the state pager only when it needs a new fragment for a position, so every
		// page gets the same listener.
		return SmiliesListFragment.newInstance(position, listener);
	}

	@Override
	public int getCount() {
		return MyApplication.getInstance().getSmiliesPageCount();
	}
}
