/*
 * Exercises every leave form: a child's leave picked on a calendar or typed as begin and end
 * dates, the day-picker forms and their date rule, a teacher's own leave with her inquiry list,
 * and the older forms that hold AM and PM end times. Each submission ends with the form finishing
 * and a toast. The test then checks the saved ChildLeave or EmployeeLeaveRecord rows, or the
 * inquiry screens that list them. The pick helper drives a DatePickerDialog and then runs the main
 * looper so the form's callbacks land before the assertions.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** Leave on the days picked on the calendar: for a child, and for the teacher with her inquiry. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts as this teacher. The midnight-billing test then switches to another
        // account.
        Session.login("lilaoshi");
    }

    @Test
    public void aChildsLeaveIsSavedForEachPickedDay() throws Exception {
        ChildInfo child = new ChildInfo();
        child.setChild_id("c003");
        child.setChild_name("孙小刚");
        // The child reaches the form only through the "child" extra on the starting intent.
        Intent intent = new Intent(BaseApplication.getInstance(), ChildLeavelManagerMentActivity.class).putExtra("child", child);
        ChildLeavelManagerMentActivity activity = Robolectric.buildActivity(ChildLeavelManagerMentActivity.class, intent).setup().get();
        Calendar day = Calendar.getInstance();
        // Two days ahead, so the picked day is a future date on the calendar.
        day.add(Calendar.DATE, 2);
        ((CalendarPickerView) activity.findViewById(R.id.calendar_view)).selectDate(day.getTime());

        activity.findViewById(R.id.done_button).performClick();
        // Without a cause the form refuses with a toast and does not finish, which lets the same
        // activity be reused below.
        assertEquals("请输入请假理由", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_cause)).setText("去医院复查");
        activity.findViewById(R.id.done_button).performClick();
        assertTrue(Backends.await(activity::isFinishing));
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
        SqlConds conds = new SqlConds();
        conds.add("child_id", "c003");
        // The picked day becomes the row's bgdate, so exactly one ChildLeave row matches the child
        // and that day.
        conds.add("bgdate", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        BindList saved = Webservice.RetrieveBindList("ChildLeave", conds);
        assertEquals(1, saved.size());
        assertEquals("去医院复查", saved.get(0).get("cause"));
    }

    @Test
    public void aChildsLeaveSubmittedWithTheBeginAndEndDatesIsSavedForEachDay() throws Exception {
        ChildInfo child = new ChildInfo();
        child.setChild_id("c003");
        child.setChild_name("孙小刚");
        Intent intent = new Intent(BaseApplication.getInstance(), ChildLeavelManagerMentActivity.class).putExtra("child", child);
        ChildLeavelManagerMentActivity activity = Robolectric.buildActivity(ChildLeavelManagerMentActivity.class, intent).setup().get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        String begin = format.format(day.getTime());
        day.add(Calendar.DATE, 1);
        // End is one day after begin (day+3 and day+4), so the range covers two days and each gets
        // its own row.
        String end = format.format(day.getTime());
        // what the begin and end date pickers write
        ((TextView) activity.findViewById(R.id.tv_begindate)).setText(begin);
        ((TextView) activity.findViewById(R.id.tv_enddate)).setText(end);
        ((EditText) activity.findViewById(R.id.et_cause)).setText("回老家");
        // This button submits from the begin and end date fields, unlike done_button, which uses
        // the calendar selection.
        activity.findViewById(R.id.button).performClick();
        assertTrue(Backends.await(activity::isFinishing));
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
        for (String date : new String[]{begin, end}) {
            SqlConds conds = new SqlConds();
            conds.add("child_id", "c003");
            conds.add("bgdate", date);
            BindList saved = Webservice.RetrieveBindList("ChildLeave", conds);
            assertEquals(1, saved.size());
            assertEquals("回老家", saved.get(0).get("cause"));
        }
    }

    @Test
    public void onTheDayPickerFormsALeaveCannotEndBeforeItBegins() throws Exception {
        ChildInfo child = new ChildInfo();
        child.setChild_id("c003");
        child.setChild_name("孙小刚");
        // Both day-picker forms must apply the same date rules, so the same steps run against
        // each.
        for (Class<? extends Activity> type : Arrays.asList(ChoseLeval.class, ChoseLevalActivity.class)) {
            Intent intent = new Intent(BaseApplication.getInstance(), type).putExtra("child", child);
            Activity form = Robolectric.buildActivity(type, intent).setup().get();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, 2);
            // Picking a begin date also sets the end date to it and the day count to 1.
            pick(form, R.id.chose_begin_date, day);
            String begin = PointsTest.text(form, R.id.begindate);
            assertEquals(begin, PointsTest.text(form, R.id.lastdate));
            assertEquals("1", PointsTest.text(form, R.id.money_day));

            // An end date one day before the begin date is refused with a toast, and the end field
            // keeps the begin date.
            day.add(Calendar.DATE, -1);
            pick(form, R.id.chose_last_date, day);
            assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
            assertEquals(begin, PointsTest.text(form, R.id.lastdate));
        }
    }

    /**
     * Opens the picker by tapping the row, then sets the date on the newest dialog and confirms
     * it. Calendar.MONTH and DatePicker months both count from 0, so the month passes through
     * unchanged.
     */
    private static void pick(Activity form, int row, Calendar day) {
        form.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks posted by the confirm click; without this the
        // fields would still hold their old text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myLeaveIsSubmittedAndListedInMyInquiry() throws Exception {
        // The teacher's own leave for today, picked on the calendar.
        LeaveManageMentActivity form = Robolectric.buildActivity(LeaveManageMentActivity.class).setup().get();
        ((CalendarPickerView) form.findViewById(R.id.calendar_view)).selectDate(new Date());
        ((EditText) form.findViewById(R.id.et_cause)).setText("带班外出学习");
        form.findViewById(R.id.done_button).performClick();
        assertTrue(Backends.await(form::isFinishing));
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());

        QueryTeacherLeaveActivity inquiry = Robolectric.buildActivity(QueryTeacherLeaveActivity.class).setup().get();
        final ListView list = inquiry.findViewById(R.id.list_leave);
        final TextView todaysCause = inquiry.findViewById(R.id.tvvvv);
        // The inquiry loads its data in the background, so the test waits until today's cause
        // appears before it reads the list.
        assertTrue(Backends.await(() -> "带班外出学习".equals(todaysCause.getText().toString())));
        assertEquals(1, list.getAdapter().getCount());
        TextView days = list.getAdapter().getView(0, null, list).findViewById(R.id.leavedays);
        // A leave that begins and ends on one day counts as "1天".
        assertEquals("1天", days.getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.startdate)).getText().toString());
    }

    @Test
    public void aLeaveOnTheOlderFormIsSubmittedWhenTheKindergartenClosesBeforeNoon() throws Exception {
        // The closing time must be set before the form is built. With closing at 11:30, the form's
        // end time reads AM 11:00.
        BaseApplication.getInstance().setArriveTime("08:00");
        BaseApplication.getInstance().setLeaveTime("11:30");
        Intent intent = new Intent(BaseApplication.getInstance(), ChildLeaveActivity.class)
                .putExtra("child_id", "c001").putExtra("child_name", "刘小明");
        ChildLeaveActivity form = Robolectric.buildActivity(ChildLeaveActivity.class, intent).setup().get();
        assertEquals("AM 11:00", ((TextView) form.findViewById(R.id.tvEndTimes)).getText().toString());
        ((EditText) form.findViewById(R.id.reason)).setText("上午看牙");
        form.findViewById(R.id.leaveBtn).performClick();
        assertTrue(Backends.await(form::isFinishing));
        assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myInquiryListsALeaveBilledAtMidnightOnTheFirst() throws Exception {
        // Switches account, so emp_id comes from getUserId_2 of this login.
        Session.login("zhangyuanzhang");
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        BindItem leave = new BindItem();
        leave.put("emp_id", BaseApplication.getInstance().getUserId_2());
        // Billed at 00:00:00 on the first of the current month, the earliest moment of the month.
        // The inquiry must still list it, as exactly one row.
        leave.put("billdate", month + "-01 00:00:00");
        leave.put("bgdate", month + "-01");
        leave.put("enddate", month + "-01");
        leave.put("daynum", 1);
        leave.put("cause", "体检");
        leave.put("leavetype", "qj01");
        leave.setStatus(StatusType.New);
        Webservice.SaveData("EmployeeLeaveRecord", leave);

        QueryTeacherLeaveActivity inquiry = Robolectric.buildActivity(QueryTeacherLeaveActivity.class).setup().get();
        final ListView list = inquiry.findViewById(R.id.list_leave);
        assertTrue(Backends.await(() -> list.getAdapter().getCount() == 1));
    }

    @Test
    public void myLeaveFromTheBeginAndEndDatesIsSubmitted() throws Exception {
        // No dates are touched, so the saved begin date must default to today.
        LeaveManageMentActivity form = Robolectric.buildActivity(LeaveManageMentActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_cause)).setText("参加区里的教研活动");
        form.findViewById(R.id.button).performClick();
        assertTrue(Backends.await(form::isFinishing));
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
        SqlConds conds = new SqlConds();
        conds.add("cause", "参加区里的教研活动");
        BindList saved = Webservice.RetrieveBindList("EmployeeLeaveRecord", conds);
        // Only the first matching row is checked, for a begin date of today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), saved.get(0).get("bgdate"));
    }

    @Test
    public void myLeaveOnTheOlderFormEndsBeforeNoonWhenTheKindergartenClosesThen() throws Exception {
        BaseApplication.getInstance().setArriveTime("08:00");
        BaseApplication.getInstance().setLeaveTime("11:30");
        // Same closing times as the child form, and the teacher's older form shows the same AM
        // 11:00 end.
        LeaveActivity form = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        assertEquals("AM 11:00", ((TextView) form.findViewById(R.id.tvEndTimes)).getText().toString());
    }

    @Test
    public void aLeaveOnTheOlderFormIsListedByTheLeaveInquiry() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), ChildLeaveActivity.class)
                .putExtra("child_id", "c001").putExtra("child_name", "刘小明");
        ChildLeaveActivity form = Robolectric.buildActivity(ChildLeaveActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.reason)).setText("去外婆家");
        form.findViewById(R.id.leaveBtn).performClick();
        assertTrue(Backends.await(form::isFinishing));
        assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());

        AttendanceFindleaveActivity inquiry = Robolectric.buildActivity(AttendanceFindleaveActivity.class).setup().get();
        // Teach.rows gathers each row's reason text, so the check is that the new cause appears
        // somewhere in the inquiry list.
        assertTrue(Teach.rows((ListView) inquiry.findViewById(R.id.lvfindleave), R.id.reason).contains("去外婆家"));
    }
}
