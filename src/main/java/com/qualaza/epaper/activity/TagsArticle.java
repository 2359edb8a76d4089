/*
 * Shows the articles for one tag in a pull-to-refresh list. The tag comes from the launching
 * intent or from saved state. displayData(String) first shows a cached copy of the list from a
 * file, then calls searchNews for page 1 when no usable cache exists or the cached list reports it
 * needs updating. searchNews fetches one page at a time; each result goes through
 * displayData(List, int, String), which either replaces the list (page 1) or appends to it, and
 * only page 1 is written back to the cache. Pull-to-refresh requests page 1 again, load-more
 * requests page + 1, and isLoading blocks a second request while one is still pending.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.ArticleType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.TagsArticleList;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.qualaza.epaper.widget.PullToRefreshListView.MyListViewListener;

import java.net.URLEncoder;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;

public class TagsArticle extends BaseActivity implements OnClickListener,OnItemClickListener,MyListViewListener{
	
	// 异步加载图片设置
	private DisplayImageOptions options;
	
	/**
	 * Key for both the request URL and the cache file name, so each tag has its own cache.
	 */
	private String tag;
	private TagsArticleList tagsArticleList;
	
	private PullToRefreshListView listView;
	private List<Article> articleList;
	private MyAdapter adapter;
	private boolean isLoading;
	/**
	 * Last page successfully shown; onLoadMore asks for the page after it.
	 */
	private int page = 1;
	private ImageButton backBt;
	private LinearLayout nightLayout;
	/**
	 * Layout size applied to the banner in the first list row.
	 */
	private LayoutParams mParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_article);
		//头部横幅高度按屏幕宽度的210/640计算
		int screenWidth = Device.getDisplayWidth(this);
		// The multiply runs before the integer divide, so little is lost to truncation: a
		// 1080-pixel-wide screen gives 1080*210/640 = 354.
		int bannerheight = screenWidth*210/640;
		mParams = new LayoutParams(LayoutParams.MATCH_PARENT,bannerheight);
		// init must run before displayData, which uses listView.
		init();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_thumb_small).resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
		Bundle bundle = this.getIntent().getExtras();
		if(null!=bundle){
			tag = bundle.getString("tag");
		}
		
		// A saved tag takes precedence over the intent extra when the activity is recreated.
		if (savedInstanceState != null) {
			tag = savedInstanceState.getString("tag");
		}
		
		displayData(tag);
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("tag", tag);
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	// 得到保存的数据
	public void onRestoreInstanceState(Bundle savedInstanceState){
		tag = savedInstanceState.getString("tag");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void init() {
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Dims the overlay by the application's night-mode alpha.
		nightLayout.getBackground().setAlpha(
		((MyApplication)getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Enabled here; displayData turns it off once a short or empty page arrives.
		listView.setPullLoadMoreEnable(true);
		listView.setOnItemClickListener(this);
		listView.setMyListViewListener(this);
	}

	private void searchNews(final String text, final int page) {
		// isLoading is set in onStart and cleared in onFinish, so a refresh or load-more during a
		// pending request only shows a message.
		if (isLoading) {
			showMsg("数据加载中，请稍候");
		} else {
			// The tag is URL-encoded because it may hold spaces or non-ASCII text.
			String url = "http://news-api.example/search/listByTag"
					+ "?tag=" + URLEncoder.encode(text) + "&page=" + page;
			
			HttpClient.get(url, null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							isLoading = true;
						}

						@Override
						public void onSuccess(String content) {
							// An empty body on page 1 counts as a failure, while on a later page
							// it means the list has ended, so load-more is switched off.
							if (null != content && content.length() > 0) {
								List<Article> list = JsonUtil
										.getNewsSearchList(content, null);
								displayData(
										list,
										page,
										PublicFunction
												.getLastUpdateTimeStr(System
														.currentTimeMillis()));
								// Only the first page is cached, so the file always mirrors the
								// top of the list.
								if (page == 1) {
									saveData(list);
								}
							} else {
								if (page == 1) {
									showMsg("加载失败");
								} else {
									listView.setPullLoadMoreEnable(false);
									showMsg("没有更多数据");
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							showMsg("加载失败");
						}

						@Override
						public void onFinish() {
							// Runs after success or failure, so both the refresh and load-more
							// indicators stop either way.
							isLoading = false;
							stopLoad();
							super.onFinish();
						}

					});
		}
	}

	private void displayData(String tag) {
		boolean updateFlag = false;
		// Must match the path built in saveData, or cached data would never be found.
		String categoryCacheFile = TagsArticleList.CACHE_PATH + "tagsArticleList" + "_" + tag;
		if (FileIOUtil.fileISExists(categoryCacheFile)) {
			tagsArticleList = (TagsArticleList) FileIOUtil
					.readObjectFromFile(categoryCacheFile);
			if (null != tagsArticleList
					&& tagsArticleList.getArticleList() != null
					&& tagsArticleList.getArticleList().size() > 0) {
				// Cached articles are shown at once, and a network reload follows only if the
				// cache says it is out of date.
				updateFlag = tagsArticleList.dataNeed2Update();
				displayData(tagsArticleList.getArticleList(), 1,
						tagsArticleList.getLastUpdateTimeStr());
			} else {
				// A cache file that is unreadable or holds no articles is treated like no cache at
				// all.
				updateFlag = true;
			}
		} else {
			updateFlag = true;
		}
		if (updateFlag) {
			searchNews(tag, 1);
		}
	}

	   /**
	    *数据保存到文件中
	    */
	private void saveData(List<Article> articleList) {

		if (articleList != null) {
			// Reuses the object read from the cache when there is one; otherwise a fresh one is
			// created.
			if (null == tagsArticleList) {
				tagsArticleList = new TagsArticleList();
			}
			tagsArticleList.setArticleList(articleList);
			tagsArticleList.setDataUpdated();
			tagsArticleList.setTag(tag);
			String cacheFile = TagsArticleList.CACHE_PATH + "tagsArticleList"
					+ "_" + tag;
			FileIOUtil.saveObject2File(tagsArticleList, cacheFile);
		}
	}
	
	/**
	 * 显示数据
	 * @param articleList
	 * @param page
	 * @param lastUpdateTime
	 */
	private void displayData(List<Article> articleList, int page,
			String lastUpdateTime) {

		if (articleList != null && articleList.size() > 0) {

			// Updated only for a non-empty page, so after an empty load-more the next attempt asks
			// for the same page number again.
			this.page = page;

			// Page 1 replaces the list and installs a new adapter, which also drops any pages
			// appended earlier; later pages are appended to the shared list in place.
			if (this.articleList == null || page == 1) {
				this.articleList = articleList;
				adapter = new MyAdapter();
				listView.setAdapter(adapter);
				listView.setPullLoadMoreEnable(true);
				listView.setRefreshTime(lastUpdateTime);
			} else {
				this.articleList.addAll(articleList);
				adapter.notifyDataSetChanged();
			}

			// 如果返回的数据不足20条，则认为是最后一页，不用上拉刷新
			if (articleList.size() < 20) {
				listView.setPullLoadMoreEnable(false);
			}

		} else {
			// Also reached when the cache path calls this with an empty list, though that path
			// filters empty lists first.
			listView.setPullLoadMoreEnable(false);

			if (page == 1) {
				showMsg("加载失败");
			} else {
				showMsg("没有更多数据");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backBt:
			finish();
			break;
		default:
			break;
		}
	}

	// listview的item的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions are one ahead of articleList indexes, so the row at position 1 shows
		// article 0.
		Article article = articleList.get(position - 1);

		if (article.getType() == ArticleType.TEXT) {
			// The statistics label joins the news date, category and title.
			StatService.onEvent(this, "readArticle","("+article.getNewsDate()+")("+article.getCategoryName()+")"+article.getTitle());
			Intent intent = new Intent(this, Content.class);
			intent.putExtra("article", article);
			intent.putExtra("categoryName", article.getCategoryName());
			intent.putExtra("allowPullToLoadArticle", false);
			this.startActivity(intent);

		} else if (article.getType() == ArticleType.PHOTO) {
			StatService.onEvent(this, "readArticle","("+article.getNewsDate()+")("+article.getCategoryName()+")"+article.getTitle());
			Intent intent = new Intent(this, Photo.class);
			// PHOTO articles are passed as PhotoArticle, so the cast relies on the type matching
			// the object's class.
			intent.putExtra("photoArticle",(PhotoArticle)(article));
			intent.putExtra("newsDate", article.getNewsDate());
			this.startActivity(intent);
		} else if (article.getType() == ArticleType.LINK) {
			String link = article.getLinkUrl();
			// LINK articles with no URL do nothing when tapped.
			if (null != link && link.length() > 0) {
				Intent intent = new Intent(this, WebLink.class);
				intent.putExtra("link", link);
				this.startActivity(intent);
			}
		}
	}

	// listview刷新数据
	@Override
	public void onRefresh() {
		searchNews(tag, 1);
	}

	@Override
	public void onLoadMore() {
		// If this fails, page is unchanged and the next pull retries the same page.
		searchNews(tag, page + 1);
	}

	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	// 设置时间
	@Override
	public void setUpdateTime() {
		// Uses the time stored with the cached list; before any cache is read or saved this does
		// nothing.
		if (tagsArticleList != null)
			listView.setRefreshTime(tagsArticleList.getLastUpdateTimeStr());
	}

	// listview适配器
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's articleList directly, so appended pages appear after
			// notifyDataSetChanged.
			return articleList != null ? articleList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// Rows are recycled, so each child view is looked up once and kept in a ViewHolder
			// stored as the view's tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(TagsArticle.this).inflate(
						R.layout.tag_news_list_item, null);
				holder.bannerLayout = (FrameLayout) view.findViewById(R.id.bannerLayout);
				holder.titleView = (TextView) view.findViewById(R.id.titleView);
				holder.photoView = (ImageView) view.findViewById(R.id.photoView);
				holder.photoLayout = (LinearLayout) view
						.findViewById(R.id.photoLayout);
				holder.descView = (TextView) view.findViewById(R.id.descView);
				holder.publishTimeView = (TextView) view
						.findViewById(R.id.publishTimeView);
				holder.tagView = (TextView) view.findViewById(R.id.tagView);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.titleView.setText(articleList.get(position).getTitle());
			holder.descView.setText(articleList.get(position).getDesc());
			String date = articleList.get(position).getPublishTime();
			// Falls back to the news date when there is no publish time; otherwise the first five
			// characters are dropped, so "YYYY-MM-DD hh:mm" becomes "MM-DD hh:mm".
			if (TextUtils.isEmpty(date)) {
				date = articleList.get(position).getNewsDate();
			}else{
				date = date.substring(5);
			}
			
			holder.publishTimeView.setText(date);
			// Only the first row shows the banner with the tag. Every other row hides it
			// explicitly, because a recycled view may still have it visible.
			if (position == 0) {
				holder.tagView.setText("#"+tag+"#");
				holder.bannerLayout.setLayoutParams(mParams);
				holder.bannerLayout.setVisibility(View.VISIBLE);
				// An empty listener makes the banner clickable, so taps on it are consumed and do
				// not start the row's item click.
				holder.bannerLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			}else{
				holder.bannerLayout.setVisibility(View.GONE);
			}
			
			String thumbUrl = articleList.get(position).getThumbUrl();
			// With a thumbnail the description gets one line beside the image; without one it gets
			// two lines.
			if (null != thumbUrl && thumbUrl.length() > 0) {
				holder.photoLayout.setVisibility(View.VISIBLE);
				holder.photoView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(thumbUrl, holder.photoView,
						options);
				holder.descView.setMaxLines(1);

			} else {
				holder.photoLayout.setVisibility(View.GONE);
				holder.photoView.setVisibility(View.GONE);
				holder.descView.setMaxLines(2);
			}

			return view;
		}

	}

	/**
	 * Holds the row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	static class ViewHolder {
		FrameLayout bannerLayout;
		TextView titleView;
		LinearLayout photoLayout;
		ImageView photoView;
		TextView descView;
		TextView publishTimeView;
		TextView tagView;
	}
}
