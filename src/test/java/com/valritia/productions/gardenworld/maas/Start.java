package com.valritia.productions.gardenworld.maas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README): the backend stand-in, then what Android does for a user who taps
 * the app's icon — the manifest's launcher activity is started, and each screen that the app
 * starts by itself follows. Each screen's texts are printed and its picture is saved under
 * target/screens/. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backends.start();
        // The maas.host system property is printed after Backends.start() has run.
        System.out.println("backend stand-in: " + System.getProperty("maas.host"));
        // The launch intent comes from the manifest's launcher entry, so this follows whatever
        // activity is declared there rather than a hard-coded class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The chain ends only when a screen starts no further activity. n counts the screens from
        // 1 and numbers both the printout and the picture file.
        for (int n = 1; intent != null; n++) {
            // The class is loaded by name from the intent's component, and the same intent is
            // passed in so the activity sees its extras. setup() takes it through create, start
            // and resume.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The old intent is cleared so that the wait below can tell whether this screen
            // started a new one.
            intent = null;
            // The main looper advances in 100 ms steps, at most 100 times, which is 10 seconds of
            // simulated time. It stops early once the screen starts another activity or is
            // finishing.
            for (int i = 0; i < 100 && intent == null && !screen.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(screen).getNextStartedActivity();
            }
            // A screen that finished during setup never enters the loop above, so an activity it
            // started during setup is picked up here instead.
            if (intent == null) {
                intent = shadowOf(screen).getNextStartedActivity();
            }
            // The screen is shown only after the wait, so the picture reflects whatever it loaded
            // during that time.
            show(screen, n);
        }
    }

    /**
     * Prints the screen's texts after its number and class name, then renders its window into a
     * PNG under target/screens.
     */
    private static void show(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + n + ": " + screen.getClass().getSimpleName() + texts);
        // The decor view is measured and laid out at exactly 1080×1920. This gives every picture
        // the same size regardless of the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File dir = new File("target/screens");
        // mkdirs creates target/screens, and its parents, if they are missing.
        dir.mkdirs();
        // The file name puts the screen's position before its class name. For n = 2 and a class
        // named LoginActivity, the file is target/screens/2-LoginActivity.png.
        File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }

    /**
     * Walks the view tree depth-first in child-index order and appends one line for each non-empty
     * TextView. Buttons and edit fields are included because they extend TextView.
     */
    private static void collect(View view, StringBuilder texts) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
