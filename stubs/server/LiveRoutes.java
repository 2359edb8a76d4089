/*
 * The live rooms and news videos, part of the backend stand-in: a live's detail by id (its
 * "id" on /news/getDetailByCatid, which answers the other articles as ArticleRoutes does), the gifts of a
 * live and sending one from the sender's coins (PayRoutes). The lives and the gifts are data/live/live.txt;
 * a live's comments are ArticleRoutes' (newspaperid: the live's id, catid: its catid). The gift counts
 * are kept per live for the run.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveRoutes {

	/** id -> the live's fields */
	private static final Map<String, Map<String, String>> LIVES = new LinkedHashMap<String, Map<String, String>>();
	/** gift name -> price in coins */
	private static final Map<String, Integer> GIFTS = new LinkedHashMap<String, Integer>();
	/** live id + "/" + gift name -> how many the live got */
	private static final Map<String, Integer> COUNTS = new LinkedHashMap<String, Integer>();

	static void register(File dataDir) {
		try {
			load(new File(dataDir, "live/live.txt"));
		} catch (IOException e) {
			throw new IllegalStateException("live data unreadable", e);
		}
		// LiveVideoActivity, LiveVideoPortraitActivity (from a web page, or LiveUrlBuilder): a live's detail in
		// the form JsonParser.parseLiveItem and parseLiveArticle both read ("data"). Other ids: as before.
		final BackendServer.Route detail = BackendServer.ROUTES.get("/news/getDetailByCatid");
		BackendServer.ROUTES.put("/news/getDetailByCatid", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) throws IOException {
				Map<String, String> live = LIVES.get(request.param("id"));
				if (live != null) {
					return "{\"error_code\":1,\"error_msg\":\"\",\"data\":" + detail(live) + "}";
				}
				return detail != null ? detail.answer(request) : "{}";
			}
		});
		// The gifts of a live ("pid": its id): every gift with its price and how many the live got; a list of
		// one page (the screens take a page shorter than 20 as the last).
		BackendServer.ROUTES.put("/gift/liveGiftsList", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String live = request.param("pid");
				if (!LIVES.containsKey(live)) {
					return failure("直播不存在");
				}
				StringBuilder data = new StringBuilder("[");
				if (request.param("page") == null || request.param("page").equals("1")) {
					synchronized (COUNTS) {
						for (Map.Entry<String, Integer> gift : GIFTS.entrySet()) {
							Integer count = COUNTS.get(live + "/" + gift.getKey());
							data.append(data.length() > 1 ? "," : "").append("{\"name\":").append(Routes.quote(gift.getKey()))
									.append(",\"imageUrl\":\"https://res.newsportal.example/gift/")
									.append(gift.getValue()).append(".png\",\"price\":").append(gift.getValue())
									.append(",\"count\":").append(count == null ? 0 : count).append('}');
						}
					}
				}
				return "{\"error_code\":1,\"error_msg\":\"\",\"data\":" + data.append(']') + "}";
			}
		});
		// GiftPopupWindow: the user of "sid" sends a gift ("gift": its name) to a live ("newspaperid"); its price
		// is taken from his coins, and a user whose coins are short is refused (he recharges first).
		BackendServer.ROUTES.put("/gift/sendGift", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOfSid(request.param("sid"));
				String liveId = request.param("newspaperid");
				Integer price = GIFTS.get(request.param("gift"));
				if (user == null) {
					return AccountRoutes.expired(request);
				} else if (!LIVES.containsKey(liveId)) {
					return failure("直播不存在");
				} else if (price == null) {
					return failure("没有这件礼物");
				}
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				if (!PayRoutes.spend(user, price, request.param("gift"), LIVES.get(liveId).get("title"), time)) {
					return failure("钻石余额不足，请先充值");
				}
				synchronized (COUNTS) {
					Integer count = COUNTS.get(liveId + "/" + request.param("gift"));
					COUNTS.put(liveId + "/" + request.param("gift"), count == null ? 1 : count + 1);
				}
				return "{\"error_code\":1,\"error_msg\":\"赠送成功\",\"data\":{\"balance\":" + PayRoutes.balance(user) + "}}";
			}
		});
	}

	/**
	 * A live's fields under the names of both the list item (id, catid, liveTitle, liveSummary, count, date)
	 * and the live room (articleId, columnId, channelName: its id, videoUrl; the portrait player plays "status").
	 */
	private static String detail(Map<String, String> live) {
		String id = live.get("id");
		String video = "https://live.newsportal.example/" + id + "/index.m3u8";
		StringBuilder json = new StringBuilder("{\"type\":\"live\"");
		for (Map.Entry<String, String> field : live.entrySet()) {
			String value = field.getValue();
			json.append(',').append(Routes.quote(field.getKey())).append(':')
					.append(value.matches("-?\\d{1,9}") ? value : Routes.quote(value));
		}
		return json.append(",\"articleId\":").append(Routes.quote(id)).append(",\"liveId\":").append(Routes.quote(id))
				.append(",\"columnId\":").append(Routes.quote(live.get("catid"))).append(",\"channelName\":").append(Routes.quote(id))
				.append(",\"liveSummary\":").append(Routes.quote(live.get("description"))).append(",\"date\":")
				.append(Routes.quote(live.get("updateTime"))).append(",\"modifyTime\":").append(Routes.quote(live.get("timestamp")))
				.append(",\"videoUrl\":").append(Routes.quote(video)).append(",\"status\":").append(Routes.quote(video))
				.append(",\"replayUrl\":\"https://res.newsportal.example/live/").append(id)
				.append(".jpg\",\"shareUrl\":\"https://m.newsportal.example/live/").append(id)
				.append(".html\",\"longUrl\":\"https://m.newsportal.example/live/").append(id).append(".html\"}").toString();
	}

	/** The lives on air (sortOrder 1) as rows of a column's list (MainRoutes), in the form JsonParser.parseArticles reads. */
	static String onAir() {
		StringBuilder rows = new StringBuilder();
		for (Map<String, String> live : LIVES.values()) {
			if ("1".equals(live.get("sortOrder"))) {
				rows.append(rows.length() == 0 ? "" : ",").append(detail(live));
			}
		}
		return rows.toString();
	}

	/** The title of a live, null if there is none of that id. */
	static String title(String id) {
		Map<String, String> live = LIVES.get(id);
		return live != null ? live.get("title") : null;
	}

	private static String failure(String message) {
		return "{\"error_code\":0,\"error_msg\":" + Routes.quote(message) + ",\"data\":null}";
	}

	private static void load(File file) throws IOException {
		for (Map<String, String> fields : Routes.records(file)) {
			String kind = fields.remove("");
			if (kind.equals("live")) {
				LIVES.put(fields.get("id"), fields);
			} else if (kind.equals("gift")) {
				GIFTS.put(fields.get("name"), Integer.valueOf(fields.get("price")));
			}
		}
	}
}
