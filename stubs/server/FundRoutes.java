/*
 * The backend stand-in's fund endpoints (part of the stand-in for the app's servers, see BackendServer): the
 * fund accounts, bound bank cards, orders and holdings of each user (the user the session names, found by
 * AccountRoutes), the SMS codes it sends, and the banks, funds and fund specials of stubs/server/data/fund/fund.txt.
 * An order is taken as submitted and unpaid, like any pay stand-in: only a test's own call
 * (/__stub/fund/pay) marks it paid, and only paid orders count in the assets. The SMS codes go nowhere;
 * a test reads them with /__stub/fund/sms. A route finds the user before it takes its lock: a login holds
 * AccountRoutes' lock while it asks for the fund fields.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every fund account, card, order, redemption and sent code in static maps under the class
 * lock, so nothing survives the process. Banks, funds and specials are read once from fund.txt.
 * Fund prices never move: the amount held is the paid orders less their fees, minus the redeemed
 * shares times the fixed netValue from that file.
 */
public class FundRoutes {

	/** A page of the order and special lists. */
	static final int PAGE_SIZE = 20;
	/** The order states, by the order of the app's RecordStateType. */
	static final int CANCELLED = 0, IN_CONFIRMATION = 1, FAILED = 2, CONFIRMED = 3;

	/** kind ("bank", "fund", "special") -> records of fund.txt */
	private static final Map<String, List<Map<String, String>>> DATA = new LinkedHashMap<String, List<Map<String, String>>>();
	/** user name -> fund account {accountName, identityNo, password, phone} */
	private static final Map<String, Map<String, String>> ACCOUNTS = new LinkedHashMap<String, Map<String, String>>();
	/** user name -> bound cards {id, bankCode, bankName, iconUrl, paymentNo, phone, bindTime} */
	private static final Map<String, List<Map<String, String>>> CARDS = new LinkedHashMap<String, List<Map<String, String>>>();
	/** user name -> orders, newest first {orderNo, fundCode, amount, fee, createdAt, state, paid} */
	private static final Map<String, List<Map<String, String>>> ORDERS = new LinkedHashMap<String, List<Map<String, String>>>();
	/** user name -> redemptions {fundCode, share} */
	private static final Map<String, List<Map<String, String>>> REDEMPTIONS = new LinkedHashMap<String, List<Map<String, String>>>();
	/** "bank:" or "sms:" + phone -> the code last sent */
	private static final Map<String, String> CODES = new LinkedHashMap<String, String>();
	private static final Random RANDOM = new Random();
	private static int serial = 0;

