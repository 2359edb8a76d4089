/*
 * Shows the signed-in user's saved articles in a pull-to-refresh list, where each row can be
 * swiped to reveal a delete action. On create, the list is filled first from the in-memory
 * AppCache entry, and page 1 is fetched from the network only when that cached copy is empty or
 * expired. requestArticles builds the paged URL, and its callback passes the parsed rows to
 * onArticlesLoaded, which keeps the `collections` holder and the adapter's `articles` list in step
 * and then writes the holder back to the cache. The same cache key is read again in onResume and
 * written again in onDestroy, so a cached list whose size differs from the shown one replaces it
 * when the screen resumes.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.adapter.CommonArticleListAdapter;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Collections;
import com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.UserSession;
import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.ChannelDataManager;
import unnamed.CollectionApi;
import unnamed.AppConfig;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.DensityUtil;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.ArticleRouter;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import okhttp3.Call;
import okhttp3.Request;
import unnamed.NetworkUtil;

public class MyCollectionListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Base endpoint with no query string; requestArticles appends the page number to it.
	 */
	private static final String U_MY_COLLECTION_URL = "https://api.newspaper.example/favourite/index";

	private PullToRefreshSwipeMenuListView listView;
	/** 列表数据 */
	private List<Article> articles = new ArrayList<Article>();
	/** listView Adapter */
	private CommonArticleListAdapter adapter;

	private boolean nightMode;

	private ImageView reloadButton;

	/**
	 * Holder stored in AppCache: its article list, last loaded page number and timestamp are what
	 * gets cached. Its list is a separate object from `articles`, so every add or remove must be
	 * applied to both.
	 */
	private Collections collections;
	private LinearLayout tipLayout;
	private TextView tipView;
	/**
	 * Set in onBefore and cleared in onAfter of the request callback; while it is true,
	 * requestArticles refuses to start another request.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_collection_list);

		// initViews must run first, because loadData fills the listView and adapter it creates.
		initViews();
		loadData();
	}
		
	@SuppressLint("NewApi") 
	private void initViews()
	{
		// Read once here; the same flag also picks the title colour in onItemClick.
		nightMode = app.isNightStyle();

		reloadButton = (ImageView)this.findViewById(R.id.click_reload);
		tipLayout = (LinearLayout) findViewById(R.id.tip_comment);
		tipView = (TextView) findViewById(R.id.tipView);
		reloadButton.setOnClickListener(this);
		
		findViewById(R.id.nightView).getBackground().setAlpha( app.getNightStyleColor() );
		
		listView = (PullToRefreshSwipeMenuListView)this.findViewById(R.id.pull2listview);
		
		// Every row gets one identical swipe item, so the menu index passed to onMenuItemClick is
		// always 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(R.color.red);
				// set item width
				openItem.setWidth(DensityUtil.dip2px(MyCollectionListActivity.this, 90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

			}
		};
		
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					deleteArticle(position);
					break;
				}
			}
		});
		
		// Create an adapter for it
		adapter = new CommonArticleListAdapter(this, articles, imageLoader,null,null,null ,  "我的收藏" ,null,null, 0);
		
		listView.setAdapter(adapter);

		if( nightMode){
			listView.setBackgroundColor(getResources().getColor(R.color.night_bg));
			listView.setDivider(getResources().getDrawable(R.drawable.listview_divier_night));
			listView.setFooterBg(R.drawable.skin_article_list_item_selector_night);
		}else{
			listView.setBackgroundColor(getResources().getColor(R.color.white));
			listView.setDivider(getResources().getDrawable(R.drawable.listview_divier_day));
			listView.setFooterBg(R.drawable.skin_article_list_item_selector_day);
		}

		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until there may be another page: more than 8 cached rows, or a
		// fetched page of at least 20.
		listView.setPullLoadEnable(false);
		
		listView.setXListViewListener(new com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 调用刷新,去取最新数据
				requestArticles(U_MY_COLLECTION_URL, 1, listView, adapter);

			}
			@Override
			public void onLoadMore() {
				// 加载下一页
				requestArticles(U_MY_COLLECTION_URL, collections.getCount() + 1, listView, adapter);
			}
		});
	}
	
	/**
	 * Deletion is optimistic: the session marks the id as removed and the server call is sent, and
	 * then the row is dropped from both lists at once. The callback only confirms the removal in
	 * the session, or logs out on an expired login. A network error does nothing, so the row stays
	 * gone locally.
	 */
	private void deleteArticle(int position) {
		String sid = PrefsManager.getInstance(this.app).getString("sid");
		Map<String, String> params = new HashMap<String, String>();
		// Read before the removals below, because they shift positions.
		final String articleId = articles.get(position).getId() + "";
		params.put("id", articleId);
		params.put("sid", sid);
		params.put("dosubmit", "1");
		
		UserSession.getInstance(this.app).removeCollection(articleId);
		CollectionApi.remove(params, new StringCallback() {
			
			@Override
			public void onError(Call request, Exception e , int id) {
				
			}

			@Override
			public void onResponse(String response, int id) {
				if (JsonParser.isSuccess(response)) {
					UserSession.getInstance(MyCollectionListActivity.this.app).confirmRemoved(articleId);
				} else if (JsonParser.isLoginExpired(response)) {
					MyCollectionListActivity.this.app.logout();
				}
				
			}
		});
		// The same position is used for both lists, which relies on them holding the same rows in
		// the same order.
		articles.remove(position);
		collections.getArticles().remove(position);
		adapter.notifyDataSetChanged();
	}
			
	/**
	 * 加载数据
	 */
	private void loadData()
	{
		setTopBar(R.string.top_bar_title_collection, false, -1, -1, -1,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onExit();
					}
				}, null);
		
		//缓存的数据
		String cacheKey = AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode());
		collections = (Collections)AppCache.getInstance().get(cacheKey);

		if( collections != null && collections.getArticles() != null && collections.getArticles().size() > 0) {
			articles.addAll( collections.getArticles());
			// More than 8 cached rows suggests further pages, so load-more is enabled.
			if( articles.size()>8 ) listView.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
		}

		// From here on, `collections` and its article list are never null.
		if ( collections == null ) {
			collections = new Collections();
			collections.setArticles( new ArrayList<Article>()); 
		}

		// The network is used only when nothing is cached or the cache has expired; otherwise the
		// cached rows are shown as they are.
		if( collections.getArticles().size() == 0 || collections.isExpired() ){
			// When offline, the empty tip appears only if no cached rows were shown, but the
			// network toast appears either way.
			if( !NetworkUtil.isConnected(this) ){
				if( articles == null || articles.size() == 0){
					showEmptyTip();
				}
				showToast( getString(R.string.msg_check_network));
			}else{
				requestArticles( U_MY_COLLECTION_URL, 1, listView, adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The if has no braces, so only the StatService call depends on it; stats are resumed only
		// when the WRITE_SETTINGS check returns false.
		if( !PermissionUtil.checkPermission(this, Manifest.permission.WRITE_SETTINGS) )
		StatService.onResume(this);
		
		refreshCollections();
	}
	
	// 在页面onResume时，判断收藏数据有没有变化，有的话刷新
	private void refreshCollections() {
		String cacheKey = AppConfig.CACHE_KEY_PREFIX
				+ String.valueOf(Collections.class.getName().hashCode());
		Collections cacheOne = (Collections) AppCache.getInstance().get(cacheKey);
		// Only a change in count triggers a copy; a cache entry with the same number of different
		// articles is ignored. For example, 4 cached against 3 shown replaces all 3 with the 4.
		if( cacheOne != null && cacheOne.getArticles() != null && cacheOne.getArticles().size() != collections.getArticles().size() ){
			collections.getArticles().clear();
			collections.getArticles().addAll(cacheOne.getArticles());
			articles.clear();
			articles.addAll(collections.getArticles());
			adapter.notifyDataSetChanged();
			
			if (articles == null || articles.size() == 0) {
                showEmptyTip();
			} else {
				hideEmptyTip();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if( !PermissionUtil.checkPermission(this, Manifest.permission.WRITE_SETTINGS) )
		StatService.onPause(this);
	}
	
	@Override
	protected void onExit()
	{
	    finish();
	}
	
	/**
	 * 请求文章列表数据
	 * 
	 * @param url
	 * @param page
	 */
	private void requestArticles(String url, final int page, final PullToRefreshSwipeMenuListView listView, final BaseAdapter adapter) {
		// An empty URL fails at once and stops both refresh indicators.
		if (url.isEmpty()) {
			ToastUtil.show(this, getString(R.string.data_load_fail));
			stopRefresh(listView);
			return;
		} else if (isLoading){
			ToastUtil.show(this,getString(R.string.msg_loading_data));
			return;
		}

		String tUrl = url;
		// For example, page 2 becomes "?page=2" on a URL without a query string, or "&page=2" when
		// one already exists.
		if( !tUrl.contains("?") ){
			tUrl += "?page=" + page;
		}else{
			tUrl += "&page=" + page;
		}
		hideEmptyTip();

		// When offline, the indicators stop and a dialog appears. The empty tip is shown again
		// only if there are no rows.
		if( !NetworkUtil.isConnected(this) ){
			stopRefresh(listView);
			showMessageDialog(R.string.dialog_error_no_network,null);
			if( articles == null || articles.size() == 0){
				showEmptyTip();
			}else{
				hideEmptyTip();
			}
			return ;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		String sid = PrefsManager.getInstance(this).getString("sid");
		parameters.put("sid", sid);
		parameters.put("dosubmit", "1");
		HttpHelper.get(tUrl,"getMyCollections", parameters,new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				// On an expired login the login screen opens and this activity finishes, without
				// touching the list or the cache.
				if(JsonParser.isLoginExpired(response)) {
					Intent intent = new Intent(MyCollectionListActivity.this, LoginManage.class);
					startActivity(intent);
					MyCollectionListActivity.this.finish();
				} else {
					List<Article> list = JsonParser.parseArticles(response, MenuType.DEFAULT, page, MyCollectionListActivity.this);
					onArticlesLoaded(list,page,listView,adapter);

					String cacheKey = AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode());
					// Written after onArticlesLoaded, so the cached holder already includes the
					// new page and count.
					AppCache.getInstance().put(collections, cacheKey);
				}
			}
			@Override
			public void onError(Call request, Exception e , int id) {
				// On an error, existing rows are kept; the empty tip appears only when the list is
				// empty.
				closeProgressDialog();
				if( articles == null || articles.size() == 0){
					showEmptyTip();
				}
			}
			@Override
			public void onBefore(Request request, int id) {
				isLoading = true;
				if( articles == null || articles.size() == 0){
					// The progress dialog is shown only on an empty list, so a pull over existing
					// rows shows just the list's own indicator.
					showLoading(R.string.msg_loading_data,20,null);
				}
				reloadButton.setVisibility(View.GONE);
			}
			@Override
			public void onAfter(int id) {
				// Ends the state set in onBefore: the dialog closes, the loading flag clears and
				// both indicators stop.
				closeProgressDialog();
				isLoading = false;
				stopRefresh(listView);
			}
		});
	}

	private void stopRefresh(final PullToRefreshSwipeMenuListView listView){
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void showEmptyTip(){
		tipLayout.setVisibility( View.VISIBLE );
		tipView.setText(getResources().getString(R.string.no_collection));
	}
	private void hideEmptyTip(){
		tipLayout.setVisibility(View.GONE);
	}

	/**
	 * 列表数据加载完成
	 * 
	 * @param list
	 */
	private void onArticlesLoaded(List<Article> list,int page,final PullToRefreshSwipeMenuListView listView, final BaseAdapter adapter)
	{
		if (list != null && list.size() > 0)
		{
			reloadButton.setVisibility(View.GONE);
			
			// The page that just loaded becomes the count that onLoadMore adds to, and the
			// timestamp restarts the expiry used by loadData.
			collections.setCount( page );
			collections.refreshTimestamp();
            
            // Page 1 replaces the holder's list with the parsed list and clears the shown rows;
            // later pages append to both. For example, page 1 with 20 rows and then page 2 with 7
            // rows gives 27 rows, and load-more turns off because 7 < 20.
            if( collections.getArticles() != null && page != 1 ) 
                collections.getArticles().addAll(list); 
            else {
                collections.setArticles( (ArrayList<Article>) list); 
				articles.clear();
            }
			
			articles.addAll(list);
            listView.setPullLoadEnable(true);
            listView.setRefreshTime( ToastUtil.formatTime(System.currentTimeMillis()) );
            adapter.notifyDataSetChanged();
			
			// A page shorter than 20 is treated as the last one.
			if (list.size() < 20)
				listView.setPullLoadEnable(false);
		}else{
			// 无收藏内容
			if( articles == null || articles.size() == 0){
				showEmptyTip();
			} else{
				ToastUtil.show(this, "暂无收藏文章");
			}
			listView.setPullLoadEnable(false);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.click_reload:
			requestArticles( U_MY_COLLECTION_URL, 1, listView, adapter);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The title is recoloured to the read colour at once, before the article opens.
		TextView titleView = (TextView) view.findViewById(R.id.titleView);
		if (titleView != null)
		{
			if (nightMode)
				titleView.setTextColor(getResources().getColor(
						R.color.night_tx_read));
			else
				titleView.setTextColor(getResources().getColor(
						R.color.news_desc_color));
		}

		// position 0 is the list header
		if( position - 1 >= 0 ){
			// List position p maps to articles index p - 1; for example, tapping position 3 opens
			// articles[2].
			Article article = articles.get(position - 1);
			ArticleRouter.open(this,article,null,null,-1);
	
			article.setRead(true);
	
			// Read state is stored in ChannelDataManager only when not already recorded, with the
			// article's category id.
			if (!ChannelDataManager.getInstance(this.app).isRead(article.getId()))
				ChannelDataManager.getInstance(this.app).markRead(article.getId(), 1, article.getCategoryId());
		}
	}

	@Override
	protected void onDestroy()
	{
		// Saves the holder, including deletions and loaded pages, so the next opening of this
		// screen starts from it.
		String cacheKey = AppConfig.CACHE_KEY_PREFIX + String.valueOf(Collections.class.getName().hashCode());
		AppCache.getInstance().put(collections, cacheKey);
		
		super.onDestroy();
	}
}
