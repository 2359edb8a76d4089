/*
 * The backend stand-in's stock and KingV endpoints (part of the stand-in for the app's servers, see
 * BackendServer): each user's watch list, kept by the user the session names (AccountRoutes), and the quotes
 * of the stocks the stand-in knows (stubs/server/data/stockapi/stocks.json); the KingV columnists' columns
 * (stubs/server/data/author/kingv.txt) and the columns each user follows.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StockRoutes {

	/** The stocks the stand-in quotes, by code: {name, price of the last close, change in per cent}. */
	private static final Map<String, String[]> STOCKS = new LinkedHashMap<String, String[]>();
	/** Each user's watch list of stock codes, in the user's order. */
	private static final Map<String, List<String>> WATCH_LISTS = new LinkedHashMap<String, List<String>>();
	/** The KingV columns by id, and their articles (newest first) by column id. */
	private static final Map<String, Map<String, String>> CHANNELS = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, List<Map<String, String>>> CHANNEL_ARTICLES = new LinkedHashMap<String, List<Map<String, String>>>();
	/** The ids of the columns each user follows. */
	private static final Map<String, List<String>> FOLLOWS = new LinkedHashMap<String, List<String>>();
	static final int PAGE_SIZE = 20;
	static final String CHANNEL_API = "https://api.newsapp.example/author/channel?id=";
	/** The catid of the KingV articles (VchannelCollectionsFragment opens them under it). */
	static final String KINGV_CATID = "81";

	static void register(File dataDir) {
		try {
			load(new File(dataDir, "stockapi/stocks.json"));
			loadChannels(new File(dataDir, "author/kingv.txt"));
		} catch (IOException e) {
			throw new IllegalStateException("stock data unreadable", e);
		}
		// FragmentMyStock (JsonParser.parseStockList): the quotes of the codes a guest sends in "stockCodes"
		// (a JSON array), else of the logged-in user's watch list.
		BackendServer.ROUTES.put("/stockapi/optionalStockList", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				List<String> codes = codes(request);
				if (codes == null) {
					String user = AccountRoutes.userOf(request);
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					codes = new ArrayList<String>(watchList(user));
				}
				StringBuilder data = new StringBuilder("[");
				for (String code : codes) {
					if (STOCKS.containsKey(code)) {
						data.append(data.length() > 1 ? "," : "").append(quote(code));
					}
				}
				return success(data.append("]").toString());
			}
		});
		// ApiClient (StockListManagerActivity, WebLinkStock, BaseLinkActivity.syncStockOption, BaseLinkFragment):
		// "action" add, del, edit (the whole list in its order) or delall; "stockCodes" (a JSON array) or
		// "stockCode"; the session in "sid".
		BackendServer.ROUTES.put("/stockapi/editOptionalStock", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				if (user == null) {
					return AccountRoutes.expired(request);
				}
				String action = request.param("action");
				List<String> codes = codes(request);
				if (codes == null && request.param("stockCode") != null) {
					codes = new ArrayList<String>();
					codes.add(request.param("stockCode"));
				}
				if (!"delall".equals(action) && (codes == null || codes.isEmpty())) {
					return failure("缺少股票代码");
				}
				synchronized (StockRoutes.class) {
					List<String> list = watchList(user);
					if ("add".equals(action)) {
						for (String code : codes) {
							if (!STOCKS.containsKey(code)) {
								return failure("没有这只股票");
							}
							if (!list.contains(code)) {
								list.add(code);
							}
						}
					} else if ("del".equals(action)) {
						list.removeAll(codes);
					} else if ("edit".equals(action)) {
						list.clear();
						for (String code : codes) {
							if (STOCKS.containsKey(code) && !list.contains(code)) {
								list.add(code);
							}
						}
					} else if ("delall".equals(action)) {
						list.clear();
					} else {
						return failure("未知操作");
					}
					return success(String.valueOf(list.size()));
				}
			}
		});
		registerKingV();
		registerGreat();
	}

	static void registerKingV() {
		// VchannelCollectionsFragment (JsonParser.parseVchannelArticles): with "idList" ({"data": [ids]}) the
		// latest articles of the columns followed, which the reader loads by id (article); the KingV tab's column
		// list (the menu's url) without it: the latest articles of all columns, a page at a time.
		BackendServer.ROUTES.put("/author/kingVList", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				if (request.param("idList") != null) {
					List<String> ids = Arrays.asList(request.param("idList").split("\\D+"));
					List<Map<String, String>> followed = new ArrayList<Map<String, String>>();
					for (Map<String, String> article : latestArticles()) {
						if (ids.contains(article.get("channel"))) {
							followed.add(article);
						}
					}
					return success(page(followed, request, "\"catid\":" + KINGV_CATID));
				}
				return success(page(latestArticles(), request));
			}
		});
		// A column's page (StockMarketCommonListActivity with "isVchannel", JsonParser.parseVchannelArticles):
		// its header in "data" and a page of its articles in "data"."list".
		BackendServer.ROUTES.put("/author/channel", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				Map<String, String> channel = CHANNELS.get(request.param("id"));
				if (channel == null) {
					return failure("没有这个栏目");
				}
				StringBuilder data = new StringBuilder("{");
				for (Map.Entry<String, String> field : channel.entrySet()) {
					data.append(data.length() > 1 ? "," : "").append(json(field.getKey())).append(':')
							.append(field.getKey().equals("id") || field.getKey().equals("channelType")
									? field.getValue() : json(field.getValue()));
				}
				data.append(",\"api\":").append(json(CHANNEL_API + channel.get("id")));
				return success(data.append(",\"list\":").append(page(CHANNEL_ARTICLES.get(channel.get("id")), request))
						.append("}").toString());
			}
		});
		// Follow and unfollow (SubscribeClient: "subscribeId", "action" add or cancle, the session in
		// "userauth"): {"status": 1} when done.
		BackendServer.ROUTES.put("/author/subscribe", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				if (user == null) {
					return "{\"status\":0,\"error_code\":" + AccountRoutes.LOGIN_EXPIRED + ",\"msg\":\"请先登录\"}";
				}
				String id = request.param("subscribeId");
				String action = request.param("action");
				if (id == null || !CHANNELS.containsKey(id) || !("add".equals(action) || "cancle".equals(action))) {
					return "{\"status\":0,\"msg\":\"参数错误\"}";
				}
				synchronized (StockRoutes.class) {
					List<String> follows = FOLLOWS.get(user);
					if (follows == null) {
						follows = new ArrayList<String>();
						FOLLOWS.put(user, follows);
					}
					follows.remove(id);
					if ("add".equals(action)) {
						follows.add(id);
					}
					return "{\"status\":1,\"msg\":\"\",\"data\":" + follows.size() + "}";
				}
			}
		});
	}

	/**
	 * The experts' column (名家, a menu of the stock tab): StockMarketGreatFragment reads the page of the
	 * experts' latest articles in "data" (JsonParser.parseArticles), StockMarketGreatListActivity the
	 * experts in "menus" (JsonParser.parseMenus), each a menu whose url is the expert's column.
	 */
	static void registerGreat() {
		BackendServer.ROUTES.put("/epaper/json/column/great.json", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				StringBuilder menus = new StringBuilder("[");
				for (Map<String, String> channel : CHANNELS.values()) {
					menus.append(menus.length() > 1 ? "," : "").append("{\"id\":").append(channel.get("id"))
							.append(",\"name\":").append(json(channel.get("name"))).append(",\"menuType\":0,\"type\":\"default\"")
							.append(",\"description\":").append(json(channel.get("channelDescription")))
							.append(",\"iconUrl\":").append(json(channel.get("channelIcon")))
							.append(",\"url\":").append(json(CHANNEL_API + channel.get("id"))).append("}");
				}
				// the experts all come on the first page
				if (request.param("page") != null && !"1".equals(request.param("page"))) {
					menus = new StringBuilder("[");
				}
				return "{\"error_code\":1,\"error_msg\":\"\",\"menus\":" + menus.append("]") + ",\"data\":"
						+ page(latestArticles(), request) + "}";
			}
		});
	}

	private static List<Map<String, String>> latestArticles() {
		List<Map<String, String>> articles = new ArrayList<Map<String, String>>();
		for (List<Map<String, String>> list : CHANNEL_ARTICLES.values()) {
			articles.addAll(list);
		}
		Collections.sort(articles, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("publishTime").compareTo(a.get("publishTime"));
			}
		});
		return articles;
	}

	/**
	 * A KingV article's detail by id (ArticleRoutes' /news/getDetailByCatid), in the form JsonParser.parseTextArticle
	 * reads; null if no column has it.
	 */
	static String article(String id) {
		for (Map<String, String> article : latestArticles()) {
			if (article.get("id").equals(id)) {
				String time = article.get("publishTime");
				return "{\"articleid\":\"" + id + "\",\"url\":" + json(article.get("url")) + ",\"author\":"
						+ json(CHANNELS.get(article.get("channel")).get("name")) + ",\"content\":" + json(article.get("title") + "的正文。")
						+ ",\"title\":" + json(article.get("title")) + ",\"catid\":" + KINGV_CATID + ",\"newsDate\":"
						+ json(time.substring(0, 10)) + ",\"publishTime\":" + json(time) + "}";
			}
		}
		return null;
	}

	/** The request's page ("page", from 1) of the articles, as a JSON array of links. */
	private static String page(List<Map<String, String>> articles, BackendServer.Request request) {
		return page(articles, request, "\"type\":\"link\"");
	}

	/** The request's page of the articles, each row with the field given (its type, or its catid). */
	private static String page(List<Map<String, String>> articles, BackendServer.Request request, String field) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(request.param("page")));
		} catch (NumberFormatException e) {
			// no page: the first
		}
		StringBuilder data = new StringBuilder("[");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(articles.size(), page * PAGE_SIZE); i++) {
			Map<String, String> article = articles.get(i);
			Map<String, String> channel = CHANNELS.get(article.get("channel"));
			data.append(data.length() > 1 ? "," : "").append("{\"id\":").append(article.get("id"))
					.append(",\"itemType\":\"article\",").append(field).append(",\"title\":").append(json(article.get("title")))
					.append(",\"publishTime\":").append(json(article.get("publishTime"))).append(",\"url\":")
					.append(json(article.get("url"))).append(",\"channelId\":").append(channel.get("id"))
					.append(",\"channelName\":").append(json(channel.get("channelName"))).append(",\"author\":")
					.append(json(channel.get("name"))).append("}");
		}
		return data.append("]").toString();
	}

	private static String json(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : (text == null ? "" : text).toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c >= 0x20) {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static void loadChannels(File file) throws IOException {
		for (Map<String, String> fields : Routes.records(file)) {
			String kind = fields.remove("");
			if (kind.equals("channel")) {
				CHANNELS.put(fields.get("id"), fields);
				CHANNEL_ARTICLES.put(fields.get("id"), new ArrayList<Map<String, String>>());
			} else if (kind.equals("article")) {
				CHANNEL_ARTICLES.get(fields.get("channel")).add(fields);
			}
		}
	}

	private static synchronized List<String> watchList(String user) {
		List<String> list = WATCH_LISTS.get(user);
		if (list == null) {
			list = new ArrayList<String>();
			WATCH_LISTS.put(user, list);
		}
		return list;
	}

	/** The codes of "stockCodes" (a JSON array of strings), null when the request has none. */
	private static List<String> codes(BackendServer.Request request) {
		String array = request.param("stockCodes");
		if (array == null) {
			return null;
		}
		List<String> codes = new ArrayList<String>();
		Matcher matcher = Pattern.compile("\"([^\"]*)\"").matcher(array);
		while (matcher.find()) {
			codes.add(matcher.group(1));
		}
		return codes;
	}

	/**
	 * One stock's quote. The price moves a little every ten seconds around the day's change, so that a
	 * refresh shows a new price.
	 */
	private static String quote(String code) {
		String[] stock = STOCKS.get(code);
		double close = Double.parseDouble(stock[1]);
		long tick = System.currentTimeMillis() / 10000L;
		double percent = Double.parseDouble(stock[2]) + (Math.floorMod(tick + code.hashCode(), 5L) - 2) * 0.05;
		double change = close * percent / 100;
		return "{\"code\":\"" + code + "\",\"name\":\"" + stock[0] + "\",\"price\":\""
				+ String.format(Locale.US, "%.2f", close + change) + "\",\"change\":\"" + String.format(Locale.US, "%.2f", change)
				+ "\",\"percent\":\"" + String.format(Locale.US, "%.2f", percent) + "\",\"rank\":0}";
	}

	private static void load(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		Matcher matcher = Pattern.compile("\\{\\s*\"code\"\\s*:\\s*\"([^\"]+)\"\\s*,\\s*\"name\"\\s*:\\s*\"([^\"]+)\"\\s*,"
				+ "\\s*\"close\"\\s*:\\s*\"([^\"]+)\"\\s*,\\s*\"percent\"\\s*:\\s*\"([^\"]+)\"\\s*\\}").matcher(text);
		while (matcher.find()) {
			STOCKS.put(matcher.group(1), new String[]{matcher.group(2), matcher.group(3), matcher.group(4)});
		}
	}

	private static String success(String data) {
		return "{\"error_code\":1,\"error_msg\":\"\",\"data\":" + data + "}";
	}

	private static String failure(String message) {
		return "{\"error_code\":0,\"error_msg\":\"" + message + "\",\"data\":null}";
	}
}
