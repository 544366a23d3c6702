/*
 * Drives the class-management screens for the teacher "lilaoshi", who is logged in before each
 * test, and checks both what the screens show and what they write through Webservice. Tests that
 * change data first make a class of their own with ownClass and seed children with child, all
 * under fresh UUIDs saved by save. The seeded classes that other tests read therefore stay as they
 * were. A screen started from another is followed with next, and childrenOf reads a class's
 * children straight from the service with request code 1603.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.adapter;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.text;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Class management: the class's children, their families' accounts and phones, transfers, cards. */
@RunWith(RobolectricTestRunner.class)
public class ClassManagementTest {

    /**
     * Runs before every test, so each screen built here sees the same logged-in teacher.
     */
    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /**
     * Saves one record into table. fields alternate name and value, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
     * ClassCastException.
     */
    private static void save(String table, StatusType status, Object... fields) throws Exception {
        BindItem item = new BindItem();
        for (int i = 0; i < fields.length; i += 2) {
            item.put((String) fields[i], fields[i + 1]);
        }
        // The tests pass New for fresh rows and Modify for a change to an existing row named by
        // its id, as the password test does.
        item.setStatus(status);
        Webservice.SaveData(table, item);
    }

    /** A class of the test's own, made the current class: other tests keep the seeded ones. */
    static String ownClass(String name) throws Exception {
        // A random id keeps this class apart from every other class, including those made by
        // earlier runs.
        String gc = UUID.randomUUID().toString();
        // The id is also returned, so the caller can seed children into this class and read them
        // back with childrenOf.
        save("GradeClass", StatusType.New, "gc_id", gc, "gc_name", name, "gc_gradua", "0");
        BaseApplication.getInstance().setGradeClass(new GradeClassItem(gc, name, "班主任"));
        return gc;
    }

    /** A child of the class with its father; returns the father's fm_id. */
    static String child(String gc, String child, String father, String phone) throws Exception {
        // Two fresh ids are drawn. The first links the child to its family-member row; the second
        // identifies the father and is returned for lookups by fm_id.
        String id = UUID.randomUUID().toString();
        String fm = UUID.randomUUID().toString();
        // Every seeded child has sex "1" and birthday 2021-03-05. The edit test reads the birthday
        // back, and the transfer test reads the sex as "男".
        save("Child", StatusType.New, "child_id", id, "child_name", child, "child_sex", "1", "child_birthday", "2021-03-05", "gc_id", gc);
        // The family-member row uses relationship code qy01 and stores the phone in cf_telephone,
        // the field the edit test reads back.
        save("familymember", StatusType.New, "child_id", id, "fm_id", fm, "fm_name", father, "cf_telephone", phone, "cf_relationship", "qy01");
        return fm;
    }

    /**
     * Takes the next activity started from from, fails unless its component is type, and builds
     * type through a full setup with that same intent, so the extras the first screen set reach
     * the second. If nothing was started, the intent is null and the call throws
     * NullPointerException rather than failing an assertion.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the index of the first row whose textId view reads text, and fails with text as the
     * message when no row matches. For example, rows [白云班, 彩虹班] and "彩虹班" give 1.
     */
    private static int position(ListView list, int textId, String text) throws Exception {
        int i = rows(list, textId).indexOf(text);
        assertTrue(text, i >= 0);
        return i;
    }

    /**
     * Builds a new view for row i from the adapter each time, not the one laid out in the list, so
     * two calls give two distinct views of the same row.
     */
    private static View row(ListView list, int i) {
        return adapter(list).getView(i, null, list);
    }

    private static void type(EditText field, String text) {
        // The field gets an ACTION_DOWN touch before its text changes, as when a user taps a field
        // and then types.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.setText(text);
    }

