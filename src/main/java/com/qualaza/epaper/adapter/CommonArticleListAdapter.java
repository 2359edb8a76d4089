/*
 * Builds the rows of an article list whose first row also carries a banner ad, using the video
 * layout when menuType is VIDEO and the news layout otherwise. The constructor sets up image
 * options, derives the banner and video-photo heights from the screen width, and finds the
 * top-news row, which shows a separator line. On position 0, getView fills the banner. GIF banners
 * are downloaded once into the ad folder and shown as a GifDrawable, and other banners go through
 * ImageLoader. Every row then shows the column names, description, shortened publish time, a
 * "_small" thumbnail, and a tag-padded title colored by read state. Taps on the banner open
 * WebLink, and taps on a tag open TagsArticle.
 */
package com.qualaza.epaper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.TagsArticle;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.enums.MenuType;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.util.Constant;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;

import java.io.IOException;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 通用文章列表适配器（首项带轮播广告）
 *
 */
public class CommonArticleListAdapter extends BaseAdapter{
	
	private ImageLoader imageLoader;
    private Context context;
    //文章列表
    private List<Article> articleList;
    //显示图片用到的参数
    private DisplayImageOptions options;
    //父类栏目名称
    private String parentName;
    //子栏目名称
    private String childName;
    //轮播广告图片地址
    private String bannerUrl;
    //轮播广告背景色
    private String bannerBackgroundColor;
    /**
     * Both layout params are static, so each new adapter overwrites the values that every instance
     * uses.
     */
    private static LinearLayout.LayoutParams mParams;
    private static FrameLayout.LayoutParams videoPhotoParams;
    //广告
    private ImageAd imageAd;
    
    //页面类型
    private MenuType menuType;
    
    //置顶文章位置（该项显示线条）
    private int topPosition = -1;
    //栏目的附加信息
    private String extraInfo;
    
	public CommonArticleListAdapter(Context context, List<Article> articleList
    		, ImageLoader imageLoader, String bannerBackgroundColor, String bannerUrl
    		, String parentName, String childName, ImageAd imageAd, MenuType menuType){
    	this.context = context;
    	this.articleList = articleList;
    	this.imageLoader = imageLoader;
    	this.bannerBackgroundColor = bannerBackgroundColor;
    	this.bannerUrl = bannerUrl;
    	this.parentName = parentName;
    	this.childName = childName;
    	this.imageAd = imageAd;
    	this.menuType = menuType;
    	
    	options = new DisplayImageOptions.Builder()
    			//显示图片期间显示的图片
                .showImageOnLoading(R.drawable.default_thumb_small)
                //加载前重置ImageView
                .resetViewBeforeLoading(true)
                
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    	
    	//广告位高度按屏宽 640:210 计算
    	int width = Device.getDisplayWidth(context);
    	// Multiplying before dividing keeps integer precision. E.g. width 1080 gives 226800/640 =
    	// 354 for the banner, and 330*1080/640 = 556 for the video photo.
    	int height = 210 * width / 640;
    	mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    	//视频图片高度按屏宽 640:330 计算
    	int xHeight = 330 * width / 640;
    	videoPhotoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, xHeight);
    	
