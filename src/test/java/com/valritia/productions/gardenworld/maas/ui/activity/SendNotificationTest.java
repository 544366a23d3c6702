/*
 * Sends campus notices as a teacher through a chain of screens: ManagerSendMsgActivity opens
 * SelecteNotificePersonActivity, which opens SendNotificationActivity. Each screen is built from
 * the intent its predecessor started. setUp builds a fresh start screen for each test, and every
 * test calls one of its phoneParent, phoneTeacher or onLeader handlers to launch a picker. send()
 * finds the notice by subject and collects the receiver ids of its NotificationDetail rows into a
 * sorted, duplicate-free set. The expected strings are therefore ordered ascending and list each
 * receiver once. MessagesTest helpers locate list rows by the text they show.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/** Campus notices: choosing parents, teachers or leaders and sending them a notice. */
@RunWith(RobolectricTestRunner.class)
public class SendNotificationTest {

    private ManagerSendMsgActivity start;

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
        // A static field keeps its value across tests in the same JVM, so it is reset before the
        // start screen is built.
        FragmentOneInfo.flag = false;
        start = Robolectric.buildActivity(ManagerSendMsgActivity.class).setup().get();
    }

    /** The recipient picker the start screen opens, once it lists the name. */
    private SelecteNotificePersonActivity picker(String name) throws Exception {
        // Must follow directly after the start screen's handler call, because
        // getNextStartedActivity consumes the intent that call started.
        Intent intent = shadowOf(start).getNextStartedActivity();
        SelecteNotificePersonActivity picker = Robolectric.buildActivity(SelecteNotificePersonActivity.class, intent).setup().get();
        MessagesTest.list(picker, R.id.lsChilds, R.id.tvChildName, name);
        return picker;
    }

    /** Sends from the editor the picker opens; returns the receivers the notice reached. */
    private Set<String> send(SelecteNotificePersonActivity picker, String title) throws Exception {
        // OK in the picker starts the editor, which is built from the picker's next started
        // intent.
        picker.findViewById(R.id.btnOk).performClick();
        SendNotificationActivity editor = Robolectric.buildActivity(SendNotificationActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.etTitle)).setText(title);
        ((EditText) editor.findViewById(R.id.etContent)).setText("请知悉。");
        editor.findViewById(R.id.btnOk).performClick();
        // The toast is awaited because sending completes asynchronously. The title field is
        // expected to be emptied after a successful send.
        assertTrue(Backends.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((EditText) editor.findViewById(R.id.etTitle)).getText().toString());

        SqlConds conds = new SqlConds();
        conds.add("subject", title);
        // Takes the first Notification row with this subject. Each test uses its own title, so the
        // match points to this send.
        String mainId = Webservice.RetrieveBindList("Notification", conds).get(0).get("id").toString();
        SqlConds byMain = new SqlConds();
        byMain.add("main_id", mainId);
        BindList details = Webservice.RetrieveBindList("NotificationDetail", byMain);
        // A TreeSet sorts and removes duplicates, so a receiver reached twice still appears once,
        // e.g. "[e003, f001, f002]".
        Set<String> receivers = new TreeSet<String>();
        for (int i = 0; i < details.size(); i++) {
            receivers.add(details.get(i).get("receiver").toString());
        }
        return receivers;
    }

    @Test
    public void parentsOfTheChosenChildrenGetTheNoticeCopiedToTeachersAndLeaders() throws Exception {
        // Handlers are called directly with null in place of the clicked view.
        start.phoneParent(null);
        SelecteNotificePersonActivity picker = picker("赵小红");
        ListView children = picker.findViewById(R.id.lsChilds);
        for (String name : new String[]{"刘小明", "赵小红"}) {
            int i = MessagesTest.position(children, R.id.tvChildName, name);
            // Each chosen child's row view is taken from the adapter and clicked to tick it.
            children.getAdapter().getView(i, null, children).performClick();
        }
        // the class's other teacher is the principal, who is also the leader: one copy
        assertEquals("[e003, f001, f002]", send(picker, "六一节目彩排").toString());

        MsgMainActivity outbox = Robolectric.buildActivity(MsgMainActivity.class).setup().get();
        ListView list = MessagesTest.list(outbox, R.id.listView, R.id.tvTitle, "六一节目彩排");
        // The outbox count column shows the three receivers, with a tab on each side of the
        // number.
        assertEquals("\t3\t", MessagesTest.text(list, MessagesTest.position(list, R.id.tvTitle, "六一节目彩排"), R.id.tvAllcount));
    }

    @Test
    public void allTeachersChosenFindTheNoticeInTheirInbox() throws Exception {
        start.phoneTeacher(null);
        SelecteNotificePersonActivity picker = picker("王老师");
        // Ticks every listed teacher, and two receivers result.
        picker.onSelectAll(null);
        assertEquals("[e002, e101]", send(picker, "周五大扫除").toString());

        // Switching the session lets the check read the recipient's own inbox, opened on the
        // FRAGMENT_ONE tab.
        Session.login("wanglaoshi");
        MsgMainActivity main = Robolectric.buildActivity(MsgMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.layTabs)).getChildAt(MsgMainActivity.FRAGMENT_ONE).performClick();
        ListView inbox = MessagesTest.list(main, R.id.msg_listview, R.id.msgitem_title, "周五大扫除");
        int row = MessagesTest.position(inbox, R.id.msgitem_title, "周五大扫除");
        assertEquals("(未读)", MessagesTest.text(inbox, row, R.id.tvState));
        assertEquals("-李老师", MessagesTest.text(inbox, row, R.id.tvSender));
    }

    @Test
    public void cancelClearsTheTeachersTickedOneByOne() throws Exception {
        start.phoneTeacher(null);
        SelecteNotificePersonActivity picker = picker("王老师");
        ListView teachers = picker.findViewById(R.id.lsChilds);
        teachers.getAdapter().getView(0, null, teachers).performClick();
        // onCancel clears the one tick made above. OK therefore meets an empty selection and
        // toasts instead of opening the editor.
        picker.onCancel(null);
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择老师", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWithoutAClassRecipientsOrATitle() throws Exception {
        // With an empty grade-class list, choosing parents stops at a toast.
        BaseApplication.getInstance().setGradeClassList(new ArrayList<GradeClassItem>());
        start.phoneParent(null);
        assertEquals("没有班级", ShadowToast.getTextOfLatestToast());

        start.onLeader(null);
        SelecteNotificePersonActivity picker = picker("张园长");
        // OK with no leader ticked is refused with a toast.
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择园领导", ShadowToast.getTextOfLatestToast());

        ListView leaders = picker.findViewById(R.id.lsChilds);
        leaders.getAdapter().getView(0, null, leaders).performClick();
        picker.findViewById(R.id.btnOk).performClick();
        SendNotificationActivity editor = Robolectric.buildActivity(SendNotificationActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // The editor summarizes the chosen receivers by the first name and a count, here 1.
        assertEquals("发送给:张园长、...等1个用户", ((TextView) editor.findViewById(R.id.tvsendout)).getText().toString());
        // An empty title is refused with a toast.
        editor.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
    }
}
