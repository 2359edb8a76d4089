/*
 * Shows one author's articles as a paged list with pull-to-refresh and pull-to-load-more. onCreate
 * takes the author from the intent extras or saved state and requests page 1. searchNews fetches a
 * page asynchronously, and displayData either replaces the list (page 1) or appends to it. The
 * page number and article list are shared by the HTTP callbacks, the pull listeners and the
 * adapter. Load-more asks for page + 1 and is switched off once a page returns fewer than 20
 * articles or none. Tapping a row opens the article in Content with pulling to other articles
 * disabled.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Article;
import unnamed.HttpClient;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.widget.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.List;

/**
 *  该活动用于显示某作者的所有文章列表
 */
public class AuthorsArticle extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshListView.MyListViewListener{

	private ImageButton  backBt;        //返回按钮
	private TextView    title;			//标题	
	private PullToRefreshListView    listView;
	/**
	 * Null until the first non-empty page arrives; onStart uses that to decide whether to show the
	 * blocking progress dialog.
	 */
	private List<Article>  articleList;
	private LinearLayout   nightLayout;
	
	private MyAdapter  adapter;
	/**
	 * The last page that returned articles. It advances only in displayData when a page is
	 * non-empty, so an empty or failed load-more is retried with the same next number.
	 */
	private int   page = 1;             //页码
	private String  author;             //作者
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authors_article);
		
		//取出参数
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			author = bundle.getString("author");
		}
		init();
		// When the screen is recreated, the author saved by onSaveInstanceState is the one
		// searched.
		if(savedInstanceState != null){
			author = savedInstanceState.getString("author");
		}
		searchNews(author,1);
	}
	
	
	@Override
	protected void onPause() {
		//统计数据收集用
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		//统计数据收集用
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * 保存activity的状态，使其在后台运行时的数据
     */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the author across recreation; onCreate and onRestoreInstanceState read it back.
		savedInstanceState.putString("author", author);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * 重置activity的状态
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		author =  savedInstanceState.getString("author");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		nightLayout = (LinearLayout)findViewById(R.id.nightLayout);
		nightLayout.getBackground().setAlpha(((MyApplication)getApplication()).getNightStyleAlpha());
		backBt = (ImageButton)findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(author);	
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setPullLoadMoreEnable(true);
		listView.setOnItemClickListener(this);
		listView.setMyListViewListener(this);
		
	}
	
	/**
	 * 按作者搜索文章
	 * @param searchStr 作者
	 * @param page      要加载的页码
	 */
	private void searchNews(final String searchStr,final int page){
		String url = "http://api.example/search/author?name="+ URLEncoder.encode(searchStr)+"&page="+page;
		
		HttpClient.get(url,null,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();			
				//这里显示一个进度对话框
				if(AuthorsArticle.this.articleList == null){
					showProgressDialog("正在加载数据，请稍候...");
				}
			}

			@Override
			public void onSuccess(String response) {
				if(response != null && response.length() > 0){
					displayData(response,page);
				}else{
					showMsg("加载失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showMsg("加载失败");
			}

			@Override
			public void onFinish() {
				closeProgressDialog();
				stopLoad();
				super.onFinish();
			}
		});
	}
	
	/**
	 * @param response  请求返回的内容
	 * @param page      要显示的页面
	 */
	private void displayData(String response,int page){
		List<Article> list = JsonUtil.getNewsSearchList(response,author);
		
		if(list != null && list.size()>0){
			/*数据超过 一页时的处理*/
			this.page = page;
			// Page 1 always rebuilds the list and adapter, so a refresh drops earlier pages; other
			// pages append. For example, page 2 with 20 items appends and keeps load-more on,
			// while page 3 with 7 items appends and then turns it off.
			if(articleList != null && page != 1){
				articleList.addAll(list);
				adapter.notifyDataSetChanged();
			}else{
				articleList = list;
				adapter = new MyAdapter();
				listView.setAdapter(adapter);
				listView.setPullLoadMoreEnable(true);
			}
			/*数据不足  20条时的处理*/
			if(list.size()<20){
				listView.setPullLoadMoreEnable(false);
			}
		}else{
			// A null or empty result stops load-more and leaves the page number unchanged.
			listView.setPullLoadMoreEnable(false);
			showMsg("没有更多数据");
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//返回  按钮
		case R.id.backBt:
			finish();
			break;
	
		default:
			break;
		}
	}

	/**
	 * Row positions are one above article indexes, so position 1 is articleList element 0. The
	 * whole article is passed in the intent along with its category name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		//跳转到content activity
		Article article = articleList.get(position - 1);
		//统计数据收集用
		StatService.onEvent(this,"readArticle","(" + article.getNewsDate() + ")(" + article.getCategoryName() + ")" + article.getTitle());
		Intent intent = new Intent(this, Content.class);
		intent.putExtra("article", article);
		intent.putExtra("categoryName", article.getCategoryName());
		intent.putExtra("allowPullToLoadArticle", false);   //禁止上拉、下拉加载其他文章
		startActivity(intent);
	}

	
	@Override
	public void onRefresh() {
		//刷新第一页
		searchNews(author,1);
	}

	/**
	 * Requests the page after the last one that returned data.
	 */
	@Override
	public void onLoadMore() {
		//加载下一页
		searchNews(author,page+1);
	}

	@Override
	public void setUpdateTime() {
		
	}

	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return articleList != null?articleList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns nothing; clicks and getView read articleList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Rows are recycled. A view is inflated, and its text views are cached in a ViewHolder
			// tag, only when there is none to reuse.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(AuthorsArticle.this).inflate(
						R.layout.search_list_item, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.newsDate = (TextView) view.findViewById(R.id.newsDate);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(articleList.get(position).getTitle());
			holder.newsDate.setText(articleList.get(position).getNewsDate());
			return view;
		}

	}

	/*
	 * listview 每个条目中的控件
	 */
	static class ViewHolder {
		TextView title;// 文章标题
		TextView newsDate;// 发布日期
	}

}
