/*
 * The in-app web pages' endpoints, part of the backend stand-in: the shop's sign-in tokens
 * (YouzanFragment: /youpin/login for the app's user, /youzan/initToken for a guest) and the operations the
 * pages report for points (AdManager: an opened ad, /point/userOperation). Each answers in the newer api's
 * form ("error_code" 1 on success, the data under "data"), a missing or expired session as
 * AccountRoutes.expired. The pages themselves are files under data/ (epaper/html/...).
 */
package server;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WebRoutes {

	/** The shop's cookie, named by the app's shop client. */
	static final String SHOP_COOKIE = "open_cookie_epaper";

	/** user name -> the shop token the user signs in with */
	private static final Map<String, String> SHOP_TOKENS = new LinkedHashMap<String, String>();
	/** user name + " " + operation -> how often the user did it */
	private static final Map<String, Integer> OPERATIONS = new LinkedHashMap<String, Integer>();

	static void register(File dataDir) {
		// YouzanFragment.requestToken (JsonParser.parseToken): the user's shop token, the same for each of
		// the user's requests, so that the shop knows the user again.
		BackendServer.ROUTES.put("/youpin/login", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				if (user == null) {
					return AccountRoutes.expired(request);
				}
				synchronized (WebRoutes.class) {
					String token = SHOP_TOKENS.get(user);
					if (token == null) {
						token = UUID.randomUUID().toString().replace("-", "");
						SHOP_TOKENS.put(user, token);
					}
					return token(token);
				}
			}
		});
		// A guest (no session) browses the shop with a token of its own, new for each request.
		BackendServer.ROUTES.put("/youzan/initToken", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				return token("guest" + UUID.randomUUID().toString().replace("-", ""));
			}
		});
		// AdManager.recordOperation: the operation ("open_ad", "read_news", ...) of a logged-in user.
		BackendServer.ROUTES.put("/point/userOperation", new BackendServer.Route() {
			@Override
			public String answer(BackendServer.Request request) {
				String user = AccountRoutes.userOf(request);
				if (user == null) {
					return AccountRoutes.expired(request);
				}
				String operation = request.param("operation");
				if (operation == null || operation.length() == 0) {
					return "{\"error_code\":0,\"error_msg\":\"缺少操作\",\"data\":null}";
				}
				synchronized (WebRoutes.class) {
					String key = user + " " + operation;
					Integer count = OPERATIONS.get(key);
					OPERATIONS.put(key, count == null ? 1 : count + 1);
					return "{\"error_code\":1,\"error_msg\":\"\",\"data\":{\"operation\":\"" + operation
							+ "\",\"count\":" + OPERATIONS.get(key) + "}}";
				}
			}
		});
	}

	private static String token(String accessToken) {
		return "{\"error_code\":1,\"error_msg\":\"\",\"data\":{\"access_token\":\"" + accessToken
				+ "\",\"cookie_key\":\"" + SHOP_COOKIE + "\",\"cookie_value\":\"" + accessToken + "\"}}";
	}
}
