/*
 * Pages through months of newspaper lists, creating a new list fragment for each position and
 * passing it the position and the whole month list. The page count is the list's size.
 */
package com.qualaza.epaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qualaza.epaper.fragment.NewspaperListFragment;
import com.qualaza.epaper.object.NewspaperEachMonthList;

import java.util.List;

public class NewspaperListAdapter extends FragmentStatePagerAdapter {
    //申明数据源
    private List<NewspaperEachMonthList> data;

    public NewspaperListAdapter(FragmentManager fm, List<NewspaperEachMonthList> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        return NewspaperListFragment.newInstance(position,data);
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
