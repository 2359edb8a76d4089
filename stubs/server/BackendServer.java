/*
 * Stand-in for the app's servers (the hosts that the code names), which cannot be had here.
 * A small HTTP and HTTPS server on this machine (JDK com.sun.net.httpserver): the hosts file that
 * build/stub-hosts.sh makes (from stubs/server/hosts and the URLs of the code), given to the JVM as
 * -Djdk.net.hosts.file, points every host at 127.0.0.1, and the self-signed key it makes for them
 * (-Dbackend.keystore) is the one the test run trusts (-Djavax.net.ssl.trustStore). Paths are served for any host: a
 * route registered in ROUTES answers from the data it keeps, else the file stubs/server/data/<path>, else a
 * route registered as "<prefix>*" (for paths that hold a date or a name; a null answer is "not found"), else
 * (an image that has no file) data/placeholder.png.
 * Every request is logged; GET /__stub/requests lists them, one a line, for the tests. It runs in a process
 * of its own (java -cp <classes> server.BackendServer), apart from Robolectric's changes to the JVM's security
 * providers.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every request on this machine from in-process routes, data files or a placeholder
 * picture, whatever host the request names. All of the app's host names therefore reach the same
 * answers. Its state lives only in static fields for the life of the process.
 */
public class BackendServer {

	/** A dynamic endpoint: answers from the request's parameters and the data it keeps. */
	public interface Route {
		String answer(Request request) throws IOException;
	}

	/** One request: its method, host, path and parameters (query and form body together). */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public String body;
		public Map<String, String> params = new LinkedHashMap<String, String>();

		public String param(String name) {
			return params.get(name);
		}
	}

	public static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	private static final List<String> LOG = new ArrayList<String>();
	private static File dataDir;
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		if (Boolean.getBoolean("backend.parentWatch")) {
			// Started by a test run, whose end closes our input: stop with it, so no stale stand-in keeps the ports.
			Thread watch = new Thread() {
				@Override
				public void run() {
					try {
						while (System.in.read() != -1) {
						}
					} catch (IOException e) {
					}
					System.exit(0);
				}
			};
			watch.setDaemon(true);
			watch.start();
		}
		System.out.println("backend stand-in serving on ports " + port("backend.httpPort", 80) + " and "
				+ port("backend.httpsPort", 443));
		Thread.currentThread().join();
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		File base = new File(System.getProperty("backend.dir", "stubs/server"));
		dataDir = new File(base, "data");
		Routes.register(dataDir);
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port("backend.httpPort", 80)), 0);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("backend.keystore"));
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port("backend.httpsPort", 443)), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		started = true;
	}

	private static int port(String property, int port) {
		return Integer.parseInt(System.getProperty(property, String.valueOf(port)));
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.host = exchange.getRequestHeaders().getFirst("Host");
		request.path = exchange.getRequestURI().getPath();
		request.body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(request.body, request.params);
		}
		// The in-app browser's session header (WebLinkTest's USER_AUTH) names the user as a "userauth" parameter does.
		String auth = exchange.getRequestHeaders().getFirst("USER_AUTH");
		if (auth != null && !request.params.containsKey("userauth")) {
			request.params.put("userauth", auth);
		}
		byte[] answer;
		int status = 200;
		if (request.path.equals("/__stub/requests")) {
			StringBuilder lines = new StringBuilder();
			synchronized (LOG) {
				for (String line : LOG) {
					lines.append(line).append('\n');
				}
			}
			answer = lines.toString().getBytes("UTF-8");
		} else {
			synchronized (LOG) {
				// The log is never cleared, so /__stub/requests lists every request since the
				// process started.
				LOG.add(request.method + " " + request.host + request.path + " " + request.params);
			}
			Route route = ROUTES.get(request.path);
			File file = new File(dataDir, request.path);
			Route prefixRoute = prefixRoute(request.path);
			String prefixAnswer = null;
			if (route != null) {
				String text = route.answer(request);
				answer = text == null ? new byte[0] : text.getBytes("UTF-8");
			} else if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
				answer = Files.readAllBytes(file.toPath());
			} else if (prefixRoute != null && (prefixAnswer = prefixRoute.answer(request)) != null) {
				answer = prefixAnswer.getBytes("UTF-8");
			} else if (request.path.endsWith(".png") || request.path.endsWith(".jpg")) {
				// Page images, covers and photos that have no file of their own show one placeholder picture.
				answer = Files.readAllBytes(new File(dataDir, "placeholder.png").toPath());
			} else {
				status = 404;
				answer = "not found".getBytes("UTF-8");
			}
		}
		boolean page = new String(answer, 0, Math.min(15, answer.length), "UTF-8").equals("<!DOCTYPE html>");
		exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : contentType(request.path));
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** The route registered as "<prefix>*" for the longest prefix of the path, null if none. */
	private static Route prefixRoute(String path) {
		Route found = null;
		int length = 0;
		for (Map.Entry<String, Route> entry : ROUTES.entrySet()) {
			String key = entry.getKey();
			if (key.endsWith("*") && key.length() > length && path.startsWith(key.substring(0, key.length() - 1))) {
				found = entry.getValue();
				length = key.length();
			}
		}
		return found;
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		} else if (path.endsWith(".jpg") || path.endsWith(".gif")) {
			// loopj's BinaryHttpResponseHandler takes a picture only under an image type (else it leaves the connection taken)
			return path.endsWith(".jpg") ? "image/jpeg" : "image/gif";
		} else if (path.endsWith(".pdf")) {
			return "application/pdf";
		} else if (path.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/json; charset=utf-8";
	}

	private static void parse(String text, Map<String, String> params) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
