/*
 * Covers homework from the teacher's side: publishing on HomeWorkActivity, listing, paging and
 * deleting on QueryHomeworkActivity, and reading replies on the detail screens. homeworks waits
 * for the list and unwraps its header adapter, and subjects turns each row into a
 * "subject|content" string that the tests search. Photos come from popup buttons, and the camera
 * or album results are delivered to the screen by hand. Several tests write or delete Homework
 * rows directly through Webservice, and some check storage after a screen action.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Homework: the teacher publishes it to the class, finds it, deletes it and reads the children's replies. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /** The homework list's own rows, without the pull-to-refresh header and footer. */
    private static ListAdapter homeworks(QueryHomeworkActivity screen) throws Exception {
        // The adapter counts the pull-to-refresh header and footer, so more than 2 means at least
        // one homework row; one homework gives 3.
        ListView list = (ListView) screen.findViewById(R.id.list_homeworks);
        assertTrue(Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> subjects(QueryHomeworkActivity screen) throws Exception {
        ListAdapter rows = homeworks(screen);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row inflates twice with a null convertView; the second view holds the
            // homework's content text, as the expected strings show.
            out.add(((TextView) rows.getView(i, null, null).findViewById(R.id.item_subject)).getText() + "|"
                    + ((TextView) rows.getView(i, null, null).findViewById(R.id.item_sender)).getText());
        }
        return out;
    }

    @Test
    public void publishedHomeworkIsListedFirstAndATickedOneIsDeleted() throws Exception {
        CoursemanageActivity menu = Robolectric.buildActivity(CoursemanageActivity.class).setup().get();
        ((View) menu.findViewById(R.id.imgHomework).getParent()).performClick();
        HomeWorkActivity publish = Robolectric.buildActivity(HomeWorkActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // A new homework's title defaults to today's date followed by a fixed suffix.
        String title = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "作业";
        assertEquals(title, ((EditText) publish.findViewById(R.id.etTitle)).getText().toString());
        publish.findViewById(R.id.btnOk).performClick();
        // Publishing with empty content is refused with a toast and stores nothing.
        assertTrue(toast("作业内容不能为空"));
        ((EditText) publish.findViewById(R.id.etContent)).setText("画一幅春天的画");
        publish.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("发送成功"));

        QueryHomeworkActivity query = Robolectric.buildActivity(QueryHomeworkActivity.class).setup().get();
        assertEquals(title + "|画一幅春天的画", subjects(query).get(0));
        // The delete button puts the list in tick mode, so the item click below ticks a row
        // instead of opening it.
        query.findViewById(R.id.delets).performClick();
        ListView list = (ListView) query.findViewById(R.id.list_homeworks);
        // List position 1 is the first homework, because the header takes position 0.
        list.performItemClick(homeworks(query).getView(0, null, list), 1, 1);
        query.findViewById(R.id.layChoice).performClick();
        assertFalse(subjects(query).contains(title + "|画一幅春天的画"));
        SqlConds conds = new SqlConds();
        conds.add("homework_content", "画一幅春天的画");
        // The row is removed from storage asynchronously, so the lookup by content is polled until
        // it is empty.
        assertTrue(Backends.await(() -> Webservice.RetrieveBindList("Homework", conds).isEmpty()));
    }

    @Test
    public void loadingTheNextPageKeepsTheFirstPage() throws Exception {
        // Twenty rows dated 2024-02-10 to 2024-02-29 are saved as new for the current class, so
        // the list has older homework to load when asked for the next page.
        for (int day = 10; day < 30; day++) {
            BindItem old = new BindItem();
            old.put("homework_id", "hwold" + day);
            old.put("gc_id", BaseApplication.getInstance().getGradeClass().getGcId());
            old.put("homework_date", "2024-02-" + day + " 16:00:00");
            old.put("homework_subject", "2024-02-" + day + "作业");
            old.put("homework_content", "旧作业");
            old.setStatus(StatusType.New);
            Webservice.SaveData("Homework", old);
        }
        QueryHomeworkActivity query = Robolectric.buildActivity(QueryHomeworkActivity.class).setup().get();
        assertTrue(subjects(query).contains("2024-03-04作业|和爸爸妈妈一起读一本绘本，拍一张照片"));
        // onLoadMore is called directly instead of scrolling; the March entry must still be
        // present afterward, so the next page is appended, not swapped in.
        query.onLoadMore();
        assertTrue(Backends.await(() -> subjects(query).contains("2024-02-10作业|旧作业")));
        assertTrue(subjects(query).contains("2024-03-04作业|和爸爸妈妈一起读一本绘本，拍一张照片"));
    }

    @Test
    public void afterAPublishTheNextHomeworkCanBePublished() throws Exception {
        HomeWorkActivity publish = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.etContent)).setText("数一数家里有几把椅子");
        publish.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("发送成功"));
        // The publish button stays visible after a send, so another homework can be sent from the
        // same screen.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.btnOk).getVisibility());
        SqlConds conds = new SqlConds();
        conds.add("homework_content", "数一数家里有几把椅子");
        // The published row is marked Delete and saved, so it does not remain in storage for the
        // other tests.
        BindItem published = Webservice.RetrieveBindList("Homework", conds).get(0);
        published.setStatus(StatusType.Delete);
        Webservice.SaveData("Homework", published);
    }

    @Test
    public void aHomeworkShowsWhoHandedInAndAReplyShowsItsPictures() throws Exception {
        QueryHomeworkActivity query = Robolectric.buildActivity(QueryHomeworkActivity.class).setup().get();
        int i = subjects(query).indexOf("2024-03-04作业|和爸爸妈妈一起读一本绘本，拍一张照片");
        ListView list = (ListView) query.findViewById(R.id.list_homeworks);
        // i is an index into the wrapped adapter, so the click uses i + 1 to step over the header.
        list.performItemClick(null, i + 1, i + 1);
        Intent intent = shadowOf(query).getNextStartedActivity();
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, intent).setup().get();
        assertEquals("发布人:李老师", ((TextView) detail.findViewById(R.id.homework_sender)).getText().toString());
        RecyclerView replies = (RecyclerView) detail.findViewById(R.id.recycleview);
        assertTrue(Backends.await(() -> replies.getAdapter().getItemCount() == 2));
        // Both holders use view type 0, and binding positions 0 and 1 gives the child who handed
        // in and the child who did not.
        RecyclerView.ViewHolder handedIn = replies.getAdapter().createViewHolder(replies, 0);
        replies.getAdapter().bindViewHolder(handedIn, 0);
        RecyclerView.ViewHolder missing = replies.getAdapter().createViewHolder(replies, 0);
        replies.getAdapter().bindViewHolder(missing, 1);
        assertEquals("刘小明", ((TextView) handedIn.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("查看", ((TextView) handedIn.itemView.findViewById(R.id.state)).getText().toString());
        assertEquals("未交", ((TextView) missing.itemView.findViewById(R.id.state)).getText().toString());

        // Tapping the handed-in row opens that reply's detail, which loads its text and pictures
        // asynchronously.
        handedIn.itemView.findViewById(R.id.reld).performClick();
        HomeWorkJobListDetailActivity reply = Robolectric.buildActivity(HomeWorkJobListDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView content = (TextView) reply.findViewById(R.id.tvContent);
        assertTrue(Backends.await(() -> "我们读了《好饿的毛毛虫》".equals(content.getText().toString())));
        GridView pictures = (GridView) reply.findViewById(R.id.gvMuchimg);
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(0, null, pictures);
        // Tapping the second picture opens the viewer with the URLs of all the reply's pictures,
        // in order, under the download prefix.
        pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
        assertEquals(Arrays.asList(PssUrlConstants.DOWNLOAD_IMG + "homework/hr001-1.jpg", PssUrlConstants.DOWNLOAD_IMG + "homework/hr001-2.jpg"),
                shadowOf(reply).getNextStartedActivity().getStringArrayListExtra("lsUrl"));
    }

    @Test
    public void homeworkWithPicturesShowsThemInItsDetail() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        // Publishing goes to the second class of the user's list, so that list must hold at least
        // two classes.
        app.setGradeClass(app.getGradeClassList().get(1));
        HomeWorkActivity publish = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.etContent)).setText("观察豆芽每天长多高");
        ((GridView) publish.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<String>(Arrays.asList(AlbumTest.picture("sprout1.jpg"), AlbumTest.picture("sprout2.jpg")));
        // The album result is delivered by hand with two picture paths, and the detail grid later
        // shows both.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
        publish.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("发送成功"));

        QueryHomeworkActivity query = Robolectric.buildActivity(QueryHomeworkActivity.class).setup().get();
        int i = subjects(query).indexOf(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "作业|观察豆芽每天长多高");
        ((ListView) query.findViewById(R.id.list_homeworks)).performItemClick(null, i + 1, i + 1);
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
        assertEquals(2, ((GridView) detail.findViewById(R.id.gvMuchimg)).getAdapter().getCount());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsAdded() throws Exception {
        // The camera folder is emptied and removed, so the test starts with no earlier photos and
        // takePhoto must create the folder again.
        File folder = new File(Constants.CAMERAIMG);
        for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
            old.delete();
        }
        folder.delete();
        ActivityController<HomeWorkActivity> controller = Robolectric.buildActivity(HomeWorkActivity.class).setup();
        Intent camera = takePhoto(controller.get());
        Bundle state = new Bundle();
        // The screen is torn down after saving its state, and a new one is built from that bundle.
        controller.pause().saveInstanceState(state).stop().destroy();
        HomeWorkActivity again = Robolectric.buildActivity(HomeWorkActivity.class).setup(state).get();
        // The camera result carries no data, so the new screen can find the photo only through the
        // output path kept in its saved state; the grid then grows to two cells.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, ((GridView) again.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void aTakenPhotoOpensInTheViewer() throws Exception {
        HomeWorkActivity publish = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        // A null result stands for a camera that wrote to EXTRA_OUTPUT. Clearing the started
        // activities afterward ensures that the next intent is the viewer's.
        shadowOf(publish).receiveResult(takePhoto(publish), Activity.RESULT_OK, null);
        shadowOf(publish).clearNextStartedActivities();
        ((GridView) publish.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        final ImageView picture = Robolectric.buildActivity(ImageSingleEditActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get().findViewById(R.id.imgMain);
        // The viewer first shows the default drawable and then the photo. A resource id of -1
        // means the final drawable came from the file, not from a resource.
        assertTrue(Backends.await(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.defaulting));
        assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    private static Intent takePhoto(HomeWorkActivity publish) throws Exception {
        ((GridView) publish.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cameia).performClick();
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The output path comes from the Uri the screen placed in EXTRA_OUTPUT, and an 8 by 8 PNG
        // is written there so the file exists as a real camera would leave it.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return camera;
    }
}
