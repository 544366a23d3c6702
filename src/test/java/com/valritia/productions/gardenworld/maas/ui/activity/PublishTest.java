/*
 * Fills in and submits the website-ad, notice and GPS setting screens as the account logged in
 * before each test, then reads rows back through Webservice to check what was stored. type writes
 * into an EditText. stored returns the first row of a table matching one field, or null if there
 * is none, so a missing row fails on the following get. Date fields are set through the picker
 * dialog by pressing its buttons and idling the main looper so the choice is written back.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a website ad and a notice, and the GPS settings. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() throws Exception {
        Session.login("zhangyuanzhang");
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static BindItem stored(String table, String field, String value) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        BindList rows = Webservice.RetrieveBindList(table, conds);
        // Only the first match is returned. Tests use titles and values expected to match a single
        // row.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void aWebsiteAdIsStoredWithItsAddressMadeALink() throws Exception {
        WebAdActivity ad = Robolectric.buildActivity(WebAdActivity.class).setup().get();
        type(ad, R.id.ettitle, "招生简章");
        // With a title but no address, the ad is refused with the enter-address toast.
        ad.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        type(ad, R.id.etContent, "www.sunshine-kindergarten.cn/zhaosheng");
        ad.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(ad::isFinishing));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        BindItem row = stored("pub_show", "title", "招生简章");
        assertEquals("http://www.sunshine-kindergarten.cn/zhaosheng", row.get("file"));
        assertEquals("weburl", row.get("filetype"));
    }

    @Test
    public void aNoticeTakesItsDatesFromThePickerAndIsStored() throws Exception {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Submitting an empty notice gives the enter-title toast first.
        notice.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(notice, R.id.y_title, "清明节放假通知");
        // Each date field opens a dialog. Pressing OK and idling the main looper writes the chosen
        // date into the field.
        for (int field : new int[] {R.id.et_starttime, R.id.et_endtime}) {
            notice.findViewById(field).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String start = ((EditText) notice.findViewById(R.id.et_starttime)).getText().toString();
        // The format is yyyy-MM-dd HH:mm. The actual date is whatever the dialog defaults to, so
        // the stored value is compared with the text read back rather than with a fixed date.
        assertTrue(start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        type(notice, R.id.y_other, "四月四日至六日放假三天。");
        notice.findViewById(R.id.btnOk).performClick();
        assertTrue(Backends.await(notice::isFinishing));
        BindItem row = stored("pub_notice", "title", "清明节放假通知");
        // startdate is stored exactly as the field shows it.
        assertEquals(start, row.get("startdate"));
        assertEquals("四月四日至六日放假三天。", row.get("content"));
    }

    @Test
    public void cancellingThePickerKeepsTheChosenDate() throws Exception {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        EditText start = notice.findViewById(R.id.et_starttime);
        start.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = start.getText().toString();
        assertTrue(chosen.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // Reopening the picker and pressing cancel must leave the earlier choice in the field.
        start.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, start.getText().toString());
    }

    @Test
    public void theReportingIntervalIsSetOnlyForAKnownDevice() throws Exception {
        GPSSettingActivity gps = Robolectric.buildActivity(GPSSettingActivity.class).setup().get();
        // An IMEI with no matching device gives the failure toast. The same interval with a known
        // IMEI succeeds and is stored as timespan 30.
        type(gps, R.id.etimei, "869999999999999");
        type(gps, R.id.etspan, "30");
        gps.findViewById(R.id.btnspan).performClick();
        assertTrue(Backends.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast())));
        type(gps, R.id.etimei, "860000000000002");
        gps.findViewById(R.id.btnspan).performClick();
        assertTrue(Backends.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("30", stored("GpsDevice", "imei", "860000000000002").get("timespan"));
    }

    @Test
    public void aSchoolBusPositionIsStoredForTheKindergarten() throws Exception {
        // Longitude and latitude are stored as the typed strings. The row is found by its
        // longitude and carries ouid nk001.
        GPSSettingActivity gps = Robolectric.buildActivity(GPSSettingActivity.class).setup().get();
        type(gps, R.id.etlon, "116.397");
        type(gps, R.id.etlat, "39.908");
        gps.findViewById(R.id.btnbusgps).performClick();
        assertTrue(Backends.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        BindItem bus = stored("GpsBus", "lon", "116.397");
        assertEquals("nk001", bus.get("ouid"));
        assertEquals("39.908", bus.get("lat"));
    }
}
