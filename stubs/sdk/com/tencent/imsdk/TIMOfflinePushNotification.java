// Stand-in for the Tencent IM SDK (not served by any registry): an offline push; doNotify posts it to the status bar.
package com.tencent.imsdk;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class TIMOfflinePushNotification {
    private String title;
    private String content;
    private TIMGroupReceiveMessageOpt groupReceiveMsgOpt;

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return groupReceiveMsgOpt;
    }

    public void doNotify(Context context, int iconId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(hashCode(), new NotificationCompat.Builder(context).setSmallIcon(iconId)
                .setContentTitle(title).setContentText(content).setAutoCancel(true).build());
    }
}
