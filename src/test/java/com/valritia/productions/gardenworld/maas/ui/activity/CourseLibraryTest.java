/*
 * Checks the course library for the teacher "lilaoshi". A course added through CourseAddActivity
 * must appear in CourseEditActivity's list. Once it is deleted through its row's delete icon and
 * the confirm dialog, it must leave both the list and the service's Course table. A second test
 * attaches a picture through the picker result and checks that the saved course's img path begins
 * with client/.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The course library: courses are added and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CourseLibraryTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    @Test
    public void anAddedCourseIsListedAndADeletedOneLeaves() throws Exception {
        CourseEditActivity courses = Robolectric.buildActivity(CourseEditActivity.class).setup().get();
        // A seeded course must already be listed before the new course is added.
        assertTrue(rows((ListView) courses.findViewById(R.id.listviewCourse), R.id.txtName).contains("认识数字"));
        courses.findViewById(R.id.layNewmail).performClick();
        CourseAddActivity add = Robolectric.buildActivity(CourseAddActivity.class, shadowOf(courses).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.etTitle)).setText("拍皮球");
        add.findViewById(R.id.btnOk).performClick();
        // Saving with a title but no content is refused with the empty-content toast.
        assertTrue(toast("课程内容不能为空"));
        ((EditText) add.findViewById(R.id.etContent)).setText("学会连续拍球十下");
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("添加成功"));

        // A new list screen is built so the added course is read from the service.
        courses = Robolectric.buildActivity(CourseEditActivity.class).setup().get();
        ListView list = (ListView) courses.findViewById(R.id.listviewCourse);
        int i = rows(list, R.id.txtName).indexOf("拍皮球");
        View row = list.getAdapter().getView(i, null, list);
        // The item click comes before the delete icon is pressed, and both act on the same row
        // view.
        list.performItemClick(row, i, i);
        row.findViewById(R.id.imgDel).performClick();
        // The confirm button comes from the static MessageDialog.dialogDel, the dialog that the
        // delete icon opened.
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        assertTrue(toast("删除成功"));
        assertFalse(rows(list, R.id.txtName).contains("拍皮球"));
        SqlConds conds = new SqlConds();
        conds.add("course_name", "拍皮球");
        // The deletion is checked at the service as well: no Course row may keep the name.
        assertTrue(Webservice.RetrieveBindList("Course", conds).isEmpty());
    }

    @Test
    public void aCoursesPictureIsUploadedAndSavedWithIt() throws Exception {
        CourseAddActivity add = Robolectric.buildActivity(CourseAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etTitle)).setText("种豆芽");
        ((EditText) add.findViewById(R.id.etContent)).setText("把绿豆泡在水里，每天换水");
        ((GridView) add.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        // The first grid cell, clicked above, opens a popup. Its photo button then starts a picker
        // for a result.
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<String>(Arrays.asList(AlbumTest.picture("beans.jpg")));
        // The picker's answer is given by hand: a files list holding one local picture from
        // AlbumTest.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("添加成功"));
        SqlConds conds = new SqlConds();
        conds.add("course_name", "种豆芽");
        // The course is found by name, and its saved img must begin with client/.
        assertTrue(Webservice.RetrieveBindList("Course", conds).get(0).get("img").toString().startsWith("client/"));
    }
}
