/*
 * Covers two screens. The first is the face photo slots for an employee: a photo returned from the
 * camera screen is uploaded and stored against its slot. The second is the update screen, which
 * downloads a package from the file server and then either starts the installer or shows a failure
 * text. uploaded posts a hand-built multipart body to the upload address, placing a file that the
 * update screen can fetch. The update tests call Backends.start first and need no login.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Face registration from the personal data, and the update screen the update check opens. */
@RunWith(RobolectricTestRunner.class)
public class FaceAndUpdateTest {

    @Test
    public void aFacePhotoTakenForASlotIsRegistered() throws Exception {
        Session.login("lilaoshi");
        // The id extra holds empId, the key of the extra that carries the person id e001, along
        // with a display name.
        Intent intent = new Intent().putExtra("id", "empId").putExtra("empId", "e001").putExtra("childName", "李老师");
        UFaceActivity face = Robolectric.buildActivity(UFaceActivity.class, intent).setup().get();
        RecyclerView slots = face.findViewById(R.id.list_face);
        // A RecyclerView has no children until it is measured and laid out, so it is given a 480
        // by 2000 area before slot 0 is read.
        slots.measure(0, 0);
        slots.layout(0, 0, 480, 2000);
        // The FacePerson row for e001 must exist before a photo is taken, so it is awaited here.
        assertTrue(Backends.await(() -> !Webservice.RetrieveBindList("FacePerson", conds("empId", "e001")).isEmpty()));
        assertEquals("第 1 张照片", ((TextView) slots.getChildAt(0).findViewById(R.id.face_text)).getText().toString());
        slots.getChildAt(0).findViewById(R.id.face_image).performClick();
        Intent camera = shadowOf(face).getNextStartedActivity();
        assertEquals(CameraCircleActivity.class.getName(), camera.getComponent().getClassName());
        // The camera is asked for imageType 0 for the first slot. The stored photo is checked
        // under slot 1, the imgType that the camera result carries.
        assertEquals("0", camera.getStringExtra("imageType"));
        // A 60 by 60 yellow JPEG written to the cache directory acts as the camera's photo, and
        // its path goes back in the file extra.
        File photo = new File(face.getCacheDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("file", photo.getPath()).putExtra("imgType", "1"));
        // The upload finishes asynchronously, so the success toast is awaited instead of being
        // read at once.
        assertTrue(Backends.await(() -> "照片上传成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", Webservice.RetrieveBindList("FacePhoto", conds("person", "e001")).get(0).get("slot"));
    }

    private static SqlConds conds(String field, String value) {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return conds;
    }

    /** Puts a file on the stand-in's file server as an upload does; its download address. */
    private static String uploaded(byte[] bytes) throws Exception {
        // The body is written by hand: a baseurl field of apk, then the bytes as field data0 with
        // file name maas.apk, all framed by the XyZ boundary named in the Content-Type header and
        // closed by the final --XyZ-- line.
        HttpURLConnection c = (HttpURLConnection) new URL(PssUrlConstants.UPLOAD_IMGS).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"baseurl\"\r\n\r\napk\r\n--XyZ\r\n"
                    + "Content-Disposition: form-data; name=\"data0\"; filename=\"maas.apk\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter reads the whole response at once. The response lists the stored paths
        // as a JSON array, so removing the brackets and quotes leaves the single path, which is
        // joined to the download address.
        String paths = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return PssUrlConstants.DOWNLOAD_IMG + paths.replaceAll("[\\[\\]\"]", "");
    }

    /**
     * Builds the intent the update screen reads: app name, download address, change text, version
     * and update time.
     */
    private static Intent update(String url) {
        return new Intent().putExtra("app_name", "maas").putExtra("down_url", url).putExtra("content", "修复考勤问题")
                .putExtra("version", "1.0.1").putExtra("updateTime", "2024-06-01");
    }

    @Test
    public void theNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Backends.start();
        String url = uploaded("APK".getBytes(StandardCharsets.UTF_8));
        SystemUpdateActivity screen = Robolectric.buildActivity(SystemUpdateActivity.class, update(url)).setup().get();
        assertEquals("1.0.1", ((TextView) screen.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("修复考勤问题", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.cbNowarn)).performClick();
        assertEquals("0", new SharedPreferencesUtil(screen).getValue("is_warn_update", "1"));
        // Confirming downloads the file and finishes the screen. The intent started afterwards
        // must carry the package-archive MIME type and a content URI.
        screen.findViewById(R.id.btnConfirm).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        Backends.start();
        SystemUpdateActivity screen = Robolectric.buildActivity(SystemUpdateActivity.class,
                update(PssUrlConstants.DOWNLOAD_IMG + "apk/none.apk")).setup().get();
        screen.findViewById(R.id.btnConfirm).performClick();
        TextView progress = screen.findViewById(R.id.tvProgress);
        assertTrue(Backends.await(() -> "下载失败".equals(progress.getText().toString())));
    }
}
