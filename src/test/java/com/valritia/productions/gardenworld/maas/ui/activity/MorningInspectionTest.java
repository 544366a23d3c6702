/*
 * Exercises the health menu, a class's morning inspection list, a child's symptom screen and the
 * editor of the symptom list, chaining the screens the way taps would. Each screen is built from
 * the intent the previous one recorded, and results are fed back with receiveResult, because
 * separately built activities do not deliver results themselves. rows waits until a list has rows
 * and then reads one text view per row, so children and their symptoms are matched by index across
 * two such readings. What was saved is checked through reloaded lists, toasts and, once, a direct
 * Webservice read.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The health menu, the morning inspection of a class and the symptom list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MorningInspectionTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    static List<String> rows(final ListView list, final int textId) throws Exception {
        // Only the first fill is awaited; later reads in a test rely on their own waits.
        assertTrue(Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The symptoms the class list shows for a child. */
    private static String symptomsOf(MorningInspectionRecordActivity records, String name) throws Exception {
        ListView list = (ListView) records.findViewById(R.id.mir_listview);
        // Assumes tv_name and tv_symptom come back in the same row order; a missing name gives
        // indexOf -1 and get then throws.
        return rows(list, R.id.tv_symptom).get(rows(list, R.id.tv_name).indexOf(name));
    }

    /** The intent as the started screen gets it: extras go through a parcel, so lists arrive as copies. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Rewinding to 0 is needed before reading, or createFromParcel would start past the
        // written data.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    static boolean toast(String text) throws Exception {
        // Only the latest toast is compared, so if a later toast replaced the expected one the
        // wait times out.
        return Backends.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private MorningInspectionRecordActivity records() {
        return Robolectric.buildActivity(MorningInspectionRecordActivity.class).setup().get();
    }

    /** Opens the child's symptom screen the way a tap on its row in the class list does. */
    private MorningInspectionRecordLevelTwoActivity child(MorningInspectionRecordActivity records, String name) throws Exception {
        ListView list = (ListView) records.findViewById(R.id.mir_listview);
        int i = rows(list, R.id.tv_name).indexOf(name);
        // The row view is null and the id equals the position, so the class list's click handling
        // must go by position only.
        list.performItemClick(null, i, i);
        Intent intent = shadowOf(records).getNextStartedActivity();
        return Robolectric.buildActivity(MorningInspectionRecordLevelTwoActivity.class, intent).setup().get();
    }

    private static void tick(MorningInspectionRecordLevelTwoActivity screen, String symptom) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_mirtwo);
        int i = rows(list, R.id.tv_symptom).indexOf(symptom);
        // Here the real row view is passed; a tap on an already ticked symptom unticks it, as the
        // recording test shows.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void theMenuOpensTheMorningInspectionAndTheDisinfectionRecords() {
        HealthManagementActivity menu = Robolectric.buildActivity(HealthManagementActivity.class).setup().get();
        assertEquals("健康管理", ((TextView) menu.findViewById(R.id.tvTitle)).getText().toString());
        ((View) menu.findViewById(R.id.imgchenjian).getParent()).performClick();
        assertEquals(MorningInspectionRecordActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        ((View) menu.findViewById(R.id.imgxiaodu).getParent()).performClick();
        assertEquals(DisinfectionRecordActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tickedSymptomsAreRecordedForTodayAndShownInTheClassList() throws Exception {
        MorningInspectionRecordActivity records = records();
        // The logged-in teacher's class lists two children.
        assertEquals(2, rows((ListView) records.findViewById(R.id.mir_listview), R.id.tv_name).size());
        MorningInspectionRecordLevelTwoActivity screen = child(records, "赵小红");
        assertEquals("赵小红", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        tick(screen, "咳嗽");
        tick(screen, "发热");
        // R.id.button submits; the screen finishes after a successful save, and the toast is
        // checked only after that.
        screen.findViewById(R.id.button).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        assertTrue(toast("提交成功"));

        // The request intent only names the child screen; delivering RESULT_OK makes the class
        // list show the symptoms space-joined in the order they were ticked.
        shadowOf(records).receiveResult(new Intent(records, MorningInspectionRecordLevelTwoActivity.class), Activity.RESULT_OK, new Intent());
        assertTrue(Backends.await(() -> symptomsOf(records, "赵小红").equals("咳嗽 发热")));

        // opened again, the recorded symptoms are ticked: unticking one leaves only the other
        screen = child(records, "赵小红");
        // Reopened, the screen starts with the saved symptoms ticked, so this tap removes "咳嗽" and
        // leaves "发热".
        tick(screen, "咳嗽");
        screen.findViewById(R.id.button).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        shadowOf(records).receiveResult(new Intent(records, MorningInspectionRecordLevelTwoActivity.class), Activity.RESULT_OK, new Intent());
        assertTrue(Backends.await(() -> symptomsOf(records, "赵小红").equals("发热")));
    }

    @Test
    public void nothingIsSentWhileNoSymptomIsTicked() throws Exception {
        // Extras are built by hand: an empty "sym" means nothing starts ticked, and "days" equal
        // to "today" makes this today's record.
        Intent intent = new Intent().putExtra("name", "孙小刚").putExtra("id", "c003").putExtra("sym", "")
                .putExtra("days", "2024-03-01").putExtra("today", "2024-03-01");
        MorningInspectionRecordLevelTwoActivity screen = Robolectric.buildActivity(MorningInspectionRecordLevelTwoActivity.class, intent).setup().get();
        // Waits for the symptom list to load so the submit is tested on a loaded screen.
        rows((ListView) screen.findViewById(R.id.lv_mirtwo), R.id.tv_symptom);
        screen.findViewById(R.id.button).performClick();
        assertTrue(toast("请勾选"));
        // After the "请勾选" toast the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aChildOpenedOnAnotherDayIsSavedForTodayWithAWarning() throws Exception {
        MorningInspectionRecordActivity records = records();
        // turnleft moves the class list to another day, so the child screen opened next carries a
        // date other than today.
        records.turnleft(null);
        MorningInspectionRecordLevelTwoActivity screen = child(records, "刘小明");
        tick(screen, "皮疹");
        screen.findViewById(R.id.button).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        // The save still succeeds with the "只能提交今天的" toast, and after turnright the list for today
        // shows the symptom.
        assertTrue(toast("只能提交今天的"));
        records.turnright(null);
        assertTrue(Backends.await(() -> symptomsOf(records, "刘小明").equals("皮疹")));
    }

    @Test
    public void theSymptomListIsMaintainedAddedToAndDeletedFrom() throws Exception {
        MorningInspectionRecordLevelTwoActivity child = child(records(), "刘小明");
        rows((ListView) child.findViewById(R.id.lv_mirtwo), R.id.tv_symptom);
        // On the symptom screen btnOk opens the symptom-list editor instead of submitting.
        child.findViewById(R.id.btnOk).performClick();
        Intent intent = shadowOf(child).getNextStartedActivity();

        MorningDisinfectionActivity screen = Robolectric.buildActivity(MorningDisinfectionActivity.class, delivered(intent)).setup().get();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ll_addcourse);
        // tv_addcontent appends a blank entry; saving with it blank is refused with "请输入晨检项目".
        screen.findViewById(R.id.tv_addcontent).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("请输入晨检项目"));
        ((EditText) ((LinearLayout) rows.getChildAt(rows.getChildCount() - 2)).getChildAt(1)).setText("呕吐");
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Handing the editor's OK result to the symptom screen makes its list show the new item.
        shadowOf(child).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertTrue(Backends.await(() -> rows((ListView) child.findViewById(R.id.lv_mirtwo), R.id.tv_symptom).contains("呕吐")));

        child.findViewById(R.id.btnOk).performClick();
        screen = Robolectric.buildActivity(MorningDisinfectionActivity.class, delivered(shadowOf(child).getNextStartedActivity())).setup().get();
        rows = (LinearLayout) screen.findViewById(R.id.ll_addcourse);
        ((LinearLayout) rows.getChildAt(rows.getChildCount() - 2)).getChildAt(2).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        assertTrue(toast("删除成功"));
        // The whole symptom table is then read, and no row may still hold the deleted symptom.
        BindList left = Webservice.RetrieveBindList("doc_morningcheck_symptom");
        for (int i = 0; i < left.size(); i++) {
            assertFalse("呕吐".equals(left.get(i).get("symptom")));
        }
    }
}
