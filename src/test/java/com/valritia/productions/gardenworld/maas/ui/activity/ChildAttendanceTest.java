/*
 * Tests a teacher's attendance screens: the daily sign-in list for a time slot, one child's day of
 * punches, the day summary per slot, the class month and the roll call. Each test sets the class
 * with useClass, and arrange sets today's sign-in through webservice requests, so the screens load
 * known data. Results are read through the adapters and, where a click writes, through Webservice
 * reads of the stored rows. Today's date is computed at run time, so today's rows are rewritten on
 * every run rather than fixed in the data.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.ui.adapter.AttendanceDailyAdapter;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** A class's daily attendance, the day's detail of one child, the class month and the roll call. */
@RunWith(RobolectricTestRunner.class)
public class ChildAttendanceTest {

    /**
     * The date has the form yyyy-MM-dd, which matches both the attendance ids built in arrange and
     * the date prefix of arrivedTime.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    private static void useClass(String gcId, String name) {
        // Replaces the application's current class, which the screens read when they load.
        BaseApplication.getInstance().setGradeClass(new GradeClassItem(gcId, name, "班主任"));
    }

    /** Signs a child in (420) or takes the sign-in back (426) at the first time of today. */
    private void arrange(String childId, boolean signed) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", 1);
        params.put("child_id", childId);
        // The record id joins the child and the day with "@", the same form the roll-call test
        // looks up.
        params.put("id", childId + "@" + today);
        Webservice.request(signed ? "420" : "426", params);
    }

    private static AttendanceDailyAdapter dailyList(AttendanceDailyActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.listView);
        // The list carries a header, so its adapter is a HeaderViewListAdapter. Unwrapping it
        // reaches the AttendanceDailyAdapter and its bind list.
        final AttendanceDailyAdapter adapter = (AttendanceDailyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for the class's two children; the result is not asserted, so a slow load shows up
        // as a later failure.
        Backends.await(() -> adapter.getCount() == 2);
        return adapter;
    }

    private static TextView rowText(AttendanceDailyAdapter adapter, int position, int id) {
        // With no convertView and no parent, each call builds a fresh row from the adapter's
        // current data, so a row read after a change shows the new state.
        return adapter.getView(position, null, null).findViewById(id);
    }

    private AttendanceDailyActivity startDaily() {
        Intent intent = new Intent(BaseApplication.getInstance(), AttendanceDailyActivity.class);
        intent.putExtra("title", "早上入园");
        intent.putExtra("timeslot", 1);
        intent.putExtra("date", today);
        return Robolectric.buildActivity(AttendanceDailyActivity.class, intent).setup().get();
    }

    @Test
    public void signingAChildInByHandShowsTheTimeAndCountsForTheDay() throws Exception {
        useClass("gc01", "小一班");
        // Taking the sign-in back first means c001 starts unsigned, whatever earlier runs stored
        // for today.
        arrange("c001", false);
        final AttendanceDailyAdapter adapter = dailyList(startDaily());
        assertEquals("刘小明", rowText(adapter, 0, R.id.tvName).getText().toString());
        assertEquals("最近打卡时间：--:--:--", rowText(adapter, 0, R.id.tvDate).getText().toString());

        adapter.getView(0, null, null).findViewById(R.id.ivWork).performClick();
        // The confirmation lives in MessageDialog's static dialogDel, which is only reachable here
        // after the ivWork click has opened it.
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        // String.valueOf turns a still-null arrivedTime into "null", so the wait keeps polling
        // instead of throwing.
        assertTrue(Backends.await(() -> String.valueOf(adapter.getBindList().getJSONObject(0).getString("arrivedTime")).startsWith(today)));
        // arrivedTime has the form yyyy-MM-dd HH:mm:ss; skipping the 10 date characters and the
        // space leaves HH:mm:ss, which is the time the row shows.
        String time = adapter.getBindList().getJSONObject(0).getString("arrivedTime").substring(11);
        assertEquals("最近打卡时间：" + time, rowText(adapter, 0, R.id.tvDate).getText().toString());

        Intent intent = new Intent(BaseApplication.getInstance(), AttDayChildActivity.class).putExtra("data", "data");
        AttDayChildActivity day = Robolectric.buildActivity(AttDayChildActivity.class, intent).setup().get();
        final TextView morning = day.findViewById(R.id.tvma);
        // One of the class's two children is signed in for the morning slot, so it reads "1/2".
        assertTrue(Backends.await(() -> "1/2".equals(morning.getText().toString())));
    }

    @Test
    public void cancellingASignInMarksTheChildAsNotSigned() throws Exception {
        useClass("gc02", "中一班");
        arrange("c003", true);
        final AttendanceDailyAdapter adapter = dailyList(startDaily());
        assertNotEquals("最近打卡时间：--:--:--", rowText(adapter, 0, R.id.tvDate).getText().toString());

        adapter.getView(0, null, null).findViewById(R.id.ivWork).performClick();
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        // After the cancellation the bind list entry reads "1", the row shows no time, and the
        // stored record no longer holds an arrival time.
        assertTrue(Backends.await(() -> "1".equals(adapter.getBindList().getJSONObject(0).getString("arrivedTime"))));
        assertEquals("最近打卡时间：--:--:--", rowText(adapter, 0, R.id.tvDate).getText().toString());
        SqlConds conds = new SqlConds();
        conds.add("id", "c003@" + today);
        assertEquals(null, Webservice.RetrieveBindItem("Attendance", null, conds).get("arrivedTime"));
    }

    @Test
    public void theDayShowsEachTimesCountAndOpensItsList() throws Exception {
        useClass("gc01", "小一班");
        Intent intent = new Intent(BaseApplication.getInstance(), AttDayChildActivity.class).putExtra("data", "2025-05-06");
        AttDayChildActivity day = Robolectric.buildActivity(AttDayChildActivity.class, intent).setup().get();
        final TextView evening = day.findViewById(R.id.tval);
        // Each slot shows signed-in children over the class size for the fixed day; all four
        // counts are filled in from one load, so only the first one is awaited.
        assertTrue(Backends.await(() -> "1/2".equals(evening.getText().toString())));
        assertEquals("2/2", ((TextView) day.findViewById(R.id.tvma)).getText().toString());
        assertEquals("2/2", ((TextView) day.findViewById(R.id.tvml)).getText().toString());
        assertEquals("1/2", ((TextView) day.findViewById(R.id.tvaa)).getText().toString());

        // layml opens the daily list for slot 2 of the same day.
        day.findViewById(R.id.layml).performClick();
        Intent list = shadowOf(day).getNextStartedActivity();
        assertEquals(AttendanceDailyActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("timeslot", 0));
        assertEquals("2025-05-06", list.getStringExtra("date"));
    }

    @Test
    public void aChildsDayShowsTheMachinePunchesAndStepsToTheNextChild() throws Exception {
        useClass("gc01", "小一班");
        JSONArray children = new JSONArray();
        children.add(com.alibaba.fastjson.JSON.parseObject("{\"OWNER\":\"c001\",\"child_name\":\"刘小明\"}"));
        children.add(com.alibaba.fastjson.JSON.parseObject("{\"OWNER\":\"c002\",\"child_name\":\"赵小红\"}"));
        Intent intent = new Intent(BaseApplication.getInstance(), TeacherDailyActivity.class)
                .putExtra("JSONObject", "c001").putExtra("date", "2025-05-06")
                .putExtra("jsonArray", children.toString()).putExtra("position", 0);
        TeacherDailyActivity activity = Robolectric.buildActivity(TeacherDailyActivity.class, intent).setup().get();
        final TextView arrive = activity.findViewById(R.id.tv_arrive_);
        assertTrue(Backends.await(() -> "打卡时间：2025-05-06 07:52:10".equals(arrive.getText().toString())));
        assertEquals("打卡时间：2025-05-06 16:45:12", ((TextView) activity.findViewById(R.id.tv_affleave_)).getText().toString());
        assertEquals("刘小明", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        // right_btn moves to the next child, changing the title at once while that child's punches
        // load asynchronously.
        activity.findViewById(R.id.right_btn).performClick();
        assertEquals("赵小红", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(Backends.await(() -> "打卡时间：2025-05-06 08:05:31".equals(arrive.getText().toString())));
        // The second child has no afternoon arrival punch, so that section is hidden, while the
        // leave punch shows.
        assertEquals(View.GONE, activity.findViewById(R.id.affarrive).getVisibility());
        assertEquals("打卡时间：2025-05-06 11:32:48", ((TextView) activity.findViewById(R.id.tv_leave_)).getText().toString());
    }

    @Test
    public void theDayOfTheOnlyChildOfAClassOpensAndStepsToItself() throws Exception {
        useClass("gc01", "小一班");
        Intent intent = new Intent(BaseApplication.getInstance(), TeacherDailyActivity.class)
                .putExtra("JSONObject", "c001").putExtra("date", "2025-05-06")
                .putExtra("jsonArray", "[{\"OWNER\":\"c001\",\"child_name\":\"刘小明\"}]").putExtra("position", 0);
        TeacherDailyActivity activity = Robolectric.buildActivity(TeacherDailyActivity.class, intent).setup().get();
        // Each step loads the day; its reply is awaited so that none lands in a later test.
        assertTrue(Backends.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        activity.findViewById(R.id.left_btn).performClick();
        assertTrue(Backends.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        activity.findViewById(R.id.right_btn).performClick();
        assertTrue(Backends.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("刘小明", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // With one child the step wraps around to the same child, so the button shows the name of
        // the child already open.
        assertEquals("刘小明", ((TextView) activity.findViewById(R.id.right_btn)).getText().toString());
    }

    @Test
    public void theClassMonthShowsTodaysArrivals() throws Exception {
        useClass("gc02", "中一班");
        arrange("c003", true);
        arrange("c004", false);
        MonthAttendanceActivity month = Robolectric.buildActivity(MonthAttendanceActivity.class).setup().get();
        final ListView list = month.findViewById(R.id.list_month_atten);
        // Waits for the month list to fill, then scans every row for today's date, because the
        // row's position depends on the month.
        assertTrue(Backends.await(() -> list.getAdapter().getCount() > 0));
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (today.equals(((TextView) view.findViewById(R.id.date)).getText().toString())) {
                row = i;
                // With c003 signed in and c004 not, today's row counts one absent and one arrived.
                assertEquals("未到1，已到1人", ((TextView) view.findViewById(R.id.rate)).getText().toString());
            }
        }
        // Fails if no row carries today's date.
        assertTrue(row >= 0);
    }

    @Test
    public void theRollCallMarksATappedChildPresent() throws Exception {
        useClass("gc01", "小一班");
        InputAttendanceActivity activity = Robolectric.buildActivity(InputAttendanceActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.mir_recycle);
        assertTrue(Backends.await(() -> list.getAdapter().getItemCount() == 2));
        // A fresh holder is created and bound for position 1 so the row can be read without
        // waiting for layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("赵小红", ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        // The check text is empty while the child is absent.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.img_check)).getText().toString());

        // Tapping the sex view marks the child present. The wait rebinds a new holder on each
        // poll, because the holder bound above does not refresh.
        holder.itemView.findViewById(R.id.sex).performClick();
        assertTrue(Backends.await(() -> {
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
            list.getAdapter().bindViewHolder(h, 1);
            return "入".equals(((TextView) h.itemView.findViewById(R.id.img_check)).getText().toString());
        }));
        SqlConds conds = new SqlConds();
        conds.add("childId", "c002");
        conds.add("attDate", today);
        // The stored roll-call row for c002 today must carry attStatus "1".
        assertEquals("1", Webservice.RetrieveBindItem("DocAttendanceChild", null, conds).get("attStatus"));
    }
}
