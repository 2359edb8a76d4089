/*
 * Checks that a form POST made with loopj's AsyncHttpClient reaches a real HTTP server and that
 * the success callback gets the response under Robolectric. A JDK HttpServer on a free local port
 * echoes the request body back unchanged. The test pumps the Robolectric main looper until one of
 * the two callbacks has written its outcome into a shared array slot, then compares that outcome
 * with the status code and the form-encoded UTF-8 body it expects.
 */
package com.qualaza.epaper;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** loopj 1.4.4 runs on httpclient 4.5 while android-all holds a few org.apache.http classes of its own. */
@RunWith(RobolectricTestRunner.class)
public class LoopjRequestTest {

	@Test
	public void postedParamsReachTheServerAndTheBodyComesBack() throws Exception {
		// Port 0 lets the system choose a free port; the URL below reads it back from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The "\\A" delimiter makes Scanner return the whole request body as one token.
				// The echo response is built from those UTF-8 bytes.
				byte[] body = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
				// The exact body length is passed, so the response goes out with a fixed
				// Content-Length instead of chunked.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			// A one-element array lets the anonymous handler hand its result out of its callback.
			// It also serves as the "done" flag for the wait loop.
			final String[] result = new String[1];
			RequestParams params = new RequestParams();
			params.put("user", "张三");
			new AsyncHttpClient().post("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] body) {
							result[0] = statusCode + " " + EncodingUtils.getString(body, "utf-8");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
							result[0] = "failed " + error;
						}
					});
			// The handler's callbacks are delivered through the main looper, which Robolectric
			// only runs when it is idled. The loop therefore pumps it every 50 ms, for up to 400
			// rounds, about 20 s.
			for (int i = 0; i < 400 && result[0] == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			// The echoed body is the form encoding of the one parameter: its name, "=", and the
			// percent-encoded UTF-8 bytes of its value.
			assertEquals("200 user=%E5%BC%A0%E4%B8%89", result[0]);
		} finally {
			server.stop(0);
		}
	}
}
