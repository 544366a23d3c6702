/*
 * Tests the screen that adds library dishes to one meal of a day, driving it as the day menu would
 * and reading the saved rows back from FoodSimpleFood. picker builds the intent and the screen,
 * dishes waits for the grid and returns its names, tick toggles one cell, and day reads a date's
 * saved rows; FoodDetailTest imports day too. Each test uses its own date so saved rows never mix.
 * The cases cover ticking staples, filtering by category and by name, empty selections and
 * searches, and a tick that survives a category change.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.delivered;
import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding dishes of the library to a meal of a day, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodDeatailAddTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** The screen as the day menu's add cell of a meal opens it. */
    static FoodDeatailAddActivity picker(String date, int meal, int dishes) {
        // meal and dishes go in as selectCbTagPosition and numberSize; currentFoodid is an empty
        // list, so no dish starts out chosen.
        Intent intent = new Intent().putExtra("date", date).putExtra("numberSize", dishes)
                .putExtra("selectCbTagPosition", meal).putStringArrayListExtra("currentFoodid", new ArrayList<String>());
        return Robolectric.buildActivity(FoodDeatailAddActivity.class, delivered(intent)).setup().get();
    }

    /** The dish names the grid shows once it has the expected number of them. */
    static List<String> dishes(GridView grid, int count) throws Exception {
        // Fails if the count never reaches the expected value; the cell views are then built from
        // the adapter, not taken from the on-screen grid.
        assertTrue(Backends.await(() -> grid.getAdapter().getCount() == count));
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtName)).getText().toString());
        }
        return out;
    }

    static void tick(GridView grid, int position) {
        // Builds a new cell view for the position and clicks its item layout, so the tick goes
        // through the adapter's own listener rather than the grid's item click.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.layGridviewItem).performClick();
    }

    static BindList day(String date) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add("date", date);
        // Returns every FoodSimpleFood row for the date, whatever its meal or publish state.
        return Webservice.RetrieveBindList("FoodSimpleFood", conds);
    }

    @Test
    public void tickedStaplesAreAddedToTheMealOfTheDayAndTheParentsReminded() throws Exception {
        // Meal 2 with one dish already present; the labels show the meal and the staples category
        // the screen opens on.
        FoodDeatailAddActivity screen = picker("2025-07-01", 2, 1);
        assertEquals("午餐", ((TextView) screen.findViewById(R.id.txtFoodType1)).getText().toString());
        assertEquals("主食", ((TextView) screen.findViewById(R.id.txtFoodType2)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.gridviewItem);
        // Only membership is checked because the four staples may arrive in any order; indexOf
        // then finds each one's position for tick.
        List<String> staples = dishes(grid, 4);
        assertTrue(staples.containsAll(Arrays.asList("米饭", "小米粥", "鲜肉包子", "番茄鸡蛋面")));
        tick(grid, staples.indexOf("米饭"));
        tick(grid, staples.indexOf("番茄鸡蛋面"));
        screen.findViewById(R.id.txtSure).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        assertTrue(toast("添加成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Two ticked dishes give two saved rows, each with meal tag wc, isused 0 and ouid nk001.
        BindList saved = day("2025-07-01");
        assertEquals(2, saved.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("wc", saved.get(i).get("tag"));
            // isused 0 is the unpublished state; FoodDetailTest sees it turn to 1 after
            // publishing.
            assertEquals(0, saved.get(i).get("isused"));
            assertEquals("nk001", saved.get(i).get("ouid"));
        }
        List<Object> names = Arrays.asList(saved.get(0).get("cbName"), saved.get(1).get("cbName"));
        assertTrue(names.contains("米饭") && names.contains("番茄鸡蛋面"));
        SqlConds conds = new SqlConds();
        conds.add("gc_id", "gc01");
        // The reminder row for class gc01 is polled because it may be written after the screen has
        // finished.
        assertTrue(Backends.await(() -> Webservice.RetrieveBindList("FoodReminder", conds).size() > 0));
    }

    private static void category(FoodDeatailAddActivity screen, String name) {
        screen.findViewById(R.id.layFoodType2).performClick();
        // The category picker is an AlertDialog list; the item is clicked at its label's index,
        // and a label that is absent gives -1.
        ShadowAlertDialog categories = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<String> names = new ArrayList<String>();
        for (CharSequence item : categories.getItems()) {
            names.add(item.toString());
        }
        categories.clickOnItem(names.indexOf(name));
    }

    @Test
    public void aDishFoundByNameOrCategoryGoesToTheChosenMeal() throws Exception {
        // Meal 0 with no dishes present; the grid starts with four and the category switch narrows
        // it to two.
        FoodDeatailAddActivity screen = picker("2025-07-02", 0, 0);
        GridView grid = (GridView) screen.findViewById(R.id.gridviewItem);
        dishes(grid, 4);
        category(screen, "荤菜");
        assertEquals("荤菜", ((TextView) screen.findViewById(R.id.txtFoodType2)).getText().toString());
        assertTrue(dishes(grid, 2).containsAll(Arrays.asList("红烧鸡腿", "清蒸鱼块")));

        ((EditText) screen.findViewById(R.id.atvSearch)).setText("汤");
        // layNewmail runs a name search on the typed text, and both soups in the result contain
        // it.
        screen.findViewById(R.id.layNewmail).performClick();
        List<String> soups = dishes(grid, 2);
        assertTrue(soups.containsAll(Arrays.asList("紫菜蛋花汤", "冬瓜排骨汤")));
        screen.findViewById(R.id.layFoodType1).performClick();
        // Item 4 of the meal dialog is the one labelled 晚餐, and the saved row carries tag wanc.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("晚餐", ((TextView) screen.findViewById(R.id.txtFoodType1)).getText().toString());
        tick(grid, soups.indexOf("冬瓜排骨汤"));
        screen.findViewById(R.id.txtSure).performClick();
        assertTrue(Backends.await(screen::isFinishing));

        BindList saved = day("2025-07-02");
        assertEquals(1, saved.size());
        assertEquals("冬瓜排骨汤", saved.get(0).get("cbName"));
        assertEquals("wanc", saved.get(0).get("tag"));
        // The saved row keeps the dish's library id cb10 alongside its name.
        assertEquals("cb10", saved.get(0).get("cb_id"));
    }

    @Test
    public void nothingIsAddedWithoutADishAndASearchNeedsAName() throws Exception {
        FoodDeatailAddActivity screen = picker("2025-07-03", 0, 0);
        dishes((GridView) screen.findViewById(R.id.gridviewItem), 4);
        // Each of these actions only shows a toast: confirming with nothing ticked, searching an
        // empty box, and searching a name with no match; the screen stays open and nothing is
        // saved.
        screen.findViewById(R.id.txtSure).performClick();
        assertTrue(toast("请选择菜品"));
        screen.findViewById(R.id.layNewmail).performClick();
        assertTrue(toast("请输入菜名"));
        ((EditText) screen.findViewById(R.id.atvSearch)).setText("火锅");
        screen.findViewById(R.id.layNewmail).performClick();
        assertTrue(toast("没有菜谱"));
        assertFalse(screen.isFinishing());
        assertEquals(0, day("2025-07-03").size());
    }

    @Test
    public void aDishTickedBeforeTheCategoryChangesIsTheOneAdded() throws Exception {
        FoodDeatailAddActivity screen = picker("2025-07-04", 0, 0);
        GridView grid = (GridView) screen.findViewById(R.id.gridviewItem);
        // Ticks a staple and then switches to a category that does not list it; the confirm still
        // saves it, so ticks survive grid reloads.
        tick(grid, dishes(grid, 4).indexOf("番茄鸡蛋面"));
        category(screen, "荤菜");
        dishes(grid, 2);
        screen.findViewById(R.id.txtSure).performClick();
        assertTrue(Backends.await(screen::isFinishing));

        BindList saved = day("2025-07-04");
        assertEquals(1, saved.size());
        assertEquals("番茄鸡蛋面", saved.get(0).get("cbName"));
    }
}
