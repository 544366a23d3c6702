/*
 * Robolectric tests that drive the class-circle screens through their views and then check what
 * reached the backend by querying its tables through Webservice. Before each test, setUp logs in a
 * fixed user and sets the account id that the comment test later expects as the sender. The open
 * helper builds any screen from an intent. The rows helper fetches the rows of one table that
 * match one field, and resources reads the attached resource list of a post found by its text.
 * Background work is waited on with Backends.await, whose result each test asserts before it reads
 * the backend or the screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The class circle: posting, a post's page (likes, comments, deleting), the comments about me. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    @Before
    public void setUp() throws Exception {
        // The login must come before any screen is built, because the screens read the session as
        // they start. The account id set on the next line is what the new comment's sender field
        // is compared against.
        Session.login("lilaoshi");
        BaseApplication.getInstance().setAccountId("a001");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The class is set on the given intent, so callers can pass a bare new Intent() or one
        // that only carries extras. Robolectric's setup() runs the activity through create, start
        // and resume before get() returns it.
        return Robolectric.buildActivity(screen, intent.setClass(BaseApplication.getInstance(), screen)).setup().get();
    }

    static BindList rows(String table, String field, Object value) throws Exception {
        // A single equality condition on one field, so each call matches rows where that field
        // equals the value, and the tests read the result with size() and get(0).
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return Webservice.RetrieveBindList(table, conds);
    }

    private static List<Object> resources(String content) throws Exception {
        // Takes the first post whose exchange_content matches and casts its circle_resource value
        // to a list. The tests then cast each entry to a map to read resouce_type and resouce_url.
        return (List<Object>) rows("CircleExchange", "exchange_content", content).get(0).get("circle_resource");
    }

    @Test
    public void aTextPostIsPublishedToTheClass() throws Exception {
        AddCircleInfoActivity add = open(AddCircleInfoActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.tvcontent)).setText("今天学会了折纸");
        add.findViewById(R.id.btnOk).performClick();
        // Waiting until the screen is finishing is what tells the test that publishing completed,
        // so only then is the backend queried for the new post.
        assertTrue(Backends.await(add::isFinishing));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        BindItem post = rows("CircleExchange", "exchange_content", "今天学会了折纸").get(0);
        // Neither gc01 nor e001 was typed by the test, so the post's class and sender must be
        // filled in for the logged-in user.
        assertEquals("gc01", post.get("gc_id"));
        assertEquals("e001", post.get("exchange_sender"));
    }

    @Test
    public void aPostCarriesItsPicturesAndBackgroundSong() throws Exception {
        AddCircleInfoActivity add = open(AddCircleInfoActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.tvcontent)).setText("运动会");
        add.findViewById(R.id.rl_chose_music).performClick();
        // The music picker is never run; its request intent is taken and answered directly with
        // the url and name extras the post screen reads.
        Intent songs = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(songs, Activity.RESULT_OK, new Intent().putExtra("url", "story/song/baluobo.mp3").putExtra("name", "拔萝卜"));
        assertEquals("拔萝卜", ((TextView) add.findViewById(R.id.tv_b_)).getText().toString());
        String picture = AlbumTest.picture("race.jpg");
        GridView grid = add.findViewById(R.id.gvResource);
        // Clicking grid cell 0 opens a popup window, and that popup's photo button starts the
        // picture picker that is answered on the next lines.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // The picker's answer is a "files" string list holding the one picture path.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(picture))));
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(add::isFinishing));
        // The chosen song's url is stored on the post unchanged.
        assertEquals("story/song/baluobo.mp3", rows("CircleExchange", "exchange_content", "运动会").get(0).get("exchange_song"));
        java.util.Map<?, ?> image = (java.util.Map<?, ?>) resources("运动会").get(0);
        assertEquals("img", image.get("resouce_type"));
        // An uploaded picture is stored as type img under the client/cirleexchange/ prefix, not
        // under its local path.
        assertTrue(image.get("resouce_url").toString().startsWith("client/cirleexchange/"));
    }

    @Test
    public void aVideoFromThePhoneIsCompressedWhateverItsPath() throws Exception {
        // The folder name contains a space, which is the path case this test is about. The file
        // holds only 1024 zero bytes, because the test checks only for the toast that reports
        // compression finished.
        File clip = new File(BaseApplication.getInstance().getFilesDir(), "my videos/clip.mp4");
        clip.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[1024]);
        out.close();
        AddRecordActivity add = open(AddRecordActivity.class, new Intent());
        add.findViewById(R.id.ivAdd).performClick();
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_livevideo).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrue(Backends.await(() -> "压缩完成".equals(ShadowToast.getTextOfLatestToast())));
        // Compression output is written as record.mp4 in RECORDPATH; delete() returns true only if
        // that file exists, and it also removes the file for later tests.
        assertTrue(new File(Constants.RECORDPATH, "record.mp4").delete());
    }

    @Test
    public void aSavedVideoTakenOffThePostStaysOnThePhone() throws Exception {
        // A video already saved in RECORDPATH, offered through the "my videos" button instead of
        // the phone's gallery.
        File saved = new File(Constants.RECORDPATH, "1700000000000.mp4");
        saved.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        out.write(new byte[1024]);
        out.close();
        AddRecordActivity add = open(AddRecordActivity.class, new Intent());
        add.findViewById(R.id.ivAdd).performClick();
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_mylivevideo).performClick();
        Intent mine = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(mine, Activity.RESULT_OK, new Intent().putExtra("videopath", saved.getPath()));
        add.findViewById(R.id.fraVideo).performClick();
        // Tapping the attached video opens a popup, and its btn_cameia button removes the video
        // from the post, which hides fraVideo.
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cameia).performClick();
        assertEquals(android.view.View.GONE, add.findViewById(R.id.fraVideo).getVisibility());
        // delete() returns true only if the file still exists, so taking the video off the post
        // must leave the saved file on disk.
        assertTrue("the saved video is still there", saved.delete());
    }

    @Test
    public void anEmptyPostIsRefused() {
        AddCircleInfoActivity add = open(AddCircleInfoActivity.class, new Intent());
        // Nothing was typed, so the refusal toast must appear at once, with no wait on the
        // backend.
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("内容为空，不能发布", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWebLinkIsPublishedWithItsTitle() throws Exception {
        HairPageActivity page = open(HairPageActivity.class, new Intent());
        ((EditText) page.findViewById(R.id.tvtitle)).setText("好文推荐");
        ((EditText) page.findViewById(R.id.tvcontent)).setText("https://www.example.com/a");
        page.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(page::isFinishing));
        Object link = resources("好文推荐").get(0);
        assertEquals("html", ((java.util.Map<?, ?>) link).get("resouce_type"));
        // The stored link is expected with the colon after the scheme written as a backtick, not
        // as the text that was typed.
        assertEquals("https`//www.example.com/a", ((java.util.Map<?, ?>) link).get("resouce_url"));
    }

    @Test
    public void aLinkNeedsATitle() {
        HairPageActivity page = open(HairPageActivity.class, new Intent());
        // A link with no title is refused before anything is sent.
        page.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostShowsItsPicturesLikesAndCommentsAndTakesANewComment() throws Exception {
        // The post x001 is loaded by its exchange_id extra, so the content check below waits until
        // the load completes.
        FriendCircleItemActivity item = open(FriendCircleItemActivity.class, new Intent().putExtra("exchange_id", "x001"));
        assertTrue(Backends.await(() -> "今天的手工课做了小风车".equals(((TextView) item.findViewById(R.id.tvContent)).getText().toString())));
        GridView pictures = item.findViewById(R.id.gvMuchimg);
        android.view.View cell = pictures.getAdapter().getView(0, null, pictures);
        // The view for position 1 is built by reusing the cell made for position 0 as its
        // convertView. The click must report index 1, so a recycled cell has to carry its own
        // position.
        pictures.getAdapter().getView(1, cell, pictures).findViewById(R.id.imageView1).performClick();
        // -1 is returned only when the started intent carries no index extra.
        assertEquals(1, shadowOf(item).getNextStartedActivity().getIntExtra("index", -1));
        assertEquals("王老师", ((TextView) item.findViewById(R.id.tvAgreeShow)).getText().toString());
        ListView comments = item.findViewById(R.id.lsComments);
        assertEquals(3, comments.getAdapter().getCount());
        // Clicking layComment reveals the input box that etComment and btnSendComment belong to.
        item.findViewById(R.id.layComment).performClick();
        ((EditText) item.findViewById(R.id.etComment)).setText("下次做纸飞机");
        item.findViewById(R.id.btnSendComment).performClick();
        // Sending is asynchronous, so the test waits until exactly one comment with this text
        // exists.
        assertTrue(Backends.await(() -> rows("CircleComment", "content", "下次做纸飞机").size() == 1));
        BindItem comment = rows("CircleComment", "content", "下次做纸飞机").get(0);
        assertEquals("a001", comment.get("sender"));
        // The receiver is the post's sender, e001, not the commenting account a001.
        assertEquals("e001", comment.get("receiver"));
    }

    @Test
    public void aVideoThatCannotBeDownloadedClosesItsProgress() throws Exception {
        // External storage is reported as mounted before the list screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FriendCircleActivity circle = open(FriendCircleActivity.class, new Intent());
        ListView list = circle.findViewById(R.id.listView);
        // The list fills in the background, so the test waits until some row shows a visible
        // download button.
        assertTrue(Backends.await(() -> download(list) != null));
        download(list).performClick();
        // The latest dialog is taken as the download's progress dialog. The test needs it shown at
        // first and hidden once the download fails.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(Backends.await(() -> !progress.isShowing()));
    }

    /** The download button of the first video post in the list, or null. */
    private static android.view.View download(ListView list) {
        // Each row's view is built fresh from the adapter. The first row whose laydownload exists
        // and is VISIBLE is returned, and an empty list or a list with no such row gives null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View button = list.getAdapter().getView(i, null, list).findViewById(R.id.laydownload);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void aLikeReachesThePostOnce() throws Exception {
        // Post x102 starts with no comment rows, so one row after the like means the like was
        // stored.
        FriendCircleItemActivity item = open(FriendCircleItemActivity.class, new Intent().putExtra("exchange_id", "x102"));
        assertTrue(Backends.await(() -> "春游的照片".equals(((TextView) item.findViewById(R.id.tvContent)).getText().toString())));
        item.findViewById(R.id.layAgree).performClick();
        // The liker's name appears at once, before the backend has answered.
        assertEquals("李老师", ((TextView) item.findViewById(R.id.tvAgreeShow)).getText().toString());
        assertTrue(Backends.await(() -> rows("CircleComment", "exchange_id", "x102").size() == 1));
        item.findViewById(R.id.layAgree).performClick();
        // A second like on the same post is refused with a toast on the screen.
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        BindItem like = rows("CircleComment", "exchange_id", "x102").get(0);
        assertEquals("点赞", like.get("content"));
        // A like is stored as a CircleComment row whose content is the like marker, addressed to
        // the post's sender e002.
        assertEquals("e002", like.get("receiver"));
    }

    @Test
    public void theUserDeletesTheirOwnPost() throws Exception {
        FriendCircleItemActivity item = open(FriendCircleItemActivity.class, new Intent().putExtra("exchange_id", "x002"));
        // The delete icon is shown only once post x002 has loaded as one of the user's own posts.
        assertTrue(Backends.await(() -> item.findViewById(R.id.imgDelete).isShown()));
        item.findViewById(R.id.imgDelete).performClick();
        // The confirm dialog is reached through MessageDialog's static dialogDel field.
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        assertTrue(Backends.await(item::isFinishing));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("CircleExchange", "exchange_id", "x002").size());
    }

    @Test
    public void theCommentsAboutMeComeNewestFirstAndOpenTheirPost() throws Exception {
        FriendCircleAboutmeActivity aboutme = open(FriendCircleAboutmeActivity.class, new Intent());
        ListView list = aboutme.findViewById(R.id.listView);
        // More than two rows must have loaded before position 1 is read.
        assertTrue(Backends.await(() -> list.getAdapter().getCount() > 2));
        // The row at position 1 is checked as the newest comment.
        android.view.View first = list.getAdapter().getView(1, null, list);
        assertEquals("赵妈妈", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("小红回家也做了一个", ((TextView) first.findViewById(R.id.tvComment)).getText().toString());
        // The line under the comment joins the reply's author, the person replied to and the reply
        // text.
        assertEquals("李老师回复赵妈妈:谢谢赵妈妈", ((TextView) first.findViewById(R.id.tvMaincomment)).getText().toString());
        first.findViewById(R.id.tvDetail).performClick();
        Intent next = shadowOf(aboutme).getNextStartedActivity();
        assertEquals(FriendCircleItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("x001", next.getStringExtra("exchange_id"));
        // Opening the post passes both the post id and the comment's own id to the post's page.
        assertEquals("cc04", next.getStringExtra("exchange_comment_id"));
    }

    @Test
    public void theFirstCommentOnAPostShowsAtOnce() throws Exception {
        // Post x003 has no comments yet, so the list holds only what this test adds.
        FriendCircleItemActivity item = open(FriendCircleItemActivity.class, new Intent().putExtra("exchange_id", "x003"));
        assertTrue(Backends.await(() -> "小朋友们的早操".equals(((TextView) item.findViewById(R.id.tvContent)).getText().toString())));
        item.findViewById(R.id.layComment).performClick();
        ((EditText) item.findViewById(R.id.etComment)).setText("动作真整齐");
        item.findViewById(R.id.btnSendComment).performClick();
        ListView comments = item.findViewById(R.id.lsComments);
        // The list becomes visible and shows the new comment straight after sending, without
        // waiting on the backend.
        assertTrue(comments.isShown());
        assertEquals(1, comments.getAdapter().getCount());
    }
}
