/*
 * Follows one pick-up from the class's waiting list through the photo screen to the records page.
 * The stay screen's pages are found among its fragment manager's fragments. The camera never runs,
 * so the test writes a small PNG to the file the photo screen asked the camera to fill and returns
 * RESULT_OK itself. After the save, it checks today's backend row for the child, then builds a new
 * stay screen and reads its records page.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.ui.fragment.RecordFragment;
import com.valritia.productions.gardenworld.maas.ui.fragment.StayFragment;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Pick-up: photograph who takes a child, then the class's pick-up records list it. */
@RunWith(RobolectricTestRunner.class)
public class PickupTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
        // The current class is set on the application before any screen is built, so every page is
        // opened for class gc01.
        BaseApplication.getInstance().setGradeClass(new GradeClassItem("gc01", "小一班", "班主任"));
    }

    private static ListView list(StudentStayActivity activity, Class<? extends Fragment> page, int id) {
        // Returns the first attached fragment of the page's type; getView is non-null only once
        // the activity has been set up, and an AssertionError naming the page is thrown when none
        // is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(page);
    }

    private static String names(ListAdapter adapter, int textId) {
        StringBuilder names = new StringBuilder();
        // A null adapter counts as empty, and each name ends with ';', so two rows read "A;B;" and
        // no rows read "".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.append(((TextView) adapter.getView(i, null, null).findViewById(textId)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void aPhotographedPickUpIsRecorded() throws Exception {
        StudentStayActivity stay = Robolectric.buildActivity(StudentStayActivity.class).setup().get();
        final ListView waiting = list(stay, StayFragment.class, R.id.lvf_stay);
        assertTrue(Backends.await(() -> names(waiting.getAdapter(), R.id.tvf_name).equals("刘爸爸;赵妈妈;")));
        // Row 1 of the waiting list belongs to child c002; its photo button starts the photo
        // screen.
        waiting.getAdapter().getView(1, null, null).findViewById(R.id.btnf_pai).performClick();
        Intent photo = shadowOf(stay).getNextStartedActivity();
        assertEquals("c002", photo.getStringExtra("childid"));

        StayPhotosActivity activity = Robolectric.buildActivity(StayPhotosActivity.class, photo).setup().get();
        // The photo screen starts the camera for a result as soon as it is set up.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output Uri is a file path; its directories are made first so the write cannot fail
        // on a missing folder.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // An 8×8 PNG is enough for the screen to load as the photo.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The data intent is null because the picture is read from the output file, not from the
        // result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(((TextView) activity.findViewById(R.id.sphotos_iv)).getText().toString().startsWith("赵小红家长您好"));
        activity.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(activity::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        SqlConds conds = new SqlConds();
        conds.add("childId", "c002");
        // The query matches only if the stored date uses this same yyyy-MM-dd form of today.
        conds.add("pickupdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // The saved img is a relative path under client/classmanager/.
        assertTrue(Webservice.RetrieveBindItem("doc_child_pickup", null, conds).get("img").toString().startsWith("client/classmanager/"));

        // A new activity is built so the records page loads from the backend, not from the first
        // screen's state.
        StudentStayActivity after = Robolectric.buildActivity(StudentStayActivity.class).setup().get();
        final ListView records = list(after, RecordFragment.class, R.id.lvfr_record);
        // startsWith allows older records after the new one, which must come first.
        assertTrue(Backends.await(() -> names(records.getAdapter(), R.id.tvfr_name).startsWith("赵小红;")));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("时间：" + today, ((TextView) records.getAdapter().getView(0, null, null).findViewById(R.id.tvfr_time)).getText().toString());
        assertEquals("未确认", ((TextView) records.getAdapter().getView(0, null, null).findViewById(R.id.btnfr_que)).getText().toString());
    }
}
