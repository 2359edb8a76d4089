/*
 * Builds one ViewPager page per entry of categoryList, for a daily newspaper edition. An
 * AdCategory entry becomes a full-page ad image with tap and share buttons; any other Category
 * becomes a ListView of its articles under a header with the section colour, names, the edition
 * date and a cover image. Each tap goes to the NewspaperAdapterListener when one is set, and
 * otherwise to the CenterFragmentListener, so one of the two must be set before the user taps.
 * Reading an article is recorded in one of two ways: the listener path stores article ids under
 * "hasRead1", and the fallback path stores file names under "hasRead", both keyed by newsDate.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.listener.CenterFragmentListener;
import com.qualaza.epaper.object.AdCategory;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.HasRead;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.PhotoCategory;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.MyListView;
import com.qualaza.epaper.widget.TopAlignedImageView;

import java.util.ArrayList;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;
import org.twentyfirstsq.sdk.io.IOUtil;

import unnamed.NewspaperAdapterListener;

/**
 * Pages are the inflated views themselves, added to and removed from the container by
 * instantiateItem and destroyItem.
 */
public class NewspaperPagerAdapter extends PagerAdapter {
	/**
	 * newsDate is split on "-" into three parts, so parts y, m and d become chineseNewsDate
	 * "y年m月d日", which is shown in every list header.
	 */
	private String newsDate, chineseNewsDate;
	private List<Category> categoryList;
	/**
	 * options is used for section covers and options1 for ad images; the six-argument constructor
	 * replaces options1 with the caller's options.
	 */
	private DisplayImageOptions options, options1;
	private ImageLoader imageLoader;
	private CenterFragmentListener listViewListener;
	/**
	 * clicksArticle holds file names of read articles for the fallback path, and clickedArticles
	 * holds ids for the listener path; new entries are added to the very lists passed in, so the
	 * caller sees them.
	 */
	private List<String> clicksArticle;
	private NewspaperAdapterListener adapterListener;
	private List<Integer> clickedArticles;

	/**
	 * With this constructor categoryList stays null, so getCount returns 0 and no page is built.
	 */
	public NewspaperPagerAdapter() {
		super();
	}

