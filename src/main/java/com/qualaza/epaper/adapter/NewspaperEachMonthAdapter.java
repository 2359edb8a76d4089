/*
 * Pages through months of newspaper issues, with one NewspaperEachMonthFragment per entry of
 * monthLists. Each fragment is created with its position, the full month list and the shared menu.
 * saveState drops the saved fragment states, so restored pages come back without them.
 */
package com.qualaza.epaper.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qualaza.epaper.fragment.NewspaperEachMonthFragment;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.NewspaperEachMonthList;

import java.util.ArrayList;
import java.util.List;

public class NewspaperEachMonthAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    private List<NewspaperEachMonthList> monthLists;
    private MenuList menuList;

    public NewspaperEachMonthAdapter(FragmentManager fm, List<NewspaperEachMonthList> monthLists, MenuList menuList) {
        super(fm);
        this.fragmentManager = fm;
        this.monthLists = monthLists;
        this.menuList = menuList;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment and appends it, so the list grows in creation order, not
        // by position.
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        NewspaperEachMonthFragment f =
                NewspaperEachMonthFragment.newInstance(position, monthLists, menuList);
        fragments.add(f);
        return f;
    }

    @Override
    public int getCount() {
        // monthLists must be non-null.
        return monthLists.size();
    }

    @Override
    public Parcelable saveState() {
        Bundle state = (Bundle) super.saveState();
        // The superclass returns null when it has nothing to save.
        if (state != null) {
            state.putParcelableArray("states", null); //不保存FragmentStatePagerAdapter里Fragment的状态
        }
        return state;
    }
}