	static void register(File dataDir) {
		try {
			load(new File(dataDir, "fund/fund.txt"));
		} catch (IOException e) {
			throw new IllegalStateException("fund data unreadable", e);
		}
		// BankListActivity (JsonParser.parseBankList): the banks a card can be of.
		BackendServer.ROUTES.put("/fund/getPaymentProviders", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				StringBuilder data = new StringBuilder("[");
				for (Map<String, String> bank : DATA.get("bank")) {
					data.append(data.length() > 1 ? "," : "").append("{\"accountNo\":").append(Routes.quote(bank.get("accountNo")))
							.append(",\"bankName\":").append(Routes.quote(bank.get("bankName"))).append(",\"iconUrl\":")
							.append(Routes.quote(bank.get("iconUrl"))).append('}');
				}
				return success(data.append("]").toString());
			}
		});
		// FragmentFundAccountThree, BindBankCardTwoFragment: checks the card ("account", sealed JSON) and sends
		// the card's phone the code that handleAccount asks for as "verifyCode".
		BackendServer.ROUTES.put("/fund/getBankMsg", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					Map<String, String> account = fields(AccountRoutes.unseal(orEmpty(request.param("account"))));
					String refusal = ACCOUNTS.containsKey(user) ? null : checkHolder(account);
					if (refusal == null) {
						refusal = checkCard(account);
					}
					if (refusal != null) {
						return failure(refusal);
					}
					return sendCode("bank:" + account.get("phone"));
				}
			}
		});
		// FragmentFundAccountFive, FragmentModifyPasswordOne, BindBankCardFourFragment: a code to "mobile"
		// (plain or sealed), asked for as "captcha".
		BackendServer.ROUTES.put("/sms/fundSms", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (FundRoutes.class) {
					String mobile = plainOrSealed(request.param("mobile"));
					if (!isPhone(mobile)) {
						return failure("请输入正确的手机号码");
					}
					return sendCode("sms:" + mobile);
				}
			}
		});
		// FragmentFundAccountFive opens the account with its first card; BindBankCardFourFragment binds a card
		// to an opened account. "account" (sealed JSON) holds the card and the code of getBankMsg, "captcha"
		// (sealed) the code of fundSms.
		BackendServer.ROUTES.put("/fund/handleAccount", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					Map<String, String> account = fields(AccountRoutes.unseal(orEmpty(request.param("account"))));
					boolean opened = ACCOUNTS.containsKey(user);
					String refusal = opened ? null : checkHolder(account);
					if (refusal == null) {
						refusal = checkCard(account);
					}
					if (refusal == null && !opened && !orEmpty(account.get("password")).matches("\\d{6}")) {
						refusal = "请输入6位交易密码";
					}
					if (refusal != null) {
						return failure(refusal);
					}
					String phone = account.get("phone");
					String captcha = AccountRoutes.unseal(orEmpty(request.param("captcha")));
					if (!isCode("bank:" + phone, account.get("verifyCode")) || !isCode("sms:" + phone, captcha)) {
						return failure("验证码错误");
					}
					CODES.remove("bank:" + phone);
					CODES.remove("sms:" + phone);
					if (!opened) {
						Map<String, String> holder = new LinkedHashMap<String, String>();
						holder.put("accountName", account.get("accountName"));
						holder.put("identityNo", account.get("identityNo").toUpperCase(Locale.ROOT));
						holder.put("password", account.get("password"));
						holder.put("phone", phone);
						ACCOUNTS.put(user, holder);
					}
					Map<String, String> bank = find("bank", "accountNo", account.get("paymentType"));
					Map<String, String> card = new LinkedHashMap<String, String>();
					card.put("id", "pm" + (++serial));
					card.put("bankCode", bank.get("accountNo"));
					card.put("bankName", bank.get("bankName"));
					card.put("iconUrl", bank.get("iconUrl"));
					card.put("paymentNo", account.get("paymentNo"));
					card.put("phone", phone);
					card.put("bindTime", String.valueOf(System.currentTimeMillis()));
					list(CARDS, user).add(card);
					return status(1, opened ? "绑定成功" : "开户成功");
				}
			}
		});
		// FragmentModifyPasswordOne: a new trade password ("secrity") for the ID number and the phone of the
		// account, with the code of fundSms (all but the password sealed).
		BackendServer.ROUTES.put("/fund/modifyTradePwd", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					Map<String, String> holder = ACCOUNTS.get(user);
					String identityNo = orEmpty(AccountRoutes.unseal(orEmpty(request.param("identityNo"))));
					String mobile = orEmpty(AccountRoutes.unseal(orEmpty(request.param("mobile"))));
					if (holder == null) {
						return status(0, "您还没有开户");
					} else if (!holder.get("identityNo").equalsIgnoreCase(identityNo) || !holder.get("phone").equals(mobile)) {
						return status(0, "身份证号或手机号与开户信息不符");
					} else if (!isCode("sms:" + mobile, AccountRoutes.unseal(orEmpty(request.param("captcha"))))) {
						return status(0, "验证码错误");
					} else if (!orEmpty(request.param("secrity")).matches("\\d{6}")) {
						return status(0, "请输入6位交易密码");
					}
					CODES.remove("sms:" + mobile);
					holder.put("password", request.param("secrity"));
					return status(1, "交易密码修改成功");
				}
			}
		});
		// RemoveBindCardOneFragment: unbinds the card "methodid" (sealed) with the trade password "secrity".
		BackendServer.ROUTES.put("/fund/unBindPayment", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					Map<String, String> holder = ACCOUNTS.get(user);
					if (holder == null || !holder.get("password").equals(request.param("secrity"))) {
						return status(0, "交易密码错误");
					}
					String id = AccountRoutes.unseal(orEmpty(request.param("methodid")));
					for (Iterator<Map<String, String>> i = list(CARDS, user).iterator(); i.hasNext(); ) {
						if (i.next().get("id").equals(id)) {
							i.remove();
							return status(1, "解绑成功");
						}
					}
					return status(0, "没有这张银行卡");
				}
			}
		});
		// FundListFragment (JsonParser.parseFundSpecials): the fund specials, a page at a time. A fund's "name"
		// is its yield and "netValue" its name, as the list shows them.
		BackendServer.ROUTES.put("/yingmi", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				List<Map<String, String>> specials = DATA.get("special");
				int page = page(request);
				StringBuilder data = new StringBuilder("[");
				for (int i = (page - 1) * PAGE_SIZE; i < Math.min(specials.size(), page * PAGE_SIZE); i++) {
					Map<String, String> special = specials.get(i);
					StringBuilder funds = new StringBuilder("[");
					for (String code : special.get("funds").split(",")) {
						funds.append(funds.length() > 1 ? "," : "").append(fundObject(find("fund", "code", code)));
					}
					data.append(data.length() > 1 ? "," : "").append("{\"imageUrl\":").append(Routes.quote(special.get("imageUrl")))
							.append(",\"remark\":").append(Routes.quote(special.get("remark"))).append(",\"funds\":")
							.append(funds).append("]}");
				}
				return success(data.append("]").toString());
			}
		});
		// SubscribeFundActivity (JsonParser.parseSubscribeRate): "annualRate" is the least amount of a purchase,
		// "maxAmount" the ratio its fee is charged at, "baseRate" the fee (per cent) of "tradeAmount".
		BackendServer.ROUTES.put("/trade/estimateBuyFundFee", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				Map<String, String> data = fields(AccountRoutes.unseal(orEmpty(request.param("data"))));
				Map<String, String> fund = find("fund", "code", data.get("fundCode"));
				if (fund == null) {
					return failure("没有这只基金");
				}
				double amount = number(data.get("tradeAmount"));
				double rate = Double.parseDouble(fund.get("feeRate"));
				return success("{\"annualRate\":" + fund.get("minAmount") + ",\"maxAmount\":1,\"baseRate\":" + rate
						+ ",\"bonusRate\":" + rate + ",\"fee\":" + money(amount * rate / 100) + "}");
			}
		});
		// SubscribeFundActivity: an order ("data", sealed: fundCode, tradeAmount, paymentMethodId, password),
		// answered as a record (JsonParser.parseRecordItem) that is submitted and not paid.
		BackendServer.ROUTES.put("/trade/buyFund", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					Map<String, String> data = fields(AccountRoutes.unseal(orEmpty(request.param("data"))));
					Map<String, String> holder = ACCOUNTS.get(user);
					Map<String, String> fund = find("fund", "code", data.get("fundCode"));
					double amount = number(data.get("tradeAmount"));
					if (holder == null) {
						return failure("您还没有开户");
					} else if (!holder.get("password").equals(data.get("password"))) {
						return failure("交易密码错误");
					} else if (card(user, data.get("paymentMethodId")) == null) {
						return failure("请先绑定银行卡");
					} else if (fund == null) {
						return failure("没有这只基金");
					} else if (!(amount >= Double.parseDouble(fund.get("minAmount")))) {
						return failure("最低购买金额" + fund.get("minAmount") + "元");
					}
					Map<String, String> order = new LinkedHashMap<String, String>();
					order.put("orderNo", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date())
							+ String.format(Locale.ROOT, "%06d", ++serial));
					order.put("fundCode", fund.get("code"));
					order.put("cardId", data.get("paymentMethodId"));
					order.put("amount", money(amount));
					order.put("fee", money(amount * Double.parseDouble(fund.get("feeRate")) / 100));
					order.put("createdAt", String.valueOf(System.currentTimeMillis()));
					order.put("state", String.valueOf(IN_CONFIRMATION));
					order.put("paid", "false");
					list(ORDERS, user).add(0, order);
					return success(record(user, order));
				}
			}
		});
		// TransactionRecordActivity (JsonParser.parseRecordList): the user's orders, newest first.
		BackendServer.ROUTES.put("/trade/getFundOrders", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					List<Map<String, String>> orders = list(ORDERS, user);
					int page = page(request);
					StringBuilder data = new StringBuilder("[");
					for (int i = (page - 1) * PAGE_SIZE; i < Math.min(orders.size(), page * PAGE_SIZE); i++) {
						data.append(data.length() > 1 ? "," : "").append(record(user, orders.get(i)));
					}
					return success(data.append("]").toString());
				}
			}
		});
		// TransactionDetailsActivity (JsonParser.parseRecordItem): the order "brokerOrderNo" ("data", sealed).
		BackendServer.ROUTES.put("/trade/getFundOrder", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					String orderNo = fields(AccountRoutes.unseal(orEmpty(request.param("data")))).get("brokerOrderNo");
					for (Map<String, String> order : list(ORDERS, user)) {
						if (order.get("orderNo").equals(orderNo)) {
							return success(record(user, order));
						}
					}
					return failure("没有这笔交易");
				}
			}
		});
		// FragmentRedeemOne (JsonParser.parseRedeemFund): redeems "tradeShare" shares of a fund held ("data", sealed:
		// fundCode, tradeShare, paymentMethodId, password). FragmentRedeemTwo shows "fundCode" as the title, "fundName"
		// as the time and "bankAccount" as the serial number; a refusal carries its message in "fundCode", status 0.
		BackendServer.ROUTES.put("/trade/redeemFundByFundCode", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					}
					Map<String, String> data = fields(AccountRoutes.unseal(orEmpty(request.param("data"))));
					Map<String, String> holder = ACCOUNTS.get(user);
					Map<String, String> fund = find("fund", "code", data.get("fundCode"));
					double share = number(data.get("tradeShare"));
					Double amount = fund == null ? null : held(user).get(fund.get("code"));
					// Available shares are the amount held divided by the file's fixed netValue.
					// For example, 1000.00 held at a netValue of 1.25 gives 800 shares, and that
					// number never changes with time.
					double available = amount == null ? 0 : amount / Double.parseDouble(fund.get("netValue"));
					String refusal = null;
					if (holder == null) {
						refusal = "您还没有开户";
					} else if (!holder.get("password").equals(data.get("password"))) {
						refusal = "交易密码错误";
					} else if (card(user, data.get("paymentMethodId")) == null) {
						refusal = "请先绑定银行卡";
					} else if (available <= 0) {
						refusal = "您还没有可赎回份额";
					} else if (!(share > 0) || share > available + 0.005) {
						refusal = "超出可赎回份额";
					} else if (share < Double.parseDouble(fund.get("minRedeemShare")) && share < available - 0.005) {
						refusal = "小于最低赎回份额";
					}
					if (refusal != null) {
						return "{\"error_code\":0,\"error_msg\":" + Routes.quote(refusal) + ",\"data\":{\"status\":0,\"fundCode\":"
								+ Routes.quote(refusal) + "}}";
					}
					Map<String, String> redemption = new LinkedHashMap<String, String>();
					// A redemption only records the shares. It makes no order and pays out no
					// money; held() takes its value off the holding at the file's netValue.
					redemption.put("fundCode", fund.get("code"));
					redemption.put("share", String.valueOf(share));
					list(REDEMPTIONS, user).add(redemption);
					return success("{\"status\":1,\"fundCode\":\"赎回申请已提交\",\"fundName\":" + Routes.quote(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date())) + ",\"bankAccount\":" + Routes.quote(new SimpleDateFormat(
							"yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", ++serial)) + "}");
				}
			}
		});
		// WebLinkFund: the page of a fund special ("data": its remark), each fund with the buy button whose tap hands
		// the fund, as the fund list gives it, to the bridge's appFundSubscribe.
		BackendServer.ROUTES.put("/yingmi/special", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				Map<String, String> special = find("special", "remark", request.param("data"));
				StringBuilder rows = new StringBuilder();
				for (String code : special == null ? new String[0] : special.get("funds").split(",")) {
					Map<String, String> fund = find("fund", "code", code);
					rows.append("<p>").append(fund.get("name")).append(' ').append(fund.get("yield")).append("% ")
							.append(button("appFundSubscribe", fundObject(fund), "购买")).append("</p>");
				}
				return page(rows.toString());
			}
		});
		// WebLinkFund: the holding page of a fund ("data", sealed: fundCode) for the user the browser's session names:
		// buy more (appFundSubscribe, the fund as the fund list gives it) and, while the user holds it, redeem
		// (appFundRedeem, the fund as the assets give it).
		BackendServer.Route holding = new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					String code = fields(AccountRoutes.unseal(orEmpty(request.param("data")))).get("fundCode");
					Map<String, String> fund = code == null ? null : find("fund", "code", code);
					if (fund == null) {
						return page("没有这只基金");
					}
					Double amount = user == null ? null : held(user).get(code);
					return page("<p>" + fund.get("name") + " " + code + "</p><p>持有金额 " + money(amount == null ? 0 : amount)
							+ "元</p>" + button("appFundSubscribe", fundObject(fund), "买入")
							+ (amount == null ? "" : button("appFundRedeem", heldObject(fund, amount), "赎回")));
				}
			}
		};
		BackendServer.ROUTES.put("/fund/tradeInfo", holding);
		BackendServer.ROUTES.put("/yingmi/tradeInfo", holding);
		// MyAssetsFragment (JsonParser.parseAssetsUser): the paid orders' funds, by fund; a fund's "name" is its
		// name, "company" its code and "netValue" the amount held.
		BackendServer.ROUTES.put("/trade/assets", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				synchronized (FundRoutes.class) {
					if (user == null) {
						return AccountRoutes.expired(request);
					} else if (!ACCOUNTS.containsKey(user)) {
						return failure("您还没有开户");
					}
					Map<String, Double> held = held(user);
					double total = 0;
					for (Double amount : held.values()) {
						total += amount;
					}
					StringBuilder funds = new StringBuilder("[");
					for (Map.Entry<String, Double> entry : held.entrySet()) {
						funds.append(funds.length() > 1 ? "," : "").append(heldObject(find("fund", "code", entry.getKey()), entry.getValue()));
					}
					// Profit is always the fixed "0.00", for the total and for the day, because
					// the net values never change.
					return success("{\"totalAssets\":" + Routes.quote(money(total)) + ",\"totalProfit\":\"0.00\",\"dayProfit\":\"0.00\","
							+ "\"funds\":" + funds.append("]") + "}");
				}
			}
		});
		// For tests: marks an order paid (as the payment's notice would), so that it counts in the assets.
		BackendServer.ROUTES.put("/__stub/fund/pay", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (FundRoutes.class) {
					for (List<Map<String, String>> orders : ORDERS.values()) {
						for (Map<String, String> order : orders) {
							if (order.get("orderNo").equals(request.param("orderNo"))) {
								order.put("paid", "true");
								// Paying confirms the order at once, with no wait for a trade day.
								order.put("state", String.valueOf(CONFIRMED));
								return status(1, "已支付");
							}
						}
					}
					return status(0, "没有这笔交易");
				}
			}
		});
		// For tests: the code last sent to "mobile" ("kind": bank for getBankMsg, else sms).
		BackendServer.ROUTES.put("/__stub/fund/sms", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (FundRoutes.class) {
					return orEmpty(CODES.get(("bank".equals(request.param("kind")) ? "bank:" : "sms:") + request.param("mobile")));
				}
			}
		});
	}

	/**
	 * The fields of the user's fund account that a login answer carries (JsonParser.parseLogin), each
	 * after a comma; "" for a user without an account.
	 */
	public static synchronized String loginFields(String user) {
		Map<String, String> holder = ACCOUNTS.get(user);
		if (holder == null) {
			return "";
		}
		StringBuilder cards = new StringBuilder("[");
		for (Map<String, String> card : list(CARDS, user)) {
			String number = card.get("paymentNo");
			String lastFour = number.substring(number.length() - 4);
			cards.append(cards.length() > 1 ? "," : "").append("{\"bankName\":").append(Routes.quote(card.get("bankName")))
					.append(",\"cardLastFour\":").append(Routes.quote(lastFour)).append(",\"bindTime\":")
					.append(Routes.quote(card.get("bankCode"))).append(",\"maskedLabel\":")
					.append(Routes.quote(card.get("bankName") + "(尾号" + lastFour + ")")).append(",\"payerName\":")
					.append(Routes.quote(card.get("id"))).append(",\"payType\":").append(Routes.quote(card.get("iconUrl"))).append('}');
		}
		return ",\"accountOpened\":true,\"accountName\":" + Routes.quote(holder.get("accountName")) + ",\"identityNo\":"
				+ Routes.quote(holder.get("identityNo")) + ",\"riskLevel\":0,\"riskLevelText\":\"\",\"paymentInfos\":" + cards + "]";
	}

	/** The amount of each fund the user holds: the paid orders less the fee and the shares redeemed. */
	private static Map<String, Double> held(String user) {
		Map<String, Double> held = new LinkedHashMap<String, Double>();
		for (Map<String, String> order : list(ORDERS, user)) {
			if (order.get("paid").equals("true")) {
				double amount = Double.parseDouble(order.get("amount")) - Double.parseDouble(order.get("fee"));
				Double before = held.get(order.get("fundCode"));
				held.put(order.get("fundCode"), (before == null ? 0 : before) + amount);
			}
		}
		for (Map<String, String> redemption : list(REDEMPTIONS, user)) {
			String code = redemption.get("fundCode");
			double left = held.get(code) - Double.parseDouble(redemption.get("share"))
					* Double.parseDouble(find("fund", "code", code).get("netValue"));
			if (left < 0.005) {
				held.remove(code);
			} else {
				held.put(code, left);
			}
		}
		return held;
	}

	/** An order as the app's RecordItem reads it. */
	private static String record(String user, Map<String, String> order) {
		Map<String, String> fund = find("fund", "code", order.get("fundCode"));
		Map<String, String> card = card(user, order.get("cardId"));
		int state = Integer.parseInt(order.get("state"));
		String stateText = state == CONFIRMED ? "确认成功" : state == IN_CONFIRMATION ? "已提交，待支付" : state == FAILED ? "确认失败" : "已撤单";
		String payment = card == null ? "" : card.get("bankName") + "(尾号" + card.get("paymentNo").substring(card.get("paymentNo").length() - 4) + ")";
		return "{\"recordId\":" + Routes.quote(fund.get("code")) + ",\"amount\":" + order.get("amount") + ",\"title\":"
				+ Routes.quote(fund.get("name")) + ",\"subtitle\":" + Routes.quote(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
				.format(new Date(Long.parseLong(order.get("createdAt"))))) + ",\"channel\":" + Routes.quote(stateText)
				+ ",\"fundCode\":" + Routes.quote(order.get("orderNo")) + ",\"memo\":" + Routes.quote(state == CONFIRMED
				? "份额已确认" : "付款后将在下一交易日确认份额") + ",\"tradeNo\":" + Routes.quote(payment) + ",\"bankName\":"
				+ Routes.quote(fund.get("buyType")) + ",\"cardNo\":" + Routes.quote(state == IN_CONFIRMATION ? "请尽快完成付款" : "")
				+ ",\"createdAt\":" + order.get("createdAt") + ",\"extra\":" + Routes.quote(stateText) + ",\"imageUrl\":"
				+ Routes.quote("¥" + order.get("amount")) + ",\"ownerName\":" + Routes.quote("¥" + order.get("fee")) + ",\"receiver\":"
				+ Routes.quote(order.get("orderNo")) + ",\"sender\":\"#f2992e\",\"state\":" + state + "}";
	}

	private static String fundObject(Map<String, String> fund) {
		return "{\"name\":" + Routes.quote(fund.get("yield")) + ",\"company\":" + Routes.quote(fund.get("code")) + ",\"netValue\":"
				+ Routes.quote(fund.get("name")) + ",\"riskLevel\":" + Routes.quote(fund.get("riskLevel")) + ",\"buyType\":"
				+ Routes.quote(fund.get("buyType")) + ",\"sellRates\":[{\"bonusRate\":" + fund.get("feeRate") + ",\"baseRate\":"
				+ fund.get("feeRate") + ",\"annualRate\":" + fund.get("minAmount") + ",\"minDays\":0,\"maxDays\":100000000}]}";
	}

	/** A fund held, as the assets give it: its name, its code as "company", the amount held as "netValue". */
	private static String heldObject(Map<String, String> fund, double amount) {
		return "{\"name\":" + Routes.quote(fund.get("name")) + ",\"company\":" + Routes.quote(fund.get("code")) + ",\"netValue\":"
				+ Routes.quote(money(amount)) + ",\"riskLevel\":" + Routes.quote(fund.get("riskLevel")) + ",\"defaultRate\":{\"fundCode\":"
				+ Routes.quote(fund.get("code")) + ",\"availableShare\":" + money(amount / Double.parseDouble(fund.get("netValue")))
				+ ",\"minRedeemShare\":" + fund.get("minRedeemShare") + "}}";
	}

	/** A fund page's button: its tap hands the fund (JSON, in the button's data-fund) to the bridge's method. */
	private static String button(String method, String fund, String label) {
		return "<button onclick=\"AppJS2Native." + method + "(this.getAttribute('data-fund'))\" data-fund='"
				+ fund.replace("&", "&amp;").replace("'", "&#39;") + "'>" + label + "</button>";
	}

	private static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	/** The holder's name and ID number of an account to open: null when they are good, else why not. */
	private static String checkHolder(Map<String, String> account) {
		if (orEmpty(account.get("accountName")).trim().length() < 2) {
			return "请输入真实姓名";
		} else if (!isIdNumber(account.get("identityNo"))) {
			return "请输入18位有效的身份证号";
		}
		return null;
	}

	/** A card's bank, number and phone: null when they are good, else why not. */
	private static String checkCard(Map<String, String> account) {
		if (find("bank", "accountNo", account.get("paymentType")) == null) {
			return "请先选择发卡银行";
		} else if (!orEmpty(account.get("paymentNo")).matches("\\d{12,19}")) {
			return "请输入正确的银行卡号";
		} else if (!isPhone(account.get("phone"))) {
			return "请输入正确的手机号码";
		}
		return null;
	}

	private static String sendCode(String key) {
		// Draws a random six-digit code from 000000 to 999999 and stores it under the key. A later
		// send for the same key replaces it, so only the newest code passes isCode.
		String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
		CODES.put(key, code);
		return status(1, "验证码已发送");
	}

	/** Whether code is the one last sent under key (a route that takes it removes it). */
	private static boolean isCode(String key, String code) {
		return code != null && code.equals(CODES.get(key));
	}

	/** An 18-digit ID number with its check digit (GB 11643). */
	private static boolean isIdNumber(String text) {
		if (text == null || !text.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (text.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(text.charAt(17));
	}

	private static boolean isPhone(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	private static String plainOrSealed(String text) {
		return text == null || isPhone(text) ? text : AccountRoutes.unseal(text);
	}

	private static Map<String, String> card(String user, String id) {
		for (Map<String, String> card : list(CARDS, user)) {
			if (card.get("id").equals(id)) {
				return card;
			}
		}
		return null;
	}

	private static Map<String, String> find(String kind, String key, String value) {
		for (Map<String, String> record : DATA.get(kind)) {
			if (record.get(key).equals(value)) {
				return record;
			}
		}
		return null;
	}

	private static List<Map<String, String>> list(Map<String, List<Map<String, String>>> lists, String user) {
		List<Map<String, String>> list = lists.get(user);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			lists.put(user, list);
		}
		return list;
	}

	/** The string and number values of a flat JSON object (as the app's org.json writes it); empty if none. */
	private static Map<String, String> fields(String json) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Matcher matcher = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(orEmpty(json));
		while (matcher.find()) {
			fields.put(matcher.group(1), matcher.group(3) != null ? matcher.group(3).replace("\\/", "/") : matcher.group(2));
		}
		return fields;
	}

	private static int page(BackendServer.Request request) {
		try {
			return Math.max(1, Integer.parseInt(request.param("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(orEmpty(text));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	/** The answer parseResult and parseAppStatus read: error_code 1 for success, 0 for a refusal. */
	private static String status(int code, String message) {
		return "{\"error_code\":" + code + ",\"status\":" + code + ",\"error_msg\":" + Routes.quote(message) + ",\"data\":null}";
	}

	private static String success(String data) {
		return "{\"error_code\":1,\"error_msg\":\"\",\"data\":" + data + "}";
	}

	private static String failure(String message) {
		return status(0, message);
	}

	private static String orEmpty(String text) {
		return text == null ? "" : text;
	}

	private static void load(File file) throws IOException {
		for (Map<String, String> record : Routes.records(file)) {
			list(DATA, record.remove("")).add(record);
		}
	}
}
