/*
 * The backend stand-in's stock endpoints (part of the stand-in for the app's servers, see BackendServer):
 * each user's watch list, kept by the user the session names (AccountRoutes), and the quotes of the stocks
 * the stand-in knows (stubs/server/data/stockapi/stocks.json).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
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

	static void register(File dataDir) {
		try {
			load(new File(dataDir, "stockapi/stocks.json"));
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
