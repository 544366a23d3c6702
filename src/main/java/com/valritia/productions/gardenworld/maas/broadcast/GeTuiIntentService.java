/*
 * Receives Getui push callbacks. A transmitted JSON payload is parsed, turned into a system
 * notification when its notification flag is set, and always announced to the app with a
 * "messagemaas" broadcast. When that notification is tapped, it opens an activity chosen by
 * msgType. A new client id is passed through mHandler, which registers it with the server when the
 * user is logged in. onReceiveMessageData stores the type and url fields that showMessage later
 * reads, so showMessage must run after a payload has been parsed.
 */
package com.valritia.productions.gardenworld.maas.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.SaveMsgPushinfoPost;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.SplashActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInfomationContentWebViewActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthTTInfomationContentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.NotificationShowActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GeTuiIntentService extends GTIntentService {

    /**
     * A new random value is assigned for each shown notification. It serves both as the
     * notification id and as the PendingIntent request code, so notifications don't replace one
     * another.
     */
    private int notificationId = -1;
    private String type;
    private String url;

    public GeTuiIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * 接收 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // arg1 = 1 selects the only case that handleMessage acts on; the client id travels in obj.
        android.os.Message message = new android.os.Message();
        message.arg1 = 1;
        message.obj = clientid;
        mHandler.sendMessage(message);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        byte[] payload = msg.getPayload();

        JSONObject obj;
        // The payload is decoded with the platform default charset. The JSON must hold
        // notification, msgType, message, title, refmessage and time.
        obj = JSONObject.parseObject(new String(payload));
        boolean showInNotificationBar = obj.getBoolean("notification");
        obj.getString("action");
        final String msgType = obj.getString("msgType");
        String title = obj.getString("message");
        String mainTItile = obj.getString("title");
        String refmessage = obj.getString("refmessage");
        // For a refmessage with five fields f0 to f4, infoTitle is f2, type is f3 and url is f4.
        // showMessage always reads f2 and f3 by fixed index, and reads f1 and f4 when a session
        // exists.
        String[] split = refmessage.split(",");
        type = split[split.length - 2];
        url = split[split.length - 1];
        String infoTitle = split[split.length - 3];
        long msgTime = obj.getLong("time");
        dealNotifiMsg(msgType, showInNotificationBar, mainTItile, msgTime, title, refmessage, context, infoTitle);
    }

    public void dealNotifiMsg(final String msgType, boolean nlFlag, String mainTitle, long msgTime, String title, String refmessage, Context context, String infoTitle) {
        Intent intent;
        // The msgTime value is passed through to showMessage.
        if (nlFlag) {//需要通知栏显示
            showMessage(msgType, mainTitle, msgTime, title, refmessage, context, infoTitle);
        }
        // The broadcast goes out whether or not a notification was shown, so listeners for
        // "messagemaas" hear about every payload.
        intent = new Intent();
        intent.setAction("messagemaas");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    public void showMessage(final String msgType, String mainTitle, long msgTime, String title, String refmessage, Context context, String infoTitle) {
        Intent intent;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationId = UUID.randomUUID().hashCode();
        // With no session id, the notification opens SplashActivity without extras; routing by
        // msgType applies only when a session exists.
        if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
            intent = new Intent(context, SplashActivity.class);
        } else {
            if ("0".equals(msgType)) {
                intent = new Intent(context, NotificationShowActivity.class);
            } else if ("2".equals(msgType)) {
                intent = new Intent(context, FriendCircleActivity.class);
            } else if ("3".equals(msgType)) {
                intent = new Intent(context, ToDoTaskActivity.class);
            } else if ("4".equals(msgType)) {
                if ("weburl".equals(type)) {
                    intent = new Intent(context, HealthInfomationContentWebViewActivity.class);
                    intent.putExtra("url", url);
                } else {
                    intent = new Intent(context, HealthTTInfomationContentActivity.class);
                    intent.putExtra("title", infoTitle);
                }
            } else {
                intent = new Intent(context, LoginActivity.class);
            }
            // Extras passed on: flag 2, notification_id from field 4 of refmessage, refmessage
            // from field 1, and the numeric notification id.
            intent.putExtra("flag", 2);
            intent.putExtra("notification_id", refmessage.split(",")[4]);//公告id
            intent.putExtra("refmessage", refmessage.split(",")[1]);
            intent.putExtra("notificationid", notificationId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the PendingIntent fire once. The per-notification request code keeps
        // Android from treating two notifications' intents as the same PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Field 2 of refmessage picks the title: for example "sr" gives "生日提醒" and "fy" gives
        // "缴费". Any code not listed gives "其他".
        String flagtype = refmessage.split(",")[2];
        String typeTitle = "通知";
        if (flagtype.equals("tz")) {
            typeTitle = "通知";
        } else if (flagtype.equals("sr")) {
            typeTitle = "生日提醒";
        } else if (flagtype.equals("zy")) {
            typeTitle = "作业";
        } else if (flagtype.equals("dx")) {
            typeTitle = "到校";
        } else if (flagtype.equals("lx")) {
            typeTitle = "离校";
        } else if (flagtype.equals("fy")) {
            typeTitle = "缴费";
        } else {
            typeTitle = "其他";
        }
        // The content line is the payload title, two tabs, "--" and then field 3 of refmessage.
        builder.setContentText(mainTitle+"\t\t--"+refmessage.split(",")[3]);
        builder.setContentTitle(typeTitle);
        builder.setContentIntent(pi);
        builder.setTicker("新消息");
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);//声音、震动、灯光
        builder.setSmallIcon(R.drawable.push_24);
        mNotificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {


    }

    /**
     * 推送处理
     */
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    // 获取推送id
                    String curCid = (String) msg.obj;
                    // Registration goes ahead only for a non-empty client id while
                    // GlobalVariables.isLogin is true; this flag is separate from
                    // BaseApplication's isLogin. The session id sent with it may be "".
                    if (!StringUtils.isEmpty(curCid)
                            && GlobalVariables.isLogin) {
                        SaveMsgPushinfoPost savePushPost = new SaveMsgPushinfoPost(
                                curCid, BaseApplication.getSessionId());
                        savePushPost.execute();
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
