/*
 * Robolectric tests for class begin: confirming an all-in-one device's code, the phone-watch
 * screen whose two pages run inside a LocalActivityManager, scanning books, and decoding camera
 * frames. Before each test, setUp logs in, silences the ringer and installs sandbox feature flags
 * with one flag turned off. The decoded helper feeds text straight into the scanner's
 * handleDecode, so most tests never use the camera. The page helper reads the watch screen's
 * private manager field to reach the activity running on a page. The rows and toast helpers come
 * from the Teach test class.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.rows;
import static com.valritia.productions.gardenworld.maas.ui.activity.Teach.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.camera.CameraManager;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Class begin: scanning the all-in-one's code, watching lessons on the phone, and the scanner's decoding. */
@RunWith(RobolectricTestRunner.class)
public class ClassBeginTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
        // the phone is on silent: Robolectric can't close the beep's raw file on this JDK
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // SDK 35 asks the package manager whether a LocalActivityManager's page is an SDK sandbox
        // activity, which Robolectric's can't answer: the sandbox flag is off, as on older phones
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        // The fake is built around the FEATURE_FLAGS value currently in place, so it must be
        // created before the static field is replaced.
        Object off = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl")
                .getConstructor(Class.forName("com.android.sdksandbox.flags.FeatureFlags"))
                .newInstance((Object) ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS"));
        // Only FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT is set, and it is set to false.
        off.getClass().getMethod("setFlag", String.class, boolean.class).invoke(off, flags.getField("FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT").get(null), false);
        // The fake becomes the static FEATURE_FLAGS, so every later read of the flags in this test
        // goes through it.
        ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", off);
    }

    /** What the scanner does with a text the camera decoded. */
    static void decoded(MipcaActivityCapture capture, String text) {
        // The Result carries only the text and the QR_CODE format; its raw bytes, its points and
        // the second argument are all null.
        capture.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    static MipcaActivityCapture scanner(Intent intent) {
        // The intent must come from the screen that started the scanner, because its extras decide
        // which scanning mode the scanner is in.
        return Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
    }

    /** The screen on a page of the phone-watching screen: "a" the scanner, "b" the courses. */
    static Activity page(MobileWatchActivity watch, String id) throws Exception {
        // The private field is read by its name "manager", so renaming that field breaks every
        // test that reaches a page.
        Field field = MobileWatchActivity.class.getDeclaredField("manager");
        field.setAccessible(true);
        return ((LocalActivityManager) field.get(watch)).getActivity(id);
    }

    @Test
    public void theAllInOnesCodeIsConfirmedAndItsLessonsPlayOnIt() throws Exception {
        ClassBeginManagerActivity begin = Robolectric.buildActivity(ClassBeginManagerActivity.class).setup().get();
        begin.findViewById(R.id.allinoneview).performClick();
        // The scanner is built from the intent the all-in-one view started, so it opens in the
        // all-in-one mode, which its note text shows.
        MipcaActivityCapture capture = scanner(shadowOf(begin).getNextStartedActivity());
        assertEquals("请扫描一体机观看", ((TextView) capture.findViewById(R.id.tv_note)).getText().toString());
        // A plain number is refused as an all-in-one code, while the URL on the next line is
        // accepted.
        decoded(capture, "9787533255");
        assertEquals("该二维码无效，请扫描一体机上的二维码", ShadowToast.getTextOfLatestToast());
        decoded(capture, "http://aio.local:8080/");
        ScanCodeVerificationActivity verify = Robolectric.buildActivity(ScanCodeVerificationActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        assertEquals("http://aio.local:8080/", ((TextView) verify.findViewById(R.id.tv_url)).getText().toString());
        verify.findViewById(R.id.tv_connect).performClick();
        // Connecting closes the verification screen and starts the watch screen, which is built
        // next from that started intent.
        assertTrue(verify.isFinishing());

        MobileWatchActivity watch = Robolectric.buildActivity(MobileWatchActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        MipcaActivityCapture lessons = (MipcaActivityCapture) page(watch, "a");
        decoded(lessons, "{\"id\":\"lm01\"}");
        // The lesson is looked up in the background, so the test waits until some activity has
        // been started.
        assertTrue(Backends.await(() -> shadowOf(lessons).peekNextStartedActivity() != null));
        Intent play = shadowOf(lessons).getNextStartedActivity();
        assertEquals(PlayRemoteActivity.class.getName(), play.getComponent().getClassName());
        // With an all-in-one connected, the lesson plays remotely: its path is added as the src
        // parameter of the device's play URL.
        assertEquals("http://aio.local:8080/play?src=lesson/lm01.mp4", play.getStringExtra("url"));
    }

    @Test
    public void onThePhoneALessonCodePlaysHereAndTheCoursesOpenTheirCategories() throws Exception {
        MobileWatchActivity watch = Robolectric.buildActivity(MobileWatchActivity.class).setup().get();
        MipcaActivityCapture lessons = (MipcaActivityCapture) page(watch, "a");
        assertEquals(View.GONE, lessons.findViewById(R.id.index_top_layout).getVisibility());
        decoded(lessons, "手工包");
        // A code that is not JSON with an id is refused.
        assertTrue(toast("请扫描正确的二维码"));
        decoded(lessons, "{\"id\":\"lm03\"}");
        assertTrue(Backends.await(() -> shadowOf(lessons).peekNextStartedActivity() != null));
        Intent play = shadowOf(lessons).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // With no device connected, the lesson's path lm03 becomes the data of a PlayerActivity
        // intent.
        assertEquals("lesson/lm03.mp4", play.getDataString());

        watch.findViewById(R.id.radiobutton1).performClick();
        // The second radio button moves the pager to item 1, the courses page "b".
        assertEquals(1, ((ViewPager) watch.findViewById(R.id.viewpager)).getCurrentItem());
        Activity search = page(watch, "b");
        GridView courses = (GridView) search.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("语言", "艺术"), rows(courses, R.id.tv_name));
        // The view is null and only position 1 counts, so the second course, 艺术, opens with id
        // lc02.
        courses.performItemClick(null, 1, 1);
        Intent cates = shadowOf(search).getNextStartedActivity();
        assertEquals(FindTranslationaActivity.class.getName(), cates.getComponent().getClassName());
        assertEquals("lc02", cates.getStringExtra("id"));
    }

    @Test
    public void closingThePhoneScreenOnItsFirstPageClosesBothPages() throws Exception {
        ActivityController<MobileWatchActivity> controller = Robolectric.buildActivity(MobileWatchActivity.class).setup();
        Activity courses = page(controller.get(), "b");
        controller.pause().stop().destroy();
        // AppManager's private activityStack is read by reflection to see which screens are still
        // open.
        List<?> open = ReflectionHelpers.getField(AppManager.getInstance(), "activityStack");
        // Destroying the host must also remove page "b", even though only page "a" was showing.
        assertFalse(open.contains(courses));
    }

    @Test
    public void aLessonCodeThatNoLessonMatchesOpensNothing() throws Exception {
        MobileWatchActivity watch = Robolectric.buildActivity(MobileWatchActivity.class).setup().get();
        MipcaActivityCapture lessons = (MipcaActivityCapture) page(watch, "a");
        decoded(lessons, "{\"id\":\"lm99\"}");
        // Waits until no thread of an inner class of MipcaActivityCapture is left; such classes
        // are named with the outer class name followed by $. Idling the main looper afterwards
        // runs anything those threads posted, so the null check cannot pass too early.
        assertTrue(Backends.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(MipcaActivityCapture.class.getName() + "$"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(lessons).getNextStartedActivity());
    }

    @Test
    public void booksAreScannedOneByOneUpToThreeAndHandedOnTogether() throws Exception {
        DrawLibraryOtherActivity library = Robolectric.buildActivity(DrawLibraryOtherActivity.class).setup().get();
        // The tl button opens the scanner in book mode, and the intent it started sets that mode.
        library.findViewById(R.id.tl).performClick();
        ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class,
                shadowOf(library).getNextStartedActivity()).setup();
        MipcaActivityCapture capture = controller.get();
        // Confirming before any book is scanned is refused.
        capture.findViewById(R.id.btnOk).performClick();
        assertEquals("请先扫描图书", ShadowToast.getTextOfLatestToast());
        // Text that is not a barcode number is refused.
        decoded(capture, "猜猜我有多爱你");
        assertEquals("请扫描图书的条形码", ShadowToast.getTextOfLatestToast());
        for (String code : new String[] {"9787533255", "9787533256", "9787533257"}) {
            decoded(capture, code);
            assertEquals("扫描成功，请稍后扫描下一本", ShadowToast.getTextOfLatestToast());
        }
        // A fourth book is refused, and only the first three codes stay in the list.
        decoded(capture, "9787543455");
        assertEquals("最多扫描三本", ShadowToast.getTextOfLatestToast());
        // after each scan the camera scans again two seconds later
        assertTrue(Backends.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(MipcaActivityCapture.class.getName() + "$"))));
        shadowOf(Looper.getMainLooper()).idle();
        // A non-null handler after the wait shows that scanning was restarted.
        assertNotNull(capture.getHandler());
        capture.findViewById(R.id.btnOk).performClick();
        Intent scan = shadowOf(capture).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The codes are joined with commas in the order they were scanned.
        assertEquals("9787533255,9787533256,9787533257", scan.getStringExtra("result"));
        assertEquals(2, scan.getIntExtra("ListScan", 0));
        // Destroying the controller releases the scanner before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFrameWithoutACodeIsPassedOverAndTheNextFramesCodeIsHandled() throws Exception {
        // The Library value 3 is what comes back as ListScan in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class).putExtra("Library", 3);
        ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup();
        MipcaActivityCapture capture = controller.get();
        // surfaceCreated is called by hand so that the scanner opens the camera.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The camera is read from CameraManager's private field so that preview frames can be
        // pushed into it.
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Parameters parameters = camera.getParameters();
        // The preview is set to 320×240 so that the frames built below match its size.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // A 4:2:0 YUV frame: 320×240 = 76800 brightness bytes plus 38400 colour bytes, 115200 in
        // all. Filling it with 255 gives a white frame with no code, which the scanner must pass
        // over.
        byte[] blank = new byte[320 * 240 * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        shadowOf(camera).invokePreviewCallback(blank);
        BitMatrix code = new QRCodeWriter().encode("9787533256", BarcodeFormat.QR_CODE, 320, 240);
        byte[] frame = blank.clone();
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // Only the brightness plane is drawn: dark modules become 0 and light ones 255,
                // while the colour bytes keep the blank frame's 255.
                frame[y * 320 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded frame in this mode finishes the scanner and passes its text on.
        assertTrue(Backends.await(capture::isFinishing));
        Intent scan = shadowOf(capture).getNextStartedActivity();
        assertEquals("9787533256", scan.getStringExtra("result"));
        assertEquals(3, scan.getIntExtra("ListScan", 0));
        controller.pause().stop().destroy();
    }
}
