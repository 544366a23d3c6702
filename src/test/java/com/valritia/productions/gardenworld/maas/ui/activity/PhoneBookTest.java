/*
 * Checks the phone book screen's two expandable lists: the class's children with their family
 * members, and departments with their teachers. loaded waits until a list shows groups, and open
 * expands one group and waits for its rows. The tests read views built straight from the adapter,
 * and a tap on a family member must start a call intent for that member's number.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone book of the home tab: the class's children with their family, and the teachers by department. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    static String text(View row, int id) {
        // Throws if the id is missing from the row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ExpandableListView loaded(PhoneBookManagerActivity screen, int id) throws Exception {
        final ExpandableListView list = (ExpandableListView) screen.findViewById(id);
        // the list's count changes only when the screen has taken the loaded groups (the adapter's
        // own count already does while they are being loaded)
        assertTrue(Backends.await(() -> list.getCount() > 0));
        return list;
    }

    /** Opens group i and waits for its rows; answers the first one. */
    static View open(ExpandableListView list, int i) throws Exception {
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // With every group collapsed, flat position i is group i, so this click expands that
        // group; the view passed is null.
        list.performItemClick(null, i, i);
        // The group's rows arrive after it is expanded, so the wait is on that group's child
        // count.
        assertTrue(Backends.await(() -> adapter.getChildrenCount(i) > 0));
        // A fresh view of the group's first child, built with no convertView.
        return adapter.getChildView(i, 0, false, null, list);
    }

    @Test
    public void theChildrenOfTheClassOpenToTheirFamilyAndATapCallsThem() throws Exception {
        PhoneBookManagerActivity screen = Robolectric.buildActivity(PhoneBookManagerActivity.class).setup().get();
        ExpandableListView list = loaded(screen, R.id.listviewatt);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("刘小明", text(adapter.getGroupView(0, false, null, list), R.id.childname));
        assertEquals("赵小红", text(adapter.getGroupView(1, false, null, list), R.id.childname));

        View member = open(list, 1);
        assertEquals("妈妈", text(member, R.id.relation));
        assertEquals("赵妈妈", text(member, R.id.fmname));
        // Flat position 2 is this member: group 0 sits at 0, the expanded group 1 at 1, and its
        // first child at 2.
        list.performItemClick(member, 2, 0);
        Intent call = shadowOf(screen).getNextStartedActivity();
        // The number goes into a tel: URI on an ACTION_CALL intent.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    @Test
    public void theTeacherTabListsDepartmentsWithTheirTeachers() throws Exception {
        PhoneBookManagerActivity screen = Robolectric.buildActivity(PhoneBookManagerActivity.class).setup().get();
        screen.findViewById(R.id.head_teacher).performClick();
        // Idling the main looper runs the work the tab click posted, so the title and list have
        // switched before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("班级老师", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ExpandableListView list = loaded(screen, R.id.expandlist_contact);
        // Three departments; the one at index 1 is opened and holds two teachers.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("教学部", text(list.getExpandableListAdapter().getGroupView(1, false, null, list), R.id.gradeclassname));

        View teacher = open(list, 1);
        assertEquals("李老师", text(teacher, R.id.teacher_name));
        assertEquals("13800000001", text(teacher, R.id.phone));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
    }
}
