/*
 * Tests the daily evaluation flow. The teacher picks children on a grid, fills in the comment
 * sheet and saves, after which the child is marked evaluated. The parents' entry then shows the
 * saved answers with the save button hidden. Other cases cover refusing to go on with no child or
 * no answer, and adding and swipe-deleting evaluation items. Each test starts from the menu
 * through entry, and the row helpers wait for the backend data before reading.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The daily evaluation of children: the teacher comments, then the comments are viewed. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** Opens the menu entry whose label has the given id and answers the screen it starts. */
    private static Intent entry(int labelId) {
        // A new menu is built for every call, so its started-activity queue holds only the intent
        // from this click.
        EvaluationChooseActivity menu = Robolectric.buildActivity(EvaluationChooseActivity.class).setup().get();
        ((View) menu.findViewById(labelId).getParent()).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The sheet's question row (laid out in the expandable list) that has the given name. */
    private static RadioGroup question(ChildDailyRecordActivity sheet, String name) throws Exception {
        ExpandableListView list = (ExpandableListView) sheet.findViewById(R.id.listview_comment);
        // Waits until the adapter has groups and more than one child view is laid out, since
        // question rows are searched only among the list's on-screen children.
        assertTrue(Backends.await(() -> list.getExpandableListAdapter().getGroupCount() > 0 && list.getChildCount() > 1));
        // Only laid-out children are searched, so a question that is not on screen is not found;
        // rows without a question label are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.comment_questionname) != null
                    && name.equals(((android.widget.TextView) row.findViewById(R.id.comment_questionname)).getText().toString())) {
                return (RadioGroup) row.findViewById(R.id.optionsGroup);
            }
        }
        // Failing with the name makes a missing question plain, instead of a null RadioGroup
        // failing further on.
        throw new AssertionError("no question " + name);
    }

    private static RadioButton option(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Options are matched by label text, and the first button with that text is returned.
            if (text.equals(((RadioButton) group.getChildAt(i)).getText().toString())) {
                return (RadioButton) group.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void theTeacherCommentsOnAChildAndTheCommentIsShownAmongTheEvaluatedChildren() throws Exception {
        Intent intent = entry(R.id.tvTeacher);
        DailyEvaluationEditChildActivity children = Robolectric.buildActivity(DailyEvaluationEditChildActivity.class, intent).setup().get();
        GridView grid = (GridView) children.findViewById(R.id.list_childedit);
        int i = rows(grid, R.id.left_child_name).indexOf("刘小明");
        // i is the first grid cell with the chosen child's name; it is reused below to read the
        // same cell's evaluated label.
        assertEquals("未评价", rows(grid, R.id.left_child_isevalu).get(i));
        // Tapping the left_child view of the cell selects the child, and btnOk then starts the
        // sheet with the chosen ids, here only c001.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.left_child).performClick();
        children.findViewById(R.id.btnOk).performClick();
        intent = shadowOf(children).getNextStartedActivity();
        assertEquals("c001", intent.getStringArrayListExtra("childIdChooseList").get(0));

        ChildDailyRecordActivity sheet = Robolectric.buildActivity(ChildDailyRecordActivity.class, Teach.sent(intent)).setup().get();
        // Choosing an option on one question and typing a comment gives the sheet content, so
        // saving is accepted.
        option(question(sheet, "午睡情况"), "良好").performClick();
        ((EditText) sheet.findViewById(R.id.content)).setText("今天自己穿好了鞋子");
        sheet.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(sheet::isFinishing));
        assertTrue(toast("保存成功"));
        // The sheet's result is handed back to the grid screen as RESULT_OK, and the reloaded cell
        // is awaited until it shows the evaluated label.
        shadowOf(children).receiveResult(intent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
        assertTrue(Backends.await(() -> "已评价".equals(rows(grid, R.id.left_child_isevalu).get(i))));

        // The parents' entry lists the child just evaluated and leaves out a child who was not
        // evaluated.
        DailyEvaluationChildListActivity evaluated = Robolectric.buildActivity(DailyEvaluationChildListActivity.class, entry(R.id.tvParent)).setup().get();
        GridView list = (GridView) evaluated.findViewById(R.id.list_childlist);
        assertTrue(rows(list, R.id.left_child_name_list).contains("刘小明"));
        assertFalse(rows(list, R.id.left_child_name_list).contains("赵小红"));
        int row = rows(list, R.id.left_child_name_list).indexOf("刘小明");
        list.getAdapter().getView(row, null, list).findViewById(R.id.left_child_list).performClick();
        sheet = Robolectric.buildActivity(ChildDailyRecordActivity.class, shadowOf(evaluated).getNextStartedActivity()).setup().get();
        // Opened from this list, the sheet hides its save button and shows the saved answers: the
        // chosen option ticked, the option of the untouched question unticked, and the comment
        // text.
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.btnOk).getVisibility());
        assertTrue(option(question(sheet, "午睡情况"), "良好").isChecked());
        assertFalse(option(question(sheet, "按时吃饭"), "良好").isChecked());
        assertEquals("今天自己穿好了鞋子", ((EditText) sheet.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void noChildChosenOpensNoSheetAndAnEmptySheetIsNotSaved() throws Exception {
        DailyEvaluationEditChildActivity children = Robolectric.buildActivity(DailyEvaluationEditChildActivity.class, entry(R.id.tvTeacher)).setup().get();
        rows((GridView) children.findViewById(R.id.list_childedit), R.id.left_child_name);
        children.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("请选择学生"));
        assertEquals(null, shadowOf(children).getNextStartedActivity());

        // The sheet is built straight from an intent holding the class id, the edit flag and one
        // child id, without going through the grid.
        Intent intent = new Intent().putExtra("gcid", "gc02").putExtra("isEditChild", true)
                .putStringArrayListExtra("childIdChooseList", new ArrayList<String>(Arrays.asList("c003")));
        ChildDailyRecordActivity sheet = Robolectric.buildActivity(ChildDailyRecordActivity.class, intent).setup().get();
        // Waiting for a question makes sure the sheet has loaded. Saving with no option and no
        // comment is then refused, and the sheet stays open.
        question(sheet, "按时吃饭");
        sheet.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("请选择评价内容后再保存"));
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void reviewItemsAreAddedAndASwipedItemIsDeleted() throws Exception {
        DailyEvaluationEditCompileActivity items = Robolectric.buildActivity(DailyEvaluationEditCompileActivity.class, entry(R.id.tvCompile)).setup().get();
        ListView list = (ListView) items.findViewById(R.id.listview);
        assertTrue(rows(list, R.id.tvName).contains("社交情绪"));
        // layNewmail opens the add screen. After the save, the item list is built anew so it
        // reloads from the backend.
        items.findViewById(R.id.layNewmail).performClick();
        AddEvaluationActivity add = Robolectric.buildActivity(AddEvaluationActivity.class, shadowOf(items).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.ed_add)).setText("动手能力");
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(Backends.await(add::isFinishing));
        assertTrue(toast("添加成功"));

        items = Robolectric.buildActivity(DailyEvaluationEditCompileActivity.class).setup().get();
        ListView again = (ListView) items.findViewById(R.id.listview);
        assertTrue(Backends.await(() -> rows(again, R.id.tvName).contains("动手能力")));
        int i = rows(again, R.id.tvName).indexOf("动手能力");
        // The list's child views are counted from the first visible position, so the adapter index
        // is shifted to find the laid-out row.
        View row = again.getChildAt(i - again.getFirstVisiblePosition());
        // The touches go at the row's vertical middle: down at x 300 and up at x 60, a move of 240
        // pixels to the left that acts as a swipe and shows tvDelete.
        float y = row.getTop() + row.getHeight() / 2f;
        again.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        again.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 60, y, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDelete).getVisibility());
        row.findViewById(R.id.tvDelete).performClick();
        assertTrue(toast("删除成功"));
        assertFalse(rows(again, R.id.tvName).contains("动手能力"));
        // The deleted name must be gone both from the list and from every DOC_EVALUATE row on the
        // backend.
        assertFalse(Webservice.RetrieveBindList("DOC_EVALUATE").toJsonString().contains("动手能力"));
    }
}
