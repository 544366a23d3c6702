/*
 * Drives the notice screens under Robolectric after a login, then checks what the lists show and
 * what the backend holds afterwards. Each test gets a freshly built main screen and finds rows by
 * the text in one of their views, using list and position. A tap returns the recorded intent,
 * which the test builds into the next screen itself; a long press goes through the delete dialog.
 * Lists fill and deletes land asynchronously, so waits go through Backends.await, and backend rows
 * are counted with Webservice queries built from SqlConds.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The notices screen: the outbox with each notice's recipients, the inbox, reading and deleting. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private MsgMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Logging in comes first so the activity is created with a session already in place.
        Session.login("lilaoshi");
        // Tests that read R.id.listView without switching tabs rely on the outbox being the list
        // shown after setup.
        main = Robolectric.buildActivity(MsgMainActivity.class).setup().get();
    }

    /** The list of the tab shown, once it has a row with the text. */
    static ListView list(Activity screen, int listId, int textId, String text) throws Exception {
        // Both lookups sit inside the wait because the view may not exist yet and its adapter may
        // still be empty; a false result fails here rather than later with a -1 position.
        assertTrue(Backends.await(() -> screen.findViewById(listId) != null && position(screen.findViewById(listId), textId, text) >= 0));
        return screen.findViewById(listId);
    }

    /** The list position of the row whose view textId shows the text, or -1. */
    static int position(ListView list, int textId, String text) {
        // An adapter that is still null counts as no rows, giving -1. Each row view is built fresh
        // from the adapter with no convertView, and if titles repeat the first match wins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static String text(ListView list, int position, int id) {
        // Throws if the view id is missing from the row or is not a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private Intent tap(ListView list, int position) {
        // Robolectric only records the started activity rather than launching it, and
        // getNextStartedActivity consumes that record, returning null if nothing was started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private void deleteByLongPress(ListView list, int position) throws Exception {
        // The listener is called directly with a null view, so the delete has to work from the
        // position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        assertTrue(Backends.await(() -> dialog() != null && dialog().isShowing()));
        dialog().findViewById(R.id.btnDeleteOk).performClick();
    }

    private android.app.Dialog dialog() {
        // The dialog fragment is null until shown, and its dialog may be null a little longer,
        // which is why deleteByLongPress waits on both.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null ? null : dialog.getDialog();
    }

    private void showInbox() {
        ((ViewGroup) main.findViewById(R.id.layTabs)).getChildAt(MsgMainActivity.FRAGMENT_ONE).performClick();
    }

    /**
     * Counts backend rows whose field equals the value, to prove a delete reached the backend and
     * not just the list.
     */
    private static int count(String table, String field, String value) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return Webservice.RetrieveBindList(table, conds).size();
    }

    @Test
    public void theOutboxShowsASentNoticeWithWhoHasReadIt() throws Exception {
        ListView outbox = list(main, R.id.listView, R.id.tvTitle, "明天春游");
        int row = position(outbox, R.id.tvTitle, "明天春游");
        // The counts carry tabs on both sides: two recipients, one of whom has read the notice.
        assertEquals("\t2\t", text(outbox, row, R.id.tvAllcount));
        assertEquals("\t1\t", text(outbox, row, R.id.tvReadCount));

        Intent intent = tap(outbox, row);
        assertEquals(MsgDetailActivity.class.getName(), intent.getComponent().getClassName());
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        ListView recipients = list(detail, R.id.msg_listview, R.id.tvReceive, "赵妈妈(赵小红的家长)");
        // Row 1 of the recipients list holds the notice title in tvSender, so it is read by fixed
        // position.
        assertEquals("明天春游", text(recipients, 1, R.id.tvSender));
        assertEquals("未读", text(recipients, position(recipients, R.id.tvReceive, "赵妈妈(赵小红的家长)"), R.id.tvState));
        assertEquals("已读", text(recipients, position(recipients, R.id.tvReceive, "刘爸爸(刘小明的家长)"), R.id.tvState));
    }

    @Test
    public void readingAnUnreadNoticeMarksItRead() throws Exception {
        showInbox();
        ListView inbox = list(main, R.id.msg_listview, R.id.msgitem_title, "本周五消防演练");
        int row = position(inbox, R.id.msgitem_title, "本周五消防演练");
        assertEquals("(未读)", text(inbox, row, R.id.tvState));
        assertEquals("-张园长", text(inbox, row, R.id.tvSender));

        Intent intent = tap(inbox, row);
        NotificationShowActivity show = Robolectric.buildActivity(NotificationShowActivity.class, intent).setup().get();
        assertEquals("本周五消防演练", ((TextView) show.findViewById(R.id.tvSender)).getText().toString());
        assertEquals("张园长", ((TextView) show.findViewById(R.id.tv_fa)).getText().toString());
        SqlConds read = new SqlConds();
        read.add("id", "d001");
        read.add("sendsign", "SENT");
        // Opening the notice should mark detail row d001 as SENT; the wait polls until exactly one
        // such row exists.
        assertTrue(Backends.await(() -> Webservice.RetrieveBindList("NotificationDetail", read).size() == 1));

        show.onBackBtn(null);
        // Separately built activities do not pass results to each other, so the show screen's
        // result is handed to main here; only then does the row turn to "(已读)".
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(show).getResultIntent());
        assertEquals("(已读)", text(inbox, row, R.id.tvState));
    }

    @Test
    public void aLongPressDeletesAReceivedNotice() throws Exception {
        showInbox();
        ListView inbox = list(main, R.id.msg_listview, R.id.msgitem_title, "园服尺码登记");
        deleteByLongPress(inbox, position(inbox, R.id.msgitem_title, "园服尺码登记"));
        // The inbox row is gone at once after OK, while the backend delete of d008 is awaited.
        assertEquals(-1, position(inbox, R.id.msgitem_title, "园服尺码登记"));
        assertTrue(Backends.await(() -> count("NotificationDetail", "id", "d008") == 0));
    }

    @Test
    public void aLongPressDeletesASentNotice() throws Exception {
        ListView outbox = list(main, R.id.listView, R.id.tvTitle, "小一班本周菜谱");
        deleteByLongPress(outbox, position(outbox, R.id.tvTitle, "小一班本周菜谱"));
        // The outbox removal is awaited instead, and the delete must remove both the notice n004
        // and every detail row whose main_id points to it.
        assertTrue(Backends.await(() -> position(outbox, R.id.tvTitle, "小一班本周菜谱") == -1));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("Notification", "id", "n004"));
        assertEquals(0, count("NotificationDetail", "main_id", "n004"));
    }
}
