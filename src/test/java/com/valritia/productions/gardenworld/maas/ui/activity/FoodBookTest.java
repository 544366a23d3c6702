/*
 * Opens the nutrition menu hub as lilaoshi, checks its title, then clicks each row and reads the
 * activity that row asked to start. The icons and screens arrays are paired by index, so they must
 * stay the same length and order.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nutrition menu hub opens the food screens and the homework and course screens. */
@RunWith(RobolectricTestRunner.class)
public class FoodBookTest {

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        Session.login("lilaoshi");
        FoodBookActivity hub = Robolectric.buildActivity(FoodBookActivity.class).setup().get();
        assertEquals("营养菜谱", ((TextView) hub.findViewById(R.id.tvTitle)).getText().toString());
        int[] icons = {R.id.imgCource, R.id.imgHomework, R.id.imgQueryHomework, R.id.imgCourseEdit};
        Class<?>[] screens = {ChooseRecipesActivity.class, FoodDetailActivity.class, QueryHomeworkActivity.class, CourseEditActivity.class};
        for (int i = 0; i < icons.length; i++) {
            ((View) hub.findViewById(icons[i]).getParent()).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
