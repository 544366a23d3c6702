/*
 * Covers the older lesson plan. The select screen gets the plan's date, half-day tag and highest
 * order number as extras. Picked courses are saved to DocCourseplan, numbered on from that order
 * number, and the screen finishes with RESULT_OK. The first test reads the saved rows back in
 * order. The second starts from the day's plan screen and hands the select screen's result back to
 * it, then checks that the plan lists the added courses.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The older lesson plan: courses picked from the course library join a half day's plan and show on that day. */
@RunWith(RobolectricTestRunner.class)
public class LessonSelectTest {

    @Test
    public void pickedCoursesJoinThePlanNumberedAfterItsLessons() throws Exception {
        Session.login("lilaoshi");
        // maxorderno "2" means the plan already holds lessons up to 2, so picks are numbered 3 and
        // 4.
        Intent intent = new Intent().putExtra("date", "2024-03-06").putExtra("tag", "1").putExtra("maxorderno", "2");
        LessonSelectActivity select = Robolectric.buildActivity(LessonSelectActivity.class, intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.lsMain);
        List<String> courses = rows(list, R.id.tvCoursename);
        int first = courses.indexOf("儿歌欣赏");
        int second = courses.indexOf("认识数字");
        list.performItemClick(null, first, first);
        list.performItemClick(null, second, second);
        // Three taps on the same course still leave exactly one plan row for it, not three.
        list.performItemClick(null, second, second);
        list.performItemClick(null, second, second);
        select.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(select::isFinishing));
        assertTrue(toast("添加成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        SqlConds conds = new SqlConds();
        conds.add("gc_id", "gc01");
        conds.add("tag", 1);
        SqlSorts sorts = new SqlSorts();
        sorts.addAsc("orderno");
        // Sorted by orderno ascending, so the rows come back in the order they were numbered.
        BindList plan = Webservice.RetrieveQueryData("DocCourseplan", null, 1, 0, conds, sorts).PAGE_CONTENT;
        assertEquals(2, plan.size());
        assertEquals("儿歌欣赏", plan.get(0).get("name"));
        // 3 is maxorderno 2 plus one. The next pick gets 4.
        assertEquals(3, plan.get(0).get("orderno"));
        assertEquals("认识数字", plan.get(1).get("name"));
        assertEquals(4, plan.get(1).get("orderno"));
    }

    @Test
    public void coursesAddedForADayAreListedOnThatDaysPlan() throws Exception {
        Session.login("lilaoshi");
        LessonActivity plan = Robolectric.buildActivity(LessonActivity.class).setup().get();
        plan.findViewById(R.id.btnOk).performClick();
        Intent add = shadowOf(plan).getNextStartedActivity();
        LessonSelectActivity select = Robolectric.buildActivity(LessonSelectActivity.class, add).setup().get();
        ListView list = (ListView) select.findViewById(R.id.lsMain);
        List<String> courses = rows(list, R.id.tvCoursename);
        // Only the position identifies the course here, since the id passed is 0.
        list.performItemClick(null, courses.indexOf("儿歌欣赏"), 0);
        list.performItemClick(null, courses.indexOf("认识数字"), 0);
        select.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(select::isFinishing));

        // The plan only lists the new courses after it receives the select screen's result.
        shadowOf(plan).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("儿歌欣赏", "认识数字"), rows((ListView) plan.findViewById(R.id.lvCourse), R.id.tvCoursename));
    }
}
