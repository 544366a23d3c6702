/*
 * Drives the fee screens under Robolectric as lilaoshi and checks their effects by reading the
 * backend back through Webservice requests and bound lists. The records helper fetches one class's
 * records for the current month with request 2017, record picks one of them by child name, and
 * confirm opens PayFeeCompActivity on it with an amount typed in. inquiry opens a new
 * PaymentInquiryActivity and reads one text column of its list. The inquiry test depends on call
 * order: it reads the totals, confirms a payment and a refund, then reads them again so the change
 * shows.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.text;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.PayFeeActivityEntity;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Campus fees: fee items, confirming a payment or refund, the inquiry and the fee requests. */
@RunWith(RobolectricTestRunner.class)
public class FeesTest {

    /**
     * Formatted once per test instance, so records, inquiry and the new-fee dates all share one
     * year-month such as 2025-07.
     */
    private final String month = new SimpleDateFormat("yyyy-MM").format(new java.util.Date());

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every request and screen below acts as this user.
        Session.login("lilaoshi");
    }

    /** The month's records of a class, as the fee and refund lists ask for them (request 2017). */
    private List<PayFeeActivityEntity> records(String gcid, Object tag) throws Exception {
        // Only year and month are read; Calendar.MONTH is zero-based, hence the +1 before
        // getLastDayOfMonth, e.g. July is 6 and becomes 7.
        Calendar now = Calendar.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        // The range spans the whole month, from the first day here to the month's last day below.
        map.put("bgdate", month + "-01");
        map.put("enddate", DateFormatUtil.getLastDayOfMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1));
        map.put("gcid", gcid);
        // Asks for page 0 with a count of 10, so record only searches what this first page
        // returns.
        map.put("count", 10);
        map.put("startpage", 0);
        // tag goes into the request untyped, so the string "0,1" and the integer -1 used by the
        // tests are both passed as given.
        map.put("tag", tag);
        // The other-data payload of the reply is a JSON array parsed straight into entities; an
        // empty array gives an empty list.
        return JSONArray.parseArray(Webservice.request("2017", map).getConcreteOtherDataObject(), PayFeeActivityEntity.class);
    }

    /**
     * Returns the first record of the class and tag whose prepay child name matches exactly; if
     * none matches, the test fails with an AssertionError carrying the child name.
     */
    private PayFeeActivityEntity record(String gcid, Object tag, String child) throws Exception {
        for (PayFeeActivityEntity e : records(gcid, tag)) {
            if (e.getPrepay().getChildName().equals(child)) {
                return e;
            }
        }
        throw new AssertionError(child);
    }

    /** Confirms a record the way a tap on an unpaid row of the fee or refund list opens it. */
    private PayFeeCompActivity confirm(PayFeeActivityEntity record, String amount) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayFeeCompActivity.class);
        // The whole entity travels as the "datas" extra; setup() runs create, start and resume, so
        // the amount field exists before it is filled.
        intent.putExtra("datas", record);
        PayFeeCompActivity screen = Robolectric.buildActivity(PayFeeCompActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.pay_feecost)).setText(amount);
        return screen;
    }

    /**
     * Builds a new inquiry screen on each call so it loads afresh, checks that it opens on the
     * current month, and returns view textId's text from each list row.
     */
    private List<String> inquiry(int textId) throws Exception {
        PaymentInquiryActivity screen = Robolectric.buildActivity(PaymentInquiryActivity.class).setup().get();
        assertEquals(month, text(screen, R.id.tvtd));
        return rows((ListView) screen.findViewById(R.id.lvMain), textId);
    }

    @Test
    public void anAddedFeeItemIsSaved() throws Exception {
        PayCompilActivity screen = Robolectric.buildActivity(PayCompilActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.paycompil_edt)).setText("校服费");
        ((EditText) screen.findViewById(R.id.paycompil_amt)).setText("150");
        screen.findViewById(R.id.bt_ok).performClick();
        assertTrue(toast("添加成功"));
        assertTrue(screen.isFinishing());
        SqlConds name = new SqlConds();
        name.add("name", "校服费");
        BindList items = Webservice.RetrieveBindList("fee_feeitem", name);
        // The item is read back by name; its price comes back as the string "150" that was typed.
        assertEquals("150", items.get(0).get("price"));
    }

    @Test
    public void confirmedPaymentsAndRefundsShowInTheMonthsInquiry() throws Exception {
        // Baseline before any confirmation: two rows with payments of 1500.0元 and 0.0元.
        assertEquals(Arrays.asList("1500.0元", "0.0元"), inquiry(R.id.payamt));

        // A record of class gc01 from the "0,1" list; the title and payable line show that the
        // screen opened for payment.
        PayFeeCompActivity pay = confirm(record("gc01", "0,1", "赵小红"), "1200");
        assertEquals("确认缴费", text(pay, R.id.tvTitle));
        assertEquals("1200元", text(pay, R.id.pay_feepayable));
        pay.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("添加成功"));

        // The same class read with tag -1 opens the screen for a refund, as its title shows.
        PayFeeCompActivity refund = confirm(record("gc01", -1, "刘小明"), "300");
        assertEquals("确认退费", text(refund, R.id.tvTitle));
        refund.findViewById(R.id.btnOk).performClick();
        // Waits until the screen finishes, so the refund is posted before the inquiry is reopened.
        assertTrue(Backends.await(refund::isFinishing));

        // With rows ordered 刘小明 then 赵小红, the second row's payment goes from 0.0元 to 1200.0元 and
        // the first row's refund column reads 300.0元.
        assertEquals(Arrays.asList("刘小明", "赵小红"), inquiry(R.id.childname));
        assertEquals(Arrays.asList("1500.0元", "1200.0元"), inquiry(R.id.payamt));
        assertEquals(Arrays.asList("300.0元", "0.0元"), inquiry(R.id.fundamt));
    }

    @Test
    public void aMonthPickedForTheInquiryIsSelected() throws Exception {
        PaymentInquiryActivity screen = Robolectric.buildActivity(PaymentInquiryActivity.class).setup().get();
        // The tap shows a popup window; the shadow application hands back the latest one so its
        // date picker can be reached.
        screen.findViewById(R.id.rlayCenter).performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) window.findViewById(R.id.datePicker)).updateDate(2023, 4, 15);
        window.findViewById(R.id.btnDateConfirm).performClick();
        // Polled with Backends.await until the label matches, rather than read once.
        assertTrue(Backends.await(() -> "2023-05".equals(text(screen, R.id.tvtd))));
    }

    @Test
    public void aNewFeeIsListedWithItsItemsAndItsFamilyIsRemindedUntilPaid() throws Exception {
        // Request 2013 creates a fee for child c004 with items fi01 and fi03, running from the
        // month's first day to its 28th; the note lists prices 1200.0 and 80.0.
        Map<String, Object> fee = new HashMap<String, Object>();
        fee.put("bgdate", month + "-01");
        fee.put("enddate", month + "-28");
        fee.put("feeitem", Arrays.asList("fi01", "fi03"));
        fee.put("childs", Arrays.asList("c004"));
        fee.put("payamt", "");
        fee.put("tag", 0);
        fee.put("note", "保教费:1200.0;\n书本费:80.0;\n");
        // The reply is not checked; the effect is read back through the record list.
        Webservice.request("2013", fee);

        PayFeeActivityEntity added = record("gc02", "0,1", "周小丽");
        // Should-amount 1280 is 1200 + 80 from the two items, nothing is paid yet, and there is
        // one detail row per item.
        assertEquals(1280, added.getPrepay().getShouldAmt());
        assertEquals(0f, added.getPrepay().getPayAmt(), 0f);
        assertEquals(2, added.getPaydtls().size());
        // With tag -1 the class has no records, so the new fee shows only in the "0,1" list.
        assertEquals(0, records("gc02", -1).size());

        // Request 2029 sends the reminder for gc02 and must answer "1"; FeeReminder then holds
        // exactly one note, for c004, the child given the unpaid fee.
        Map<String, Object> remind = new HashMap<String, Object>();
        remind.put("gcid", "gc02");
        remind.put("sender_addr", "e001");
        remind.put("subject", "催费通知");
        remind.put("sender", "李老师");
        assertEquals("1", Webservice.request("2029", remind).getConcreteOtherDataObject());
        SqlConds gc02 = new SqlConds();
        gc02.add("gcid", "gc02");
        BindList notes = Webservice.RetrieveBindList("FeeReminder", gc02);
        assertEquals(1, notes.size());
        assertEquals("c004", notes.get(0).get("child_id"));
    }
}
