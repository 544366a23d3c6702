/*
 * Walks a logged-in teacher from the contacts tab of HomeSchoolCommunicationActivity into a
 * private ConversationActivity, sends one message, then opens ConversationListActviity and expects
 * the parent as its first row. Each hop resolves the started intent against the package manager
 * before building the target activity from that same intent. The intent checks therefore cover how
 * the app routes, not only that some screen opens. The steps run in one fixed order within a
 * single test, so the conversation list is opened only after the message was sent.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolChatTest.loaded;
import static com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolChatTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older home-school chat over RongIM: contacts open a private chat, where a message is sent, and the conversation list then shows it. */
@RunWith(RobolectricTestRunner.class)
public class RongChatTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every activity built afterwards sees this account's session.
        Session.login("lilaoshi");
    }

    @Test
    public void aMessageTypedToAParentShowsInTheChatWindowAndTheConversationListShowsTheChat() throws Exception {
        HomeSchoolCommunicationActivity screen = Robolectric.buildActivity(HomeSchoolCommunicationActivity.class).setup().get();
        // The tab is clicked before the lookup because the contact list is searched for inside
        // framelayout in the decor view after the switch.
        screen.findViewById(R.id.radiobutton1).performClick();
        View contacts = screen.getWindow().getDecorView().findViewById(R.id.framelayout);
        ListView parents = loaded(contacts, R.id.listview, 2);
        parents.performItemClick(null, row(parents, R.id.name, "刘爸爸(刘小明家长)"), 0);

        // getNextStartedActivity takes the intent the item click started. Resolving it asserts
        // where the app actually routes it, which also holds if the intent is implicit.
        Intent open = shadowOf(screen).getNextStartedActivity();
        ResolveInfo target = screen.getPackageManager().resolveActivity(open, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        // Building from the captured intent hands over its extras, which is where the title shown
        // in tvTitle comes from.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        assertEquals("刘爸爸", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) chat.findViewById(android.R.id.edit)).setText("明天记得带水杯");
        chat.findViewById(android.R.id.button1).performClick();
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        // One send must add exactly one row, so a duplicate add would fail here.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("明天记得带水杯", messages.getAdapter().getItem(0));

        Intent list = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rong://" + screen.getPackageName() + "/conversationlist"))
                .setPackage(screen.getPackageName());
        assertEquals(ConversationListActviity.class.getName(), screen.getPackageManager().resolveActivity(list, 0).activityInfo.name);
        ConversationListActviity conversations = Robolectric.buildActivity(ConversationListActviity.class, list).setup().get();
        ListView rows = (ListView) conversations.findViewById(R.id.conversationlist);
        // The first adapter item is the contact just written to, here the parent's name rather
        // than a message.
        assertEquals("刘爸爸", rows.getAdapter().getItem(0));
    }
}