    	// Computed only here, so later changes to articleList do not move the top line.
    	topPosition = getTopPosition();
    }

    /**
     * 栏目列表（名家、市场栏目、收藏）：listStyle为栏目的列表样式，childName为栏目名，type为列表来源；
     * 列表按文章自身的类型显示，样式与来源不改变显示
     */
    public CommonArticleListAdapter(Context context, List<Article> articleList, ImageLoader imageLoader,
    		String bannerBackgroundColor, Integer listStyle, String parentName, String childName, ImageAd imageAd,
    		MenuType menuType, int type) {
    	// bannerUrl is passed as null, so the banner image can come only from imageAd.
    	this(context, articleList, imageLoader, bannerBackgroundColor, null, parentName, childName, imageAd, menuType);
    }

    /**
     * The column menu's extra info (Menu.getExtraInfo); kept with the list, the rows do not show it.
     */
    public void setExtraInfo(String extraInfo) {
    	this.extraInfo = extraInfo;
    }
    
    /**
     * 获取置顶文章位置
     * @return position 置顶文章位置
     */
    public int getTopPosition(){
    	int position = -1;
    	if(articleList != null){
    		int size = articleList.size();
    		for(int i = 0;i < size;i++){
    			if(articleList.get(i).isTopNews()){
    				// No break, so the last top-news index wins. Top news at 0 and 2 returns 2,
    				// and none returns -1.
    				position = i;
    			}
    		}
    	}
    	return position;
    }

	@Override
	public int getCount() {
		return articleList == null? 0 : articleList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// menuType is fixed per adapter, so every recycled view comes from the same layout.
			if(menuType != MenuType.VIDEO){
				convertView = LayoutInflater.from(context).inflate(R.layout.latest_news_list_item, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.video_news_list_item, null);
			}
			holder.bannerLayout = (FrameLayout) convertView.findViewById(R.id.bannerLayout);
			holder.tagTextView = (TextView)convertView.findViewById(R.id.tagTextView);
			holder.titleView = (TextView)convertView.findViewById(R.id.titleView);
			holder.photoView = (ImageView)convertView.findViewById(R.id.photoView);
			holder.photoLayout = (LinearLayout)convertView.findViewById(R.id.photoLayout);
			holder.descView = (TextView)convertView.findViewById(R.id.descView);
			holder.publishTimeView = (TextView)convertView.findViewById(R.id.publishTimeView);
			holder.parentNameView = (TextView) convertView.findViewById(R.id.parentMenuNameView);
			holder.childNameView = (TextView) convertView.findViewById(R.id.childMenuNameView);
			holder.adGifView = (GifImageView) convertView.findViewById(R.id.adGifView);
			holder.lineView = (TextView) convertView.findViewById(R.id.lineView);
			if(menuType == MenuType.VIDEO){
				// Only video rows resize the photo, once at inflation, to the screen-width-based
				// height.
				holder.photoView.setLayoutParams(videoPhotoParams);
			}
			convertView.setTag(holder);	
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Because views are recycled, the line is explicitly hidden on every row except the top
		// one.
		if(topPosition != -1 && position == topPosition){
			holder.lineView.setVisibility(View.VISIBLE);
		}else{
			holder.lineView.setVisibility(View.GONE);
		}
		
		if(parentName != null){
			holder.parentNameView.setText(parentName);
			holder.parentNameView.setVisibility(View.VISIBLE);
		}else{
			holder.parentNameView.setVisibility(View.GONE);
		}
		holder.childNameView.setText(childName);
		
		// Only position 0 shows the banner, and a recycled first row is hidden again elsewhere.
		if(position != 0){
			holder.bannerLayout.setVisibility(View.GONE);
		}else{
			holder.bannerLayout.setLayoutParams(mParams);
			holder.bannerLayout.setVisibility(View.VISIBLE);
			//设置广告背景色
			if(bannerBackgroundColor != null && bannerBackgroundColor.length() > 0){
				holder.bannerLayout.setBackgroundColor(Color.parseColor(bannerBackgroundColor));
			}
			
			if(imageAd != null){
				// The ad's URL replaces the bannerUrl field. The display count is saved each time
				// row 0 is bound, including when the user scrolls back to the top.
				bannerUrl = imageAd.getImageUrl();
				//保存广告显示次数到数据库中
				MyApplication.getInstance().getDBManager().saveAdDisplayCount(imageAd.getId(), PublicFunction.getNowDate());
			}
			if(bannerUrl != null && bannerUrl.length() > 0){
				holder.bannerLayout.setBackgroundColor(Color.TRANSPARENT);
				// The text after the last dot, lowercased, chooses the loader, e.g. "banner.GIF"
				// gives "gif".
				String format = bannerUrl.substring(bannerUrl.lastIndexOf(".") + 1).toLowerCase();
				if(format.equals("gif")){
					//如果是gif格式，直接抓取
					displayBanner(bannerUrl, holder.adGifView);
				}else{
					//缓存读取
					imageLoader.displayImage(bannerUrl, holder.adGifView, options);
				}
			}
			// The listener is set even without an ad, and then a tap does nothing.
			holder.bannerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imageAd != null){
						showBannerAd(imageAd.getLinkUrl());
					}
				}
			});
		}
		
		// Description, time, thumbnail and title are set for every row, including the banner row.
		holder.descView.setText(articleList.get(position).getDesc());
		String publishTime = articleList.get(position).getPublishTime();
		if(publishTime != null && publishTime.length() > 0){
			// Drops the first five characters, e.g. a leading four-digit year and its separator.
			publishTime = publishTime.substring(5);
		}
		holder.publishTimeView.setText(publishTime);
		
		String thumbUrl = articleList.get(position).getThumbUrl();
		if(menuType == MenuType.VIDEO){
			// Video rows take their thumbnail from the video-specific field.
			thumbUrl = articleList.get(position).getViedoThumbUrl();
		}
		if(!TextUtils.isEmpty(thumbUrl)){
			holder.photoLayout.setVisibility(View.VISIBLE);
			holder.photoView.setVisibility(View.VISIBLE);
			
			// Inserts "_small" before the last extension, e.g. "a/b.jpg" becomes "a/b_small.jpg".
			// URLs that already contain it are left as they are.
			if(!thumbUrl.contains("_small")){
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(thumbUrl.substring(0, thumbUrl.lastIndexOf(".")));
				sBuilder.append("_small");
				sBuilder.append(thumbUrl.substring(thumbUrl.lastIndexOf(".")));
				thumbUrl = sBuilder.toString();
			}
			
			
			imageLoader.displayImage(thumbUrl, holder.photoView, options);
			if(menuType != MenuType.VIDEO){
				// With a photo, news rows fit one description line and video rows fit two.
				holder.descView.setMaxLines(1);
			}else{
				//视频列表显示两行描述
				holder.descView.setMaxLines(2);
			}
		}else{
			// Without a photo, the whole photo area collapses and the description gets two lines.
			holder.photoLayout.setVisibility(View.GONE);
			holder.photoView.setVisibility(View.GONE);
			holder.descView.setMaxLines(2);
		}
		
		StringBuilder title = new StringBuilder();
		String tag = articleList.get(position).getTag();
		if(tag != null && tag.length() > 0){
			// Same tag rule as elsewhere: full-width commas become commas and only the first tag
			// is kept.
			if(tag.contains("，")){
				tag = tag.replace("，", ",");
			}
			if(tag.contains(",")){
				String[] tagArray = tag.split(",");
				tag = tagArray[0];
			}
		}
		// Final copy so the click listener can capture it.
		final String tag1 = tag;
		if(tag != null && tag.length() > 0){
			holder.tagTextView.setText(tag);
			holder.tagTextView.setVisibility(View.VISIBLE);
			holder.tagTextView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.article_tag_selector));
			holder.tagTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showTagsArticle(tag1);
					
				}
			});
			// Pads the title with round(tagWidth / spaceWidth) + 1 ideographic spaces. E.g. 48px
			// over 16px gives 4 spaces.
			Paint paint = new Paint();
			paint.setTextSize(holder.tagTextView.getTextSize());
			float textLength = paint.measureText(holder.tagTextView.getText().toString());
			paint.setTextSize(holder.titleView.getTextSize());
			float tabLength = paint.measureText("\u3000");
			float tabNum = textLength / tabLength;
			int tab = (int) (tabNum + 0.5) + 1;
			for (int i = 0; i < tab; i++) {
				title.append("\u3000");
			}
		}else{
			holder.tagTextView.setVisibility(View.GONE);
		}
		
		title.append(articleList.get(position).getTitle());
		holder.titleView.setText(title.toString());
		String titleColor = articleList.get(position).getTitleColor();
		//判断文章是否被阅读过
		if(articleList.get(position).isHasRead()){
			// Read state wins, then the article's own color, then the default title color.
			holder.titleView.setTextColor(context.getResources().getColor(R.color.news_desc_color));
		}else if(titleColor != null && titleColor.length() > 0){
			holder.titleView.setTextColor(Color.parseColor(titleColor));
		}else{
			holder.titleView.setTextColor(context.getResources().getColor(R.color.news_title_color));
		}
		
		return convertView;
	}
	
	//标签文章
	private void showTagsArticle(String tag){
		Intent intent = new Intent(context,TagsArticle.class);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}

	/**
	 * Cached child views of one row, kept as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		FrameLayout bannerLayout;
		TextView tagTextView;
		TextView titleView;
		ImageView photoView;
		LinearLayout photoLayout;
		TextView descView;
		TextView publishTimeView;
		TextView parentNameView;
		TextView childNameView;
		GifImageView adGifView;
		//置顶线
		TextView lineView;
	}
	
	/**
	 * 显示轮播广告
	 * @param url
	 */
	private void showBannerAd(String url){
		// A null or empty link ignores the tap.
		if(url != null && url.length() > 0){
			//用webview界面加载广告
			Intent intent = new Intent(context,WebLink.class);
			intent.putExtra("link", url);
			context.startActivity(intent);
		}
		
	}
	
	//处理轮播广告
	private void displayBanner(String imgUrl, final GifImageView bannerView){
		// The cache file is named by the URL's last path segment, so two URLs ending in the same
		// name share one file.
		final String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		//从广告本地路径读取
		String filePathName = Constant.AD_PATH + imageName;
		// Only missing files are downloaded. BinaryHttpResponseHandler accepts responses only with
		// the listed content types.
		if(!FileIOUtil.fileISExists(filePathName)){
			String[] allowedTypes = new String[] { "image/png", "image/jpeg","image/gif" };
			
			HttpClient.get(imgUrl, null, new BinaryHttpResponseHandler(allowedTypes) {
				@Override
				public void onSuccess(byte[] imageData) {
					// The file is written and decoded only if the ad folder exists or can be
					// created.
					if(FileIOUtil.createADPath()){
						FileIOUtil.saveByteData2jpg(imageData, Constant.AD_PATH + imageName);
						try {
							GifDrawable gifFromPath = new GifDrawable(Constant.AD_PATH + imageName);
							// The GIF is set as the view's background, not its image source.
							bannerView.setBackgroundDrawable(gifFromPath);
						} catch (IOException e) {
							// On a decode failure the banner stays blank and the error is only
							// printed.
							e.printStackTrace();
						}
					}
				}
			});
		}else{
			try {
				GifDrawable gifFromPath = new GifDrawable(Constant.AD_PATH + imageName);
				// A cached file is decoded directly, with no network call.
				bannerView.setBackgroundDrawable(gifFromPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
