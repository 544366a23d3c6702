/*
 * Walks a teacher from the work hub to the files screen, into one category and then one document,
 * under Robolectric. Each step takes the intent the previous screen started and builds the next
 * activity from it, so extras pass just as the app sends them. The lists are polled with
 * Backends.await until their loaded counts appear.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Files: the categories, the documents of one category that the user's post may read, a document. */
@RunWith(RobolectricTestRunner.class)
public class FileManagementTest {

    @Test
    public void aTeacherBrowsesTheDocumentsOfACategoryAndOpensOne() throws Exception {
        Session.login("lilaoshi");
        FileManagementActivity files = WorkManagementTest.open(
                Robolectric.buildActivity(WorkManagementActivity.class).setup().get(), R.id.img_filemanagement, FileManagementActivity.class);
        GridView grid = files.findViewById(R.id.gridview);
        // The category grid fills asynchronously, so its count of 3 is awaited before the first
        // cell's label is read.
        assertTrue(Backends.await(() -> grid.getAdapter().getCount() == 3));
        assertEquals("规章制度文件夹", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text)).getText().toString());
        grid.performItemClick(null, 0, 0);
        // Robolectric records started activities instead of launching them, so the category intent
        // is taken from the shadow's queue.
        Intent category = shadowOf(files).getNextStartedActivity();

        // The list screen is built from the recorded intent, so it receives the category exactly
        // as the grid click sent it.
        FileManagerListActivity list = Robolectric.buildActivity(FileManagerListActivity.class, category).setup().get();
        ListView documents = list.findViewById(R.id.listview);
        // a teacher (post 200502) does not see the document kept for the principal
        assertTrue(Backends.await(() -> documents.getAdapter().getCount() == 2));
        assertEquals("教职工考勤制度.docx", WorkManagementTest.text(documents, 0, R.id.name));
        assertEquals("简介：接送时间和注意事项", WorkManagementTest.text(documents, 1, R.id.briefintroduction));
        documents.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();

        FileManagerListContentActivity page = Robolectric.buildActivity(FileManagerListContentActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The expected URL is the maas.host system property plus the document path, compared with
        // the last URL the WebView was told to load.
        assertEquals(System.getProperty("maas.host") + "/GW_RES/static/document/kaoqin.docx", shadowOf(web).getLastLoadedUrl());
    }
}
