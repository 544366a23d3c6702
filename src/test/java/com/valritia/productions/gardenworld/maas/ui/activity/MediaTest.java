/*
 * Tests the shared media screens, each opened through CircleTest.open. The gallery helper
 * registers a content provider that returns two fixed paths, which the multi and single picture
 * pickers read. The other tests cover editing one picture, the image viewer's index, the video
 * player with and without an address, and the video lists, which work from files named by
 * millisecond timestamps in Constants.RECORDPATH. The last test tries and picks a background song,
 * where a preview starts a service and confirming returns the song's name and URL.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.CircleTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The shared media screens: picking pictures, one picture, the viewer, the player, my videos, songs. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** Before any test loads Constants, whose HOST is then the stand-in's. */
    @Before
    public void setUp() {
        Backends.start();
    }

    /** The device's gallery: two pictures, newest first. */
    private static void gallery() {
        // "media" is the MediaStore authority, so the pickers' gallery queries are answered by
        // this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // Each row holds one value, so this cursor only fits a query asking for one
                // column; MatrixCursor rejects rows whose length differs.
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] {"/sdcard/DCIM/b.jpg"});
                cursor.addRow(new Object[] {"/sdcard/DCIM/a.jpg"});
                return cursor;
            }

            public String getType(Uri uri) {
                // The pickers only query, so the remaining provider methods return empty results.
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
    }

    private static Intent selected(String... paths) {
        // "selectedList" holds the pictures already chosen when the picker opens.
        return new Intent().putStringArrayListExtra("selectedList", new ArrayList<String>(Arrays.asList(paths)));
    }

    private static void tap(GridView grid, int position) {
        // Passes a real row view so that item-click handlers reading the clicked view receive one.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void picturesArePickedAfterThoseAlreadyChosen() {
        gallery();
        ImgGridViewCheckActivity picker = open(ImgGridViewCheckActivity.class, selected("/sdcard/DCIM/a.jpg"));
        GridView grid = picker.findViewById(R.id.gridview);
        // Position 1 is a.jpg, the picture already chosen, so its mark shows from the start.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.image2).getVisibility());
        tap(grid, 0);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.image2).getVisibility());
        ((ViewGroup) picker.findViewById(R.id.tvTitle).getParent()).getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The earlier choice comes first, so the result is a then b, even though the gallery lists
        // b first.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), shadowOf(picker).getResultIntent().getStringArrayListExtra("files"));
    }

    @Test
    public void theSinglePickerTakesOnlyOnePicture() {
        gallery();
        ImgSingleGridViewCheckActivity picker = open(ImgSingleGridViewCheckActivity.class, selected("/sdcard/DCIM/a.jpg"));
        tap((GridView) picker.findViewById(R.id.gridview), 0);
        // One picture is already chosen, so tapping another reaches the single-picture limit.
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureIsDroppedWhenNotKept() {
        ImageSingleEditActivity edit = open(ImageSingleEditActivity.class, new Intent().putExtra("imgMainUrl", "file:///sdcard/DCIM/a.jpg"));
        CheckBox keep = edit.findViewById(R.id.cBox);
        // Unchecking the box means the picture is not kept. Child 1 of the box's parent confirms,
        // and the result then carries isCanle true.
        keep.performClick();
        ((ViewGroup) keep.getParent()).getChildAt(1).performClick();
        assertTrue(edit.isFinishing());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("isCanle", false));
    }

    @Test
    public void theViewerStartsAtTheTappedPicture() {
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://h/1.jpg", "http://h/2.jpg", "http://h/3.jpg"));
        ShowImageViewOne viewer = open(ShowImageViewOne.class, new Intent().putExtra("index", 1).putStringArrayListExtra("lsUrl", urls));
        // index 1 counts from 0, so the viewer shows the second of three as "2/3".
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tvIndex)).getText().toString());
    }

    @Test
    public void aVideoIsPlayedFromItsAddress() {
        PlayerActivity player = open(PlayerActivity.class, PlayerActivity.newIntent(BaseApplication.getInstance()).setData(Uri.parse("http://h/v.mp4")));
        assertEquals("http://h/v.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        // Without a data address the player cannot start and shows its error toast.
        open(PlayerActivity.class, new Intent());
        assertEquals("视频无法播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVideosAreDeletedOrChosen() throws Exception {
        File dir = new File(Constants.RECORDPATH);
        dir.mkdirs();
        // The file names are millisecond timestamps, the form the video lists read.
        File one = new File(dir, "1500000000000.mp4");
        File two = new File(dir, "1500000001000.mp4");
        assertTrue(one.createNewFile() && two.createNewFile());
        MyLiveVideoActivity videos = open(MyLiveVideoActivity.class, new Intent());
        GridView grid = videos.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.close).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        // Which file the first row holds depends on list order, so the test only checks that one
        // file is gone and then uses the one left.
        assertFalse(one.exists() && two.exists());
        File left = one.exists() ? one : two;
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.videoimg).performClick();
        // Tapping the remaining video returns its full path under "videopath".
        assertEquals(left.getPath(), shadowOf(videos).getResultIntent().getStringExtra("videopath"));
    }

    @Test
    public void aVideoRecordedInTheAfternoonShowsItsAfternoonHour() throws Exception {
        File dir = new File(Constants.RECORDPATH);
        dir.mkdirs();
        Calendar three = Calendar.getInstance();
        // A 15:20 timestamp must show as 15时 on a 24-hour clock, not as 3.
        three.set(2024, Calendar.MARCH, 4, 15, 20);
        File video = new File(dir, three.getTimeInMillis() + ".mp4");
        assertTrue(video.createNewFile());
        HomeVideosActivity videos = open(HomeVideosActivity.class, new Intent());
        GridView grid = videos.findViewById(R.id.gridview);
        // The adapter is set after a background load, so the test waits for it before reading a
        // row.
        assertTrue(Backends.await(() -> grid.getAdapter() != null));
        TextView hour = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_text);
        // The file is deleted before the assertion so it is removed even if the check fails.
        assertTrue(video.delete());
        assertEquals("2024-03-04 15时", hour.getText().toString());
    }

    @Test
    public void aBackgroundSongIsTriedAndChosen() throws Exception {
        Session.login("lilaoshi");
        SelectBackGroundMusicActivity songs = open(SelectBackGroundMusicActivity.class, new Intent());
        ListView list = songs.findViewById(R.id.unslidelistview);
        // More than three rows must load so that position 3 exists.
        assertTrue(Backends.await(() -> list.getAdapter().getCount() > 3));
        View tiger = list.getAdapter().getView(3, null, list);
        assertEquals("两只老虎", ((TextView) tiger.findViewById(R.id.tv_select_name)).getText().toString());
        tiger.findViewById(R.id.rl_chose_check).performClick();
        // Tapping the check row starts the preview service with the song's path in "data".
        assertEquals("story/song/liangzhilaohu.mp3", shadowOf(songs).getNextStartedService().getStringExtra("data"));
        songs.findViewById(R.id.btnOk).performClick();
        // Confirming returns the chosen song's name and path as the result.
        assertEquals("两只老虎", shadowOf(songs).getResultIntent().getStringExtra("name"));
        assertEquals("story/song/liangzhilaohu.mp3", shadowOf(songs).getResultIntent().getStringExtra("url"));
    }
}
