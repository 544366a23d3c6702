/*
 * Opens the wallet contacts screen as a teacher and walks its lists of the class's parents and the
 * class's teachers. Tapping a row starts the red-packet screen with that contact's number in the
 * appnum extra. The tab buttons swap the list in place, so the main looper is idled after each
 * switch before the list is read again.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The wallet's contacts: the class's parents and teachers, each opening a red packet to them. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketContactsTest {

    @Test
    public void aParentOrATeacherOfTheClassIsChosenForARedPacket() throws Exception {
        Session.login("lilaoshi");
        QianbaolianxirenfirstActivity contacts = Robolectric.buildActivity(QianbaolianxirenfirstActivity.class).setup().get();
        assertEquals("联系人", ((TextView) contacts.findViewById(R.id.tvTitle)).getText().toString());
        ListView parents = (ListView) contacts.findViewById(R.id.listview);
        assertEquals(Arrays.asList("刘爸爸(刘小明家长)", "赵妈妈(赵小红家长)"), rows(parents, R.id.name));
        // Position 1 is the second parent. The started intent targets QianbaohongbaoActivity and
        // carries that parent's number.
        parents.performItemClick(null, 1, 1);
        Intent packet = shadowOf(contacts).getNextStartedActivity();
        assertEquals(QianbaohongbaoActivity.class.getName(), packet.getComponent().getClassName());
        assertEquals("13900000002", packet.getStringExtra("appnum"));

        // grade_group brings up the teachers under a class-teachers title. grade_teacher later
        // switches back to the two parents.
        contacts.findViewById(R.id.grade_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("班级老师", ((TextView) contacts.findViewById(R.id.title)).getText().toString());
        ListView teachers = (ListView) contacts.findViewById(R.id.listview);
        assertEquals(Arrays.asList("李老师老师", "张园长老师"), rows(teachers, R.id.name));
        teachers.performItemClick(null, 1, 1);
        // The second teacher's number is passed on in the same way.
        assertEquals("13800000003", shadowOf(contacts).getNextStartedActivity().getStringExtra("appnum"));

        contacts.findViewById(R.id.grade_teacher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("班级家长", ((TextView) contacts.findViewById(R.id.title)).getText().toString());
        assertEquals(2, rows((ListView) contacts.findViewById(R.id.listview), R.id.name).size());
    }
}
