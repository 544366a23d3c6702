// Stand-in for the RongCloud IM SDK (not served by any registry): receives push broadcasts and hands them to onNotificationMessageArrived / onNotificationMessageClicked.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage notificationMessage);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage notificationMessage);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            // Extras are ignored and an empty message is passed, whereas RongCloud's receiver
            // reads the pushed message from the intent.
            onNotificationMessageArrived(context, new PushNotificationMessage());
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, new PushNotificationMessage());
        }
    }
}
