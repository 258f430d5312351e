/*
 * Runs the app from the launcher activity the manifest names through to MainActivity under
 * Robolectric with native graphics, with the loopback backend and the in-app speech service set up
 * through TestApp first. The test builds the launcher and checks its timer text. It then lets four
 * seconds of main-looper time pass and builds MainActivity from the intent the launcher started.
 * Last, it checks that Home is both the selected bottom tab and the nav host's primary fragment.
 * report walks the window's visible texts, prints them, lays the window out at 1080x1920 and
 * writes it as a PNG.
 */
package com.mivonia.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import backend.BackendServer;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as the README's start command runs it: the manifest's launcher activity counts
 * down, then MainActivity shows the bottom navigation with Home. Prints the activity reached and
 * its texts, and saves a screenshot to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherCountsDownToMainWithHomeShown() throws Exception {
        // Started before any activity is built, so both base-URL system properties already name
        // the loopback server when the screens come up.
        BackendServer backend = TestApp.startBackend(java.nio.file.Files.createTempDirectory("files").toFile());
        TestApp.bindSpeechService();
        // Taken from the package manager, which Robolectric fills from the manifest, so the test
        // follows whatever class is declared as launcher instead of naming it.
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.mivonia.texttospeech");
        assertNotNull("the manifest names a launcher activity", launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start and resume, so the countdown is running and its first shown
        // value must contain 3.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        assertTrue(((TextView) splash.get().findViewById(R.id.timer)).getText().toString().contains("3"));

        // Robolectric's main looper is paused; advancing its clock by four seconds runs every task
        // the splash posted within that time, which must include starting MainActivity.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        // Robolectric records started activities instead of launching them, so the next activity
        // has to be built by hand from this intent.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash went on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the splash does not stay behind Main", splash.get().isFinishing());

        // Built from the splash's own intent so any extras it set reach MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Lets pending fragment and navigation transactions run before the screen is inspected.
        ShadowLooper.idleMainLooper();
        MainActivity activity = main.get();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // The destination fragment is a child of the NavHostFragment, found as its primary
        // navigation fragment.
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof HomeFragment);

        report(activity);
        backend.stop();
    }

    /** Prints the activity reached and the texts on its screen, and saves its screenshot. */
    static void report(FragmentActivity activity) throws Exception {
        // The decor view holds the whole window, so texts and the screenshot include more than the
        // activity's content view.
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Activity reached: " + activity.getClass().getName());
        System.out.println("Texts on screen: " + texts);
        // Exact measure and layout give the tree a definite 1080x1920 size before it is drawn onto
        // a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so the file lands under the build's target folder
        // when tests run from the module root.
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first, parent before children, so texts come out in view-tree order; a view that is
     * INVISIBLE or GONE prunes its whole subtree. Buttons are TextViews, so their labels are
     * collected too, while empty texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
