/*
 * Robolectric tests for the to-do list of account a001. They check paging ten tasks at a time,
 * deleting a task, which detail screen each kind of task starts, and resending a withdrawn video.
 * Setup logs in, sets the account, builds the list and waits until a known registration row is
 * shown. Tasks are then found by their title text in freshly built row views. Screens started from
 * the list are taken from its started-intent queue. A screen that returns is reported back to the
 * list through receiveResult.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskDetailTest.finishedOk;
import static com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskDetailTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.entity.CpdpeEntivy;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskMessageInfo;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The to-do list: the tasks of my account, deleting one, and which screen each kind opens. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTaskTest {

    /**
     * Both fields are set in setUp before every test. All row lookups go through this list's
     * adapter.
     */
    private ToDoTaskActivity todo;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
        // what the login screen keeps of the account
        BaseApplication.getInstance().setAccountId("a001");
        todo = Robolectric.buildActivity(ToDoTaskActivity.class).setup().get();
        list = todo.findViewById(R.id.listview);
        // Waiting for this row means every test starts with at least the first page loaded.
        assertTrue(Backends.await(() -> row("登记：郑小宝") != null));
    }

    /** The row whose title is the text, or null. */
    private View row(String title) {
        // Every adapter position is scanned, headers and footers included. That is why a row
        // without a title view is skipped rather than read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v.findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private int rowCount() {
        // Header and footer views are counted by the adapter, so they are subtracted to get the
        // number of task rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the row and returns the screen it starts, once the task's detail has come. */
    private Intent open(String title) throws Exception {
        // The click goes to ll_todo inside a freshly built row view, which fires whatever click
        // listener the adapter set on it.
        row(title).findViewById(R.id.ll_todo).performClick();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took. getNextStartedActivity
        // removes it from the queue, so it cannot be read a second time.
        assertTrue(Backends.await(() -> (next[0] = shadowOf(todo).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void listsTheTasksOfMyAccountTenAtATime() throws Exception {
        assertEquals("登记人:郑爸爸", ((TextView) row("登记：郑小宝").findViewById(R.id.people)).getText().toString());
        assertEquals("撤回人:周妈妈", ((TextView) row("入园申请：周小宝").findViewById(R.id.people)).getText().toString());
        int mine = rows("TaskList", "accid", "a001").size();
        // The first page holds at most ten tasks. With 13 tasks for a001, for example, 10 rows
        // show first and all 13 after onLoadMore.
        assertEquals(Math.min(10, mine), rowCount());
        todo.onLoadMore();
        assertTrue(Backends.await(() -> rowCount() == mine));
        // the same notice is also a task of another account, which is not listed
        int menus = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            // The title is counted across all rows, so a task listed twice, or also listed for
            // another account, would give more than one.
            menus += t != null && "通知：小一班本周菜谱".equals(t.getText().toString()) ? 1 : 0;
        }
        assertEquals(1, menus);
    }

    @Test
    public void theDeleteButtonRemovesTheTask() throws Exception {
        row("入园申请：吴小宝").findViewById(R.id.btnDelete).performClick();
        assertTrue(Backends.await(() -> row("入园申请：吴小宝") == null));
        // The row leaving the list is not enough; the task row t009 must also be deleted on the
        // server.
        assertEquals(0, rows("TaskList", "id", "t009").size());
    }

    @Test
    public void eachKindOfTaskOpensItsScreen() throws Exception {
        Intent registration = open("登记：郑小宝");
        assertEquals(CpdpeActivity.class.getName(), registration.getComponent().getClassName());
        // The registration screen gets the task's detail as a CpdpeEntivy extra, together with the
        // task id t011.
        assertEquals("郑小宝", ((CpdpeEntivy) registration.getSerializableExtra("CpdpeEntivy")).getChildName());
        assertEquals("t011", registration.getStringExtra("taskid"));

        Intent notice = open("通知：明天春游");
        assertEquals(ToDoTaskMessageActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("明天春游", ((ToDoTaskMessageInfo) notice.getSerializableExtra("ToDoTaskMessageInfo")).getTitle());
        assertEquals(TodoTaskPageActivity.class.getName(), open("班级圈：亲子阅读推荐").getComponent().getClassName());
        assertEquals(ToDoTaskFriendsActivity.class.getName(), open("班级圈：小风筝做好啦").getComponent().getClassName());
        // an application to join opens nothing
        assertTrue(row("入园申请：周小宝").findViewById(R.id.ll_todo).performClick());
        assertEquals(null, shadowOf(todo).getNextStartedActivity());
    }

    @Test
    public void aWithdrawnVideoIsResentAsItWas() throws Exception {
        Intent intent = open("班级圈：小朋友们的律动操");
        assertEquals(ToDoTaskFriendsVideoActivity.class.getName(), intent.getComponent().getClassName());
        ToDoTaskFriendsVideoActivity video = Robolectric.buildActivity(ToDoTaskFriendsVideoActivity.class, intent).setup().get();
        video.findViewById(R.id.btnOk).performClick();
        assertTrue(finishedOk(video));
        // The resent post keeps its video type and its original thumbnail, although no file was
        // picked again.
        Map<?, ?> res = (Map<?, ?>) ((List<?>) rows("CircleExchange", "exchange_id", "x303").get(0).get("circle_resource")).get(0);
        assertEquals("video", res.get("resouce_type"));
        assertEquals("client/cirleexchange/dance.jpg", res.get("resouce_img"));
        assertEquals(0, rows("TaskList", "id", "t006").size());

        // The video screen's RESULT_OK is delivered back to the list, which then drops the resent
        // task's row.
        shadowOf(todo).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(Backends.await(() -> row("班级圈：小朋友们的律动操") == null));
    }

    @Test
    public void aWithdrawnVideoPlaysFromTheServer() throws Exception {
        ToDoTaskFriendsVideoActivity video = Robolectric.buildActivity(ToDoTaskFriendsVideoActivity.class,
                open("班级圈：小朋友们的律动操")).setup().get();
        // clickRecord opens a popup window, and the test presses btn_photo in it to play the
        // existing video.
        video.clickRecord(null);
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        // The player is started with the server's download base followed by the video path, which
        // shares its base name with the thumbnail checked above.
        assertEquals(Constants.DOWNLOAD_VIDEO + "client/cirleexchange/dance.mp4", shadowOf(video).getNextStartedActivity().getDataString());
    }
}
