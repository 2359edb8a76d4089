/*
 * Drives the app's two HTTP helpers, HttpHelper with okhttp-style callbacks and HttpClient on
 * loopj, against an in-process JDK HttpServer. The server echoes each request as its method, raw
 * query and body. Callbacks write into a one-slot array. await polls that slot while draining
 * Robolectric's main looper, where the libraries post their callbacks. A path ending in /fail
 * answers 500 to reach the failure branches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Scanner;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/** Requests reach the URL the caller gives, with its parameters; a failed request takes the error branch. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. It is read back after start into base, so no
		// fixed port is needed.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The \A delimiter makes the whole body one token. An empty body gives no token,
				// so the echo ends in an empty string.
				Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				// Example: a GET to /echo?sid=s1 echoes "GET sid=s1 " with a trailing space. A
				// form POST echoes "POST null sid=s1" because getRawQuery is null.
				String body = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ (scanner.hasNext() ? scanner.next() : "");
				// Only the path picks the status. /echo/fail still reaches this handler because
				// the JDK server matches contexts by path prefix.
				int status = exchange.getRequestURI().getPath().endsWith("/fail") ? 500 : 200;
				byte[] bytes = body.getBytes("UTF-8");
				// The exact length is declared before writing, and closing the stream completes
				// the exchange.
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 200 × 25 ms, five seconds. Each pass idles the paused main looper so posted
	 * callbacks run. On timeout the slot stays null and the following assertion fails.
	 */
	private static void await(String[] result) throws InterruptedException {
		for (int i = 0; i < 200 && result[0] == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
	}

	private static StringCallback into(final String[] result) {
		return new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				result[0] = "error";
			}

			@Override
			public void onResponse(String response, int id) {
				result[0] = response;
			}
		};
	}

	@Test
	public void taggedRequestsSendTheirParameters() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", "s1");
		String[] posted = new String[1];
		HttpHelper.request(base, "tag", params, into(posted));
		await(posted);
		// The parameters travel in the POST body, which is why the query part reads null.
		assertEquals("POST null sid=s1", posted[0]);

		String[] got = new String[1];
		HttpHelper.get(base, "tag", params, into(got));
		await(got);
		assertEquals("GET sid=s1 ", got[0]);

		String[] failed = new String[1];
		HttpHelper.request(base + "/fail", "tag", params, into(failed));
		await(failed);
		assertEquals("error", failed[0]);
	}

	@Test
	public void loopjRequestsSendTheirParametersAndFail() throws Exception {
		final String[] result = new String[2];
		RequestParams params = new RequestParams();
		params.put("page", "2");
		HttpClient.request(base, params, new ResponseWrapper(new ResponseWrapper.ResponseCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(String content) {
				result[0] = content;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				result[0] = "failed";
			}
		}));
		await(result);
		assertEquals("POST null page=2", result[0]);

		final String[] failed = new String[1];
		HttpClient.get(base + "/fail", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				failed[0] = "ok";
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				failed[0] = "failed " + statusCode;
			}
		});
		await(failed);
		// The failure is checked by prefix only, and the actual text becomes the assertion message
		// when it differs.
		assertTrue(failed[0], failed[0].startsWith("failed 500"));
	}
}
