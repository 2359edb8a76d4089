/*
 * Holds the widget layout as a RemoteViews that also keeps the context, widget manager and ids of
 * the NewAppWidget instances, so showLoading and hideLoading push themselves to those instances at
 * once. The bind methods wire the logo and refresh button back to NewAppWidget as broadcasts.
 * bindListAdapter hands the list rows to NewsWidgetService through a remote adapter. buildListItem
 * creates one row per article, taking its thumbnail from a file in AppConfig.CACHE_DIR named by a
 * hash of id and catId, or downloading it over HTTP and saving it there. Each row's click carries
 * its position, which NewAppWidget turns back into an article.
 */
package com.qualaza.epaper.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.RemoteViews;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.service.NewsWidgetService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppConfig;

public class NewsRemoteViews extends RemoteViews {
	private Context context;
	private AppWidgetManager appWidgetManager;
	/**
	 * Captured once in initialize and used by showLoading and hideLoading; notifyListDataChanged
	 * queries the ids again instead.
	 */
	private int[] appWidgetIds;
	/**
	 * Shared by the cached-file decodes: RGB_565 uses two bytes per pixel instead of four, and the
	 * decoder rounds the sample size of 3 down to 2, halving width and height.
	 */
	private BitmapFactory.Options bitmapOptions;

	public static final Parcelable.Creator<NewsRemoteViews> CREATOR = new Parcelable.Creator() {
		public NewsRemoteViews readFromParcel(Parcel in) {
			return null;
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}

		public NewsRemoteViews[] createArray(int size) {
			return new NewsRemoteViews[0];
		}
	};

	public NewsRemoteViews(Context context) {
		// Every instance inflates new_app_widget, so the same object is both the whole widget view
		// and the helper that binds it.
		super(context.getPackageName(), R.layout.new_app_widget);
		this.initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		this.appWidgetManager = AppWidgetManager.getInstance(this.context);
		// Must follow the two assignments above, since getAppWidgetIds reads both context and
		// appWidgetManager.
		this.appWidgetIds = getAppWidgetIds();
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapOptions.inSampleSize = 3;
	}

	private Class<? extends AppWidgetProvider> getProviderClass() {
		return NewAppWidget.class;
	}

	private Intent createProviderIntent() {
		return new Intent(this.context, getProviderClass());
	}

	/**
	 * Returns the ids of every placed widget backed by NewAppWidget, or an empty array when none
	 * is placed.
	 */
	public int[] getAppWidgetIds() {
		ComponentName provider = new ComponentName(this.context,
				getProviderClass());
		return this.appWidgetManager.getAppWidgetIds(provider);
	}

	/**
	 * Swaps the refresh button for the indicator and sends this whole view to the ids captured at
	 * construction; hideLoading reverses the swap.
	 */
	public void showLoading() {
		setViewVisibility(R.id.widget_loading, View.VISIBLE);
		setViewVisibility(R.id.widget_refresh, View.GONE);
		this.appWidgetManager.updateAppWidget(this.appWidgetIds, this);
	}

	public void hideLoading() {
		setViewVisibility(R.id.widget_loading, View.GONE);
		setViewVisibility(R.id.widget_refresh, View.VISIBLE);
		this.appWidgetManager.updateAppWidget(this.appWidgetIds, this);
	}

	public void bindLogoClick() {
		Intent providerIntent = createProviderIntent();
		providerIntent.setAction(NewAppWidget.ACTION_JUMP_LOGO);
		// Request code 0 is shared by all three bindings; they stay separate PendingIntents only
		// because their actions differ, and the action is part of intent equality.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				providerIntent, 0);
		setOnClickPendingIntent(R.id.widget_logo, pendingIntent);
	}

