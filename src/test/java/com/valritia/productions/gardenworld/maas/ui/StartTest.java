/*
 * Drives the app's start in Robolectric from the launcher intent through the splash, school choice
 * and login to the main screen, checking views, toasts and the data behind them. The static
 * helpers chain into one path. loginScreen launches the splash and advances the clock until it
 * finishes. chooseSchool hands the school screen's result back to the login screen. signIn fills
 * both fields and clicks. mainScreen runs all three and then launches the MainActivity intent that
 * login started. The framework never starts a screen by itself here: started pulls the next
 * recorded intent of the wanted class, and launch builds that activity by hand.
 */
package com.valritia.productions.gardenworld.maas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.newinterface.activity.MainActivity;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.FairylandFragment;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.MessageFragment;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.ResourceFragment;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.SettingFragment;
import com.valritia.productions.gardenworld.maas.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SelectSchoolsActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.valritia.productions.gardenworld.maaslib.R;

import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The start from the launcher intent: splash, login, the first-login password change, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Backends.start();
        // CommonTools ignores a click within 500 ms of the last one; that time is static and the
        // clock starts anew with each test
        Field last = CommonTools.class.getDeclaredField("lastClickTime");
        // getDeclaredField finds the field whatever its access, and setAccessible lets the static
        // write below reach it even if it is private.
        last.setAccessible(true);
        // With the last click at -500 ms, a first click at clock time 0 or later already falls
        // outside the 500 ms window, so no test has its first click ignored.
        last.setLong(null, -500);
    }

    /**
     * The cast is unchecked: the class named by the intent's component must really be a T, or the
     * assignment at the call site throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws Exception {
        // The class is resolved by name from the intent's component, so the intent must be
        // explicit; a null component throws here. setup() then takes the activity through create,
        // start and resume.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen of the class that the app started (earlier ones are passed over). */
    static Intent started(Class<?> cls) {
        // Running the main looper's pending tasks first makes sure that startActivity calls posted
        // to it are recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each intent it returns, so non-matching intents ahead of
        // the match are dropped for good. If the queue empties without a match, null comes back,
        // and a caller that passes it to launch fails there.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The app from its launcher intent until the splash has opened the login screen. */
    static LoginActivity loginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Three seconds of looper time are allowed for the splash to finish and start the login
        // screen; the assertion fails if it needs longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return launch(started(LoginActivity.class));
    }

    /** Chooses 阳光幼儿园 on the school screen that the kindergarten button opens. */
    static void chooseSchool(LoginActivity login) throws Exception {
        // Each helper advances the clock one second before it clicks, so consecutive clicks stay
        // more than 500 ms apart and CommonTools does not drop them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.evNursery).performClick();
        Intent open = started(SelectSchoolsActivity.class);
        SelectSchoolsActivity select = launch(open);
        ((EditText) select.findViewById(R.id.search_et_input)).setText("阳光");
        ListView list = select.findViewById(R.id.select_list);
        assertTrue(Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The item click is expected to set the school screen's result. Because that screen was
        // launched by hand, receiveResult delivers its code and intent to the login screen as a
        // reply to the open request.
        shadowOf(list).performItemClick(0);
        shadowOf(login).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Returns right after the click without waiting for any reply; callers then check toasts or
     * wait for the login screen to finish.
     */
    static void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.evName)).setText(user);
        ((EditText) login.findViewById(R.id.evPass)).setText(password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** From the launcher to the main screen of the user. */
    static MainActivity mainScreen(String user) throws Exception {
        LoginActivity login = loginScreen();
        chooseSchool(login);
        signIn(login, user, "123456");
        // A finishing login screen is taken as the sign of a successful login, and only after that
        // is its MainActivity intent taken and launched.
        assertTrue(Backends.await(login::isFinishing));
        return launch(started(MainActivity.class));
    }

    /**
     * Idling first lets pending fragment transactions commit before the fragment list is read. The
     * first fragment of the class is returned, or null if the activity has none.
     */
    static <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void theSplashShowsTheVersionAndLeavesForTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        // The next started intent is non-null only if the splash started the login screen.
        assertTrue(started(LoginActivity.class) != null);
    }

    @Test
    public void aTeacherLogsInToTheMainScreenOfHerClass() throws Exception {
        LoginActivity login = loginScreen();
        chooseSchool(login);
        assertEquals("阳光幼儿园", ((TextView) login.findViewById(R.id.evNursery)).getText().toString());
        signIn(login, "lilaoshi", "123456");
        assertTrue(Backends.await(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // After login the IM SDK's login user must become this account's IM identifier; the login
        // runs asynchronously, so the check is handed to Backends.await.
        assertTrue(Backends.await(() -> "13800000001".equals(TIMManager.getInstance().getLoginUser())));
        MainActivity main = launch(started(MainActivity.class));
        FairylandFragment home = tab(main, FairylandFragment.class);
        assertEquals("阳光幼儿园", ((TextView) home.getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("李老师", ((TextView) home.getView().findViewById(R.id.tvName)).getText().toString());
        TextView duty = home.getView().findViewById(R.id.tvDuty);
        assertTrue(Backends.await(() -> "小一班".equals(duty.getText().toString())));
        // The expected badge is computed from the TaskList rows for accid a001 rather than fixed.
        // For example, 3 rows must show as "[3]".
        SqlConds mine = new SqlConds();
        mine.add("accid", "a001");
        int tasks = Webservice.RetrieveBindList("TaskList", mine).size();
        TextView pending = home.getView().findViewById(R.id.pending);
        assertTrue(Backends.await(() -> ("[" + tasks + "]").equals(pending.getText().toString())));
    }

    @Test
    public void theFirstLoginChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
        LoginActivity login = loginScreen();
        chooseSchool(login);
        signIn(login, "wanglaoshi", "123456");
        // The one-element array lets the lambda below store the intent it finds, because a lambda
        // can capture only effectively final locals.
        Intent[] open = new Intent[1];
        assertTrue(Backends.await(() -> (open[0] = started(ChangePasswordActivity.class)) != null));
        ChangePasswordActivity change = launch(open[0]);
        ((EditText) change.findViewById(R.id.old_pw)).setText("123456");
        ((EditText) change.findViewById(R.id.new_pw)).setText("135790");
        ((EditText) change.findViewById(R.id.new_pw_s)).setText("135790");
        change.findViewById(R.id.confirm).performClick();
        assertTrue(Backends.await(change::isFinishing));
        // The change screen's result goes back to the login screen, which must then hold the new
        // password, as the next assertion checks.
        shadowOf(login).receiveResult(open[0], shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("135790", ((EditText) login.findViewById(R.id.evPass)).getText().toString());
        // A second of clock time passes so that this click is outside the 500 ms window after the
        // confirm click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Backends.await(login::isFinishing));
        assertTrue(started(MainActivity.class) != null);
        // Request 200 is sent for userid e002 with 135790 as the old and 123456 as the new
        // password, both passed through CryptoTools.encode. This returns the stored password to
        // its value from before the test.
        Map<String, Object> back = new HashMap<String, Object>();
        back.put("userid", "e002");
        back.put("oldpass", CryptoTools.encode("135790"));
        back.put("newpass", CryptoTools.encode("123456"));
        Webservice.request("200", back);
    }

    @Test
    public void eachEmptyFieldHasItsOwnMessage() throws Exception {
        LoginActivity login = loginScreen();
        // No school has been chosen yet, so the school prompt comes first even though both fields
        // are filled.
        signIn(login, "lilaoshi", "123456");
        assertEquals("请选择幼儿园", ShadowToast.getTextOfLatestToast());
        chooseSchool(login);
        signIn(login, "", "123456");
        assertEquals(login.getString(R.string.usernameisnotempty), ShadowToast.getTextOfLatestToast());
        signIn(login, "lilaoshi", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = loginScreen();
        chooseSchool(login);
        signIn(login, "lilaoshi", "000000");
        assertTrue(Backends.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The login screen must stay open, and the application's login flag must still be false.
        assertTrue(!login.isFinishing() && !BaseApplication.getInstance().getIsLogin());
    }

    @Test
    public void theFourTabsSwitch() throws Exception {
        MainActivity main = mainScreen("lilaoshi");
        main.findViewById(R.id.rb1).performClick();
        ResourceFragment resource = tab(main, ResourceFragment.class);
        assertTrue(resource.isVisible() && tab(main, FairylandFragment.class).isHidden());
        SqlConds news = new SqlConds();
        news.add("tag", "yezs");
        // The resource tab is expected to list at most five articles. The count is the smaller of
        // five and the Information rows tagged yezs: 8 rows expects 5, and 3 rows expects 3.
        int articles = Math.min(5, Webservice.RetrieveBindList("Information", news).size());
        ListView list = resource.getView().findViewById(R.id.lv_yuer);
        assertTrue(Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == articles));
        main.findViewById(R.id.rb2).performClick();
        assertTrue(tab(main, MessageFragment.class).isVisible() && resource.isHidden());
        main.findViewById(R.id.rb3).performClick();
        SettingFragment settings = tab(main, SettingFragment.class);
        assertTrue(settings.isVisible());
        assertEquals("设置", ((TextView) settings.getView().findViewById(R.id.tvTitle)).getText().toString());
        main.findViewById(R.id.rb0).performClick();
        assertTrue(tab(main, FairylandFragment.class).isVisible() && settings.isHidden());
    }

    @Test
    public void theHomeTabSwitchesToTheOtherClass() throws Exception {
        MainActivity main = mainScreen("lilaoshi");
        TextView duty = tab(main, FairylandFragment.class).getView().findViewById(R.id.tvDuty);
        assertTrue(Backends.await(() -> "小一班".equals(duty.getText().toString())));
        // main_more opens a dialog whose dl1 entry opens the class dialog; that class dialog then
        // becomes the latest dialog.
        main.findViewById(R.id.main_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dl1).performClick();
        Dialog classes = ShadowDialog.getLatestDialog();
        ListView list = classes.findViewById(R.id.lvChilds);
        assertEquals(2, list.getAdapter().getCount());
        // Picks the second of the teacher's two classes; textView5 then confirms the choice.
        shadowOf(list).performItemClick(1);
        classes.findViewById(R.id.textView5).performClick();
        // Idling lets posted updates run, so that the duty text and the application's grade class
        // reflect the new class.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("中一班", duty.getText().toString());
        assertEquals("gc02", BaseApplication.getInstance().getGradeClass().getGcId());
    }
}
