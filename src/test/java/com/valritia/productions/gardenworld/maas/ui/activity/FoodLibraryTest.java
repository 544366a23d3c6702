/*
 * Tests the dish library screen and its add screen, checking each change against the CookBook
 * table. names polls the grid until a given dish appears and returns every name shown at that
 * moment; choose clicks a list-dialog entry by its label. The add test checks each validation
 * toast, picks a category and a camera photo, saves, and then hands the add screen's result back
 * to the library so it reloads. The delete test confirms through MessageDialog and checks that the
 * dish is gone from the grid and the table.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.FoodDetailTest.photograph;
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

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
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

/** The dish library: its dishes by category, a new dish with a photo, deleting one; against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodLibraryTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** The dish names the library grid shows once it has a dish named so. */
    static List<String> names(GridView grid, String expected) throws Exception {
        List<String> out = new ArrayList<String>();
        // The list is rebuilt on every poll so a later, fuller adapter replaces an earlier read; a
        // null adapter counts as empty.
        assertTrue(Backends.await(() -> {
            out.clear();
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtName)).getText().toString());
            }
            // Only the expected name is checked, so the returned list holds whatever else has
            // loaded by then.
            return out.contains(expected);
        }));
        return out;
    }

    /** Picks the named item of the list dialog that the view opens. */
    static void choose(Activity screen, int view, String item) {
        screen.findViewById(view).performClick();
        choose(item);
    }

    static void choose(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<String> items = new ArrayList<String>();
        for (CharSequence c : dialog.getItems()) {
            items.add(c.toString());
        }
        // A label missing from the dialog gives index -1.
        dialog.clickOnItem(items.indexOf(item));
    }

    @Test
    public void aNewDishWithAPhotoJoinsTheLibraryUnderItsCategory() throws Exception {
        FoodEditActivity library = Robolectric.buildActivity(FoodEditActivity.class).setup().get();
        assertEquals("菜谱维护", ((TextView) library.findViewById(R.id.tvTitle)).getText().toString());
        GridView grid = (GridView) library.findViewById(R.id.gridviewItem);
        // Waiting for a known dish ensures the library has loaded before the add button is
        // pressed.
        names(grid, "米饭");
        library.findViewById(R.id.layNewmail).performClick();
        // The add screen is started for a result; the same intent builds it here and later carries
        // its result back.
        Intent intent = shadowOf(library).getNextStartedActivityForResult().intent;
        FoodAddActivity add = Robolectric.buildActivity(FoodAddActivity.class, intent).setup().get();
        assertEquals("添加菜谱", ((TextView) add.findViewById(R.id.tvTitle)).getText().toString());
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("菜名不能为空"));
        ((EditText) add.findViewById(R.id.etContent)).setText("凉拌黄瓜");
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("请选择菜谱类别"));
        // Clicks until an AlertDialog exists, so the category list is open before 素菜 is picked
        // from it.
        assertTrue(Backends.await(() -> {
            add.findViewById(R.id.layFoodType).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }));
        choose("素菜");
        ((GridView) add.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        photograph(add, shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cameia));
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(add::isFinishing));
        assertTrue(toast("添加成功"));
        SqlConds conds = new SqlConds();
        conds.add("cb_name", "凉拌黄瓜");
        BindItem saved = Webservice.RetrieveBindItem("CookBook", null, conds);
        // 素菜 is saved as category cbc03, and the photo path points into growrecordphoto.
        assertEquals("cbc03", saved.get("cbc_id"));
        assertTrue(saved.get("cb_img").toString().startsWith("client/growrecordphoto/"));

        // Robolectric does not return results on its own, so the add screen's result intent is
        // passed to the library by hand, and the library then shows the new dish.
        shadowOf(library).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        names(grid, "凉拌黄瓜");
        choose(library, R.id.layFoodType, "素菜");
        assertEquals("素菜", ((TextView) library.findViewById(R.id.txtFoodType)).getText().toString());
        // With 素菜 chosen the grid holds three dishes: the new one and two that were already there.
        assertTrue(Backends.await(() -> grid.getAdapter().getCount() == 3));
        assertTrue(names(grid, "凉拌黄瓜").containsAll(Arrays.asList("蒜蓉西兰花", "醋溜土豆丝")));
    }

    @Test
    public void aTappedDishIsDeletedFromTheLibraryOnConfirm() throws Exception {
        FoodEditActivity library = Robolectric.buildActivity(FoodEditActivity.class).setup().get();
        GridView grid = (GridView) library.findViewById(R.id.gridviewItem);
        // The dish's grid index serves as both position and id for the item click.
        int i = names(grid, "南瓜小饼").indexOf("南瓜小饼");
        grid.performItemClick(null, i, i);
        // The item click leaves its confirm dialog in MessageDialog's static dialogDel field.
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        assertTrue(toast("删除成功"));
        // Waiting for a dish that remains gives the grid time to reload before checking that the
        // deleted one is gone.
        assertFalse(names(grid, "米饭").contains("南瓜小饼"));
        SqlConds conds = new SqlConds();
        conds.add("cb_name", "南瓜小饼");
        // RetrieveBindItem returns null here, as no CookBook row has that name any more.
        assertEquals(null, Webservice.RetrieveBindItem("CookBook", null, conds));
    }
}
