/*
 * Inflates the load-more layout and registers this fragment as the click listener of its load-more
 * text, so taps on it arrive in onClick.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaza.epaper.R;

import android.support.annotation.Nullable;

public class NewspaperLoadMoreFragment extends BaseFragment implements
        View.OnClickListener {

    private TextView loadMoreText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(
                R.layout.layout_fg_newspaper_loadmore, container, false);

        loadMoreText = (TextView) contentView.findViewById(R.id.click_load_more);
        // The fragment itself handles the tap; onClick matches the view by its id.
        loadMoreText.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_load_more:
                break;
        }
    }
}
