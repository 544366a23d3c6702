/*
 * Checks the class's weekly course plan. week() builds CourseArrangementActivity and waits for its
 * seven day rows. plan() opens a day's AddCourseActivity through one of the row's buttons, edits
 * and saves it, and hands the result back to the week. lessons() reads a day's nested lesson list
 * as "number name" strings. Every reload goes through reload(), which registers a data-set
 * observer on the days adapter before acting and waits until the observer fires.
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
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The week's course arrangement of the class: days are planned, edited and paged week by week. */
@RunWith(RobolectricTestRunner.class)
public class CourseArrangementTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** The lessons the day's row shows: number and name, e.g. "1 儿歌欣赏". */
    private static List<String> lessons(ListView days, int day) throws Exception {
        // Each day row holds its own ListView of lessons, so a new row view is built for the day
        // and its inner list is read.
        ListView inner = (ListView) days.getAdapter().getView(day, null, days).findViewById(R.id.listview);
        List<String> names = rows(inner, R.id.name);
        List<String> numbers = rows(inner, R.id.number);
        // Numbers and names are joined by position, so both lists must be the same length. For
        // example, numbers [1, 3] and names [儿歌欣赏, 手工折纸] give [1 儿歌欣赏, 3 手工折纸].
        for (int i = 0; i < names.size(); i++) {
            names.set(i, numbers.get(i) + " " + names.get(i));
        }
        return names;
    }

    /**
     * Opens the day's lessons through its button, deletes a row (unless -1), fills the rows (null
     * leaves a row as it is, rows are added as needed) and saves.
     */
    private static void plan(CourseArrangementActivity week, int day, int button, int delete, String... names) throws Exception {
        ListView days = (ListView) week.findViewById(R.id.cou_lv);
        days.getAdapter().getView(day, null, days).findViewById(button).performClick();
        Intent intent = shadowOf(week).getNextStartedActivity();
        AddCourseActivity add = Robolectric.buildActivity(AddCourseActivity.class, Teach.sent(intent)).setup().get();
        LinearLayout rows = (LinearLayout) add.findViewById(R.id.ll_addcourse);
        // Each course row sits at child index row * 2 of ll_addcourse. Inside it, child 1 is the
        // name field and child 2 is the delete control.
        if (delete >= 0) {
            ((LinearLayout) rows.getChildAt(delete * 2)).getChildAt(2).performClick();
        }
        // Each add click appends one row, which counts as two children. The loop runs until there
        // are as many rows as names; with three names and one row, it clicks twice.
        while (rows.getChildCount() / 2 < names.length) {
            add.findViewById(R.id.tv_addcontent).performClick();
        }
        for (int i = 0; i < names.length; i++) {
            // A null name leaves that row's text as it is. The first test uses this to leave
            // lesson 2 empty; the second uses it to keep the row that remains after the delete.
            if (names[i] != null) {
                ((EditText) ((LinearLayout) rows.getChildAt(i * 2)).getChildAt(1)).setText(names[i]);
            }
        }
        add.findViewById(R.id.btnOk).performClick();
        // The save finishes later, so the screen must be finishing, with the saved toast shown,
        // before its result is handed to the week.
        assertTrue(Backends.await(add::isFinishing));
        assertTrue(toast("保存成功"));
        // The add screen's own result intent is passed back inside reload, so the observer is in
        // place before the week starts reloading.
        reload(days, () -> shadowOf(week).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent()));
    }

    /**
     * Does what reloads the week and waits, doing nothing heavy, until the days change: loopj holds
     * its callback only weakly, so a garbage collection before the answer is handled would lose it.
     */
    private static void reload(ListView days, Runnable action) throws Exception {
        // A one-element array lets the observer set the flag, because a captured local must be
        // effectively final.
        final boolean[] reloaded = {false};
        days.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // The action runs only after the observer is registered, so a change it causes at once is
        // not missed.
        action.run();
        assertTrue(Backends.await(() -> reloaded[0]));
    }

    /** Opens the week, waiting for its days (see reload) before the screen is shown. */
    private static CourseArrangementActivity week() throws Exception {
        // Only create runs at first. The rest of the lifecycle runs after the adapter exists and
        // holds 7 rows.
        ActivityController<CourseArrangementActivity> screen = Robolectric.buildActivity(CourseArrangementActivity.class).create();
        ListView days = (ListView) screen.get().findViewById(R.id.cou_lv);
        assertTrue(Backends.await(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7));
        return screen.start().resume().visible().get();
    }

    @Test
    public void aPlannedDayShowsItsLessonsAndAnEditReplacesThem() throws Exception {
        CourseArrangementActivity week = week();
        ListView days = (ListView) week.findViewById(R.id.cou_lv);
        assertEquals(7, rows(days, R.id.tv_date_cour).size());
        // The first day row must end with this week's Monday in parentheses.
        assertTrue(rows(days, R.id.tv_date_cour).get(0).endsWith("(" + DateFormatUtil.getMonday() + ")"));

        // Day 2 is planned through its btn with no delete and three rows, the middle one left
        // empty. The lessons come back numbered 1 and 3, so the empty row is not saved but its
        // number is skipped.
        plan(week, 2, R.id.btn, -1, "儿歌欣赏", null, "手工折纸");
        assertTrue(Backends.await(() -> lessons(days, 2).equals(Arrays.asList("1 儿歌欣赏", "3 手工折纸"))));
        // Once the day has lessons its btn is gone, so the next edit goes through tv_bg_cour.
        assertEquals(View.GONE, days.getAdapter().getView(2, null, days).findViewById(R.id.btn).getVisibility());

        // Deletes row 0 (儿歌欣赏), keeps the next row and writes 剪纸 into the second. The lessons come
        // back renumbered 1 and 2.
        plan(week, 2, R.id.tv_bg_cour, 0, null, "剪纸");
        assertTrue(Backends.await(() -> lessons(days, 2).equals(Arrays.asList("1 手工折纸", "2 剪纸"))));
    }

    @Test
    public void aLessonNameWithAQuoteIsShownAsTyped() throws Exception {
        CourseArrangementActivity week = week();
        ListView days = (ListView) week.findViewById(R.id.cou_lv);
        plan(week, 3, R.id.btn, -1, "认识\"圆形\"");
        // The quotes in the name must come back as typed, both in the saved day and on the screen.
        assertTrue(Backends.await(() -> lessons(days, 3).equals(Arrays.asList("1 认识\"圆形\""))));
    }

    @Test
    public void nextWeekStepsOneWeekPerClick() throws Exception {
        CourseArrangementActivity week = week();
        ListView days = (ListView) week.findViewById(R.id.cou_lv);
        // The next week starts the day after this week's Sunday. After the second click the first
        // day is seven days later still, counted one day at a time.
        String next = DateFormatUtil.getSpecifiedDayAfter(DateFormatUtil.getSunday());
        reload(days, () -> week.findViewById(R.id.btnOk).performClick());
        assertTrue(rows(days, R.id.tv_date_cour).get(0).endsWith("(" + next + ")"));
        String after = next;
        for (int i = 0; i < 7; i++) {
            after = DateFormatUtil.getSpecifiedDayAfter(after);
        }
        reload(days, () -> week.findViewById(R.id.btnOk).performClick());
        assertTrue(rows(days, R.id.tv_date_cour).get(0).endsWith("(" + after + ")"));
    }

    @Test
    public void aDayWithoutAnyLessonNameIsNotSaved() throws Exception {
        // The add screen is built on its own, with only the day and weekday extras.
        Intent intent = new Intent().putExtra("day", DateFormatUtil.getMonday()).putExtra("week", "星期一");
        AddCourseActivity add = Robolectric.buildActivity(AddCourseActivity.class, Teach.sent(intent)).setup().get();
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("请至少填写一节课"));
        // After the refusal the screen stays open.
        assertFalse(add.isFinishing());
    }
}
