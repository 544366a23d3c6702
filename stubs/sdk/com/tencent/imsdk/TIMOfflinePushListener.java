// Stand-in for the Tencent IM SDK (not served by any registry): handles offline push notifications.
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
