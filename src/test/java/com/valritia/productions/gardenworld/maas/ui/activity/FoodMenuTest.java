/*
 * Drives the day-menu screen under Robolectric with a signed-in session, using small static
 * helpers that the tests chain together. opened builds the screen and waits for today's date and
 * the first view-count text. pick taps the middle day to open the popup date picker and confirms a
 * date. meal waits until a meal grid holds exactly the expected dishes plus its trailing add cell,
 * then reads the names. cell clicks a child view of one grid cell. The tests then check labels,
 * started intents, toasts, dialogs and the rows stored for a day.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.FoodDeatailAddTest.day;
import static com.valritia.productions.gardenworld.maas.ui.activity.FoodDeatailAddTest.dishes;
import static com.valritia.productions.gardenworld.maas.ui.activity.FoodDeatailAddTest.tick;
import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.delivered;
import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The day menu that publishes dishes chosen from the library, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodMenuTest {

    /**
     * Runs before every test, so each screen below is built with this account already signed in.
     */
    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** The day menu once it shows today's dishes. */
    static <T extends Activity> T opened(Class<T> screen) throws Exception {
        // setup() runs the create, start and resume steps, so the view tree exists before any
        // findViewById.
        T menu = Robolectric.buildActivity(screen).setup().get();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(menu, R.id.tvtd));
        // The counter text gains its prefix only once the first day's answer is shown, so waiting
        // here keeps the initial load for today from racing the picks that follow.
        assertTrue(Backends.await(() -> text(menu, R.id.PV).startsWith("浏览")));
        return menu;
    }

    /**
     * Casts to TextView, so an id whose view is of another type throws ClassCastException rather
     * than failing an assertion.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the day in the date window that a tap on the day in the middle opens. */
    static void pick(Activity menu, int year, int month, int day) {
        // The tap on the middle day opens a PopupWindow, which the application shadow reports as
        // the latest one shown.
        menu.findViewById(R.id.rlayCenter).performClick();
        PopupWindow window = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        ((DatePicker) window.getContentView().findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        // The date was set with month - 1 because DatePicker counts months from 0, so pick(menu,
        // 2025, 6, 2) selects June 2, and the confirm button applies it.
        window.getContentView().findViewById(R.id.btnDateConfirm).performClick();
    }

    /** The dish names of a meal's grid (without its add cell) once it shows that many. */
    static List<String> meal(Activity menu, int grid, int count) throws Exception {
        GridView view = (GridView) menu.findViewById(grid);
        // Waiting for an exact count of count + 1 cells, not a minimum, keeps a stale answer for
        // another day from passing; for example, meal(menu, grid, 3) waits for 4 cells.
        assertTrue(Backends.await(() -> view.getAdapter().getCount() == count + 1));
        List<String> out = new ArrayList<String>();
        // The loop runs to count inclusive so the add cell is read too, and the line below removes
        // it and checks its label, which fails if it is missing or not last.
        for (int i = 0; i <= count; i++) {
            out.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.tvFood)).getText().toString());
        }
        assertEquals("添加食物吧", out.remove(count));
        return out;
    }

    static void cell(Activity menu, int grid, int position, int view) {
        GridView g = (GridView) menu.findViewById(grid);
        // getView with a null convertView inflates a fresh cell bound to that position, so the
        // click reaches whatever listener the adapter set on that child.
        g.getAdapter().getView(position, null, g).findViewById(view).performClick();
    }

    @Test
    public void aPickedDayShowsItsDishesByMealAndTheArrowsMoveADay() throws Exception {
        ChooseRecipesActivity menu = opened(ChooseRecipesActivity.class);
        assertEquals("选菜发布食谱", text(menu, R.id.tvTitle));
        // Picking June 2 shows the full date in the middle and the previous day, June 1, in short
        // form on the left.
        pick(menu, 2025, 6, 2);
        assertEquals("2025-06-02", text(menu, R.id.tvtd));
        assertEquals("06-01", text(menu, R.id.tvyd));
        assertEquals(Arrays.asList("小米粥", "鲜肉包子"), meal(menu, R.id.gvBrackfast, 2));
        assertEquals(Arrays.asList("香蕉"), meal(menu, R.id.gvBrackfastadd, 1));
        assertEquals(Arrays.asList("米饭", "红烧鸡腿", "蒜蓉西兰花"), meal(menu, R.id.gvLunch, 3));
        assertEquals(Arrays.asList("南瓜小饼"), meal(menu, R.id.gvLunchadd, 1));
        assertEquals(Arrays.asList("番茄鸡蛋面", "紫菜蛋花汤"), meal(menu, R.id.gvSuper, 2));
        assertEquals("浏览12次", text(menu, R.id.PV));

        // The right arrow moves one day forward, to June 3, which has a different lunch.
        menu.findViewById(R.id.layRight).performClick();
        assertEquals("2025-06-03", text(menu, R.id.tvtd));
        assertEquals(Arrays.asList("米饭", "清蒸鱼块"), meal(menu, R.id.gvLunch, 2));
        menu.findViewById(R.id.layLeft).performClick();
        // each day's answer is awaited: answers to quick taps may arrive in any order
        meal(menu, R.id.gvLunch, 3);
        // A second left tap reaches June 1, a day with no dishes, so its lunch grid holds only the
        // add cell.
        menu.findViewById(R.id.layLeft).performClick();
        assertEquals("2025-06-01", text(menu, R.id.tvtd));
        meal(menu, R.id.gvLunch, 0);
    }

    @Test
    public void aDayPickedTwiceQuicklyShowsEachDishOnce() throws Exception {
        ChooseRecipesActivity menu = opened(ChooseRecipesActivity.class);
        // The same day is picked twice without waiting, so two answers for it arrive.
        pick(menu, 2025, 6, 3);
        pick(menu, 2025, 6, 3);
        // The pause lets both answers land, so the exact count of two lunch dishes catches a list
        // that was filled twice.
        Thread.sleep(500);
        assertEquals(Arrays.asList("米饭", "清蒸鱼块"), meal(menu, R.id.gvLunch, 2));
    }

    @Test
    public void leavingAnUnpublishedDayPublishesItOnConfirm() throws Exception {
        ChooseRecipesActivity menu = opened(ChooseRecipesActivity.class);
        pick(menu, 2025, 6, 3);
        meal(menu, R.id.gvLunch, 2);
        // Leaving a day that is not yet published does not finish the screen but opens the shared
        // confirmation dialog held in MessageDialog.dialogDel.
        menu.onBackPressed();
        assertEquals("当天的食谱还没有发布，是否发布？", ((TextView) MessageDialog.dialogDel.findViewById(R.id.tvContent)).getText().toString());
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        assertTrue(Backends.await(menu::isFinishing));
        assertTrue(toast("发布成功"));
        // After the publish, every stored row for June 3 (three of them) carries isused 1.
        BindList rows = day("2025-06-03");
        assertEquals(3, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(1, rows.get(i).get("isused"));
        }

        // Opening the same day again and going back now finishes at once with no dialog, because
        // the day is already published.
        menu = opened(ChooseRecipesActivity.class);
        pick(menu, 2025, 6, 3);
        meal(menu, R.id.gvLunch, 2);
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theAddCellOfAMealAddsLibraryDishesAndTheDeleteMarkRemovesOne() throws Exception {
        ChooseRecipesActivity menu = opened(ChooseRecipesActivity.class);
        pick(menu, 2025, 6, 4);
        meal(menu, R.id.gvLunch, 0);
        // On an empty day the add cell is at position 0, and tapping its image starts the dish
        // picker for a result, carrying the day and a tag position of 2.
        cell(menu, R.id.gvLunch, 0, R.id.imgHead);
        Intent add = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals("2025-06-04", add.getStringExtra("date"));
        assertEquals(2, add.getIntExtra("selectCbTagPosition", -1));
        // The picker is built from the very intent the menu started, so it sees the same date and
        // position extras.
        FoodDeatailAddActivity picker = Robolectric.buildActivity(FoodDeatailAddActivity.class, delivered(add)).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridviewItem);
        List<String> staples = dishes(grid, 4);
        // Dishes are ticked by name through indexOf, so the order in which the library lists them
        // does not matter.
        tick(grid, staples.indexOf("米饭"));
        tick(grid, staples.indexOf("小米粥"));
        picker.findViewById(R.id.txtSure).performClick();
        assertTrue(Backends.await(picker::isFinishing));
        // Robolectric does not pass the finished picker's result back on its own, so RESULT_OK is
        // delivered by hand, and the menu then reloads the lunch with the two new dishes.
        shadowOf(menu).receiveResult(add, Activity.RESULT_OK, new Intent());
        List<String> lunch = meal(menu, R.id.gvLunch, 2);
        // Only membership is checked, because the order of the two added dishes is not asserted.
        assertTrue(lunch.containsAll(Arrays.asList("米饭", "小米粥")));

        // The delete mark of the cell holding the second dish is tapped, and the confirm button of
        // the shared dialog carries out the removal.
        cell(menu, R.id.gvLunch, lunch.indexOf("小米粥"), R.id.delete_img);
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        assertTrue(toast("删除成功"));
        assertEquals(Arrays.asList("米饭"), meal(menu, R.id.gvLunch, 1));
        assertEquals(1, day("2025-06-04").size());
    }

    @Test
    public void aDayWithDishesIsSharedAndAnEmptyDayIsNot() throws Exception {
        ChooseRecipesActivity menu = opened(ChooseRecipesActivity.class);
        pick(menu, 2025, 6, 2);
        meal(menu, R.id.gvLunch, 3);
        // With dishes on the day, sharing starts a chooser that wraps a send intent whose subject
        // names the date and whose text links the day page by ou id and date.
        menu.findViewById(R.id.fenX).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("2025-06-02日的营养膳食", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("foodDay.html?ouid=nk001&date=2025-06-02"));

        // the empty day comes second, so that its answer is awaited: today is empty too
        pick(menu, 2025, 5, 30);
        meal(menu, R.id.gvLunch, 0);
        menu.findViewById(R.id.fenX).performClick();
        // On an empty day, sharing shows a toast instead of starting a chooser.
        assertTrue(toast("没有找到当天的膳食信息"));

        assertEquals("菜品", text(menu, R.id.btnOk));
        // This button opens the dish editor as a new screen and leaves the menu running.
        menu.findViewById(R.id.btnOk).performClick();
        assertEquals(FoodEditActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isFinishing());
    }
}
