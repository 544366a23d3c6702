/*
 * Tests the live rooms of the teacher's classes under Robolectric: the room list, the lives in a
 * room, adding a live through a two-step form or through a scanned device QR code, switching a
 * live on, and deleting one. adapter() unwraps a HeaderViewListAdapter so that rows() reads data
 * rows from index 0. room() builds a room screen and waits until its lives have loaded. The tests
 * share the backend's data, so a live added by one test shows up in the rooms that the other tests
 * read.
 */
package com.valritia.productions.gardenworld.maas.ui.livestreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.camera.CameraManager;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.activity.AddLiveFirstActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AddLivePlayActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AddLiveSecondActivity;
import com.valritia.productions.gardenworld.maas.zxing.activity.CaptureActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live rooms of the teacher's classes and the lives in them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer
        // views; unwrapping gives positions that start at the first data row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // Inflates each row afresh and reads the view with textId, which has to be a TextView
            // in every row.
            out.add(((TextView) adapter(list).getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** A room's lives once they have loaded. */
    static ListView room(String roomid) throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), ClassDirectSeedingRoomActivity.class).putExtra("roomid", roomid);
        final ListView list = (ListView) Robolectric.buildActivity(ClassDirectSeedingRoomActivity.class, intent).setup().get()
                .findViewById(R.id.listview);
        // The room's lives load after setup, so this waits until at least one is present.
        assertTrue(Backends.await(() -> adapter(list).getCount() > 0));
        return list;
    }

    static boolean toast(String text) throws Exception {
        // Polls until the latest toast carries exactly this text.
        return Backends.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theRoomListShowsTheTeachersClassesAndOpensARoomsLives() throws Exception {
        Session.login("lilaoshi");
        PhoneOnlineRoomListActivity rooms = Robolectric.buildActivity(PhoneOnlineRoomListActivity.class).setup().get();
        ListView list = (ListView) rooms.findViewById(R.id.listview);
        assertTrue(Backends.await(() -> list.getAdapter().getCount() > 0));
        assertEquals(Arrays.asList("小一班", "中一班"), rows(list, R.id.name));

        // Position 0 is 小一班, whose room id r01 goes to the room screen as an extra.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(rooms).getNextStartedActivity();
        assertEquals("r01", intent.getStringExtra("roomid"));
        ClassDirectSeedingRoomActivity room = Robolectric.buildActivity(ClassDirectSeedingRoomActivity.class, intent).setup().get();
        assertEquals("小一班直播间", ((TextView) room.findViewById(R.id.tvTitle)).getText().toString());
        ListView lives = (ListView) room.findViewById(R.id.listview);
        assertTrue(Backends.await(() -> adapter(lives).getCount() > 0));
        List<String> names = rows(lives, R.id.tv);
        // newest first (a test that adds a live to this room puts it on top)
        assertEquals(Arrays.asList("午餐", "美术课", "早操"), names.subList(names.size() - 3, names.size()));
        // The description in the last row belongs to 早操, the oldest live.
        assertEquals("每天早上的韵律操", rows(lives, R.id.jianjie).get(names.size() - 1));
    }

    @Test
    public void addingALiveInTwoStepsPutsItOnceInTheClassRoom() throws Exception {
        Session.login("lilaoshi");
        AddLiveFirstActivity first = Robolectric.buildActivity(AddLiveFirstActivity.class).setup().get();
        first.findViewById(R.id.add).performClick();
        // The empty title is refused at once, so the toast is read without waiting.
        assertEquals("直播间标题不能为空", ShadowToast.getTextOfLatestToast());
        type(first, R.id.et_name, "亲子游戏");
        type(first, R.id.et_note, "家长开放日");
        first.findViewById(R.id.add).performClick();

        AddLiveSecondActivity second = Robolectric.buildActivity(AddLiveSecondActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        type(second, R.id.et_sn, "36100009");
        second.findViewById(R.id.add).performClick();
        // Saving the second step closes both steps of the form.
        assertTrue(Backends.await(() -> second.isFinishing() && first.isFinishing()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        Thread.sleep(500);
        ListView lives = room("r01");
        assertEquals("亲子游戏", rows(lives, R.id.tv).get(0));
        assertEquals("家长开放日", rows(lives, R.id.jianjie).get(0));
        // The new live appears exactly once in the room, not twice.
        assertEquals(1, rows(lives, R.id.tv).stream().filter("亲子游戏"::equals).count());
        SqlConds conds = new SqlConds();
        conds.add("name", "亲子游戏");
        // The stored row is looked up by the live's name; the first row that matches is checked.
        assertEquals("班级开放 is stored as class only", "0", Webservice.RetrieveBindList("PhoneOnlineActivity", conds).get(0).get("opentype"));
    }

    @Test
    public void theScannedDeviceAccountFillsTheFormAndTheLiveIsAdded() throws Exception {
        Session.login("lilaoshi");
        Intent intent = new Intent(BaseApplication.getInstance(), AddLivePlayActivity.class).putExtra("roomid", "r02");
        AddLivePlayActivity play = Robolectric.buildActivity(AddLivePlayActivity.class, intent).setup().get();
        play.findViewById(R.id.saoma).performClick();
        // The scan button starts the capture screen for a result; the capture is built from that
        // intent, and the same intent is passed back below.
        Intent scan = shadowOf(play).getNextStartedActivityForResult().intent;

        // the camera shows the QR code on the device
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The surface callback is called by hand with the preview's holder, before the camera
        // field is read below.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        // Reflection reads the private camera field of the CameraManager instance.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Parameters parameters = camera.getParameters();
        // The preview size has to match the 320 by 240 frame built below.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode("36100077", BarcodeFormat.QR_CODE, 320, 240);
        // This is a YUV 4:2:0 frame: 76800 luminance bytes followed by 38400 chroma bytes, which
        // stay at 0.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // A dark module becomes luminance 0 and a light one 255, written row by row at y *
                // 320 + x.
                frame[y * 320 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the capture screen registered, which decodes the
        // code and finishes with the result.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(Backends.await(capture::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The result is returned under the original scan intent so that it matches the request the
        // play screen made.
        shadowOf(play).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("36100077", ((EditText) play.findViewById(R.id.et_sn)).getText().toString());
        type(play, R.id.et_name, "绘本阅读");
        type(play, R.id.et_note, "一起读《猜猜我有多爱你》");
        play.findViewById(R.id.add).performClick();
        assertTrue(Backends.await(play::isFinishing));
        assertTrue(toast("添加成功"));
        // The new live is listed first in room r02.
        assertEquals("绘本阅读", rows(room("r02"), R.id.tv).get(0));
    }

    @Test
    public void tappingALiveOpensItAndTheRoomKeepsItOpen() throws Exception {
        Session.login("lilaoshi");
        ListView lives = room("r01");
        int i = rows(lives, R.id.tv).indexOf("美术课");
        assertEquals("点击开启", rows(lives, R.id.status).get(i));
        View row = adapter(lives).getView(i, null, lives);
        // Position i + 1 skips one header view in front of the data rows; the id passed is the
        // unwrapped index i.
        lives.performItemClick(row, i + 1, i);
        // The tapped row's own view changes its status in place.
        assertEquals("点击关闭", ((TextView) row.findViewById(R.id.status)).getText().toString());

        Thread.sleep(500);
        ListView again = room("r01");
        // A reloaded room still shows the live as open, so the change was stored.
        assertEquals("点击关闭", rows(again, R.id.status).get(rows(again, R.id.tv).indexOf("美术课")));
    }

    @Test
    public void theDeleteButtonBehindALiveRemovesIt() throws Exception {
        Session.login("lilaoshi");
        ListView lives = room("r02");
        int i = rows(lives, R.id.tv).indexOf("音乐课");
        // The delete control is the ll view inside the row; tapping it removes the row from the
        // list shown on this screen.
        adapter(lives).getView(i, null, lives).findViewById(R.id.ll).performClick();
        assertTrue(Backends.await(() -> !rows(lives, R.id.tv).contains("音乐课")));
        assertTrue(rows(lives, R.id.tv).contains("户外活动"));
        // A reloaded room confirms that the backend no longer holds the live.
        assertFalse(rows(room("r02"), R.id.tv).contains("音乐课"));
    }
}
