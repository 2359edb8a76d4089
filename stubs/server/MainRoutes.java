/*
 * The main screen's endpoints, part of the backend stand-in: the home columns' article lists, a focus
 * list and the app's published version. A column (/epaper/json/column/<category>.json, the home menu's urls)
 * lists the digital newspaper's articles (ArticleRoutes) of the paper's pages it covers, newest first, PAGE_SIZE
 * a page ("page", from 1), in the form JsonParser.parseArticles reads; the flash column (herald) covers every
 * page; a column the stand-in does not hold has no articles; the company column starts with the lives on air
 * (LiveRoutes). The focus list (/zhuanti/focus, the api a web column's page hands to FocusingColumnActivity)
 * lists the paper's pages as specials, each opening its topic (/zhuanti/list). The published version
 * (versionInfo.json, AppUpdate) is the data file's until a test publishes another with /__stub/version. The web
 * column's banner is a data file (epaper/json/banner/).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainRoutes {

	/** category -> the paper's pages its column lists (null: every page) */
	static final Map<String, List<String>> COLUMNS = new LinkedHashMap<String, List<String>>();
	static {
		COLUMNS.put("news", Arrays.asList("头版", "时论", "时局", "国际"));
		COLUMNS.put("finance", Arrays.asList("金融", "财经"));
		COLUMNS.put("company", Arrays.asList("产业公司", "科技"));
		COLUMNS.put("herald", null);
	}

	/** The column whose first page starts with the lives on air. */
	static final String LIVE_COLUMN = "company";

	/** The version published, {"versionCode", "downloadUrl", "description"}; null: the data file's. */
	private static String version;

	static void register(final File dataDir) {
		BackendServer.ROUTES.put("/epaper/json/column/*", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String name = request.path.substring("/epaper/json/column/".length());
				if (name.contains("/") || !name.endsWith(".json")) {
					return null;
				}
				return column(name.substring(0, name.length() - ".json".length()), page(request));
			}
		});
		BackendServer.ROUTES.put("/zhuanti/focus", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				StringBuilder json = new StringBuilder("{\"error_code\":1,\"data\":[");
				for (int i = 0; page(request) == 1 && i < NewspaperRoutes.PAGE_NAMES.length; i++) {
					String name = NewspaperRoutes.PAGE_NAMES[i];
					json.append(i == 0 ? "" : ",").append("{\"id\":").append(70001 + i).append(",\"title\":")
							.append(Routes.quote(name + "专题")).append(",\"sectionName\":").append(Routes.quote(name))
							.append(",\"url\":").append(Routes.quote("http://m.news.example/zhuanti/list?zt=" + name))
							.append(",\"type\":\"special\"}");
				}
				return json.append("]}").toString();
			}
		});
		BackendServer.ROUTES.put("/epaper/versionInfo.json", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) throws IOException {
				synchronized (MainRoutes.class) {
					if (version != null) {
						return version;
					}
				}
				return new String(Files.readAllBytes(new File(dataDir, "epaper/versionInfo.json").toPath()), "UTF-8");
			}
		});
		// For tests: publishes a version ("versionCode", "description", "downloadUrl": by default the app's
		// package of that code); no versionCode puts the data file's back.
		BackendServer.ROUTES.put("/__stub/version", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String code = request.param("versionCode");
				synchronized (MainRoutes.class) {
					version = code == null || !code.matches("\\d+") ? null : "{\"versionCode\":\"" + code
							+ "\",\"downloadUrl\":" + Routes.quote(request.param("downloadUrl") == null
							? "http://app.newsapp.example/download/epaper_" + code + ".apk" : request.param("downloadUrl")) + ",\"description\":"
							+ Routes.quote(request.param("description") == null ? "" : request.param("description")) + "}";
				}
				return "{\"r\":1}";
			}
		});
	}

	/** A page of the column's articles: {"error_code": 1, "data": [...]}. */
	static String column(String category, int page) {
		boolean held = COLUMNS.containsKey(category);
		List<String> pages = COLUMNS.get(category);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder json = new StringBuilder("{\"error_code\":1,\"error_msg\":\"\",\"data\":[")
				.append(category.equals(LIVE_COLUMN) && page == 1 ? LiveRoutes.onAir() : "");
		int index = 0;
		for (ArticleRoutes.Item item : held ? ArticleRoutes.articles() : Collections.<ArticleRoutes.Item>emptyList()) {
			if (pages != null && !pages.contains(item.pageName())) {
				continue;
			}
			if (index >= (page - 1) * ArticleRoutes.PAGE_SIZE && index < page * ArticleRoutes.PAGE_SIZE) {
				// the paper's articles of a day come out from 22:00 on, 20 minutes apart, front page first
				int minutes = 22 * 60 - ((item.page - 1) * NewspaperRoutes.ARTICLES + item.n - 1) * 20;
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(item.id())
						.append(",\"catid\":").append(ArticleRoutes.CATID).append(",\"catname\":")
						.append(Routes.quote(ArticleRoutes.CATNAME)).append(",\"columnName\":").append(Routes.quote(item.pageName()))
						.append(",\"title\":").append(Routes.quote(item.title())).append(",\"description\":")
						.append(Routes.quote(item.desc())).append(",\"author\":").append(Routes.quote(ArticleRoutes.AUTHOR))
						.append(",\"newsDate\":\"").append(day.format(item.date)).append("\",\"publishTime\":\"")
						.append(day.format(item.date)).append(String.format(" %02d:%02d", minutes / 60, minutes % 60))
						.append("\",\"type\":\"text\"}");
			}
			index++;
		}
		return json.append("]}").toString();
	}

	private static int page(BackendServer.Request request) {
		String page = request.param("page");
		return page != null && page.matches("\\d{1,4}") && Integer.parseInt(page) > 0 ? Integer.parseInt(page) : 1;
	}
}
