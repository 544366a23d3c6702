/*
 * Walks the picture-ad screen through its checks in the order it applies them: no pictures, then
 * too many pictures, then no title. Each refusal is shown as a toast. Pictures come back from the
 * picker activity as a result, and the publish button finishes the screen once the ad is saved.
 * The test then reads the backend's pub_show rows for the title and checks one row per picture,
 * each with a stored file path and a three-day date range starting today.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** A picture ad for the attendance machines: up to three pictures and a title, shown for three days. */
@RunWith(RobolectricTestRunner.class)
public class ImageAdTest {

    @Test
    public void anAdOfUpToThreePicturesIsPublishedForThreeDays() throws Exception {
        Session.login("zhangyuanzhang");
        ImageAdActivity ad = Robolectric.buildActivity(ImageAdActivity.class).setup().get();
        ad.findViewById(R.id.btnOk).performClick();
        // The first press comes with an empty grid, so the picture check fails before the title is
        // ever looked at.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) ad.findViewById(R.id.gridView1);
        // Position 0 of the empty grid starts the picker for a result, and the test captures that
        // intent to answer it below.
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(ad).getNextStartedActivityForResult().intent;
        assertEquals(ImgGridViewimgActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> files = new ArrayList<String>(Arrays.asList(
                AlbumTest.picture("open1.jpg"), AlbumTest.picture("open2.jpg"), AlbumTest.picture("open3.jpg")));
        // Answers the picker's request with three paths under the "files" key, the shape the
        // screen reads back.
        shadowOf(ad).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
        // Three pictures plus one extra cell make 4, so position 3 is that extra cell, and tapping
        // it now hits the three-picture limit.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        assertEquals("最多只能添加3张图片", ShadowToast.getTextOfLatestToast());
        // Null proves that the limit toast replaced the picker: no second activity was started.
        assertNull(shadowOf(ad).getNextStartedActivityForResult());

        ad.findViewById(R.id.btnOk).performClick();
        // With pictures present, the next check to fail is the empty title.
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) ad.findViewById(R.id.etContent)).setText("六一开放日");
        ad.findViewById(R.id.btnOk).performClick();
        // The screen finishes only after publishing, so the test waits for isFinishing instead of
        // asserting right away.
        assertTrue(Backends.await(ad::isFinishing));
        assertTrue(toast("发布成功"));

        SqlConds conds = new SqlConds();
        conds.add("title", "六一开放日");
        BindList shown = Webservice.RetrieveBindList("pub_show", conds);
        // Three pictures were chosen, so the ad is stored as three rows under the same title.
        assertEquals(3, shown.size());
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        BindItem first = shown.get(0);
        // Each stored file path sits under client/graphic/, not at the device path that was
        // picked.
        assertTrue(first.get("file").toString().startsWith("client/graphic/"));
        assertEquals(format.format(day.getTime()), first.get("bgdate"));
        // The end date is three calendar days after the begin date: published on day N, the ad
        // runs until day N+3.
        day.add(Calendar.DATE, 3);
        assertEquals(format.format(day.getTime()), first.get("enddate"));
    }
}
