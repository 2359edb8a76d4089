/*
 * Fills a ListView with the titles and descriptions of photo articles, greying the title of any
 * article marked read. Each row is inflated once per position and kept in a SparseArray for the
 * adapter's lifetime; convertView is never reused, so a row's text is fixed when it is first
 * built.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.PhotoArticle;

import java.util.List;

public class PhotoArticleListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PhotoArticle> articleList;
	private Context mContext;
	/**
	 * Grows to one view per position ever shown and is never cleared.
	 */
	private SparseArray<View> sparseArray =new SparseArray<View>();
	public PhotoArticleListAdapter(Context context,
			List<PhotoArticle> articleList) {
		this.mInflater = LayoutInflater.from(context);
		this.articleList = articleList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return articleList != null ? articleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return articleList != null ? articleList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 按位置缓存行视图，不复用convertView
		View rowView = sparseArray.get(position);

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.article_list_item, null);
			TextView titleTextView = (TextView) rowView
					.findViewById(R.id.titleTextView);
			TextView descTextView = (TextView) rowView
					.findViewById(R.id.descTextView);
			// A PhotoArticle is read through the Article type for title and description.
			Article article = articleList.get(position);
			titleTextView.setText(article.getTitle());
			// A failure while setting the description is printed and the row is still cached and
			// shown.
			try {
				descTextView.setText(article.getDesc());
			} catch (Exception e) {
				e.printStackTrace();
			}
			sparseArray.put(position, rowView);
		}

		// 已阅读过的改变颜色
		if (articleList.get(position).isHasRead()) {
			TextView titleTextView = (TextView) rowView
					.findViewById(R.id.titleTextView);
			if (titleTextView != null) {
				titleTextView.setTextColor(mContext.getResources().getColor(
						R.color.news_desc_color));
			}
		}

		return rowView;
	}
}
