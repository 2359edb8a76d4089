/*
 * Builds one ListView row per article, showing an optional tag, a title and a description. Rows
 * are recycled: the first call inflates the layout and stores its views in a ViewHolder kept as
 * the row's tag, and later calls reuse them. The tag is cut to its first entry, and the title is
 * padded with ideographic spaces about as wide as the tag, so the title text starts past the tag's
 * width. Tapping the tag opens TagsArticle for that tag. Read articles get a dimmer title color
 * that overrides any custom color.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.TagsArticle;
import com.qualaza.epaper.object.Article;

import java.util.List;

/**
 * 文章列表适配器
 *
 */
public class ArticleListAdapter extends BaseAdapter{
    
    private Context mContext;
    private LayoutInflater mInflater;
    
    //文章列表
    private List<Article> articleList;
    
    public ArticleListAdapter(Context context, List<Article> articleList){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        
        this.articleList = articleList;
    }

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never asks getView for a position.
		return articleList == null? 0 : articleList.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so a position outside the list makes List.get throw.
		return articleList == null? null : articleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    
		// A recycled row keeps whatever the last article set on it, so every view below is set
		// again on each call, in both branches.
		if(convertView == null){
		    holder = new ViewHolder();
		    convertView = mInflater.inflate(R.layout.article_list_item, null);
		    holder.tagTextView = (TextView)convertView.findViewById(R.id.tagTextView);
		    holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		    holder.descTextView = (TextView)convertView.findViewById(R.id.descTextView);
		    convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
		holder.descTextView.setText(articleList.get(position).getDesc());
		
		StringBuilder title = new StringBuilder();
	    String tag = articleList.get(position).getTag();
        if(tag != null && tag.length() > 0){
            // Full-width commas are turned into ASCII commas so both separators split the tags,
            // e.g. "a，b" becomes "a,b" and then "a".
            if(tag.contains("，")){
                tag = tag.replace("，", ",");
            }
            if(tag.contains(",")){
                String[] tagArray = tag.split(",");
                tag = tagArray[0];
            }
        }
        // The anonymous click listener can only capture a final variable.
        final String tag1 = tag;
        if(tag != null && tag.length() > 0){
            holder.tagTextView.setText(tag);
            holder.tagTextView.setVisibility(View.VISIBLE);
            holder.tagTextView.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.article_tag_selector));
            holder.tagTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showTagsArticle(tag1);
                    
                }
            });
            // Width of the tag text in the tag font, divided by the width of one ideographic space
            // in the title font, rounded, plus one. E.g. 48px over 16px gives 3.0, (int)3.5 is 3,
            // plus 1 makes 4 spaces.
            Paint paint = new Paint();
            paint.setTextSize(holder.tagTextView.getTextSize());
            float textLength = paint.measureText(holder.tagTextView.getText().toString());
            paint.setTextSize(holder.titleTextView.getTextSize());
            float tabLength = paint.measureText("\u3000");
            float tabNum = textLength / tabLength;
            int tab = (int) (tabNum + 0.5) + 1;
            for (int i = 0; i < tab; i++) {
                title.append("\u3000");
            }
        }else{
            // With no tag, the title builder gets no padding.
            holder.tagTextView.setVisibility(View.GONE);
        }
		
		title.append(articleList.get(position).getTitle());
		holder.titleTextView.setText(title.toString());
		String titleColor = articleList.get(position).getTitleColor();
		if(titleColor != null && titleColor.length() > 0){
		    // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		    holder.titleTextView.setTextColor(Color.parseColor(titleColor));
		}else{
		    holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.news_title_color));
		}
		//判断文章是否被阅读过
		if(articleList.get(position).isHasRead()){
		    // The read state comes last, so it overrides the color chosen above.
		    holder.titleTextView.setTextColor(
		            mContext.getResources().getColor(R.color.news_desc_color));
		}else if(titleColor == null || titleColor.length() == 0){
		    // An unread article with no custom color gets the default title color again.
		    holder.titleTextView.setTextColor(
		            mContext.getResources().getColor(R.color.news_title_color));
		}
		
		return convertView;
	}
	
	 //标签文章
    private void showTagsArticle(String tag){
        // TagsArticle gets the single tag under the extra key "tag".
        Intent intent = new Intent(mContext,TagsArticle.class);
        intent.putExtra("tag", tag);
        mContext.startActivity(intent);
    }
	
	/**
	 * Cached child views of one row, stored with setTag so findViewById runs only when the row is
	 * inflated.
	 */
	static class ViewHolder{
	    TextView tagTextView;
	    TextView titleTextView;
	    TextView descTextView;
	}

}
