/*
 * Checks the class video list for the teacher "lilaoshi". Each test logs in, builds VideoActivity
 * through a full setup, and reads its list's rows with Teach.rows. The first test compares the
 * titles, hours text and online flags of four channels, then the toasts for a closed channel and
 * an offline one. The second taps an open, online channel and follows the player intent it starts,
 * then taps a channel whose password check fails.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerHlsActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The class cameras: their channels with opening hours, and what a tap on each does. */
@RunWith(RobolectricTestRunner.class)
public class ClassCameraTest {

    @Test
    public void theClassChannelsShowTheirHoursAndOnlyAnOpenOnlineOneAsksTheCameraService() throws Exception {
        Session.login("lilaoshi");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ListView list = (ListView) video.findViewById(R.id.lvVideo);
        assertEquals(Arrays.asList("教室前门", "教室后门", "教室窗边", "操场东侧"), rows(list, R.id.tvTitle));
        assertEquals(Arrays.asList("开放时间：00:00-23:59", "开放时间：00:00-23:59", "开放时间：00:00-23:59", "视频未开放"),
                rows(list, R.id.tvDate));
        assertEquals(Arrays.asList("在线", "离线", "在线", "在线"), rows(list, R.id.tvOnline));

        // Position 3 is the channel shown as "视频未开放", so its tap ends at the closed-hours toast.
        // Position 1 is open but "离线", so it ends at the device toast.
        list.performItemClick(null, 3, 3);
        assertTrue(toast("现在不是视频开放时间"));
        list.performItemClick(null, 1, 1);
        assertTrue(toast("设备不在线，请检查设备和客户端"));
    }

    @Test
    public void aTapOnAChannelWithoutAddressVerifiesItsPasswordAndPlaysTheCamerasStream() throws Exception {
        Session.login("lilaoshi");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ListView list = (ListView) video.findViewById(R.id.lvVideo);
        // The returned rows are discarded; the call stands before the tap only for its effect, not
        // for its value.
        rows(list, R.id.tvTitle);
        list.performItemClick(null, 0, 0);
        // A one-element array lets the lambda below store the intent it finds, because a captured
        // local must be effectively final.
        Intent[] started = new Intent[1];
        // The player starts only after the password step, so the test waits for a started activity
        // instead of reading one right after the click.
        assertTrue(Backends.await(() -> (started[0] = shadowOf(video).getNextStartedActivity()) != null));
        assertEquals(PlayerHlsActivity.class.getName(), started[0].getComponent().getClassName());
        // The expected stream URL is the maas.camerahost system property followed by /hls/, the
        // camera id 36100001 and /index.m3u8.
        assertEquals(System.getProperty("maas.camerahost") + "/hls/36100001/index.m3u8",
                started[0].getStringArrayExtra("uri_list")[0]);

        // 教室窗边's snpass is not its camera's password
        list.performItemClick(null, 2, 2);
        assertTrue(toast("验证密码失败"));
        // After the failed check no player may follow, so the started-activity queue must be
        // empty.
        assertNull(shadowOf(video).getNextStartedActivity());
    }
}
