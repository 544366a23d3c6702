/*
 * Exercises the disinfection record screen against the data reached through Webservice. Ticking
 * items and submitting stores one record per employee and day, and a later visit shows those ticks
 * and can change them. Submitting with nothing ticked is refused. The item list can be edited on a
 * second screen whose result refreshes the first. The helpers rows, toast and delivered come from
 * MorningInspectionTest, and setUp logs in before every test so the screens open with a session.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.delivered;
import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Today's disinfection record of the class and the list of disinfection items, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DisinfectionRecordTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /**
     * setup runs the full create, start and resume sequence, so the views and the list adapter
     * exist when the caller looks them up.
     */
    private static DisinfectionRecordActivity record() {
        return Robolectric.buildActivity(DisinfectionRecordActivity.class).setup().get();
    }

    /** Taps the item's row and answers whether its box is ticked now. */
    private static boolean tap(DisinfectionRecordActivity screen, String item) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // rows waits until the list has loaded, so the index is looked up only after the adapter
        // holds the items.
        int i = rows(list, R.id.tv_select_name).indexOf(item);
        // A fresh row view is built from the adapter instead of being taken from the laid-out
        // children, and the checkbox read afterwards belongs to this same view, so the answer
        // reflects what the click did to it.
        android.view.View row = list.getAdapter().getView(i, null, list);
        row.findViewById(R.id.rl_chose_check).performClick();
        return ((CheckBox) row.findViewById(R.id.ch_select)).isChecked();
    }

    @Test
    public void tickedItemsAreSavedAsTodaysRecordOfTheClassAndShownTickedAgain() throws Exception {
        DisinfectionRecordActivity screen = record();
        // Both taps must answer true, so each item starts unticked.
        assertTrue(tap(screen, "桌椅"));
        assertTrue(tap(screen, "玩具"));
        screen.findViewById(R.id.button).performClick();
        // The save is awaited through the screen finishing, and only then are the toast and the
        // stored row checked.
        assertTrue(Backends.await(screen::isFinishing));
        assertTrue(toast("提交成功"));

        // The query uses employee e001 and today's date in yyyy-MM-dd form, matching the day the
        // screen saved under, so exactly one row is expected.
        SqlConds conds = new SqlConds();
        conds.add("emp_id", "e001");
        conds.add("checkdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        BindList saved = Webservice.RetrieveBindList("PhysicalDisinfection", conds);
        assertEquals(1, saved.size());
        assertEquals("小一班", saved.get(0).get("address"));
        // item_name holds the ticked items as one comma-joined string, so two taps give two parts.
        assertEquals(2, saved.get(0).get("item_name").toString().split(",").length);

        // A new screen shows today's saved ticks: tapping the second item now answers false
        // because it loaded ticked, and a third item is added. The count stays 1 afterwards, so
        // the same record is updated instead of a second one being added.
        screen = record();
        assertFalse(tap(screen, "玩具"));
        assertTrue(tap(screen, "餐具"));
        screen.findViewById(R.id.button).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        saved = Webservice.RetrieveBindList("PhysicalDisinfection", conds);
        assertEquals(1, saved.size());
        List<String> items = java.util.Arrays.asList(saved.get(0).get("item_name").toString().split(","));
        // The saved list must keep the untouched first item, gain the new one and drop the
        // unticked one.
        assertTrue(items.contains("桌椅") && items.contains("餐具") && !items.contains("玩具"));
    }

    @Test
    public void nothingIsSavedWhileNoItemIsTicked() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        // Switching the application's current class to the second entry of its class list changes
        // the class name the screen shows.
        app.setGradeClass(app.getGradeClassList().get(1));
        DisinfectionRecordActivity screen = record();
        assertEquals("中一班", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // Waiting for the rows makes sure the list has loaded, so the refusal comes from nothing
        // being ticked and not from an empty list.
        rows((ListView) screen.findViewById(R.id.listview), R.id.tv_select_name);
        screen.findViewById(R.id.button).performClick();
        assertTrue(toast("请选择消毒项"));
        // The screen staying open shows that the refusal stopped the submission.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void itemsAreAddedRenamedAndDeletedAndTheRecordScreenListsThem() throws Exception {
        DisinfectionRecordActivity record = record();
        rows((ListView) record.findViewById(R.id.listview), R.id.tv_select_name);
        // btnOk on the record screen opens the item editor. The intent it starts is kept so the
        // editor's result can later be handed back to the record screen under the same request.
        record.findViewById(R.id.btnOk).performClick();
        Intent intent = shadowOf(record).getNextStartedActivity();
        ModifyDisinfectionItemsActivity screen = Robolectric.buildActivity(ModifyDisinfectionItemsActivity.class, delivered(intent)).setup().get();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ll_addcourse);
        // Adding a row and saving while it is still blank is refused with a prompt.
        screen.findViewById(R.id.tv_addcontent).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("请输入消毒项目"));
        ((EditText) ((LinearLayout) rows.getChildAt(rows.getChildCount() - 2)).getChildAt(1)).setText("门把手");
        ((EditText) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).setText("活动室地面和墙面");
        // The new row is read second from the end of the container, and the first row is renamed.
        // Each row holds its text field at child index 1, so a single save both adds and renames.
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        assertTrue(toast("添加成功"));

        // The editor's result intent is handed back to the record screen as RESULT_OK, and the
        // record screen is then expected to reload its list.
        shadowOf(record).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ListView list = (ListView) record.findViewById(R.id.listview);
        // The reload is asynchronous, so the new name is awaited first; the renamed item is then
        // checked without waiting.
        assertTrue(Backends.await(() -> rows(list, R.id.tv_select_name).contains("门把手")));
        assertTrue(rows(list, R.id.tv_select_name).contains("活动室地面和墙面"));

        record.findViewById(R.id.btnOk).performClick();
        intent = shadowOf(record).getNextStartedActivity();
        screen = Robolectric.buildActivity(ModifyDisinfectionItemsActivity.class, delivered(intent)).setup().get();
        rows = (LinearLayout) screen.findViewById(R.id.ll_addcourse);
        ((LinearLayout) rows.getChildAt(rows.getChildCount() - 2)).getChildAt(2).performClick();
        // The control at child index 2 of that row deletes it, and the editor finishes without
        // save being pressed.
        assertTrue(Backends.await(screen::isFinishing));
        assertTrue(toast("删除成功"));
        // An empty result intent is enough here: the RESULT_OK code alone leads the record screen
        // to reload and drop the deleted item.
        shadowOf(record).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertTrue(Backends.await(() -> !rows(list, R.id.tv_select_name).contains("门把手")));
    }
}
