/*
 * Adapts a loopj AsyncHttpResponseHandler to the ResponseCallback interface. Start, finish and
 * failure pass straight through. Each success is delivered twice, first as raw status, headers and
 * bytes, then as the body decoded to a String, so implementers receive both onSuccess calls for
 * one response.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 把响应转成字符串交给 ResponseCallback，同时给出原始的字节数据
 */
public class ResponseWrapper extends AsyncHttpResponseHandler {

	public interface ResponseCallback {
		void onStart();

		void onFinish();

		void onSuccess(String content);

		void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

		void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
	}

	private ResponseCallback callback;

	public ResponseWrapper(ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onStart() {
		callback.onStart();
	}

	@Override
	public void onFinish() {
		callback.onFinish();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A response with null bytes reaches onSuccess(String) as null.
		String content = null;
		if (responseBody != null) {
			try {
				// Decodes with the handler's charset; if that throws, the bytes are decoded with
				// the platform default charset instead.
				content = new String(responseBody, getCharset());
			} catch (Exception e) {
				content = new String(responseBody);
			}
		}
		// The raw form is always reported before the decoded form.
		callback.onSuccess(statusCode, headers, responseBody);
		callback.onSuccess(content);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		callback.onFailure(statusCode, headers, responseBody, error);
	}
}
