/*
 * Checks that each icon of the course management menu starts the screen paired with it, then that
 * the class-begin menu starts the scanner and the mobile-watch screen. Each click is followed at
 * once by reading the next started activity, so the icon and screen arrays must stay in the same
 * order and have the same length.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.ui.livestreaming.PhoneOnlineRoomListActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The course management menu and its class-begin menu open their screens. */
@RunWith(RobolectricTestRunner.class)
public class CourseMenuTest {

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Session.login("lilaoshi");
        CoursemanageActivity menu = Robolectric.buildActivity(CoursemanageActivity.class).setup().get();
        // The loop clicks the parent of each icon, not the icon, so the clickable item of the menu
        // is expected around the icon image.
        int[] icons = {R.id.imgCource, R.id.imgQueryHomework, R.id.imgclassbeginmanager, R.id.four};
        Class<?>[] screens = {CourseArrangementActivity.class, QueryHomeworkActivity.class, ClassBeginManagerActivity.class,
                PhoneOnlineRoomListActivity.class};
        for (int i = 0; i < icons.length; i++) {
            ((View) menu.findViewById(icons[i]).getParent()).performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass of the
            // loop sees only the screen started by its own click.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        ClassBeginManagerActivity begin = Robolectric.buildActivity(ClassBeginManagerActivity.class).setup().get();
        begin.findViewById(R.id.allinoneview).performClick();
        Intent scan = shadowOf(begin).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // The scanner must receive the Library extra with value 4; 0 is the default when the extra
        // is absent, so a missing extra fails the check.
        assertEquals(4, scan.getIntExtra("Library", 0));
        begin.findViewById(R.id.mobilewatch).performClick();
        assertEquals(MobileWatchActivity.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
    }
}
