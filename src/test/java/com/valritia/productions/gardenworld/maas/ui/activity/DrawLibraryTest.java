/*
 * Drives the picture-book library screens for the second class in the class list. It covers the
 * menu's application and loan lists, a child's own book list, and the paging and pull-to-refresh
 * of the children list. Confirming an application or a return changes the state field of a
 * DrawBorrow row, which state reads straight from the backend: '2' after an application is
 * confirmed and '3' after a return. The helpers adapter, rows, texts and state are static and
 * package-visible. setUp logs in and picks the class before each test, so the screens open on that
 * class.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryChildInfo;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The picture-book library of 中一班: applications and loans confirmed from the lists and from a child's books. */
@RunWith(RobolectricTestRunner.class)
public class DrawLibraryTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
        BaseApplication app = BaseApplication.getInstance();
        app.setGradeClass(app.getGradeClassList().get(1));
    }

    /**
     * A list with header or footer views wraps its adapter in a HeaderViewListAdapter whose
     * positions include those views. Unwrapping gives positions that match the data rows, so index
     * 0 is the first item.
     */
    static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of the list's rows in the view of that id, once it shows some. */
    static List<String> rows(ListView list, int id) throws Exception {
        // Waits until an adapter is set and holds at least one row; on a list that stays empty the
        // await fails the assertion instead of answering an empty list.
        assertTrue(Backends.await(() -> list.getAdapter() != null && adapter(list).getCount() > 0));
        return texts(list, id);
    }

    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        // Each row view is built fresh from the unwrapped adapter, so rows outside the visible
        // area are read too.
        for (int i = 0; i < adapter(list).getCount(); i++) {
            out.add(((TextView) adapter(list).getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    static String state(String borrowid) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add("id", borrowid);
        // The borrow row is read by its id straight from the backend, so the check does not depend
        // on what the screen shows.
        return Webservice.RetrieveBindItem("DrawBorrow", null, conds).get("state").toString();
    }

    /** The menu entry's list, and the button of the book's row in it. */
    static View button(DrawLibraryOtherActivity menu, int entry, String book) throws Exception {
        // The menu entry starts the records screen, which is built from that exact intent. The
        // button comes from the first row whose tvDate_name equals the book.
        menu.findViewById(entry).performClick();
        DrawLibraryDetailOtherActivity records = Robolectric.buildActivity(DrawLibraryDetailOtherActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = (ListView) records.findViewById(R.id.listview);
        return adapter(list).getView(rows(list, R.id.tvDate_name).indexOf(book), null, list).findViewById(R.id.btn);
    }

    @Test
    public void anApplicationIsConfirmedAndTheBookIsThenListedAsLent() throws Exception {
        DrawLibraryOtherActivity menu = Robolectric.buildActivity(DrawLibraryOtherActivity.class).setup().get();
        // R.id.ll opens the applications and R.id.rl opens the loans, as the titles checked here
        // and in the next test show.
        View confirm = button(menu, R.id.ll, "逃家小兔");
        Activity applications = (Activity) confirm.getContext();
        assertEquals("借阅申请", ((TextView) applications.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("确认申请", ((TextView) confirm).getText().toString());
        // Confirming removes the book from the open list and moves borrow bw05 to state 2.
        confirm.performClick();
        assertTrue(toast("操作成功"));
        assertFalse(texts((ListView) applications.findViewById(R.id.listview), R.id.tvDate_name).contains("逃家小兔"));
        assertEquals("2", state("bw05"));

        // A new records screen opened from the loans entry now lists the same book with the return
        // button.
        assertEquals("确认归还", ((TextView) button(menu, R.id.rl, "逃家小兔")).getText().toString());
        // btnOk on the applications screen starts the scanner with Library extra 1, while the
        // class-begin menu passes 4.
        applications.findViewById(R.id.btnOk).performClick();
        Intent scan = shadowOf(applications).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("Library", 0));
    }

    @Test
    public void aReturnIsConfirmedAndTheBookLeavesTheLoans() throws Exception {
        DrawLibraryOtherActivity menu = Robolectric.buildActivity(DrawLibraryOtherActivity.class).setup().get();
        View confirm = button(menu, R.id.rl, "好饿的毛毛虫");
        Activity loans = (Activity) confirm.getContext();
        assertEquals("借阅查询", ((TextView) loans.findViewById(R.id.tvTitle)).getText().toString());
        confirm.performClick();
        assertTrue(toast("操作成功"));
        assertFalse(texts((ListView) loans.findViewById(R.id.listview), R.id.tvDate_name).contains("好饿的毛毛虫"));
        assertEquals("3", state("bw06"));
    }

    /** Opens the books of the child of the first row of the library's list. */
    static DrawLibraryDetailActivity books(DrawLibraryActivity library) throws Exception {
        ListView children = (ListView) library.findViewById(R.id.listview);
        assertEquals("孙小刚", rows(children, R.id.name).get(0));
        // Position 1 of the list, not 0, is the first child's row: the list's own positions count
        // a header ahead of the rows that the unwrapped adapter reads.
        children.performItemClick(null, 1, 1);
        return Robolectric.buildActivity(DrawLibraryDetailActivity.class, Teach.sent(shadowOf(library).getNextStartedActivity())).setup().get();
    }

    @Test
    public void theNextPageOfMembersIsListedBelowTheFirst() throws Exception {
        // Ten extra children of class gc02 are built, each paired with a DrawMember row of the
        // same child_id, so the list needs a second page. The finally block deletes every pair
        // again, so later tests see the original data even when an assertion fails.
        List<BindItem> added = new ArrayList<BindItem>();
        for (int i = 0; i < 10; i++) {
            BindItem child = new BindItem();
            child.put("child_id", "c1" + i);
            child.put("child_name", "新同学" + i);
            child.put("gc_id", "gc02");
            BindItem member = new BindItem();
            member.put("id", "dm1" + i);
            member.put("child_id", "c1" + i);
            added.add(child);
            added.add(member);
        }
        save(added, StatusType.New);
        try {
            DrawLibraryActivity library = Robolectric.buildActivity(DrawLibraryActivity.class).setup().get();
            ListView children = (ListView) library.findViewById(R.id.listview);
            // The first page shows 10 rows. Clicking the footer loads the next page, which brings
            // the count to 11: the original member plus the ten added, with one row on the second
            // page.
            assertEquals(10, rows(children, R.id.name).size());
            children.findViewById(R.id.xlistview_footer_content).performClick();
            assertTrue(Backends.await(() -> adapter(children).getCount() == 11));
            // The list's own count minus its header and footer views must also be 11, so the new
            // row reaches the list and not only the adapter.
            assertEquals(11, children.getCount() - children.getHeaderViewsCount() - children.getFooterViewsCount());
        } finally {
            save(added, StatusType.Delete);
        }
    }

    private static void save(List<BindItem> children, StatusType status) throws Exception {
        for (BindItem row : children) {
            // The status set on each row tells SaveData whether to insert or delete. Rows carrying
            // gc_id go to the Child table and the others go to DrawMember.
            row.setStatus(status);
            Webservice.SaveData(row.containsKey("gc_id") ? "Child" : "DrawMember", row);
        }
    }

    @Test
    public void aChildsApplicationIsAgreedFromTheirBooksAndTheBookIsThenBorrowed() throws Exception {
        DrawLibraryActivity library = Robolectric.buildActivity(DrawLibraryActivity.class).setup().get();
        DrawLibraryDetailActivity child = books(library);
        assertEquals("孙小刚", ((TextView) child.findViewById(R.id.cate_name)).getText().toString());
        ListView list = (ListView) child.findViewById(R.id.list_consultview);
        int i = rows(list, R.id.tvDate_name).indexOf("大卫不可以");
        // The index i taken from the titles is reused for the status and remaining-count columns,
        // because all three lists are read from the same adapter in the same order.
        assertEquals("申请中", rows(list, R.id.topic_number).get(i));
        assertEquals("剩1本", rows(list, R.id.tvDate_duan).get(i));
        // The long-click listener is called directly with a null view at position i. The
        // confirmation popup it opens is then read as the latest popup on the application's
        // shadow.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        PopupWindow ask = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        assertEquals("确定同意借阅吗？", ((TextView) ask.getContentView().findViewById(R.id.listview)).getText().toString());
        ask.getContentView().findViewById(R.id.ok).performClick();
        assertTrue(toast("操作成功"));
        // texts, not rows, is used after confirming, since the list may now be empty and rows
        // would wait for at least one row.
        assertFalse(texts(list, R.id.tvDate_name).contains("大卫不可以"));
        assertEquals("2", state("bw07"));

        // pulled down, the library's list shows the child's applications as they are now
        ListView children = (ListView) library.findViewById(R.id.listview);
        // A touch down at y 0, a move to y 300 and a release there act as a pull-down far enough
        // to start the refresh.
        children.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        children.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 300, 0));
        children.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 300, 0));
        // After the refresh, the first child's book list must no longer hold the agreed
        // application.
        assertTrue(Backends.await(() -> ((DrawLibraryChildInfo) adapter(children).getItem(0)).getBook().stream()
                .noneMatch(b -> b.getTitlename().equals("大卫不可以"))));

        // Idling the main looper after clicking radio2 lets the queued work of that click run
        // before the child's books are opened again, now showing the book as borrowed with none
        // left.
        library.findViewById(R.id.radio2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) books(library).findViewById(R.id.list_consultview);
        i = rows(list, R.id.tvDate_name).indexOf("大卫不可以");
        assertEquals("借阅中", rows(list, R.id.topic_number).get(i));
        assertEquals("剩0本", rows(list, R.id.tvDate_duan).get(i));
    }
}