    /**
     * Presses the positive button of the latest dialog; if that dialog is not an AlertDialog, the
     * cast fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sends request 1603 with the class id under gcid, then collects child.child_name from each
     * element of the returned JSON array in order. An empty class gives an empty list.
     */
    private static List<String> childrenOf(String gc) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gcid", gc);
        List<String> names = new java.util.ArrayList<String>();
        for (Object o : com.alibaba.fastjson.JSON.parseArray(Webservice.request("1603", params).getConcreteOtherDataObject())) {
            names.add(((com.alibaba.fastjson.JSONObject) o).getJSONObject("child").getString("child_name"));
        }
        return names;
    }

    @Test
    public void theMenuOpensEachScreen() throws Exception {
        ClassManagerMentActivity menu = Robolectric.buildActivity(ClassManagerMentActivity.class).setup().get();
        assertEquals("班级管理", text(menu, R.id.tvTitle));
        int[] icons = {R.id.imgAtdaily, R.id.imgAtmonth, R.id.imgunbind, R.id.imgkaihutongji, R.id.imgxueshengkaika, R.id.imgchengzhangdangan};
        Class<?>[] screens = {StudentManagerMentActivity.class, TurnClassManagerMentActivity.class, PhoneUnbundleActivity.class,
                StatisticClassActivity.class, TheCardManagementActivity.class, InputAttendanceActivity.class};
        // icons and screens are paired by index, so both arrays must keep the same order and
        // length. Each click goes to the icon's parent view, not to the icon itself.
        for (int i = 0; i < icons.length; i++) {
            ((View) menu.findViewById(icons[i]).getParent()).performClick();
            // Each click starts one activity, so the next started intent belongs to the icon just
            // clicked.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anAddedStudentIsListedWithTheClass() throws Exception {
        // The class is made current first, so the student added below belongs to it and
        // childrenOf(gc) can find the student.
        String gc = ownClass("新苗班");
        StudentManagerMentActivity list = Robolectric.buildActivity(StudentManagerMentActivity.class).setup().get();
        list.findViewById(R.id.layNewmail).performClick();
        AddStudentManagerMentActivity add = next(list, AddStudentManagerMentActivity.class);
        ((EditText) add.findViewById(R.id.ed_name)).setText("钱小宝");
        ((EditText) add.findViewById(R.id.et_family_name)).setText("钱妈妈");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13911110001");
        add.findViewById(R.id.radiobutton1).performClick();
        add.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2021, 2, 5) is 5 March 2021, which the field shows
        // as 2021-03-05.
        picker.updateDate(2021, 2, 5);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2021-03-05", text(add, R.id.tv_date));
        // Saving before a relation is chosen must be refused with the relation toast.
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("请选择与宝宝的关系"));

        AdapterView<?> relations = (AdapterView<?>) add.findViewById(R.id.gridview);
        // The relation grid fills later, so the test waits for its six entries before tapping the
        // second one, at index 1.
        assertTrue(Backends.await(() -> relations.getCount() == 6));
        relations.performItemClick(null, 1, 1);
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("添加成功"));
        assertTrue(Backends.await(add::isFinishing));

        // Robolectric does not pass the finished add screen's result to the list, so RESULT_OK is
        // handed to the list screen by hand before its rows are read.
        shadowOf(list).receiveResult(new Intent(list, AddStudentManagerMentActivity.class), Activity.RESULT_OK, new Intent());
        ListView students = (ListView) list.findViewById(R.id.listview);
        assertEquals(Collections.singletonList("钱小宝"), rows(students, R.id.name));
        // The first radio button gives "女" in the list. The mother saved with the child gets
        // fm_sex "0" and, from grid entry 1, the relation name "妈妈".
        assertEquals("女", rows(students, R.id.sex).get(0));
        assertEquals("2021-03-05", rows(students, R.id.date).get(0));
        SqlConds conds = new SqlConds();
        conds.add("fm_name", "钱妈妈");
        BindItem mother = Webservice.RetrieveBindList("FamilyMember", conds).get(0);
        assertEquals("妈妈", mother.get("cf_relationship_name"));
        assertEquals("0", mother.get("fm_sex"));
        assertEquals(Collections.singletonList("钱小宝"), childrenOf(gc));
    }

    /** Opens the edit screen of the class's first child from the student list. */
    private changeStudentManagerMentActivity edit() throws Exception {
        StudentManagerMentActivity list = Robolectric.buildActivity(StudentManagerMentActivity.class).setup().get();
        ListView students = (ListView) list.findViewById(R.id.listview);
        // The rows are read before the tap. In a class made by ownClass with one seeded child, row
        // 0 is that child.
        rows(students, R.id.name);
        students.performItemClick(null, 0, 0);
        return next(list, changeStudentManagerMentActivity.class);
    }

    @Test
    public void editingAStudentSavesItAndItsParentsPhone() throws Exception {
        String gc = ownClass("苗苗班");
        String fm = child(gc, "吴小亮", "吴爸爸", "13911110002");
        changeStudentManagerMentActivity screen = edit();
        assertEquals("吴小亮", text(screen, R.id.ed_name));
        // The edit screen shows the birthday in the field with id et_family_name, so that view
        // holds 2021-03-05.
        assertEquals("2021-03-05", text(screen, R.id.et_family_name));
        ((EditText) screen.findViewById(R.id.ed_name)).setText("吴亮亮");
        ListView parents = (ListView) screen.findViewById(R.id.listview);
        // Row 0 is the father seeded by child. His phone is changed through type, so the field is
        // touched before its text changes.
        type((EditText) row(parents, 0).findViewById(R.id.phone), "13911119999");
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("修改成功"));
        // The test waits for the screen to finish before it reads the service, so the save has
        // completed.
        assertTrue(Backends.await(screen::isFinishing));
        assertEquals(Collections.singletonList("吴亮亮"), childrenOf(gc));
        SqlConds conds = new SqlConds();
        conds.add("fm_id", fm);
        assertEquals("13911119999", Webservice.RetrieveBindList("FamilyMember", conds).get(0).get("cf_telephone"));
    }

    @Test
    public void aParentsNameTypedBackAsItWasIsSavedAsItWas() throws Exception {
        String gc = ownClass("花朵班");
        String fm = child(gc, "何小月", "何爸爸", "13911110008");
        changeStudentManagerMentActivity screen = edit();
        EditText name = (EditText) row((ListView) screen.findViewById(R.id.listview), 0).findViewById(R.id.name);
        // The name is changed and then typed back to its first value, so the saved fm_name must
        // equal the seeded "何爸爸", not the passing "何爸".
        type(name, "何爸");
        type(name, "何爸爸");
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("修改成功"));
        SqlConds conds = new SqlConds();
        conds.add("fm_id", fm);
        assertEquals("何爸爸", Webservice.RetrieveBindList("FamilyMember", conds).get(0).get("fm_name"));
    }

    @Test
    public void aParentsAccountIsRegisteredThenItsPasswordReset() throws Exception {
        String gc = ownClass("星星班");
        String fm = child(gc, "郑小花", "郑爸爸", "13911110003");
        changeStudentManagerMentActivity screen = edit();
        View parent = row((ListView) screen.findViewById(R.id.listview), 0);
        // A parent without an account shows the register button; after registering, the same
        // button reads as a password reset.
        assertEquals("注册账号", ((TextView) parent.findViewById(R.id.tv_btn)).getText().toString());
        parent.findViewById(R.id.tv_btn).performClick();
        assertTrue(toast("注册账号成功"));

        // The edit screen is opened again so the parent's row is built after the registration.
        screen = edit();
        parent = row((ListView) screen.findViewById(R.id.listview), 0);
        // The shown password matches the last six digits of the seeded phone 13911110003.
        assertEquals("110003", ((TextView) parent.findViewById(R.id.pass)).getText().toString());
        assertEquals("重置密码", ((TextView) parent.findViewById(R.id.tv_btn)).getText().toString());
        SqlConds conds = new SqlConds();
        conds.add("fm_id", fm);
        // The stored password is overwritten directly through the service, so the reset below can
        // only pass if it writes 110003 back.
        save("ParentAccount", StatusType.Modify, "id", Webservice.RetrieveBindList("ParentAccount", conds).get(0).get("id"), "appPass", "changed");
        parent.findViewById(R.id.tv_btn).performClick();
        assertTrue(toast("重置密码成功"));
        assertEquals("110003", Webservice.RetrieveBindList("ParentAccount", conds).get(0).get("appPass"));
    }

    @Test
    public void aDeletedStudentLeavesTheClass() throws Exception {
        String gc = ownClass("月亮班");
        child(gc, "冯小雨", "冯爸爸", "13911110004");
        changeStudentManagerMentActivity screen = edit();
        screen.findViewById(R.id.delect).performClick();
        confirm();
        assertTrue(toast("删除成功"));
        assertEquals(Collections.emptyList(), childrenOf(gc));
    }

    @Test
    public void unbindingAParentsPhoneDropsItsAccount() throws Exception {
        String gc = ownClass("太阳班");
        String fm = child(gc, "陈小乐", "陈爸爸", "13911110005");
        Map<String, Object> register = new HashMap<String, Object>();
        Map<String, String> member = new HashMap<String, String>();
        member.put("fm_id", fm);
        register.put("fm_maps", Collections.singletonList(member));
        // The father's account is made through request 651, with fm_maps listing his fm_id,
        // without going through the edit screen.
        Webservice.request("651", register);

        PhoneUnbundleActivity screen = Robolectric.buildActivity(PhoneUnbundleActivity.class).setup().get();
        assertEquals("手机解绑", text(screen, R.id.tvTitle));
        ListView list = (ListView) screen.findViewById(R.id.list_unbundle);
        assertEquals(Collections.singletonList("13911110005"), rows(list, R.id.phone));
        // The row label joins child and parent as child(parent).
        assertEquals("陈小乐(陈爸爸)", rows(list, R.id.un_name).get(0));
        row(list, 0).findViewById(R.id.unbundle).performClick();
        assertTrue(toast("解绑成功"));
        SqlConds conds = new SqlConds();
        conds.add("fm_id", fm);
        // The unbind is checked at the service: no ParentAccount row may be left for the father's
        // fm_id.
        assertEquals(0, Webservice.RetrieveBindList("ParentAccount", conds).size());
    }

    @Test
    public void theAccountStatisticsShowEachParentsLogins() throws Exception {
        // No class of its own is made here, so the rows expected are those of the class current at
        // login.
        StatisticClassActivity screen = Robolectric.buildActivity(StatisticClassActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.sta_listivew);
        assertEquals(Arrays.asList("刘小明", "赵小红"), rows(list, R.id.sta_name));
        assertEquals(Arrays.asList("刘爸爸", "赵妈妈"), rows(list, R.id.sta_childname));
        // A parent without an account shows "未开户" in place of a login count.
        assertEquals(Arrays.asList("12", "未开户"), rows(list, R.id.sta_count));
    }

    @Test
    public void aStudentIsMovedToAnotherClass() throws Exception {
        // The target class is made first and the source class second, because ownClass makes each
        // one current; the source is therefore the class the transfer list opens on.
        String to = ownClass("彩虹班");
        String from = ownClass("白云班");
        child(from, "褚小军", "褚爸爸", "13911110006");
        TurnClassManagerMentActivity list = Robolectric.buildActivity(TurnClassManagerMentActivity.class).setup().get();
        ListView children = (ListView) list.findViewById(R.id.listview);
        // The transfer list shows each child's class name in the view with id date.
        assertEquals(Collections.singletonList("白云班"), rows(children, R.id.date));
        assertEquals("男", rows(children, R.id.sex).get(0));
        children.performItemClick(null, 0, 0);
        ModifyClassActivity modify = next(list, ModifyClassActivity.class);
        modify.findViewById(R.id.btnOk).performClick();
        // Confirming before a class is chosen must be refused with the choose-class toast.
        assertTrue(toast("请选择班级"));
        ListView classes = (ListView) modify.findViewById(R.id.listview);
        // The target is found by name because the list also holds other classes. The id argument
        // passed is 0.
        classes.performItemClick(null, position(classes, R.id.textview, "彩虹班"), 0);
        modify.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("修改成功"));
        assertTrue(Backends.await(modify::isFinishing));
        assertEquals(Collections.emptyList(), childrenOf(from));
        // The move is checked at the service: the child leaves the source class and appears in the
        // target.
        assertEquals(Collections.singletonList("褚小军"), childrenOf(to));
    }

    @Test
    public void theCardListShowsEachChildsCards() throws Exception {
        TheCardManagementActivity screen = Robolectric.buildActivity(TheCardManagementActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(Arrays.asList("刘小明", "赵小红"), rows(list, R.id.name));
        // A child with several cards lists them in one row, joined by commas. The record screen
        // then lists them one per row.
        assertEquals(Arrays.asList("3005001201,3005001202", "3005001203"), rows(list, R.id.cardnumber));
        row(list, 0).findViewById(R.id.ll_out).performClick();
        RecordActivity record = next(screen, RecordActivity.class);
        assertEquals("刘小明开卡记录", text(record, R.id.tvTitle));
        assertEquals(Arrays.asList("3005001201", "3005001202"), rows((ListView) record.findViewById(R.id.listview), R.id.textview));
    }

    @Test
    public void anAddedCardIsListedAndACardInUseIsRefused() throws Exception {
        String gc = ownClass("海洋班");
        child(gc, "卫小北", "卫爸爸", "13911110007");
        TheCardManagementActivity screen = Robolectric.buildActivity(TheCardManagementActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // A child without a card shows one row with an empty card number.
        assertEquals(Collections.singletonList(""), rows(list, R.id.cardnumber));
        row(list, 0).findViewById(R.id.ll_out).performClick();
        RecordActivity record = next(screen, RecordActivity.class);
        record.findViewById(R.id.textview).performClick();
        AddCardActivity add = next(record, AddCardActivity.class);
        ((EditText) add.findViewById(R.id.et)).setText("3005001201");
        // A number the seeded cards already use is refused with the retry toast.
        add.findViewById(R.id.button).performClick();
        assertTrue(toast("请重试"));
        ((EditText) add.findViewById(R.id.et)).setText("3005009901");
        add.findViewById(R.id.button).performClick();
        assertTrue(toast("添加成功"));
        // After a successful add the screen is finishing at once, so no wait is needed here.
        assertTrue(add.isFinishing());

        // A new card screen is built, because the old one's rows were read before the card was
        // added.
        screen = Robolectric.buildActivity(TheCardManagementActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(Collections.singletonList("3005009901"), rows(list, R.id.cardnumber));
    }
}
