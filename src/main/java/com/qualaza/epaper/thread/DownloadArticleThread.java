package com.qualaza.epaper.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.qualaza.epaper.database.DBManager;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Category;
import com.qualaza.epaper.object.Newspaper;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.FileIOUtil;
import com.qualaza.epaper.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.twentyfirstsq.sdk.io.IOUtil;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * Downloads one issue's cover images and missing article bodies, reporting progress to the
 * handler. A final status 1 message is always sent, even when the issue has no categories.
 */
public class DownloadArticleThread extends Thread {
	private Context context;

	private DBManager dbManager;

	private Handler handler;

	private Newspaper newspaper;

	public DownloadArticleThread(Context context, Handler handler,
			Newspaper newspaper) {
		this.context = context;
		this.handler = handler;
		this.newspaper = newspaper;
		dbManager = new DBManager(context);

	}

	@Override
	public void run() {
		downloadArticle();
	}

	private void downloadArticle() {
		if (newspaper != null && newspaper.getCategoryList() != null
				&& newspaper.getCategoryList().size() > 0) {
			String newsDate = newspaper.getDate();

			List<Category> categoryList = newspaper.getCategoryList();

			int articleCount = newspaper.getArticleCount();

			int downloadArticleCount = 0;

			// Covers go to the image cache before any article, so they are stored even if no
			// article needs fetching.
			downloadImg(newspaper.getCoverUrl());

			int categoryCount = categoryList.size();
			for (int i = 0; i < categoryCount; i++) {
				String title = "正在下载" + newspaper.getYearMonthDay() + "新闻：“"
						+ categoryList.get(i).getName() + "”";


				downloadImg(categoryList.get(i).getCoverUrl());

				if (categoryList.get(i).getArticleList() != null
						&& categoryList.get(i).getArticleList().size() > 0) {
					int articleSize = categoryList.get(i).getArticleList()
							.size();
					for (int j = 0; j < articleSize; j++) {
						String newTitle = title + "(" + (j + 1) + "/"
								+ articleSize + ")";

						Article article = categoryList.get(i).getArticleList()
								.get(j);
						String fileName = article.getFileName();

						// Articles already saved for this date are skipped. They neither advance
						// the counter nor send a progress message.
						if (!FileIOUtil.fileIsExists(fileName, newsDate)) {

							String testUrl = "http://api.newsapp.example/iPaper/api/newsDate/fileName.json";
							// Placeholders are filled from the template, e.g. date "2013-05-06"
							// becomes "20130506" in the path.
							testUrl = testUrl.replace("newsDate",
									newsDate.replace("-", ""));
							testUrl = testUrl.replace("fileName", fileName);

							String articleContent = WebUtil
									.getContentFromUrl(context, testUrl, null,"get", null, 30000,
											30000);

							if (articleContent != null
									&& articleContent.length() > 0) {
								Article fullArticle = JsonUtil
										.getArticle(articleContent);
								if (fullArticle != null) {
									article.setId(fullArticle.getId());
									article.setContent(fullArticle.getContent());
									article.setWebUrl(fullArticle.getWebUrl());
									article.setRelatedNewsList(fullArticle
											.getRelatedNewsList());
									article.setAuthor(fullArticle.getAuthor());
									article.setCopyfrom(fullArticle
											.getCopyfrom());
									article.setLocation(fullArticle
											.getLocation());
									article.setIntroduction(fullArticle
											.getIntroduction());
									article.setThumbUrl(fullArticle
											.getThumbUrl());
									article.setVideoUrl(fullArticle
											.getVideoUrl());
									article.setAudioUrl(fullArticle
											.getAudioUrl());

									FileIOUtil.saveObject2File(article,
											fileName, newsDate);
								}
							}
							// Counted whether or not the content parsed, so every attempted
							// article sends one progress message.
							downloadArticleCount++;
							// Integer percent of the whole article count, e.g. 3 of 40
							// gives 7.
							int progress = (downloadArticleCount * 100)
									/ articleCount;
							String progressInfo = progress + "%";

							Map<String, String> map = new HashMap<String, String>();
							map.put("title", newTitle);
							map.put("progress", progressInfo);
							// status 0: still downloading
							sendMsg(map, progress, 0);
						}
					}
				}

			}

			// Marked downloaded after the loop, regardless of how many articles were actually
			// saved.
			dbManager.setNewspaperDownloaded(newsDate, true);
			dbManager.closeDB();
		}

		// Reached also when the newspaper is null or has no categories.
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "下载完成");
		map.put("progress", 100 + "%");
		// status 1: download completed
		sendMsg(map, 100, 1);

	}

	/**
	 * arg1 carries the percent, arg2 the status (0 downloading, 1 done), and obj the
	 * title/progress map.
	 */
	private void sendMsg(Map<String, String> map, int progress, int status) {
		Message msg = new Message();
		msg.obj = map;
		msg.arg1 = progress;
		msg.arg2 = status;
		handler.sendMessage(msg);
	}

	/**
	 * Caches under IMG_CACHE_PATH using url.hashCode() as the name. Null, empty, non-http or
	 * already cached URLs are skipped, and save failures are only logged.
	 */
	private void downloadImg(String url) {
		if (url != null && url.length() > 0 && FileIOUtil.createImgCachePath()) {
			if (url.startsWith("http")) {
				String fileName = String.valueOf(url.hashCode());
				if (!FileIOUtil
						.fileISExists(Constant.IMG_CACHE_PATH + fileName)) {
					Bitmap bitmap = WebUtil.getImageBitmapFromUrl(context, url);
					if (bitmap != null) {
						try {
							IOUtil.saveImage2Local(bitmap, Constant.IMG_CACHE_PATH + fileName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
