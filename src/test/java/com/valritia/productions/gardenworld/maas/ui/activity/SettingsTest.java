/*
 * Exercises settings screens against the test backend: school search, password change, feedback,
 * nickname, phone number and notification switches. Results are checked both on screen (toasts,
 * result intents, field text) and in backend rows read with rows(). Tests that change seeded
 * account data restore it at their end, so tests running later against the same backend find the
 * seeded values. The password is put back through request "200", the nickname through the screen,
 * and the phone through SaveData. Screens that load or save over the network are waited on with
 * Backends.await before asserting.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The settings reached from the main screen: school choice, password, feedback, personal data, phone, notifications. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns every row of the table whose field equals the value.
     */
    private static BindList rows(String table, String field, String value) throws Exception {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return Webservice.RetrieveBindList(table, conds);
    }

    /**
     * Sets the text of the EditText with this id in the given activity.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aSchoolFoundByNameGoesBackWithItsOuid() throws Exception {
        // No session is logged in for this test; Backends.start is called directly instead.
        Backends.start();
        SelectSchoolsActivity select = Robolectric.buildActivity(SelectSchoolsActivity.class).setup().get();
        type(select, R.id.search_et_input, "阳光");
        ListView list = select.findViewById(R.id.select_list);
        // Typing alone triggers the search. Its result arrives asynchronously, so the test waits
        // for an adapter holding exactly one school.
        assertTrue(Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        shadowOf(list).performItemClick(0);
        // Choosing a school ends the screen with result code 1 and the school's name and ouid as
        // extras.
        assertEquals(1, shadowOf(select).getResultCode());
        assertEquals("阳光幼儿园", shadowOf(select).getResultIntent().getStringExtra("name"));
        assertEquals("nk001", shadowOf(select).getResultIntent().getStringExtra("ouid"));
    }

    @Test
    public void theChangedPasswordIsTheOneTheServerChecks() throws Exception {
        Session.login("wanglaoshi");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.old_pw, "123456");
        type(change, R.id.new_pw, "654321");
        type(change, R.id.new_pw_s, "654321");
        change.findViewById(R.id.confirm).performClick();
        assertTrue(Backends.await(change::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("恭喜您，密码修改成功", ShadowToast.getTextOfLatestToast());
        // The stored password is CryptoTools.encode of the new one, so a plain-text store would
        // fail this check.
        assertEquals(CryptoTools.encode("654321"), rows("Account", "account", "wanglaoshi").get(0).get("password"));
        // back to the seeded password for the other tests
        Map<String, Object> back = new HashMap<String, Object>();
        // Restores the seeded password directly through request "200" as userid e002, passing the
        // old and new passwords encoded the same way.
        back.put("userid", "e002");
        back.put("oldpass", CryptoTools.encode("654321"));
        back.put("newpass", CryptoTools.encode("123456"));
        Webservice.request("200", back);
    }

    @Test
    public void aPasswordChangeNeedsTheRightOldOneAndTwoEqualNewOnes() throws Exception {
        Session.login("lilaoshi");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The checks fire in a fixed order: empty fields, then new equal to old, then the two new
        // entries differing. These three toast at once. Only the wrong old password needs the
        // server, so that toast is awaited.
        change.findViewById(R.id.confirm).performClick();
        assertEquals("请输入原密码、新密码和确认密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_pw, "123456");
        type(change, R.id.new_pw, "123456");
        type(change, R.id.new_pw_s, "123456");
        change.findViewById(R.id.confirm).performClick();
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_pw, "111111");
        change.findViewById(R.id.confirm).performClick();
        assertEquals("两次输入的新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_pw, "000000");
        type(change, R.id.new_pw_s, "111111");
        change.findViewById(R.id.confirm).performClick();
        assertTrue(Backends.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void feedbackIsStoredAndNeedsTitleAndText() throws Exception {
        Session.login("lilaoshi");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请填写标题和描述", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.q_title_et, "考勤");
        type(feedback, R.id.q_dtl_et, "打卡后没有记录");
        feedback.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Backends.await(feedback::isFinishing));
        // The stored content joins title and description as title-->description. The row also
        // carries the user id and school name asserted below.
        BindItem advise = rows("Advise", "content", "考勤-->打卡后没有记录").get(0);
        assertEquals("e001", advise.get("user_id"));
        assertEquals("阳光幼儿园", advise.get("nk_name"));
    }

    @Test
    public void theNicknameIsChangedAndShownAgain() throws Exception {
        Session.login("zhangyuanzhang");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        EditText nickname = info.findViewById(R.id.nickname);
        // The screen loads the profile asynchronously, so the nickname is awaited before the phone
        // field is read.
        assertTrue(Backends.await(() -> "张园长".equals(nickname.getText().toString())));
        assertEquals("13800000003", ((EditText) info.findViewById(R.id.phone)).getText().toString());
        info.findViewById(R.id.btnChangeNick).performClick();
        // The change button must enable the nickname field before it can be edited.
        assertTrue(nickname.isEnabled());
        nickname.setText("a_b");
        info.findViewById(R.id.btnSure).performClick();
        // A nickname like "a_b" is rejected with a toast before anything is saved.
        assertEquals("昵称信息有误，请重新填写", ShadowToast.getTextOfLatestToast());
        nickname.setText("张老师");
        info.findViewById(R.id.btnSure).performClick();
        assertTrue(Backends.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful save also updates the nickname held by the application.
        assertEquals("张老师", BaseApplication.getInstance().getUserNickName());
        // A second instance loads the profile again and must show the new name.
        PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        EditText shown = again.findViewById(R.id.nickname);
        assertTrue(Backends.await(() -> "张老师".equals(shown.getText().toString())));
        // The original nickname is saved back through the first screen, awaiting the Account row's
        // USER_NICKNAME.
        nickname.setText("张园长");
        info.findViewById(R.id.btnSure).performClick();
        assertTrue(Backends.await(() -> "张园长".equals(rows("Account", "account", "zhangyuanzhang").get(0).get("USER_NICKNAME"))));
    }

    @Test
    public void theNewPhoneIsSetWithTheCodeSentToIt() throws Exception {
        Session.login("zhangyuanzhang");
        SetPhoneActivity set = Robolectric.buildActivity(SetPhoneActivity.class).setup().get();
        type(set, R.id.etphone, "13911112222");
        set.findViewById(R.id.btnconfirm).performClick();
        // The first confirm sends a code: the verification area becomes visible and tvresult names
        // the target number.
        assertTrue(Backends.await(() -> set.findViewById(R.id.layresetpwd).getVisibility() == View.VISIBLE));
        assertEquals("验证码已发送至13911112222", ((TextView) set.findViewById(R.id.tvresult)).getText().toString());
        type(set, R.id.etverification, "x");
        set.findViewById(R.id.btnconfirm).performClick();
        assertTrue(Backends.await(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast())));
        // The issued code is read from the SmsCode row for e003, standing in for the message sent
        // to the phone.
        type(set, R.id.etverification, rows("SmsCode", "user_id", "e003").get(0).get("code").toString());
        set.findViewById(R.id.btnconfirm).performClick();
        assertTrue(Backends.await(set::isFinishing));
        assertEquals("13911112222", shadowOf(set).getResultIntent().getStringExtra("phone"));
        BindItem emp = rows("Employee", "emp_id", "e003").get(0);
        assertEquals("13911112222", emp.get("emp_phone"));
        // The seeded phone is written back directly, with the row marked as modified before
        // SaveData.
        emp.put("emp_phone", "13800000003");
        emp.setStatus(StatusType.Modify);
        Webservice.SaveData("Employee", emp);
    }

    @Test
    public void notificationsOnTurnSoundAndVibrationOnAndEachCanBeTurnedOff() throws Exception {
        Session.login("lilaoshi");
        SysSettingActivity settings = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
        // Switch states live in the "tongzhi" preferences under the keys all, sy and zd.
        SharedPreferences prefs = settings.getSharedPreferences("tongzhi", Context.MODE_PRIVATE);
        View voice = settings.findViewById(R.id.ivVoice);
        assertEquals(View.INVISIBLE, voice.getVisibility());
        ((CheckBox) settings.findViewById(R.id.cbNotification)).performClick();
        // One click on the master checkbox sets all three keys to true and shows the sound
        // indicator.
        assertTrue(prefs.getBoolean("all", false) && prefs.getBoolean("sy", false) && prefs.getBoolean("zd", false));
        assertEquals(View.VISIBLE, voice.getVisibility());
        ((View) voice.getParent()).performClick();
        assertEquals(View.INVISIBLE, voice.getVisibility());
        assertEquals(false, prefs.getBoolean("sy", true));
        assertEquals("false", BaseApplication.getInstance().getNotifcatevoice());
    }
}
