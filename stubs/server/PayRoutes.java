/*
 * Tips, coins and WeChat pay orders, part of the backend stand-in: an order to tip an article
 * (/reward/AppWechatPay) or to buy coins (/currency/CurrencyCharge, 10 coins a yuan), the confirmation the
 * pay result screen asks for (/reward|currency/AppNotify), the user's records (/user/MyPayment: tips, coins
 * bought, gifts sent) and the coin balances the gifts are paid from (LiveRoutes). There is no WeChat here:
 * an order stays unpaid, and only a test's own call (/__stub/pay) marks it paid; then the tip is recorded or
 * the coins are added. The starting balances are data/pay/pay.txt; the rest is kept for the run.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PayRoutes {

	/** A page of the records. */
	static final int PAGE_SIZE = 20;
	/** Coins a yuan buys. */
	static final int COINS_A_YUAN = 10;
	/** The kinds of a record (GratuityRecordsActivity: "amount" 1 hides the article line, 2 shows a count of gifts). */
	static final int TIP = 0, RECHARGE = 1, GIFT = 2;

	/** user -> coins */
	private static final Map<String, Integer> BALANCES = new LinkedHashMap<String, Integer>();
	/** order_sn -> {kind ("reward" or "currency"), user, price, pid, catid, coins, paid} */
	private static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<String, Map<String, String>>();
	/** user -> records, newest first */
	private static final Map<String, List<Map<String, String>>> RECORDS = new LinkedHashMap<String, List<Map<String, String>>>();
	private static final Random RANDOM = new Random();

	static void register(File dataDir) {
		try {
			load(new File(dataDir, "pay/pay.txt"));
		} catch (IOException e) {
			throw new IllegalStateException("pay data unreadable", e);
		}
		// OrderConfrimActivity: an order to tip the article "pid" (of "catid") "price" yuan, 0.1 to 200. Answers
		// the order number and WeChat's pay request, or {"status": 0, "msg"}.
		BackendServer.ROUTES.put("/reward/AppWechatPay", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				double price = price(request);
				String pid = request.param("pid");
				if (!(price >= 0.1 && price <= 200)) {
					return status(0, "请输入正确的金额");
				} else if (pid == null || !pid.matches("\\d+")) {
					return status(0, "文章不存在");
				}
				return order("reward", request, price, 0);
			}
		});
		// RechargeActivity: an order for "price" yuan of coins.
		BackendServer.ROUTES.put("/currency/CurrencyCharge", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				double price = price(request);
				long coins = Math.round(price * COINS_A_YUAN);
				if (coins <= 0 || price > 10000) {
					return status(0, "请选择充值数量");
				}
				return order("currency", request, price, coins);
			}
		});
		// WXPayEntryActivity: whether the order ("order_sn") of that kind is paid (status 1) or not.
		BackendServer.ROUTES.put("/reward/AppNotify", notify("reward"));
		BackendServer.ROUTES.put("/currency/AppNotify", notify("currency"));
		// WXPayEntryActivity, after a tip is paid: the article's tip list is drawn again (nothing is cached here).
		BackendServer.ROUTES.put("/reward/clearCache", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				return status(1, "");
			}
		});
		// GratuityRecordsActivity: a page ("page", from 1) of the user's records, newest first.
		BackendServer.ROUTES.put("/user/MyPayment", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				if (user == null) {
					return AccountRoutes.expired(request);
				}
				int page = 1;
				try {
					page = Math.max(1, Integer.parseInt(request.param("page")));
				} catch (NumberFormatException e) {
					// no page: the first
				}
				StringBuilder data = new StringBuilder("[");
				synchronized (PayRoutes.class) {
					List<Map<String, String>> records = records(user);
					for (int i = (page - 1) * PAGE_SIZE; i < Math.min(records.size(), page * PAGE_SIZE); i++) {
						StringBuilder record = new StringBuilder();
						for (Map.Entry<String, String> field : records.get(i).entrySet()) {
							record.append(record.length() == 0 ? "{" : ",").append(Routes.quote(field.getKey()))
									.append(':').append(field.getKey().equals("amount") ? field.getValue()
											: Routes.quote(field.getValue()));
						}
						data.append(data.length() > 1 ? "," : "").append(record).append('}');
					}
				}
				return "{\"error_code\":1,\"error_msg\":" + (data.length() > 1 ? "\"\"" : "\"暂无记录\"") + ",\"data\":"
						+ data.append(']') + "}";
			}
		});
		// For tests only (WeChat pays nothing here): marks the order ("order_sn") paid, once.
		BackendServer.ROUTES.put("/__stub/pay", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (PayRoutes.class) {
					Map<String, String> order = ORDERS.get(request.param("order_sn"));
					if (order == null) {
						return status(0, "订单不存在");
					} else if (!"true".equals(order.get("paid"))) {
						order.put("paid", "true");
						String user = order.get("user");
						String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
						if (order.get("kind").equals("currency")) {
							int coins = Integer.parseInt(order.get("coins"));
							BALANCES.put(user, balance(user) + coins);
							record(user, RECHARGE, order.get("price"), "", "充值" + coins + "钻石", "", time);
						} else {
							ArticleRoutes.Item article = ArticleRoutes.find(order.get("pid"));
							record(user, TIP, order.get("price"), "", "文章打赏",
									article != null ? article.title() : "文章" + order.get("pid"), time);
						}
					}
					return status(1, "已支付");
				}
			}
		});
	}

	/** The user's coins. */
	static synchronized int balance(String user) {
		Integer coins = BALANCES.get(user);
		return coins == null ? 0 : coins;
	}

	/**
	 * Takes the coins from the user's balance and records what they paid for.
	 *
	 * @return false (and nothing taken) when the balance is short
	 */
	static synchronized boolean spend(String user, int coins, String gift, String live, String time) {
		if (balance(user) < coins) {
			return false;
		}
		BALANCES.put(user, balance(user) - coins);
		record(user, GIFT, String.valueOf(coins), "1", "赠送" + gift, live != null ? live : "", time);
		return true;
	}

	private static String order(String kind, BackendServer.Request request, double price, long coins) {
		String user = AccountRoutes.userOf(request);
		if (user == null) {
			return status(0, "请先登录");
		}
		String orderSn;
		synchronized (PayRoutes.class) {
			orderSn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (100000 + RANDOM.nextInt(900000));
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("kind", kind);
			order.put("user", user);
			order.put("price", String.format("%.2f", price));
			order.put("pid", request.param("pid"));
			order.put("catid", request.param("catid"));
			order.put("coins", String.valueOf(coins));
			order.put("paid", "false");
			ORDERS.put(orderSn, order);
		}
		// A WeChat pay request from a real backend carries a prepayid issued by WeChat and a sign
		// computed over its fields with the merchant key; here the prepayid is built from the
		// order number and the sign is the fixed word UNSIGNED, so WeChat would not accept this
		// request.
		return "{\"status\":1,\"msg\":\"\",\"order_sn\":\"" + orderSn + "\",\"appid\":\"wx0000000000000000\","
				+ "\"partnerid\":\"1900000000\",\"prepayid\":\"wx" + orderSn + "\",\"noncestr\":\""
				+ Long.toHexString(RANDOM.nextLong()) + "\",\"timestamp\":\"" + System.currentTimeMillis() / 1000L
				+ "\",\"package\":\"Sign=WXPay\",\"sign\":\"UNSIGNED\"}";
	}

	private static BackendServer.Route notify(final String kind) {
		return new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (PayRoutes.class) {
					Map<String, String> order = ORDERS.get(request.param("order_sn"));
					if (order == null || !order.get("kind").equals(kind)) {
						return status(0, "订单不存在");
					} else if (!"true".equals(order.get("paid"))) {
						return status(0, "订单尚未支付");
					}
					return status(1, "支付成功");
				}
			}
		};
	}

	private static void record(String user, int kind, String money, String count, String title, String article,
							   String time) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("amount", String.valueOf(kind));
		record.put("message", money);
		record.put("name", count);
		record.put("time", title);
		record.put("sender", article);
		record.put("remark", time);
		records(user).add(0, record);
	}

	private static List<Map<String, String>> records(String user) {
		List<Map<String, String>> records = RECORDS.get(user);
		if (records == null) {
			records = new ArrayList<Map<String, String>>();
			RECORDS.put(user, records);
		}
		return records;
	}

	/** The request's "price" in yuan; -1 when it is missing or no number. */
	private static double price(BackendServer.Request request) {
		try {
			return Double.parseDouble(request.param("price"));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String status(int status, String message) {
		return "{\"status\":" + status + ",\"msg\":" + Routes.quote(message) + "}";
	}

	private static void load(File file) throws IOException {
		for (Map<String, String> fields : Routes.records(file)) {
			if (fields.get("").equals("coins")) {
				BALANCES.put(fields.get("user"), Integer.valueOf(fields.get("balance")));
			}
		}
	}
}
