/*
 * Robolectric tests for a teacher's own attendance screens. A helper writes one attendance day row
 * and one check-in punch for the logged-in teacher directly to the backend. The tests then check
 * that the month view opens with the kindergarten's attendance mode and shows that day's morning
 * time. They also check that the day view lists the punch. Both tests date their records with
 * today, computed when the test instance is created.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A teacher's own attendance: the month by the kindergarten's mode and the punches of a day. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAttendanceTest {

    /**
     * Uses yyyy-MM-dd, so substring(8) further down leaves only the two-digit day of the month.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** What the attendance machine keeps: a day's row and a punch of the logged-in teacher. */
    private void punch(String id, int slot, String field, String time) throws Exception {
        // The day row's id joins the teacher id e001 and the date. It is saved with Modify status,
        // while the punch is saved as New.
        BindItem day = new BindItem();
        day.put("id", "e001@" + today);
        day.put("OWNER", "e001");
        day.put("type", "1");
        day.put("recDate", today);
        day.put("recTime", today);
        // The field name chooses which slot of the day row gets the time, for example arrivedTime
        // for the morning sign-in.
        day.put(field, today + " " + time);
        day.setStatus(StatusType.Modify);
        Webservice.SaveData("Attendance", day);
        BindItem punch = new BindItem();
        punch.put("id", id);
        punch.put("onwer", "e001");
        punch.put("attype", slot);
        punch.put("checkinTime", today + " " + time);
        punch.put("imageName", "");
        punch.setStatus(StatusType.New);
        Webservice.SaveData("CheckinRecord", punch);
    }

    @Test
    public void theMonthOpensInTheKindergartensModeAndListsMyDays() throws Exception {
        // Slot 1 with arrivedTime is expected to show up as the morning sign-in on the month view.
        punch("t-month", 1, "arrivedTime", "07:46:00");
        PersonAttActivity home = Robolectric.buildActivity(PersonAttActivity.class).setup().get();
        final android.view.View monthRow = (android.view.View) home.findViewById(R.id.imgAtmonth).getParent();
        // The click is repeated inside the awaited condition in case an early click starts
        // nothing. peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can
        // take it right after.
        assertTrue(Backends.await(() -> {
            monthRow.performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        }));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AttendanceMonthActivity.class.getName(), intent.getComponent().getClassName());
        // attmode "1" is the mode the home screen passes on. The month screen is built from this
        // very intent.
        assertEquals("1", intent.getStringExtra("attmode"));

        AttendanceMonthActivity month = Robolectric.buildActivity(AttendanceMonthActivity.class, intent).setup().get();
        final ListView list = month.findViewById(R.id.lvMain);
        assertTrue(Backends.await(() -> list.getAdapter().getCount() == 1));
        TextView morning = list.getAdapter().getView(0, null, list).findViewById(R.id.tv01);
        // The stored time 07:46:00 is shown without seconds, under the slot's label, on a second
        // line.
        assertEquals("早上签到\n07:46", morning.getText().toString());
        assertEquals(today.substring(8) + "日", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void theDayListsMyPunches() throws Exception {
        // Slot 4 stores afternoonlevetime. The day list is then expected to show the punch's full
        // date and time, seconds included.
        punch("t-day", 4, "afternoonlevetime", "17:08:30");
        TeacherDayattendanceActivity day = Robolectric.buildActivity(TeacherDayattendanceActivity.class).setup().get();
        final ListView list = day.findViewById(R.id.listview);
        // At least one row is awaited, not exactly one, because other punches of the same day can
        // be listed too. The loop then looks for this punch among all rows.
        assertTrue(Backends.await(() -> list.getAdapter().getCount() >= 1));
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView time = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_record);
            found |= (today + " 17:08:30").equals(time.getText().toString());
        }
        assertTrue(found);
    }
}
