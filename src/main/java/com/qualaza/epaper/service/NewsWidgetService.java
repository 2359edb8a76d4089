/*
 * Feeds a home-screen collection widget. The service gives the system a factory, and the factory
 * loads the latest-news list and turns each article into a row. Loading runs at create time and on
 * every data-set change. It reads LatestNews from AppCache and fetches page 1 synchronously when
 * the cached entry is missing or stale. The factory keeps the list and a NewsRemoteViews builder
 * as its state, and getCount and getViewAt read that list, so they show whatever the last load
 * left there.
 */
package com.qualaza.epaper.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.LatestNews;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.OkHttp;
import com.qualaza.epaper.widget.NewsRemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.JsonParser;

/**
 * 桌面小部件新闻列表: gives the home-screen widget's list its rows, one per article of the latest
 * news (LatestNews: from the cache while it is fresh, else from the server), built by NewsRemoteViews.
 */
public class NewsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is passed, so the factory never holds the service itself.
        return new NewsListFactory(getApplicationContext());
    }

    private static class NewsListFactory implements RemoteViewsFactory {
        private final Context context;
        private NewsRemoteViews remoteViews;
        /**
         * Starts empty so getCount returns 0 before the first load. loadArticles swaps in a new
         * list reference instead of filling this one.
         */
        private List<Article> articles = new ArrayList<Article>();

        NewsListFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            // The row builder must exist before any getViewAt call, so it is made here ahead of
            // the first load.
            remoteViews = new NewsRemoteViews(context);
            loadArticles();
        }

        /**
         * The widget refreshed its list (its button, or NewAppWidget's automatic refresh): the list
         * is read again, and the refresh button shows in place of the loading indicator.
         */
        @Override
        public void onDataSetChanged() {
            loadArticles();
            remoteViews.hideLoading();
        }

        /**
         * The cached latest news, fetched again from the server once it is older than its update
         * interval. The list is also kept under ARTICLE_LIST_KEY, where NewAppWidget finds the
         * article a tapped row opens. A failed fetch keeps the cached list.
         */
        private void loadArticles() {
            String cacheKey = LatestNews.CACHE_PATH + LatestNews.CACHE_FILE_NAME;
            LatestNews latestNews = (LatestNews) AppCache.getInstance().get(cacheKey);
            if (latestNews == null || latestNews.isNeedToUpdate()) {
                try {
                    // OkHttp.get blocks the calling thread until the response arrives and throws
                    // IOException on a non-2xx status. That lands in the catch below.
                    List<Article> list = JsonParser.parseArticles(OkHttp.get(Constant.LATEST_NEWS_URL + 1));
                    // A null parse result leaves the cached LatestNews in place, even when it is
                    // stale.
                    if (list != null) {
                        latestNews = new LatestNews();
                        latestNews.setData(list);
                        latestNews.dataUpdated();
                        AppCache.getInstance().put(latestNews, cacheKey);
                        // The same list is put under a second key so that a tapped row can find
                        // its article without parsing again.
                        AppCache.getInstance().put(list, AppConfig.ARTICLE_LIST_KEY);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Falls back to an empty list when nothing could be loaded, e.g. no cache and a failed
            // fetch, so getCount gives 0 instead of throwing.
            articles = latestNews != null && latestNews.getData() != null ? latestNews.getData() : new ArrayList<Article>();
        }

        @Override
        public void onDestroy() {
            articles.clear();
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Guards against a position outside the current list, which can happen when the list
            // shrank after the host last read getCount.
            if (position < 0 || position >= articles.size()) {
                return null;
            }
            return remoteViews.buildListItem(articles.get(position), position);
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null makes the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. With hasStableIds true, the host treats the row at a
            // given position as the same item across reloads.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
