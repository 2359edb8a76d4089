/*
 * The latest news of the home-screen widget, part of the backend stand-in (see BackendServer):
 * NewsWidgetService reads Constant.LATEST_NEWS_URL ("/herald/getList?page=") with JsonParser.parseArticles.
 * The latest news is the newest issue of the paper (NewspaperRoutes, ArticleRoutes): its web edition (a link),
 * the albums, then the articles page by page; a list pages them ArticleRoutes.PAGE_SIZE at a time.
 */
package server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetRoutes {

	static void register(File dataDir) {
		BackendServer.ROUTES.put("/herald/getList", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				int page;
				try {
					page = Math.max(1, Integer.parseInt(request.param("page")));
				} catch (NumberFormatException e) {
					page = 1;
				}
				List<String> items = latest();
				StringBuilder json = new StringBuilder("{\"error_code\":1,\"data\":[");
				for (int i = (page - 1) * ArticleRoutes.PAGE_SIZE; i < items.size() && i < page * ArticleRoutes.PAGE_SIZE; i++) {
					json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(items.get(i));
				}
				return json.append("]}").toString();
			}
		});
	}

	/** The latest news, newest first, as the items of a list. */
	static List<String> latest() {
		Date today = NewspaperRoutes.startOfToday().getTime();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(today);
		String paper = new SimpleDateFormat("yyyyMMdd").format(today);
		List<String> items = new ArrayList<String>();
		items.add("{\"id\":" + paper + ",\"type\":\"link\",\"title\":\"" + new SimpleDateFormat("M月d日").format(today)
				+ "电子报网页版\",\"url\":\"https://m.newspaper.example/epaper/" + paper + "/index.html\",\"publishTime\":\""
				+ day + " 06:00\"}");
		for (String[] album : ArticleRoutes.ALBUMS) {
			StringBuilder images = new StringBuilder();
			for (int i = 2; i < album.length; i++) {
				images.append(i == 2 ? "" : ",").append("\"https://res.newspaper.example/album/").append(album[0]).append('/')
						.append(i - 1).append(".jpg\"");
			}
			items.add("{\"id\":" + album[0] + ",\"catid\":" + ArticleRoutes.ALBUM_CATID + ",\"type\":\"album\",\"title\":\""
					+ album[1] + "\",\"publishTime\":\"" + day + " 06:00\",\"imageList\":[" + images + "]}");
		}
		for (ArticleRoutes.Item item : ArticleRoutes.articles()) {
			if (item.date.equals(today)) {
				items.add("{\"id\":" + item.id() + ",\"catid\":" + ArticleRoutes.CATID + ",\"catname\":\""
						+ ArticleRoutes.CATNAME + "\",\"type\":\"text\",\"title\":\"" + item.title() + "\",\"description\":\""
						+ item.desc() + "\",\"publishTime\":\"" + day + " 06:00\"}");
			}
		}
		return items;
	}
}
