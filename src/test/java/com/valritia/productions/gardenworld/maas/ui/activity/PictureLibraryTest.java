/*
 * Drives the scan result screen, the child picker and the book detail screen under Robolectric,
 * then checks both the toasts shown and the rows the webservice returns afterwards. scanned builds
 * ScanActivity from a scan intent and waits for its list to fill. lend ticks rows and replays the
 * intent the request button started into a real SelectChildActivity, then waits for two children.
 * borrowFor narrows that picker to one child by search, selects the child and submits. borrow
 * reads a DrawBorrow row back by one field, so a test can check the state a confirmation wrote.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The picture-book library: what the scanner's result shows, confirming loans, lending to a child. */
@RunWith(RobolectricTestRunner.class)
public class PictureLibraryTest {

    @Before
    public void setUp() throws Exception {
        // Logging in comes first because the warm-up screens below start their requests as soon as
        // they are set up.
        Session.login("lilaoshi");
        // Both screens start their request before they make the handler that takes the answer:
        // first instances load their classes, so the screens under test make it in time.
        Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("result", "")).setup();
        Robolectric.buildActivity(SelectChildActivity.class).setup();
    }

    /** ScanActivity as the scanner starts it with the scanned code(s) and its mode. */
    private static ScanActivity scanned(String codes, int mode) throws Exception {
        // The codes go under "result" and the mode under "ListScan". Several codes are passed
        // joined by a comma, as the third test does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra("result", codes).putExtra("ListScan", mode);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        ListView list = scan.findViewById(R.id.listview);
        // Waits for the adapter to exist and hold a row. The assertion fails if await reports the
        // list stayed empty, so every caller gets at least one row.
        assertTrue(Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Advances the main looper clock by 100 ms, so tasks posted for that span run before the
        // screen is handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return scan;
    }

    /** Ticks the books of the given rows and asks to lend them: the child picker it opens. */
    private static SelectChildActivity lend(ScanActivity scan, int... rows) throws Exception {
        ListView list = scan.findViewById(R.id.listview);
        // Rows are zero-based adapter positions. Each row's view is built fresh from the adapter
        // and its check box clicked. With no rows passed, nothing is ticked before the request.
        for (int row : rows) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.check).performClick();
        }
        // The request button starts the picker. The started intent is then replayed into a built
        // SelectChildActivity so its extras reach the picker.
        scan.findViewById(R.id.request_button).performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        SelectChildActivity select = Robolectric.buildActivity(SelectChildActivity.class, next).setup().get();
        ListView children = select.findViewById(R.id.listview);
        // Exactly two children are expected before any search, and lend fails otherwise.
        assertTrue(Backends.await(() -> children.getAdapter() != null && children.getAdapter().getCount() == 2));
        return select;
    }

    private static void borrowFor(SelectChildActivity select, String name) throws Exception {
        ListView children = select.findViewById(R.id.listview);
        // The adapter in place before the search is kept. The wait below then only passes once the
        // search has swapped in a new adapter with one row, never on the old list.
        ListAdapter before = children.getAdapter();
        ((EditText) select.findViewById(R.id.et_atvSearch)).setText(name);
        select.findViewById(R.id.imgbSearch).performClick();
        assertTrue(Backends.await(() -> children.getAdapter() != before && children.getAdapter().getCount() == 1));
        // Selects the single match at position 0 and submits. Whether the loan went through is
        // left to the caller to check by toast.
        children.performItemClick(null, 0, 0);
        select.findViewById(R.id.request_button).performClick();
    }

    /**
     * Reads one DrawBorrow row where field equals value. Tests use it to see the state a
     * confirmation wrote.
     */
    private static BindItem borrow(String field, String value) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return Webservice.RetrieveBindItem("DrawBorrow", null, conds);
    }

    @Test
    public void theApplicationsForAScannedBookAreConfirmedOneByOne() throws Exception {
        // Mode 1 lists one row per application for the scanned book. Two are expected here, and
        // the first row carries the confirm button.
        ScanActivity scan = scanned("9787533255", 1);
        ListView list = scan.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("赵小红", WorkManagementTest.text(list, 0, R.id.topic_name));
        Button confirm = list.getAdapter().getView(0, null, list).findViewById(R.id.btn);
        assertEquals("确认申请", confirm.getText().toString());

        // Confirming drops the row, taking the count from 2 to 1. It also shows the success toast
        // and leaves row bw02 with state 2 on the backend.
        confirm.performClick();
        assertTrue(Backends.await(() -> list.getAdapter().getCount() == 1));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", borrow("id", "bw02").get("state"));

        // Clicking the remaining row starts the book's detail screen. Built from that intent, it
        // shows the title, the summary and a list of two entries.
        list.performItemClick(null, 0, 0);
        DrawLibraryParticularsActivity book = Robolectric.buildActivity(DrawLibraryParticularsActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        assertEquals("猜猜我有多爱你", ((TextView) book.findViewById(R.id.inform_title)).getText().toString());
        assertEquals("小兔子和大兔子比赛谁的爱更多。", ((TextView) book.findViewById(R.id.inform_content)).getText().toString());
        assertEquals(2, ((ListView) book.findViewById(R.id.UnSlideListView)).getAdapter().getCount());
    }

    @Test
    public void aScannedBookIsLentToAChildOfTheClass() throws Exception {
        // Mode 2 is the lending path: row 0 of the scanned book is ticked and the child picker
        // opened.
        ScanActivity scan = scanned("9787533257", 2);
        SelectChildActivity select = lend(scan, 0);
        // Submitting before any child is picked only brings up the choose-a-child toast.
        select.findViewById(R.id.request_button).performClick();
        assertEquals("请选择孩子", ShadowToast.getTextOfLatestToast());

        ((ListView) select.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Once the first child is picked, the picker finishes with RESULT_OK. The borrow row for
        // member dm01 and title db04 then reads state 2.
        select.findViewById(R.id.request_button).performClick();
        assertTrue(Backends.await(select::isFinishing));
        assertEquals("借阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        SqlConds conds = new SqlConds();
        conds.add("memberid", "dm01");
        conds.add("titleid", "db04");
        assertEquals("2", Webservice.RetrieveBindItem("DrawBorrow", null, conds).get("state"));
    }

    @Test
    public void noBookIsLentToANonMemberOrBeyondThreeAtATime() throws Exception {
        // Two codes give two rows. Row 0's box is clicked, then row 1 is built with row 0's view
        // passed as convertView and must not come out ticked. This shows the tick follows the
        // position, not the reused view.
        ScanActivity scan = scanned("9787533256,9787533257", 2);
        ListView list = scan.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.check).performClick();
        assertFalse(((CheckBox) list.getAdapter().getView(1, row, list).findViewById(R.id.check)).isChecked());
        // Row 1 is ticked here, after row 0 above, before the picker opens.
        SelectChildActivity select = lend(scan, 1);
        // The first child found is refused as a non-member. The picker stays open, so a second
        // child can be tried on the same screen.
        borrowFor(select, "周小丽");
        assertTrue(Backends.await(() -> "该孩子不是会员".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(select.isFinishing());

        // The second child is refused for going past three books. Member dm02 still has exactly
        // two borrow rows, so nothing was added.
        borrowFor(select, "赵小红");
        assertTrue(Backends.await(() -> "借阅不能超过三本".equals(ShadowToast.getTextOfLatestToast())));
        SqlConds conds = new SqlConds();
        conds.add("memberid", "dm02");
        assertEquals(2, Webservice.RetrieveBindList("DrawBorrow", conds).size());
    }
}
