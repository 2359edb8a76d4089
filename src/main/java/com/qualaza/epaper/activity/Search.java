/*
 * Runs a keyword search against a news endpoint and shows the paged results in a pull-to-refresh
 * list. A keyword comes from the edit box's editor action, from an intent extra or from saved
 * state, and every path goes through searchNews. searchNews rejects empty input and overlapping
 * requests, then fetches one page asynchronously. displayData replaces the list on page 1 or
 * appends later pages, and turns load-more off once a page returns fewer than 20 items. Refresh
 * re-runs page 1, load-more asks for the next page, and tapping a row opens the article in
 * Content.
 */
package com.qualaza.epaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

/** 全文搜索 */
public class Search extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
		PullToRefreshListView.MyListViewListener {

	private LinearLayout nightLayout; // 夜间模式的蒙层
	private ImageButton backBt; // 返回按钮
	private EditText editText; // 输入框
	private PullToRefreshListView listView;
	private List<Article> articleList;
	private MyAdapter adapter;

	/**
	 * Last keyword that passed searchNews' checks; refresh, load-more and saved state all reuse
	 * it.
	 */
	private String keyword;

	/**
	 * Number of the last page that returned results, starting at 1; load-more asks for page + 1.
	 */
	private int page = 1;

	/**
	 * True from the request's onStart until onFinish, so a second search is refused while one
	 * runs.
	 */
	private boolean searching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		init();

		// After recreation the rows are rebuilt by searching page 1 again, so pages loaded earlier
		// are not restored.
		if (savedInstanceState != null) {
			keyword = savedInstanceState.getString("keyword");

			if (keyword != null) {
				searchNews(keyword, 1);
			}
		} else if (getIntent().getStringExtra("search_keyword") != null) {// 文章页网页中点击的关键词
			editText.setText(getIntent().getStringExtra("search_keyword"));
			searchNews(getIntent().getStringExtra("search_keyword"), 1);
		}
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
		savedInstanceState.putString("keyword", keyword);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		keyword = savedInstanceState.getString("keyword");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void init() {
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Dims the overlay using the night-mode alpha kept by the application.
		nightLayout.getBackground().setAlpha(
				((MyApplication) getApplication()).getNightStyleAlpha());

		backBt = (ImageButton) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.editText);
		editText.setOnEditorActionListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// Load-more starts enabled; displayData turns it off once results run out.
		listView.setPullLoadMoreEnable(true);
		listView.setMyListViewListener(this);
	}

	/** 隐藏键盘 */
	private void hiddenKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (im != null && getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void searchNews(String keyword, final int page) {
		if (keyword == null || keyword.length() == 0) {
			showMsg("请输入关键词");
			return;
		}

		// Refresh and load-more also come through here, so a pull during a running request only
		// shows this message.
		if (searching) {
			showMsg("正在搜索，请稍候");
			return;
		}

		// Stored before the request is sent, so refresh and load-more reuse this keyword even if
		// the request fails.
		this.keyword = keyword;
		hiddenKeyboard();

		String url = "http://app.news-portal.example/search?keywords="
				+ URLEncoder.encode(keyword) + "&page=" + page;

		HttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();

				searching = true;

				// The progress dialog shows only before the first results arrive; later searches
				// rely on the list's own indicators.
				if (articleList == null) {
					showProgressDialog("正在搜索，请稍候...");
				}
			}

			@Override
			public void onSuccess(String response) {
				if ((response != null) && (response.length() > 0)) {
					// The final page parameter makes sure the response is applied to the page that
					// was requested.
					displayData(response, page);
				} else {
					showMsg("搜索失败");
				}
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);

				showMsg("搜索失败");
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the pull indicators always stop and
				// the search lock is released here.
				closeProgressDialog();
				stopLoad();
				searching = false;
				super.onFinish();
			}
		});
	}

	/** 显示搜索新闻的结果 */
	private void displayData(String searchResult, int page) {
		List<Article> list = JsonUtil.getNewsSearchList(searchResult, null);

		if (list != null && list.size() > 0) {
			// page advances only when results came back; an empty load-more leaves it unchanged,
			// so the next attempt asks for the same page.
			this.page = page;

			// Page 1 replaces the whole list with a fresh adapter and turns load-more back on, for
			// example after a new keyword follows a short result set.
			if (articleList == null || page == 1) {
				articleList = list;
				adapter = new MyAdapter();
				listView.setAdapter(adapter);
				listView.setPullLoadMoreEnable(true);
			} else {
				articleList.addAll(list);
				adapter.notifyDataSetChanged();
			}

			// A short page is treated as the last one: 20 rows keeps load-more on, while 7 rows
			// turns it off.
			if (list.size() < 20) {
				listView.setPullLoadMoreEnable(false);
			}

		} else {
			// An empty result on any page also turns load-more off.
			listView.setPullLoadMoreEnable(false);
			showMsg("没有更多数据");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			hiddenKeyboard();
			finish();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 当按了搜索之后关闭软键盘
		searchNews(v.getText().toString().trim(), 1);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of articleList, so position 1 maps to index 0.
		Article article = articleList.get(position - 1);

		// Logs a readArticle event labelled as "(date)(category)title".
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
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's articleList directly, so appending rows and calling
			// notifyDataSetChanged is enough to show them.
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
			ViewHolder viewHolder = null;

			// New views get a ViewHolder stored in their tag, and recycled views get it back,
			// which avoids repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(Search.this).inflate(
						R.layout.search_list_item, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.newsDate = (TextView) convertView
						.findViewById(R.id.newsDate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.title.setText(articleList.get(position).getTitle());
			viewHolder.newsDate.setText(articleList.get(position).getNewsDate());

			return convertView;
		}
	}

	static class ViewHolder {
		TextView title;
		TextView newsDate;
	}

	@Override
	public void onRefresh() {
		searchNews(keyword, 1);
	}

	@Override
	public void onLoadMore() {
		// For example, with two pages loaded this asks for page 3.
		searchNews(keyword, page + 1);
	}

	/**
	 * Called from onFinish, so both pull indicators reset whatever the outcome.
	 */
	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void setUpdateTime() {
	}
}
