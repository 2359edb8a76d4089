/*
 * Shows one month of newspapers as a grid of covers with date labels, where tapping a cover opens
 * the daily reader and downloaded issues get a delete button. The month lists and the page index
 * come from the arguments bundle, and pageNumber selects which month's list is copied into the
 * adapter's data. The cover size and the context are static, so they are shared by all instances
 * and reflect whichever instance ran onCreate last. A refresh broadcast, registered on the
 * application context in onCreate and unregistered in onDestroy, redraws the grid. When a paper is
 * opened, the fragment registers itself with the reader and later swaps the loaded paper into the
 * grid by date.
 */
package com.qualaza.epaper.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.NewspaperDayilyActivity;
import com.qualaza.epaper.object.MenuList;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.object.NewspaperEachMonthList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.DialogListeners;
import unnamed.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.NewspaperStore;
import unnamed.PermissionUtil;
import unnamed.DensityUtil;
import unnamed.ToastUtil;

/**
 * 报纸列表Fragment
 */
public class NewspaperEachMonthFragment extends BaseFragment implements
        NewspaperDayilyActivity.OnNewspaperLoadListener {

    public static final String TAG = "NewspaperListFragment";

    public static final String ACTION_REFRESH = "newspaper_refresh";

    /**
     * Used only when no arguments are given; in that case monthLists stays null and onCreateView
     * builds no grid.
     */
    public static final int DEFAULT_NUM = 1;

    private int pageNumber;

    /**
     * Static, so it is shared by all instances; it is set in onCreate and also used by
     * registerRefreshReceiver, openDailyPaper and deleteNewspaper.
     */
    private static Context context;

    private GridAdapter gridAdapter;

    private List<NewspaperEachMonthList> monthLists;

    private List<Newspaper> newspapers;

    private MenuList menuList;

    private int coverWidth;

    private int coverHeight;

    /**
     * Static layout parameters applied to each new grid cell; every instance uses the values from
     * the most recent onCreate.
     */
    private static FrameLayout.LayoutParams coverParams;

    private static LinearLayout.LayoutParams dateParams;

    private DisplayImageOptions imageOptions;

    @Override
    public void onResume() {
        super.onResume();
        // Statistics resume and pause are reported under the same permission check, so the two
        // calls stay paired.
        if (!PermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)) {
            StatService.onResume(this);
        }
    }

    @Override
    public void onPause() {
        if (!PermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)) {
            StatService.onPause(this);
        }
        super.onPause();
    }

    /**
     * @return a new instance of NewspaperEachMonthFragment
     */
    public static NewspaperEachMonthFragment newInstance(int num,
                                                         List<NewspaperEachMonthList> lists,
                                                         MenuList menuList) {
        NewspaperEachMonthFragment fragment = new NewspaperEachMonthFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        // The list is cast to Serializable, so a List implementation that is not serializable
        // throws ClassCastException here; menuList is kept only in a field, not in the bundle.
        bundle.putSerializable("data", (Serializable) lists);

        fragment.setArguments(bundle);

        fragment.menuList = menuList;

        return fragment;
    }

    /**
     * 注册刷新报纸列表的广播接收器
     */
    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH);
        context.getApplicationContext().registerReceiver(refreshReceiver, intentFilter);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only redraws the current items; it does not reload data, and it does nothing before
            // the grid adapter exists or when there were no months.
            if (gridAdapter != null) { // 刷新报纸
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageNumber = getArguments().getInt("num");
            monthLists = (List<NewspaperEachMonthList>) getArguments()
                    .getSerializable("data");
        } else {
            pageNumber = DEFAULT_NUM;
        }
        context = getActivity();
        // The cover is 41% of screen width with a 291:228 aspect ratio. For example, a 1080-pixel
        // screen gives width 442, height 442*228/291 = 346, and a date strip of 442*42/173 = 107.
        coverWidth = (int) (DensityUtil.getScreenWidth(getActivity()) * 0.41);
        coverHeight = coverWidth * 228 / 291;
        coverParams = new FrameLayout.LayoutParams(coverWidth, coverHeight);
        dateParams = new LinearLayout.LayoutParams(coverWidth, coverWidth * 42 / 173);
        // Covers use a placeholder while loading and are cached on disk but not in memory, fading
        // in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_cover)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        registerRefreshReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.newspaper_fg_list,
                container, false);

        contentView.setBackgroundResource(app.isNightStyle() ?
                R.color.newspaper_content_bg_night : R.color.newspaper_content_bg_day);

        // 显示报纸列表
        if (null != monthLists && monthLists.size() > 0) {
            GridView grid = (GridView) contentView
                    .findViewById(R.id.newspaper_list_grid);

            // pageNumber must be a valid index into monthLists; the entries are copied into a new
            // list, so later edits to the grid data leave the month list itself unchanged.
            newspapers = new ArrayList<Newspaper>(monthLists.get(pageNumber).getDataList());
            gridAdapter = new GridAdapter(inflater, newspapers);
            grid.setAdapter(gridAdapter);
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Refills the same list the adapter holds, so notifyDataSetChanged shows the new month; it
     * requires that onCreateView already created the list and adapter.
     */
    public void updateMonth(int pageNumber, List<NewspaperEachMonthList> list) {
        this.pageNumber = pageNumber;
        this.monthLists = list;

        newspapers.clear();
        newspapers.addAll(monthLists.get(this.pageNumber).getDataList());
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 查看报纸内容
     */
    public void openDailyPaper(String date) {
        Intent intent = new Intent(context, NewspaperDayilyActivity.class);
        intent.putExtra("newspaper_date", date);
        intent.putExtra("menulist", menuList);
        startActivity(intent);
        // Registers this fragment through a static setter on the reader activity, so
        // onNewspaperLoaded reaches whichever fragment most recently opened a paper.
        NewspaperDayilyActivity.setOnNewspaperLoadListener(this);
    }

    static class ViewHolder2 {
        ImageView coverView;
        TextView dateText;
        ImageView deleteButton;
        ImageView secondaryImage;
        ImageView extraImage;
        LinearLayout container;
        TextView titleText;
    }

    /**
     * 确认删除对话框
     */
    public void confirmDelete(final int position, final String date) {

        DialogUtil.showDialog(getActivity(), false, "提示",
                R.string.dialog_msg_clear_newspaper,
                R.string.dialog_btn_confirm, R.string.dialog_btn_cancel,
                new DialogListeners.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(Context context, Dialog dialog,
                                                int buttonRole) {
                        // Only role 0, the confirm button, deletes; every other button just closes
                        // the dialog.
                        switch (buttonRole) {
                            case 0:// 确定
                                deleteNewspaper(position, date);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 删除报纸
     */
    public void deleteNewspaper(int del_index, String del_date) {
        // The cached files are removed first; the stored downloaded flag and the grid item are
        // updated only when that removal succeeds, and del_index must be the item's position in
        // newspapers.
        if (AppCache.getInstance().removeNewspaper(del_date)) {
            NewspaperStore.getInstance(context).setDownloaded(del_date, false);
            ToastUtil.show(context, "删除成功");

            newspapers.get(del_index).setDownloaded(false);
            gridAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.show(context, "删除失败");
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the application context, matching where registerRefreshReceiver
        // registered it.
        context.getApplicationContext().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    // Adapter

    class GridAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<Newspaper> newspapers;

        public GridAdapter(LayoutInflater inflater, List<Newspaper> newspapers) {
            this.inflater = inflater;
            this.newspapers = newspapers;
        }

        @Override
        public int getCount() {
            // Both branches return the list size, so an empty list gives 0.
            if (newspapers.size() == 0) {
                return 0;
            } else {

                return newspapers.size();
            }
        }

        @Override
        public Object getItem(int arg0) {
            // Always null; getView and the click handlers read newspapers directly by position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ViewHolder2 holder;
            // New cells are inflated and get the shared cover size once; recycled cells reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_newspaper_fg_list,
                        parent, false);
                holder.coverView = (ImageView) convertView
                        .findViewById(R.id.cover);
                holder.deleteButton = (ImageView) convertView
                        .findViewById(R.id.delBt);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.newsDate);
                holder.coverView.setLayoutParams(coverParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // Colors are set on every bind so that recycled cells follow the current day or night
            // style.
            convertView.setBackgroundResource(app.isNightStyle() ?
                    R.color.epaper_container_bg_night :
                    R.color.epaper_container_bg);
            holder.dateText.setTextColor(getResources().getColor(app.isNightStyle() ?
                    R.color.epaper_text_color_night :
                    R.color.epaper_text_color));

            final Newspaper newspaper = newspapers.get(position);
            holder.dateText.setText(newspaper.getMonthAndDay());

            // 设置删除按钮
            if (newspaper.isDownloaded()) {
                holder.deleteButton.setVisibility(View.VISIBLE);

                // A fresh listener is attached on each bind so that a recycled cell deletes its
                // current item and not the one it showed before.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        confirmDelete(position, newspaper.getDate());
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);

            }

            // 显示封面
            if (newspaper.hasCover()) {

                String coverUrl;
                // An empty, "null" or missing cover URL falls back to a fixed template in which
                // the token newsDate is replaced by the paper's date with its dashes removed.
                if (null != newspaper.getCoverUrl() && !"".equals(newspaper.getCoverUrl())
                        && !"null".equals(newspaper.getCoverUrl())) {
                    coverUrl = newspaper.getCoverUrl();
                } else {
                    coverUrl = "https://res.epaper.example/download/ipadPaper/newsDate/01_340_half-0.png".replace(
                            "newsDate",
                            newspaper.getDate().replace("-", ""));
                }

                imageLoader.displayImage(coverUrl, holder.coverView, imageOptions);

            } else {

                holder.coverView
                        .setImageResource(app.isNightStyle() ?
                                R.drawable.default_cover_night :
                                R.drawable.default_cover);
            }

            // The click listener is replaced on every bind, so a recycled cell opens the date of
            // the item it now shows.
            holder.coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openDailyPaper(newspaper.getDate());
                }
            });

            return convertView;
        }
    }

    @Override
    public void onNewspaperLoaded(Newspaper newspaper) {
        int position = -1;
        for(int i = 0; i < newspapers.size(); i++) {
            Newspaper n = newspapers.get(i);
            if(newspaper.getDate().equals(n.getDate())) {
                position = i;

                break;
            }
        }
        newspapers.remove(position);
        newspapers.add(position, newspaper);
        gridAdapter.notifyDataSetChanged();
    }
}
