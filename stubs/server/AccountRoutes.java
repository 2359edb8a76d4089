/*
 * The backend stand-in's users and sessions (see BackendServer): the accounts of data/account/account.txt
 * and those registered at run time. A login checks the stored password and opens a session (a sid); the
 * endpoints of the logged-in user (profile, points, collections, my comments, orders, messages) find the
 * user by that sid and answer an unknown or expired one as the app's parsers read an expired session.
 * Other route classes find the user of a request with userOf().
 */
package server;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccountRoutes {

	/** A session stays valid this long (seconds). */
	static final long SESSION_SECONDS = 30L * 24 * 3600;
	/** A page of the user's lists. */
	static final int PAGE_SIZE = 20;
	/** error_code of the newer answers for a session that is no longer valid (JsonParser.LOGIN_EXPIRED). */
	static final int LOGIN_EXPIRED = 6;
	/** The app's package name: the key of its CryptoUtil, which seals the "userauth" parameter. */
	static final String APP_PACKAGE = "com.qualaza.epaper";

	private static final String[] PROFILE = {"phone", "truename", "company", "position", "industry", "profile", "age"};

	/** user name -> fields */
	private static final Map<String, Map<String, String>> USERS = new LinkedHashMap<String, Map<String, String>>();
	/** sid -> {user, expires (seconds)} */
	private static final Map<String, String[]> SESSIONS = new LinkedHashMap<String, String[]>();
	/** kind ("favourite", "post", "order", "message") + user name -> items */
	private static final Map<String, List<Map<String, String>>> LISTS = new LinkedHashMap<String, List<Map<String, String>>>();
	private static final List<Map<String, String>> PUSH = new ArrayList<Map<String, String>>();

	static void register(File dataDir) {
		try {
			load(new File(dataDir, "account/account.txt"));
		} catch (IOException e) {
			throw new IllegalStateException("account data unreadable", e);
		}
		// Login, Reg (JsonUtil.getUserInfo, JsonParser.parseLogin): {"r": 1, user...} or {"r": 0, "msg"}.
		BackendServer.ROUTES.put("/user/loginV2", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String name = request.param("username");
				String password = request.param("password");
				if (empty(name) || empty(password)) {
					return refusal("请输入用户名和密码");
				}
				synchronized (AccountRoutes.class) {
					Map<String, String> user = USERS.get(name);
					if (user == null || !password.equals(user.get("password"))) {
						return refusal("用户名或密码错误");
					}
					return loginAnswer(user);
				}
			}
		});
		BackendServer.ROUTES.put("/user/registerV2", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String name = request.param("username");
				String email = request.param("email");
				String password = request.param("password");
				if (empty(name) || empty(email) || empty(password)) {
					return refusal("请填写用户名、电子邮箱和密码");
				} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return refusal("电子邮箱格式不正确");
				} else if (password.length() < 6 || password.length() > 20) {
					return refusal("密码长度必须是6至20位");
				}
				synchronized (AccountRoutes.class) {
					if (USERS.containsKey(name)) {
						return refusal("该用户名已被注册");
					}
					for (Map<String, String> other : USERS.values()) {
						if (email.equalsIgnoreCase(other.get("email"))) {
							return refusal("该电子邮箱已被注册");
						}
					}
					Map<String, String> user = newUser(name, email);
					user.put("password", password);
					return loginAnswer(user);
				}
			}
		});
		// LoginManage, Login: a Sina or WeChat account; the first login creates its user.
		BackendServer.ROUTES.put("/user/externallogin", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String site = request.param("sitefrom");
				String connectId = request.param("connectid");
				if (empty(site) || empty(connectId)) {
					return refusal("登录失败");
				}
				synchronized (AccountRoutes.class) {
					String binding = site + ":" + connectId;
					for (Map<String, String> user : USERS.values()) {
						if (binding.equals(user.get("binding"))) {
							return loginAnswer(user);
						}
					}
					String name = empty(request.param("screen_name")) ? site + "_" + connectId : request.param("screen_name");
					Map<String, String> user = newUser(USERS.containsKey(name) ? name + "_" + site : name, "");
					user.put("binding", binding);
					user.put("profile", orEmpty(request.param("avatar_large")));
					return loginAnswer(user);
				}
			}
		});
		// EditUserInfo (JsonUtil.getRegResult): {"r", "msg"}; read back by the next login.
		BackendServer.ROUTES.put("/user/detail", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					Map<String, String> user = USERS.get(userOf(request));
					if (user == null) {
						return refusal("登录已过期，请重新登录");
					}
					String age = orEmpty(request.param("age"));
					if (!age.matches("\\d{0,3}") || (age.length() > 0 && Integer.parseInt(age) > 150)) {
						return refusal("年龄不正确");
					}
					for (String field : PROFILE) {
						if (!field.equals("profile") && request.params.containsKey(field)) {
							user.put(field, orEmpty(request.param(field)));
						}
					}
					user.put("age", age.length() == 0 ? "0" : String.valueOf(Integer.parseInt(age)));
					return "{\"r\":1,\"msg\":\"操作成功\"}";
				}
			}
		});
		// UserCenter (JsonUtil.getUploadPhotoResult): a multipart post of "sid" and "files[]".
		BackendServer.ROUTES.put("/user/uploadprofile", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String sid = request.param("sid");
				Matcher part = Pattern.compile("name=\"sid\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)").matcher(request.body);
				if (sid == null && part.find()) {
					sid = part.group(1);
				}
				synchronized (AccountRoutes.class) {
					Map<String, String> user = USERS.get(userOfSid(sid));
					if (user == null) {
						return refusal("登录已过期，请重新登录");
					} else if (!request.body.contains("name=\"files[]\"")) {
						return refusal("请选择头像");
					}
					String url = "http://" + request.host + "/user/avatar/" + user.get("uid") + "_"
							+ System.currentTimeMillis() + ".jpg";
					user.put("profile", url);
					return "{\"r\":1,\"url\":" + Routes.quote(url) + "}";
				}
			}
		});
		// MainActivity.refreshUserRenewal: the session goes on; "expire" is its new end (epoch seconds), which
		// the app stores as the login's expiry.
		BackendServer.ROUTES.put("/user/loginProceed", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					String sid = request.param("sid");
					if (userOfSid(sid) == null) {
						return expired(request);
					}
					long expires = System.currentTimeMillis() / 1000L + SESSION_SECONDS;
					SESSIONS.get(sid)[1] = String.valueOf(expires);
					return success("{\"expire\":" + expires + "}");
				}
			}
		});
		BackendServer.ROUTES.put("/user/logout", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					SESSIONS.remove(orEmpty(request.param("sid")));
				}
				return success(null);
			}
		});
		// FragmentUser (JsonParser.parseUserPoints): the points, then the user's id.
		BackendServer.ROUTES.put("/point/userPoint", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					Map<String, String> user = USERS.get(userOf(request));
					if (user == null) {
						return expired(request);
					}
					return success("{\"points\":" + Routes.quote(user.get("points")) + ",\"level\":" + Routes.quote(user.get("uid")) + "}");
				}
			}
		});
		// MyCollectionListActivity, CollectionApi: the user's collected articles.
		BackendServer.ROUTES.put("/favourite/index", listRoute("favourite"));
		BackendServer.ROUTES.put("/favourite/add", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					String user = userOf(request);
					if (user == null) {
						return expired(request);
					} else if (empty(request.param("id"))) {
						return failure("缺少文章");
					}
					List<Map<String, String>> list = list("favourite", user);
					remove(list, request.param("id"));
					Map<String, String> item = new LinkedHashMap<String, String>();
					for (Map.Entry<String, String> param : request.params.entrySet()) {
						if (!param.getKey().equals("sid") && !param.getKey().equals("dosubmit")) {
							item.put(param.getKey(), param.getValue());
						}
					}
					ArticleRoutes.describe(item);
					list.add(0, item);
					return success(null);
				}
			}
		});
		BackendServer.ROUTES.put("/favourite/delete", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					String user = userOf(request);
					if (user == null) {
						return expired(request);
					}
					return remove(list("favourite", user), request.param("id")) ? success(null) : failure("该文章未收藏");
				}
			}
		});
		// MyCommentsListActivity: the articles the user commented on.
		BackendServer.ROUTES.put("/user/MyPosts", listRoute("post"));
		// MyOrderActivity (JsonParser.parseMyOrders).
		BackendServer.ROUTES.put("/order/index", listRoute("order"));
		// MyOrderActivity opens an order's "remark" as a link: the page of the order "orderNo".
		BackendServer.ROUTES.put("/order/detail.html", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					for (Map.Entry<String, List<Map<String, String>>> list : LISTS.entrySet()) {
						for (Map<String, String> order : list.getValue()) {
							if (list.getKey().startsWith("order/") && order.get("orderNo").equals(request.param("orderNo"))) {
								return "<html><body><h3>" + order.get("title") + "</h3><p>订单号 " + order.get("orderNo")
										+ "</p><p>金额 ¥" + order.get("amount") + "</p><p>下单时间 " + order.get("time")
										+ "</p><p>" + ("1".equals(order.get("status")) ? "已支付" : "待支付") + "</p></body></html>";
							}
						}
					}
					return "<html><body><p>没有这个订单</p></body></html>";
				}
			}
		});
		// MessageCenter: the push messages (everyone's) and the user's own messages.
		BackendServer.ROUTES.put("/message/pushMessage", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					return page(PUSH, request);
				}
			}
		});
		BackendServer.ROUTES.put("/message/myMessage", listRoute("message"));
		// MyApplication.fetchMessageReddot (JsonParser.parseAppStatus): status 1 while a message is unread.
		BackendServer.ROUTES.put("/message/getUserMessageTips", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					String user = userOf(request);
					if (user == null) {
						return expired(request);
					}
					int unread = 0;
					for (Map<String, String> message : list("message", user)) {
						unread += "true".equals(message.get("read")) ? 0 : 1;
					}
					return "{\"error_code\":1,\"error_msg\":\"\",\"status\":" + (unread > 0 ? 1 : 0) + "}";
				}
			}
		});
		// FragmentUser.clearMessageReddot: the user has seen the messages.
		BackendServer.ROUTES.put("/message/updateUserMessageTips", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					String user = userOf(request);
					if (user == null) {
						return expired(request);
					}
					for (Map<String, String> message : list("message", user)) {
						message.put("read", "true");
					}
					return success(null);
				}
			}
		});
	}

	/**
	 * @return the name of the user whose session the request carries ("sid", or "sid" sealed in
	 *         "userauth"), null when it carries none or one that is unknown or expired
	 */
	public static String userOf(BackendServer.Request request) {
		return userOfSid(sidOf(request));
	}

	/** @return the session the request carries ("sid", or "sid" sealed in "userauth"), null or empty when none */
	private static String sidOf(BackendServer.Request request) {
		String sid = request.param("sid");
		if (empty(sid) && request.param("userauth") != null) {
			Matcher matcher = Pattern.compile("\"sid\"\\s*:\\s*\"([^\"]*)\"").matcher(orEmpty(unseal(request.param("userauth"))));
			sid = matcher.find() ? matcher.group(1) : null;
		}
		return sid;
	}

	/**
	 * @return the name of the user whose session sid is, null when it is unknown or expired
	 */
	public static synchronized String userOfSid(String sid) {
		String[] session = sid == null ? null : SESSIONS.get(sid);
		if (session == null) {
			return null;
		} else if (Long.parseLong(session[1]) <= System.currentTimeMillis() / 1000L) {
			SESSIONS.remove(sid);
			return null;
		}
		return session[0];
	}

	/**
	 * The answer of the newer api to a request whose session is unknown or expired; one that carries
	 * no session is answered as a logged-out user's.
	 */
	public static String expired(BackendServer.Request request) {
		if (empty(sidOf(request))) {
			return failure("请先登录");
		}
		return "{\"error_code\":" + LOGIN_EXPIRED + ",\"error_msg\":\"登录已过期，请重新登录\",\"data\":null}";
	}

	/**
	 * The detail of an article the accounts' records list (a collection, a commented article, a message) by id
	 * (ArticleRoutes' /news/getDetailByCatid), in the form JsonParser.parseTextArticle reads; null if none lists it.
	 */
	static synchronized String article(String id) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>(PUSH);
		for (List<Map<String, String>> list : LISTS.values()) {
			items.addAll(list);
		}
		for (Map<String, String> item : items) {
			if (id != null && id.equals(item.get("id"))) {
				return "{\"articleid\":" + Routes.quote(id) + ",\"url\":\"\",\"title\":" + Routes.quote(item.get("title"))
						+ ",\"content\":" + Routes.quote(item.get("title") + "的正文。") + "}";
			}
		}
		return null;
	}

	/**
	 * Lists an item the user made elsewhere (e.g. a comment route adds the commented article to "post").
	 */
	public static synchronized void addItem(String kind, String user, Map<String, String> item) {
		List<Map<String, String>> list = list(kind, user);
		remove(list, item.get("id"));
		list.add(0, item);
	}

	/** A route that pages the logged-in user's list of one kind. */
	private static BackendServer.Route listRoute(final String kind) {
		return new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				synchronized (AccountRoutes.class) {
					String user = userOf(request);
					if (user == null) {
						return expired(request);
					}
					return page(list(kind, user), request);
				}
			}
		};
	}

	private static String page(List<Map<String, String>> items, BackendServer.Request request) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(request.param("page")));
		} catch (NumberFormatException e) {
			// no page: the first
		}
		StringBuilder data = new StringBuilder("[");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
			data.append(data.length() > 1 ? "," : "").append(object(items.get(i), true));
		}
		return success(data.append("]").toString());
	}

	/**
	 * The older main screens' refresh of the user (/user/userinfo, OldMainRoutes): the login answer for the user
	 * whose session the request carries, or {"r": 0, "msg"} when it is unknown or expired.
	 */
	public static synchronized String userInfo(BackendServer.Request request) {
		Map<String, String> user = USERS.get(userOf(request));
		return user == null ? refusal("登录已过期，请重新登录") : loginAnswer(user);
	}

	private static String loginAnswer(Map<String, String> user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		long expires = System.currentTimeMillis() / 1000L + SESSION_SECONDS;
		SESSIONS.put(sid, new String[]{user.get("username"), String.valueOf(expires)});
		Map<String, String> profile = new LinkedHashMap<String, String>();
		for (String field : PROFILE) {
			profile.put(field, orEmpty(user.get(field)));
		}
		return "{\"r\":1,\"error_code\":1,\"username\":" + Routes.quote(user.get("username")) + ",\"email\":"
				+ Routes.quote(orEmpty(user.get("email"))) + ",\"t\":" + expires + ",\"sid\":" + Routes.quote(sid) + ",\"uid\":"
				+ Routes.quote(user.get("uid")) + ",\"mobileBindStatus\":" + (empty(user.get("phone")) ? 0 : 1)
				+ FundRoutes.loginFields(user.get("username")) + ",\"subs\":[" + object(profile, false) + "]}";
	}

	private static Map<String, String> newUser(String name, String email) {
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("username", name);
		user.put("email", email);
		user.put("uid", String.valueOf(10001 + USERS.size()));
		user.put("age", "0");
		user.put("points", "0");
		USERS.put(name, user);
		return user;
	}

	private static String refusal(String message) {
		return "{\"r\":0,\"msg\":" + Routes.quote(message) + "}";
	}

	private static String success(String data) {
		return "{\"error_code\":1,\"error_msg\":\"\",\"data\":" + (data == null ? "null" : data) + "}";
	}

	private static String failure(String message) {
		return "{\"error_code\":0,\"error_msg\":" + Routes.quote(message) + ",\"data\":null}";
	}

	private static List<Map<String, String>> list(String kind, String user) {
		List<Map<String, String>> list = LISTS.get(kind + "/" + user);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			LISTS.put(kind + "/" + user, list);
		}
		return list;
	}

	private static boolean remove(List<Map<String, String>> list, String id) {
		for (Iterator<Map<String, String>> i = list.iterator(); i.hasNext(); ) {
			if (i.next().get("id").equals(id)) {
				i.remove();
				return true;
			}
		}
		return false;
	}

	/** With typed, "true", "false" and whole numbers are written as JSON values; the rest are strings. */
	private static String object(Map<String, String> fields, boolean typed) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getKey().equals("user") || field.getKey().equals("password")) {
				continue;
			}
			String value = orEmpty(field.getValue());
			json.append(json.length() > 1 ? "," : "").append(Routes.quote(field.getKey())).append(':')
					.append(typed && value.matches("true|false|-?(0|[1-9]\\d{0,9})") && !field.getKey().equals("orderNo")
							? value : Routes.quote(value));
		}
		return json.append('}').toString();
	}

	/** Opens what the app's CryptoUtil sealed (AES/CBC, key and iv from the SHA-256 of its package name). */
	static String unseal(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(APP_PACKAGE.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static void load(File file) throws IOException {
		for (Map<String, String> fields : Routes.records(file)) {
			String kind = fields.remove("");
			if (kind.equals("user")) {
				USERS.put(fields.get("username"), fields);
			} else if (kind.equals("push")) {
				PUSH.add(fields);
			} else {
				list(kind, fields.get("user")).add(fields);
			}
		}
	}

	private static boolean empty(String text) {
		return text == null || text.length() == 0;
	}

	private static String orEmpty(String text) {
		return text == null ? "" : text;
	}
}
