/*
 * Tests school news as a teacher in three flows: composing a picture item, publishing and deleting
 * from a list row, and sharing an opened news page. Outcomes are checked against backend rows read
 * through news(), not only on screen. Work that finishes asynchronously is waited on with
 * Backends.await. Dialogs are answered through confirm(), which also drains the main looper so
 * messages posted by the click are handled before the next wait or query.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.SchoolNewsEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.SchoolNewsAdapter;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** School news: writing and publishing a picture news item, publishing and deleting from the list, sharing one. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /**
     * Presses the positive button of the most recent AlertDialog. A dialog must already be
     * showing, otherwise getLatestAlertDialog gives nothing to click. Idling the main looper then
     * runs what the click posted, such as the handler messages the row test waits for.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads NewsTitle rows matching one field and value, newest crdate first, and returns the page
     * content. Because of that sort order, get(0) is the most recent match.
     */
    private static BindList news(String field, String value) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        SqlSorts sorts = new SqlSorts();
        sorts.addDesc("crdate");
        return Webservice.RetrieveQueryData("NewsTitle", null, 1, 5, conds, sorts).PAGE_CONTENT;
    }

    @Test
    public void aPictureNewsItemIsUploadedSavedAndPublished() throws Exception {
        NewsAddCircleInfoActivity add = Robolectric.buildActivity(NewsAddCircleInfoActivity.class).setup().get();
        // The picture is written as a real PNG in the cache directory so that a file uri can be
        // handed back as the pick result.
        File photo = new File(add.getCacheDir(), "sports.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView grid = add.findViewById(R.id.gvResource);
        // Clicking cell 0 must start an ACTION_PICK intent. receiveResult then delivers the photo
        // uri as if the user had chosen it.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After this one pick the grid is expected to hold 2 entries.
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) add.findViewById(R.id.tvtitles)).setText("小一班春游");
        ((EditText) add.findViewById(R.id.tvcontent)).setText("孩子们去公园看了桃花。");
        add.findViewById(R.id.btnOk).performClick();
        // The dialog appears only after asynchronous work, so it is awaited before confirm() looks
        // it up.
        assertTrue(Backends.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        confirm();
        assertTrue(Backends.await(add::isFinishing));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        BindItem published = news("state", "1").get(0);
        assertEquals("小一班春游", published.get("name"));
        assertEquals("孩子们去公园看了桃花。", published.get("content"));
        // The stored image path lies under client/schoolnew/, showing the picture was uploaded and
        // referenced by the saved row.
        assertTrue(published.get("img").toString().startsWith("client/schoolnew/"));
    }

    @Test
    public void aNewsItemIsPublishedFromItsRowAndThenDeleted() throws Exception {
        // A bare Activity hosts the adapter. The handler records each message's arg1, so the test
        // can wait for the adapter to report 5 after publishing and 4 after deleting.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> done = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done.add(msg.arg1);
            }
        };
        SchoolNewsEntity item = new SchoolNewsEntity();
        item.setId("nt04");
        // An unpublished item, state "0", is expected to show the release button.
        item.setState("0");
        SchoolNewsAdapter adapter = new SchoolNewsAdapter(host, new ArrayList<>(Collections.singletonList(item)), R.layout.item_schoolnews, handler);
        View row = adapter.getView(0, null, new ListView(host));
        assertEquals(View.VISIBLE, row.findViewById(R.id.release).getVisibility());

        row.findViewById(R.id.release).performClick();
        confirm();
        assertTrue(Backends.await(() -> done.contains(5)));
        // Publishing changes the stored row's state from "0" to "1".
        assertEquals("1", news("id", "nt04").get(0).get("state"));

        row.findViewById(R.id.tvdelete).performClick();
        confirm();
        assertTrue(Backends.await(() -> done.contains(4)));
        // After the delete, no NewsTitle row with id nt04 remains.
        assertTrue(news("id", "nt04").isEmpty());
    }

    @Test
    public void aNewsPageIsShownAndSharedWithItsLink() throws Exception {
        Intent open = new Intent().putExtra("id", "nt02").putExtra("name", "植树节亲子活动");
        NewsInterfaceActivity page = Robolectric.buildActivity(NewsInterfaceActivity.class, open).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded page carries the news id as titleid and the school's ouid nk001, which the
        // page gets without an ouid extra.
        assertTrue(url.endsWith("/static/html/md/news/index.html?titleid=nt02&ouid=nk001"));

        page.findViewById(R.id.mail_new).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The share starts a chooser, and the actual send intent sits inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("植树节亲子活动——阳光幼儿园", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text ends with the page url plus a URL-encoded title parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url + "&title=%E9%98%B3%E5%85%89%E5%B9%BC%E5%84%BF%E5%9B%AD"));
    }
}
