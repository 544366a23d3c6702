// Stand-in for the RongCloud IM SDK (not served by any registry): a push notification's message.
package io.rong.push.notification;

public class PushNotificationMessage {
}
