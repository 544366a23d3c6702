package com.valritia.productions.gardenworld.maas.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 推送通知的接收器。
 * <p>
 * 点击推送通知后打开应用的会话列表。
 */
public class DemoNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage notificationMessage) {
        return false;
    }

    /**
     * 推送消息点击跳转
     * @param context               上下文
     * @param notificationMessage   消息内容
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage notificationMessage) {
        // The intent names no component, so it is resolved by its data URI alone; startActivity
        // throws ActivityNotFoundException if no activity declares a matching filter.
        Intent intent = new Intent();
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //启动App默认的会话列表
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist")
                .build();
        intent.setData(uri);
        context.startActivity(intent);
        return false;
    }
}
