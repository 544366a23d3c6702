/*
 * Checks that a GeTui push message leads to a notification whose tap opens the screen that matches
 * the message type. push builds a payload and hands it to GeTuiIntentService as a UTF-8 byte
 * extra. It then waits for the service to post a notification and returns the intent that the
 * notification's PendingIntent would launch. All notifications are cancelled after each push, so
 * each call reads only the notification it caused.
 */
package com.valritia.productions.gardenworld.maas.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.ui.SplashActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInfomationContentWebViewActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthTTInfomationContentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.NotificationShowActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A GeTui push shows a notification that opens the screen of its message type. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    /**
     * Every intent and system service in this test is taken from the Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push as GeTui hands it to the app's intent service; the intent its notification opens. */
    private Intent push(String msgType, String refmessage) throws Exception {
        // The payload is a JSON object. msgType selects the target screen, and refmessage is a
        // comma-separated record whose later fields the app turns into extras.
        JSONObject payload = new JSONObject();
        payload.put("notification", true);
        payload.put("action", "maas");
        payload.put("msgType", msgType);
        payload.put("message", "新消息");
        payload.put("title", "小一班本周菜谱");
        payload.put("refmessage", refmessage);
        payload.put("time", 1716700000000L);
        // The payload goes in as JSON text encoded in UTF-8 under the "payload" extra, so the
        // Chinese title and message survive as bytes.
        Intent intent = new Intent(app, GeTuiIntentService.class).putExtra("payload", payload.toJSONString().getBytes("UTF-8"));
        // The service is created and then sent one start command, with flags 0 and start id 1.
        Robolectric.buildService(GeTuiIntentService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service may post its notification after startCommand returns, so this polls until at
        // least one notification exists.
        Backends.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The last notification posted is the one this push caused. The shadow of its
        // contentIntent returns the Intent it would start when tapped.
        Intent open = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        // Cancelling everything keeps the next push's notification as the last one in the list.
        manager.cancelAll();
        return open;
    }

    @Test
    public void eachMessageTypeOpensItsScreen() throws Exception {
        // A session is needed for the pushes to route to their screens; the second test shows that
        // without one they open the splash instead.
        Session.login("lilaoshi");
        assertEquals(NotificationShowActivity.class.getName(), push("0", "m1,r1,tz,张园长,n004,txt,").getComponent().getClassName());
        assertEquals(FriendCircleActivity.class.getName(), push("2", "m1,r1,qt,张园长,x301,txt,").getComponent().getClassName());
        assertEquals(ToDoTaskActivity.class.getName(), push("3", "m1,r1,qt,张园长,t001,txt,").getComponent().getClassName());
        // For msgType 4, the field "weburl" selects the web view, and the url extra comes from the
        // field after it.
        Intent web = push("4", "m1,r1,qt,张园长,i002,夏天要让孩子多喝水,weburl,http://localhost/page");
        assertEquals(HealthInfomationContentWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/page", web.getStringExtra("url"));
        // With "txt" in that place, the text screen opens instead, and its title extra comes from
        // the sixth refmessage field.
        Intent text = push("4", "m1,r1,qt,张园长,i001,宝宝早餐怎么搭配,txt,none");
        assertEquals(HealthTTInfomationContentActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("宝宝早餐怎么搭配", text.getStringExtra("title"));
        assertEquals("n004", push("0", "m1,r1,tz,张园长,n004,txt,").getStringExtra("notification_id"));
    }

    @Test
    public void withoutASessionAPushOpensTheSplash() throws Exception {
        Backends.start();
        // An empty session id routes the same type-0 push to SplashActivity instead of
        // NotificationShowActivity.
        BaseApplication.setSessionId("");
        assertEquals(SplashActivity.class.getName(), push("0", "m1,r1,tz,张园长,n004,txt,").getComponent().getClassName());
    }
}
