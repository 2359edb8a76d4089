/*
 * Receives pass-through messages from the push SDK's intent service. It sends a feedback code for
 * each message, then turns the JSON payload into notifications. Type "text" or "link" builds an
 * Article that opens the article screen or a web link, and other types get a title-only
 * notification that opens the start screen. onReceiveMessageData stores the message's task and
 * message ids in fields, and showArticleNotification later copies them into the article intent.
 * Those fields must therefore be set first in each message. Command results with action 10006 go
 * to handleFeedback.
 */
package com.qualaza.epaper.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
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

import unnamed.ToastUtil;

public class CustomIntentService extends GTIntentService {

	private static final String TAG = "test";
	/**
	 * Holds only the most recent message's id, because each message overwrites it. It is sent
	 * along as the "taskid" and "messageid" extras.
	 */
	private String taskId;
	private String messageId;
	
	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}
	
	@Override
	public void onReceiveClientId(Context context, String clientid) {
	}
	
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		msg.getAppid();
		// These must be set before showArticleNotification runs, because it reads both fields.
		taskId = msg.getTaskId();
		messageId = msg.getMessageId();
		byte[] payload = msg.getPayload();
		msg.getPkgName();
		msg.getClientId();

		// Feedback is sent before the payload is checked, so it goes out even when the payload is
		// null or malformed.
		ToastUtil.sendFeedback(context, taskId, messageId, 90050);

		if (payload != null) {
			String data = new String(payload);
			try {
				JSONObject json = new JSONObject(data);
				// A missing "type" or malformed JSON is only logged, so no notification appears.
				String type = json.getString("type");
				if ("text".equals(type) || "link".equals(type)) {
					Article article = parseArticle(json, type);
					// A null result from parseArticle makes showArticleNotification post nothing.
					showArticleNotification(context, article, true);
				} else {
					// 非文章类型，只显示标题
					showTitleNotification(context, json.getString("title"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}
	
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		// Actions other than 10006 are ignored. The cast below relies on action 10006 meaning the
		// message is a FeedbackCmdMessage.
		int action = cmdMessage.getAction();

		// 第三方回执
		if (action == 10006) {
			handleFeedback((FeedbackCmdMessage) cmdMessage);
		}
	}
	
	private void handleFeedback(FeedbackCmdMessage feedback) {
		feedback.getAppid();
		feedback.getTaskId();
		feedback.getActionId();
		feedback.getResult();
		feedback.getTimeStamp();
		feedback.getClientId();
	}
	/**
	 * Every key read here must be present, even ones the chosen type does not use; otherwise null
	 * is returned. A non-numeric id or catid also makes this return null.
	 */
	private Article parseArticle(JSONObject json, String type) {
		Article article = null;
		try {
			String title = json.getString("title");
			String date = json.getString("date");
			String id = json.getString("id");
			int sort = 0;
			if (id.length() > 0) {
				// An empty id leaves sort at 0, and that 0 also becomes the notification id.
				sort = Integer.parseInt(json.getString("id"));
			}
			// An empty or non-numeric catid throws NumberFormatException, and the method returns
			// null.
			int cid = Integer.parseInt(json.getString("catid"));
			String categoryName = json.getString("categoryName");
			String articleId = json.getString("articleId");
			String desc = json.getString("description");
			String link = json.getString("link");
			if (articleId != null && articleId.length() > 0) {
				// The suffix is added only when ".json" appears nowhere in the string, so "123"
				// becomes "123.json".
				if (!articleId.contains(".json")) {
					articleId += ".json";
				}
			}
			if ("text".equals(type)) {
				article = new TextArticle();
				// The path uses the raw date before the dashes are added.
				String url = date + "/" + articleId;
				((TextArticle) article).setUrl(url);
				// Only an 8-character date is split 4-2-2, e.g. 12345678 becomes 1234-56-78. Any
				// other length never reaches setDate.
				if (date.length() == 8) {
					date = date.substring(0, 4) + "-" + date.substring(4, 6)
							+ "-" + date.substring(6);
					((TextArticle) article).setDate(date);
				}
			} else if ("link".equals(type)) {
				article = new LinkArticle();
				((LinkArticle) article).setLink(link);
			}
			if (article != null) {
				article.setTitle(title);
				article.setId(sort);
				article.setCategoryId(cid);
				article.setCategoryName(categoryName);
				article.setDescription(desc);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return article;
	}
	private void showArticleNotification(Context context, Article article,
			boolean type) {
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
			// 根据类型显示不同的文章
			if (article instanceof TextArticle) {
				intent = new Intent(context, ContentTest.class);
				// setFlags replaces every existing flag. FLAG_ACTIVITY_NO_USER_ACTION stops the
				// current front activity from getting onUserLeaveHint when this one is launched.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("article", article);
				intent.putExtra("allowPullToLoadArticle", false);
				intent.putExtra("fromPush", true);
				intent.putExtra("type", type);
				// The stored ids from the current message ride along with the article intent.
				intent.putExtra("taskid", taskId);
				intent.putExtra("messageid", messageId);
			} else if (article instanceof LinkArticle) {

				intent = new Intent(context, WebLink.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("link", ((LinkArticle) article).getLink());
				intent.putExtra("fromPush", true);
				intent.putExtra("taskid", taskId);
				intent.putExtra("messageid", messageId);
			}
			if (intent != null) {
				notifyArticle(context, article, intent);
			}
		}
	}
	
	private void showTitleNotification(Context context, String title) {
		// A null or empty title posts nothing.
		if (!TextUtils.isEmpty(title)) {
			Intent intent = new Intent(context, Start.class);
			// The title's hash is both the request code and the notification id, so a repeated
			// title replaces its earlier notification.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					title.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
					.setAutoCancel(true)
					.setSmallIcon(
							Build.VERSION.SDK_INT >= 21 ? R.drawable.push
									: R.drawable.app_logo)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(title).setContentIntent(pendingIntent)
					.setDefaults(Notification.DEFAULT_ALL);
			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					title.hashCode(), notification.build());
		}
	}

	/**
	 * The notification id and the PendingIntent request code are both article.getId(). Articles
	 * that share an id, including two empty ids parsed to 0, replace each other.
	 */
	public void notifyArticle(Context context, Article article,
			Intent intent) {
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context)
				.setSmallIcon(
						Build.VERSION.SDK_INT >= 21 ? R.drawable.push
								: R.drawable.app_logo)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(article.getTitle());

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The parent chain declared for Content sits under the target intent, so pressing back
		// walks those parents.
		stackBuilder.addParentStack(Content.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(
				article.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification rel = notification.build();
		rel.flags |= Notification.FLAG_SHOW_LIGHTS;
		rel.flags = Notification.FLAG_AUTO_CANCEL;
		int defaults = 0;
		defaults |= Notification.DEFAULT_ALL;
		// DEFAULT_ALL asks for the default sound, vibration and lights.
		rel.defaults = defaults;
		rel.when = System.currentTimeMillis();
		notificationManager.notify(article.getId(), rel);
	}
}