	/**
	 * 数字报(NewspaperDayilyActivity)用: taps go to the NewspaperAdapterListener, read articles are kept by id.
	 */
	public NewspaperPagerAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options,
			List<Category> categoryList, String newsDate, List<Integer> clickedArticles) {
		// Passes null for clicksArticle because this mode records ids instead; options1 is
		// assigned after the delegated constructor so that the caller's options replace the
		// default built there.
		this(imageLoader, categoryList, newsDate, null);
		this.options1 = options;
		this.clickedArticles = clickedArticles;
	}

	public NewspaperPagerAdapter(ImageLoader imageLoader,
			List<Category> categoryList, String newsDate,
			List<String> clicksArticle) {
		this.categoryList = categoryList;
		this.newsDate = newsDate;
		this.imageLoader = imageLoader;
		this.clicksArticle = clicksArticle;
		// newsDate must be non-null and contain at least three "-"-separated parts, or
		// split/indexing throws here.
		chineseNewsDate = new StringBuilder().append(newsDate.split("-")[0])
				.append("年").append(newsDate.split("-")[1]).append("月")
				.append(newsDate.split("-")[2]).append("日").toString();

		// 封面用的图片加载设置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_cover1) // 加载中显示的图片
				.resetViewBeforeLoading(true)// 加载新图片前是否清空图片
				.cacheInMemory(true)// 是否启用内存缓存
				.cacheOnDisc(true)// 是否启用硬盘缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build(); // 设置图片缩放方式

		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_cover1) // 加载中显示的图片
				.resetViewBeforeLoading(true)// 加载新图片前是否清空图片
				.cacheInMemory(true)// 是否启用内存缓存
				.cacheOnDisc(true)// 是否启用硬盘缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片缩放方式
				.build();

		if (categoryList != null && categoryList.size() > 0) {
			List<Menu> menuList = new ArrayList<Menu>();
			int size = categoryList.size();
			for (int i = 0; i < size; i++) {
				Menu menu = new Menu();
				menu.setName(categoryList.get(i).getName());
				menu.setArticleList(categoryList.get(i).getArticleList());
				menuList.add(menu);
			}
		}
	}

	/**
	 * Picks the layout by the entry's runtime type; AdCategory is tested first, so an entry
	 * matching both checks is shown as an ad.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = null;
		final Context context = container.getContext();

		if (categoryList.get(position) instanceof AdCategory) {
			view = LayoutInflater.from(context).inflate(
					R.layout.insert_ad_in_viewpager, container, false);
			ImageView insertAdImageView = (ImageView) view
					.findViewById(R.id.insertAdImageView);
			ImageView shareBt = (ImageView) view.findViewById(R.id.shareBt);

			String adImgUrl = ((AdCategory) categoryList.get(position))
					.getInsertAd().getImageUrl();
			final String adLink = ((AdCategory) categoryList.get(position))
					.getInsertAd().getLinkUrl();

			insertAdImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The adapter listener takes priority and returns early; the
					// CenterFragmentListener is used only when no adapter listener was set.
					if (adapterListener != null) {
						adapterListener.onAdClick(((AdCategory) categoryList.get(position)).getInsertAd());
						return;
					}
					listViewListener.showAd(adLink);
				}
			});

			shareBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adapterListener != null) {
						adapterListener.onAdShare(position);
						return;
					}
					listViewListener.shareAd(position);
				}
			});

			// For an ad with this exact name, the image is read from Constant.AD_PATH using the
			// last URL segment, so ".../x/ad.jpg" loads AD_PATH + "ad.jpg"; if that file is absent
			// the view keeps its layout image and nothing is downloaded.
			if ("插页广告".equals(categoryList.get(position).getName())) {
				String fileName = adImgUrl.substring(adImgUrl.lastIndexOf("/")+1);
				if(FileIOUtil.fileISExists(Constant.AD_PATH+fileName)){
					Bitmap bitmap = IOUtil
							.loadLocalImage(Constant.AD_PATH+fileName);
					insertAdImageView.setImageBitmap(bitmap);
				}
			} else {
				imageLoader.displayImage(adImgUrl, insertAdImageView, options1);
			}
		} else if (categoryList.get(position) instanceof Category) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_listview_in_viewpager, container, false);
			ListView plv = (MyListView) view.findViewById(R.id.listView);
			// The cover takes 340/640 of the screen width at a 340:185 aspect ratio; a 1080-pixel
			// display gives 1080*340/640 = 573 wide and 573*185/340 = 311 high (integer division).
			int width = Device.getDisplayWidth(context);
			width = width * 340 / 640;
			int height = width * 185 / 340;
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					width, height);
			mParams.gravity = Gravity.CENTER;
			View header = LayoutInflater.from(context).inflate(
					R.layout.article_list_header, null);
			LinearLayout linearLayout = (LinearLayout) header
					.findViewById(R.id.linearLayout);
			TextView line = (TextView) header.findViewById(R.id.line);
			TopAlignedImageView coverImageView = (TopAlignedImageView) header
					.findViewById(R.id.coverImageView);
			TextView categoryName = (TextView) header
					.findViewById(R.id.categoryName);
			TextView categoryEnName = (TextView) header
					.findViewById(R.id.categoryEnName);
			TextView newsDateTextView = (TextView) header
					.findViewById(R.id.newsDate);
			coverImageView.setLayoutParams(mParams);
			String backgroundColor = PublicFunction
					.getCategoryColor(categoryList.get(position).getName());
			// The colour is applied only when PublicFunction knows the section name; otherwise the
			// layout's background stays.
			if (backgroundColor != null) {
				linearLayout.setBackgroundColor(Color.parseColor(backgroundColor));
				line.setBackgroundColor(Color.parseColor(backgroundColor));
			}
			categoryName.setText(categoryList.get(position).getName());
			categoryEnName.setText(PublicFunction.getCategoryEnName(categoryList.get(position).getName()));
			newsDateTextView.setText(chineseNewsDate);
			coverImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adapterListener != null) {
						adapterListener.onCategoryClick(position);
						return;
					}
					listViewListener.showCoverSlides(position);
				}
			});
			// 判断封面url是否为空
			final String coverUrl = categoryList.get(position).getCoverUrl();
			// A null or empty cover URL skips loading, leaving the view as inflated.
			if (coverUrl != null && coverUrl.length() > 0) {
				imageLoader.displayImage(coverUrl, coverImageView, options);
			}
			// The header is added before setAdapter and marked non-selectable, so it sits at list
			// position 0 and never fires onItemClick; every tap therefore has itemPosition of at
			// least 1.
			plv.addHeaderView(header, null, false);
			BaseAdapter adapter;
			// Photo sections list their photo articles; all others list getArticleList().
			if (categoryList.get(position) instanceof PhotoCategory) {
				adapter = new PhotoArticleListAdapter(
						context,
						((PhotoCategory) categoryList.get(position))
								.getPhotoArticlelist());

			} else {
				adapter = new ArticleListAdapter(context, categoryList.get(
						position).getArticleList());
			}
			plv.setAdapter(adapter);
			plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View parentView, int itemPosition, long itemrowid) {
					// The tapped title is greyed at once, matching the colour the list adapters
					// give rows already read.
					TextView titleTextView = (TextView) parentView
							.findViewById(R.id.titleTextView);
					if (titleTextView != null) {
						titleTextView.setTextColor(context.getResources()
								.getColor(R.color.news_desc_color));
					}
					// 由于itemPosition是根据ListView获得的，所以需要减去ListView的HeaderView的数量
					MyApplication.getInstance().setArticleList(
							categoryList.get(position).getArticleList(),
							itemPosition - 1);
					// The global article list and index are set before either listener is called.
					if (adapterListener != null) {
						// In listener mode the article is always taken from getArticleList(), even
						// for a photo section, and is marked read by id.
						Article article = categoryList.get(position).getArticleList().get(itemPosition - 1);
						article.setRead(true);
						saveReadId(article.getId());
						adapterListener.onArticleClick(article, newsDate, categoryList.get(position).getName(), position);
						return;
					}
					// Fallback mode opens the article first, then records it as read by file name.
					listViewListener.showArticle(
							categoryList.get(position).getArticleList()
									.get(itemPosition - 1), categoryList
									.get(position).getName(), null);
					String fileName = null;
					if (categoryList.get(position) instanceof PhotoCategory) {
						((PhotoCategory) categoryList
								.get(position)).getPhotoArticlelist().get(
								itemPosition - 1).setHasRead(true);
						// A photo article is recorded only when its id is positive, as "photo_"
						// plus the id, so id 12 is saved as "photo_12".
						if (((PhotoCategory) categoryList
								.get(position)).getPhotoArticlelist().get(
								itemPosition - 1).getId() > 0) {
							fileName = "photo_"
									+ ((PhotoCategory) categoryList
											.get(position))
											.getPhotoArticlelist().get(
													itemPosition - 1).getId();
						}
					} else {
						categoryList.get(position).getArticleList()
								.get(itemPosition - 1).setHasRead(true);
						fileName = categoryList.get(position)
								.getArticleList().get(itemPosition - 1)
								.getFileName();
					}
					// A null or empty name is not saved.
					if (fileName != null && fileName.length() > 0) {
						saveRead(fileName);
					}
				}
			});
		}
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	/**
	 * Appends the name only if it is not already present (linear scan), creating the list on first
	 * use; the whole list is written to "hasRead" for newsDate only when it changed, so a repeat
	 * tap causes no file write.
	 */
	private void saveRead(String articleFileName) {
		boolean saveFlag = false;
		if (clicksArticle != null) {
			int size = clicksArticle.size();
			boolean inList = false;
			for (int i = 0; i < size; i++) {
				if (articleFileName.equals(clicksArticle.get(i))) {
					inList = true;
					break;
				}
			}
			if (!inList) {
				clicksArticle.add(articleFileName);
				saveFlag = true;
			}
		} else {
			clicksArticle = new ArrayList<String>();
			clicksArticle.add(articleFileName);
			saveFlag = true;
		}
		if (saveFlag) {
		HasRead hasRead = new HasRead();
		hasRead.setList(clicksArticle);
		FileIOUtil.saveObject2File(hasRead, "hasRead", newsDate);
		}
	}

	/**
	 * 数字报: the ids of the read articles, saved as "hasRead1" under newsDate (NewspaperDayilyActivity reads it).
	 */
	private void saveReadId(int id) {
		// Created lazily because the caller may pass null.
		if (clickedArticles == null) {
			clickedArticles = new ArrayList<Integer>();
		}
		// The int is boxed, so contains compares values rather than treating id as an index; the
		// full id list is rewritten only when a new id is added.
		if (!clickedArticles.contains(id)) {
			clickedArticles.add(id);
			HasRead hasRead = new HasRead();
			hasRead.setIds(clickedArticles);
			FileIOUtil.saveObject2File(hasRead, "hasRead1", newsDate);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Identity works because instantiateItem returns the page view itself.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return categoryList != null ? categoryList.size() : 0;
	}

	public void setAdapterListener(NewspaperAdapterListener listener) {
		this.adapterListener = listener;
	}

	/**
	 * Required for the fallback path; tap handlers call this listener whenever no adapter listener
	 * is set.
	 */
	public void setListViewItemClickListener(CenterFragmentListener listener) {
		this.listViewListener = listener;
	}
}
