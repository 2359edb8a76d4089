/*
 * Queues newspaper issues and downloads them one at a time, showing progress in a single
 * notification. Each start request may add an issue, unless one with the same date is already
 * queued. A DownloadArticleThread reports back through the handler, and a finished issue starts
 * the next. After the last issue the service shows a completion notice and stops itself.
 */
package com.qualaza.epaper.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.Main;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.thread.DownloadArticleThread;
import com.qualaza.epaper.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载文章服务
 */
public class DownloadService extends Service{
	
	private Context mContext = this;
	
	private List<Newspaper> downloadList;
	
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	private RemoteViews remoteViews;
	
	/**
	 * Set true when the first download starts and never cleared here, so later start requests only
	 * add to the queue and the running chain picks them up.
	 */
	private boolean downloading=false;
	/**
	 * Position in downloadList of the issue being downloaded; entries are never removed, so this
	 * index stays valid as issues are appended.
	 */
	private int downloadIndex = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Map<String,String> map=(Map<String,String>)msg.obj;
			int mPgsCurrent = msg.arg1;
			int field = msg.arg2;
			setNotification(map,mPgsCurrent,field);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		downloadList=new ArrayList<Newspaper>();
	}

	
	@Override
	public void onStart(Intent intent,int startId)
	{
		super.onStart(intent, startId);
		
		// A restart with a null intent or no extras adds nothing, but it still starts downloading
		// if the service is idle.
		Bundle bundle = intent != null ? intent.getExtras() : null;
		if(bundle != null)
		{
			Newspaper paper = (Newspaper) bundle.getSerializable("newspaper");
			if(downloadList.size()!=0)//判断是否为空列表
			{
				int downlists=downloadList.size();
				boolean exist=false;
				String date=paper.getDate();
				for(int i=0;i<downlists;i++)//判断该版面是否已经在下载列表中
				{
					// Issues are matched by date, so a second request for the same date is
					// dropped.
					if(date.equals(downloadList.get(i).getDate()))
					{
						exist=true;
						break;
					}
				}
				if(!exist)//若列表中没有才加入
				{
					downloadList.add(paper);
				}
			}
			else
			{
				downloadList.add(paper);
			}
		}
		if(!downloading)//若未开始下载，则进行下载
		{
			startDownload();
		}
	}
	
private void startDownload() {
	if (downloadList != null && downloadList.size() > 0)
	{
		downloading = true;
		showNotification("正在下载离线新闻", "0%");
		
		// Always begins at index 0, which matches the initial downloadIndex.
		DownloadArticleThread downLoadThread = new DownloadArticleThread(
				mContext, handler, downloadList.get(0));
		downLoadThread.start();
	}
}

	private void showNotification(String title, String progress) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "离线新闻下载",
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;// 默认灯光
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_download_info);
		remoteViews.setProgressBar(R.id.progressBar, 100, 0, false);
		remoteViews.setTextViewText(R.id.title, title);
		remoteViews.setTextViewText(R.id.progressTextView, progress);
		Intent notificationIntent = new Intent(mContext, Main.class);
		pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				0);

		notification.setLatestEventInfo(mContext, title, progress, pendingIntent);
		
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Relies on showNotification having built notification, remoteViews and pendingIntent first.
	 * With two queued issues, the first finishing moves downloadIndex to 1 and starts the second.
	 * When that one finishes, the index becomes 2, equal to the size, so the completion text is
	 * shown and the service stops.
	 */
	private void setNotification(Map<String, String> map, int progress,
			int field) {
		remoteViews.setProgressBar(R.id.progressBar, 100, progress, false);
		remoteViews.setTextViewText(R.id.progressTextView,
				map.get("progress"));
		remoteViews.setTextViewText(R.id.title, map.get("title"));

		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);
		
		if(field==1)//若下载至完成，则继续下载别的版面（如果有）
		{
			downloadIndex++;
			if (downloadIndex < downloadList.size())
			{
				DownloadArticleThread downLoadThread = new DownloadArticleThread(
						mContext, handler, downloadList.get(downloadIndex));
				downLoadThread.start();
			}
			else
			{
				notification.setLatestEventInfo(mContext, "成功下载所有栏目的离线新闻",
						"无网络信号时，您也可以阅读新闻了", pendingIntent);
				notificationManager.notify(0, notification);
				PublicFunction.showMsg(mContext, "下载完毕");
				stopSelf();
			}
		}
		
	}
}
