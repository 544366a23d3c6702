/*
 * Checks the growth-archive screens with lilaoshi signed in: the class's children with each
 * archive's state, the preview opening the editor, and the editor saving a changed field. Each
 * screen is opened directly with the extras the previous screen is expected to send: id, mainid,
 * trem and url. The chain is therefore checked one hop at a time, and the saved value is then read
 * back from the AlbumContent data.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.CircleTest.open;
import static com.valritia.productions.gardenworld.maas.ui.activity.CircleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Growth archives: the children of the class with their archive, editing and saving a page. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    /**
     * Reads the text of a TextView inside a row built by an adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theChildrenOfTheClassShowWhetherTheirArchiveIsMadeAndOpenIt() throws Exception {
        GrowthArchivesActivity archives = open(GrowthArchivesActivity.class, new Intent());
        ListView list = archives.findViewById(R.id.listview);
        // The adapter appears only once the children have loaded, so its presence is the signal to
        // wait for.
        assertTrue(Backends.await(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("刘小明", text(first, R.id.tvName));
        assertEquals("已制作", text(first, R.id.tvState));
        assertEquals("未制作", text(list.getAdapter().getView(1, null, list), R.id.tvState));
        // Position 1 is the child whose archive is not made yet, so a click on it starts nothing.
        // The view argument is row 0's view, so the result depends only on the position.
        list.performItemClick(first, 1, 1);
        assertEquals(null, shadowOf(archives).getNextStartedActivity());
        // A made archive opens the preview. The URL must end with the scheme and the child, for
        // example schemeid=s01 and stuid=c001.
        list.performItemClick(first, 0, 0);
        Intent preview = shadowOf(archives).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("am01", preview.getStringExtra("mainid"));
        assertEquals("t2024a", preview.getStringExtra("trem"));
        assertTrue(preview.getStringExtra("url").endsWith("&schemeid=s01&stuid=c001"));
    }

    @Test
    public void thePreviewOpensTheEditorOfTheSameArchive() {
        // The extras match those that the archive list sends for child c001.
        AlbumPreviewActivity preview = open(AlbumPreviewActivity.class, new Intent().putExtra("id", "c001").putExtra("mainid", "am01")
                .putExtra("trem", "t2024a").putExtra("url", "http://localhost/preview?mainid=am01&schemeid=s01&stuid=c001"));
        preview.findViewById(R.id.btnOk).performClick();
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(FileEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("am01", editor.getStringExtra("mainid"));
        assertEquals("c001", editor.getStringExtra("id"));
    }

    @Test
    public void aPageOfTheArchiveIsEditedAndSaved() throws Exception {
        FileEditorActivity editor = open(FileEditorActivity.class, new Intent().putExtra("id", "c001").putExtra("mainid", "am01")
                .putExtra("trem", "t2024a").putExtra("url", "http://localhost/preview?mainid=am01&schemeid=s01&stuid=c001"));
        ListView pages = editor.findViewById(R.id.left);
        ListView fields = editor.findViewById(R.id.right);
        assertTrue(Backends.await(() -> fields.getAdapter() != null));
        // The left list holds the archive's three pages, starting with the cover page. The right
        // list holds the fields of the selected page.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("封面", text(pages.getAdapter().getView(0, null, pages), R.id.txt));
        View name = fields.getAdapter().getView(0, null, fields);
        assertEquals("姓名", text(name, R.id.tv));
        assertEquals("刘小明", text(name, R.id.et));
        ((EditText) name.findViewById(R.id.et)).setText("刘小明同学");
        editor.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        // The stored AlbumContent row ac01 must carry the edited value once the success toast has
        // shown.
        assertEquals("刘小明同学", rows("AlbumContent", "id", "ac01").get(0).get("value"));
    }
}
