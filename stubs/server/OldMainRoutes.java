/*
 * The older main screen's columns, part of the backend stand-in: the columns of the older menu config
 * (data/iPaper/config/Android_v2.json: /iPaper/api/column/<name>.json). A column lists a page ("page", from
 * 1) of its articles, in the form JsonUtil.getCommonNewsList reads (and Special, getNewsSearchList); the photo
 * column lists the albums (getPhotoArticle); the index column (news) is the home page, in the form
 * JsonUtil.getHomeData reads: the newest articles as top photos, headlines and news, videos, pictures and the
 * specials. The articles are the paper's (ArticleRoutes.articles()), so the reader opens them. A column the
 * config does not name is not found. And the refresh of the logged-in user (AccountRoutes' sessions).
 */
package server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OldMainRoutes {

	/** A column's name in its api, and the page of the paper its articles are from ("" for every page). */
	static final String[][] COLUMNS = { { "finance", "财经" }, { "macro", "金融" }, { "company", "产业公司" },
			{ "video", "科技" }, { "special", "时局" } };
	/** The specials of the home page: the paper's pages as topics (ArticleRoutes' /zhuanti/list). */
	static final String[] SPECIALS = { "时局", "国际" };

	static void register(File dataDir) {
		BackendServer.ROUTES.put("/iPaper/api/column/*", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String name = request.path.substring("/iPaper/api/column/".length());
				if (name.equals("news.json")) {
					return home();
				} else if (name.equals("photo.json")) {
					return photos(page(request));
				}
				for (String[] column : COLUMNS) {
					if (name.equals(column[0] + ".json")) {
						return list(column[1], page(request), column[0].equals("video"));
					}
				}
				return null;
			}
		});
		// Main and Main1 refresh the logged-in user ("sid") in the form JsonUtil.getUserInfo reads; an unknown or
		// expired session is refused, and the screen logs the user out.
		BackendServer.ROUTES.put("/user/userinfo", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				return AccountRoutes.userInfo(request);
			}
		});
	}

	/** The page of the articles of a page of the paper, newest first, ArticleRoutes.PAGE_SIZE a page. */
	static String list(String pageName, int page, boolean video) {
		StringBuilder json = new StringBuilder("{\"list\":[");
		int index = 0;
		for (ArticleRoutes.Item item : ArticleRoutes.articles()) {
			if (pageName.length() > 0 && !item.pageName().equals(pageName)) {
				continue;
			}
			if (index >= (page - 1) * ArticleRoutes.PAGE_SIZE && index < page * ArticleRoutes.PAGE_SIZE) {
				json.append(index == (page - 1) * ArticleRoutes.PAGE_SIZE ? "" : ",").append(article(item, video));
			}
			index++;
		}
		return json.append("]}").toString();
	}

	/** An article with the keys of the column lists and of the home page. */
	static String article(ArticleRoutes.Item item, boolean video) {
		String paper = new SimpleDateFormat("yyyyMMdd").format(item.date);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(item.date);
		String thumb = "https://res.newspaper.example/thumb/" + item.id() + ".jpg";
		return "{\"id\":\"" + item.id() + "\",\"catid\":\"" + ArticleRoutes.CATID + "\",\"type\":\"text\",\"title\":"
				+ Routes.quote(item.title()) + ",\"issuedate\":\"" + day + "\",\"author\":" + Routes.quote(ArticleRoutes.AUTHOR)
				+ ",\"description\":" + Routes.quote(item.desc()) + ",\"thumb\":\"" + thumb + "\""
				+ (video ? ",\"video_thumb\":\"" + thumb + "\"" : "") + ",\"inputtime\":\"" + day + " 0"
				+ item.page + ":" + item.n + "0\",\"updatetime\":\"" + Integer.toHexString(item.id())
				+ "\",\"tag\":" + Routes.quote(item.pageName()) + ",\"titleColor\":\"\",\"api\":\"" + paper + "/" + item.id()
				+ ".json\",\"link\":\"\",\"subcat\":" + Routes.quote(item.pageName()) + ",\"pagename\":"
				+ Routes.quote(item.pageName()) + "}";
	}

	/** The albums as photo articles; one page holds them all. */
	static String photos(int page) {
		StringBuilder json = new StringBuilder("{\"list\":[");
		if (page == 1) {
			json.append(albums());
		}
		return json.append("]}").toString();
	}

	static String albums() {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(NewspaperRoutes.startOfToday().getTime());
		StringBuilder json = new StringBuilder();
		for (String[] album : ArticleRoutes.ALBUMS) {
			String image = "https://res.newspaper.example/album/" + album[0] + "/1.jpg";
			json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(album[0]).append("\",\"catid\":\"")
					.append(ArticleRoutes.ALBUM_CATID).append("\",\"title\":").append(Routes.quote(album[1]))
					.append(",\"thumb\":\"").append(image).append("\",\"image\":\"").append(image)
					.append("\",\"description\":").append(Routes.quote(album[2])).append(",\"inputtime\":\"").append(day)
					.append(" 08:00\"}");
		}
		return json.toString();
	}

	/** The home page: today's first five articles (three top photos, two headlines), the next six as news. */
	static String home() {
		List<ArticleRoutes.Item> items = ArticleRoutes.articles();
		StringBuilder json = new StringBuilder("{\"headline\":[");
		for (int i = 0; i < 5; i++) {
			json.append(i == 0 ? "" : ",").append(article(items.get(i), false));
		}
		json.append("],\"news\":[");
		for (int i = 5; i < 11; i++) {
			json.append(i == 5 ? "" : ",").append(article(items.get(i), false));
		}
		json.append("],\"video\":[");
		List<String> videos = new ArrayList<String>();
		for (ArticleRoutes.Item item : items) {
			if (item.pageName().equals("科技") && videos.size() < 2) {
				videos.add(article(item, true));
			}
		}
		json.append(videos.get(0)).append(',').append(videos.get(1)).append("],\"image\":[").append(albums())
				.append("],\"special\":[");
		for (int i = 0; i < SPECIALS.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"name\":").append(Routes.quote(SPECIALS[i]))
					.append(",\"api\":\"http://m.news.example/zhuanti/list?zt=").append(SPECIALS[i])
					.append("\",\"type\":\"special\",\"color\":\"#c7000b\",\"thumb\":\"https://res.newspaper.example/special/")
					.append(i + 1).append(".jpg\"}");
		}
		return json.append("]}").toString();
	}

	private static int page(BackendServer.Request request) {
		try {
			return Math.max(1, Integer.parseInt(request.param("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
