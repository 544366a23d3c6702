/*
 * A service that does no work of its own: START_STICKY has the system restart it after it is
 * killed, and onBind refuses binding by returning null.
 */
package com.valritia.productions.gardenworld.maas.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送服务（PushManager.initialize 注册），常驻接收推送；消息由 GeTuiIntentService 处理
 */
public class DemoPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
