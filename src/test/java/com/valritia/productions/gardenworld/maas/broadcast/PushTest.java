package com.valritia.productions.gardenworld.maas.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valritia.productions.gardenworld.maas.ui.activity.ConversationListActviity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped RongIM push notification opens the app's conversation list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aTappedChatNotificationOpensTheConversationList() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to the receivers this app registers for that action.
        app.sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_CLICKED").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so it must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("rong://com.valritia.productions.gardenworld.maas/conversationlist", open.getDataString());
        // resolveActivity matches the data URI against the manifest. This proves the URI itself
        // reaches ConversationListActviity.
        assertEquals(ConversationListActviity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
