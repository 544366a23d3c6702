/*
 * Tests the hand-built day menu, where a dish is given a photo and a name and then published for a
 * date. photograph stands in for the camera round trip: it clears the photo folder, clicks the
 * shutter, writes an 8 by 8 PNG at the path the capture intent asks for, and returns RESULT_OK to
 * the screen. The first test takes a supper dish through each validation toast and then checks the
 * saved row and the publish flag. The second picks the same day twice and checks the lunch grid
 * for duplicates. The FoodMenuTest helpers open the screen, pick dates and read meal grids.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.FoodDeatailAddTest.day;
import static com.valritia.productions.gardenworld.maas.ui.activity.FoodMenuTest.meal;
import static com.valritia.productions.gardenworld.maas.ui.activity.FoodMenuTest.opened;
import static com.valritia.productions.gardenworld.maas.ui.activity.FoodMenuTest.pick;
import static com.valritia.productions.gardenworld.maas.ui.activity.FoodMenuTest.text;
import static com.valritia.productions.gardenworld.maas.ui.activity.MorningInspectionTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The day menu whose dishes are photographed and named by hand, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodDetailTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /**
     * Taps the shutter and answers the camera it starts with a small photo at the path asked for.
     * The photo folder is removed first: where it exists, Android has the media store scan the new
     * file, which Robolectric's media store cannot do.
     */
    static void photograph(Activity screen, View shutter) throws Exception {
        File folder = new File(Constants.CAMERAIMG);
        // listFiles is called only when the folder exists, and a folder is deleted only once it is
        // empty, so its files are removed first.
        for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
            old.delete();
        }
        folder.delete();
        shutter.performClick();
        // The shutter starts the camera for a result; the EXTRA_OUTPUT Uri names the file the
        // screen will read back.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The folder was just removed, so it is created again before the file is written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Any valid image will do; an 8 by 8 ARGB bitmap compressed to PNG keeps the file small.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Returns the result as if the camera answered OK with no data intent, leaving the screen
        // to read the photo from the file it named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void aPhotographedDishIsUploadedToItsMealAndTheDayIsPublished() throws Exception {
        FoodDetailActivity menu = opened(FoodDetailActivity.class);
        assertEquals("手动发布食谱", text(menu, R.id.tvTitle));
        // The date goes in as it reads, so 2025, 6, 6 is saved under 2025-06-06.
        pick(menu, 2025, 6, 6);
        meal(menu, R.id.gvSuper, 0);
        GridView supper = (GridView) menu.findViewById(R.id.gvSuper);
        // The first cell's head image opens the dish dialog; its OK button is tried first with no
        // photo, then with no name.
        supper.getAdapter().getView(0, null, supper).findViewById(R.id.imgHead).performClick();
        Dialog dish = ShadowDialog.getLatestDialog();
        dish.findViewById(R.id.bt_ok).performClick();
        assertTrue(toast("请选择图片"));

        dish.findViewById(R.id.imageView).performClick();
        // The picture chooser is a second dialog, so the shutter is taken from the latest dialog
        // while dish still refers to the first.
        photograph(menu, ShadowDialog.getLatestDialog().findViewById(R.id.shootingpictures));
        dish.findViewById(R.id.bt_ok).performClick();
        assertTrue(toast("请输入菜名"));
        ((EditText) dish.findViewById(R.id.thedishes)).setText("蛋炒饭");
        dish.findViewById(R.id.bt_ok).performClick();
        assertTrue(toast("保存图片成功"));
        assertEquals(Arrays.asList("蛋炒饭"), meal(menu, R.id.gvSuper, 1));
        // The saved row has tag wanc for supper and isused 0 until publishing, and its photo was
        // uploaded under the growrecordphoto path.
        BindList rows = day("2025-06-06");
        assertEquals("wanc", rows.get(0).get("tag"));
        assertEquals(0, rows.get(0).get("isused"));
        assertTrue(rows.get(0).get("cbImg").toString().startsWith("client/growrecordphoto/"));

        // Publishing sets isused to 1 on the same single row instead of adding another.
        menu.findViewById(R.id.issue).performClick();
        assertTrue(Backends.await(menu::isFinishing));
        assertTrue(toast("发布成功"));
        rows = day("2025-06-06");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).get("isused"));
    }

    @Test
    public void aDayPickedTwiceQuicklyShowsEachDishOnce() throws Exception {
        FoodDetailActivity menu = opened(FoodDetailActivity.class);
        pick(menu, 2025, 6, 3);
        pick(menu, 2025, 6, 3);
        // Gives both loads time to finish so that any duplicates would show; the lunch grid must
        // hold its two dishes once each.
        Thread.sleep(500);
        assertEquals(Arrays.asList("米饭", "清蒸鱼块"), meal(menu, R.id.gvLunch, 2));
    }
}
