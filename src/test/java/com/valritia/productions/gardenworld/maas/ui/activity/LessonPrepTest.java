/*
 * Follows lesson preparation from the course menu down to playback. Each screen is built from the
 * intent its predecessor started: course grid, then categories, then the lesson list, then
 * episodes. Along the way it checks the names each level lists. It also checks that the
 * lesson-list search filters rows, that one lesson row starts the player while another opens its
 * episode list, and which file each play intent carries. A second test follows the older path from
 * a category grid to a lesson list whose rows play directly.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Lesson preparation: courses, their categories, the lessons of a category and a lesson's episodes. */
@RunWith(RobolectricTestRunner.class)
public class LessonPrepTest {

    @Test
    public void theTeacherWalksFromACourseToALessonsEpisodesAndPlaysOne() throws Exception {
        Session.login("lilaoshi");
        CoursemanageActivity menu = Robolectric.buildActivity(CoursemanageActivity.class).setup().get();
        ((View) menu.findViewById(R.id.five).getParent()).performClick();
        // Each next screen is built from the intent the previous one started, so the extras travel
        // just as they would at run time.
        LessonPreManagerActivity courses = Robolectric.buildActivity(LessonPreManagerActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) courses.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("语言", "艺术"), rows(grid, R.id.tv_name));
        grid.performItemClick(null, 0, 0);
        LessonPreManagerCateActivity cates = Robolectric.buildActivity(LessonPreManagerCateActivity.class, shadowOf(courses).getNextStartedActivity()).setup().get();
        grid = (GridView) cates.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("儿歌", "故事"), rows(grid, R.id.tv_name));
        grid.performItemClick(null, 0, 0);
        LessonPreManagerCateListActivity lessons = Robolectric.buildActivity(LessonPreManagerCateListActivity.class, shadowOf(cates).getNextStartedActivity()).setup().get();
        ListView list = (ListView) lessons.findViewById(R.id.listview);
        assertEquals(Arrays.asList("小星星", "两只老虎"), rows(list, R.id.tv_name));
        ((EditText) lessons.findViewById(R.id.sourch)).setText("老虎");
        assertEquals(Arrays.asList("两只老虎"), rows(list, R.id.tv_name));
        // With the filter on, row 0 is 两只老虎. Its tap starts the player directly, while the same
        // tap on 小星星 below opens the episode screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll).performClick();
        // The start happens after a background step, so the test waits for the intent before
        // taking it.
        assertTrue(Backends.await(() -> shadowOf(lessons).peekNextStartedActivity() != null));
        Intent play = shadowOf(lessons).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("lesson/lm02.mp4", play.getDataString());

        ((EditText) lessons.findViewById(R.id.sourch)).setText("");
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll).performClick();
        assertTrue(Backends.await(() -> shadowOf(lessons).peekNextStartedActivity() != null));
        LessonPreManagerCateDetailsActivity episodes = Robolectric.buildActivity(LessonPreManagerCateDetailsActivity.class,
                shadowOf(lessons).getNextStartedActivity()).setup().get();
        assertEquals("共2集", ((TextView) episodes.findViewById(R.id.tv_one)).getText().toString());
        assertEquals("小星星", ((TextView) episodes.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView items = (RecyclerView) episodes.findViewById(R.id.recycleview);
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition would return null.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        // Position 1 is the second of the two episodes counted above.
        View second = items.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("第二集 表演", ((TextView) second.findViewById(R.id.name)).getText().toString());
        second.performClick();
        assertEquals("lesson/lr02.mp4", shadowOf(episodes).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOlderCategoryGridOpensALessonListWhoseRowsPlay() throws Exception {
        Session.login("lilaoshi");
        // The older grid is opened with course id "lc01".
        FindTranslationaActivity cates = Robolectric.buildActivity(FindTranslationaActivity.class, new Intent().putExtra("id", "lc01")).setup().get();
        GridView grid = (GridView) cates.findViewById(R.id.gridview);
        // The position is looked up by name, so the tap hits the story category whatever order the
        // grid uses.
        int story = rows(grid, R.id.tv_name).indexOf("故事");
        grid.performItemClick(null, story, story);
        CourseListActivity lessons = Robolectric.buildActivity(CourseListActivity.class, shadowOf(cates).getNextStartedActivity()).setup().get();
        ListView list = (ListView) lessons.findViewById(R.id.listview);
        assertEquals(Arrays.asList("龟兔赛跑"), rows(list, R.id.tv_name));
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll).performClick();
        assertEquals("lesson/lm03.mp4", shadowOf(lessons).getNextStartedActivity().getDataString());
    }
}
