/*
 * Shows a reload image when there is no data; tapping it asks the hosting MainActivity to load the
 * menu data again.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.MainActivity;

/**
 * 数据为空时显示的fragment，点击可重新加载
 */
public class FragmentDataEmpty extends BaseFragment {

    public static final String TAG = "FragmentDataEmpty";
    private ImageView reloadView;
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host fails here with a
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fmlayout_dataempty, container, false);
        reloadView = (ImageView) rootView.findViewById(R.id.click_to_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        return rootView;
    }

    private void reload(){
        // Reloading is left entirely to the activity; this fragment keeps no state of its own.
        mainActivity.loadMenuData();
    }

    @Override
    public String getFragmentName() {
        // Returns the TAG constant as this fragment's name.
        return TAG;
    }
}