	public void bindRefreshClick() {
		Intent providerIntent = createProviderIntent();
		providerIntent.setAction(NewAppWidget.ACTION_REFRESH_MANUAL);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				providerIntent, 0);
		setOnClickPendingIntent(R.id.widget_refresh, pendingIntent);
	}

	public void bindListAdapter() {
		Intent adapterIntent = new Intent(this.context, NewsWidgetService.class);
		// Storing the intent's own URI form as its data makes intents that differ only in extras
		// compare unequal, so the system does not reuse a factory bound for another intent.
		adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
		setRemoteAdapter(R.id.listView, adapterIntent);
		// The system merges each row's fill-in intent, with its dataKey position, into this
		// template broadcast, so a row click arrives in NewAppWidget.onReceive as
		// ACTION_JUMP_LISTITEM.
		Intent templateIntent = createProviderIntent();
		templateIntent.setAction(NewAppWidget.ACTION_JUMP_LISTITEM);
		templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				R.id.listView);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				templateIntent, 0);
		setPendingIntentTemplate(R.id.listView, pendingIntent);
	}

	public void notifyListDataChanged() {
		// Queries the ids afresh, so widgets added after this object was built are also told to
		// reload R.id.listView.
		int[] appWidgetIds = getAppWidgetIds();
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
				R.id.listView);
	}

	/**
	 * Returns null for a null article; otherwise returns a row with title, time and an optional
	 * picture, where a missing image list or URL hides the whole photoLayout.
	 */
	public RemoteViews buildListItem(Article article, int position) {
		RemoteViews listItemView = null;
		if (article == null) {
			listItemView = null;
		} else {
			listItemView = new RemoteViews(context.getPackageName(),
					R.layout.layout_widget_news_list_item);

			// reset display
			listItemView.setViewVisibility(R.id.titleView, View.VISIBLE);
			listItemView.setViewVisibility(R.id.publishTimeView, View.VISIBLE);
			listItemView.setViewVisibility(R.id.photoView, View.VISIBLE);

			// bind data to listItemView
			listItemView.setTextViewText(R.id.titleView, article.getTitle());
			listItemView.setTextViewText(R.id.publishTimeView,
					article.getPublishTime());
			// Album rows use the first image of their list; every other type uses getPictureUrl.
			if (article instanceof AlbumArticle) {
				AlbumArticle albumArticle = ((AlbumArticle) article);
				if (albumArticle.getImageList() == null
						|| albumArticle.getImageList().size() <= 0) {
					listItemView.setViewVisibility(R.id.photoLayout, View.GONE);
				} else {
					try {

						// The cache name is the decimal hashCode of id, a dash and catId: id 12
						// and catId 3 give "12-3", hash 1509255, so the file name is 1509255.
						// downloadBitmap saves under the same number, so later builds find it.
						String imageFileName = String
								.valueOf((article.getId() + "-" + article
										.getCatId()).hashCode());
						final String filepath = AppConfig.CACHE_DIR
								+ imageFileName;

						if (hasCachedFile(filepath)) {
							Bitmap bitmap = BitmapFactory.decodeFile(filepath,
									bitmapOptions);
							listItemView
									.setImageViewBitmap(R.id.photoView, bitmap);
						} else {
							listItemView.setImageViewBitmap(
									R.id.photoView,
									downloadBitmap(albumArticle.getImageList()
											.get(0),
											(article.getId() + "-" + article
													.getCatId()).hashCode()));
						}
					} catch (Exception ex) {
						// Any exception on the cache path falls back to a fresh download of the
						// same image.
						ex.printStackTrace();
						listItemView
								.setImageViewBitmap(
										R.id.photoView,
										downloadBitmap(
												albumArticle.getImageList()
														.get(0),
												(article.getId() + "-" + article
														.getCatId()).hashCode()));
					}
				}
			} else {
				// Same cache-then-download steps as the album branch, with the same key.
				if (article.getPictureUrl() == null
						|| article.getPictureUrl().length() <= 0) {
					listItemView.setViewVisibility(R.id.photoLayout, View.GONE);
				} else {
					try {
						String imageFileName = String
								.valueOf((article.getId() + "-" + article
										.getCatId()).hashCode());
						final String filepath = AppConfig.CACHE_DIR
								+ imageFileName;
						if (hasCachedFile(filepath)) {
							Bitmap bitmap = BitmapFactory.decodeFile(filepath,
									bitmapOptions);
							listItemView
									.setImageViewBitmap(R.id.photoView, bitmap);
						} else {
							listItemView.setImageViewBitmap(
									R.id.photoView,
									downloadBitmap(article.getPictureUrl(),
											(article.getId() + "-" + article
													.getCatId()).hashCode()));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						listItemView
								.setImageViewBitmap(
										R.id.photoView,
										downloadBitmap(article.getPictureUrl(),
												(article.getId() + "-" + article
														.getCatId()).hashCode()));
					}
				}
			}

			Intent fillInIntent = new Intent();
			Bundle extras = new Bundle();
			// NewAppWidget's handler uses this position as a direct index into the cached article
			// list.
			extras.putInt("dataKey", position);
			fillInIntent.putExtras(extras);
			listItemView.setOnClickFillInIntent(R.id.news_container,
					fillInIntent);
		}
		return listItemView;
	}

	/**
	 * @param imageURL
	 *            图片的绝对路径
	 * @param saveKey
	 *            生成存储的键
	 */
	private Bitmap downloadBitmap(String imageURL, int saveKey) {
		// Returns null on a non-200 response or any exception; a 200 response is decoded at full
		// size, without bitmapOptions, and written to the cache before being returned.
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			URL url = new URL(imageURL);
			con = (HttpURLConnection) url.openConnection();
			// Only the connect step is limited, to 5000 ms; no read timeout is set.
			con.setConnectTimeout(5 * 1000);
			con.setRequestMethod("GET");
			con.setInstanceFollowRedirects(true);
			con.setDoInput(true);
			int responseCode = con.getResponseCode();
			if (responseCode == 200) {
				is = con.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// saveBitmap skips a null bitmap, so a body that fails to decode leaves no cache
				// file.
				saveBitmap(bitmap, String.valueOf(saveKey));
			} else {
				System.out.println("getImageBitmap widget response code:"
						+ responseCode);
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path; on the 200 path the stream was already closed above.
			try {
				if (is != null) {
					is.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param filename
	 *            文件名称
	 */
	private boolean hasCachedFile(String filename) {
		// Only existence is checked, not whether the file decodes.
		File file = new File(filename);
		return file.exists();
	}

	public void saveBitmap(final Bitmap bitmap, final String name) {
		// Creates CACHE_DIR and any missing parents; if that fails, it surfaces as the
		// FileNotFoundException below.
		File file = new File(AppConfig.CACHE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(AppConfig.CACHE_DIR, name);
		// An existing file is never overwritten and a null bitmap writes nothing; the image is
		// stored as JPEG at quality 100 whatever its source format.
		if (bitmap != null && !file.exists()) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
