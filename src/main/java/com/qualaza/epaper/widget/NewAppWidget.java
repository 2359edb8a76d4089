/*
 * Runs the home-screen widget's receiver. onUpdate binds the logo, refresh and list clicks on a
 * NewsRemoteViews and pushes it to the widget ids it is given, while onReceive handles the
 * broadcasts those clicks send back. A manual refresh shows the loading indicator and then asks
 * the list to reload; an automatic refresh only asks it to reload. A list-item click carries the
 * row position, which is posted to a Handler. The Handler looks the article up in the shared
 * AppCache list, opens the matching screen through a URI-addressed intent and marks the article
 * read through ChannelDataManager. Each open method uses its own URI scheme when
 * ToastUtil.isSpecialBuild is true and the common epaper scheme otherwise.
 */
package com.qualaza.epaper.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualaza.epaper.object.AlbumArticle;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.LiveItem;
import com.qualaza.epaper.object.PhotoArticle;
import com.qualaza.epaper.object.SpecialArticle;
import com.qualaza.epaper.object.TextArticle;

import java.util.List;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.ChannelDataManager;
import unnamed.ToastUtil;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

	/**
	 * Custom actions carried by the PendingIntents that NewsRemoteViews binds; onReceive compares
	 * against these exact strings, so both sides must stay in step.
	 */
	public final static String ACTION_REFRESH_MANUAL = "com.qualaza.epaper.action.APPWIDGET_REFRESH_MANUAL";
	/**
	 * Unlike the manual refresh, this action leaves the loading indicator alone and only triggers
	 * a list reload.
	 */
	public final static String ACTION_REFRESH_AUTO = "com.qualaza.epaper.action.APPWIDGET_REFRESH_AUTO";
	public final static String ACTION_JUMP_LISTITEM = "com.qualaza.epaper.action.APPWIDGET_JUMP_LISTITEM";
	public final static String ACTION_JUMP_LOGO = "com.qualaza.epaper.action.APPWIDGET_JUMP_LOGO";

	private static final String TAG = AppWidgetProvider.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The logo action is matched ignoring case while the others need an exact match; its
		// branch does nothing, so the broadcast only reaches super.onReceive below.
		if (ACTION_JUMP_LOGO.equalsIgnoreCase(intent.getAction())) {
			// logo clicks need no handling here
		} else if (ACTION_REFRESH_MANUAL.equals(intent.getAction())) {
			// The refresh works on a fresh NewsRemoteViews; showLoading pushes the loading view to
			// the widget instances before the list is told its data changed, so the indicator
			// appears first.
			NewsRemoteViews mAppWidgetService = new NewsRemoteViews(context);
			mAppWidgetService.showLoading();
			mAppWidgetService.notifyListDataChanged();
		} else if (ACTION_REFRESH_AUTO.equals(intent.getAction())) {
			new NewsRemoteViews(context).notifyListDataChanged();
		} else if (ACTION_JUMP_LISTITEM.equals(intent.getAction())) {
			// Extras come from the row's fill-in intent merged into the list template; without
			// them the click is dropped.
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			// The row index written by NewsRemoteViews.buildListItem; a missing key gives 0, the
			// first article.
			int position = extras.getInt("dataKey", 0);
			// Instead of opening the article here, the index and context go to the handler as
			// message 1, which it processes later on the thread that created this provider
			// instance.
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = position;
			msg.obj = context;
			handler.sendMessage(msg);
		} else {
			System.out.println("Unknown Recevicer: " + intent.getAction());
		}

		// AppWidgetProvider routes the standard widget broadcasts (update, enabled, disabled,
		// deleted) to onUpdate and the other callbacks; the custom actions above match none of
		// them.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Below API level 14 the widget gets no views or click bindings, only a log entry.
		if (Build.VERSION.SDK_INT < 14) {
			Log.e(TAG, "Not support version less than 14!!!");
		} else {

			// 获取AppWidget对应的视图
			NewsRemoteViews views = new NewsRemoteViews(context);
			// All three bindings go onto the same RemoteViews before the single updateAppWidget
			// call, which applies it to every id passed in.
			views.bindLogoClick();
			views.bindRefreshClick();
			views.bindListAdapter();
			// 更新AppWidget
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Each open method builds an intent whose data URI names the target screen and attaches the
	 * item plus fromWidget=true. NEW_TASK is added because the activity is started from a
	 * non-activity context, and CLEAR_TOP drops any activities above an existing instance of the
	 * target.
	 */
	private void openPhotoArticle(Context context, PhotoArticle article) {

		Uri uri;
		if (ToastUtil.isSpecialBuild(context)) {
			uri = Uri
					.parse("21photo://21photo.com?className=com.qualaza.epaper.activity.Photo");
		} else {
			uri = Uri
					.parse("21epaper://21epaper.com?className=com.qualaza.epaper.activity.Photo");
		}
		Intent intent = new Intent();
		intent.setData(uri);
		intent.putExtra("photoArticle", article);
		intent.putExtra("fromWidget", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void openSpecialArticle(Context context, SpecialArticle article) {
		Uri uri;
		if (ToastUtil.isSpecialBuild(context)) {
			uri = Uri
					.parse("21special://21special.com?className=com.qualaza.epaper.activity.Special");
		} else {
			uri = Uri
					.parse("21epaper://21epaper.com?className=com.qualaza.epaper.activity.Special");
		}
		Intent intent = new Intent();
		intent.setData(uri);
		intent.putExtra("specialArticle", article);
		intent.putExtra("fromWidget", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Does nothing for a null or empty link; a null title is left out of the extras entirely.
	 */
	private void openLinkArticle(Context context, String link, String title,
			String clickCatName) {
		if (link != null && link.length() > 0) {
			Uri uri;
			if (ToastUtil.isSpecialBuild(context)) {
				uri = Uri
						.parse("21weblink://21weblink.com?className=com.qualaza.epaper.activity.WebLink");
			} else {
				uri = Uri
						.parse("21epaper://21epaper.com?className=com.qualaza.epaper.activity.WebLink");
			}
			Intent intent = new Intent();
			intent.setData(uri);
			// setFlags replaces every flag, so it has to come before the addFlags call below or it
			// would wipe NEW_TASK and CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("link", link);
			if (title != null) {
				intent.putExtra("title", title);
			}

			intent.putExtra("clickCatName", clickCatName);
			intent.putExtra("fromWidget", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private void openAlbumArticle(Context context, AlbumArticle article) {

		Uri uri;
		if (ToastUtil.isSpecialBuild(context)) {
			uri = Uri
					.parse("21album://21album.com?className=com.qualaza.epaper.activity.Album");
		} else {
			uri = Uri
					.parse("21epaper://21epaper.com?className=com.qualaza.epaper.activity.Album");
		}
		Intent intent = new Intent();
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("albumArticle", article);
		intent.putExtra("fromWidget", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	private void openLiveItem(Context context, LiveItem item) {
		Uri uri;
		// A count of 0 sends the item to the portrait live screen, which also gets an explicit
		// action; any other count goes to LiveVideoActivity without an action.
		if (item.getCount() == 0) {

			if (ToastUtil.isSpecialBuild(context)) {
				uri = Uri
						.parse("21livepor://21livepor.com?className=com.qualaza.epaper.activity.LiveVideoPortraitActivity");
			} else {
				uri = Uri
						.parse("21epaper://21epaper.com?className=com.qualaza.epaper.activity.LiveVideoPortraitActivity");
			}
			Intent intent = new Intent();
			intent.setData(uri);
			intent.setAction("android.intent.action.LiveVideoPortraitActivity");
			intent.putExtra("liveItem", item);
			intent.putExtra("fromWidget", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {

			if (ToastUtil.isSpecialBuild(context)) {
				uri = Uri
						.parse("21live://21live.com?className=com.qualaza.epaper.activity.LiveVideoActivity");
			} else {
				uri = Uri
						.parse("21epaper://21epaper.com?className=com.qualaza.epaper.activity.LiveVideoActivity");
			}
			Intent intent = new Intent();
			intent.setData(uri);
			intent.putExtra("liveItem", item);
			intent.putExtra("fromWidget", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The handler passes null colour, false and a null category name, so from the widget only the
	 * article and fromWidget carry data.
	 */
	private void openTextArticle(Context context, TextArticle article,
			String categoryColor, boolean allowPullToLoadArticle, String catname) {
		Uri uri;
		if (ToastUtil.isSpecialBuild(context)) {
			uri = Uri
					.parse("21content://21content.com?className=com.qualaza.epaper.activity.ContentTest");
		} else {
			uri = Uri
					.parse("21epaper://21epaper.com?className=com.qualaza.epaper.activity.ContentTest");
		}

		Intent intent = new Intent();
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("article", article);
		intent.putExtra("categoryColor", categoryColor);
		intent.putExtra("allowPullToLoadArticle", allowPullToLoadArticle);
		intent.putExtra("catname", catname);
		intent.putExtra("fromWidget", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Created with the no-argument constructor, the handler is bound to the looper of the thread
	 * that constructs this provider.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int position = msg.arg1;
				Context context = (Context) msg.obj;
				// The list is whatever another part of the app stored under ARTICLE_LIST_KEY; a
				// null or empty list means the click is ignored.
				List<Article> articleSummaryList = (List<Article>) AppCache
						.getInstance().get(AppConfig.ARTICLE_LIST_KEY);
				if (articleSummaryList != null && articleSummaryList.size() > 0) {
					// The position is used as a direct index, so it only picks the clicked article
					// when the cached list has the same order as the rows.
					Article article = articleSummaryList.get(position);
					if (article != null) {

						if (article != null && context != null) {
							// Types are tested in this order and only the first match opens a
							// screen; an article of none of these types opens nothing but is still
							// marked read below.
							if (article instanceof PhotoArticle) {
								openPhotoArticle(context,
										(PhotoArticle) article);
							} else if (article instanceof LinkArticle) {
								openLinkArticle(context,
										((LinkArticle) article).getUrl(), null,
										article.getCategoryName());
							} else if (article instanceof SpecialArticle) {
								// Rather than passing the list article on, a new SpecialArticle is
								// built with its cover, image and type, its title as the section
								// name, and pinned set to true.
								SpecialArticle specialArticle = new SpecialArticle();
								specialArticle
										.setCoverUrl(((SpecialArticle) article)
												.getCoverUrl());
								specialArticle.setSectionName(article
										.getTitle());
								specialArticle.setType(article.getType());
								specialArticle.setImageUrl(article
										.getImageUrl());
								specialArticle.setPinned(true);
								// 打开新的专题
								openSpecialArticle(context, specialArticle);
							} else if (article instanceof AlbumArticle) {
								openAlbumArticle(context,
										(AlbumArticle) article);
							} else if (article instanceof TextArticle) {
								openTextArticle(context,
										(TextArticle) article, null, false,
										null);
							} else if (article instanceof LiveItem) {
								openLiveItem(context, (LiveItem) article);
							}
						}
						// Marking read happens after the open call and for every non-null article,
						// whether or not a screen was started.
						ChannelDataManager.getInstance(context).markRead(article.getId(), 1, article.getCategoryId());
					}
				}
				break;
			}
		}
	};

}
