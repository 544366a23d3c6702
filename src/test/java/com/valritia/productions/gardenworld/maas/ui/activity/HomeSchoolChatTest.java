/*
 * Exercises the chat screens: the conversation hub, its contacts page, the one-to-one chat and an
 * older parent list. setUp first registers the user's IM account by posting the session id and app
 * number, waits for the returned signature and stores it in BaseApplication, so screens built
 * later can sign in to IM. rows unwraps a list's header adapter, loaded waits until a list has at
 * least a given number of rows, and row finds a row's index by the text in one of its views. Tests
 * then click rows and follow the intents the screens start, waiting where a screen starts them
 * asynchronously.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home-school chat hub of the home tab: conversations, contacts and the chat with one of them. */
@RunWith(RobolectricTestRunner.class)
public class HomeSchoolChatTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
        // the home tab registers the user's IM account before it opens the hub
        final String[] sig = new String[1];
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("appnum", BaseApplication.getInstance().getAppNum());
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_REGISTTENT, params, new GenericResponseHandler(
                BaseApplication.getInstance(), new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        sig[0] = response.getDataContent();
                    }

                    @Override
                    public void onFailure(String errorId, String errorMessage) {
                        // A failure throws from the callback rather than leaving the signature
                        // empty; the wait below then fails in either case.
                        throw new IllegalStateException(errorMessage);
                    }
                }));
        assertTrue(Backends.await(() -> sig[0] != null));
        // The signature must be stored before any screen in a test is built, which is why this
        // runs in setUp.
        BaseApplication.setTencentSig(sig[0]);
    }

    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, and the
        // wrapped one holds only the data rows, so indexes taken from it do not count the header
        // rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static ListView loaded(View page, int id, int count) throws Exception {
        final ListView list = (ListView) page.findViewById(id);
        // The null check comes first because a list has no adapter until its data arrives; the
        // test uses a minimum rather than an exact count, so extra rows still pass.
        assertTrue(Backends.await(() -> list.getAdapter() != null && rows(list).getCount() >= count));
        return list;
    }

    static int row(ListView list, int id, String text) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            // Each check inflates a fresh row with a null convertView, and the first row whose
            // text matches wins; if no row matches, the AssertionError names the missing text.
            if (text(rows(list).getView(i, null, list), id).equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static HomeSchoolCommunicationFirstActivity hub(ActivityController<HomeSchoolCommunicationFirstActivity> controller) throws Exception {
        final HomeSchoolCommunicationFirstActivity screen = controller.setup().get();
        // Waits until the conversation fragment has a view, since the tests search that view for
        // the conversation list.
        assertTrue(Backends.await(() -> screen.conversationFragment.getView() != null));
        return screen;
    }

    private static HomeSchoolCommunicationNewActivity chat(String appnum, String name) {
        // The chat screen reads the other side's app number and display name from these two
        // extras, and shows the name in its title.
        Intent intent = new Intent(BaseApplication.getInstance(), HomeSchoolCommunicationNewActivity.class)
                .putExtra("appnum", appnum).putExtra("name", name);
        return Robolectric.buildActivity(HomeSchoolCommunicationNewActivity.class, intent).setup().get();
    }

    @Test
    public void aParentsUnreadMessagesAreCountedUntilTheChatWithHimIsOpened() throws Exception {
        ActivityController<HomeSchoolCommunicationFirstActivity> controller = Robolectric.buildActivity(HomeSchoolCommunicationFirstActivity.class);
        HomeSchoolCommunicationFirstActivity screen = hub(controller);
        ListView list = loaded(screen.conversationFragment.getView(), R.id.listview, 2);
        int i = row(list, R.id.tvName, "赵妈妈（赵小红）");
        // The badge of this parent's conversation shows two unread messages before the chat is
        // opened.
        assertEquals("2", text(rows(list).getView(i, null, list), R.id.tvUncount));

        // Clicking the conversation starts the chat screen with the parent's app number, and the
        // test builds that screen from the same intent.
        list.performItemClick(null, i, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("13900000002", open.getStringExtra("appnum"));
        HomeSchoolCommunicationNewActivity chat = Robolectric.buildActivity(HomeSchoolCommunicationNewActivity.class, open).setup().get();
        ListView messages = loaded(chat.getWindow().getDecorView(), R.id.lvChat, 2);
        assertEquals("明天正常来园。", text(rows(messages).getView(1, null, messages), R.id.tvLeftContent));

        // Pausing and resuming the hub stands for coming back from the chat, after which the badge
        // must be hidden, not just emptied.
        controller.pause().resume();
        assertTrue(Backends.await(() -> rows(list).getView(i, null, list).findViewById(R.id.tvUncount).getVisibility() == View.GONE));
    }

    @Test
    public void aSentMessageIsShownAndComesBackWithTheConversation() throws Exception {
        HomeSchoolCommunicationNewActivity screen = chat("13900000001", "刘爸爸(刘小明的家长)");
        assertEquals("与刘爸爸(刘小明的家长)对话", text(screen.getWindow().getDecorView(), R.id.tvTitle));
        ListView list = loaded(screen.getWindow().getDecorView(), R.id.lvChat, 3);
        assertEquals("李老师好，小明今天有点咳嗽，麻烦多留意。", text(rows(list).getView(0, null, list), R.id.tvLeftContent));
        assertEquals("好的，我会提醒他多喝水。", text(rows(list).getView(1, null, list), R.id.tvRightContent));
        // The count before sending fixes where the new message must appear: at index before in the
        // rebuilt chat.
        int before = rows(list).getCount();

        ((EditText) screen.findViewById(R.id.etContent)).setText("明天记得带水杯。");
        screen.findViewById(R.id.btnSend).performClick();
        // The send is confirmed only by the toast, which appears when the send answer arrives, so
        // it is awaited.
        assertTrue(Backends.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));

        // A new chat screen reloads the conversation, proving the message was stored and not just
        // shown locally.
        screen = chat("13900000001", "刘爸爸(刘小明的家长)");
        final ListView again = loaded(screen.getWindow().getDecorView(), R.id.lvChat, before + 1);
        assertEquals("明天记得带水杯。", text(rows(again).getView(before, null, again), R.id.tvRightContent));
    }

    @Test
    public void aContactOpensTheChatWithHisChatNumber() throws Exception {
        HomeSchoolCommunicationFirstActivity screen = hub(Robolectric.buildActivity(HomeSchoolCommunicationFirstActivity.class));
        // The first radio button switches the hub to its contacts page, shown in the frame layout.
        screen.findViewById(R.id.radiobutton1).performClick();
        View contacts = screen.getWindow().getDecorView().findViewById(R.id.framelayout);
        ListView parents = loaded(contacts, R.id.listview, 2);
        parents.performItemClick(null, row(parents, R.id.name, "刘爸爸(刘小明家长)"), 0);
        // The contact click starts the chat asynchronously, so the test peeks until an intent is
        // queued and then takes it.
        assertTrue(Backends.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("13900000001", open.getStringExtra("appnum"));
        assertEquals("刘爸爸(刘小明的家长)", open.getStringExtra("name"));

        // The grade group switches the contacts page from parents to teachers, and idling the main
        // looper runs that switch before the new list is read.
        contacts.getRootView().findViewById(R.id.grade_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView teachers = loaded(contacts, R.id.listview, 2);
        teachers.performItemClick(null, row(teachers, R.id.name, "张园长老师"), 0);
        assertTrue(Backends.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals("13800000003", shadowOf(screen).getNextStartedActivity().getStringExtra("appnum"));
    }

    @Test
    public void aContactTappedJustBeforeTheListIsSwitchedOpensNothing() throws Exception {
        HomeSchoolCommunicationFirstActivity screen = hub(Robolectric.buildActivity(HomeSchoolCommunicationFirstActivity.class));
        screen.findViewById(R.id.radiobutton1).performClick();
        View contacts = screen.getWindow().getDecorView().findViewById(R.id.framelayout);
        ListView parents = loaded(contacts, R.id.listview, 2);
        parents.performItemClick(null, row(parents, R.id.name, "刘爸爸(刘小明家长)"), 0);
        // The list is switched right after the tap, before the pending open has run.
        contacts.getRootView().findViewById(R.id.grade_group).performClick();
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            // Running the pending child fragment transactions completes the switch before the main
            // looper idles, so the queued open from the earlier tap finds the list already
            // replaced and must start nothing.
            page.getChildFragmentManager().executePendingTransactions();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aContactWhoCannotBeAddedAsFriendIsRegisteredForImBeforeTheChatOpens() throws Exception {
        HomeSchoolCommunicationFirstActivity screen = hub(Robolectric.buildActivity(HomeSchoolCommunicationFirstActivity.class));
        View contacts = screen.getWindow().getDecorView().findViewById(R.id.framelayout);
        ListView parents = loaded(contacts, R.id.listview, 2);
        final boolean[] out = new boolean[1];
        // Signing out of IM first makes the contact's chat need a fresh IM setup before it can
        // open.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                out[0] = true;
            }
        });
        assertTrue(Backends.await(() -> out[0]));

        // Even with the IM session gone, clicking this parent still opens the chat with their app
        // number.
        parents.performItemClick(null, row(parents, R.id.name, "赵妈妈(赵小红家长)"), 0);
        assertTrue(Backends.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals("13900000002", shadowOf(screen).getNextStartedActivity().getStringExtra("appnum"));
        // The contact's IM account row is looked up by app number, and its nick must hold the
        // parent's display name.
        SqlConds conds = new SqlConds();
        conds.add("appnum", "13900000002");
        BindList account = Webservice.RetrieveBindList("TenAccount", conds);
        assertEquals("赵妈妈(赵小红的家长)", account.get(0).get("nick"));
    }

    @Test
    public void theOlderParentListOpensThePrivateChatWithAParent() throws Exception {
        // The older parent list opens ChatHomeActivity rather than the newer chat screen, and its
        // title uses only the parent's short name.
        ChatParentActivity screen = Robolectric.buildActivity(ChatParentActivity.class).setup().get();
        ListView list = loaded(screen.getWindow().getDecorView(), R.id.lvEmp, 2);
        list.performItemClick(null, row(list, R.id.tvName, "刘爸爸（刘小明）"), 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatHomeActivity.class.getName(), open.getComponent().getClassName());
        ChatHomeActivity chat = Robolectric.buildActivity(ChatHomeActivity.class, open).setup().get();
        assertEquals("与刘爸爸对话", text(chat.getWindow().getDecorView(), R.id.tvTitle));
        loaded(chat.getWindow().getDecorView(), R.id.lvChat, 3);
    }
}
