/*
 * Shows a pull-to-refresh list of articles for one column, taken from the Menu passed in the
 * intent, backed by a serialized cache file per column name. onCreate wires the list, then
 * displayCacheData shows any cached first page and fetches page 1 when the cache is missing or due
 * for an update. getDataFromServer builds the paged URL, caches page 1, marks read articles and
 * hands each page to displayData, which replaces the adapter for page 1 and appends later pages.
 * Tapping a row records its file name in the cached click list and opens a screen chosen by
 * article type.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.qualaza.epaper.object.ColumnArticleList;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.PhotoArticle;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.PullToRefreshListView;
import com.qualaza.epaper.widget.PullToRefreshListView.MyListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;

public class ColumnsNews extends BaseActivity implements OnClickListener,
		OnItemClickListener, MyListViewListener {

	private ImageButton backBt;
	private LinearLayout nightLayout;
	private PullToRefreshListView listView;
	private List<Article> articleList;
	private MyAdapter adapter;

	/**
	 * Last page actually shown; displayData sets it only when a non-empty list arrives, so a
	 * failed or empty load-more leaves it unchanged and onLoadMore retries the same next page.
	 */
	private int page = 1;
	/**
	 * Layout for the first-row banner, sized in onCreate from the screen width.
	 */
	private LayoutParams mParams;
	private DisplayImageOptions options;
	private Menu menu;
	/**
	 * True from a request's onStart until its onFinish; getDataFromServer refuses any new request
	 * while it is set, so refresh and load-more never overlap.
	 */
	private boolean isLoading;
	/**
	 * Cached column data shared by displayCacheData, saveData and saveRead; it stays null until a
	 * cache file is read or a page-1 response is saved.
	 */
	private ColumnArticleList columnArticleList;// 栏目内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_article);

		int screen = Device.getDisplayWidth(this);
		// The banner height keeps a 210:640 ratio to the screen width, e.g. 1080 px wide gives
		// 1080 * 210 / 640 = 354 after integer division.
		screen = screen * 210 / 640;
		mParams = new LayoutParams(LayoutParams.MATCH_PARENT, screen);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_thumb_small)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			menu = (Menu) extras.getSerializable("menu");
		}

		// 横竖屏切换时恢复数据
		if (savedInstanceState != null) {
			// After a rotation the saved menu replaces the one read from the intent extras.
			menu = (Menu) savedInstanceState.getSerializable("menu");
		}

		// Views must be bound before displayCacheData, because displayData writes to listView.
		init();

		displayCacheData();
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
		// Redraws rows on return so an article marked read in onItemClick shows its read colour.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	// 保存数据
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("menu", menu);
		super.onSaveInstanceState(outState);
	}

	// 恢复数据
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		menu = (Menu) savedInstanceState.getSerializable("menu");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void init() {
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Dims the night-mode overlay to the alpha kept by the application.
		nightLayout.getBackground().setAlpha(
				((MyApplication) getApplication()).getNightStyleAlpha());

		backBt = (ImageButton) findViewById(R.id.backBt);

		backBt.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setPullLoadMoreEnable(true);
		listView.setOnItemClickListener(this);
		listView.setMyListViewListener(this);
	}

	/**
	 * 设置文章的已读未读状态
	 * 
	 * @param articleList
	 */
	private void initReadStatus(List<Article> articleList) {
		// Nothing to mark when the list is empty or no clicked file names are cached.
		if (articleList == null || articleList.size() <= 0
				|| columnArticleList.getClicksArticle() == null
				|| columnArticleList.getClicksArticle().size() <= 0)
			return;

		int size = articleList.size();
		int clickSize = columnArticleList.getClicksArticle().size();
		// Each article whose file name appears in the cached click list gets its read flag set;
		// articles without a file name are skipped.
		for (int i = 0; i < size; i++) {
			String fileName = articleList.get(i).getFileName();
			if (TextUtils.isEmpty(fileName))
				continue;
			for (int j = 0; j < clickSize; j++) {
				if (fileName.equals(columnArticleList.getClicksArticle().get(j))) {
					articleList.get(i).setHasRead(true);
					break;
				}
			}
		}
	}

	/**
	 * 记录浏览的文章
	 * 
	 * @param articleFileName
	 */
	private void saveRead(String articleFileName) {

		// Adds the name only if absent, persists the whole cached column object, and keeps the
		// click list near 100 entries by dropping the oldest.
		if (articleFileName == null || articleFileName.length() == 0)
			return;
		List<String> clicksArticle = columnArticleList.getClicksArticle();
		boolean isAdd = false;
		if (clicksArticle != null) {
			boolean isExist = false;
			for (int i = 0, size = clicksArticle.size(); i < size; i++)
				if (articleFileName.equals(clicksArticle.get(i))) {
					isExist = true;
					break;
				}
			if (!isExist) {
				clicksArticle.add(articleFileName);
				isAdd = true;
			}
		} else {
			clicksArticle = new ArrayList<String>();
			clicksArticle.add(articleFileName);
			isAdd = true;
		}

		// A duplicate name leaves isAdd false, so nothing is written to disk.
		if (isAdd && clicksArticle != null && clicksArticle.size() > 0) {
			if (clicksArticle.size() > 100) {
				// With 100 names stored, adding a new one makes 101, so index 0, the oldest, is
				// removed and 100 remain.
				clicksArticle.remove(0);
			}
			columnArticleList.setClicksArticle(clicksArticle);
			// The path is CACHE_PATH + "column_" + menu name, the same file displayCacheData reads
			// and saveData writes.
			String savePath = new StringBuilder(
					ColumnArticleList.CACHE_PATH).append("column").append("_")
					.append(menu.getName()).toString();
			FileIOUtil.saveObject2File(columnArticleList, savePath);
		}

	}

	/**
	 * 显示缓存的栏目列表数据，若有必要则更新数据
	 */
	private void displayCacheData() {
		// Starts true so a missing, unreadable or empty cache always leads to a server fetch.
		boolean updateFlag = true;
		if (menu == null)
			return;
		String filePath = new StringBuilder(ColumnArticleList.CACHE_PATH)
				.append("column").append("_").append(menu.getName())
				.toString();
		if (FileIOUtil.fileISExists(filePath)) {
			columnArticleList = (ColumnArticleList) FileIOUtil
					.readObjectFromFile(filePath);

			if (columnArticleList != null
					&& columnArticleList.getArticleList() != null
					&& columnArticleList.getArticleList().size() > 0) {

				// 判断数据是否需要更新
				updateFlag = columnArticleList.dataNeed2Update();

				// 标记文章已读标志
				initReadStatus(columnArticleList.getArticleList());

				// 显示数据
				displayData(columnArticleList.getArticleList(), 1,
						columnArticleList.getLastUpdateTimeStr());
			}

		}

		// When the cached data is still current, only the cache is shown and no request is made.
		if (updateFlag) {
			getDataFromServer(1);
		}
	}

	/**
	 * 加载数据并显示
	 * 
	 * @param list
	 * @param page
	 */
	private void displayData(List<Article> list, int page,
			String lastUpdateTime) {

		// A non-empty list for page 1, or the first list shown, replaces the adapter; later pages
		// are appended to the current list.
		if (list != null && list.size() > 0) {
			this.page = page;
			if (articleList != null && page != 1) {
				articleList.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				articleList = list;
				adapter = new MyAdapter();
				listView.setAdapter(adapter);
				listView.setRefreshTime(lastUpdateTime);
				// 重置为可刷新加载更多模式
				listView.setPullLoadMoreEnable(true);
			}
			// 少于20条则认为没有更多，设置不可加载更多
			if (list.size() < 20) {
				listView.setPullLoadMoreEnable(false);
			}
		} else {
			listView.setPullLoadMoreEnable(false);
			// An empty result on page 1 is reported as a load failure, on later pages as the end
			// of the data.
			if (page == 1) {
				showMsg("加载失败");
			} else {
				showMsg("没有更多数据");
			}
		}
	}

	private void getDataFromServer(final int page) {
		// A column without a link has no data source, so no request is made.
		if (TextUtils.isEmpty(menu.getLink())) {
			showMsg("无相应的数据接口");
			return;
		}

		if (isLoading) {
			showMsg("数据加载中，请稍候");
			return;
		}

		// 设置URL参数
		String url = null;
		// The page number is joined with "&" when the link already has a query, e.g.
		// ".../list?cat=3" becomes ".../list?cat=3&page=2", otherwise with "?".
		if (menu.getLink().contains("?")) {
			url = new StringBuilder(menu.getLink()).append("&page=")
					.append(page).toString();
		} else
			url = new StringBuilder(menu.getLink()).append("?page=").append(page)
					.toString();
		// 获取数据
		HttpClient.get(url, null, new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
				isLoading = true;
			};

			@Override
			public void onSuccess(String response) {
				if (response != null && response.length() > 0) {
					List<Article> list = JsonUtil.getNewsSearchList(response, null);

					// Only page 1 is cached, so the cache file always holds the first page and
					// displayCacheData shows just that.
					if (page == 1)
						// 保存数据到缓存
						saveData(list);
					// 标记已读文章
					initReadStatus(list);

					// 显示数据
					displayData(list, page,
							PublicFunction.getLastUpdateTimeStr(System
									.currentTimeMillis()));
				} else {
					// An empty body on a later page means there is no more data, so load-more is
					// turned off.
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

			// Runs after both success and failure, clearing the busy flag and hiding both the
			// refresh and load-more indicators.
			public void onFinish() {
				isLoading = false;
				stopLoad();
				super.onFinish();
			};
		});

	}

	/**
	 * Creates the cache object if none was read, replaces its list, and renews its validity with
	 * setDataUpdated before writing it to the column's file.
	 */
	private void saveData(List<Article> data) {
		if (data != null) {
			if (columnArticleList == null)
				columnArticleList = new ColumnArticleList();
			// 更新数据的有效期

			columnArticleList.setArticleList(data);
			columnArticleList.setDataUpdated();
			String savePath = new StringBuilder(ColumnArticleList.CACHE_PATH)
					.append("column").append("_").append(menu.getName())
					.toString();
			FileIOUtil.saveObject2File(columnArticleList, savePath);
		}

	}

	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void showTagsArticle(String tag) {
		Intent intent = new Intent(this, TagsArticle.class);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads rows straight from articleList; getItem returns null, so click handling looks articles
	 * up by position instead.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are recycled through ViewHolder, so every field set below must also be reset
			// on each call.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ColumnsNews.this).inflate(
						R.layout.column_news_list_item, null);
				holder.bannerLayout = (FrameLayout) convertView
						.findViewById(R.id.bannerLayout);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.titleView);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.photoView);
				holder.photoLayout = (LinearLayout) convertView
						.findViewById(R.id.photoLayout);
				holder.descView = (TextView) convertView
						.findViewById(R.id.descView);
				holder.publishTimeView = (TextView) convertView
						.findViewById(R.id.publishTimeView);
				holder.columnNameView = (TextView) convertView
						.findViewById(R.id.tagView);
				holder.tagTextView = (TextView) convertView
						.findViewById(R.id.tagTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.descView.setText(articleList.get(position).getDesc());

			String publish = articleList.get(position).getPublishTime();
			if (TextUtils.isEmpty(publish))
				publish = articleList.get(position).getNewsDate();
			else
				publish = publish.substring(5);
			holder.publishTimeView.setText(publish);

			// 头部提示
			if (position != 0) {
				// Recycled rows may have come from row 0, so the banner is hidden explicitly.
				holder.bannerLayout.setVisibility(View.GONE);
			} else {
				holder.columnNameView.setText(menu.getName());
				holder.bannerLayout.setLayoutParams(mParams);
				holder.bannerLayout.setVisibility(View.VISIBLE);
				// Giving the banner a click listener makes it clickable, so taps on it reach this
				// empty handler and do not open the first article.
				holder.bannerLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}

			// ajust tag and title for tag textView
			StringBuilder strTag = new StringBuilder();
			String tags = articleList.get(position).getTag();
			if ((tags != null && tags.length() > 0)) {
				// Full-width commas are turned into ASCII ones and only the first tag is kept,
				// e.g. "sports，football" becomes "sports".
				if (tags.contains("，")) {
					tags = tags.replace("，", ",");
				}
				if (tags.contains(",")) {
					String[] s = tags.split(",");
					tags = s[0];
				}
			}
			final String tagText = tags;
			if ((tags != null && tags.length() > 0)) {
				holder.tagTextView.setText(tags);
				holder.tagTextView.setVisibility(View.VISIBLE);
				holder.tagTextView
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.article_tag_selector));
				holder.tagTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showTagsArticle(tagText);
					}
				});

				// The tag is drawn over the start of the title, so the title is padded with
				// ideographic spaces of about the tag's width.
				Paint paint = new Paint();
				paint.setTextSize(holder.tagTextView.getTextSize());
				float desW = paint.measureText(holder.tagTextView.getText()
						.toString());

				paint.setTextSize(holder.titleView.getTextSize());
				float oriW = paint.measureText("　");

				// Tag width over one space width at the title size is rounded to the nearest whole
				// number, then one extra space is added; e.g. 60 / 16 = 3.75, rounded to 4, gives
				// 5 spaces.
				int i = (int) ((desW / oriW) + 0.5);
				for (int i2 = 0; i2 < i + 1; i2++) {
					strTag.append("　");
				}
			} else {
				holder.tagTextView.setVisibility(View.GONE);
			}
			strTag.append(articleList.get(position).getTitle());
			holder.titleView.setText(strTag.toString());

			String colorStr = articleList.get(position).getTitleColor();
			if (colorStr != null && colorStr.length() > 0) {
				// A custom colour from the article is parsed here; the read-state check below can
				// still override it.
				holder.titleView.setTextColor(Color.parseColor(colorStr));
			} else {
				holder.titleView.setTextColor(getResources().getColor(
						R.color.news_title_color));
			}

			// Rows without a thumbnail hide both the image and its layout so the text spans the
			// row.
			String thumbUrl = articleList.get(position).getThumbUrl();
			if (thumbUrl != null && thumbUrl.length() > 0) {
				holder.photoLayout.setVisibility(View.VISIBLE);
				holder.photoView.setVisibility(View.VISIBLE);
				imageLoader
						.displayImage(thumbUrl, holder.photoView, options);
			} else {
				holder.photoLayout.setVisibility(View.GONE);
				holder.photoView.setVisibility(View.GONE);
			}

			// The read state sets the final title colour, except that unread rows keep a custom colour.
			if (articleList.get(position).isHasRead()) {
				holder.titleView.setTextColor(getResources().getColor(
						R.color.news_desc_color));
			} else if (colorStr == null || colorStr.length() == 0) {
				holder.titleView.setTextColor(getResources().getColor(
						R.color.news_title_color));
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		FrameLayout bannerLayout;
		TextView columnNameView;
		ImageView photoView;
		LinearLayout photoLayout;
		TextView titleView;
		TextView descView;
		TextView publishTimeView;
		TextView tagTextView;
	}

	@Override
	public void onRefresh() {
		// A refresh always reloads page 1, which also rewrites the cache and resets load-more.
		getDataFromServer(1);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last shown; page only advances once that page arrives
		// non-empty.
		int page = this.page + 1;
		getDataFromServer(page);
	}

	@Override
	public void setUpdateTime() {
		// Shows the cached data's last-update time when a cache object exists.
		if (columnArticleList != null)
			listView.setRefreshTime(columnArticleList.getLastUpdateTimeStr());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's position is one greater than the index in articleList, so row 1 maps to the
		// first article.
		Article article = articleList.get(position - 1);
		articleList.get(position - 1).setHasRead(true);

		// 记录已读文章
		String fileName = article.getFileName();
		if (fileName != null && fileName.length() > 0) {
			saveRead(fileName);
		}

		// Text and photo articles log a stats event with date, category and title before opening;
		// a link article opens only when it has a URL, and other types do nothing.
		if (article.getType() == ArticleType.TEXT) {
			StatService.onEvent(
					this,
					"readArticle",
					"(" + article.getNewsDate() + ")("
							+ article.getCategoryName() + ")"
							+ article.getTitle());
			Intent intent = new Intent(this, Content.class);
			intent.putExtra("article", article);
			intent.putExtra("categoryName", article.getCategoryName());
			intent.putExtra("allowPullToLoadArticle", false);
			startActivity(intent);
		} else if (article.getType() == ArticleType.PHOTO) {
			StatService.onEvent(
					this,
					"readArticle",
					"(" + article.getNewsDate() + ")("
							+ article.getCategoryName() + ")"
							+ article.getTitle());
			Intent intent = new Intent(this, Photo.class);
			// The photo screen needs a PhotoArticle, so photo-type articles must be instances of
			// that class.
			intent.putExtra("photoArticle", (PhotoArticle) article);
			intent.putExtra("newsDate", article.getNewsDate());
			startActivity(intent);
		} else if (article.getType() == ArticleType.LINK) {
			String link = article.getLinkUrl();
			if (link != null && link.length() > 0) {
				Intent intent = new Intent(this, WebLink.class);
				intent.putExtra("link", link);
				startActivity(intent);
			}
		}
	}

}
