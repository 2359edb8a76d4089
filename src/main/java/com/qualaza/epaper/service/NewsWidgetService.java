package com.qualaza.epaper.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.widget.NewsRemoteViews;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.AppConfig;

/**
 * 桌面小部件新闻列表: gives the home-screen widget's list its rows, one per article of the cached
 * latest-news list, built by NewsRemoteViews.
 */
public class NewsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NewsListFactory(getApplicationContext());
    }

    private static class NewsListFactory implements RemoteViewsFactory {
        private final Context context;
        private NewsRemoteViews remoteViews;
        private List<Article> articles = new ArrayList<Article>();

        NewsListFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            remoteViews = new NewsRemoteViews(context);
            loadArticles();
        }

        /**
         * The widget refreshed its list: the cached list is read again.
         */
        @Override
        public void onDataSetChanged() {
            loadArticles();
        }

        @SuppressWarnings("unchecked")
        private void loadArticles() {
            List<Article> cached = (List<Article>) AppCache.getInstance().get(AppConfig.ARTICLE_LIST_KEY);
            articles = cached != null ? cached : new ArrayList<Article>();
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
            if (position < 0 || position >= articles.size()) {
                return null;
            }
            return remoteViews.buildListItem(articles.get(position), position);
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
