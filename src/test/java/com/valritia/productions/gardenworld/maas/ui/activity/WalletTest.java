/*
 * Drives the wallet screens under Robolectric against the backend: each test logs a user in with
 * Session.login, builds a screen with setup(), types into its fields and taps its buttons, then
 * checks the toast, whether the screen is finishing, or the text it loaded. Text filled in after a
 * screen loads is polled with Backends.await. next() follows the intent a screen has just started
 * and builds the following screen from it, so extras such as the balance reach that screen. The
 * expected balances, coupons and bills are those the backend holds for the named users.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.text;
import static com.valritia.productions.gardenworld.maas.ui.activity.PointsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.paypwd.PasswordView;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The wallet: registration, balance, bills, coupons, red packets, withdrawals and the gift change. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Writes straight into the field with setText, which also fires any text watchers the screen
     * has registered on it. The red packet test relies on this when the typed amount updates its
     * preview.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Presses the pay password pad's keys. */
    private static void pay(PasswordView pad, String digits) {
        // Checks that the pad is showing, which proves the tap before this call opened it;
        // performClick below would be delivered even to a hidden pad.
        assertEquals(View.VISIBLE, pad.getVisibility());
        for (char c : digits.toCharArray()) {
            // key() gives null when no button carries this digit, so a missing key fails here with
            // a NullPointerException rather than a clear assertion.
            key(pad, String.valueOf(c)).performClick();
        }
    }

    /**
     * Searches depth first and returns the first Button whose text equals the label. It looks
     * through a child's descendants before moving on to that child's next sibling.
     */
    private static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                return child;
            }
            // Only ViewGroups are searched further; any other view that is not a matching button
            // ends its branch.
            View found = child instanceof ViewGroup ? key((ViewGroup) child, label) : null;
            if (found != null) {
                return found;
            }
        }
        // Null means no button in this subtree has the label; the caller above keeps looking in
        // the remaining siblings.
        return null;
    }

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
        // getNextStartedActivity takes the oldest started intent off Robolectric's queue, so
        // calling next() twice on the same screen follows two different starts in order. A screen
        // that started nothing gives null, which fails on the next line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent itself, so any extras it carries reach the
        // new screen; setup() runs it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void registeringWithTheSmsCodeOpensAnEmptyWallet() throws Exception {
        Session.login("wanglaoshi");
        QianbaozhuceActivity reg = Robolectric.buildActivity(QianbaozhuceActivity.class).setup().get();
        type(reg, R.id.name, "王老师");
        type(reg, R.id.phone, "13800000002");
        reg.findViewById(R.id.send).performClick();
        SqlConds phone = new SqlConds();
        phone.add("phone", "13800000002");
        // The send tap stores a WalletSms row for the phone; waiting for exactly one row makes the
        // code read later unambiguous.
        assertTrue(Backends.await(() -> Webservice.RetrieveBindList("WalletSms", phone).size() == 1));
        type(reg, R.id.paypwd, "112233");
        // A wrong code has to be refused with a toast before the stored code is tried.
        type(reg, R.id.code, "x");
        reg.findViewById(R.id.commit).performClick();
        assertTrue(toast("验证码错误"));

        // The real code is read from the stored SMS row's code column.
        type(reg, R.id.code, Webservice.RetrieveBindList("WalletSms", phone).get(0).get("code").toString());
        reg.findViewById(R.id.commit).performClick();
        assertTrue(toast("注册成功"));
        assertTrue(reg.isFinishing());
        QianbaoActivity wallet = next(reg, QianbaoActivity.class);
        // The balance arrives after setup, hence the wait. A newly registered wallet shows 0.00
        // and zero coupons.
        assertTrue(Backends.await(() -> text(wallet, R.id.yue).equals("0.00")));
        assertEquals("0张", text(wallet, R.id.youhuiquan));
    }

    @Test
    public void theWalletShowsTheBalanceAndCouponsAndHandsTheBalanceToTheWithdrawal() throws Exception {
        Session.login("lilaoshi");
        QianbaoActivity wallet = Robolectric.buildActivity(QianbaoActivity.class).setup().get();
        assertTrue(Backends.await(() -> text(wallet, R.id.yue).equals("520.00")));
        assertEquals("2张", text(wallet, R.id.youhuiquan));
        // The click handlers are called directly with a null view.
        wallet.tixian(null);
        QianbaotixianxuanzeActivity choice = next(wallet, QianbaotixianxuanzeActivity.class);
        choice.findViewById(R.id.zhifubaoll).performClick();
        QianbaotixianActivity alipay = next(choice, QianbaotixianActivity.class);
        // The withdrawal screen prints the amount it was handed differently from the wallet:
        // 520.00 there becomes 520.0 here.
        assertEquals("可用余额520.0元", text(alipay, R.id.yue));

        wallet.youhuiquan(null);
        // The withdrawal's start was already taken off the queue by next() above, so this pops the
        // coupon screen's start.
        QianbaoyouhuiquanActivity coupons = next(wallet, QianbaoyouhuiquanActivity.class);
        assertEquals(Arrays.asList("优惠券", "折扣券"), rows((ListView) coupons.findViewById(R.id.listview), R.id.one));
    }

    @Test
    public void theBillsShowIncomeAndSpendingNewestFirstAndOpenTheirDetail() throws Exception {
        Session.login("lilaoshi");
        QianbaomingxiActivity bills = Robolectric.buildActivity(QianbaomingxiActivity.class).setup().get();
        ListView list = (ListView) bills.findViewById(R.id.listview);
        // The spending of 8.80 is listed above the income of 66.00.
        assertEquals(Arrays.asList("-8.80", "+66.00"), rows(list, R.id.one));
        // Position 1 is the +66.00 row, as the amount on the detail screen confirms.
        list.performItemClick(null, 1, 1);
        QianbaomingxixiangqingActivity detail = next(bills, QianbaomingxixiangqingActivity.class);
        assertEquals("￥66.00", text(detail, R.id.one));
        // The detail names the payer, then the payee.
        assertEquals("张园长 -> 李老师", text(detail, R.id.six));
        assertEquals("余额", text(detail, R.id.three));
    }

    @Test
    public void aRedPacketNeedsThePayPasswordAndMovesTheMoney() throws Exception {
        Session.login("zhangyuanzhang");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianbaohongbaoActivity.class);
        intent.putExtra("appnum", "13900000002");
        QianbaohongbaoActivity packet = Robolectric.buildActivity(QianbaohongbaoActivity.class, intent).setup().get();
        type(packet, R.id.money, "10");
        // The typed amount is echoed into the preview as soon as it changes.
        assertEquals("￥10", text(packet, R.id.tvmoney));
        packet.findViewById(R.id.yes).performClick();
        PasswordView pad = (PasswordView) packet.findViewById(R.id.pwd_view);
        pay(pad, "111111");
        assertTrue(toast("支付密码错误"));
        // The second attempt presses yes first, because pay() needs the pad to be showing.
        packet.findViewById(R.id.yes).performClick();
        pay(pad, "654321");
        assertTrue(toast("发送成功"));

        QianbaoActivity wallet = Robolectric.buildActivity(QianbaoActivity.class).setup().get();
        // After the 10 is sent, the sender's balance is shown with a comma between thousands.
        assertTrue(Backends.await(() -> text(wallet, R.id.yue).equals("1,278.50")));
        QianbaomingxiActivity bills = Robolectric.buildActivity(QianbaomingxiActivity.class).setup().get();
        // The newest bill, which is the red packet just sent, names its recipient in this field.
        assertEquals("收款人：赵妈妈", rows((ListView) bills.findViewById(R.id.listview), R.id.six).get(0));
    }

    @Test
    public void aWithdrawalWithinTheLimitsIsNotPaidOut() throws Exception {
        Session.login("zhangyuanzhang");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianbaotixianActivity.class);
        // The balance is handed over already formatted, with a thousands separator.
        intent.putExtra("jine", "1,200.00");
        QianbaotixianActivity screen = Robolectric.buildActivity(QianbaotixianActivity.class, intent).setup().get();
        type(screen, R.id.zhifubaomingzi, "张园长");
        type(screen, R.id.zhifubao, "zhang@example.com");
        // 50 is below the 100 minimum and "." is not a number; both are refused with the same
        // range toast.
        for (String outside : new String[] {"50", "."}) {
            type(screen, R.id.jine, outside);
            screen.findViewById(R.id.btn).performClick();
            assertTrue(toast("请在规定范额内转账（100元-10000元）"));
        }
        // 200 lies within the 100 to 10000 range, so this attempt gets as far as the pay password.
        type(screen, R.id.jine, "200");
        screen.findViewById(R.id.btn).performClick();
        pay((PasswordView) screen.findViewById(R.id.pwd_view), "654321");
        assertTrue(toast("转账未完成：没有可用的支付通道"));
        // The failed payout leaves the withdrawal screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theGiftChangeIsPaidOutOnlyToABoundAccountAndNeverReallyPaid() throws Exception {
        Session.login("lilaoshi");
        LooseChangeActivity change = Robolectric.buildActivity(LooseChangeActivity.class).setup().get();
        assertTrue(Backends.await(() -> text(change, R.id.tv_loose).equals("35元")));
        change.findViewById(R.id.tv_zhi).performClick();
        AccountActitity account = next(change, AccountActitity.class);
        type(account, R.id.tv_account, "6222000011112222");
        type(account, R.id.tv_id, "李老师");
        account.findViewById(R.id.tv_save).performClick();
        assertTrue(toast("保存成功"));
        assertTrue(account.isFinishing());

        // A fresh screen is built so that the account just saved is loaded again.
        LooseChangeActivity again = Robolectric.buildActivity(LooseChangeActivity.class).setup().get();
        assertTrue(Backends.await(() -> text(again, R.id.tv_zhi).equals("账户：6222000011112222")));
        again.findViewById(R.id.tv_withdraw).performClick();
        DepositActivity deposit = next(again, DepositActivity.class);
        assertEquals("35元", text(deposit, R.id.tv_amt));
        // 36 is 1 more than the 35 of loose change, so the request is refused before any payout.
        type(deposit, R.id.et_amt, "36");
        deposit.findViewById(R.id.bt_withdraw).performClick();
        assertTrue(toast("提现金额超过零钱余额"));
        // 30 fits within the 35, so this request reaches the payout and gets the no-channel toast.
        type(deposit, R.id.et_amt, "30");
        deposit.findViewById(R.id.bt_withdraw).performClick();
        assertTrue(toast("提现未完成：没有可用的支付通道"));
        assertFalse(deposit.isFinishing());
    }
}
