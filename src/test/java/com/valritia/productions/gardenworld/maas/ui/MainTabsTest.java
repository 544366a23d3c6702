package com.valritia.productions.gardenworld.maas.ui;

import static com.valritia.productions.gardenworld.maas.ui.StartTest.launch;
import static com.valritia.productions.gardenworld.maas.ui.StartTest.mainScreen;
import static com.valritia.productions.gardenworld.maas.ui.StartTest.started;
import static com.valritia.productions.gardenworld.maas.ui.StartTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.broadcast.GeTuiIntentService;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.newinterface.activity.MainActivity;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.FairylandFragment;
import com.valritia.productions.gardenworld.maas.newinterface.fragment.MessageFragment;
import com.valritia.productions.gardenworld.maas.ui.activity.*;
import com.valritia.productions.gardenworld.maas.ui.fragment.FragmentOne;
import com.valritia.productions.gardenworld.maas.ui.fragment.InformationFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the main screen's tabs open: the home icons, the notice popup, the settings tab's entries, the push registration. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backends.start();
        // lastClickTime is a static field of CommonTools, so it keeps its value across tests; it
        // is set through reflection before each one.
        Field last = CommonTools.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500);
    }

    /**
     * Idles the main looper and then takes the next started activity off Robolectric's queue.
     * Because each call removes what it reads, the next call sees only newer starts; it returns
     * null when nothing was started.
     */
    private String opened() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static SqlConds conds(String field, String value) {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return conds;
    }

    @Test
    public void eachHomeEntryOpensItsScreen() throws Exception {
        MainActivity main = mainScreen("lilaoshi");
        View home = tab(main, FairylandFragment.class).getView();
        // Each pair is a view id on the home tab and the activity class a click on it must start.
        // Some classes appear twice, because two entries open the same screen.
        Object[][] entries = {
                {R.id.ivMsg, MsgMainActivity.class}, {R.id.ivCle, FriendCircleActivity.class},
                {R.id.ivAtt, HomeSchoolCommunicationFirstActivity.class}, {R.id.ivPh, FoodBookActivity.class},
                {R.id.ivCur, CoursemanageActivity.class}, {R.id.ivOne, AttendanceActivity.class},
                {R.id.ivPer, EvaluationChooseActivity.class}, {R.id.ivSet, PhoneBookManagerActivity.class},
                {R.id.ivMsg1, ClassManagerMentActivity.class}, {R.id.ivOne1, HealthManagementActivity.class},
                {R.id.ivCur1, DrawLibraryOtherActivity.class}, {R.id.ivWork1, WorkManagementActivity.class},
                {R.id.ivNews, SchoolNewsActivity.class}, {R.id.ivAd, ClassAlbumActivity.class},
                {R.id.ivPay, GrowthArchivesActivity.class}, {R.id.iv_onvideo, VideoActivity.class},
                {R.id.iv_onvideo1, RanklistActivity.class}, {R.id.add_friendcircle, FriendCircleActivity.class},
                {R.id.main_diet, FoodBookActivity.class}, {R.id.main_family, HomeSchoolCommunicationFirstActivity.class},
                {R.id.mail_new, RecordVideoActivity.class}, {R.id.recording_button, HomeVideosActivity.class},
                {R.id.ivHead, PersonalInfoActivity.class}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            // opened() must return exactly this class, so an entry that starts nothing, or starts
            // something else, fails on its own row.
            assertEquals(((Class<?>) entry[1]).getName(), opened());
        }
        home.findViewById(R.id.main_more).performClick();
        // main_more opens a dialog, and its dl2 entry starts the to-do list.
        ShadowDialog.getLatestDialog().findViewById(R.id.dl2).performClick();
        assertEquals(ToDoTaskActivity.class.getName(), opened());
    }

    @Test
    public void theNoticePopupOpensItsScreenOnce() throws Exception {
        MainActivity main = mainScreen("zhangyuanzhang");
        // The notice popup appears only after the notice has loaded, so this polls for it.
        assertTrue(Backends.await(() -> shadowOf(app).getLatestPopupWindow() != null));
        PopupWindow notice = shadowOf(app).getLatestPopupWindow();
        notice.getContentView().findViewById(R.id.image).performClick();
        // Tapping the image saves a record that account e003 has seen the notice; the wait lasts
        // until that row can be read back.
        assertTrue(Backends.await(() -> !Webservice.RetrieveBindList("AppNoticeRecord", conds("acc_id", "e003")).isEmpty()));
        assertTrue(Backends.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertFalse(notice.isShowing());
        assertEquals(HomeSchoolCommunicationFirstActivity.class.getName(), opened());
        // After 300 ms, a second opened() must still be null, which proves the notice screen was
        // started only once.
        Thread.sleep(300);
        assertNull("the notice's screen is started once", opened());
        assertEquals("an01", Webservice.RetrieveBindList("AppNoticeRecord", conds("acc_id", "e003")).get(0).get("notice_id"));
        // the parenting-knowledge notice (1010) opens its category, which needs the "yezs" tag
        BindItem seen = new BindItem();
        // an02 is marked as already seen by e003 before the new notice is added.
        seen.put("acc_id", "e003");
        seen.put("notice_id", "an02");
        seen.setStatus(StatusType.New);
        Webservice.SaveData("AppNoticeRecord", seen);
        // A notice with funcId 1010 is added, so its popup should open the parenting-knowledge
        // category.
        BindItem parenting = new BindItem();
        parenting.put("id", "an10");
        parenting.put("ouid", "nk001");
        parenting.put("type", "maas");
        parenting.put("img", "notice/an01.png");
        parenting.put("funcId", "1010");
        parenting.setStatus(StatusType.New);
        Webservice.SaveData("AppNotice", parenting);
        try {
            // getNotice is called again so that the newly added notice is fetched.
            tab(main, FairylandFragment.class).getNotice();
            // A new popup is recognised by its identity: it is any popup other than the first one.
            assertTrue(Backends.await(() -> shadowOf(app).getLatestPopupWindow() != notice));
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.image).performClick();
            assertTrue(Backends.await(() -> shadowOf(app).peekNextStartedActivity() != null));
            HealthInformationFragment category = launch(started(HealthInformationFragment.class));
            // The screen's title shows the category it opened.
            assertEquals("育儿知识", ((TextView) category.findViewById(R.id.tvTitle)).getText().toString());
        } finally {
            parenting.setStatus(StatusType.Delete);
            Webservice.SaveData("AppNotice", parenting);
        }
    }

    @Test
    public void logoutEndsTheSessionAndTheDevicesPushes() throws Exception {
        MainActivity main = mainScreen("lilaoshi");
        // The main screen registers for pushes by starting GeTuiIntentService. Here the service is
        // run by hand so that its token is set.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(GeTuiIntentService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(GeTuiIntentService.class, push).create().startCommand(0, 1);
        assertTrue(Backends.await(() -> BaseApplication.getToken() != null));
        // The token is bound to account e001 in the AccountDevice table, and logout must remove
        // that row.
        assertEquals("e001", Webservice.RetrieveBindList("AccountDevice", conds("device_token", BaseApplication.getToken())).get(0).get("user_id"));
        main.findViewById(R.id.rb3).performClick();
        // Idling lets the settings tab be attached before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.personal_exit).performClick();
        // The exit button sits in a confirmation popup, and only its btn_exit performs the logout.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit).performClick();
        assertTrue(Backends.await(main::isFinishing));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(started(LoginActivity.class) != null);
        assertFalse(BaseApplication.getInstance().getIsLogin());
        // The AccountDevice row for the same token is gone after logout.
        assertTrue(Webservice.RetrieveBindList("AccountDevice", conds("device_token", BaseApplication.getToken())).isEmpty());
    }

    @Test
    public void aboutShowsTheAgentOfTheKindergarten() throws Exception {
        MainActivity main = mainScreen("lilaoshi");
        main.findViewById(R.id.rb3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.aboutus).performClick();
        AboutActivity about = launch(started(AboutActivity.class));
        TextView phone = about.findViewById(R.id.tvPhone);
        // The phone number is loaded asynchronously, so the test waits until the TextView shows
        // it.
        assertTrue(Backends.await(() -> "400-800-1234".equals(phone.getText().toString())));
        assertEquals("阳光幼儿园", ((TextView) about.findViewById(R.id.tvNurseryname)).getText().toString());
    }

    @Test
    public void theUpdateCheckSaysWhenThereIsNoNewerVersionAndOpensANewerOne() throws Exception {
        MainActivity main = mainScreen("lilaoshi");
        main.findViewById(R.id.rb3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.checkupdate).performClick();
        // Two seconds of looper time let delayed work from the update check run before its toast
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Backends.await(() -> "您使用的已是最新版本，无需升级".equals(ShadowToast.getTextOfLatestToast())));
        BindItem newer = new BindItem();
        newer.put("id", "v2");
        newer.put("appid", "maas");
        // versioncode 2 makes this row newer than the version the first check accepted as current.
        newer.put("versioncode", 2);
        newer.put("versionname", "1.1.0");
        newer.put("versioninfo", "新增人脸识别");
        newer.put("versionurl", "apk/maas-1.1.0.apk");
        newer.put("createdate", "2024-06-01");
        newer.put("forced", "0");
        newer.setStatus(StatusType.New);
        Webservice.SaveData("AppVersion", newer);
        try {
            main.findViewById(R.id.checkupdate).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // A one-element array holds the intent, because the lambda can only capture an
            // effectively final variable.
            Intent[] update = new Intent[1];
            assertTrue(Backends.await(() -> (update[0] = started(SystemUpdateActivity.class)) != null));
            assertEquals("1.1.0", update[0].getStringExtra("version"));
            // down_url is built from versionurl, and the test checks that it ends with
            // /GW_RES/static/ followed by versionurl.
            assertTrue(update[0].getStringExtra("down_url").endsWith("/GW_RES/static/apk/maas-1.1.0.apk"));
        } finally {
            newer.setStatus(StatusType.Delete);
            Webservice.SaveData("AppVersion", newer);
        }
    }

    @Test
    public void theOlderMainScreenOpensInTheChosenLanguageWithItsTabs() throws Exception {
        MainActivity main = mainScreen("lilaoshi");
        main.findViewById(R.id.rb3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.switchlanguage).performClick();
        SwitchLanguageActivity language = launch(started(SwitchLanguageActivity.class));
        ((View) language.findViewById(R.id.uygur_checkbox).getParent()).performClick();
        language.findViewById(R.id.btnOk).performClick();
        // OK stores the selected language code under the "language" key.
        assertEquals("uu", new SharedPreferencesUtil(language).getValue("language", "zh"));
        Intent restart = started(com.valritia.productions.gardenworld.maas.ui.MainActivity.class);
        // The flags must equal exactly CLEAR_TASK | NEW_TASK, so the older main screen starts in a
        // fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        com.valritia.productions.gardenworld.maas.ui.MainActivity older = launch(restart);
        // The first tab's label must come from the newly chosen language's resources.
        assertEquals("باش بەت", ((TextView) older.findViewById(R.id.rb0)).getText().toString());
        older.findViewById(R.id.rb2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        for (android.support.v4.app.Fragment f : older.getSupportFragmentManager().getFragments()) {
            // Every fragment is checked; the assertion holds if any visible fragment is an
            // InformationFragment.
            shown |= f instanceof InformationFragment && f.isVisible();
        }
        assertTrue(shown);
    }

    @Test
    public void okKeepsTheStoredLanguageWhenNoneIsTapped() throws Exception {
        // A stored language of "kk" is set before the screen is built, so OK with no row tapped
        // must keep it.
        new SharedPreferencesUtil(app).setValue("language", "kk");
        SwitchLanguageActivity language = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();
        language.findViewById(R.id.btnOk).performClick();
        assertEquals("kk", new SharedPreferencesUtil(language).getValue("language", "zh"));
    }

    @Test
    public void theMessageTabShowsOneInboxAfterTheScreenIsRecreated() throws Exception {
        mainScreen("lilaoshi");
        // The screen built here is separate from the one mainScreen returned; it uses a controller
        // so that it can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rb2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final android.widget.ListView inbox = tab(controller.get(), MessageFragment.class).getView().findViewById(R.id.msg_listview);
        // The inbox must hold rows other than its header and footer views before the screen is
        // recreated.
        assertTrue(Backends.await(() -> inbox.getCount() > inbox.getHeaderViewsCount() + inbox.getFooterViewsCount()));
        controller.recreate();
        MessageFragment messages = tab(controller.get(), MessageFragment.class);
        int inboxes = 0;
        for (android.support.v4.app.Fragment f : messages.getChildFragmentManager().getFragments()) {
            inboxes += f instanceof FragmentOne ? 1 : 0;
        }
        // After recreation, exactly one FragmentOne child must exist. A restored copy plus a newly
        // added one would give two.
        assertEquals(1, inboxes);
    }
}
