package com.qualaza.epaper.listener;

/**
 * 网络请求回调接口
 */
public interface HttpRequestListener {

    /**
     * 网络请求开始
     */
    public void onStart();

    /**
     * 网络请求结束
     * 
     * @param response
     *            获取到的响应信息
     */
    public void onFinish(String response);
}
