/*
 * Service whose only work is calling QbSdk.preInit when created, which starts preparing the X5 web
 * kernel in the background. It cannot be bound.
 */
package com.qualaza.epaper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 后台预加载 X5 内核的服务
 */
public class FirstLoadingX5Service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // 预初始化 TBS X5 内核
        QbSdk.preInit(this);
        super.onCreate();
    }
}
