/*
 * Bundles everything one network request needs, so a single object can be handed to the worker
 * that runs it: context, url, parameter map, method, the Handler to notify and the message code.
 * Unlike the data beans it is not Serializable, since it holds a Context and a Handler. Every
 * field starts null or zero and is filled only by its setter.
 */
package com.qualaza.epaper.object;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 网络请求参数 (what thread.HttpRunnable needs to run one request and hand the answer to a Handler).
 */
public class HttpRequestParams {

    private Context context;
    private String url;
    /**
     * Kept by reference, so changes made to the map after it is set are seen by whoever reads it
     * later.
     */
    private Map<String, String> params;
    /**
     * "get" or "post"
     */
    private String requestMethod;
    private Handler handler;
    /**
     * Message.what of the answer sent to the handler.
     */
    private int what;
    /**
     * Where a downloaded file is saved; null for a plain request.
     */
    private String saveFileName;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }
}
