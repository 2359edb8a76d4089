/*
 * Lists the articles the user has commented on, with the same cache-first pull-to-refresh flow as
 * the collection list but without swipe actions. Cached `comments` rows are shown on create, and
 * page 1 is fetched only when the cache is empty or expired. requestComments sends an encrypted
 * userauth parameter built from a timestamp and the stored sid, and it hands parsed rows to
 * onCommentsLoaded, which keeps the holder and the adapter's `articles` list in step and caches
 * the holder. When a row is tapped, album and live rows are rebuilt as their own item types before
 * ArticleRouter opens them.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Comments;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.MyCommentedArticle;
import com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CommentListAdapter;
import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.ChannelDataManager;
import unnamed.AppConfig;
import unnamed.CryptoUtil;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.ArticleRouter;
import okhttp3.Call;
import okhttp3.Request;
import unnamed.NetworkUtil;

public class MyCommentsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Base endpoint with no query string; requestComments appends the page number to it.
	 */
	private static final String U_MY_COMMENTS_URL = "https://api.newspaper.example/user/MyPosts";

	private PullToRefreshSwipeMenuListView listView;
	/** 列表数据 */
	private ArrayList<Article> articles = new ArrayList<Article>();
	/** listView Adapter */
	private CommentListAdapter adapter;

	private boolean nightMode;

	private ImageView reloadButton;

	/**
	 * Cached holder with its own article list, page count and timestamp; it is kept in step with
	 * `articles` but is a separate list.
	 */
	private Comments comments;
	private LinearLayout tipLayout;
	private TextView tipView;
	/**
	 * True from onBefore to onAfter of a request; it blocks overlapping requests.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_mycomments_list);

		initViews();
		loadData();
	}

	@SuppressLint("NewApi") 
	private void initViews()
	{
		nightMode = app.isNightStyle();

		reloadButton = (ImageView)this.findViewById(R.id.click_reload);
		tipLayout = (LinearLayout) findViewById(R.id.tip_comment);
		tipView = (TextView) findViewById(R.id.tipView);
		reloadButton.setOnClickListener(this);

		findViewById(R.id.nightView).getBackground().setAlpha( app.getNightStyleColor() );

		listView = (PullToRefreshSwipeMenuListView)this.findViewById(R.id.pull2listview);
		
		// Create an adapter for it
		adapter = new CommentListAdapter(this, articles);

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
		// Enabled later by more than 8 cached rows or by a fetched page of at least 20.
		listView.setPullLoadEnable(false);

		listView.setXListViewListener(new com.qualaza.epaper.widget.swipemenulistview.PullToRefreshSwipeMenuListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 调用刷新,去取最新数据
				requestComments(U_MY_COMMENTS_URL, 1, listView, adapter);

			}

			@Override
			public void onLoadMore() {
				// 加载下一页
				requestComments(U_MY_COMMENTS_URL ,comments.getCount() + 1 , listView , adapter);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData()
	{
		setTopBar( R.string.top_bar_title_comments, false , -1 , -1 , -1 ,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onExit();
					}
				},null);

		//缓存的数据
		String cacheKey = AppConfig.CACHE_KEY_PREFIX + String.valueOf(Comments.class.getName().hashCode());
		comments = (Comments)AppCache.getInstance().get(cacheKey);

		if( comments != null && comments.getArticles() != null && comments.getArticles().size() > 0) {
			articles.addAll( comments.getArticles());
			// More than 8 cached rows means there may be more pages, so load-more is enabled.
			if( articles.size()>8 ) listView.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
		}

		// Guarantees a non-null holder and list for the rest of the activity.
		if ( comments == null ) {
			comments = new Comments();
			comments.setArticles( new ArrayList<Article>());
		}

		// Only an empty or expired cache triggers a network fetch.
		if( comments.getArticles().size() == 0 || comments.isExpired() ){
			if( !NetworkUtil.isConnected(this) ){
				if( articles == null || articles.size() == 0){
					showEmptyTip();
				}
				showToast( getString(R.string.msg_check_network));
			}else{
				requestComments(U_MY_COMMENTS_URL, 1, listView, adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs before the stats call. Unlike a load, it never changes the empty tip.
		refreshComments();
		// No braces: only the StatService call depends on the check, and it runs when the
		// WRITE_SETTINGS check returns false.
		if( !PermissionUtil.checkPermission(this, Manifest.permission.WRITE_SETTINGS) )
		StatService.onResume(this);
	}

	private void refreshComments() {
		String cacheKey = AppConfig.CACHE_KEY_PREFIX
				+ String.valueOf(Comments.class.getName().hashCode());
		Comments cacheOne = (Comments) AppCache.getInstance().get(cacheKey);
		// Only a size difference replaces the shown rows with the cached ones.
		if (cacheOne != null && cacheOne.getArticles() != null
				&& cacheOne.getArticles().size() != comments.getArticles().size()) {
			comments.getArticles().clear();
			comments.getArticles().addAll(cacheOne.getArticles());
			articles.clear();
			articles.addAll(comments.getArticles());
			adapter.notifyDataSetChanged();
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
	private void requestComments(String url,final int page, final PullToRefreshSwipeMenuListView listView, final BaseAdapter adapter) {
		if (url.isEmpty()) {
			ToastUtil.show(this, getString(R.string.data_load_fail));
			stopRefresh(listView);
			return;
		} else if (isLoading){
			ToastUtil.show(this,getString(R.string.msg_loading_data));
			return;
		}
		String tUrl = url;
		// For example, page 3 adds "?page=3", or "&page=3" if the URL already has a query.
		if( !tUrl.contains("?") ){
			tUrl += "?page=" + page;
		}else{
			tUrl += "&page=" + page;
		}
		hideEmptyTip();

		// When offline, no request is sent; the empty tip depends on whether any rows exist.
		if( !NetworkUtil.isConnected(this) ){
			stopRefresh(listView);
			showMessageDialog(R.string.dialog_error_no_network, null);
			if( articles == null || articles.size() == 0){
				showEmptyTip();
			}else{
				hideEmptyTip();
			}
			return ;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		// The JSON holding the timestamp and sid is encrypted by CryptoUtil into userauth. If any
		// step throws, the trace is printed and the request still goes out with whatever
		// parameters were added before the failure.
		JSONObject json = new JSONObject();
		try {
			json.put("ts", getTimestamp() );
			String sid = PrefsManager.getInstance(this).getString("sid");
			json.put("sid", sid);
			parameters.put("userauth", CryptoUtil.encrypt(json.toString(),this));
			parameters.put("dosubmit", "1");
			parameters.put("version", ToastUtil.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpHelper.get(tUrl,"getMyComments",parameters, new StringCallback(){
			@Override
			public void onResponse(String response, int id) {
				// Data is checked first. An expired login is considered only when there is no
				// data; it logs out but keeps this screen open. Any other response without data
				// turns load-more off.
				if (JsonParser.hasData(response)) {

					// Unlike the collection list, the page is not passed to the parser here.
					List<Article> list = JsonParser.parseArticles(response, MenuType.DEFAULT);
					onCommentsLoaded(list,page,listView,adapter);

					String cacheKey = AppConfig.CACHE_KEY_PREFIX + String.valueOf(Comments.class.getName().hashCode());
					// Stored after onCommentsLoaded has updated the holder's count and rows.
					AppCache.getInstance().put(comments, cacheKey);
				} else if (JsonParser.isLoginExpired(response)) {
					app.logout();
					if( articles == null || articles.size() == 0){
						showEmptyTip();
					}
				}else{
					if( articles == null || articles.size() == 0){
						showEmptyTip();
					}else{
						hideEmptyTip();
					}
					listView.setPullLoadEnable(false);
				}
			}
			@Override
			public void onError(Call request, Exception e ,int id) {
				closeProgressDialog();
				// Existing rows stay after an error; the tip is shown only for an empty list.
				if( articles == null || articles.size() == 0){
					showEmptyTip();
				}
			}
			@Override
			public void onBefore(Request request, int id) {
				isLoading = true;
				if( articles == null || articles.size() == 0){
					// The blocking dialog appears only when there is nothing on screen yet.
					showLoading(R.string.msg_loading_data, 20 , null);
				}
				reloadButton.setVisibility(View.GONE);
			}
			@Override
			public void onAfter(int id) {
				// Clears the loading flag and stops both indicators, ending the state set in
				// onBefore.
				closeProgressDialog();
				isLoading = false;
				stopRefresh(listView);
			}
		});
	}

	private void stopRefresh(final PullToRefreshSwipeMenuListView listView){
		this.listView.stopRefresh();
		this.listView.stopLoadMore();
	}

	private void showEmptyTip(){
		tipLayout.setVisibility( View.VISIBLE );
		tipView.setText(getResources().getString(R.string.no_comment));
	}
	private void hideEmptyTip(){
		tipLayout.setVisibility(View.GONE);
	}

	/**
	 * 列表数据加载完成
	 *
	 * @param list
	 */
	private void onCommentsLoaded(List<Article> list,int page,final PullToRefreshSwipeMenuListView listView, final BaseAdapter adapter)
	{
		if (list != null && list.size() > 0)
		{
			reloadButton.setVisibility(View.GONE);

			// Records this page for onLoadMore and restarts the cache expiry.
			comments.setCount( page );
			comments.refreshTimestamp();

			// Page 1 resets both lists to the new rows; any other page appends. For example, 20
			// rows and then 5 rows gives 25 rows, with load-more off after the short page.
			if( comments.getArticles() != null && page != 1 ) 
				comments.getArticles().addAll( list);
			else {
				comments.setArticles( (ArrayList<Article>) list); //重置
				articles.clear();
			}
            
			articles.addAll(list);
			
			listView.setPullLoadEnable(true);
			listView.setRefreshTime( ToastUtil.formatTime(System.currentTimeMillis()) );
			adapter.notifyDataSetChanged();
            
			// A page shorter than 20 is taken as the end of the list.
			if (list.size() < 20)
				listView.setPullLoadEnable(false);
		}else{
			// 无评论内容
			if( articles == null || articles.size() == 0){
				showEmptyTip();
			}  else {
                ToastUtil.show(this, "暂无评论");
			}
		    
			listView.setPullLoadEnable(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.click_reload:
				requestComments(U_MY_COMMENTS_URL , 1 , listView , adapter);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id)
	{
		// Marks the title in the read colour at once.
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
			// Position 0 is the header, so row index = position - 1.
			Article article = articles.get(position - 1);
			// getArticleType must not be null here, because equals is called on it.
			if (article.getArticleType().equals("album"))
			{
				// Album rows are rebuilt as an AlbumArticle; the fields are paired exactly as
				// written below, including the id into pubTime and the name into both sourceName
				// and subtitle.
				AlbumArticle album_article = new AlbumArticle();
				album_article.setThumbUrl(article.getThumbUrl());
				album_article.setUrl(article.getUrl());
				album_article.setArticleType(article.getArticleType());
				album_article.setPubTime(article.getId());
				album_article.setSourceName(article.getName());
				album_article.setSubtitle(article.getName());
				album_article.setSummary(article.getSummary());
				album_article.setCoverUrl(article.getCoverUrl());
				album_article.setSource(article.getSource());
				album_article.setCategoryId(article.getCategoryId());
				album_article.setViewCount(article.getViewCount());

				ArticleRouter.open(this, album_article,null,null,-1);
			}
			else if (article.getArticleType().equals("live"))
			{
				// Live rows must be MyCommentedArticle instances, or this cast throws. The comment
				// fields (counts, content, author) are carried into the LiveItem fields chosen
				// below.
				MyCommentedArticle c_article = (MyCommentedArticle) article;
				LiveItem item = new LiveItem();
				item.setId(c_article.getId());
				item.setName(c_article.getName());
				item.setThumbUrl(c_article.getThumbUrl());
				item.setStartTime(c_article.getStartTime());
				item.setPubTime(c_article.getPubTime());
				item.setCoverUrl(c_article.getCoverUrl());
				item.setCategoryId(c_article.getCategoryId());
				item.setViewCount(c_article.getViewCount());
				item.setStatus(c_article.getStatus());
				item.setArticleType(c_article.getArticleType());
				item.setAuthor(c_article.getAuthor());
				item.setUrl(c_article.getUrl());
				item.setShareUrl(c_article.getShareUrl());
				item.setSortOrder(c_article.getCommentCount());
				item.setLiveType(c_article.getReplyCount());
				item.setCount(c_article.getSupportCount());
				item.setTitle(c_article.getCommentContent());
				item.setImageUrl(c_article.getCommentAuthor());
				ArticleRouter.open(this, item, null, null, -1);
			}
			else
				ArticleRouter.open(this,article,null,null,-1);

			// Set whichever branch opened the row, so all three types are marked read.
			article.setRead(true);

			// Stores the read state only once per article id.
			if (!ChannelDataManager.getInstance(this.app).isRead(article.getId()))
				ChannelDataManager.getInstance(this.app).markRead(article.getId(), 1, article.getCategoryId());
		}
	}

	@Override
	protected void onDestroy()
	{
		String cacheKey = AppConfig.CACHE_KEY_PREFIX + String.valueOf(Comments.class.getName().hashCode());
		// Saves the holder so that the next opening starts from the loaded pages.
		AppCache.getInstance().put( comments , cacheKey);
		super.onDestroy();
	}
}
