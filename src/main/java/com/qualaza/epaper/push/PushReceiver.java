/*
 * Turns broadcast push intents into status-bar notifications. When the "action" extra is 10001,
 * the payload bytes are parsed as JSON. Type "text" or "link" goes through parseArticle, then
 * showArticleNotification, then notifyArticle, which opens the article screen or a web link. Any
 * other type gets a title-only notification that opens the start screen. No state is kept between
 * broadcasts. Notification ids come from the article id or the title's hash, so a later push with
 * the same id replaces the earlier notification.
 */
package com.qualaza.epaper.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.Content;
import com.qualaza.epaper.activity.ContentTest;
import com.qualaza.epaper.activity.Start;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.LinkArticle;
import com.qualaza.epaper.object.TextArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Only the integer "action" extra picks the branch, and every value other than 10001 is
		// ignored.
		switch (bundle.getInt("action")) {
		 // 透传消息
		 case 10001:
	        	byte[] payload = bundle.getByteArray("payload");
	        	
	        	if (payload != null) {
	        		// The bytes are decoded with the platform default charset.
	        		String data = new String(payload);
	        		try {
	        			JSONObject json = new JSONObject(data);
	        			// If "type" is missing or the JSON is malformed, a JSONException is thrown
	        			// and only logged, so nothing is shown.
	        			String type = json.getString("type");
	        			if("text".equals(type) || "link".equals(type)){
	        				// parseArticle returns null on any missing key or bad number, and
	        				// showArticleNotification then posts nothing.
	        				Article article = parseArticle(json, type);
	        				showArticleNotification(context, article, true);
	        			}else {
	        				// 非文章类型，只显示标题
	        				showTitleNotification(context, json.getString("title"));
	        			}
	        		}catch (JSONException e) {
						e.printStackTrace();
					}
	        	}
	        	break;

	        default:
	            break;
		}

	}
	
	/**
	 * Builds a TextArticle or a LinkArticle from the push JSON. Every key read here must be
	 * present, even ones the chosen type does not use. Otherwise the JSONException is logged and
	 * null is returned. A non-numeric id or catid is likewise logged and null is returned.
	 */
	private Article parseArticle(JSONObject json, String type){
		Article article = null;
		try {
			String title = json.getString("title");
			String date = json.getString("date");
			String id = json.getString("id");
			// An empty id leaves sort at 0, and 0 then becomes both the article id and the
			// notification id.
			int sort = 0;
			if(id.length() > 0){
				sort = Integer.parseInt(json.getString("id"));
			}
			// catid has no empty-string guard, so "" throws NumberFormatException and the method
			// returns null.
			int cid = Integer.parseInt(json.getString("catid"));
			String categoryName = json.getString("categoryName");
			String articleId = json.getString("articleId");
			String desc = json.getString("description");
			String link = json.getString("link");
			// ".json" is appended only when it does not already appear anywhere in the string, so
			// "123" becomes "123.json".
			if(articleId != null && articleId.length() > 0){
				if(!articleId.contains(".json")){
					articleId += ".json";
				}
			}
			if("text".equals(type)){
				article = new TextArticle();
				// The path is built from the raw date before it is reformatted, so an 8-character
				// date appears in it without dashes.
				String url = date + "/" + articleId;
				((TextArticle)article).setUrl(url);
				// Only an 8-character date is split 4-2-2 with dashes, e.g. 12345678 becomes
				// 1234-56-78. Any other length never reaches setDate.
				if(date.length() == 8){
					date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
					((TextArticle)article).setDate(date);
				}
			}else if("link".equals(type)){
				article = new LinkArticle();
				((LinkArticle)article).setLink(link);
			}
			// article stays null only for a type other than "text" or "link", and onReceive passes
			// only those two.
			if(article != null){
				article.setTitle(title);
				article.setId(sort);
				article.setCategoryId(cid);
				article.setCategoryName(categoryName);
				article.setDescription(desc);
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return article;
	}
	
	private void showArticleNotification(Context context, Article article, boolean type){
		 if (null != article) {
	    		
    		Notification notification = new Notification();
    		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
            int defaults = 0;
            defaults |= Notification.DEFAULT_ALL;
            notification.defaults = defaults;
            notification.icon = R.drawable.app_logo;
            notification.when = System.currentTimeMillis();
            // intent stays null for any other Article subclass, and then nothing is posted.
            Intent intent = null;
            //根据类型显示不同的文章
			if (article instanceof TextArticle) {
				intent = new Intent(context, ContentTest.class);
				intent.putExtra("article", article);
				intent.putExtra("allowPullToLoadArticle", false);
				intent.putExtra("fromPush",true);
				// The "type" extra carries the boolean argument, which is true when called from
				// onReceive.
				intent.putExtra("type", type);
			} else if (article instanceof LinkArticle) {
				intent = new Intent(context, WebLink.class);
				intent.putExtra("link", ((LinkArticle)article).getLink());
				intent.putExtra("fromPush",true);
			}
			if(intent != null) {
				notifyArticle(context, article, intent);
			}
    	}
	}
	
	/**
	 * 显示只有标题的消息
	 * @param context
	 * @param title
	 */
	private void showTitleNotification(Context context, String title){
		// A null or empty title posts nothing.
		if(!TextUtils.isEmpty(title)){
			Intent intent = new Intent(context, Start.class);
			// The title's hash is used as both the request code and the notification id. A
			// repeated title therefore replaces its earlier notification, and FLAG_UPDATE_CURRENT
			// refreshes the existing PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, title.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
			.setAutoCancel(true)
			.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.push : R.drawable.app_logo)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(title)
			.setContentIntent(pendingIntent)
			.setDefaults(Notification.DEFAULT_ALL);
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(title.hashCode(), notification.build());
		}
	}
	
	/**
	 * Posts under article.getId(), which is also used as the PendingIntent request code. Two
	 * articles with the same id, including two with an empty id (both 0), replace each other.
	 */
	public void notifyArticle(Context context, Article article, Intent intent) {
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
			.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.push : R.drawable.app_logo)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(article.getTitle());
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The back stack holds the parent chain declared for Content, with the target intent on
		// top. Pressing back from the opened screen walks those parents.
		stackBuilder.addParentStack(Content.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(article.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification rel = notification.build();
        rel.flags |= Notification.FLAG_SHOW_LIGHTS;
        rel.flags = Notification.FLAG_AUTO_CANCEL;
        int defaults = 0;
        // DEFAULT_ALL requests the default sound, vibration and lights.
        defaults |= Notification.DEFAULT_ALL;
        rel.defaults = defaults;
	    rel.when = System.currentTimeMillis();
	    notificationManager.notify(article.getId(),rel);
	}

}
