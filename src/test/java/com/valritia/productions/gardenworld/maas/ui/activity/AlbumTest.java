/*
 * Exercises the class-album screens with lilaoshi signed in through Session.login: the album list,
 * deleting an album after a confirmation, creating an album with a cover, uploading photos, and an
 * album's photos grouped by day. Screens come from CircleTest.open and stored rows from
 * CircleTest.rows, so each action is checked both on screen and in the PhotoCate or GcPhoto data.
 * picture writes a real JPEG into the app's files directory. pick returns those paths to a screen
 * as the gallery picker's result, the same way a chosen set of photos would arrive.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.CircleTest.open;
import static com.valritia.productions.gardenworld.maas.ui.activity.CircleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The class albums: the list, creating and deleting an album, adding, showing and deleting photos. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** A picture on the device, as the gallery picker returns it. */
    static String picture(String name) throws Exception {
        // The file goes in the application's files directory under the given name; a second call
        // with the same name overwrites it.
        File file = new File(BaseApplication.getInstance().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A 40 by 30 bitmap compressed as JPEG at quality 90 gives a file that decodes as an image
        // when the screen loads it.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before the path is returned, so the bytes are on disk when the
        // screen reads the file.
        out.close();
        return file.getPath();
    }

    /** Opens the add-picture popup from the grid, picks "from album" and returns the pictures. */
    private static void pick(Activity screen, int grid, String... paths) {
        GridView gridView = screen.findViewById(grid);
        // With no pictures chosen yet, cell 0 is the add cell. The click passes the view that the
        // adapter builds for that position, because the listener receives it.
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
        // The add choices appear in the application's latest popup window; btn_photo picks from
        // the album.
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        // The screen must have started the picker for a result; that intent is then used as the
        // request that the result answers.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImgGridViewCheckActivity.class.getName(), picker.getComponent().getClassName());
        // The paths travel as the string list extra "files", which is the form the screen reads
        // the picker's reply in.
        Intent result = new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(paths)));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has no laid-out holder, so
     * callers wait for layout before reading a title.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.album_cate_title)).getText().toString();
    }

    @Test
    public void theAlbumsOfTheClassAreListedOldestLast() throws Exception {
        ClassAlbumActivity albums = open(ClassAlbumActivity.class, new Intent());
        RecyclerView list = albums.findViewById(R.id.classalbum_recylerview);
        // Waiting until every item has a laid-out child ensures the last position has a holder
        // whose title can be read.
        assertTrue(Backends.await(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount()));
        assertEquals("春游", title(list, list.getAdapter().getItemCount() - 1));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photocate_item).performClick();
        assertEquals(ClassAlbumPhotoActivity.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlbumIsDeletedAfterAsking() throws Exception {
        ClassAlbumActivity albums = open(ClassAlbumActivity.class, new Intent());
        RecyclerView list = albums.findViewById(R.id.classalbum_recylerview);
        // The scan below relies on the album being among the laid-out rows; a position without a
        // holder would fail in title.
        assertTrue(Backends.await(() -> list.getChildCount() >= 2));
        int i = 0;
        while (!"六一儿童节".equals(title(list, i))) {
            i++;
        }
        // The long press opens a confirmation dialog, and its positive button confirms the
        // deletion.
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.photocate_item).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backends.await(() -> rows("PhotoCate", "name", "六一儿童节").isEmpty()));
        assertTrue(Backends.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anAlbumIsCreatedWithItsCover() throws Exception {
        ClassAddCateActivity add = open(ClassAddCateActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.cate_name)).setText("毕业照");
        pick(add, R.id.cate_img, picture("cover.jpg"));
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(add::isFinishing));
        assertEquals("创建相册成功", ShadowToast.getTextOfLatestToast());
        // The new row must belong to class gc01, and its cover path must start with
        // client/classphoto/, which shows that the cover was uploaded and recorded.
        BindItem album = rows("PhotoCate", "name", "毕业照").get(0);
        assertEquals("gc01", album.get("gc_id"));
        assertTrue(album.get("img").toString().startsWith("client/classphoto/"));
    }

    @Test
    public void anAlbumNeedsACover() throws Exception {
        ClassAddCateActivity add = open(ClassAddCateActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.cate_name)).setText("没有封面");
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(() -> "请添加相册封面".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(rows("PhotoCate", "name", "没有封面").isEmpty());
    }

    @Test
    public void photosAreAddedToAnAlbum() throws Exception {
        // The count is read before the upload so the check is relative. For example, 3 rows before
        // must become 5 after two pictures.
        int before = rows("GcPhoto", "cate_id", "pc03").size();
        ClassAddPhoto add = open(ClassAddPhoto.class, new Intent().putExtra("cateId", "pc03"));
        pick(add, R.id.addGridView, picture("run1.jpg"), picture("run2.jpg"));
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(add::isFinishing));
        assertEquals("上传照片成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, rows("GcPhoto", "cate_id", "pc03").size());
    }

    @Test
    public void thePhotosOfAnAlbumAreGroupedByDayAndOneIsDeleted() throws Exception {
        ClassAlbumPhotoActivity photos = open(ClassAlbumPhotoActivity.class, new Intent().putExtra("cateId", "pc01").putExtra("name", "春游"));
        RecyclerView days = photos.findViewById(R.id.classalbum_recylerview);
        // Album pc01 holds photos from two days. The newest day comes first with one photo, and
        // the older day has two.
        assertTrue(Backends.await(() -> days.getChildCount() == 2));
        View newest = days.findViewHolderForAdapterPosition(0).itemView;
        RecyclerView grid = newest.findViewById(R.id.image_recyclerView1);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_recyclerView1)).getAdapter().getItemCount());
        assertTrue(Backends.await(() -> grid.getChildCount() == 1));
        // checkimgs on the single newest photo asks for confirmation before deleting. That photo
        // is expected to be gp03, which leaves the other two in pc01.
        grid.getChildAt(0).findViewById(R.id.checkimgs).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backends.await(() -> rows("GcPhoto", "id", "gp03").isEmpty()));
        assertEquals(2, rows("GcPhoto", "cate_id", "pc01").size());
    }

    @Test
    public void aPhotoOfTheOldestDayOpensAmongThatDaysPhotos() throws Exception {
        ClassAlbumPhotoActivity photos = open(ClassAlbumPhotoActivity.class, new Intent().putExtra("cateId", "pc01").putExtra("name", "春游"));
        RecyclerView days = photos.findViewById(R.id.classalbum_recylerview);
        assertTrue(Backends.await(() -> days.getChildCount() > 0));
        // The last day row is the oldest day, whose grid must lay out both of its photos before
        // the second is clicked.
        RecyclerView grid = days.findViewHolderForAdapterPosition(days.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.image_recyclerView1);
        assertTrue(Backends.await(() -> grid.getChildCount() == 2));
        grid.getChildAt(1).findViewById(R.id.httpimage).performClick();
        Intent viewer = shadowOf(photos).getNextStartedActivity();
        assertEquals(2, viewer.getStringArrayListExtra("lsUrl").size());
        // The viewer receives only that day's two URLs, and index must point at spring1.jpg; an
        // index of -1 would throw here.
        assertTrue(viewer.getStringArrayListExtra("lsUrl").get(viewer.getIntExtra("index", -1)).endsWith("classphoto/spring1.jpg"));
    }
}
