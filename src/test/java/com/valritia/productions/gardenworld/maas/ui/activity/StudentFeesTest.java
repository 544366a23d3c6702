/*
 * Robolectric tests for the campus fee menu: paying chosen fee items for a child, sending a fee
 * reminder, and recording a refund. Each flow opens a screen from the menu and picks the class's
 * single child from the student list. It ticks fee items by name, and each next screen is built
 * from the intent the previous one started. After saving, a fresh list screen is built to check
 * what the server stored. The tests create their class and child through ClassManagementTest
 * helpers, so the student list holds exactly one name.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.adapter;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.text;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Paying and refunding a child's fee from the campus fee menu, as the school records it. */
@RunWith(RobolectricTestRunner.class)
public class StudentFeesTest {

    @Before
    public void setUp() throws Exception {
        // All fee data is read and written as this teacher, the owner of the classes created in
        // each test.
        Session.login("lilaoshi");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen can be taken
     * only once, and in the order it was started. The class-name check fails early if a different
     * screen was opened.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a fee screen from the campus fee menu by its icon's row. */
    private static <T extends Activity> T fromMenu(int icon, Class<T> type) {
        // The menu screen is built fresh for each call. The tapped icon's parent is clicked
        // because the click handler sits on the icon's row, not on the image.
        CampusPaymentActivity menu = Robolectric.buildActivity(CampusPaymentActivity.class).setup().get();
        ((View) menu.findViewById(icon).getParent()).performClick();
        return next(menu, type);
    }

    /** Picks the class's only child from the student list, which opens the fee items. */
    private static <T extends Activity> T student(Activity from, Class<T> type) throws Exception {
        // The same student picker serves both payments and refunds. The type parameter is the
        // screen it is expected to open next.
        PayFeeStudentActivity students = next(from, PayFeeStudentActivity.class);
        ListView list = (ListView) students.findViewById(R.id.listview);
        assertEquals(Collections.singletonList("蒋小米"), rows(list, R.id.name));
        list.performItemClick(null, 0, 0);
        return next(students, type);
    }

    /**
     * indexOf gives the row of the named item. If the name is missing it returns -1, and getView
     * fails at that index. The real row view is passed so the handler can toggle that row's
     * checkbox.
     */
    private static void tick(Activity screen, String item) throws Exception {
        ListView items = (ListView) screen.findViewById(R.id.lv_pay);
        int i = rows(items, R.id.item_pay_name).indexOf(item);
        items.performItemClick(adapter(items).getView(i, null, items), i, i);
    }

    @Test
    public void aPaidFeeIsListedWithTheAmountPaid() throws Exception {
        // Creates a class of this teacher's own and a child in it. These are what make the student
        // list show the single name asserted in student().
        String gc = ClassManagementTest.ownClass("果果班");
        ClassManagementTest.child(gc, "蒋小米", "蒋爸爸", "13911110011");
        PayFeeListActivity fees = fromMenu(R.id.imgjiaofeiguanli, PayFeeListActivity.class);
        fees.findViewById(R.id.mail_new).performClick();
        ((ListView) fees.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        PayFeeAmtActivity items = student(fees, PayFeeAmtActivity.class);
        tick(items, "保教费");
        tick(items, "伙食费");
        items.findViewById(R.id.bt_ok).performClick();

        PayFeeOnActivity pay = next(items, PayFeeOnActivity.class);
        assertEquals("蒋小米", text(pay, R.id.pay_name));
        assertEquals("果果班", text(pay, R.id.pay_class));
        // The two ticked items add up to 1500. The refund test shows the meal fee as 300, so the
        // care fee is 1200.
        assertEquals("1500.0元", text(pay, R.id.pay_feepayable));
        ListView chosen = (ListView) pay.findViewById(R.id.lv_pay);
        // Tapping the care-fee row of the chosen items opens a dialog for the amount actually
        // charged for that item.
        chosen.performItemClick(null, rows(chosen, R.id.item_pay_name).indexOf("保教费"), 0);
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.edit_text)).setText("1000");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Replacing the care fee's 1200 with 1000 lowers the payable total from 1500 to 1000 + 300
        // = 1300. The recalculation is awaited because it is not immediate.
        assertTrue(Backends.await(() -> "1300.0元".equals(text(pay, R.id.pay_feepayable))));
        ((EditText) pay.findViewById(R.id.pay_feecost)).setText("1300");
        pay.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("保存成功"));
        // Saving the payment also finishes the item-selection screen behind it, not only the
        // payment screen.
        assertTrue(items.isFinishing());

        // A newly built list screen reloads from the server, so its row reflects the saved record
        // rather than in-memory state.
        fees = Robolectric.buildActivity(PayFeeListActivity.class).setup().get();
        ListView list = (ListView) fees.findViewById(R.id.lvMain);
        assertEquals(Collections.singletonList("蒋小米"), rows(list, R.id.pf_name));
        assertEquals("1300.0元", rows(list, R.id.pf_amt).get(0));
        // pf_text lists each paid item as name:amount; and keeps the overridden 1000.0, not the
        // listed price.
        assertTrue(rows(list, R.id.pf_text).get(0).contains("保教费:1000.0;"));
    }

    @Test
    public void aFeeReminderIsSentFromTheMenu() throws Exception {
        PayFeeListActivity fees = Robolectric.buildActivity(PayFeeListActivity.class).setup().get();
        fees.findViewById(R.id.mail_new).performClick();
        ((ListView) fees.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        // The reminder needs no class or child setup. It is judged only by the success toast.
        assertTrue(toast("提交成功"));
    }

    @Test
    public void aRefundWithoutAnAmountIsListedAsNotRefunded() throws Exception {
        String gc = ClassManagementTest.ownClass("豆豆班");
        ClassManagementTest.child(gc, "蒋小米", "蒋妈妈", "13911110012");
        RefundManagementActivity refunds = fromMenu(R.id.imgtuifeiguanli, RefundManagementActivity.class);
        refunds.findViewById(R.id.mail_new).performClick();
        AddRefundActivity items = student(refunds, AddRefundActivity.class);
        assertEquals("蒋小米", text(items, R.id.tvTitle));
        items.findViewById(R.id.button).performClick();
        // Confirming with no refund item ticked raises a toast and opens nothing, so the later
        // next() call still gets the refund screen.
        assertTrue(toast("请选择退费项"));
        tick(items, "伙食费");
        items.findViewById(R.id.button).performClick();

        PayFeeOnTuiFeiActivity refund = next(items, PayFeeOnTuiFeiActivity.class);
        assertEquals("300.0元", text(refund, R.id.pay_feepayable));
        // The refund is saved without entering an amount. The list below then shows it as not
        // refunded instead of showing a sum.
        refund.findViewById(R.id.btnOk).performClick();
        assertTrue(toast("保存成功"));
        assertTrue(items.isFinishing());

        refunds = Robolectric.buildActivity(RefundManagementActivity.class).setup().get();
        ListView list = (ListView) refunds.findViewById(R.id.lvMain);
        assertEquals(Collections.singletonList("蒋小米"), rows(list, R.id.pf_name));
        assertEquals("未退费", rows(list, R.id.pf_amt).get(0));
    }
}
