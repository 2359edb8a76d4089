/*
 * Stand-in for okhttputils' PostFormBuilder (com.zhy.http.okhttp.builder.PostFormBuilder): a POST
 * with the parameters as a url-encoded form.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Skips null keys or values; okhttputils passes them to FormBody, which throws.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url).tag(tag).post(form.build());
        return new RequestCall(RequestCall.addHeaders(builder, headers).build(), id);
    }
}
