/*
 * Lists articles from the author columns the user follows, in a pull-to-refresh RecyclerView that
 * mixes one header banner, column banners and article rows. When the activity is created, it shows
 * the cached list and then starts a refresh if the device is online. Each refresh posts the
 * followed column ids from UserSession. A non-empty parsed response replaces the list, rebinds it
 * and rewrites the cache. The adapter, the click handler and the three delegates all read the
 * articles list by position. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, triggers a reload whenever its action arrives.
 */
package com.qualaza.epaper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.StockMarketCommonListActivity;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.TextArticle;
import com.qualaza.epaper.object.VchannelArticles;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.annotation.Nullable;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.UserSession;
import unnamed.AppConfig;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.DensityUtil;
import unnamed.PermissionUtil;
import unnamed.ArticleRouter;
import unnamed.RequestParams2;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import okhttp3.Call;
import okhttp3.Request;
import unnamed.NetworkUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 作者专栏关注Fragment
 */
public class VchannelCollectionsFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the views and the adapter are built only once per
     * fragment instance.
     */
    private View rootView;

    private RecyclerView recyclerView;

    private MultiItemTypeAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader header;

    /**
     * The adapter holds this same list object. It is therefore always changed with clear/addAll
     * and never reassigned.
     */
    private ArrayList<Article> articles = new ArrayList<>();

    /**
     * Name of the colour resource for tag text, built from the skin name. For example, skin "red"
     * gives "list_item_tag_color_red". It is rebuilt in onCreate and onResume so that a skin
     * change is picked up.
     */
    private String tagColorKey;
    private Menu menu;

    public static VchannelCollectionsFragment newInstance(Menu menu) {
        Bundle bundle = new Bundle();
        VchannelCollectionsFragment fragment = new VchannelCollectionsFragment();
        bundle.putSerializable("menu", menu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagColorKey = "list_item_tag_color_" + app.getSkinColorName();
        menu = (Menu) getArguments().getSerializable("menu");
        // This registration is paired with unregisterReceiver in onDestroy, and both go through
        // getActivity().
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.21sq.epaper.refresh_user_vchannel"));
    }

    @Override
    public void onResume() {
        super.onResume();
        tagColorKey = "list_item_tag_color_" + app.getSkinColorName();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks the start and end of analytics page time as a pager tab becomes visible or hidden.
     * This happens only when the WRITE_SETTINGS check returns false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (!PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
                StatService.onPageStart(getContext(), VchannelCollectionsFragment.class.getSimpleName());
            }
        } else {
            if (!PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_SETTINGS")) {
                StatService.onPageEnd(getContext(), VchannelCollectionsFragment.class.getSimpleName());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A rootView from an earlier call is returned as it is, so initViews runs only once.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fg_layout_vchannel_collections, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because it needs the adapter and refreshLayout that
        // onCreateView has already built.
        loadCachedArticles();
    }

    private void initViews(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_vchannel);
        refreshLayout.setRefreshHeader(header = new ClassicsHeader(getContext()));
        header.setEnableLastTime(false);
        header.setArrowResource(R.drawable.header_rotate_arrow);
        header.setFinishDuration(300);
        header.setTextSizeTitle(12.0F);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The followed ids are read from UserSession again on every pull, so a changed
                // follow list takes effect on the next refresh.
                fetchArticles(UserSession.getInstance(getActivity()).getVchannelIds());
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_vchannels);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (app.isNightStyle()) {
            refreshLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.night_bg));
        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // Each delegate claims rows by item type: the header banner takes "vchannelHeaderBanner"
        // only at position 0, the banner takes "vchannelBanner", and the article row takes every
        // other type.
        adapter = new MultiItemTypeAdapter(getContext(), articles);
        adapter.addItemViewDelegate(new HeaderBannerDelegate());
        adapter.addItemViewDelegate(new BannerItemDelegate());
        adapter.addItemViewDelegate(new ArticleItemDelegate());

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Routes a tap by item type. A column banner opens the list screen in column mode,
                // the header banner opens its link, and any other item opens as an article.
                Article article = articles.get(position);
                if (article.getItemType().equals("vchannelBanner")) {
                    // Copies the banner's fields into a VchannelArticles object. The list screen
                    // receives it together with the isVchannel flag.
                    VchannelArticles vchannelArticles = new VchannelArticles();
                    vchannelArticles.channelType = article.getChannelType();
                    vchannelArticles.channelName = article.getImageUrl();
                    vchannelArticles.title = article.getLink();
                    vchannelArticles.coverUrl = ((TextArticle) article).getColumnName();
                    vchannelArticles.channelDescription = article.getDescription();
                    vchannelArticles.channelCode = article.getName();
                    Intent intent = new Intent(getContext(), StockMarketCommonListActivity.class);
                    intent.putExtra("isVchannel", true);
                    intent.putExtra("vchannelArticles", vchannelArticles);
                    startActivity(intent);
                } else if (article.getItemType().equals("vchannelHeaderBanner")) {
                    ArticleRouter.openUrl(getContext(), article.getLink(), null, false);
                } else {
                    ArticleRouter.openArticle(getContext(), article, null, article.getCategoryName(), 81);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Shows the list that parseResponse saved under the same cache path. If nothing is cached, the
     * current list is left as it is. autoRefresh fires the refresh listener, which calls
     * fetchArticles, but only when the device is connected.
     */
    public void loadCachedArticles() {
        ArrayList<Article> cached = (ArrayList<Article>) readCache(AppConfig.CACHE_DIR + "vchannelfollows");
        if (cached != null) {
            articles.clear();
            articles.addAll(cached);
            adapter.notifyDataSetChanged();
        }
        if (NetworkUtil.isConnected(getContext())) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Called when theme changed,
     */
    @Override
    public void onSkinChanged() {
        if (app.isNightStyle()) {
            refreshLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.night_bg));
        } else {
            refreshLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.listview_header));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the common request parameters and adds idList as a JSON object wrapping the ids. For
     * example, ids 3 and 7 give {"data":[3,7]}. idList must not be null, because the loop
     * dereferences it. A JSONException is only logged, and the request is then sent without
     * idList.
     */
    private void fetchArticles(ArrayList<Integer> idList) {
        HashMap<String, String> params = RequestParams2.buildCommonParams(getContext());
        try {
            JSONObject ids = new JSONObject();
            JSONArray array = new JSONArray();
            for (Integer id : idList) {
                array.put(id.intValue());
            }
            ids.put("data", array);
            params.put("idList", ids.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.request("https://api.newsapp.example/author/kingVList", "getVchannels", (Map) params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onBefore(Request request, int id) {

            }

            // Ends the refresh animation once the request has finished, after onResponse or
            // onError.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                finishRefresh();
            }

            public void parseResponse(String response, int id) {
                ArrayList<Article> list = JsonParser.parseVchannelArticles(response);
                // A null or empty parse keeps the current list and the cache unchanged, so an
                // empty reply does not blank the screen.
                if (list != null && list.size() > 0) {
                    articles.clear();
                    articles.addAll(list);
                    adapter.notifyDataSetChanged();
                    // The cache is rewritten only here, after a non-empty result.
                    // loadCachedArticles reads it back on the next launch.
                    saveCache(articles, AppConfig.CACHE_DIR + "vchannelfollows");
                }
            }
        });
    }

    /**
     * Binds an ordinary article row: title, first tag, optional thumbnail, publish time, and
     * read/unread colours for day or night style.
     */
    class ArticleItemDelegate implements ItemViewDelegate<Article> {
        private ArticleItemDelegate() {
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_kingv_news_list;
        }

        @Override
        public boolean isForViewType(Article item, int position) {
            return !item.getItemType().equals("vchannelBanner") && !item.getItemType().equals("vchannelHeaderBanner");
        }

        @Override
        public void convert(ViewHolder holder, Article article, int position) {
            ConstraintLayout rootLayout = (ConstraintLayout) holder.getView(R.id.article_layout);
            TextView titleTextView = (TextView) holder.getView(R.id.titleView);
            TextView tagTextView = (TextView) holder.getView(R.id.tagTextView);
            SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.photoView);
            ConstraintLayout.LayoutParams imgParam = (ConstraintLayout.LayoutParams) image.getLayoutParams();
            // The thumbnail is a third of the first value from DensityUtil.getScreenSize, minus
            // the right margin, at a 4:3 ratio. For example, 1080 gives 360, minus a 24 margin
            // gives 336, and 336 * 3 / 4 gives a height of 252.
            imgParam.height = ((DensityUtil.getScreenSize(getContext())[0] / 3) - imgParam.rightMargin) * 3 / 4;
            TextView publishTimeView = (TextView) holder.getView(R.id.publishTimeView);
            View line = holder.getView(R.id.new_lineView);
            line.setVisibility(View.VISIBLE);
            // The position is bounds-checked before the list is read. The divider is hidden only
            // when the item at this position is a column banner.
            if (position < articles.size()) {
                Article current = articles.get(position);
                if (current != null) {
                    if (current.getItemType().equals("vchannelBanner")) {
                        line.setVisibility(View.GONE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (app.isNightStyle()) {
                rootLayout.setBackgroundResource(R.drawable.article_list_item_selector_night);
                if (article.isRead()) {
                    titleTextView.setTextColor(VchannelCollectionsFragment.this.context.getResources().getColor(R.color.night_tx_read));
                } else {
                    titleTextView.setTextColor(VchannelCollectionsFragment.this.context.getResources().getColor(R.color.night_tx));
                }
                publishTimeView.setTextColor(VchannelCollectionsFragment.this.context.getResources().getColor(R.color.night_tx_read));
                line.setBackgroundResource(R.drawable.listview_divier_night);
            } else {
                if (article.isRead()) {
                    titleTextView.setTextColor(VchannelCollectionsFragment.this.context.getResources().getColor(R.color.news_desc_color));
                } else {
                    titleTextView.setTextColor(VchannelCollectionsFragment.this.context.getResources().getColor(R.color.news_title_color));
                }
                rootLayout.setBackgroundResource(R.drawable.article_list_item_selector);
                publishTimeView.setTextColor(VchannelCollectionsFragment.this.context.getResources().getColor(R.color.news_desc_color));
                line.setBackgroundResource(R.drawable.listview_divier_day);
            }
            // Full-width commas are turned into ASCII commas, and only the first tag is kept. For
            // example, "A，B" becomes "A". A tag that starts with a comma yields an empty first
            // segment, so the tag view is hidden.
            String tag = article.getTag();
            if (tag != null && tag.length() > 0) {
                if (tag.contains("，")) {
                    tag = tag.replace("，", ",");
                }
                if (tag.contains(",")) {
                    tag = tag.split(",")[0];
                }
            }
            if (tag == null || tag.isEmpty()) {
                tagTextView.setVisibility(View.GONE);
            } else {
                // The padding is saved because setBackgroundResource can replace the view's
                // padding with the padding of the new drawable. It is restored just below.
                int padding_left = tagTextView.getPaddingLeft();
                int padding_top = tagTextView.getPaddingTop();
                int padding_right = tagTextView.getPaddingRight();
                int padding_bottom = tagTextView.getPaddingBottom();

                // The skins "green" and "red" have their own tag backgrounds. Any other skin name
                // gets the blue one.
                if (app.getSkinColorName().equals("green")) {
                    tagTextView.setBackgroundResource(R.drawable.article_tag_selector_green);
                } else if (app.getSkinColorName().equals("red")) {
                    tagTextView.setBackgroundResource(R.drawable.article_tag_selector_red);
                } else {
                    tagTextView.setBackgroundResource(R.drawable.article_tag_selector_blue);
                }

                tagTextView.setPadding(padding_left, padding_top, padding_right,
                        padding_bottom);
                tagTextView.setText(tag);
                // The text colour is looked up by name through tagColorKey in the app package, so
                // it follows the skin that was current at the last onCreate or onResume.
                tagTextView.setTextColor(
                        ContextCompat.getColor(context,
                                getResources().getIdentifier(tagColorKey, "color",
                                        "com.qualaza.epaper")));

                tagTextView.setVisibility(View.VISIBLE);
                tagTextView.setText(tag);
            }
            // The listener needs an effectively final copy of the normalised tag.
            final String finalTag = tag;
            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleRouter.openTag(context, finalTag, "");
                }
            });
            titleTextView.setText(article.getTitle());

            // image
            if (article.getImageUrl() == null || article.getImageUrl().isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                image.setImageURI(Uri.parse(article.getImageUrl()));
            }

            publishTimeView.setText(article.getPublishTime());
        }
    }

    /**
     * Shows the full-width banner, and only as the first row.
     */
    class HeaderBannerDelegate implements ItemViewDelegate<Article> {
        private HeaderBannerDelegate() {
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.layout_header_banner_item;
        }

        @Override
        public boolean isForViewType(Article item, int position) {
            return position == 0 && item.getItemType().equals("vchannelHeaderBanner");
        }

        @Override
        public void convert(ViewHolder holder, Article article, int position) {
            ImageView headerImage = (ImageView) holder.getConvertView();
            // The height keeps a 1242:466 aspect ratio at screen width. For example, 1080 * 466 /
            // 1242 gives 405.
            headerImage.getLayoutParams().height = (VchannelCollectionsFragment.this.screenWidth * 466) / 1242;
            // Glide.with(this) ties the load to this fragment's lifecycle. The image fades in over
            // 300 ms.
            Glide.with(VchannelCollectionsFragment.this).load(article.getBannerUrl()).transition(DrawableTransitionOptions.withCrossFade(300)).into(headerImage);
        }
    }

    /**
     * Binds one followed column: icon, name and column type, with read/unread colours for day or
     * night style.
     */
    class BannerItemDelegate implements ItemViewDelegate<Article> {
        private BannerItemDelegate() {
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.layout_vchannel_banner_item;
        }

        @Override
        public boolean isForViewType(Article item, int position) {
            return item.getItemType().equals("vchannelBanner");
        }

        @Override
        public void convert(ViewHolder holder, Article article, int position) {
            LinearLayout rootLayout = (LinearLayout) holder.getConvertView();
            SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.vchannel_article_icon);
            TextView name = (TextView) holder.getView(R.id.vchannel_article_name);
            TextView type = (TextView) holder.getView(R.id.vchannel_article_type);
            View divier = holder.getView(R.id.vchannel_article_divier);
            View bannerDivider = holder.getView(R.id.vchannel_banner_divier);
            // The top banner divider is hidden at position 1, the row directly below position 0.
            if (position == 1) {
                bannerDivider.setVisibility(View.GONE);
            } else {
                bannerDivider.setVisibility(View.VISIBLE);
            }
            if (app.isNightStyle()) {
                rootLayout.setBackgroundResource(R.drawable.article_list_item_selector_night);
                if (article.isRead()) {
                    name.setTextColor(ContextCompat.getColor(VchannelCollectionsFragment.this.context, R.color.night_tx_read));
                } else {
                    name.setTextColor(ContextCompat.getColor(VchannelCollectionsFragment.this.context, R.color.night_tx));
                }
                type.setTextColor(ContextCompat.getColor(VchannelCollectionsFragment.this.context, R.color.night_tx_read));
                divier.setBackgroundResource(R.drawable.listview_divier_night);
            } else {
                if (article.isRead()) {
                    name.setTextColor(ContextCompat.getColor(VchannelCollectionsFragment.this.context, R.color.news_desc_color));
                } else {
                    name.setTextColor(ContextCompat.getColor(VchannelCollectionsFragment.this.context, R.color.news_title_color));
                }
                rootLayout.setBackgroundResource(R.drawable.article_list_item_selector);
                type.setTextColor(ContextCompat.getColor(VchannelCollectionsFragment.this.context, R.color.news_desc_color));
                divier.setBackgroundResource(R.drawable.listview_divier_day);
            }
            icon.setImageURI(Uri.parse(article.getImageUrl()));
            name.setText(article.getName());
            // The cast requires every banner item to be a TextArticle. The click handler relies on
            // the same cast.
            type.setText(((TextArticle) article).getColumnName());
        }
    }

    /**
     * Clears both the refresh state and the load-more state of the layout.
     */
    public void finishRefresh() {
        this.refreshLayout.finishRefresh();
        this.refreshLayout.finishLoadMore();
    }

    @Override
    public void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * If the user follows at least one column, the list is refreshed. Otherwise the
     * get-user-columns broadcast is sent instead of fetching with no ids.
     */
    private void reloadChannelList() {
        ArrayList<Integer> list = UserSession.getInstance(getActivity()).getVchannelIds();
        if (list != null && list.size() > 0) {
            refreshLayout.autoRefresh();
        } else {
            getActivity().sendBroadcast(new Intent("com.21sq.epaper.get_user_vchannel"));
        }
    }

    /**
     * Any broadcast with the refresh action registered in onCreate leads to reloadChannelList.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadChannelList();
        }
    };
}
