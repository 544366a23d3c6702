/*
 * Checks the network video screen and the remote control for a lesson on the machine. The video
 * tests register media info for their URL with Robolectric's ShadowMediaPlayer and call
 * surfaceCreated by hand, since no real surface is made. They then move the main looper clock so
 * preparing and playback can complete. The remote test runs a JDK HttpServer on a free local port
 * and records every request path, so each button press can be matched to exactly one request.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The URL player and the remote control of a lesson playing on the all-in-one machine. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Every player intent carries "sp" as its type; only the url varies.
     */
    static Intent player(String url) {
        return new Intent(BaseApplication.getInstance(), VideoNetworkActivity.class).putExtra("url", url).putExtra("type", "sp");
    }

    @Test
    public void aStoryVideoPlaysToTheEndAndReportsBack() throws Exception {
        String url = "http://localhost/GW_RES/static/story/s01.mp4";
        // MediaInfo(3000, 100) gives a 3000 ms clip that takes 100 ms to prepare. That is why 200
        // ms of looper time is enough for playback to start, and a further 4 s carries it past the
        // end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BaseApplication.getInstance(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        VideoNetworkActivity screen = Robolectric.buildActivity(VideoNetworkActivity.class, player(url)).setup().get();
        // Robolectric creates no surface by itself, so the callback is invoked directly with the
        // SurfaceView's holder.
        screen.surfaceCreated(((SurfaceView) screen.findViewById(R.id.svPlayer)).getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isPlaying());
        // Once playing, the loading progress bar is gone.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 s the 3000 ms clip has ended. The screen finishes with flag "1" and the
        // end-of-playback message in its result.
        assertTrue(screen.isFinishing());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("flag"));
        assertEquals("播放结束", shadowOf(screen).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void aStoryVideoLeftAndReturnedToPlaysOn() throws Exception {
        String url = "http://localhost/GW_RES/static/story/s02.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BaseApplication.getInstance(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        // EMULATE makes the shadow player respond to calls made in a wrong state the way a real
        // MediaPlayer does. This matters because the surface goes away and comes back while the
        // player still exists.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        VideoNetworkActivity screen = Robolectric.buildActivity(VideoNetworkActivity.class, player(url)).setup().get();
        SurfaceHolder holder = ((SurfaceView) screen.findViewById(R.id.svPlayer)).getHolder();
        screen.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Destroying and recreating the surface mimics leaving the screen and returning. The
        // screen must not finish and must still be playing.
        screen.surfaceDestroyed(holder);
        screen.surfaceCreated(holder);
        assertFalse(screen.isFinishing());
        assertTrue(screen.isPlaying());
    }

    @Test
    public void aStoryWithoutAVideoEndsAtOnceAndSaysSo() {
        // An empty url finishes the screen during setup itself, with flag "0" and the
        // resource-missing message.
        VideoNetworkActivity screen = Robolectric.buildActivity(VideoNetworkActivity.class, player("")).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("0", shadowOf(screen).getResultIntent().getStringExtra("flag"));
        assertEquals("资源已经不存在！", shadowOf(screen).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void theRemoteSendsEachCommandToTheAllInOneMachine() throws Exception {
        Session.login("lilaoshi");
        // records what reaches the machine (the machine itself is a device outside the app)
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        HttpServer machine = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        machine.createContext("/", ex -> {
            // Only the request URI is kept, with a trailing ? or & removed. A query left empty
            // therefore compares equal to the bare path.
            calls.add(ex.getRequestURI().toString().replaceAll("[?&]$", ""));
            // Length -1 sends headers with no body. Closing the exchange ends it so the app's
            // request completes.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        machine.start();
        try {
            // The remote gets the machine's address through the lesson url. Opening the remote
            // sends that url as the first recorded call.
            String url = "http://localhost:" + machine.getAddress().getPort() + "/play?src=lesson/lm01.mp4";
            PlayRemoteActivity remote = Robolectric.buildActivity(PlayRemoteActivity.class,
                    new Intent(BaseApplication.getInstance(), PlayRemoteActivity.class).putExtra("url", url)).setup().get();
            assertTrue(Backends.await(() -> calls.size() == 1));
            // The sequence is stop, rewind, forward, then the pause box twice. Left and right
            // arrive as steps of 15. The first pause click pauses and the second resumes, which
            // reaches the machine as /play.
            int[] keys = {R.id.iv_stop, R.id.iv_left, R.id.iv_right, R.id.cb_pause, R.id.cb_pause};
            for (int i = 0; i < keys.length; i++) {
                remote.findViewById(keys[i]).performClick();
                // n is the expected call count: the opening call plus i+1 presses. It is copied
                // into a final local so the lambda can use it.
                final int n = i + 2;
                assertTrue(Backends.await(() -> calls.size() == n));
            }
            assertEquals(Arrays.asList("/play?src=lesson/lm01.mp4", "/stop", "/reverse/15", "/forward/15", "/pause", "/play"), calls);
        } finally {
            // Stopping in finally frees the port and server thread even when an assertion fails.
            machine.stop(0);
        }
    }
}
