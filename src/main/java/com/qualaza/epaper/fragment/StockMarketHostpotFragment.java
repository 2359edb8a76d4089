/*
 * Shows the sub-menus of a serialized Menu as a grid of coloured tiles and opens a tapped tile
 * either as a web page or as a list screen. newInstance stores the Menu in the arguments, and
 * onCreate reads it back and keeps its sub-menu list. The inner adapter and onItemClick both use
 * that list by grid position. Day or night styling is applied to the grid in initView and again in
 * onNightModeChanged, which also rebinds every tile so that tile backgrounds follow the mode.
 */
package com.qualaza.epaper.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.StockMarketCommonListActivity;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Menu;

import java.util.ArrayList;

import unnamed.PermissionUtil;

/**
 * 财经板块二级栏目热点tab页
 */
public class StockMarketHostpotFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private HostpotAdapter adapter;

    private Menu menu;
    /**
     * Holds the tiles for the adapter and the click handler. It stays null when the Menu or its
     * sub-menu list is null, and then the grid shows no tiles.
     */
    private ArrayList<Menu> menus;

    /**
     * Callers must use this factory: onCreate reads the Menu back under the same "menu" key from
     * getArguments().
     */
    public static StockMarketHostpotFragment newInstance(Menu menu) {
        Bundle bundle = new Bundle();
        StockMarketHostpotFragment shf = new StockMarketHostpotFragment();
        bundle.putSerializable("menu", menu);
        shf.setArguments(bundle);
        return shf;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        menu = (Menu) getArguments().getSerializable("menu");
        if (menu != null && menu.getSubMenus() != null) {
            // The cast requires getSubMenus to return an ArrayList. The adapter then reads this
            // same list object.
            menus = (ArrayList<Menu>) menu.getSubMenus();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fg_layout_stockhostpot, container, false);
        initView(rootView);
        return rootView;
    }

    //页面UI配置处理
    private void initView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.hostpot_grid);
        // The grid background is picked from the current day/night style when the view is built.
        // onNightModeChanged repeats this when the style changes later.
        if (app.isNightStyle()) {
            gridView.setBackgroundColor(getResources().getColor(R.color.night_bg));
        } else {
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        adapter = new HostpotAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics resume is reported only when the WRITE_SETTINGS check returns false. onPause
        // uses the same condition, so the resume and pause reports stay paired.
        if (!PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
            StatService.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
            StatService.onPause(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //页面点击事件处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = null;
        // The grid position indexes menus directly, because the adapter lists the tiles in that
        // same order. This local variable shadows the menu field.
        Menu menu = menus.get(position);

        //根据跳转连接分为H5，list
        if (menu.getType() == MenuType.LINK) {
            intent = new Intent(getActivity(), WebLink.class);
            intent.putExtra("link", menu.getLink());
        } else {
            intent = new Intent(getActivity(),
                    StockMarketCommonListActivity.class);
            intent.putExtra("menu", menu);
            intent.putExtra("catname", "投资资讯");
        }
        startActivity(intent);
    }


    class HostpotAdapter extends BaseAdapter {


        public HostpotAdapter() {
        }

        @Override
        public int getCount() {
            // Returning 0 for a null list keeps the grid empty, so getItem and getView are never
            // called with the null list.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Views are recycled: a fresh tile stores its looked-up children in an ItemHolder tag,
            // and a reused tile takes them back from that tag.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_hostpot_grid, parent, false);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.hostpot_icon);
                holder.title = (TextView) convertView
                        .findViewById(R.id.hostpot_tx);
                convertView.setTag(holder);

            } else {
                holder = (ItemHolder) convertView.getTag();

            }

            Menu menu = menus.get(position);
            // In night style every tile uses one shared colour. In day style, Color.parseColor
            // parses the menu's own colour string, such as "#FF8800", and throws
            // IllegalArgumentException if the string is malformed.
            convertView.setBackgroundColor(app.isNightStyle() ? getResources().getColor(R.color.hostpot_item_night) : Color.parseColor(menu.getBgColor()));
            holder.title.setText(menu.getName());
            // The text colour comes from the menu in both styles.
            holder.title.setTextColor(Color.parseColor(menu.getTextColor()));

            // The icon is loaded asynchronously by the inherited imageLoader. A recycled tile is
            // handed the new URL, so it does not keep showing an older icon.
            imageLoader.displayImage(menu.getIconUrl(), holder.image, options);

            return convertView;
        }

    }

    /**
     * Caches a tile's icon and title views so getView skips findViewById on reused tiles.
     */
    class ItemHolder {
        ImageView image;
        TextView title;

    }

    /**
     * needCache is not used here. Only the grid background and the tile rebind react to the new
     * style.
     */
    @Override
    protected void onNightModeChanged(boolean needCache) {
        if (app.isNightStyle()) {
            gridView.setBackgroundColor(getResources().getColor(R.color.night_bg));
        } else {
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        adapter.notifyDataSetChanged();
    }

}
