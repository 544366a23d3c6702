/*
 * Tests the teacher's work-management menu under Robolectric. A diary entry or an application is
 * written, then found again in the log or entry query lists, and a request sent under an expired
 * session is refused. setUp logs the same teacher in before each test. open() taps a menu row and
 * builds the screen it starts. text() and rows() skip a list's header and footer views so that the
 * tests can count data rows from 0.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Work management: the diary and applications a teacher writes, and the lists that show them. */
@RunWith(RobolectricTestRunner.class)
public class WorkManagementTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** Taps the menu row holding the icon and returns the screen it starts. */
    static <T extends Activity> T open(Activity from, int icon, Class<T> screen) {
        ((View) from.findViewById(icon).getParent()).performClick();
        // Takes the intent the tapped row started; if the tap started nothing, the null here fails
        // on the next line.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The text of a view in row i of a list (an XListView's header is not in its adapter). */
    static String text(ListView list, int i, int id) {
        ListAdapter adapter = list.getAdapter();
        // Adapter positions count the header views first, so data row i sits at i plus the header
        // count: with one header, row 1 is position 2. Each call inflates a fresh row view.
        return ((TextView) adapter.getView(i + list.getHeaderViewsCount(), null, list).findViewById(id)).getText().toString();
    }

    static int rows(ListView list) {
        // For example, an adapter of 5 items with one header and one footer holds 3 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static WorkManagementActivity menu() {
        // open() uses up the menu screen's started intent, so each open() in a test gets a fresh
        // menu screen.
        return Robolectric.buildActivity(WorkManagementActivity.class).setup().get();
    }

    @Test
    public void aDiaryEntryIsSavedAndReadBackFromTheLogQuery() throws Exception {
        WorkDiaryActivity diary = open(menu(), R.id.imgAtdaily, WorkDiaryActivity.class);
        diary.findViewById(R.id.btn_work_ok).performClick();
        // An empty title is refused with a toast, and the diary screen stays open.
        assertTrue(Backends.await(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(diary.isFinishing());
        // The latest dialog must exist, or this line would fail on null, and it is no longer
        // showing once the refusal has been made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) diary.findViewById(R.id.tv_work_title)).setText("家长会准备");
        ((EditText) diary.findViewById(R.id.tv_work_content)).setText("整理了家长会的发言稿。");
        diary.findViewById(R.id.btn_work_ok).performClick();
        assertTrue(Backends.await(diary::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        LogQueryActivity logs = open(menu(), R.id.imgAtfindleave, LogQueryActivity.class);
        ListView list = logs.findViewById(R.id.log_list);
        // The three rows are the entry just saved, which is listed first, and the two the backend
        // already held.
        assertTrue(Backends.await(() -> rows(list) == 3));
        assertEquals("家长会准备", text(list, 0, R.id.log_title));
        assertEquals("户外活动", text(list, 1, R.id.log_title));

        // The tap goes to a view inside row 1 rather than to the row itself. That row is the 户外活动
        // entry, and the tap starts the reader.
        list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list).findViewById(R.id.ddddddddd).performClick();
        Intent read = shadowOf(logs).getNextStartedActivity();
        DiaryActivity entry = Robolectric.buildActivity(DiaryActivity.class, read).setup().get();
        EditText content = entry.findViewById(R.id.tv_work_content);
        assertEquals("带小一班做了户外游戏，孩子们都很开心。", content.getText().toString());
        // The reader shows the content disabled and carries the log query's title.
        assertFalse(content.isEnabled());
        assertEquals("日志查询", ((TextView) entry.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void anApplicationIsListedAsPendingBesideTheReviewedOnes() throws Exception {
        WorkEntryActivity entry = open(menu(), R.id.imgAtmonth, WorkEntryActivity.class);
        ((EditText) entry.findViewById(R.id.tv_work_title)).setText("外出培训申请");
        ((EditText) entry.findViewById(R.id.tv_work_content)).setText("参加区里的教研培训。");
        entry.findViewById(R.id.btn_work_ok).performClick();
        assertTrue(Backends.await(entry::isFinishing));

        EntryQueryActivity query = open(menu(), R.id.studentleave, EntryQueryActivity.class);
        ListView list = query.findViewById(R.id.entry_list);
        // The new application comes first as pending, above one that was returned and one that
        // passed.
        assertTrue(Backends.await(() -> rows(list) == 3));
        assertEquals("外出培训申请", text(list, 0, R.id.log_title));
        assertEquals("待审核", text(list, 0, R.id.log_state));
        assertEquals("已退回", text(list, 1, R.id.log_state));
        assertEquals("已通过", text(list, 2, R.id.log_state));
    }

    @Test
    public void anApplicationWithoutASessionIsRefusedAndTheFormStays() throws Exception {
        // This replaces the session id that setUp's login gave with one the backend does not
        // accept.
        BaseApplication.setSessionId("expired");
        WorkEntryActivity entry = Robolectric.buildActivity(WorkEntryActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.tv_work_title)).setText("调休申请");
        entry.findViewById(R.id.btn_work_ok).performClick();
        assertTrue(Backends.await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(entry.isFinishing());
    }
}
